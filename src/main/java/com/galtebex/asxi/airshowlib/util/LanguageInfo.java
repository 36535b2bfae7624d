/*
 * Carries the settings for one language: a numeric id, a name, two- and three-letter codes, unit
 * and clock-unit codes for normal and interactive display, a text direction flag and separator
 * mode codes. An object gets all eleven values at once through the constructor and stays mutable
 * through the setters afterwards. No field is checked, converted or defaulted, so each value reads
 * back exactly as it was supplied.
 */
package com.galtebex.asxi.airshowlib.util;

public class LanguageInfo {
    /* Private Members	*/
    private int _langId;
    private String _name;
    private String _twoLetters;
    private String _threeLetters;
    /**
     * The unit values are opaque int codes, and the four unit fields are independent, so the
     * interactive pair can differ from the plain pair.
     */
    private int _units;
    private int _clockUnits;
    private int _interactiveUnits;
    private int _interactiveClockUnits;
    private boolean _left2right;
    /**
     * Separator modes are plain ints stored without a range check, so any value, negative ones
     * included, passes through unchanged to whoever reads them.
     */
    private int _groupingSeparatorMode;
    private int _decimalSeparatorMode;

    public LanguageInfo(int langId, String name, String twoLetters,
                        String threeLetters, int units, int clockUnits, int interactiveUnits,
                        int interactiveClockUnits, boolean left2Right, int groupingSeparatorMode,
                        int decimalSeparatorMode){
        // Each argument is assigned directly, with no null or empty check, so a null name or code
        // stays null until a setter replaces it.
        _langId  = langId;
        _name = name;
        _twoLetters = twoLetters;
        _threeLetters = threeLetters;
        _units = units;
        _clockUnits = clockUnits;
        _interactiveUnits = interactiveUnits;
        _interactiveClockUnits = interactiveClockUnits;
        _left2right = left2Right;
        _groupingSeparatorMode = groupingSeparatorMode;
        _decimalSeparatorMode = decimalSeparatorMode;
    }

    /* Public properties	*/
    public int getLangId(){return _langId;}
    public void setLangId(int value){_langId = value;}

    public String getName(){return _name;}
    public void setName(String value){_name = value;}

    public String getTwoLetters(){return _twoLetters;}
    public void setTwoLetters(String value){_twoLetters = value;}

    public String getThreeLetters(){return _threeLetters;}
    public void setThreeLetters(String value){_threeLetters = value;}

    public int getUnits(){return _units;}
    public void setUnits(int value){_units = value;}

    public int getClockUnits(){return _clockUnits;}
    public void setClockUnits(int value){_clockUnits = value;}

    public int getInteractiveUnits(){return _interactiveUnits;}
    public void setInteractiveUnits(int value){_interactiveUnits = value;}

    public int getInteractiveClockUnits(){return _interactiveClockUnits;}
    public void setInteractiveClockUnits(int value){_interactiveClockUnits = value;}

    public boolean isLeft2right(){return _left2right;}
    public void setLeft2right(boolean value){_left2right = value;}

    public int getGroupingSeparatorMode(){return _groupingSeparatorMode;}
    public void setGroupingSeparatorMode(int value){_groupingSeparatorMode = value;}

    public int getDecimalSeparatorMode(){return _decimalSeparatorMode;}
    public void setDecimalSeparatorMode(int value){_decimalSeparatorMode = value;}

}
