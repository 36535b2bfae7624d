/*
 * Chooses a rendering capability tier (Good, Better or Best) for the running device. init first
 * builds one default HardwareCapability per tier, then replaces any tier that the custom
 * configuration overrides, and then inspects Build fields to pick the current tier. All state is
 * static, and the capability lookups read the list that init creates, so init must run first. The
 * device predicates match substrings of Build properties, and isMPU reads a version file once and
 * caches the answer.
 */
package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class HardwareCapabilities {

	public static enum ShaderType {
		Gouraud(0),
		Phong(1);

		private final int _index;
		ShaderType(int index) {
			_index = index;
		}
		public int getValue() {
			return _index;
		}
	}

	public static enum CapabilityType {
		Good(0, "good"),
		Better(1, "better"),
		Best(2, "best");

		private final int _index;
		private final String _name;
		CapabilityType(int index, String name){
			_index = index;
			_name = name;
		}
		public int getValue() {
			return _index;
		}
		/**
		 * Returns the lowercase tier name rather than the constant name.
		 */
		public String toString() {
	        return _name;
	    }
	}

	/**
	 * The values are distinct powers of two, so they can be combined as bit flags.
	 */
	public static enum PlatformTypes {
		Android(1),
		Production(256),
		MPU(512),
		Phone(1024),
		Tablet(2048);

		private final int _index;
		PlatformTypes(int index){
			_index = index;
		}

		public int getValue() {
			return _index;
		}
	}

	private static final String TAG = "Airshow";
	private static ArrayList<HardwareCapability> _capabilities;
	// By default, the lowest level of hardware capabilities is assumed
	private static CapabilityType _currentType = CapabilityType.Good;
	private static boolean _isMPU = false;
	private static boolean _mpuCheckDone = false;

	public static void init(String filePath, int screenWidth) {
		_capabilities = new ArrayList<HardwareCapability>();
		// Good and Better default to Gouraud shading and Best to Phong. Only Best has the final
		// flag set.
		_capabilities.add(new HardwareCapability(CapabilityType.Good, ShaderType.Gouraud, 144, false));
		_capabilities.add(new HardwareCapability(CapabilityType.Better, ShaderType.Gouraud, 200, false));
		_capabilities.add(new HardwareCapability(CapabilityType.Best, ShaderType.Phong, 200, true));
		// Overrides must be applied before scanHardware. scanHardware calls setJavaAnimation on
		// the capability object that is current at that point, and a later replacement would
		// discard that change.
		parseCustomXml();
		scanHardware(screenWidth);
	}

	public static HardwareCapability getHardwareCapability(CapabilityType capabilityType) {
		// Linear search by tier; returns null if no entry has that type. After init, all three
		// tiers are present.
		for(HardwareCapability capability : _capabilities)
		{
			if(capability.getType() == capabilityType)
			{
				return capability;
			}
		}
		return null;
	}

	public static void replaceHardwareCapability(HardwareCapability capability) {
		// Replaces every entry of the same tier in place. A tier with no existing entry is not
		// added.
		for( int i = 0; i < _capabilities.size(); i++ )
		{
			if(_capabilities.get(i).getType() == capability.getType())
			{
				_capabilities.set(i, capability);
			}
		}
	}

	public static HardwareCapability getCurrentCapability() {
		return getHardwareCapability(_currentType);
	}

	public static CapabilityType  getCurrentCapabilityType()
	{
		return _currentType;
	}

	private static void parseCustomXml(){
		// When custom.xml had any load error, the defaults are kept unchanged.
		if(SystemUtilities.getCustomXmlError() != SystemUtilities.SystemError.None) {
			return;
		}

		HardwareCapability capability = parseHardwareCapability(CapabilityType.Good);
		if(capability != null) {
			replaceHardwareCapability(capability);
		}
		capability = parseHardwareCapability(CapabilityType.Better);
		if(capability != null) {
			replaceHardwareCapability(capability);
		}
		capability = parseHardwareCapability(CapabilityType.Best);
		if(capability != null) {
			replaceHardwareCapability(capability);
		}
	}

	public static boolean isKindle() {
		 // Case-sensitive substring checks on the manufacturer; any one of the three strings
		 // matching returns true.
		 return  (Build.MANUFACTURER.contains("Amazon")) ||
        		 (Build.MANUFACTURER.contains("samsung")) ||
        		 (Build.MANUFACTURER.contains("asus"));
	}

	public static boolean isElite() {
		return  (Build.MODEL.toLowerCase(Locale.US).contains("elite")) ||
				(Build.DEVICE.toLowerCase(Locale.US).contains("elite"));
	}

	public static boolean isEliteV3() {
		return  (Build.MODEL.toLowerCase(Locale.US).contains("elite v3")) || (Build.DEVICE.toLowerCase(Locale.US).contains("elitev3"));
	}

	public static boolean isDEU() {
		return (Build.MODEL.toLowerCase(Locale.US).contains("venue")) &&
				(Build.PRODUCT.toLowerCase(Locale.US).contains("venuenext_deu"));
	}

	public static boolean isSIU() {
		return (Build.MODEL.toLowerCase(Locale.US).contains("venue")) &&
			   (Build.PRODUCT.toLowerCase(Locale.US).contains("venuenext_siu"));
	}

	public static boolean isMPU() {
		// The result is computed once. A read or parse failure stores false and still marks the
		// check as done, so it is never retried.
		if(_mpuCheckDone) return _isMPU;
		_isMPU = false;
		try
		{
			File file = new File("/base/version.txt");
			FileInputStream versionInFile = new FileInputStream(file);
			String returnString = StringUtilities.convertStreamToString(versionInFile);
			versionInFile.close();

			_isMPU = parseVersionTxt(returnString);
		}
		catch(Exception ex)
		{
			Log.d(TAG,"cannot read /base/version.txt or its stream properly. Will assume isMPU is false");
		}

		_mpuCheckDone = true;
		return _isMPU;
	}
	
	public static boolean isTablet(Context con)
	{
		// Builds where isAirshowMobile() is false always count as tablets. Otherwise, a device
		// counts as a tablet when its screen size class is large or larger.
		if (!NativeInterface.isAirshowMobile()) return true;
		return (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean Is4KDEU() {
		// Requires a DEU device whose display reports exactly 3840x2160 pixels at 399 dpi.
		if(isDEU() &&
				(MainInitializer.getDisplayMetrics().widthPixels == 3840) &&
				(MainInitializer.getDisplayMetrics().heightPixels == 2160) &&
				(MainInitializer.getDisplayMetrics().densityDpi == 399) ) {
			return true;
		}
		return false;
	}
	
	
	public static boolean isPhone(Context con)
	{
		// Mirrors isTablet: builds where isAirshowMobile() is false are never phones, and mobile
		// ones are phones below the large size class.
		if (!NativeInterface.isAirshowMobile()) return false;
		int screenSize = (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static boolean parseVersionTxt(String inputStr){
		boolean result = false;
		try
		{
			
			if(!inputStr.isEmpty())
			{
				// Only the first line containing "PART_NUM=" is used, because of the break below.
				// 9 is the length of "PART_NUM=", so the value is whatever follows it, trimmed.
				// For example, "PART_NUM= 811-9211-01" gives "811-9211-01", which sets result to
				// true. A null input throws inside the try and yields false.
				String[] stringSplit = inputStr.split("\n");
				String partNum = ""; 
				for (String string : stringSplit) {
					if(string.contains("PART_NUM="))
					{
						int temp = string.indexOf("PART_NUM=");
						final int partNumLength = 9;
						partNum = string.substring(temp+partNumLength).trim();
						Log.d(TAG,"PART_NUM is "+ partNum + " in /base/version.txt");
						if(partNum.indexOf("811-9211")>=0){
							result = true;
						}
						break;
					}
				}
			}
		}catch(Exception e)
		{
			Log.d(TAG,"cannot find PART_NUM and its value in /base/version.txt and its stream properly. Will assume isMPU is false");
			return result;
		}
		return result;
	}

	public static boolean isEco() {
		return (Build.DEVICE.toLowerCase(Locale.US).contains("eco")) ||
			   (Build.MODEL.toLowerCase(Locale.US).contains("eco9 v1")) ;
	}

	public static boolean isAltus() {
		// Matches either the model name or a board string containing "imx6".
		return (Build.MODEL.toLowerCase(Locale.US).contains("altus")) ||
			   (Build.BOARD.toLowerCase(Locale.US).contains("imx6")) ;
		}

	public static boolean isVHS() {
		return  (Build.MODEL.toLowerCase(Locale.US).contains("video handset") || (Build.DEVICE.toLowerCase(Locale.US).contains("vhs")));
	}

	public static boolean isOMAP() {

		return Build.HARDWARE.toLowerCase(Locale.US).contains("omap");
	}

	public static boolean isPACDevice() {
		return (isOMAP() || isVHS() || isAltus() || isEco() || isElite() || isEliteV3());
	}
	
	/**
	 * Branch order decides the tier: the Kindle check runs first, then Elite, Eco and Altus. A
	 * device matching none of them keeps the current type, which is Good by default.
	 */
	private static void scanHardware(int screenWidth) {

		Log.i(TAG, "BOARD : " + Build.BOARD);
		Log.i(TAG, "BOOTLOADER  :" + Build.BOOTLOADER);
		Log.i(TAG, "BRAND : " + Build.BRAND);
		Log.i(TAG, "CPU ABI : " + Build.CPU_ABI);
		Log.i(TAG, "CPU ABI2 : " + Build.CPU_ABI2);
		Log.i(TAG, "DEVICE : " + Build.DEVICE);
		Log.i(TAG, "DISPLAY : " + Build.DISPLAY);
		Log.i(TAG, "HARDWARE : " + Build.HARDWARE);
		Log.i(TAG, "HOST : " + Build.HOST);
		Log.i(TAG, "ID : " + Build.ID);
		Log.i(TAG, "MANUFACTURER :" + Build.MANUFACTURER);
		Log.i(TAG, "MODEL : " + Build.MODEL);
		Log.i(TAG, "PRODUCT : " + Build.PRODUCT);
		Log.i(TAG, "SERIAL : " + Build.SERIAL);
		Log.i(TAG, "TAGS : " + Build.TAGS);
		Log.i(TAG, "TYPE : " + Build.TYPE);

		if(isKindle()) {
			_currentType = CapabilityType.Best;
			Log.d(TAG, "Kindle Fire HD.  Setting Hardware Capabilities to Best");
		}
		else if(isElite()) {
			// "elite v3" contains "elite", so V3 devices reach this check inside the Elite branch.
			if(isEliteV3()) {
				_currentType = CapabilityType.Good;
				Log.d(TAG, "Elite V3 Device.  Setting Hardware Capabilities to Good");
			}
			else {
				_currentType = CapabilityType.Better;
				Log.d(TAG, "Elite V2 Device.  Setting Hardware Capabilities to Better");
			}
			// Turns off Java animation on the capability object of the tier that was just chosen.
			getHardwareCapability(_currentType).setJavaAnimation(false);
		}
		else if(isEco()) {
				_currentType = CapabilityType.Good;
				Log.d(TAG, "ECO V1 Device.  Setting Hardware Capabilities to Good");
		}
		else if(isAltus()) {
			_currentType = CapabilityType.Better;
			// Altus devices get Better below 1920 pixels of width and Good at 1920 or more. For
			// example, a width of 1280 gives Better and 1920 gives Good.
			if(screenWidth>=1920)
			{
				_currentType = CapabilityType.Good;
			}
			getHardwareCapability(_currentType).setJavaAnimation(false);
			Log.d(TAG, "Altus (imx6)Device.  Setting Hardware Capabilities screenWidth %d",screenWidth);
		}
	}

	private static HardwareCapability parseHardwareCapability(CapabilityType cap) {

		// A null result means no override for that tier, and parseCustomXml then keeps the
		// default.
		return MainInitializer.getCustomConfig().getHardwareCapability(cap);
	}
}
