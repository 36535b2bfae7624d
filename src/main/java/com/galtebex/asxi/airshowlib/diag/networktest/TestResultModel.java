/*
 * Holds one location's test inputs (area, latitude, longitude, resolution) and its latest results,
 * and formats them for the list and the CSV file. A row counts as completed once its test time is
 * nonzero. The in-progress flag is set before a test and cleared by setResults. toString writes
 * fields in the same order as getHeaderString.
 */
package com.galtebex.asxi.airshowlib.diag.networktest;

import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

public class TestResultModel
{
    private String _area;
    private float _latitude;
    private float _longitude;
    private float _resolution;
    private int _fileCount;
    private int _bytesDownloaded;
    private int _testTimeMs;
    private int _failCount;
    private int _retryCount;
    private boolean _testInProgress;

    /**
     * Used for the totals row: empty area and zero results, so isTestCompleted is false until
     * totals are set.
     */
    public TestResultModel()
    {
        _area = "";
        _latitude = 0;
        _longitude = 0;
        _resolution = 0;
        _fileCount = 0;
        _bytesDownloaded = 0;
        _testTimeMs = 0;
        _failCount = 0;
        _retryCount = 0;
        _testInProgress = false;
    }

    public TestResultModel(String area, float lat, float lon, float res)
    {
        _area = area;
        _latitude = lat;
        _longitude = lon;
        _resolution = res;
        _fileCount = 0;
        _bytesDownloaded = 0;
        _testTimeMs = 0;
        _failCount = 0;
        _retryCount = 0;
        _testInProgress = false;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(256);
        sb.append(_area).append(", ")
          .append(_latitude).append(", ")
          .append(_longitude).append(", ")
          .append(_resolution).append(", ")
          .append(_fileCount).append(", ")
          .append(_bytesDownloaded).append(", ")
          .append(_testTimeMs).append(", ")
          .append(getBytesPerSecond()).append(", ")
          .append(_failCount).append(", ")
          .append(_retryCount).append("\n");
        return sb.toString();
    }

    public static String getHeaderString()
    {
        return "Area, Latitude, Longitude, Resolution, Tiles, Bytes, Time (ms), BPS, Fail, Retry\n";
    }

    /**
     * Only raises the flag; earlier results stay in place until setResults replaces them.
     */
    public void setTestInProgress()
    {
        _testInProgress = true;
    }

    /**
     * Replaces all five results at once and clears the in-progress flag, so the row leaves green
     * on the next refresh.
     */
    public void setResults(int files, int bytes, int timeMs, int fails, int retries)
    {
        _fileCount = files;
        _bytesDownloaded = bytes;
        _testTimeMs = timeMs;
        _failCount = fails;
        _retryCount = retries;
        _testInProgress = false;
    }

    public boolean isTestCompleted()
    {
        // Completion is judged by time alone, so a test measured at 0 ms counts as not run.
        return (_testTimeMs > 0);
    }

    public boolean isTestInProgress()
    {
        return _testInProgress;
    }

    public String getArea()
    {
        return _area;
    }

    public float getLatitude()
    {
        return _latitude;
    }

    public float getLongitude()
    {
        return _longitude;
    }

    public float getResolution()
    {
        return _resolution;
    }

    public int getFileCount() { return _fileCount; }

    public int getBytesDownloaded()
    {
        return _bytesDownloaded;
    }

    public String getBytesDownloadedString()
    {
        return StringUtilities.bytesToString(_bytesDownloaded);
    }

    public int getTestTimeMs()
    {
        return _testTimeMs;
    }

    public String getTestTimeString()
    {
        // Converts milliseconds to seconds with three decimals in US format; for example, 4250
        // gives "4.250 s".
        return String.format(Locale.US, "%.3f s", (_testTimeMs / 1000.0));
    }

    public double getBytesPerSecond()
    {
        // Divides bytes by seconds in floating point; for example, 1,000,000 bytes over 4250 ms
        // gives about 235294.1 bytes per second.
        return (double) _bytesDownloaded / (_testTimeMs / 1000.0);
    }

    public String getBytesPerSecondString()
    {
        return StringUtilities.bytesPerSecondToString(getBytesPerSecond());
    }

    public int getFailCount()
    {
        return _failCount;
    }

    public int getRetryCount()
    {
        return _retryCount;
    }
}
