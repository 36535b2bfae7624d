package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.POIData;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * Class to hold the user settings from the XML
 */
public class UserSettingsXML {
    /**
     * Every setting is stored as the raw attribute string. Nothing is parsed or checked here, and
     * a value is null when its attribute was absent.
     */
    private String tickerVisibility;
    private String tickerSpeed;
    private String tickerPosition;
    private String units;
    private String clockUnits;
    private String rliCity1;
    private String rliCity2;
    private String makkahCity;
    private String defaultLayers;
    private String language;
    private String ccGaugeSelections;
    private String menuOnRight;
    private String departureGeoRefId;
    private String defaultAcType;

    /**
     * Both lists start empty so the handler can add to them directly. toString needs them to be
     * non-null.
     */
    private List<POIData> timezoneCityList;
    private List<Integer> worldClockCityList;
    
    public UserSettingsXML() { 
        this.timezoneCityList = new ArrayList<POIData>(); 
        this.worldClockCityList = new ArrayList<Integer>();
    }

    /**
     * @return the units
     */
    public String getUnits() {
        return units;
    }

    /**
     * @param units the units to set
     */
    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * @return the clockUnits
     */
    public String getClockUnits() {
        return clockUnits;
    }

    /**
     * @param clockUnits the clockUnits to set
     */
    public void setClockUnits(String clockUnits) {
        this.clockUnits = clockUnits;
    }

    /**
     * @return the rliCity1
     */
    public String getRliCity1() {
        return rliCity1;
    }

    /**
     * @param rliCity1 the rliCity1 to set
     */
    public void setRliCity1(String rliCity1) {
        this.rliCity1 = rliCity1;
    }

    /**
     * @return the rliCity2
     */
    public String getRliCity2() {
        return rliCity2;
    }

    /**
     * @param rliCity2 the rliCity2 to set
     */
    public void setRliCity2(String rliCity2) {
        this.rliCity2 = rliCity2;
    }

    /**
     * @return the makkahCity
     */
    public String getMakkahCity() {
        return makkahCity;
    }

    /**
     * @param makkahCity the makkahCity to set
     */
    public void setMakkahCity(String makkahCity) {
        this.makkahCity = makkahCity;
    }

    /**
     * @return the defaultLayers
     */
    public String getDefaultLayers() {
        return defaultLayers;
    }

    /**
     * @param defaultLayers the defaultLayers to set
     */
    public void setDefaultLayers(String defaultLayers) {
        this.defaultLayers = defaultLayers;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the menuOnRight
     */
    public String isMenuOnRight() {
        // Returns the stored string, not a parsed boolean.
        return menuOnRight;
    }

    /**
     * @param menuOnRight the menuOnRight to set
     */
    public void setMenuOnRight(String menuOnRight) {
        this.menuOnRight = menuOnRight;
    }

    /**
     * @return the tickerVisibility
     */
    public String getTickerVisibility() {
        return tickerVisibility;
    }

    /**
     * @param tickerVisibility the tickerVisibility to set
     */
    public void setTickerVisibility(String tickerVisibility) {
        this.tickerVisibility = tickerVisibility;
    }
    
    public String getTickerSpeed() { return tickerSpeed; }
    public void setTickerSpeed(String tickerSpeed) { this.tickerSpeed = tickerSpeed; }
    
    public void setTickerPosition(String tickerPosition) { this.tickerPosition = tickerPosition; }
    public String getTickerPosition() { return this.tickerPosition; }
    
    /**
     * Get the user's CC gauge selections
     */
    public String getCcGaugeSelections() { return ccGaugeSelections; }

    /**
     * Set's the user's CC gauge selections
     */
    public void setCcGaugeSelections(String ccGaugeSelections) { this.ccGaugeSelections = ccGaugeSelections; }

    /**
     * Get the user's selected departure city geo ref ID
     */
    public String getDepartureGeoRefId() { return departureGeoRefId; }

    /**
     * Set the user's selected departure city geo ref ID
     */
    public void setDepartureGeoRefId(String departureGeoRefId) { this.departureGeoRefId = departureGeoRefId; }
    
    /**
     * Get the List of Timezone cities
     */
    public List<POIData> getTimezoneCityList() { return this.timezoneCityList; }
    /**
     * Stores the given list itself, so later changes made through either reference are shared.
     */
    public void setTimezoneCityList(List<POIData> timezoneCityList) {
        this.timezoneCityList = timezoneCityList;
    }
    
    /**
     * Get the List of World Clock cities
     */
    public List<Integer> getWorldClockCityList() { return this.worldClockCityList; }
    /**
     * Stores the given list itself, so later changes made through either reference are shared.
     */
    public void setWorldClockCityList(List<Integer> worldClockCityList) {
        this.worldClockCityList = worldClockCityList;
    }
    
    public String getDefaultAcType() { return defaultAcType; }
    public void setDefaultAcType(String defaultAcType) { this.defaultAcType = defaultAcType; }

    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A Formatter built without a destination writes into its own buffer, and f.toString()
        // returns that text. It is closed once the text has been copied out.
        Formatter f = new Formatter();
        
        // Null fields print as "null". Each line ends with "\n", not the platform line separator.
        f.format("UserSettingsXML: units=%s clockUnits=%s rliCity1=%s rliCity2=%s\n" +
                 "\tmakkahCity=%s defaultLayers=%s language=%s menuOnRight=%s\n" + 
                 "\ttickerVisibility=%s tickerSpeed=%s tickerPosition=%s ccGaugeSelections=%s departureGeoRefId=%s defaultAcType=%s\n",
                this.getUnits(), this.getClockUnits(), this.getRliCity1(), this.getRliCity2(),
                this.getMakkahCity(), this.getDefaultLayers(), this.getLanguage(), this.isMenuOnRight(),
                this.getTickerVisibility(), this.getTickerSpeed(), this.getTickerPosition(), this.getCcGaugeSelections(), this.getDepartureGeoRefId(), this.getDefaultAcType());
        
        // Add the formatted fields, then the timezone city list
        sb.append(f.toString());
        // Each ID is followed by a space. For example, cities 12 and 34 give "Timezone Cities: 12
        // 34 ". Both lists share this last line with no newline between them.
        sb.append("Timezone Cities: ");
        for(POIData loc : this.timezoneCityList) {
            sb.append(Integer.toString(loc.getGeoID()));
            sb.append(" ");
        }
        sb.append("World Clock Cities: ");
        // Integer.toString unboxes each entry, so a null element in the list throws a
        // NullPointerException.
        for(Integer i : this.worldClockCityList) {
            sb.append(Integer.toString(i));
            sb.append(" ");
        }
        
        f.close();
        return sb.toString();
    }
}
