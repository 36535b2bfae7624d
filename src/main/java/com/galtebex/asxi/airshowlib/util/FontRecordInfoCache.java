/*
 * Holds a lazily created, process-wide cache of font records keyed by FontId. When the single
 * instance is built, it reads every font row joined with its font family from a read-only SQLite
 * database. After that, get only looks records up and returns null for unknown ids. If the
 * database path cannot be resolved, the cache stays empty.
 */
package com.galtebex.asxi.airshowlib.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;

import java.util.Arrays;
import java.util.Vector;

public class FontRecordInfoCache
{
	private static final String TAG = "FontRecordInfoCache";
	private SparseArray<FontRecordInfo> _cache;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile FontRecordInfoCache _instance = null;
	private static final String sqlQueryString = 
	"SELECT DISTINCT FontId,FaceName,Size,Color,ShadowColor,FontStyle,tbfont.FontFaceId,FileName FROM tbfont," +
	"tbfontfamily where tbfont.FontFaceId=tbfontfamily.FontFaceId";

	public static FontRecordInfoCache getInstance()
	{
		if (_instance == null)
		{
			synchronized (FontRecordInfoCache.class)
			{
				if (_instance == null)
				{
					_instance = new FontRecordInfoCache();
				}
			}
		}
		return _instance;
	}

	private FontRecordInfoCache()
	{
		_cache = new SparseArray<FontRecordInfo>();
		String dbPath = NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true);
		// A null or empty path leaves the cache empty, and every get then returns null.
		if (dbPath != null && !dbPath.isEmpty())
		{
			loadCacheFromDb(dbPath);
		}
	}

	public FontRecordInfo get(int fontId)
	{
		return _cache.get(fontId);
	}

	private void loadCacheFromDb(String dbPath)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		if (db != null)
		{
			Cursor cursor = db.rawQuery(sqlQueryString, null);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					int fontId = cursor.getInt(0);
					String  faceName = cursor.getString(1);
					int sizeFactor = cursor.getInt(2);
					// Colors are stored as hex strings. They are parsed as long so that
					// eight-digit values fit, and then narrowed to int; for example "FF000000"
					// becomes 4278190080 and then -16777216.
					int primary = (int) Long.parseLong(cursor.getString(3), 16);
					int secondary = (int) Long.parseLong(cursor.getString(4), 16);
					int fontStyle = cursor.getInt(5);
					int fontFaceId = cursor.getInt(6);
					String  fontFileName = cursor.getString(7);

					FontRecordInfo record = new FontRecordInfo(0, fontId, sizeFactor, primary, secondary, fontStyle,
							                                   false, faceName, null, AirshowEnum.LanguageReadOrder.LanguageReadOrder_None);
					// A comma-separated face name is split into a family list, with the first
					// entry used as the family name. For example, "Arial,Sans" gives the list
					// [Arial, Sans] and the family "Arial". The entries are not trimmed.
					if(faceName.contains(","))
					{
						String [] fontFaceArray = faceName.split(",");	//	Separate by comma
						record.setFontFamilyNameList(new Vector<String>(Arrays.asList(fontFaceArray)));
						record.setFontFamilyName(fontFaceArray[0]);
					}
					record.setFontFileName(fontFileName);
					record.setFontFaceId(fontFaceId);

					_cache.append(fontId, record);

				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();
		}

		Log.i(TAG, "loadCacheFromDb: Loaded " + _cache.size() + " font records from database");
	}

}
