/*
 * Holds a region's numeric id and display name, and defines id constants for eight world regions
 * plus markers for all regions and an invalid region.
 */
package com.galtebex.asxi.airshowlib.util;

public class POIRegionItem 
{
	public static final int WC_REGION_INVALID = -100;
	public static final int WC_REGION_ALL = -1;
	
	public static final int WC_REGION_FIRST = 1; // Lists the first item on the enumeration.
	public static final int WC_REGION_AFRICA = 1;
	public static final int WC_REGION_ASIA = 2;
	public static final int WC_REGION_ATLANTIC = 3;
	public static final int WC_REGION_AUSTRALIA = 4;
	public static final int WC_REGION_EUROPE = 5;
	public static final int WC_REGION_NAMERICA = 6;
	public static final int WC_REGION_PACIFIC = 7;
	public static final int WC_REGION_SAMERICAS = 8;
	public static final int WC_REGION_LAST = 8; // Must be equivalent with WC_REGION_SAMERICAS.
	
	/**
	 * Computed as (8 - 1) + 1 = 8; it stays correct only while FIRST and LAST equal the lowest and
	 * highest region ids.
	 */
	public static final int WC_REGION_COUNT = (POIRegionItem.WC_REGION_LAST - POIRegionItem.WC_REGION_FIRST) + 1; // Number of regions.
	
	/**
	 * The default constructor leaves -1, the same value as WC_REGION_ALL, and an empty name.
	 */
	private int nRegionId = -1;
	private String sRegionName = "";
	
	public POIRegionItem() 
	{
	}
	
	public POIRegionItem(int nRegionId, String sRegionName)
	{
		this.nRegionId = nRegionId;
		this.sRegionName = sRegionName;
	}
	
	public int getRegionId()
	{
		return nRegionId;
	}
	
	public String getName()
	{
		return sRegionName;
	}
	
    /**
     * Yields only the name, so an item with an empty name renders as empty text.
     */
    @Override
    public String toString()
    {
        return sRegionName;
    }	
	
}
