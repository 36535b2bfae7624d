/*
 * Collects one TickerAdItemXML per ticker_ad element, in document order, from that element's
 * attributes alone. No text content or other elements are read, and getTickerAds returns the list
 * that parsing fills.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TickerAdSaxHandler extends DefaultHandler {
    private List<TickerAdItemXML> tickerAdItemList;
    
    public TickerAdSaxHandler() {
        this.tickerAdItemList = new ArrayList<TickerAdItemXML>();
    }
    
    public List<TickerAdItemXML> getTickerAds() { return this.tickerAdItemList; }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if(localName.equalsIgnoreCase("ticker_ad")) {
            TickerAdItemXML item = new TickerAdItemXML();
            // duration and period are parsed with 15 and 10 as the second argument to
            // ParseInteger; the date, filename and resolution attributes are stored as raw
            // strings, null when absent.
            item.setDuration(StringUtilities.ParseInteger(attributes.getValue("duration"), 15));
            item.setPeriod(StringUtilities.ParseInteger(attributes.getValue("period"), 10));
            item.setStartDate(attributes.getValue("start_date"));
            item.setEndDate(attributes.getValue("end_date"));
            item.setFilename(attributes.getValue("filename"));
            item.setResolution(attributes.getValue("resolution"));
            this.tickerAdItemList.add(item);
        }
    }
}
