/*
 * Checks whether a vector map server answers by pinging it on an AsyncTask. A positive timeout
 * makes getServerStatus run a ping, block up to that many seconds, and store the outcome through
 * the inherited setter. It then returns the stored status. A zero or negative timeout returns the
 * stored value without pinging.
 */
package org.mapsforge.map.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.mapsforge.map.reader.TileServerStatus;
import org.mapsforge.map.reader.VectorMapDownloader;

public class AndroidTileServerStatus extends TileServerStatus {
	VectorMapDownloader downloader;

	public AndroidTileServerStatus(String host, int port) {
		downloader = new VectorMapDownloader(host, port);
	}

	public int getServerStatus(int timeout) {
		if (timeout > 0)
			setServerStatus(pingServerStatus(downloader, timeout));

		return getServerStatus();
	}

	private class AsyncPingerParam {
		public VectorMapDownloader downloader;
		public int result;

		AsyncPingerParam(VectorMapDownloader aDownloader) {
			downloader = aDownloader;
			// unknown
			result = STATUS_UNKNOWN;
		}
	}

	private class AsyncPinger extends AsyncTask<AsyncPingerParam, Void, Void> {

		@Override
		protected Void doInBackground(AsyncPingerParam... params) {
			// -1 unknown, 0 up, 1 down
			int result = STATUS_UNKNOWN;
			try {
				result = params[0].downloader.pingServer() ? STATUS_UP : STATUS_DOWN;
			} catch (IOException e) {
			}
			params[0].result = result;
			return null;
		}
	}

	private int pingServerStatus(VectorMapDownloader downloader, int timeout) {

		AsyncPingerParam param = new AsyncPingerParam(downloader);

		AsyncPinger pinger = new AsyncPinger();
		pinger.execute(param);
		// down unless the ping finishes in time
		int rc = STATUS_DOWN;
		try {
			// A timeout, an interruption or a failure in the task jumps to the catch, so the
			// result stays down.
			pinger.get((long) timeout, TimeUnit.SECONDS);
			rc = param.result;
		} catch (Exception e) {
		}
		return rc;
	}
}
