/*
 * Collects the settings from custom.xml in one object. Plain fields hold scalar options, each
 * starting at a default. Holder objects keep the menu, hardware capabilities, number separators,
 * timezone cities and fly-over alert timing. The constructor creates every holder and both world
 * clock lists, so their getters return non-null objects until a setter replaces them. Ticker
 * visibility, speed and position are stored as a Boolean and ints and become StateChangeListener
 * enum values only when read. toString joins all sections into one readable dump.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.HardwareCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * Container object for all the custom data related to custom.xml
 *
 */
public class CustomXMLConfig {
    /**
     * Starts empty, so toString prints an empty version when none was set.
     */
    String cfgVer = "";
    Boolean exitButton = false;
    Boolean bFlightSimMode = false;
    int iFlightSimProfile = 1;
    int makkahDefaultCity = 0;
    /**
     * Both RLI city values start at -3, and the setters overwrite them with no range check.
     */
    int rliCity1 = -3;
    int rliCity2 = -3;
    /**
     * By default the ticker is maximized and not scrolling, and search is on.
     */
    Boolean tickerVisibility = true;
    Boolean searchEnabled = true;
    /**
     * Speed and position are kept as raw ints. The getters map them through fromInteger, while
     * toString prints the raw numbers.
     */
    int tickerSpeed = 4;
    int tickerposition = 1;
    Boolean scrollingTicker = false;
    /**
     * The constructor replaces both lists with empty ArrayLists, which toString relies on when it
     * calls toString on them.
     */
    List<Integer>worldClockCities = null;
    List<Integer>worldClockDefaultCities = null;
    /**
     * Defaults to 10 seconds. setTabNavTimeout accepts any int, including zero or negative values.
     */
    int tabNavTimeoutSecs = 10;
    Boolean personalityEnabled = false;
    Boolean personalityTickerEnabled = false;
    Boolean modeDefScriptedTicker = false;
    Boolean streetMapsEnabled = false;

    /**
     * Created in the constructor. Only timezoneCities can later be replaced, through
     * setTimezoneCities; the others have no setter.
     */
    CustomMenu menu;
    CustomHardwareCaps hw_caps;
    CustomNumberSeparators separators;
    CustomTimezoneGlobePOIs timezoneCities;

    CustomFlyOverAlertConfig flyoverAlert;


    public CustomXMLConfig() {
        menu = new CustomMenu();
        hw_caps = new CustomHardwareCaps();
        separators = new CustomNumberSeparators();
        timezoneCities = new CustomTimezoneGlobePOIs();
        worldClockCities = new ArrayList<Integer>();
        worldClockDefaultCities = new ArrayList<Integer>();
        flyoverAlert = new CustomFlyOverAlertConfig();
    }

    /**
     * Return the SAX parser data object that holds the number separators
     * @return  The SAX parser data object that holds the number separators
     */
    public CustomNumberSeparators getNumberSeparators() {
        return separators;
    }

    /**
     * Get the config version string.
     * @return the config version
     */
    public String getConfigVersion()
    {
        return cfgVer;
    }

    /**
     * Set the config version string.
     * @param cfgVer the config version
     */
    public void setConfigVersion(String cfgVer)
    {
        // Stores the string as given, with no trimming or null check.
        this.cfgVer = cfgVer;
    }

    /**
     * Return the CustomMenu obj
     * @return  The CustomMenu containing new menu item information
     */
    public CustomMenu getCustomMenu() {
        return menu;
    }

    /**
     * Return hardware capability for the given cap type
     * @param type The type, one of "Good", "Better", or "Best"
     * @return the capability, or null if it was not defined
     */
    public HardwareCapability getHardwareCapability(HardwareCapabilities.CapabilityType type) {
        // Returns null when setHardwareCapability was never called for that type, because
        // CustomHardwareCaps returns its map lookup directly.
        return hw_caps.getHardwareCapability(type);
    }

    /**
     * Return harware capabilities defined in the custom.xml
     */
    public ArrayList<HardwareCapability> getHardwareCapabilities() {
        // CustomHardwareCaps builds a new list from its map values on each call, so changing the
        // returned list leaves the stored capabilities unchanged. The order follows the HashMap,
        // not the file.
        return hw_caps.getHardwareCapabilities();
    }

    /**
     * Get CustomHardwareCaps
     */
    public CustomHardwareCaps getCustomHardwareCaps() {
        return hw_caps;
    }

    /**
     * Return the UIs exit button decision (true if exit button is to be installed)
     * @return  Boolean, true if the exit button is to be added to top-level UI
     */
    public Boolean getExitButton() {
        return exitButton;
    }

    /**
     * Gets the timeout in seconds before returning the viewer to
     * the map tab after inactivity on another tab
     */
    public int getTabNavTimeout() {
        return tabNavTimeoutSecs;
    }

    public Boolean getFlightSimMode() { return bFlightSimMode; }

    public int getFlightSimProfile() {
        return iFlightSimProfile;
    }

    public void setExitButton(Boolean exitButton) {
        this.exitButton = exitButton;
    }

    public void setTabNavTimeout(int timeoutSecs) {
       tabNavTimeoutSecs = timeoutSecs;
    }

    public void setFlightSimMode(Boolean bFlightSimMode) {
        this.bFlightSimMode = bFlightSimMode;
    }

    public void setFlightSimProfile(int iFlightSimProfile) {
        this.iFlightSimProfile = iFlightSimProfile;
    }

    public int getMakkahDefaultCity() {
        return makkahDefaultCity;
    }

    public void setMakkahDefaultCity(int makkahDefaultCity) {
        this.makkahDefaultCity = makkahDefaultCity;
    }

    public CustomTimezoneGlobePOIs getTimezoneCities() {
        // Returns the live holder, so cities added through addTimezoneCity land in this config.
        return timezoneCities;
    }
    
    public CustomFlyOverAlertConfig getFlyOverAlertConfig() {
    	// Keeps the millisecond defaults from CustomFlyOverAlertConfig until its public fields are
    	// changed on the returned object.
    	return flyoverAlert;
    }

    public void setTimezoneCities(CustomTimezoneGlobePOIs cities) {
        this.timezoneCities = cities;
    }

    public int getRliCity1() {
        return rliCity1;
    }

    public void setRliCity1(int rliCity) {
        this.rliCity1 = rliCity;
    }

    public int getRliCity2() {
        return rliCity2;
    }

    public void setRliCity2(int rliCity) {
        this.rliCity2 = rliCity;
    }

    public StateChangeListener.TickerVisibility getTickerVisibility(){
        // Unboxes the Boolean: true gives Maximized and false gives Minimized. A null passed to
        // setTickerVisibility would make this throw NullPointerException.
        return tickerVisibility ? StateChangeListener.TickerVisibility.Maximized :
                    StateChangeListener.TickerVisibility.Minimized;
    }

    public void setTickerVisibility(Boolean visible) {
        tickerVisibility = visible;
    }

    public StateChangeListener.TickerSpeed getTickerSpeed() {
        // With the default of 4, this returns whatever TickerSpeed.fromInteger(4) yields; the
        // mapping itself lives in StateChangeListener.
        return StateChangeListener.TickerSpeed.fromInteger(tickerSpeed);
    }

    public void setTickerSpeed(int speed){
        tickerSpeed = speed;
    }

    public StateChangeListener.TickerPosition getTickerPosition() {
        return StateChangeListener.TickerPosition.fromInteger(tickerposition);
    }

    public void setTickerPosition(int position) {
        tickerposition = position;
    }

    public void setSearchEnabled(Boolean enabled) {
        searchEnabled = enabled;
    }

    public Boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean doesTickerScroll() {
        // Unboxes the stored Boolean into the primitive return type.
        return scrollingTicker;
    }

    public void setTickerScrolling(boolean scroll) {
        scrollingTicker = scroll;
    }

    public List<Integer> getWorldClockCities() {
        // Returns the stored list itself, so a caller adding cities changes this config directly.
        return worldClockCities;
    }

    public void setWorldClockCities(List<Integer> cities) {
        // Keeps the caller's reference. Passing null makes toString throw when it prints the list.
        worldClockCities = cities;
    }

    public List<Integer> getWorldClockDefaultCities() {
        return worldClockDefaultCities;
    }

    public void setWorldClockDefaultCities(List<Integer> cities) {
        worldClockDefaultCities = cities;
    }

    public Boolean getPersonalityEnabled() {
        return personalityEnabled;
    }

    public void setPersonalityEnabled(Boolean personalityEnabled) {
        this.personalityEnabled = personalityEnabled;
    }

    public Boolean getPersonalityTickerEnabled() {
        return personalityTickerEnabled;
    }

    public void setPersonalityTickerEnabled(Boolean personalityTickerEnabled) {
        this.personalityTickerEnabled = personalityTickerEnabled;
    }

    public Boolean getModeDefScriptedTicker() { return modeDefScriptedTicker; }

    public void setModeDefScriptedTicker(Boolean modeDefScriptedTicker) { this.modeDefScriptedTicker = modeDefScriptedTicker; }

    public void setStreetMapsEnabled(Boolean enabled) {
        this.streetMapsEnabled = enabled;
    }

    public Boolean getStreetMapsEnabled() {
        return streetMapsEnabled;
    }

    @Override
    public String toString() {
        // Separators are printed through their own toString via %s, and ticker speed appears as
        // the raw int rather than the enum.
        return "custom.xml:\n"
                + menu.toString() + "\n"
                + hw_caps.toString() + "\n"
                + String.format("%s\n", timezoneCities.toString())
                + String.format("Config Version = %s\n", cfgVer)
                + String.format("Exit Button = %s\n", exitButton)
                + String.format("%s\n", separators)
                + String.format("Makkah Default City = %s\n",Integer.toString(makkahDefaultCity))
                + String.format("RLI Cities = %s, %s\n",Integer.toString(rliCity1), Integer.toString(rliCity2))
                + String.format("Flight Sim Mode = %s\n", (bFlightSimMode) ? "true" : "false")
                + String.format("Flight Sim Profile = %d\n", iFlightSimProfile)
                + String.format("Ticker visible=%s speed=%s, position=%d\n",
                              Boolean.toString(tickerVisibility),
                              Integer.toString(tickerSpeed),
                              tickerposition)
                + String.format("Search enabled=%b\n", searchEnabled)
                + String.format("Personality enabled=%b ticker_enabled=%b\n", personalityEnabled, personalityTickerEnabled)
                + String.format("ModeDef Scripted Ticker Defined = %b\n", modeDefScriptedTicker)
                + String.format("World clock cities = %s", worldClockCities.toString())
                + String.format("World clock default cities = %s", worldClockDefaultCities.toString())
                ;
    }



}
