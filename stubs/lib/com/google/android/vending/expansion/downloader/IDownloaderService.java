// Stand-in for the Play APK expansion downloader library (not served by any registry here):
// the requests a client sends to the download service (see DownloaderServiceMarshaller).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestContinueDownload();

	void requestPauseDownload();

	void setDownloadFlags(int flags);

	/** Tells the service where to send state changes; it answers with its current state. */
	void onClientUpdated(Messenger clientMessenger);
}
