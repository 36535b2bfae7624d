// Stand-in for the app's native 3D engine library (3DLib and the libraries NativeInterface loads
// with it), which is not rebuilt here. A Robolectric shadow of NativeInterface, registered in
// src/test/resources/robolectric.properties: it serves the content from the expansion file, the
// languages, texts and places from the content database, the application state and autoplay, and a
// small flight simulator. It records the input it is handed (keys, tab-navigation areas, gestures,
// touches) in INPUT.
// Natives it leaves out (the renderer: setupGL, render, ...) answer Robolectric's defaults.
package com.galtebex.asxi.airshowlib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galtebex.asxi.airshowlib.NativeInterface.FlightSimProfile;
import com.galtebex.asxi.airshowlib.NativeInterface.FlightSimState;
import com.galtebex.asxi.airshowlib.NativeInterface.Units;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.AutoplayChanges;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ChangeTypes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.ticker.AdItem;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(NativeInterface.class)
public class ShadowNativeInterface {
	private static final String TAG = "Engine";
	private static final String INFO_DB = "asxic/data/db/asxinfo.sqlite3";
	/** The 3D content's entries, and where the app reads them in the local files folder. */
	private static final String CONTENT = "asxic/", LOCAL_CONTENT = "asxi/web/content/3d/";
	private static final int INVALID = 0x7FFFFFFF;
	/** Departure and destination of each FlightSimProfile, by IATA code; the flight number. */
	private static final String[][] ROUTES = { null, { "LAX", "JFK", "SIM101" }, { "LHR", "DXB", "SIM102" },
			{ "SYD", "HKG", "SIM103" } };
	private static final double CRUISE_FT = 35000, CRUISE_KT = 480, GROUND_KT = 160, CLIMB_FPM = 2000;
	private static final double WIND_KT = 40, WIND_FROM = 270;

	private static final Object LOCK = new Object();
	/** The application whose start these values belong to; a new one (a new test) starts afresh. */
	private static Object sApp;
	private static Handler sMain;

	// content
	private static String sFilesFolder, sCacheFolder, sServer = "", sExpansionFile = "";
	private static ZipFile sZip;
	private static SQLiteDatabase sDb;
	private static final Set<String> sExtracted = new HashSet<String>();
	private static long sStatsStart;
	private static int sRequests, sHits, sExtractions, sFails, sBytes;
	private static final List<String> sHitNames = new ArrayList<String>(), sFailNames = new ArrayList<String>();
	private static String sFlightDataSource = "";

	// languages and units
	private static List<LanguageInfo> sLanguages;
	private static LanguageInfo sLang;
	private static int sUnits = Units.ENGLISH, sClock = NativeInterface.ClockUnits.CU_12;
	private static int sCustomMode = -1;

	// state and autoplay
	private static ApplicationState sState;
	private static int sAutoplayType;
	private static boolean sAutoplay, sPaused;
	private static int sApIndex;
	private static Scenes sApScene = Scenes.None;
	private static int sApDuration;

	// flight simulator
	private static int sSimProfile = FlightSimProfile.SIM_OFF, sSimSpeed = NativeInterface.FlightSimSpeed.SIM_1X;
	private static int sSimState = FlightSimState.SIM_STOPPED;
	private static Place sDep, sDest;
	private static double sFlown, sAlt, sVs, sGs, sSimSec;
	private static long sLastTick, sSimStartUtc;

	/** One row of tbgeorefid. */
	private static class Place {
		int id, region, population, elevation;
		double lat, lon;
		String name, country, iata, icao, zone;
	}

	/** The engine's libraries load with the process; here there is nothing to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	private static Handler main() {
		process();
		return sMain;
	}

	/** Forgets everything when a new application (a new test's process) has come up. */
	private static void process() {
		synchronized (LOCK) {
			Object app = RuntimeEnvironment.getApplication();
			if (app == sApp)
				return;
			sApp = app;
			sMain = new Handler(Looper.getMainLooper());
			closeContent();
			sFilesFolder = sCacheFolder = null;
			sLang = null;
			sCustomMode = -1;
			sState = null;
			INPUT.clear();
			sTabNavHandlers.clear();
			sTabNavFocus = null;
			sAutoplay = sPaused = false;
			sTickerStart = 0;
			sAdShown.clear();
			sSimProfile = FlightSimProfile.SIM_OFF;
			sSimState = FlightSimState.SIM_STOPPED;
			sSimSpeed = NativeInterface.FlightSimSpeed.SIM_1X;
		}
	}

	// ---------------------------------------------------------------- content

	/**
	 * Records the local files and cache folders and the expansion file, and unpacks the expansion
	 * file's 3D content (asxic/) into the local content folder, where the app also reads it itself.
	 */
	@Implementation
	protected static void initContentRequestor(String filesFolder, String cacheFolder, String serverIp, int platformFlags,
			String expansionFile, boolean streetMapsEnabled) {
		process();
		synchronized (LOCK) {
			closeContent();
			sFilesFolder = filesFolder;
			sCacheFolder = cacheFolder;
			sServer = serverIp == null ? "" : serverIp;
			sExpansionFile = expansionFile == null ? "" : expansionFile;
			try {
				if (!sExpansionFile.isEmpty() && new File(sExpansionFile).isFile()) {
					sZip = new ZipFile(sExpansionFile);
					for (Enumeration<? extends ZipEntry> en = sZip.entries(); en.hasMoreElements();) {
						ZipEntry e = en.nextElement();
						if (e.getName().startsWith(CONTENT) && !e.isDirectory() && !e.getName().contains(".."))
							extract(e, new File(sFilesFolder, LOCAL_CONTENT + e.getName().substring(CONTENT.length())));
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "expansion file " + sExpansionFile + ": " + e);
			}
			// the counters count requests: unpacking the local content is none
			resetStats();
		}
	}

	private static void closeContent() {
		try {
			if (sZip != null)
				sZip.close();
		} catch (IOException e) {
			Log.w(TAG, "closing the expansion file: " + e);
		}
		if (sDb != null)
			sDb.close();
		sZip = null;
		sDb = null;
		sLanguages = null;
		sExtracted.clear();
	}

	/**
	 * The content entry at path (leading "/" ignored): its absolute path, or null when the content
	 * has no such entry. The 3D content (asxic/) was unpacked into the local content folder by
	 * initContentRequestor; any other entry is extracted from the expansion file into the cache
	 * folder when first asked for. A path ending in "/" names a folder (all of it), returned with
	 * the "/". Each request counts once: a local content hit (asxic/, not counted apart), a cache
	 * hit (extracted before and still in the cache), an extraction (a download) or a failure.
	 */
	@Implementation
	protected static String getResource(String path, boolean isNonEnglishLanguage) {
		synchronized (LOCK) {
			if (path == null || sCacheFolder == null)
				return null;
			String name = path.replaceFirst("^/+", "");
			if (name.isEmpty() || name.contains(".."))
				return null;
			boolean folder = name.endsWith("/");
			sRequests++;
			File file = name.startsWith(CONTENT) ? new File(sFilesFolder, LOCAL_CONTENT + name.substring(CONTENT.length()))
					: new File(sCacheFolder, name);
			boolean found = name.startsWith(CONTENT) ? (folder ? file.isDirectory() : file.isFile()) : sExtracted.contains(name) && file.exists();
			if (found && !name.startsWith(CONTENT)) {
				sHits++;
				sHitNames.add(name);
			} else if (!name.startsWith(CONTENT) && sZip != null) {
				try {
					for (Enumeration<? extends ZipEntry> en = sZip.entries(); en.hasMoreElements();) {
						ZipEntry e = en.nextElement();
						if (!(folder ? e.getName().startsWith(name) : e.getName().equals(name)) || e.getName().contains(".."))
							continue;
						found = true;
						if (!e.isDirectory())
							extract(e, new File(sCacheFolder, e.getName()));
					}
				} catch (IOException e) {
					Log.w(TAG, "expansion file " + sExpansionFile + ": " + e);
					found = false;
				}
				if (found) {
					sExtracted.add(name);
					sExtractions++;
				}
			}
			if (found)
				return file.getAbsolutePath() + (folder ? "/" : "");
			sFails++;
			sFailNames.add(name);
			return null;
		}
	}

	private static void extract(ZipEntry e, File to) throws IOException {
		to.getParentFile().mkdirs();
		InputStream in = sZip.getInputStream(e);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				sBytes += n;
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void resetStats() {
		sStatsStart = System.currentTimeMillis();
		sRequests = sHits = sExtractions = sFails = sBytes = 0;
		sHitNames.clear();
		sFailNames.clear();
	}

	/** Hands the counters of getResource to the Java side, in the order Statistics takes them. */
	@Implementation
	protected static void getContentRequestorStats() {
		int sec, usec, requests, hits, extractions, fails, bytes;
		String[] hitNames, failNames;
		synchronized (LOCK) {
			sec = (int) (sStatsStart / 1000);
			usec = (int) (sStatsStart % 1000) * 1000;
			requests = sRequests;
			hits = sHits;
			extractions = sExtractions;
			fails = sFails;
			bytes = sBytes;
			hitNames = sHitNames.toArray(new String[0]);
			failNames = sFailNames.toArray(new String[0]);
		}
		NativeInterface.setContentRequestorStats(sec, usec, requests, hits, extractions, 0, fails, hitNames, failNames,
				bytes, 1);
	}

	@Implementation
	protected static void resetContentRequestorStats() {
		synchronized (LOCK) {
			resetStats();
		}
	}

	/**
	 * The content requestor's test: the counters restart, then all the content that the expansion
	 * file serves is fetched anew, counted as getResource counts it, into a folder of the cache of
	 * its own, so that nothing in use is overwritten.
	 */
	@Implementation
	protected static void runNetworkTest(float lat, float lon, float resolution) {
		synchronized (LOCK) {
			resetStats();
			if (sZip == null)
				return;
			for (Enumeration<? extends ZipEntry> en = sZip.entries(); en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				if (e.isDirectory() || e.getName().contains(".."))
					continue;
				sRequests++;
				try {
					extract(e, new File(sCacheFolder, "networktest/" + e.getName()));
					sExtractions++;
				} catch (IOException x) {
					sFails++;
					sFailNames.add(e.getName());
				}
			}
		}
	}

	/** Rows "name{value}", as DiagnosticsLayout shows them. */
	@Implementation
	protected static String getDiscoveryInfo() {
		synchronized (LOCK) {
			return "Content{" + (sExpansionFile.isEmpty() ? sFilesFolder : sExpansionFile) + "}Server{"
					+ (sServer.isEmpty() ? "none (standalone)" : sServer) + "}Flight data{" + sFlightDataSource + "}";
		}
	}

	@Implementation
	protected static void setSystemConfig(int width, int height, String fdInterface, String fdAddress, int fdPort,
			String resolution, int hardwareType, int autoplayType, int cfgVer, int clientId, int autoplaySync,
			int is2D, int isDEU, int isPhone) {
		synchronized (LOCK) {
			sAutoplayType = autoplayType;
			sFlightDataSource = fdAddress + ":" + fdPort + " on " + fdInterface;
		}
	}

	/** The content database, opened once per content. */
	private static SQLiteDatabase db() {
		synchronized (LOCK) {
			if (sDb == null) {
				String path = getResource(INFO_DB, true);
				if (path != null)
					sDb = SQLiteDatabase.openDatabase(path, null,
							SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			return sDb;
		}
	}

	/** Column Lang_xx of the current language. */
	private static String col() {
		String two = lang().getTwoLetters();
		return "Lang_" + (two.matches("[a-z]{2}") ? two : "en");
	}

	// ---------------------------------------------------------------- languages

	/** The languages of the content (tblanguage); English when the content is not there yet. */
	private static List<LanguageInfo> languages() {
		synchronized (LOCK) {
			if (sLanguages != null)
				return sLanguages;
			List<LanguageInfo> list = new ArrayList<LanguageInfo>();
			SQLiteDatabase db = db();
			if (db != null) {
				Cursor c = db.rawQuery("SELECT LangId,Name,TwoLetters,ThreeLetters,Units,ClockUnits,InteractiveUnits,"
						+ "InteractiveClockUnits,LeftToRight,GroupingSeparator,DecimalSeparator FROM tblanguage ORDER BY LangId",
						null);
				while (c.moveToNext())
					list.add(new LanguageInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
							c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8) != 0, c.getInt(9), c.getInt(10)));
				c.close();
			}
			if (list.isEmpty())
				list.add(new LanguageInfo(1, "English", "en", "eng", Units.ENGLISH, 1, Units.ENGLISH, 1, true, 0, 0));
			else
				sLanguages = list;
			return list;
		}
	}

	/** The language with that two- or three-letter code or id; the first language otherwise. */
	private static LanguageInfo find(String code, int id) {
		for (LanguageInfo l : languages())
			if (l.getLangId() == id || l.getTwoLetters().equalsIgnoreCase(code) || l.getThreeLetters().equalsIgnoreCase(code))
				return l;
		return languages().get(0);
	}

	private static LanguageInfo lang() {
		synchronized (LOCK) {
			if (sLang == null)
				sLang = find("", 0);
			return sLang;
		}
	}

	/** A language's own settings, with the interactive (user's) units and clock given. */
	private static LanguageInfo info(LanguageInfo l, int units, int clock) {
		return new LanguageInfo(l.getLangId(), l.getName(), l.getTwoLetters(), l.getThreeLetters(), l.getUnits(),
				l.getClockUnits(), units, clock, l.isLeft2right(), l.getGroupingSeparatorMode(), l.getDecimalSeparatorMode());
	}

	@Implementation
	protected static LanguageInfo createLanguageInfo(String language, int clockUnits, int units) {
		process();
		LanguageInfo l = find(language, 0);
		return info(l, l.getInteractiveUnits(), l.getInteractiveClockUnits());
	}

	@Implementation
	protected static LanguageInfo getLanguageInfo(String language) {
		LanguageInfo l = find(language, 0);
		return info(l, l.getInteractiveUnits(), l.getInteractiveClockUnits());
	}

	@Implementation
	protected static LanguageInfo getLanguageInfoById(int langId) {
		LanguageInfo l = find(null, langId);
		return info(l, l.getInteractiveUnits(), l.getInteractiveClockUnits());
	}

	/** Makes the language current, with the user's clock and units. */
	@Implementation
	protected static LanguageInfo setConfig(String language, int clockUnits, int units) {
		synchronized (LOCK) {
			sLang = find(language, 0);
			sClock = clockUnits;
			sUnits = units;
			return info(sLang, units, clockUnits);
		}
	}

	@Implementation
	protected static int[] getOverheadLanguages() {
		List<LanguageInfo> list = languages();
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.get(i).getLangId();
		return ids;
	}

	/** The content defines no custom modes: only -1 (none) is accepted. */
	@Implementation
	protected static boolean setCustomModeId(int mode) {
		process();
		if (mode != -1)
			return false;
		sCustomMode = mode;
		return true;
	}

	@Implementation
	protected static int getCustomModeId() {
		return sCustomMode;
	}

	/** The content has no map key. */
	@Implementation
	protected static String getMapkeyPath() {
		return "";
	}

	@Implementation
	protected static int getMaxWorldClockCitiesLimit() {
		return 8;
	}

	// ---------------------------------------------------------------- texts

	/** The text of an info id in a language (tbspelling), "" if the content has none (callers fall back). */
	private static String spell(int id, String two) {
		SQLiteDatabase db = db();
		if (db != null) {
			String column = "Lang_" + (two != null && two.matches("[a-z]{2}") ? two : "en");
			Cursor c = db.rawQuery("SELECT " + column + " FROM tbspelling WHERE InfoId = ?", new String[] { "" + id });
			String s = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			if (s != null)
				return s;
		}
		return "";
	}

	@Implementation
	protected static String getInfoSpelling(int id) {
		return spell(id, lang().getTwoLetters());
	}

	@Implementation
	protected static String getInfoSpellingLan(int id, String language) {
		return spell(id, language);
	}

	/** The autoplay script (tbautoplay): scene id, duration in seconds and data of each step. */
	private static List<Object[]> script() {
		List<Object[]> rows = new ArrayList<Object[]>();
		SQLiteDatabase db = db();
		if (db == null)
			return rows;
		Cursor c = db.rawQuery("SELECT SceneId,Duration,Data FROM tbautoplay ORDER BY Seq", null);
		while (c.moveToNext())
			rows.add(new Object[] { c.getInt(0), c.getInt(1), c.getString(2) == null ? "" : c.getString(2) });
		c.close();
		return rows;
	}

	/** The flight data items of the script's ticker step; null without one (a scripted ticker). */
	@Implementation
	protected static int[] getTickerItems(int type) {
		for (Object[] row : script())
			if ((Integer) row[0] == Scenes.Ticker_Fd.getValue()) {
				String[] parts = ((String) row[2]).split(",");
				int[] ids = new int[parts.length];
				for (int i = 0; i < ids.length; i++)
					ids[i] = Integer.parseInt(parts[i].trim());
				return ids;
			}
		return null;
	}

	/** The script's info pages for the interactive info page: "duration:id,id,...;...". */
	@Implementation
	protected static String getFlightInformationPageString() {
		StringBuilder pages = new StringBuilder();
		for (Object[] row : script())
			if ((Integer) row[0] == Scenes.InfoPage.getValue())
				pages.append(pages.length() == 0 ? "" : ";").append(row[1]).append(':').append(((String) row[2]).replace(';', ','));
		return pages.length() == 0 ? null : pages.toString();
	}

	// ---------------------------------------------------------------- ticker ads

	/** When the ticker first ran, and when each ad (by file name) was last handed out: uptime ms. */
	private static long sTickerStart;
	private static final Map<String, Long> sAdShown = new HashMap<String, Long>();

	@Implementation
	protected static void runTicker() {
		synchronized (LOCK) {
			if (sTickerStart == 0)
				sTickerStart = SystemClock.uptimeMillis();
		}
	}

	/**
	 * The first ad of the ad config (customer content asxi-ad-config.xml) that is due: today within
	 * its dates, and its period (minutes) passed since it was last handed out, or since the ticker
	 * first ran. Null when none is due.
	 */
	@Implementation
	protected static AdItem getNextTickerAdItem() {
		String path = getResource("/asxig/customer_content/asxi-ad-config.xml", false);
		String xml;
		try {
			xml = path == null ? "" : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		long today = utc();
		synchronized (LOCK) {
			long now = SystemClock.uptimeMillis();
			Matcher ad = Pattern.compile("<ticker_ad\\s([^>]*)>").matcher(xml);
			while (sTickerStart != 0 && ad.find()) {
				Map<String, String> a = new HashMap<String, String>();
				for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(ad.group(1)); m.find();)
					a.put(m.group(1), m.group(2));
				long start, end;
				try {
					start = a.containsKey("start_date") ? day.parse(a.get("start_date")).getTime() : 0;
					end = a.containsKey("end_date") ? day.parse(a.get("end_date")).getTime() + 86400000L : Long.MAX_VALUE;
				} catch (java.text.ParseException e) {
					continue;
				}
				int duration = a.containsKey("duration") ? Integer.parseInt(a.get("duration")) : 15;
				int period = a.containsKey("period") ? Integer.parseInt(a.get("period")) : 10;
				String file = a.get("filename");
				Long last = sAdShown.get(file);
				if (file == null || today < start || today >= end || now - (last == null ? sTickerStart : last) < period * 60000L)
					continue;
				sAdShown.put(file, now);
				return new AdItem(duration, period, start, end, file, a.containsKey("resolution") ? a.get("resolution") : "");
			}
			return null;
		}
	}

	// ---------------------------------------------------------------- state and autoplay

	/**
	 * Starts the engine: its first state goes to the Java side. Answers whether flight data is
	 * there: only the simulator gives it here (nothing listens on the flight data network).
	 */
	@Implementation
	protected static boolean init(int historyDepth, float pitch) {
		process();
		ApplicationState first;
		synchronized (LOCK) {
			Scenes[] history = new Scenes[Math.max(historyDepth, 1)];
			for (int i = 0; i < history.length; i++)
				history[i] = Scenes.None;
			LanguageInfo l = lang();
			StateChangeListener.UserSettings us = new StateChangeListener.UserSettings(sUnits, sClock, -3, -3, -4, 0,
					l.getThreeLetters(), true, StateChangeListener.TickerVisibility.Maximized.getValue(), 0, 0,
					new String[0], 31, -1, new String[0], 0);
			sState = new ApplicationState(StateChangeListener.UIElements.Ticker.getValue(), history,
					sAutoplayType == 2 ? StateChangeListener.ViewModes.Overhead_Autoplay
							: StateChangeListener.ViewModes.Inseat_Autoplay,
					us, autoplayState(0, 0, "", Scenes.None), StateChangeListener.FlightDataStatus.Unknown,
					StateChangeListener.SceneState.Unknown, "", new StateChangeListener.TabNavState());
			sAutoplay = false;
			first = copy(sState);
		}
		NativeInterface.OnNativeStateChanged(first, 0);
		return getFlightSimState() != FlightSimState.SIM_STOPPED;
	}

	private static StateChangeListener.AutoplayState autoplayState(int changes, int duration, String data, Scenes scene) {
		int id = lang().getLangId();
		return new StateChangeListener.AutoplayState(changes, true, id, new int[] { id }, 1, duration, data,
				scene.getValue(), true);
	}

	private static ApplicationState copy(ApplicationState s) {
		return new ApplicationState(s.getActiveUIElements(), s.getHistory().clone(), s.getViewMode(), s.getUserSettings(),
				s.getAutoplayState(), s.getFlightDataStatus(), s.getSceneState(), s.getStateData(), s.getTabNavState());
	}

	/**
	 * Keeps the Java side's state (a UI handler handing the remote's focus on leaves the engine's
	 * focus at its exit point); a scene reported done, or a return to autoplay, moves autoplay on.
	 */
	@Implementation
	protected static void OnJavaStateChanged(ApplicationState state, int changes) {
		synchronized (LOCK) {
			boolean wasAutoplay = sState != null && sState.isAutoPlay();
			boolean wasCommandCenter = sState != null && sState.isCommandCenter();
			sState = copy(state);
			StateChangeListener.TabNavState tabNav = state.getTabNavState();
			if ((changes & ChangeTypes.TabNav.getValue()) != 0 && tabNav.getType() != StateChangeListener.TabNavType.None
					&& !sTabNavHandlers.containsKey(tabNav.getType().getValue()))
				sTabNavFocus = tabNav.getExitPoint();
			if (state.isCommandCenter() && !wasCommandCenter)
				main().post(CC_FIRST_PAGE);
			if (!sAutoplay)
				return;
			if (!state.isAutoPlay() || sPaused) {
				main().removeCallbacks(ADVANCE);
				return;
			}
			boolean done = (changes & ChangeTypes.Autoplay.getValue()) != 0
					&& (state.getAutoplayState().getChanges() & AutoplayChanges.SceneDone.getValue()) != 0
					&& state.getCurrentScene() == sApScene;
			if (done || !wasAutoplay) {
				main().removeCallbacks(ADVANCE);
				main().post(ADVANCE);
			}
		}
	}

	@Implementation
	protected static void startAutoplay() {
		synchronized (LOCK) {
			sAutoplay = true;
			sApIndex = -1;
			main().removeCallbacks(ADVANCE);
			main().post(ADVANCE);
		}
	}

	/** Whether the Java side has left the engine paused (pause). */
	public static boolean isPaused() {
		synchronized (LOCK) {
			return sPaused;
		}
	}

	@Implementation
	protected static void pause(boolean isPaused, boolean autoTrigger) {
		synchronized (LOCK) {
			sPaused = isPaused;
			main().removeCallbacks(ADVANCE);
			if (!isPaused && sAutoplay && sState != null && sState.isAutoPlay())
				main().postDelayed(ADVANCE, sApDuration * 1000L);
		}
	}

	/** The next scene of the script that the menu has enabled, handed to the Java side. */
	private static final Runnable ADVANCE = new Runnable() {
		@Override
		public void run() {
			List<Object[]> scenes = new ArrayList<Object[]>();
			for (Object[] row : script())
				if ((Integer) row[0] < Scenes.Ticker_None.getValue())
					scenes.add(row);
			int start;
			synchronized (LOCK) {
				if (!sAutoplay || sPaused || sState == null || !sState.isAutoPlay())
					return;
				start = sApIndex;
			}
			for (int i = 1; i <= scenes.size(); i++) {
				int index = (start + i) % scenes.size();
				Object[] row = scenes.get(index);
				if (!enabled((Integer) row[0]))
					continue;
				ApplicationState next;
				synchronized (LOCK) {
					sApIndex = index;
					sApScene = Scenes.fromInteger((Integer) row[0]);
					sApDuration = (Integer) row[1];
					next = copy(sState);
					String data = (String) row[2];
					if (sApScene == Scenes.InfoPage)
						data = lang().getLangId() + ":" + data;
					next.setAutoplayState(autoplayState(AutoplayChanges.Scene.getValue() | AutoplayChanges.Data.getValue()
							| AutoplayChanges.TickerVis.getValue(), sApDuration, data, sApScene));
					main().postDelayed(ADVANCE, sApDuration * 1000L);
				}
				NativeInterface.OnNativeStateChanged(next, ChangeTypes.Autoplay.getValue());
				return;
			}
		}
	};

	/** A scene with no view in the menu (a video, an image) is the script's own: always played. */
	private static boolean enabled(int scene) {
		try {
			if (ConstantsManager.AM_VIEWS.fromScene(Scenes.fromInteger(scene)) == ConstantsManager.AM_VIEWS.none)
				return true;
			return NativeInterface.getSceneEnabled(scene);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The command center's main scene has CC_PAGES pages; it opens on the first. */
	private static final int CC_PAGES = 3;
	private static final Runnable CC_FIRST_PAGE = new Runnable() {
		@Override
		public void run() {
			setCommandCenterDisplayScene(0);
		}
	};

	/** Shows a page of the command center's main scene and tells the Java side: page, page count. */
	@Implementation
	protected static boolean setCommandCenterDisplayScene(int page) {
		if (page < 0 || page >= CC_PAGES)
			return false;
		NativeInterface.setCommandCenterScene(page, CC_PAGES);
		return true;
	}

	/** There is no renderer: setting up succeeds and frames stay as the GL view cleared them. */
	@Implementation
	protected static boolean setupGL() {
		return true;
	}

	@Implementation
	protected static boolean CCSetupGL() {
		return true;
	}

	// ---------------------------------------------------------------- input

	/** The input calls received, in order: "name(arg,arg)" with the arguments as Java prints them. */
	public static final List<String> INPUT = java.util.Collections.synchronizedList(new ArrayList<String>());

	private static boolean input(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ",").append(args[i]);
		INPUT.add(call.append(')').toString());
		return false;
	}

	// ---------------------------------------------------------------- remote navigation

	/** The UI's tab-navigation handlers, by type: their entry rectangles (left, top, right, bottom). */
	private static final Map<Integer, int[]> sTabNavHandlers = new HashMap<Integer, int[]>();
	/** Where the engine's focus is while it holds it; null: the screen's centre. */
	private static Point sTabNavFocus;

	/**
	 * An arrow while the engine holds the focus shows it, where nothing did (None), then hands it
	 * to the UI handler whose entry rectangle reaches nearest that way, entering at its point
	 * nearest the focus. As the app's handlers do, it acts on the press on MPU hardware, elsewhere
	 * on the release.
	 */
	@Implementation
	protected static void buttonPressed(int buttonId, boolean isPressed) {
		input("buttonPressed", buttonId, isPressed);
		KeyMap.Function button = KeyMap.Function.fromInteger(buttonId);
		List<ApplicationState> changes = new ArrayList<ApplicationState>();
		synchronized (LOCK) {
			StateChangeListener.TabNavType type = sState == null ? null : sState.getTabNavState().getType();
			if (isPressed != HardwareCapabilities.isMPU() || type == null || buttonId < KeyMap.Function.Up.getValue()
					|| buttonId > KeyMap.Function.Right.getValue() || sTabNavHandlers.containsKey(type.getValue()))
				return;
			DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			Point from = sTabNavFocus != null ? sTabNavFocus : new Point(screen.widthPixels / 2, screen.heightPixels / 2);
			if (type == StateChangeListener.TabNavType.None)
				changes.add(tabNav(StateChangeListener.TabNavType.Default, button, from));
			long best = Long.MAX_VALUE;
			int nearest = 0;
			Point entry = null;
			for (Map.Entry<Integer, int[]> h : sTabNavHandlers.entrySet()) {
				int[] r = h.getValue();
				Point at = new Point(Math.max(r[0], Math.min(from.x, r[2] - 1)), Math.max(r[1], Math.min(from.y, r[3] - 1)));
				long dx = at.x - from.x, dy = at.y - from.y;
				boolean thatWay = button == KeyMap.Function.Up ? r[1] < from.y : button == KeyMap.Function.Down
						? r[3] > from.y + 1 : button == KeyMap.Function.Left ? r[0] < from.x : r[2] > from.x + 1;
				if (thatWay && shows(h.getKey()) && dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					nearest = h.getKey();
					entry = at;
				}
			}
			if (entry != null)
				changes.add(tabNav(StateChangeListener.TabNavType.fromInteger(nearest), button, entry));
		}
		for (ApplicationState next : changes)
			NativeInterface.OnNativeStateChanged(next, ChangeTypes.TabNav.getValue());
	}

	/** Whether a UI handler's part shows: the command center and street maps have scenes of their own. */
	private static boolean shows(int type) {
		if (type == StateChangeListener.TabNavType.CommandCenter.getValue())
			return sState.isCommandCenter();
		return type != StateChangeListener.TabNavType.StreetMaps.getValue() || sState.getCurrentScene() == Scenes.StreetMaps;
	}

	/** Keeps a UI handler's entry rectangle; a zero one removes it, and its focus comes back to the engine. */
	@Implementation
	protected static void setUITabNavHandler(int tabId, int x, int y, int width, int height) {
		input("setUITabNavHandler", tabId, x, y, width, height);
		ApplicationState next;
		synchronized (LOCK) {
			if (width != 0 || height != 0) {
				sTabNavHandlers.put(tabId, new int[] { x, y, x + width, y + height });
				return;
			}
			sTabNavHandlers.remove(tabId);
			if (sState == null || sState.getTabNavState().getType().getValue() != tabId)
				return;
			next = tabNav(StateChangeListener.TabNavType.None, KeyMap.Function.None, new Point());
		}
		NativeInterface.OnNativeStateChanged(next, ChangeTypes.TabNav.getValue());
	}

	/** The engine's state with the remote's focus moved, for the Java side. */
	private static ApplicationState tabNav(StateChangeListener.TabNavType type, KeyMap.Function button, Point at) {
		ApplicationState next = copy(sState);
		next.setTabNavState(new StateChangeListener.TabNavState(type, button, at));
		sState = copy(next);
		return next;
	}

	@Implementation
	protected static void touchesBegan(float x, float y) {
		input("touchesBegan", x, y);
	}

	@Implementation
	protected static void touchesEnded() {
		input("touchesEnded");
	}

	@Implementation
	protected static boolean onSingleTap(float x, float y) {
		return input("onSingleTap", x, y);
	}

	@Implementation
	protected static boolean on1FingerDoubleTap(float x, float y) {
		return input("on1FingerDoubleTap", x, y);
	}

	@Implementation
	protected static boolean on2FingerDoubleTap(float x, float y, float r, float t, float dx, float dy) {
		return input("on2FingerDoubleTap", x, y, r, t, dx, dy);
	}

	@Implementation
	protected static boolean onPressHoldBegin(float x, float y) {
		return input("onPressHoldBegin", x, y);
	}

	@Implementation
	protected static boolean onPressHoldEnd(float x, float y) {
		return input("onPressHoldEnd", x, y);
	}

	@Implementation
	protected static boolean onMove(float x, float y, float dx, float dy, int state) {
		return input("onMove", x, y, dx, dy, state);
	}

	@Implementation
	protected static boolean onScale(float x, float y, float dx, float dy, int state, float a, float b, float c, float d) {
		return input("onScale", x, y, dx, dy, state, a, b, c, d);
	}

	@Implementation
	protected static boolean onRotate(float x, float y, float dx, float dy, int state, float a, float b, float c, float d) {
		return input("onRotate", x, y, dx, dy, state, a, b, c, d);
	}

	@Implementation
	protected static boolean onTilt(float x, float y, float dx, int state, float a, float b, float c, float d) {
		return input("onTilt", x, y, dx, state, a, b, c, d);
	}

	// ---------------------------------------------------------------- flight simulator

	@Implementation
	protected static void setFlightSimProfile(int profile) {
		process();
		synchronized (LOCK) {
			if (profile <= FlightSimProfile.SIM_OFF || profile >= ROUTES.length) {
				stopSim();
				return;
			}
			if (profile != sSimProfile || sSimState == FlightSimState.SIM_STOPPED) {
				sSimProfile = profile;
				sDep = sDest = null;
				sFlown = sAlt = sVs = sSimSec = 0;
				sGs = GROUND_KT;
				sSimStartUtc = System.currentTimeMillis();
				sSimState = FlightSimState.SIM_RUNNING;
			}
			sLastTick = SystemClock.uptimeMillis();
			main().removeCallbacks(TICK);
			main().post(TICK);
		}
	}

	@Implementation
	protected static int getFlightSimProfile() {
		return sSimProfile;
	}

	@Implementation
	protected static void setFlightSimSpeed(int speed) {
		synchronized (LOCK) {
			if (speed < NativeInterface.FlightSimSpeed.SIM_1X || speed > NativeInterface.FlightSimSpeed.SIM_4X)
				return;
			step();
			sSimSpeed = speed;
		}
	}

	@Implementation
	protected static int getFlightSimSpeed() {
		return sSimSpeed;
	}

	@Implementation
	protected static int getFlightSimState() {
		return sSimState;
	}

	@Implementation
	protected static void pauseFlightSim(boolean pause) {
		synchronized (LOCK) {
			if (sSimState == FlightSimState.SIM_STOPPED)
				return;
			step();
			sSimState = pause ? FlightSimState.SIM_PAUSED : FlightSimState.SIM_RUNNING;
		}
	}

	@Implementation
	protected static void stopFlightSim() {
		synchronized (LOCK) {
			stopSim();
		}
	}

	/** Stops the simulator; the Java side hears once that the flight data is gone. */
	private static void stopSim() {
		boolean wasRunning = sSimState != FlightSimState.SIM_STOPPED;
		sSimState = FlightSimState.SIM_STOPPED;
		sSimProfile = FlightSimProfile.SIM_OFF;
		sDep = sDest = null;
		main().removeCallbacks(TICK);
		if (wasRunning)
			main().post(new Runnable() {
				@Override
				public void run() {
					NativeInterface.flightDataNotify(12);
				}
			});
	}

	/** Once a second while the simulator runs: move the aircraft on and tell the Java side. */
	private static final Runnable TICK = new Runnable() {
		@Override
		public void run() {
			boolean ready;
			synchronized (LOCK) {
				if (sSimState == FlightSimState.SIM_STOPPED)
					return;
				ready = step();
				main().postDelayed(TICK, 1000);
			}
			if (ready)
				NativeInterface.flightDataNotify(1);
		}
	};

	/** Moves the aircraft on by the time passed since the last step; false while the route is unknown. */
	private static boolean step() {
		long now = SystemClock.uptimeMillis();
		double dt = sSimState == FlightSimState.SIM_RUNNING ? (now - sLastTick) / 1000.0 * sSimSpeed : 0;
		sLastTick = now;
		if (sDep == null) {
			sDep = placeWhere("g.IATA = ?", ROUTES[sSimProfile][0]);
			sDest = placeWhere("g.IATA = ?", ROUTES[sSimProfile][1]);
			if (sDep == null || sDest == null) {
				sDep = sDest = null;
				return false;
			}
		}
		double total = distance(sDep.lat, sDep.lon, sDest.lat, sDest.lon);
		while (dt > 0 && sFlown < total) {
			double h = Math.min(dt, 5);
			dt -= h;
			sSimSec += h;
			double remaining = total - sFlown;
			if (remaining <= sAlt / 1000 * 3)
				sVs = -sAlt / (remaining / sGs * 60);
			else
				sVs = sAlt < CRUISE_FT ? CLIMB_FPM : 0;
			sAlt = Math.max(0, Math.min(CRUISE_FT, sAlt + sVs * h / 60));
			sGs = GROUND_KT + (CRUISE_KT - GROUND_KT) * sAlt / CRUISE_FT;
			sFlown = Math.min(total, sFlown + sGs * h / 3600);
		}
		if (sFlown >= total)
			sAlt = sVs = sGs = 0;
		return true;
	}

	/** Where the aircraft is now: {lat, lon}. */
	private static double[] position() {
		double total = distance(sDep.lat, sDep.lon, sDest.lat, sDest.lon);
		return interpolate(sDep.lat, sDep.lon, sDest.lat, sDest.lon, total == 0 ? 1 : sFlown / total);
	}

	private static boolean flying() {
		synchronized (LOCK) {
			return sSimState != FlightSimState.SIM_STOPPED && sDep != null;
		}
	}

	/** UTC now: the simulated flight's clock while it flies, else the wall clock. */
	private static long utc() {
		synchronized (LOCK) {
			return flying() ? sSimStartUtc + (long) (sSimSec * 1000) : System.currentTimeMillis();
		}
	}

	/** The flight data block, big-endian, in the order FlightData.update reads it. */
	@Implementation
	protected static byte[] getFlightDataBlock() {
		synchronized (LOCK) {
			if (!flying())
				return null;
			double total = distance(sDep.lat, sDep.lon, sDest.lat, sDest.lon);
			double remaining = total - sFlown;
			boolean landed = remaining <= 0;
			double[] pos = position();
			double heading = landed ? bearing(sDep.lat, sDep.lon, sDest.lat, sDest.lon) : bearing(pos[0], pos[1], sDest.lat, sDest.lon);
			double headwind = WIND_KT * Math.cos(Math.toRadians(WIND_FROM - heading));
			double tas = landed ? 0 : sGs + headwind;
			double oat = Math.max(-56.5, 15 - 1.98 * sAlt / 1000);
			int ttd = (int) Math.round(remaining / CRUISE_KT * 60);
			long utc = utc();
			int daySec = (int) ((utc / 1000) % 86400);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			try {
				int[] head = { 1, arcsec(pos[0]), arcsec(pos[1]), (int) Math.round(sGs), (int) Math.round(tas), (int) WIND_KT,
						(int) Math.round(headwind), (int) Math.round(remaining), (int) Math.round(sFlown), (int) Math.round(sAlt),
						(int) Math.round(oat), ttd, (int) (sSimSec / 60), (int) Math.round(heading), (int) Math.round(heading),
						(int) WIND_FROM, (daySec / 60 + ttd) % 1440,
						(int) Math.round(tas / (38.967854 * Math.sqrt(oat + 273.15)) * 1000), (int) Math.round(sFlown), daySec,
						date(utc), arcsec(sDep.lat), arcsec(sDep.lon), code(sDep.iata), code(sDep.icao), sDep.id,
						arcsec(sDest.lat), arcsec(sDest.lon), code(sDest.iata), code(sDest.icao), sDest.id, phase(landed),
						phase(landed), INVALID };
				for (int v : head)
					out.writeInt(v);
				byte[] flight = ROUTES[sSimProfile][2].getBytes(StandardCharsets.US_ASCII);
				out.writeInt(flight.length);
				out.write(flight);
				int[] tail = { landed ? 1 : 0, INVALID, sSimProfile, (int) Math.round(sAlt), (int) Math.round(sVs),
						(int) Math.round(sVs / 400), 0, 0, 0, 0, 0, INVALID, landed ? 1 : 0 };
				for (int v : tail)
					out.writeInt(v);
			} catch (IOException e) {
				return null;
			}
			return bytes.toByteArray();
		}
	}

	/** FlightDataLayout's phases: 3 climb-out, 4 ascent, 5 cruise, 6 descent, 7 approach, 9 post-flight. */
	private static int phase(boolean landed) {
		if (landed)
			return 9;
		if (sVs > 0)
			return sAlt < 10000 ? 3 : 4;
		if (sVs < 0)
			return sAlt < 10000 ? 7 : 6;
		return 5;
	}

	private static int arcsec(double degrees) {
		return (int) Math.round(degrees * 3600);
	}

	/** Up to four characters, the first in the lowest byte. */
	private static int code(String s) {
		if (s == null || s.isEmpty())
			return INVALID;
		int v = 0;
		for (int i = 0; i < Math.min(4, s.length()); i++)
			v |= (s.charAt(i) & 0xFF) << (8 * i);
		return v;
	}

	private static int date(long utc) {
		java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(utc);
		return (c.get(java.util.Calendar.YEAR) << 16) | ((c.get(java.util.Calendar.MONTH) + 1) << 8)
				| c.get(java.util.Calendar.DAY_OF_MONTH);
	}

	@Implementation
	protected static int departureGeoRefId() {
		synchronized (LOCK) {
			return flying() ? sDep.id : Integer.MAX_VALUE;
		}
	}

	@Implementation
	protected static int destinationGeoRefId() {
		synchronized (LOCK) {
			return flying() ? sDest.id : Integer.MAX_VALUE;
		}
	}

	/** The route's points: count, then per point type bytes, two pad bytes, 12 characters, lat, lon. */
	@Implementation
	protected static byte[] getWaypointPacketData() {
		synchronized (LOCK) {
			if (!flying())
				return null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			try {
				out.writeInt(5);
				for (int i = 0; i <= 4; i++) {
					boolean airport = i == 0 || i == 4;
					double[] p = interpolate(sDep.lat, sDep.lon, sDest.lat, sDest.lon, i / 4.0);
					String text = airport ? (i == 0 ? sDep : sDest).icao : "WPT" + i;
					out.writeByte(0);
					out.writeByte(airport ? 2 : 0);
					out.writeShort(0);
					out.write(String.format(Locale.US, "%-12.12s", text).getBytes(StandardCharsets.US_ASCII));
					out.writeInt(arcsec(p[0]));
					out.writeInt(arcsec(p[1]));
				}
			} catch (IOException e) {
				return null;
			}
			return bytes.toByteArray();
		}
	}

	// ---------------------------------------------------------------- flight data texts

	/** "label;value;unit" of an info item in the given units and clock (NativeInterface.Units, ClockUnits). */
	private static String item(int id, int units, int clock, String two) {
		String label = spell(id, two);
		String value = "", unit = "";
		synchronized (LOCK) {
			if (flying()) {
				double total = distance(sDep.lat, sDep.lon, sDest.lat, sDest.lon);
				double[] pos = position();
				double heading = bearing(pos[0], pos[1], sDest.lat, sDest.lon);
				int ttdMin = (int) Math.round((total - sFlown) / CRUISE_KT * 60);
				switch (id) {
				case 0: case 2: case 7:
					double kt = id == 0 ? sGs : id == 7 ? WIND_KT
							: sGs + WIND_KT * Math.cos(Math.toRadians(WIND_FROM - heading));
					value = "" + Math.round(units == Units.METRIC ? kt * 1.852 : units == Units.NAUTICAL ? kt : kt * 1.150779);
					unit = spell(units == Units.METRIC ? 53 : units == Units.NAUTICAL ? 54 : 52, two);
					break;
				case 1: case 15: case 16: case 46: case 48:
					double nm = id == 1 || id == 48 ? total - sFlown : sFlown;
					value = "" + Math.round(units == Units.METRIC ? nm * 1.852 : units == Units.NAUTICAL ? nm : nm * 1.150779);
					unit = spell(units == Units.METRIC ? 58 : units == Units.NAUTICAL ? 57 : 56, two);
					break;
				case 3: case 91:
					double ft = id == 3 ? sAlt : sVs;
					value = "" + Math.round(units == Units.METRIC ? ft * 0.3048 : ft);
					unit = spell(id == 3 ? (units == Units.METRIC ? 61 : 55) : (units == Units.METRIC ? 93 : 92), two);
					break;
				case 4: case 5:
					double deg = pos[id - 4];
					value = String.format(Locale.US, "%d°%02d'", (int) Math.abs(deg), (int) (Math.abs(deg) * 60 % 60));
					unit = spell(id == 4 ? (deg < 0 ? 65 : 63) : (deg < 0 ? 66 : 64), two);
					break;
				case 6: case 14: case 47:
					int min = id != 14 ? ttdMin : (int) (sSimSec / 60);
					value = String.format(Locale.US, "%d:%02d", min / 60, min % 60);
					break;
				case 8: case 9: case 12:
					value = "" + Math.round(id == 8 ? WIND_FROM : heading);
					unit = spell(67, two);
					break;
				case 10:
					double oat = Math.max(-56.5, 15 - 1.98 * sAlt / 1000);
					value = "" + Math.round(units == Units.METRIC ? oat : oat * 9 / 5 + 32);
					unit = spell(units == Units.METRIC ? 59 : 60, two);
					break;
				case 11: case 35: case 36: case 37: case 1027:
					long when = utc() + (id == 36 || id == 1027 ? ttdMin * 60000L : 0);
					String zone = id == 11 ? "UTC" : id == 37 ? sDep.zone : sDest.zone;
					String[] t = time(when, zone, clock, two);
					value = t[0];
					unit = t[1];
					break;
				case 13:
					double tas = sGs + WIND_KT * Math.cos(Math.toRadians(WIND_FROM - heading));
					double a = 38.967854 * Math.sqrt(Math.max(-56.5, 15 - 1.98 * sAlt / 1000) + 273.15);
					value = String.format(Locale.US, "%.2f", tas / a);
					break;
				case 17:
					SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy", new Locale(two));
					f.setTimeZone(TimeZone.getTimeZone("UTC"));
					value = f.format(new Date(utc()));
					break;
				case 94: case 95:
					value = String.format(Locale.US, "%.1f", id == 94 ? sVs / 400 : 0.0);
					unit = spell(67, two);
					break;
				default:
				}
			}
		}
		return label + ";" + value + ";" + unit;
	}

	/** {value, unit} of a time of day in a zone: "14:05" and "", or "2:05" and "PM". */
	private static String[] time(long utc, String zone, int clock, String two) {
		SimpleDateFormat f = new SimpleDateFormat(clock == NativeInterface.ClockUnits.CU_24 ? "HH:mm" : "h:mm", Locale.US);
		TimeZone tz = TimeZone.getTimeZone(zone == null ? "UTC" : zone);
		f.setTimeZone(tz);
		java.util.Calendar c = java.util.Calendar.getInstance(tz);
		c.setTimeInMillis(utc);
		String unit = clock == NativeInterface.ClockUnits.CU_24 ? "" : spell(c.get(java.util.Calendar.AM_PM) == 0 ? 68 : 69, two);
		return new String[] { f.format(new Date(utc)), unit };
	}

	/** The user's units and clock (setConfig), or the other ones that overhead autoplay alternates with. */
	private static int units(boolean defaults) {
		int u = userUnits();
		return defaults ? u : (u == Units.METRIC ? Units.ENGLISH : Units.METRIC);
	}

	private static int clock(boolean defaults) {
		return defaults ? userClock() : 1 - userClock();
	}

	private static int userUnits() {
		return sUnits == Units.VARI ? Units.ENGLISH : sUnits;
	}

	private static int userClock() {
		return sClock == NativeInterface.ClockUnits.CU_24 ? 0 : 1;
	}

	private static String[] items(int[] ids, int units, int clock, String two) {
		if (ids == null)
			ids = getTickerItems(0);
		if (ids == null)
			return new String[0];
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			out[i] = item(ids[i], units, clock, two);
		return out;
	}

	@Implementation
	protected static String getInfoItemDef(int id) {
		return item(id, units(true), clock(true), lang().getTwoLetters());
	}

	@Implementation
	protected static String getInfoItemAlt(int id) {
		return item(id, units(false), clock(false), lang().getTwoLetters());
	}

	@Implementation
	protected static String getInfoItemState(int id) {
		return item(id, userUnits(), userClock(), lang().getTwoLetters());
	}

	@Implementation
	protected static String[] getInfoItemsDef(int[] ids) {
		return items(ids, units(true), clock(true), lang().getTwoLetters());
	}

	@Implementation
	protected static String[] getInfoItemsAlt(int[] ids) {
		return items(ids, units(false), clock(false), lang().getTwoLetters());
	}

	@Implementation
	protected static String[] getInfoItemsState(int[] ids) {
		return items(ids, userUnits(), userClock(), lang().getTwoLetters());
	}

	@Implementation
	protected static String[] getInfoItemsDefLan(int[] ids, String language) {
		return items(ids, units(true), clock(true), language);
	}

	@Implementation
	protected static String[] getInfoItemsAltLan(int[] ids, String language) {
		return items(ids, units(false), clock(false), language);
	}

	@Implementation
	protected static String[] getInfoItemsStateLan(int[] ids, String language) {
		return items(ids, userUnits(), userClock(), language);
	}

	// ---------------------------------------------------------------- places

	private static final String PLACE = "SELECT g.GeoRefId,g.RegionId,g.Lat,g.Lon,g.%1$s,c.%1$s,g.Population,g.Elevation,"
			+ "g.IATA,g.ICAO,t.TimeZoneStrip FROM tbgeorefid g LEFT JOIN tbcountry c ON g.CountryId = c.CountryId "
			+ "LEFT JOIN tbtzstrip t ON t.GeoRefId = g.GeoRefId WHERE ";

	private static List<Place> places(String where, String... args) {
		List<Place> list = new ArrayList<Place>();
		SQLiteDatabase db = db();
		if (db == null)
			return list;
		Cursor c = db.rawQuery(String.format(Locale.US, PLACE, col()) + where, args);
		while (c.moveToNext()) {
			Place p = new Place();
			p.id = c.getInt(0);
			p.region = c.getInt(1);
			p.lat = c.getDouble(2);
			p.lon = c.getDouble(3);
			p.name = c.isNull(4) ? "" : c.getString(4);
			p.country = c.isNull(5) ? "" : c.getString(5);
			p.population = c.getInt(6);
			p.elevation = c.getInt(7);
			p.iata = c.getString(8);
			p.icao = c.getString(9);
			p.zone = c.getString(10);
			list.add(p);
		}
		c.close();
		return list;
	}

	private static Place placeWhere(String where, String arg) {
		List<Place> list = places(where, arg);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A place by id; -1 and -2 are the departure and the destination. */
	private static Place place(int id) {
		synchronized (LOCK) {
			if (id == -1 || id == -2)
				return flying() ? (id == -1 ? sDep : sDest) : null;
		}
		return placeWhere("g.GeoRefId = ?", "" + id);
	}

	@Implementation
	protected static POIRegionItem[] getWorldClockRegions() {
		List<POIRegionItem> list = new ArrayList<POIRegionItem>();
		SQLiteDatabase db = db();
		if (db != null) {
			Cursor c = db.rawQuery("SELECT DISTINCT r.RegionId,r." + col() + " FROM tbregion r,tbgeorefid g "
					+ "WHERE g.RegionId = r.RegionId AND g.WCPOI = ? ORDER BY r.RegionId", new String[] { "1" });
			while (c.moveToNext())
				list.add(new POIRegionItem(c.getInt(0), c.getString(1)));
			c.close();
		}
		return list.toArray(new POIRegionItem[0]);
	}

	/** The world clock cities of a region, or of all regions for -1, by name. */
	@Implementation
	protected static POICityItem[] getWorldClockCities(int regionId) {
		List<Place> list = regionId == -1 ? places("g.WCPOI = 1 ORDER BY g." + col())
				: places("g.WCPOI = 1 AND g.RegionId = ? ORDER BY g." + col(), "" + regionId);
		POICityItem[] out = new POICityItem[list.size()];
		for (int i = 0; i < out.length; i++) {
			Place p = list.get(i);
			out[i] = new POICityItem(p.id, p.region, (float) p.lat, (float) p.lon, p.name, p.country);
		}
		return out;
	}

	@Implementation
	protected static String georefGetName(int id) {
		Place p = place(id);
		return p == null ? "" : p.name;
	}

	@Implementation
	protected static String georefGetICAO(int id) {
		Place p = place(id);
		return p == null || p.icao == null ? "" : p.icao;
	}

	@Implementation
	protected static float[] georefGetLatLon(int id) {
		Place p = place(id);
		return p == null ? null : new float[] { (float) p.lat, (float) p.lon };
	}

	@Implementation
	protected static String georefGetPopulation(int id) {
		Place p = place(id);
		return spell(InfoID.Population.getId(), lang().getTwoLetters()) + ";" + (p == null ? "" : p.population) + ";";
	}

	@Implementation
	protected static String georefGetElevation(int id, boolean defaultUnits) {
		Place p = place(id);
		boolean metric = units(defaultUnits) == Units.METRIC;
		String two = lang().getTwoLetters();
		return spell(InfoID.Elevation.getId(), two) + ";"
				+ (p == null ? "" : "" + Math.round(metric ? p.elevation : p.elevation / 0.3048)) + ";" + spell(metric ? 61 : 55, two);
	}

	/** Distance from the aircraft: "label;value;unit". */
	@Implementation
	protected static String georefGetDistanceTo(int id, boolean defaultUnits, boolean nautical) {
		int u = units(defaultUnits);
		if (u == Units.NAUTICAL && !nautical)
			u = Units.ENGLISH;
		Place p = place(id);
		String two = lang().getTwoLetters();
		String value = "";
		synchronized (LOCK) {
			if (p != null && flying()) {
				double[] pos = position();
				double nm = distance(pos[0], pos[1], p.lat, p.lon);
				value = "" + Math.round(u == Units.METRIC ? nm * 1.852 : u == Units.NAUTICAL ? nm : nm * 1.150779);
			}
		}
		return spell(InfoID.Distance.getId(), two) + ";" + value + ";"
				+ spell(u == Units.METRIC ? 58 : u == Units.NAUTICAL ? 57 : 56, two);
	}

	@Implementation
	protected static String georefGetDistanceTo(int id, boolean defaultUnits) {
		return georefGetDistanceTo(id, defaultUnits, true);
	}

	/** Local time at a place: "label;value;unit". */
	@Implementation
	protected static String georefGetCurrentTime(int id, boolean is24Hour, boolean timeDuration) {
		Place p = place(id);
		String two = lang().getTwoLetters();
		String[] t = p == null ? new String[] { "", "" }
				: time(utc(), p.zone, is24Hour ? NativeInterface.ClockUnits.CU_24 : NativeInterface.ClockUnits.CU_12, two);
		return spell(InfoID.LocalTime.getId(), two) + ";" + t[0] + ";" + t[1];
	}

	@Implementation
	protected static String georefGetCurrentTime(int id, boolean timeDuration) {
		return georefGetCurrentTime(id, userClock() == 0, timeDuration);
	}

	/** Local date at a place: "label;date;weekday". */
	@Implementation
	protected static String georefGetCurrentDate(int id) {
		Place p = place(id);
		if (p == null)
			return "";
		Locale locale = new Locale(lang().getTwoLetters());
		SimpleDateFormat day = new SimpleDateFormat("MMM d", locale), weekday = new SimpleDateFormat("EEEE", locale);
		day.setTimeZone(TimeZone.getTimeZone(p.zone == null ? "UTC" : p.zone));
		weekday.setTimeZone(day.getTimeZone());
		Date now = new Date(utc());
		return spell(InfoID.Date.getId(), lang().getTwoLetters()) + ";" + day.format(now) + ";" + weekday.format(now);
	}

	/** Day (0), night (1), dawn (2) or dusk (3) at a place, from the sun's height; -1 if unknown. */
	@Implementation
	protected static int getTimePhaseAtGeoRef(int id) {
		Place p = place(id);
		if (p == null)
			return -1;
		long utc = utc();
		double days = utc / 86400000.0;
		double dayOfYear = days % 365.2425;
		double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365.2425 * (dayOfYear + 10)));
		double solarHours = ((days % 1) * 24 + p.lon / 15 + 48) % 24;
		double hourAngle = Math.toRadians((solarHours - 12) * 15);
		double lat = Math.toRadians(p.lat);
		double elevation = Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(decl)
				+ Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle)));
		if (elevation > 0)
			return 0;
		if (elevation < -6)
			return 1;
		return solarHours < 12 ? 2 : 3;
	}

	// ---------------------------------------------------------------- great circle

	/** Great-circle distance in nautical miles. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * Math.asin(Math.sqrt(a)) * 3440.065;
	}

	/** Initial course from the first point to the second, 0-360 degrees. */
	private static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
				Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
		return (b + 360) % 360;
	}

	/** The point at fraction f of the great circle between two points: {lat, lon}. */
	private static double[] interpolate(double lat1, double lon1, double lat2, double lon2, double f) {
		double d = distance(lat1, lon1, lat2, lon2) / 3440.065;
		if (d == 0)
			return new double[] { lat1, lon1 };
		double p1 = Math.toRadians(lat1), l1 = Math.toRadians(lon1), p2 = Math.toRadians(lat2), l2 = Math.toRadians(lon2);
		double a = Math.sin((1 - f) * d) / Math.sin(d), b = Math.sin(f * d) / Math.sin(d);
		double x = a * Math.cos(p1) * Math.cos(l1) + b * Math.cos(p2) * Math.cos(l2);
		double y = a * Math.cos(p1) * Math.sin(l1) + b * Math.cos(p2) * Math.sin(l2);
		double z = a * Math.sin(p1) + b * Math.sin(p2);
		return new double[] { Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)) };
	}
}
