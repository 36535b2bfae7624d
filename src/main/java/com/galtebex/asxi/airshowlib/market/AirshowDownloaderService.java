package com.galtebex.asxi.airshowlib.market;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AirshowDownloaderService extends DownloaderService {

	// You must use the public key belonging to your publisher account
	public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
    public static final byte[] SALT = new byte[] { 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Handed to the downloader library, which uses these bytes together with getPublicKey.
     */
    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * The library's alarm targets the class named here, so it must match AirshowAlarmReceiver.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return AirshowAlarmReceiver.class.getName();
    }

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

}
