// Stand-in for the Play APK expansion downloader library (not served by any registry here):
// download progress as handed to IDownloaderClient.onDownloadProgress (bytes, ms, bytes per ms).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;
}
