package com.galtebex.asxi.airshowlib.util.sax;

/**
 * Container object for the fly-over alert settings from custom.xml
 *
 */
public class CustomFlyOverAlertConfig {
	public int alertDuration; // in milliseconds
	public int alertSequenctialDelay; //in milliseconds
	public int leadTime; // in milliseconds

	/**
	 * These defaults stay in effect until the public fields are assigned; for example, 600000 ms
	 * is 10 minutes of lead time.
	 */
	public CustomFlyOverAlertConfig() {
		alertDuration = 60000;           // 1 minute
		alertSequenctialDelay = 30000;   //30 seconds between alerts
		leadTime = 600000;               //10 minutes before fly over
	}

}
