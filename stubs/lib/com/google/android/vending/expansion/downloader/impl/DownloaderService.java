// Stand-in for the Play APK expansion downloader library (not served by any registry here): the
// download service an app subclasses. Its licence check always refuses, since no store answers
// here: its state is STATE_FAILED_UNLICENSED from the start, told to the client that registers
// through onClientUpdated and again on each request to continue. Nothing is ever fetched.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private Messenger mClient;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					mClient = msg.replyTo;
					notifyClient();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					notifyClient();
					break;
				default:
					// pause and download flags: nothing is being fetched, so nothing changes
					break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/** The receiver of the retry alarm; the stand-in never retries, so sets no alarm. */
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Refused at once: nothing to keep running for. A bound client keeps the service alive
		notifyClient();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** The licence check: no store answers here, so it refuses. */
	private int checkLicense() {
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	private void notifyClient() {
		if (mClient == null)
			return;
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, checkLicense(), 0));
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
