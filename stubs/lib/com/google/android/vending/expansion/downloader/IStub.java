// Stand-in for the Play APK expansion downloader library (not served by any registry here):
// a client's end of the link to the download service (made by DownloaderClientMarshaller.CreateStub).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	/** Receives the service's messages and hands them to the client. */
	Messenger getMessenger();

	/** Binds to the service; the client then gets onServiceConnected. */
	void connect(Context c);

	void disconnect(Context c);
}
