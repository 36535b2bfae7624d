package com.galtebex.asxi.airshowlib.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * This class receives the broadcast Intent from the Alarm Manager generated
 * when the download is to be performed.  The real work is done in the
 * DownloaderService implementation, which is subclassed for the expansion downloads.
 * When it receives the broadcast, it actually starts the DownloaderService using the
 * special DownloaderClientMarshaller class.
 */
public class AirshowAlarmReceiver extends BroadcastReceiver {
	
    /**
     * Runs each time the downloader library's alarm fires; startDownloadServiceIfRequired starts
     * AirshowDownloaderService only when the library reports a download is still needed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
			        AirshowDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
}
