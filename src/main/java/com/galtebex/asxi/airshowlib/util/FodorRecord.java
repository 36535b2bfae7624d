package com.galtebex.asxi.airshowlib.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;

import java.util.ArrayList;
import java.util.Locale;

public class FodorRecord {
	private static final String TAG = "FodorRecord";
	
	private int m_nGeoRefId;
	
	private ArrayList<FodorImageRecord> m_fodorImgRecords;
	private String m_overview;
	private String m_features;
	private String m_sights;
	
	private boolean m_fodorFlag;
	
	/**
	 * The first %s is replaced by the language column name and %d by the geo reference id. The
	 * join keeps only content rows whose ImageId and TextId both match rows in the image and text
	 * tables. Rows are read in TypeId order.
	 */
	private static final String m_query="SELECT c.WGContentId,c.GeoRefId,c.TypeId,c.ImageId,i.Filename,t.%s " +
			"FROM tbwgcontent AS c,tbwgimage AS i,tbwgtext AS t " + 
			"WHERE c.ImageId=i.ImageId AND c.TextId=t.TextId and c.GeoRefId=%d " +
			"ORDER BY c.TypeId"; 
	
	public FodorRecord(int geoRefId)
	{
		m_nGeoRefId = geoRefId;
		m_fodorImgRecords = null;
		m_overview = "";
		m_features = "";
		m_sights = "";
		m_fodorFlag = false;
		
		// Loading happens here only when world-guide or snapshots content is enabled; otherwise
		// every field keeps the empty default set above.
		if (getWgEnable() ||
		    getSnapshotsEnable())
		{
			loadFodorInfo(m_nGeoRefId);
			
			// && binds tighter than ||, so the list is sized only when it is non-null; any one
			// non-empty piece of content sets the flag.
			if((m_fodorImgRecords != null) && (0 < m_fodorImgRecords.size()) ||
					(!m_overview.isEmpty()) ||
					(!m_features.isEmpty()) ||
					(!m_sights.isEmpty()))
			{
				m_fodorFlag = true;
			}
		}
	}
	/**
	 * Takes the language explicitly instead of the current UI language. m_fodorFlag stays false on
	 * this path, so IsFodor returns false even when content was loaded.
	 */
	public FodorRecord(int geoRefId, String languagePrefix)
	{
		m_nGeoRefId = geoRefId;
		m_fodorImgRecords = null;
		m_overview = "";
		m_features = "";
		m_sights = "";
		m_fodorFlag = false;
		
		loadFodorInfo(m_nGeoRefId,languagePrefix);
	}
	
	public ArrayList<FodorImageRecord> GetFodorRecords()
	{
		return m_fodorImgRecords;
	}
	public String GetOverView()
	{
		return m_overview;
	}
	public String GetFeature()
	{
		return m_features;
	}
	public String GetSights()
	{
		return m_sights;
	}
	public boolean IsFodor()
	{
		return m_fodorFlag;
	}
	public int GetGeoRefId()
	{
		return m_nGeoRefId;
	}
	
	public boolean HasImages()
	{
		return (m_fodorImgRecords != null && !m_fodorImgRecords.isEmpty());
	}
	public boolean HasOverview()
	{
		return (m_overview != null && !m_overview.isEmpty());
	}
	public boolean HasFeatures()
	{
		return (m_features != null && !m_features.isEmpty());
	}
	public boolean HasSights()
	{
		return (m_sights != null && !m_sights.isEmpty());
	}
	
	/**
	 * Cached result that pairs with m_snapshotsEnableChecked below.
	 */
	private static boolean m_snapshotsEnable = false;
	public static boolean getSnapshotsEnable()
	{
		// The checked flag is set even when the result is false, so custom.xml is parsed at most
		// once for this flag, unless parsing throws before the flag is set.
		if (!m_snapshotsEnableChecked)
		{
			String status = SystemUtilities.parseXmlFile(NativeInterface
					.getResource("asxig/config/custom.xml", false),
					 "//asxi/webmain/poi_snapshots/@active");
			if((status.equalsIgnoreCase("true")))
			{
				// The flag is enabled only when the attribute reads "true" (case-insensitive) and
				// is_3_3_release() returns false.
				if (!MainApp.getInitCfg().is_3_3_release())
				{
					m_snapshotsEnable = true;
				}
			}
			m_snapshotsEnableChecked = true;
		}
		return m_snapshotsEnable;
	}
	private static boolean m_snapshotsEnableChecked = false;
	
	/**
	 * Works the same way as getSnapshotsEnable, but reads the world_guide attribute and caches the
	 * result in m_wgEnable and m_wgEnableChecked.
	 */
	public static boolean getWgEnable()
	{
		if (!m_wgEnableChecked)
		{
			String status = SystemUtilities.parseXmlFile(NativeInterface
					.getResource("asxig/config/custom.xml", false),
					 "//asxi/webmain/world_guide/@active");
			if((status.equalsIgnoreCase("true")))
			{
				if (!MainApp.getInitCfg().is_3_3_release())
				{
					m_wgEnable = true;
				}
			}
			m_wgEnableChecked = true;
		}
		return m_wgEnable;
	}
	private static boolean m_wgEnable = false;
	private static boolean m_wgEnableChecked = false;
	
	private void loadFodorInfo(int geoRefId,String language)
	{
		Cursor cursor = null;
	    SQLiteDatabase db = null;
	    
	    try
	    {
	    	// Builds the column name from the prefix, for example "en" becomes "Text_EN".
	    	// Locale.US keeps the upper-casing independent of the device locale.
	    	String col = "Text_" + language.toUpperCase(Locale.US);
	    	String dbFile = NativeInterface.getResource("asxic/data/db/asxwg.sqlite3", true);
	    	if(null == dbFile)
	    	{
	    		return;
	    	}
	    	db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null)
            {
            	// For example, language "en" and geoRefId 42 select t.Text_EN with the condition
            	// c.GeoRefId=42.
            	cursor = db.rawQuery(String.format(Locale.US,m_query,col,geoRefId), null);
            	if (cursor != null && cursor.moveToFirst())
            	{
                	if(0 < cursor.getCount())
                	{
                		do
                		{
                			// -1 and null mark columns that were NULL in the row. A row missing
                			// its content id, geo id or type id is skipped entirely.
                			int wgContentId = -1;
                			int geoRefIdDb = -1;
                			int typeId = -1;
                			int imageId = -1;
                			String filename = null;
                			String text = "";
                			
	                		if(!cursor.isNull(0))
	    					{
	                			wgContentId = cursor.getInt(0);
	    					}

	                		if(!cursor.isNull(1))
	    					{
	                			geoRefIdDb = cursor.getInt(1);
	    					}

	                		if(!cursor.isNull(2))
	    					{
	                			typeId = cursor.getInt(2);
	    					}

	                		if(!cursor.isNull(3))
	    					{
	                			imageId = cursor.getInt(3);
	    					}

	                		if(!cursor.isNull(4))
	    					{
	                			filename = cursor.getString(4);
	    					}

	                		if(!cursor.isNull(5))
	    					{
	                			text = cursor.getString(5);
	    					}

	                		// de-escape the text, replaces '\"' with '"'
	                		text = text.replace("\\\"","\"");
	                		
	                		// typeId == 2 for images
    						if((wgContentId != -1) &&
    						   (geoRefIdDb != -1) &&
    						   (typeId != -1))
    						{
    							// Rows that carry both an image id and a filename are taken only
    							// for type 2, which becomes an image record. Type 1 rows with an
    							// image are skipped.
    							if(((typeId == 2) ||
        							(typeId == 1)) &&
        						   (imageId != -1) &&
        						   (filename != null))
        						{
        							if(typeId == 1)
                					{
        								// overview with pictures
        								cursor.moveToNext();
        								// In a do-while loop, continue jumps straight to the
        								// isAfterLast test, so the moveToNext above is needed.
        								// Without it, the same row would be read again forever.
        								continue;
                					}
        							
        							// The list is created only when the first image arrives, so it
        							// stays null when there are no images. HasImages and the
        							// constructor check for null.
        							if(m_fodorImgRecords == null)
        							{
        								m_fodorImgRecords = new ArrayList<FodorImageRecord>();
        							}
        							FodorImageRecord fir = new FodorImageRecord(filename, text);
        							m_fodorImgRecords.add(fir);

        						}
                				// typeId == 1 for overview
        						else if((typeId == 1) && (imageId == -1) && (filename == null) && (text != null))
        						{
        							// text defaults to "" when its column is NULL, so a NULL text
        							// column stores an empty overview. When several rows share a
        							// type, the last one read wins.
        							m_overview = text;
        						}
                				// typeId == 3 for features information, without image filename
        						else if((typeId == 3) && (imageId == -1) && (filename == null) && (text != null))
        						{
        							m_features = text;
        						}
                				// typeId == 4 for sights information, without image filename
        						else if((typeId == 4) && (imageId == -1) && (filename == null) && (text != null))
        						{
        							m_sights = text;
        						}
    						}
                			
                			cursor.moveToNext();
                		}while(!cursor.isAfterLast());
        			}
            	}
            }
	      }
    	 catch (Exception ex)
	    {
			// Any exception stops reading, but fields filled from earlier rows keep their values.
			Log.e(TAG, "loadFodorInfo ex: %s", ex.toString());
	    }
	    finally
	    {
	    	// The cursor is closed before its database. The nested try means a failure while
	    	// closing is only logged.
	    	try
	    	{
	    		if(cursor != null)
	    		{
	    			cursor.close();
	    		}
	    		
	    		if(db != null)
	    		{
	    			db.close();
	    		}
	        }
	    	catch (Exception ex)
	    	{
				Log.e(TAG, "loadFodorInfo-finally ex: %s", ex.toString());
			}
	    }
	}	
	private void loadFodorInfo(int geoRefId)
	{
		loadFodorInfo(geoRefId, LanguageUtilities.getLanguageTwoLett());
	}	
	private static String sCopyrightText = null;
	private static String sCopyrightLanguage = null;
	private static final int nCopyrightId = -2;
	/**
	 * Text id -2 is fixed into the query when the class loads; only the language column is left as
	 * %s.
	 */
	private static final String sCopyrightQuery = "select Text_%s from tbwgtext where TextId = " + Integer.toString(nCopyrightId);
	
	public String getCopyright()
	{
		String language = LanguageUtilities.getLanguageTwoLett();
		// A query runs when nothing is cached yet or the current language differs from the cached
		// one.
		if (sCopyrightText == null || !language.equals(sCopyrightLanguage))
		{
			Cursor cursor = null;
		    SQLiteDatabase db = null;
			
			try
		    {
		    	String dbFile = NativeInterface.getResource("asxic/data/db/asxwg.sqlite3", true);
		    	db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
	            if (db != null)
	            {
	            	cursor = db.rawQuery(String.format(Locale.US, sCopyrightQuery, 
	            			language.toUpperCase(Locale.US)), null);
					// If no row is returned, the cache keeps the previous text and language, so
					// the old text is returned and the next call queries again.
					if(cursor != null && cursor.moveToFirst())
					{
						sCopyrightText = cursor.getString(0);
						sCopyrightLanguage = language;
					}
					if(cursor != null)
					{
						cursor.close();
					}
	            }
		    }
			catch (Exception ex)
		    {
				Log.e(TAG, "getCopyright,  Exception: %s", ex.toString());
		    }
		    finally
		    {
		    	try
		    	{
		    		if(cursor != null)
		    		{
		    			cursor.close();
		    		}
		    		
		    		if(db != null)
		    		{
		    			db.close();
		    		}
		        }
		    	catch(Exception ex)
		    	{
		    		
		    	}
		    }
		}
		return sCopyrightText;
	}
}
