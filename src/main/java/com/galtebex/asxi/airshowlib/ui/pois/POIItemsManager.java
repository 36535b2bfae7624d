/*
 * Serves world clock city lists and point-of-interest lists to the UI. It keeps serialized
 * ArrayList files under a cache directory and also runs read-only SQLite queries. init must run
 * first: it sets the cache path, parses custom.xml into a cached world clock list and an in-memory
 * default list, then caches an all-POI list plus one list per region number 1 to 8 from
 * NativeInterface. While no cache path is set, the cache-based methods return null or false.
 * getTimezonePOIList stores a region-to-first-index map in static state, which
 * getLastTimezonePOIListRegionIds returns afterwards; nothing here synchronizes that pair.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector.POISelectType;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * POIItemsManager provides application access to World Clock cities as well as Points of Interest (POIs).
 */
public class POIItemsManager
{	
	private final static String TAG = "WorldClockCitiesManager";
	
	/**
	 * Caps how many default_city entries are taken from custom.xml.
	 */
	private final static int iNumDefaultWorldClocks = 2;
	
	/**
	 * Comma-separated GeoRefId list used by POI_City_Search queries. It is built on the first such
	 * query and never rebuilt afterwards.
	 */
	private static String availableWGGeoRefIds = null;
	
	/**
	 * Set to true by getAvailableWGGeoRefIds when the current departure GeoRefId appears in the WG
	 * content; never reset in this class.
	 */
	public static boolean isDepartureCityAvailable = false;
	
	public static boolean isDestinationCityAvailable = false;
		
	/**
	 * Order matters: setCachePath must come first, because both init steps return at once while
	 * sCachePath is null. A null or empty path therefore makes the whole init do nothing.
	 */
	public static void init(String p_sCachePath)
	{
		setCachePath(p_sCachePath);
		initWorldClockCities();
		initPOILists();
	}
	
	/**
	 * Returns a collection of world clock cities from an intermediate cache. 
	 * 
	 * @param 	none
	 * @return 	If any failure is encountered, such as the cache lacking a valid 
	 * 			city list, then no world clock cities are returned. If world clock cities 
	 * 			are returned then they represent the cache's currently configured 
	 * 			world clock city list.
	 */
	public final static ArrayList<POICityItem> wcCities()
	{			
		// On a missing cache file, readWCCitiesFromCache reruns initialization before reading
		// again.
		return ( (sCachePath == null) ? (null) : (readWCCitiesFromCache()) );
	}
	
	/**
	 * Returns a collection of default world clock cities.
	 *  
	 * @param 	none
	 * @return 	If any failure is encountered, then no world clock cities 
	 * 			are returned. If world clock cities are returned then they represent 
	 * 			the default world clock city list.
	 */
	public final static ArrayList<POICityItem> wcDefaultCities()
	{
		// Stays null until initWorldClockCities has run with a cache path set.
		return sWCDefaultCities;
	}
	
	/**
	 * Updates one of up to a maximum of eight cities in the world clock cities collection. Once updated
	 * this city item is then cached to remember its current configuration.
	 * 
	 * @param p_iNum1Based			The 0-based position of the world clock city in the collection.
	 * @param p_iGeoRefId			The GeoRefID number of the city.
	 * @param p_iRegionId			The Region ID.
	 * @param p_sCityName			The name to be displayed for the city.
	 * @param p_sCountryName 		The name to be displayed for the city's country.
	 * @param p_bUpdateStateEngine	Whether the updated city list is also passed to the StateEngine.
	 * @return						A boolean response indicating success (TRUE) or failure (FALSE).
	 */
	public static boolean updateWorldClockCity(int p_iNum1Based, int p_iGeoRefId, int p_iRegionId, String p_sCityName, String p_sCountryName, boolean p_bUpdateStateEngine)
	{
		if (sCachePath == null)
			return (false);
		
		// Valid positions are 0 to 7, since iDefaultNumClocks is 8, although the parameter is
		// 0-based.
		if ( (p_iNum1Based < 0) || (p_iNum1Based > iDefaultNumClocks-1) )
			return (false);
		
		ArrayList<POICityItem> listWC = readList(sWCName);
		
		if (listWC == null || p_iNum1Based >= listWC.size())
			return (false);
		
		// Edits the cached copy first; this copy is what gets written when the state engine is not
		// updated.
		listWC.get(p_iNum1Based).setGeoRefInfo(p_iGeoRefId, p_iRegionId, p_sCityName, p_sCountryName);
		
		if (p_bUpdateStateEngine)
		{
			List<Integer> listCurWorldClocks = StateEngine.getWorldClockCities();
			
			if (listCurWorldClocks != null && listCurWorldClocks.size() > 0)
			{
				// When the state engine holds cities, the list is rebuilt from its GeoRefIds, with
				// region -1 and empty names. This discards the edit above, so the edit is applied
				// again below. Example: engine holds [100, 200, 300], position 1 and GeoRefId 500
				// give [100, 500, 300].
				listWC = new ArrayList<POICityItem>();
				
				for (Integer n : listCurWorldClocks)
				{
					POICityItem wci = new POICityItem(n, -1, "", "");
					listWC.add(wci);
				}
			}
			
			// The state engine may hold fewer cities than the cache, so the position is checked
			// again against the rebuilt list.
			if (p_iNum1Based >= listWC.size())
				return (false);
			
			listWC.get(p_iNum1Based).setGeoRefInfo(p_iGeoRefId, p_iRegionId, p_sCityName, p_sCountryName);
			
			ArrayList<Integer> listSetCities = new ArrayList<Integer>();
			
			for (POICityItem wci : listWC)
				listSetCities.add(wci.getGeoRefId());
			
			StateEngine.setWorldClockCities(listSetCities);
		}
		
		// Writes whichever list was built last, so after a state engine update the other slots are
		// cached with empty names and region -1.
		return ( writeList(listWC, sWCName) );
	}		

	/**
	 * Find a list of cities in the same timezone as the specified cityId.
	 * 
	 * @param p_iGeoRefId			The GeoRefID number of the city.
	 * @return 						A list of cities in the same time zone, sorted by region name and city name.
	 */
	@SuppressLint("DefaultLocale")
	public static ArrayList<POICityItem> getTimezonePOIList(int p_iGeoRefId)
	{
		ArrayList<POICityItem> 		result = null;
		
		String	sLanguage2 = LanguageUtilities.getLanguageTwoLett();	
		String	sDBPath = NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true);
		
		// Selects every city sharing the given city's TimeZoneStrip, ordered by region name and
		// then city name. The five %s slots all take the two-letter language code that picks the
		// localized name columns, and %d takes the GeoRefId.
		String sTzParamQuery = 	String.format(Locale.US, "SELECT b.GeoRefId, b.RegionId, b.Lat, b.Lon, b.Lang_%s, c.Lang_%s, d.Lang_%s from tbtzstrip AS a NATURAL JOIN tbgeorefid AS b, tbregion AS d LEFT JOIN tbcountry c ON b.CountryId = c.CountryId WHERE a.TimeZoneStrip = (Select TimeZoneStrip from tbtzstrip where GeoRefId = %d) AND d.RegionId = b.RegionId ORDER BY d.Lang_%s, b.Lang_%s", sLanguage2, sLanguage2, sLanguage2, p_iGeoRefId, sLanguage2, sLanguage2); 

		// Cleared up front so that a failed or empty query leaves getLastTimezonePOIListRegionIds
		// returning null instead of an older map.
		aPOIRegions = null;
		
		SQLiteDatabase	db = null;
		Cursor			c = null;
		
		try {
			// The do/while(false) lets each break skip straight to the cleanup below.
			do {
				db = SQLiteDatabase.openDatabase(sDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (db == null)
					break;
				
				Log.d(TAG, "sTzParamQuery = %s", sTzParamQuery);
				
				c = db.rawQuery(sTzParamQuery, null);
				// An empty result leaves result null rather than an empty list.
				if ( (c == null) || (!c.moveToFirst()) )
					break;
				
				aPOIRegions = new SparseIntArray();
				
				result = new ArrayList<POICityItem>(c.getCount());
				int i = 0;
				int iCurRegionId = -1;
				
				do {								
					POICityItem 	wci = new POICityItem (
						c.getInt(0), 		// geoRefId
						c.getInt(1), 		// regionId
						c.getFloat(2), 		// latitude
						c.getFloat(3), 		// longitude
						c.getString(4),		// city name
						c.getString(5) 		// country name
					);
					
					result.add(wci);
					
					// Rows arrive ordered by region name, so a change of region id marks that
					// region's first index. Example: region ids [3, 3, 5, 5, 5] give the map {3:
					// 0, 5: 2}.
					if (iCurRegionId != wci.getRegionId()) {
						iCurRegionId = wci.getRegionId();
						aPOIRegions.put(iCurRegionId, i);
					}
					
					i++;
				} while (c.moveToNext());
			} while (false);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			// Any exception discards both the partial list and the partial map.
			aPOIRegions = null;
			result = null;
		}
		
		// Runs on every path, including the breaks and the exception above.
		try {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		} catch (Exception ex) {}
		
		return (result);
	}
	
	/**
	 * Returns a mapping from each region ID in the list of POIs found in the most recent call to
	 * getTimezonePOIList(.) to the index of that region's first POI. 
	 * 
	 * @return 				A map containing the beginning indices for each region's first POI.
	 * @see getTimezonePOIList(...)
	 */
	public static SparseIntArray getLastTimezonePOIListRegionIds()
	{
		// Shared static state, replaced by every getTimezonePOIList call, including the calls made
		// inside validateTimezoneCityList.
		return (aPOIRegions);
	}

	/**
	 * Returns a list of POIs of the given selection type, optionally restricted to one region.
	 * 
	 * @param p_iRegionId	The region ID to query for POIs, or -1 for all regions.
	 * @param p_selectType	The kind of POIs to query.
	 * @return				A list of POIs.
	 */
	public static ArrayList<POICityItem> getPOIList(int p_iRegionId, POISelector.POISelectType p_selectType)
	{				
		return ( (_getPOIList(p_iRegionId, p_selectType)) );
	}
	
	private static void setCachePath(String p_sCachePath)
	{
		// A null or empty argument keeps any earlier path unchanged.
		if (p_sCachePath == null || p_sCachePath.isEmpty())
			return;
				
		sCachePath = p_sCachePath;
		
		// Example: "/data/cache" becomes "/data/cache/asxi/config/".
		if ( !(sCachePath.endsWith("/") ) )
			sCachePath += "/";
		
		sCachePath += sRootPath;	
	}
		
	private static void initWorldClockCities()
	{	
		if (sCachePath == null)
			return;
		
		ArrayList<POICityItem> 	listWC = null;
    	ArrayList<POICityItem> 	listWCDefault = null;
		
		try {
			listWC = new ArrayList<POICityItem>(iDefaultNumClocks);		
			listWCDefault = new ArrayList<POICityItem>();
		
			// 
			// XML parsing
			// 
			
	        DocumentBuilderFactory 	dbFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder 		dBuilder = dbFactory.newDocumentBuilder();
	        String					sCustomXMLFilePath = NativeInterface.getResource("/asxig/config/custom.xml", false);
	        					
	        FileInputStream			fisCustomXML = new FileInputStream(sCustomXMLFilePath);
	        Document doc;
	        try {
	        	doc = dBuilder.parse(fisCustomXML, "UTF-8");
	        } finally {
	        	fisCustomXML.close();
	        }
	         
	        doc.getDocumentElement().normalize();
	                
	        // Only the first worldclock_cities element is read. If it is absent, item(0) is null
	        // and the exception is caught below, so an empty list gets cached.
	        NodeList nList = doc.getElementsByTagName("worldclock_cities").item(0).getChildNodes();
	        
	        int iNumListChildren = nList.getLength();
	        
	        int iTotalIndex = 0;
	        int iDefaultIndex = 0;
	        	        
	        for (int iListChildIndex = 0; iListChildIndex < iNumListChildren; iListChildIndex++)
	        {
	            // Skips the whitespace text and comment nodes between the elements.
	            if (Node.ELEMENT_NODE == nList.item(iListChildIndex).getNodeType())
	            {
	                Element elm = (Element) nList.item(iListChildIndex);
	            
	                String sName = elm.getAttribute("name");
					String sGeoRefID = elm.getAttribute("geoRef");
					
					// Under DOM a missing attribute comes back as an empty string, which passes
					// this check. An empty geoRef then makes parseInt throw, and parsing stops
					// with the entries gathered so far.
					if( sName != null && sGeoRefID != null ) 
					{		
						// city elements fill at most iDefaultNumClocks slots in document order;
						// later ones are ignored.
						if ( 	(nList.item(iListChildIndex).getNodeName().compareTo("city") == 0) &&
								(iTotalIndex < iDefaultNumClocks) )
	                	{
	                		Log.d(TAG, "initWorldClockCities reg: %s", sName);
	                		
	                		POICityItem item = new POICityItem(Integer.parseInt(sGeoRefID), -1, sName, "");
	                		listWC.add(iTotalIndex, item);
	                		iTotalIndex++;
	                	}
	                	else if ( (nList.item(iListChildIndex).getNodeName().compareTo("default_city") == 0) &&
	                			(iDefaultIndex < iNumDefaultWorldClocks) ) // populate the optional cities list
	               		{
	                		Log.d(TAG, "initWorldClockCities def: %s", sName);
	                		
	                		POICityItem item = new POICityItem(Integer.parseInt(sGeoRefID), -1, sName, "");
	                		listWCDefault.add(iDefaultIndex, item);
	                		iDefaultIndex++;
	                	}
					}
	            }
	        }
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}

        // The list is written even when parsing failed partway, so the cache then holds only the
        // cities read before the failure.
        if (listWC != null)
        	writeList(listWC, sWCName);
        
        sWCDefaultCities = listWCDefault;
	}
			
	private static void initPOILists()
	{
		if (sCachePath == null)
			return;
		
		try {			
			POICityItem[] poiArrayFromDb = null;
			
			// Region id -1 requests every POI; the result is written to the file "POI_All".
			poiArrayFromDb = NativeInterface.getWorldClockCities(-1);	// get all POIs for our POI_All list
			
			if (poiArrayFromDb != null && poiArrayFromDb.length > 0)
				
			{					
				ArrayList<POICityItem> 	listWC = new ArrayList<POICityItem>(poiArrayFromDb.length);
				
				listWC.addAll(Arrays.asList(poiArrayFromDb));
				
				writeList(listWC, sPOIRoot + sAll);	// create POI_All list
				
				// now create one for each region
				
				for (int i = 1; i <= iDefaultNumClocks; i++)
				{
					// One list object is reused: it is cleared before each region, and each write
					// serializes its contents at that moment.
					listWC.clear();
					poiArrayFromDb = NativeInterface.getWorldClockCities(i);
					// A null array for a region makes Arrays.asList throw, and the catch below
					// skips the remaining regions.
					listWC.addAll( Arrays.asList(poiArrayFromDb) );
					listWC.trimToSize();
					writeList(listWC, sPOIRoot  + Integer.toString(i));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "initWorldCities, Exception: %s", ex.toString());
		}
	}
	
	/**
	 * Keeps, in input order, only those entries whose GeoRefId yields at least one city in its
	 * time zone. Each check also replaces the shared region map.
	 */
	public static List<POIData> validateTimezoneCityList(List<POIData> cities) {

		List<POIData> result = new ArrayList<POIData>();

		for (POIData data : cities) {
			ArrayList<POICityItem> timezonelist = POIItemsManager
					.getTimezonePOIList(data.getGeoID());
			int size = (timezonelist != null) ? timezonelist.size() : 0;
			Log.d("Airshow", "Found " + size + " cities in the same time zone as "
					+ data.getGeoID());
			if (size == 0) {
				Log.d("Airshow",
						"Time Zone City %d from custom.xml was not found in the database - ignoring it.",
						data.getGeoID());

			} else {
				result.add(data);
			}

		}

		return result;
	}
	
	private static ArrayList<POICityItem> readWCCitiesFromCache()
	{
		if (sCachePath == null)
			return (null);
		
		ArrayList<POICityItem> 	listWC = null;
		
		// If nothing is cached yet, run the initialization again and re-read the cache.
		
		listWC = readList(sWCName);
		
		// A missing or unreadable cache file triggers a rebuild from custom.xml and a second read.
		if (listWC == null)
		{
			initWorldClockCities();
			listWC = readList(sWCName);
		}
		
		List<Integer> listCurWCs = StateEngine.getWorldClockCities();
		
		// A non-empty state engine list wins over the cache, so the cities returned then carry
		// only GeoRefIds, with region -1 and empty names.
		if (listCurWCs != null && listCurWCs.size() > 0) // prefer the cities held by the state engine
		{
			listWC = new ArrayList<POICityItem>();
			
			for (Integer n : listCurWCs)
			{
				POICityItem wci = new POICityItem(n, -1, "", "");
				listWC.add(wci);
			}

		}
		
		return (listWC);
	}

	
	private static ArrayList<POICityItem> readList(String p_sPath)
	{
		if (sCachePath == null)
			return (null);
		
		ArrayList<POICityItem> 	listRes = null;
		
		do {
			FileInputStream		fis = null;
			try {
				File 				f = new File(sCachePath + p_sPath);
				ObjectInputStream	ois;
				
				// A missing file yields null without logging.
				if ( (!f.exists()) || ( (ois = new ObjectInputStream (fis = new FileInputStream(f)) ) == null) )
					break;
				
				// The object is taken as a list of POICityItem without checking its elements;
				// anything other than an ArrayList yields null.
				Object 	obj = (Object)(ois.readObject());
				
				ois.close();
				
	            if (obj instanceof ArrayList<?>)
	            	listRes = ( (ArrayList<POICityItem>)(obj) );
	        } catch (Exception ex) {
				Log.e(TAG, ex.toString());
				try {
					// On failure the stream is closed here; on success, closing ois above also
					// closes it.
					if (fis != null)
						fis.close();
				} catch (Exception exClose) {}
			}
		} while (false);

		return (listRes);		
	}
	
	private static boolean writeList(ArrayList<POICityItem> p_list, String p_sFileName)
	{
		if (sCachePath == null)
			return (false);
		
		boolean res = true;
		
		FileOutputStream	fos = null;
		
		try {
			File 				f = new File(sCachePath + p_sFileName);
			
			// The old file is deleted before writing, so a failed write leaves no cached list at
			// all.
			if (f.exists())
				f.delete();
			
			ObjectOutputStream	oos = new ObjectOutputStream (fos = new FileOutputStream(f));
			
			oos.writeObject(p_list);
			oos.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			res = false;
			try {
				if (fos != null)
					fos.close();
			} catch (Exception exClose) {}
		}
		
		return (res);
	}	
	
	private static ArrayList<POICityItem> _getPOIList(int p_iRegionId, POISelector.POISelectType p_selectType)
	{
		SQLiteDatabase	db = null;
        // Maps the selection type to the tbgeorefid flag column that marks eligible rows. Timezone
        // shares WCPOI with WorldClocks, and any other type keeps ISearch.
        String 					sPoiType = "ISearch";
		
		Log.v(TAG, "getPoiListFromDb(T) %d", p_iRegionId);
		
        if (p_selectType == POISelectType.WorldClocks)
        	sPoiType = "WCPOI";
        
        if (p_selectType == POISelectType.RLI)
        	sPoiType = "RLIPOI";
        if (p_selectType == POISelectType.Timezone)
        	sPoiType = "WCPOI";
        if (p_selectType == POISelectType.Search)
        	sPoiType = "ISearch";
        
        if (p_selectType == POISelectType.Makkah)
        	sPoiType = "MakkahPOI";
        
        // The first POI_City_Search call queries the WG database and sets the departure and
        // destination flags as a side effect.
        if (p_selectType == POISelectType.POI_City_Search && availableWGGeoRefIds == null) {
        	availableWGGeoRefIds = getAvailableWGGeoRefIds();
        }
			
		String sFormat = "SELECT g.GeoRefId,g.RegionId,g.Lang_%s,c.Lang_%s,g.Lat,g.Lon from tbgeorefid g LEFT JOIN tbcountry c ON g.CountryId = c.CountryId " +
				"WHERE g." + sPoiType + "=1 ";
        if (p_selectType == POISelectType.POI_City_Search) {
        	// For city search, the flag filter is replaced by the cached GeoRefId list.
        	sFormat = "SELECT g.GeoRefId,g.RegionId,g.Lang_%s,c.Lang_%s,g.Lat,g.Lon from tbgeorefid g LEFT JOIN tbcountry c ON g.CountryId " +
        			"= c.CountryId " +
    				"WHERE g.GeoRefId IN (" + availableWGGeoRefIds + ")";
        }
        
		// Region -1 returns every matching row; a specific region adds a region filter and caps
		// the result at 2000 rows.
		String sParamQuery = 	
			( (p_iRegionId == -1)	? (sFormat + "ORDER BY g.Lang_%s, c.Lang_%s") : 
		          						  (sFormat + "AND g.RegionId=" + p_iRegionId + " ORDER BY g.Lang_%s, c.Lang_%s limit 2000"));
			
		ArrayList<POICityItem>	listRes = null;
		
		String	sLanguage2 = LanguageUtilities.getLanguageTwoLett();
		String	sDBPath = NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true);
		
		Cursor	cursor = null;
		
		// The four %s slots are filled in order: city name column, country name column, and the
		// same two columns again for ORDER BY.
		sParamQuery = String.format(Locale.US, sParamQuery, sLanguage2, sLanguage2, sLanguage2, sLanguage2);
		
		Log.v(TAG, String.format(Locale.US, ":getPoiListFromDb(2) [%s][%s][%s]", sLanguage2, sDBPath, sParamQuery));

		int geoRefId;
		int regionId;
		String cityConstant;
		String countryName;
		float fLat, fLon;
		
		try {
			db = SQLiteDatabase.openDatabase(sDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			
			if (db != null)
			{
				cursor = db.rawQuery(sParamQuery, null);	
				
				Log.d(TAG, ":getPoiListFromDb(2) %s", sParamQuery);
			}
			
			if (cursor != null && cursor.moveToFirst())
			{							
				listRes = new ArrayList<POICityItem>(cursor.getCount());
				
				do {	
					// NULL columns map to -1, an empty string or 0, so that the check below can
					// reject the row.
					geoRefId = !cursor.isNull(0)	? (cursor.getInt(0)) : (-1);
					regionId = !cursor.isNull(1)	? (cursor.getInt(1)) : (-1);
					cityConstant = !cursor.isNull(2)	? (cursor.getString(2)) : ("");
					countryName = !cursor.isNull(3)	? (cursor.getString(3)) : ("");
					fLat = !cursor.isNull(4) ? cursor.getFloat(4) : 0;
					fLon = !cursor.isNull(5) ? cursor.getFloat(5) : 0;
					
					// Rows without ids, or with both coordinates exactly 0, are dropped. Example:
					// lat 0 and lon 10 is kept, while lat 0 and lon 0 is dropped.
					if (geoRefId != -1 && regionId != -1 && (fLat != 0.0f || fLon != 0.0f))
					{
						POICityItem wci = new POICityItem(geoRefId, regionId, cityConstant, countryName);
						wci.setLatitude(fLat);
						wci.setLongitude(fLon);
						listRes.add(wci);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			// Rows collected before an exception are still returned.
			Log.e(TAG, ":getPoiListFromDb(ex) " + ex.toString());
		}
		
		try {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		} catch (Exception ex) {}
		
		Log.v(TAG, ":getPoiListFromDb(B) %d,%d", p_iRegionId, (listRes != null) ? (listRes.size()) : (-1));
		
		// Null when the database, the cursor or any row was unavailable.
		return (listRes);
	}
	
	private static String getAvailableWGGeoRefIds() {
		String sWGDBPath = NativeInterface.getResource("asxic/data/db/asxwg.sqlite3", true);
		// Collects the distinct GeoRefIds whose WG content has TypeId 2.
		String sQueryWGGeoRefIds = "select distinct GeoRefId from tbwgcontent where TypeId LIKE '2'";
		FlightData fd = new FlightData();
		// Loads the current flight's departure and destination, which are compared with each
		// GeoRefId found.
		fd.update();
		
		SQLiteDatabase	wgDb = SQLiteDatabase.openDatabase(sWGDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		StringBuffer wgGeoRefIds = new StringBuffer();
		// This local shadows the static field of the same name; the caller stores the result.
		String availableWGGeoRefIds = "";
		
		if (wgDb != null) {
			Cursor wgCursor = wgDb.rawQuery(sQueryWGGeoRefIds, null);
			
			if (wgCursor != null) {
				while(wgCursor.moveToNext()) {
					String geoRefId = wgCursor.getString(0);
					if (null != geoRefId) {
						wgGeoRefIds.append(geoRefId);
						wgGeoRefIds.append(",");
						if (!isDepartureCityAvailable
								&& geoRefId
										.equalsIgnoreCase(String.valueOf(fd
												.getDepartureInfo().getGeoRefId()))) {
							isDepartureCityAvailable = true;
						}
						if (!isDestinationCityAvailable
								&& geoRefId
										.equalsIgnoreCase(String.valueOf(fd
												.getDestinationInfo().getGeoRefId()))) {
							isDestinationCityAvailable = true;
						}
					}
				}
				// drop the trailing separator
				if (wgGeoRefIds.length() > 0)
					availableWGGeoRefIds = wgGeoRefIds.substring(0, wgGeoRefIds.length()-1);
			}
			wgCursor.close();
		}
		wgDb.close();
		
		return availableWGGeoRefIds;
	}
	
	public static ArrayList<POIRegionItem> getRegionList(POISelector.POISelectType p_selectType)
	{
		SQLiteDatabase db = null;
		// One %s slot takes the region number; the localized region name is column 1.
		String sFormat = "SELECT g.GeoRefId, r.Lang_" + LanguageUtilities.getLanguageTwoLett() + 
                " from tbgeorefid g, tbregion r WHERE r.RegionId = %s AND g.RegionId = r.RegionId AND g.";
        
        String 	sPoiType = "ISearch";
        if (p_selectType == POISelectType.WorldClocks)
        	sPoiType = "WCPOI";
        
        if (p_selectType == POISelectType.RLI)
        	sPoiType = "RLIPOI";
        if (p_selectType == POISelectType.Timezone)
        	sPoiType = "WCPOI";
        if (p_selectType == POISelectType.Search)
        	sPoiType = "ISearch";
        
        if (p_selectType == POISelectType.Makkah)
        	sPoiType = "MakkahPOI";
			
		// LIMIT 1 is enough, because one flagged city shows that the region has eligible POIs and
		// supplies its name.
		sFormat += sPoiType + " = 1 LIMIT 1";
		ArrayList<POIRegionItem> listRes = null;
		
		Cursor cursor = null;
		
		try {
			String sDBPath = NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true);
			
			db = SQLiteDatabase.openDatabase(sDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null)
				return listRes;
				
			// Probes region ids 1 to 8 in ascending order, so the result keeps that order.
			for (int i = 1; i <= 8; ++i) {
				String sParamQuery = String.format(Locale.US, sFormat, Integer.toString(i));
				cursor = db.rawQuery(sParamQuery, null);
					
				if (cursor != null && cursor.moveToFirst()) {
					String regionName = !cursor.isNull(1) ? cursor.getString(1) : "";
					
					// Regions whose localized name is missing or empty are left out.
					if (regionName.isEmpty() == false) {
						if (listRes == null)
							listRes = new ArrayList<POIRegionItem>();
						
						listRes.add(new POIRegionItem(i, regionName));
					}
				}
				if (cursor != null)
					cursor.close();
			}
			db.close();
		} catch (Exception ex) {
			Log.e(TAG, "getRegionList Exception  " + ex.toString());
			// On an exception, any regions found before it are still returned.
			if (db != null && db.isOpen())
				db.close();
        }
		
		if (listRes != null)
			listRes.trimToSize();
		
		// Null when no region qualified or the database could not be opened.
		return (listRes);
	}
    
    /**
     * Full cache directory, including sRootPath; null until setCachePath receives a non-empty
     * path.
     */
    private static String sCachePath = null;
	private static ArrayList<POICityItem> sWCDefaultCities = null;
	private static SparseIntArray aPOIRegions = null; 
	/**
	 * Number of world clock slots; initPOILists also uses it as the count of region files to
	 * write.
	 */
	private static final int iDefaultNumClocks = 8;
	
	/**
	 * Subdirectory appended to the cache path given to init.
	 */
	private static final String 	sRootPath = "asxi/config/";
	private static final String 	sWCName = "worldclocks.cfg";
	/**
	 * Prefix of the per-region cache files, which get the region number or sAll appended.
	 */
	private static final String 	sPOIRoot = "POI_";
	private static final String 	sAll = "All";
}
