/*
 * Builds one CustomXMLConfig as a SAX parser streams a configuration document through the three
 * callbacks. startElement clears the text buffer and handles elements whose data sits in
 * attributes: it writes those values into config at once, or switches currentConfigItem when a
 * section such as menu or rli opens. characters gathers the text of the element being read, and
 * endElement uses that text for leaf elements such as cfgver and location1. endElement also sets
 * the section back to None when its own closing tag arrives. The section value decides what a
 * child tag means, so "city" is read from a geoRef attribute under worldclock_cities but from
 * element text under timezone_globe_placenames.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomXMLSaxHandler extends DefaultHandler {

    // This stores the final results...
    private CustomXMLConfig config = new CustomXMLConfig();
    /**
     * Sections of the document that change how child elements are read; None means no tracked
     * section is open.
     */
    private enum ConfigItem {
        None,
        Menu,
        Hardware_Caps,
        MakkahDefaultCity,
        TimezoneGlobeCity,
        RLI,
        News,
        WorldClockCity,
        ModeDefs,
        PersonalityList,
        FlyOverAlert
    }
    /**
     * Only the "menu" start requires None first, while every other section start overwrites
     * whatever section is current.
     */
    private ConfigItem currentConfigItem = ConfigItem.None;
    
    /**
     * Set by each category start and read when each item ends, so an item is filed under the
     * category it is nested in.
     */
    private CustomMenuCategory.CategoryType type;  // The type of menu category we are currently processing...
    
    // The XML parsing needs these...
    private Boolean currentElement = false;
    /**
     * Cleared on every start tag and appended to in characters, because a parser may deliver one
     * element's text in several chunks.
     */
    private String currentValue = "";
    /**
     * Created when an item starts and handed to the menu when it ends; a nested start tag in
     * between does not replace it.
     */
    private CustomMenuItem item = null;
    
    /**
     * Get the CustomXMLConfig object...
     */
    public CustomXMLConfig getCustomConfig() {
        // Returns the same instance that the callbacks fill, so it is complete only once the parse
        // has finished.
        return config;
    }
    
    /**
     * Pass through function to get a menu item...
     * @param type The type of menu category we are looking in
     * @param name The name of the menu item to find
     */
    public CustomMenuItem getMenuItem(CustomMenuCategory.CategoryType type, String name) {
        // Delegates to the menu held by config, so it finds only items already added by
        // endElement.
        return config.getCustomMenu().getMenuItem(type, name);
    }
    
    //
    // Inherited functions from the DefaultHandler
    //
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every start tag resets the buffer, so at an end tag currentValue holds only the text
        // read since the most recent start tag.
        currentElement = true;
        currentValue = "";
        
        // The None check means a "menu" tag found inside another tracked section does not open the
        // menu section.
        if(localName.equalsIgnoreCase("menu") && currentConfigItem == ConfigItem.None) {
            currentConfigItem = ConfigItem.Menu;
            // Settings for the overall menu...
            if(attributes.getValue("on_right") != null)
                config.getCustomMenu().setOnRight(StringUtilities.ParseBoolean(attributes.getValue("on_right"), false)); // true means on the right
        } else if(localName.equalsIgnoreCase("news")) {
            currentConfigItem = ConfigItem.News;
        } else if(localName.equalsIgnoreCase("category") && currentConfigItem == ConfigItem.Menu) {
            // The name attribute is compared case-insensitively, so "Layers" and "LAYERS" both
            // select Layers.
            if(attributes.getValue("name").equalsIgnoreCase("perspectives"))
                type = CustomMenuCategory.CategoryType.Perspectives;
            else if(attributes.getValue("name").equalsIgnoreCase("layers"))
                type = CustomMenuCategory.CategoryType.Layers;
            // Each category start marks its type as ordered again.
            config.getCustomMenu().setOrdered(type, true); // Assume ordered to start...
        } else if(localName.equalsIgnoreCase("item") && currentConfigItem == ConfigItem.Menu) {
            // Attributes that are absent are skipped, so the item keeps whatever values
            // CustomMenuItem starts with.
            item = new CustomMenuItem();
            // Parse the various attributes...
            if(attributes.getValue("active") != null)
                item.setActive(StringUtilities.ParseBoolean(attributes.getValue("active"), false));
            if(attributes.getValue("enable") != null)
                item.setEnabled(StringUtilities.ParseBoolean(attributes.getValue("enable"), false));
            if(attributes.getValue("name") != null)
                item.setName(attributes.getValue("name"));
            if(attributes.getValue("quick_select") != null)
                item.setQuickSelect(StringUtilities.ParseBoolean(attributes.getValue("quick_select"), false));
        } else if(localName.equalsIgnoreCase("hardware_caps")) {
            currentConfigItem = ConfigItem.Hardware_Caps;
        } else if(localName.equalsIgnoreCase("capability") && currentConfigItem == ConfigItem.Hardware_Caps) {
            // All four attributes are read without null checks, so any that are missing reach
            // setHardwareCapability or the parse helpers as null.
            String capabilityName = attributes.getValue("name");
            String shading = attributes.getValue("shading");
            int spherePoints = StringUtilities.ParseInteger(attributes.getValue("sphere_pts"), 0);
            boolean animation = StringUtilities.ParseBoolean(attributes.getValue("animation"), false);
            config.getCustomHardwareCaps().setHardwareCapability(capabilityName, shading, spherePoints, animation);
        } else if(localName.equalsIgnoreCase("separators")) {
            // Both separators are stored as the raw attribute strings, without parsing.
            config.getNumberSeparators().setDecimalSeparator(attributes.getValue("decimal"));
            config.getNumberSeparators().setGroupingSeparator(attributes.getValue("grouping"));
        } else if(localName.equalsIgnoreCase("extended_tab_nav")) {
            // The timeout attribute is parsed with 10 as the second argument to ParseInteger.
            config.setTabNavTimeout(StringUtilities.ParseInteger(attributes.getValue("timeout"),10));
        } else if(localName.equalsIgnoreCase("makkah")) {
            currentConfigItem = ConfigItem.MakkahDefaultCity;
        } else if(localName.equalsIgnoreCase("timezone_globe_placenames")) {
            currentConfigItem = ConfigItem.TimezoneGlobeCity;
        } else if(localName.equalsIgnoreCase("rli")) {
            currentConfigItem = ConfigItem.RLI;
        } else if(localName.equalsIgnoreCase("ticker")) {
            // The position attribute maps "top" (in any case) to Top and every other value to
            // Bottom; if position is absent, the stored position is left unchanged.
            int tickerPosition;
            if(attributes.getValue("visible") != null)
                config.setTickerVisibility(StringUtilities.ParseBoolean(attributes.getValue("visible"), true));
            if(attributes.getValue("speed") != null)
                config.setTickerSpeed(StringUtilities.ParseInteger(attributes.getValue("speed"), 4));
            if(attributes.getValue("scrolling") != null)
                config.setTickerScrolling(StringUtilities.ParseBoolean(attributes.getValue("scrolling"), false));
            if(attributes.getValue("position") != null) {
                if(attributes.getValue("position").equalsIgnoreCase("top"))
                    tickerPosition = StateChangeListener.TickerPosition.Top.getValue();
                else
                    tickerPosition = StateChangeListener.TickerPosition.Bottom.getValue();
                config.setTickerPosition(tickerPosition);
            }
        } else if(localName.equalsIgnoreCase("search")) {
            if(attributes.getValue("enable") != null)
                config.setSearchEnabled(StringUtilities.ParseBoolean(attributes.getValue("enable"), true));
        } else if(localName.equalsIgnoreCase("worldclock_cities")) {
            currentConfigItem = ConfigItem.WorldClockCity;
        } else if(localName.equalsIgnoreCase("city") && currentConfigItem == ConfigItem.WorldClockCity) {
            // Each city start adds its geoRef, read from the attribute at start time because these
            // elements carry no text that is used.
            int gr = StringUtilities.ParseInteger(attributes.getValue("geoRef"), 0);
            config.getWorldClockCities().add(gr);
        } else if(localName.equalsIgnoreCase("default_city") && currentConfigItem == ConfigItem.WorldClockCity) {
            int gr = StringUtilities.ParseInteger(attributes.getValue("geoRef"), 0);
            config.getWorldClockDefaultCities().add(gr);
        } else if(localName.equalsIgnoreCase("mode_defs")) {
            currentConfigItem = ConfigItem.ModeDefs;
        } else if(localName.equalsIgnoreCase("mode_item") && currentConfigItem == ConfigItem.ModeDefs) {
            // Only mode_item elements whose type is "ticker" affect config, and they can only set
            // the flag to true.
            if(attributes.getValue("type") != null && attributes.getValue("type").equalsIgnoreCase("ticker"))
                config.setModeDefScriptedTicker(true);
        } else if(localName.equalsIgnoreCase("personality_list")) {
            currentConfigItem = ConfigItem.PersonalityList;
            if(attributes.getValue("enabled") != null)
                config.setPersonalityEnabled(StringUtilities.ParseBoolean(attributes.getValue("enabled"), false));
            if(attributes.getValue("ticker_enabled") != null)
                config.setPersonalityTickerEnabled(StringUtilities.ParseBoolean(attributes.getValue("ticker_enabled"), false));
        } else if(localName.equalsIgnoreCase("flyover_alert")) {
            currentConfigItem = ConfigItem.FlyOverAlert;
            if(attributes.getValue("alert_duration") != null)
                config.flyoverAlert.alertDuration = StringUtilities.ParseInteger(attributes.getValue("alert_duration"), config.flyoverAlert.alertDuration);
            if(attributes.getValue("alert_sequential_delay") != null)
                config.flyoverAlert.alertSequenctialDelay = StringUtilities.ParseInteger(attributes.getValue("alert_sequential_delay"), config.flyoverAlert.alertSequenctialDelay);
            if(attributes.getValue("lead_time") != null)
                config.flyoverAlert.leadTime = StringUtilities.ParseInteger(attributes.getValue("lead_time"), config.flyoverAlert.leadTime);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // After this, characters stops buffering until the next start tag.
        currentElement = false;
        
        // The item is added at its end tag, after its attributes were applied at the start, using
        // the category type recorded most recently.
        if(localName.equalsIgnoreCase("item") && currentConfigItem == ConfigItem.Menu)
            config.getCustomMenu().addMenuItem(type, item);
        else if(localName.equalsIgnoreCase("cfgver"))
            config.setConfigVersion(currentValue);
        else if(localName.equalsIgnoreCase("exit_button"))
            config.setExitButton(StringUtilities.ParseBoolean(currentValue, false));
        else if(localName.equalsIgnoreCase("street_maps"))
            config.setStreetMapsEnabled(StringUtilities.ParseBoolean(currentValue, false));
        else if(localName.equalsIgnoreCase("flight_sim_mode"))
            config.setFlightSimMode(StringUtilities.ParseBoolean(currentValue, false));
        else if(localName.equalsIgnoreCase("flight_sim_profile"))
            config.setFlightSimProfile(StringUtilities.ParseInteger(currentValue, 1));
        else if(localName.equalsIgnoreCase("default_calculation_city") && currentConfigItem == ConfigItem.MakkahDefaultCity)
            config.setMakkahDefaultCity(StringUtilities.ParseInteger(currentValue, -4));
        else if(localName.equalsIgnoreCase("city") && currentConfigItem == ConfigItem.TimezoneGlobeCity)
            config.getTimezoneCities().addTimezoneCity(StringUtilities.ParseInteger(currentValue, 0));
        else if(localName.equalsIgnoreCase("location1") && currentConfigItem == ConfigItem.RLI) 
            config.setRliCity1(StringUtilities.ParseInteger(currentValue, -3));
        else if(localName.equalsIgnoreCase("location2") && currentConfigItem == ConfigItem.RLI) 
            config.setRliCity2(StringUtilities.ParseInteger(currentValue, -3));
        else if((localName.equalsIgnoreCase("news") && currentConfigItem == ConfigItem.News) ||
                (localName.equalsIgnoreCase("menu") && currentConfigItem == ConfigItem.Menu) ||
                (localName.equalsIgnoreCase("worldclock_cities") && currentConfigItem == ConfigItem.WorldClockCity) ||
                (localName.equalsIgnoreCase("hardware_caps") && currentConfigItem == ConfigItem.Hardware_Caps) ||
                (localName.equalsIgnoreCase("timezone_globe_placenames") && currentConfigItem == ConfigItem.TimezoneGlobeCity) ||
                (localName.equalsIgnoreCase("makkah") && currentConfigItem == ConfigItem.MakkahDefaultCity) ||
                (localName.equalsIgnoreCase("rli") && currentConfigItem == ConfigItem.RLI) ||
                (localName.equalsIgnoreCase("mode_defs") && currentConfigItem == ConfigItem.ModeDefs) ||
                (localName.equalsIgnoreCase("personality_list") && currentConfigItem == ConfigItem.PersonalityList) || 
                (localName.equalsIgnoreCase("flyover_alert") && currentConfigItem == ConfigItem.FlyOverAlert)) {
                // A section returns to None only on its own closing tag; for example, closing
                // "news" while Menu is current leaves Menu in place.
                currentConfigItem = ConfigItem.None;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is appended only while an element is open, building up the value that endElement
        // reads.
        if(currentElement)
            currentValue += new String(ch, start, length);
    }
}
