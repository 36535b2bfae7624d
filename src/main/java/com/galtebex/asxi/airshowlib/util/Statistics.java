/*
 * Holds a single process-wide snapshot of content-download counters and the requestor start time.
 * setContentRequestorStats overwrites every field in one call and the getters read them back. The
 * filename arrays are kept as the passed references. The instance is created lazily and shared by
 * all callers.
 */
package com.galtebex.asxi.airshowlib.util;

import java.util.Date;

public class Statistics {
	private static volatile Statistics _instance = null;

	private Date _contentRequestorStartTime = null;
	private int _fileRequestCount = 0;	
	private int _downloadCacheHitCount = 0;
	private int _downloadRetryCount = 0;
	private int _downloadSuccessCount = 0;
	private int _downloadFailCount = 0;
	private String[] _downloadCacheHitsFilenames = null;
	private String[] _downloadFailFilenames = null;
	private int _totalBytesDownloaded = 0;	
	private int _maxDownloadThreadsUsed = 0;
	
	/**
	 * Double-checked locking: the volatile field lets a thread that skips the synchronized block
	 * still see a fully constructed instance, and the second null check stops two racing threads
	 * from each creating one.
	 */
	public static Statistics getInstance() {
		if (_instance == null) {
			synchronized (Statistics.class) {
				if (_instance == null) {
					_instance = new Statistics();
				}
			}
		}
		return _instance;
	}

	private Statistics() {
	}

	public void setContentRequestorStats(int startTimeSec, int startTimeMicrosec, int fileRequestCount, int downloadCacheHitCount, int downloadSuccessCount, 
		int downloadRetryCount, int downloadFailCount, String[] downloadCacheHitsFilenames, String[] downloadFailFilenames, int totalBytesDownloaded, int maxDownloadThreadsUsed) {
		
		// A non-positive seconds value clears the start time and ignores the microseconds.
		// Otherwise the time is converted to epoch milliseconds: startTimeSec 10 and
		// startTimeMicrosec 500000 give 10*1000 + 500 = 10500 ms. The 1000L keeps the
		// multiplication in long, since current epoch seconds times 1000 overflow int. Integer
		// division drops any part below one millisecond.
		if (startTimeSec > 0) {			
			_contentRequestorStartTime = new Date((startTimeSec * 1000L) + (startTimeMicrosec / 1000));
		}
		else {
			_contentRequestorStartTime = null;
		}
		_fileRequestCount = fileRequestCount;	
		_downloadCacheHitCount = downloadCacheHitCount;
		_downloadSuccessCount = downloadSuccessCount;
		_downloadRetryCount = downloadRetryCount;
		_downloadFailCount = downloadFailCount;
		_downloadCacheHitsFilenames = downloadCacheHitsFilenames;
		_downloadFailFilenames = downloadFailFilenames;
		_totalBytesDownloaded = totalBytesDownloaded;
		_maxDownloadThreadsUsed = maxDownloadThreadsUsed;
	}
	
	public Date getContentRequestorStartTime() {
		return _contentRequestorStartTime;
	}
	
	public int getFileRequestCount() {
		return _fileRequestCount;
	}

	public int getDownloadCacheHitCount() {
		return _downloadCacheHitCount;
	}

	public int getDownloadRetryCount() {
		return _downloadRetryCount;
	}

	public int getDownloadSuccessCount() {
		return _downloadSuccessCount;
	}

	public int getDownloadFailCount() {
		return _downloadFailCount;
	}

	public String[] getDownloadFailFilenames() {
		return _downloadFailFilenames;
	}

	public String[] getDownloadCacheHitsFilenames() {
		return _downloadCacheHitsFilenames;
	}

	public int getTotalBytesDownloaded() {
		return _totalBytesDownloaded;
	}

	public int getMaxDownloadThreadsUsed() {
		return _maxDownloadThreadsUsed;
	}
}
