/*
 * Fills a UserSettingsXML from a user-settings document. The attributes of the ASXiUserSettings
 * element are copied as raw strings. Two flags track whether parsing is inside
 * timezone_globe_placenames or inside worldclock_cities, and the end tag of each city element
 * sends its buffered text to the matching list. setUserSettings can swap in another target object,
 * which must happen before parsing so that the callbacks write into it.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSettingsSaxHandler extends DefaultHandler {
    /**
     * True between a start tag and the next end tag, so characters gathers only the text of the
     * current element.
     */
    private Boolean currentElement = false;
    private Boolean parsingTimeZones = false;
    private Boolean parsingWorldClocks = false;
    private String currentValue = "";
    private UserSettingsXML userSettings;
    
    public UserSettingsSaxHandler() {
        this.userSettings = new UserSettingsXML();
    }
    
    public UserSettingsXML getUserSettings() { return userSettings; }
    /**
     * Replaces the object that the callbacks write into; values parsed earlier stay in the old
     * object.
     */
    public void setUserSettings(UserSettingsXML userSettings) {
        this.userSettings = userSettings;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        // Cleared on every start tag, so currentValue at a city end tag holds only that city's
        // text.
        currentValue = "";
        
        // Each ASXiUserSettings attribute is stored unparsed, and a missing attribute sets its
        // field to null.
        if(localName.equalsIgnoreCase("ASXiUserSettings")) {
            parsingTimeZones = false;
            userSettings.setUnits(attributes.getValue("units"));
            userSettings.setClockUnits(attributes.getValue("clockUnits"));
            userSettings.setRliCity1(attributes.getValue("rliCity1"));
            userSettings.setRliCity2(attributes.getValue("rliCity2"));
            userSettings.setMakkahCity(attributes.getValue("makkahCity"));
            userSettings.setDefaultLayers(attributes.getValue("defaultLayers"));
            userSettings.setLanguage(attributes.getValue("language"));
            userSettings.setMenuOnRight(attributes.getValue("menuOnRight"));
            userSettings.setTickerVisibility(attributes.getValue("tickerVisibility"));
            userSettings.setTickerSpeed(attributes.getValue("tickerSpeed"));
            userSettings.setTickerPosition(attributes.getValue("tickerPosition"));
            userSettings.setCcGaugeSelections(attributes.getValue("ccGaugeSelections"));
            userSettings.setDepartureGeoRefId(attributes.getValue("departureGeoRefId"));
            userSettings.setDefaultAcType(attributes.getValue("defaultAcType"));
        } else if(localName.equalsIgnoreCase("timezone_globe_placenames"))
            this.parsingTimeZones = true;
        else if(localName.equalsIgnoreCase("worldclock_cities"))
            this.parsingWorldClocks = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;
        
        // The section end tags are checked before "city", and because timezone is tested first, a
        // city inside both sections goes only to the timezone list.
        if(localName.equalsIgnoreCase("timezone_globe_placenames"))
            this.parsingTimeZones = false;
        else if(localName.equalsIgnoreCase("worldclock_cities"))
            this.parsingWorldClocks = false;
        else if(localName.equalsIgnoreCase("city") && this.parsingTimeZones) {
            // Timezone cities become POIData objects with the parsed text as the first value and
            // 0.0f for the two float arguments.
            POIData data = new POIData(StringUtilities.ParseInteger(currentValue,0), 0.0f, 0.0f);
            userSettings.getTimezoneCityList().add(data);
        } else if(localName.equalsIgnoreCase("city") && this.parsingWorldClocks) {
            // World clock cities are stored as plain Integers, parsed from the element text with 0
            // as the second argument.
            Integer data = StringUtilities.ParseInteger(currentValue, 0);
            userSettings.getWorldClockCityList().add(data);
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Chunks are appended because a parser may split one element's text across several calls.
        if(currentElement)
            currentValue += new String(ch, start, length);
    }
}
