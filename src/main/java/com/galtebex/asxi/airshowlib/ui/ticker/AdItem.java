/*
 * Holds one ad's scheduling values and image identity: an integer duration and period, start and
 * end dates, a filename and a resolution string. The constructor takes both dates as epoch
 * milliseconds and wraps each in a new Date through the long overloads of the setters. The Date
 * overloads and the getters store and return the given object itself, so a caller holding that
 * Date can still change it afterwards.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Date;

public class AdItem
{
    private int _durationSec = 0;
    private int _periodMin = 0;
    private Date _startDate;
    private Date _endDate;
    private String _filename;
    private String _resolution;
    
    public AdItem(int durationSec, int periodMin, long startDate, 
            long endDate, String filename, String resolution)
    {
        Log.v("Airshow", "AdItem CTOR TOP");
        _durationSec = durationSec;
        _periodMin = periodMin;
        // Goes through the long-taking setter, which builds a fresh Date from the millisecond
        // count; for example, 0 gives the epoch start.
        setStartDate(startDate);
        setEndDate(endDate);
        _filename = filename;
        _resolution = resolution;
    }
    
    public int getDurationSec()
    {
        return _durationSec;
    }
    
    public void setDurationSec(int durationSec)
    {
        _durationSec = durationSec;
    }
    
    public int getPeriodMin()
    {
        return _periodMin;
    }
    
    public void setPeriodMin(int periodMin)
    {
        _periodMin = periodMin;
    }
    
    public Date getStartDate()
    {
        return _startDate;
    }
    
    public void setStartDate(Date date)
    {
        _startDate = date;
    }
    
    public void setStartDate(long millis)
    {
        _startDate = new Date(millis);
    }
    
    public Date getEndDate()
    {
        return _endDate;
    }
    
    public void setEndDate(Date date)
    {
        _endDate = date;
    }
    
    public void setEndDate(long millis)
    {
        _endDate = new Date(millis);
    }
    
    public String getFilename()
    {
        return _filename;
    }
    
    public void setFilename(String filename)
    {
        _filename = filename;
    }
    
    public String getResolution()
    {
        return _resolution;
    }
    
    public void setResolution(String resolution)
    {
        _resolution = resolution;
    }
}
