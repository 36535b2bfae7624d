/*
 * Plain holder for one ticker ad, filled through its setters one attribute at a time; it runs no
 * checks, so any int or string passed in is kept as given.
 */
package com.galtebex.asxi.airshowlib.util.sax;

/**
 * One "ticker_ad" element of the ticker-ad config. The strings stay null when their attribute is
 * absent.
 */
public class TickerAdItemXML {
    /**
     * Unlike the strings, these two ints start at 0 rather than null when their setter is never
     * called.
     */
    private int duration;
    private int period;
    private String startDate;
    private String endDate;
    private String filename;
    private String resolution;

    public void setDuration(int duration) { this.duration = duration; }

    public void setPeriod(int period) { this.period = period; }

    public void setStartDate(String startDate) { this.startDate = startDate; }

    public void setEndDate(String endDate) { this.endDate = endDate; }

    public String getFilename() { return filename; }

    public void setFilename(String filename) { this.filename = filename; }

    public String getResolution() { return resolution; }

    public void setResolution(String resolution) { this.resolution = resolution; }
}
