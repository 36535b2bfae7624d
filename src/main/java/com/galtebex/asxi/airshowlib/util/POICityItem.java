package com.galtebex.asxi.airshowlib.util;

import com.galtebex.asxi.airshowlib.MainApp;

import java.io.Serializable;

/**
 * This class is a helper class used to get/set information about a city (Geo Ref ID, Region ID, City Name,
 * Country Name, Latitude, Longitude).
 *
 */
public class POICityItem implements Serializable
{
	/**
	 * A fixed id keeps earlier serialized items readable. Changing it makes them fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7979136406840705238L;

	/**
	 * Ids of -1 with empty names form the empty item.
	 */
	private int nGeoRefId = -1;
	private int nRegionId = -1;
	private String sCityName = "";
	private String sCountryName = "";
	private float fLat = 0;
	private float fLon = 0;
	
	/**
	 * This is the constructor for an empty city item
	 */
	public POICityItem()
	{ 
	}	
	
	/**
	 * This is the constructor
	 * add - this flag is used to determine if a POICityItem class object is to be an add to the city list
	 */
	public POICityItem(boolean add)
	{
		// Ids of -999 together with both names set to "Add" mark the placeholder entry that
		// isAddItem recognises.
		if(add)
		{
        	nGeoRefId = -999;
        	nRegionId = -999;
        	sCityName = "Add";
        	sCountryName = "Add";
        	fLon = 0;
        	fLat = 0;
		}
		else
		{
			nGeoRefId = -1;
			nRegionId = -1;
			sCityName = "";
			sCountryName = "";
			fLon = 0;
			fLat = 0;
		}
	}	
	
	public boolean isAddItem()
	{
		// All four fields must match, and the names are compared ignoring case. Both names must be
		// non-null here.
		return (nGeoRefId == -999) && (nRegionId == -999) && (sCityName.compareToIgnoreCase("Add") == 0) && (sCountryName.compareToIgnoreCase("Add") == 0);
	}
	
	public POICityItem(int nGeoRefId, int nRegionId, String sCityName, String sCountryName)
	{
		// Latitude and longitude stay 0.
		setGeoRefInfo(nGeoRefId, nRegionId, sCityName, sCountryName);
	}
	
	public POICityItem(int nGeoRefId, int nRegionId, float fLat, float fLon, String sCityName, String sCountryName)
	{
		setGeoRefInfo(nGeoRefId, nRegionId, sCityName, sCountryName);
		this.fLat = fLat;
		this.fLon = fLon;
	}	
	
	/**
	 * Used to set the GeoRef Info within this class object
	 *  
	 * @param nGeoRefId - geo reference ID of city
	 * @param nRegionId - region ID of city 
	 * @param sCityName -	city name
	 * @param sCountryName - country name
	 */
	public void setGeoRefInfo(int nGeoRefId, int nRegionId, String sCityName, String sCountryName)
	{
		this.nGeoRefId = nGeoRefId;
		this.nRegionId = nRegionId;
		// Names are stored as given, including null.
		this.sCityName = sCityName;
		this.sCountryName = sCountryName;
	}
	
	/**
	 * Used to get the geo referenced ID
	 * 
	 * @return Returns the integer geo reference ID of city
	 */
	public int getGeoRefId()
	{
		return nGeoRefId;
	}

	/**
	 * Used to get the region ID the city belongs to
	 * 
	 * @return Returns the integer region ID of city
	 */
	public int getRegionId()
	{
		return this.nRegionId;
	}
	
	/**
	 * Used to get the city name
	 * 
	 * @return Returns the String city name
	 */
	public String getCityName()
	{
		return sCityName;
	}
	
	/**
	 * Used to get the country name the city belongs to 
	 * 
	 * @return returns the String country name
	 */
	public String getCountryName()
	{
		return sCountryName;
	}
	
	/**
	 * Used to get the latitude of the city 
	 * 
	 * @return returns the float latitude
	 */
	public float getLatitude()
	{
		return fLat;
	}

	/**
	 * Used to set the latitude of the city 
	 * 
	 * @param fLat latitude of city to set
	 */	
	public void setLatitude(float fLat)
	{
		this.fLat = fLat;
	}

	/**
	 * Used to get the longitude of the city 
	 * 
	 * @return returns the float longitude
	 */	
	public float getLongitude()
	{
		return fLon;
	}

	/**
	 * Used to set the longitude of the city
	 * 
	 * @param fLon longitude of the city to set
	 */
	public void setLongitude(float fLon)
	{
		this.fLon = fLon;
	}
	
	@Override
	public String toString()
	{
		// The country is appended only for non-negative ids, so the placeholder and empty items
		// show the city name alone. For example, "Paris" + localized comma + " France".
		if(nGeoRefId >= 0 && sCountryName != null && !sCountryName.isEmpty())
		{
			return sCityName + LanguageUtilities.getLocalizedComma(MainApp.getAppContext()) + " " + sCountryName;
		}
		
		return sCityName;
	}
}
