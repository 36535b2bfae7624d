/*
 * Holds a point with a geo ID, a latitude and a longitude, and converts it to and from a
 * semicolon-separated string.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

public class POIData {

	private int     _geoID;
	private float   _lat;
	private float   _lon;

	public POIData(int geoID, float lat, float lon) {
		_geoID = geoID;
		_lat = lat;
		_lon = lon;
	}

	/**
	 * Accepts either "id" or "id;lat;lon"; any other field count is logged and yields null.
	 * Parsing passes -1 as the fallback for the ID and 0 for the coordinates.
	 */
	static public POIData fromString( String timezoneData ) {
		String strs[] = timezoneData.split( ";" );

		int geoID = -1;
		float lat = 0;
		float lon = 0;

		if( strs.length == 1 ) {
			geoID = StringUtilities.ParseInteger( strs[0], -1 );
		} else if( strs.length == 3 ) {
			geoID = StringUtilities.ParseInteger( strs[0], -1 );
			lat = StringUtilities.ParseFloat( strs[1], 0 );
			lon = StringUtilities.ParseFloat( strs[2], 0 );
		} else {
			Log.d( "Airshow", "POIData.fromString - failed to parse POIData" );
			return null;
		}

		return new POIData(geoID, lat, lon );
	}

	public String toDataString() {
		// Always writes the three-field form with Locale.US, so the decimal point is '.' and
		// fromString can read it back, e.g. 12, 1.5, -2.25 gives "12;1.5000000000;-2.2500000000".
		return String.format( Locale.US, "%d;%.10f;%.10f", _geoID, _lat, _lon );
	}

	public int getGeoID() {
		return _geoID;
	}

	public void setGeoID(int geoID) {
		this._geoID = geoID;
	}

	public float getLat() {
		return _lat;
	}

	public void setLat(float lat) {
		this._lat = lat;
	}

	public float getLon() {
		return _lon;
	}

	public void setLon(float lon) {
		this._lon = lon;
	}
}
