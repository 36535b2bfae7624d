package com.galtebex.asxi.airshowlib.util.sax;

/**
 * The "separators" element of custom.xml: the names of the decimal and grouping separators
 * ("Comma", "Period", "Space", "None"), read by LanguageUtilities.
 */
public class CustomNumberSeparators {
    /**
     * "Language" is no name LanguageUtilities knows, so it lets the language decide. A missing
     * attribute arrives as null and is stored as this default, so the getters never return null.
     */
    private static final String LANGUAGE = "Language";

    String decimalSeparator = LANGUAGE;
    String groupingSeparator = LANGUAGE;

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = (decimalSeparator == null) ? LANGUAGE : decimalSeparator;
    }

    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = (groupingSeparator == null) ? LANGUAGE : groupingSeparator;
    }

    public String toString() {
        return String.format("Separators: decimal=%s grouping=%s", decimalSeparator, groupingSeparator);
    }
}
