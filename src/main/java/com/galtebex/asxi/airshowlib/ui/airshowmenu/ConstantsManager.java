/*
 * Holds the identifiers and the shared, mutable tables that drive the airshow menus for views,
 * layers and settings. Three enums give each menu entry an integer index and a lookup key. The
 * index selects a slot in parallel static arrays of labels, item states and icon names, and the
 * key matches entries in the custom menu configuration. setupMenuStrings fills the label and state
 * arrays from that configuration and from NativeInterface spellings, so it must run before the
 * getters that read VIEWS_MENU or VIEWS_ENABLED; until then they see empty labels and the initial
 * Grayed or Disabled states. The getters walk the configured Perspectives order and return labels,
 * icon roots or Scenes filtered by quick-select or enabled flags, while getDefaultActiveLayers
 * turns the configured layer flags into a Layers bitmask.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenu;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory.CategoryType;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * All members are static and the arrays are public, so any caller can change their contents and
 * every reader sees the change. Array lengths follow the enum index ranges: 4 settings, 16 layers
 * and 20 views. An index from getValue() outside those ranges would throw
 * ArrayIndexOutOfBoundsException.
 */
public class ConstantsManager {

	/**
	 * Three-way state per menu slot. The getters in this class only test for Disabled, so they
	 * return both Enabled and Grayed entries. After setupMenuStrings succeeds, only the command
	 * center view can be Grayed; before it runs, the initial arrays mark most slots Grayed.
	 */
	public enum ItemState {
		Disabled,
		Enabled,
		Grayed
	}

	/**
	 * Indexes 0 to 3 address SETTINGS_ENABLED, SETTINGS_MENU and SETTINGS_MENU_ICONS. none at
	 * index 0 is the fallback of both lookups, and setupMenuStrings keeps its slot Disabled.
	 */
	public enum AM_SETTINGS {
		none(0, "none"),

		ticker_settings(1, "ticker settings"),

		units_of_measurment(2, "units of measurment"),

		search_for_location(3, "search for location");
		
		/**
		 * _index is the array slot; _key is the name matched, ignoring case, against configuration
		 * keys.
		 */
		private final int _index;
		private final String _key;

		AM_SETTINGS(final int index, final String key) {
			_index = index;
			_key = key;
		}

		public int getValue() {
			return _index;
		}
		public String getKey() {
			return _key;
		}

		/**
		 * Linear scan of values(). An index with no constant, such as 7 or -1, yields none rather
		 * than null or an exception.
		 */
		public static AM_SETTINGS fromInteger(final int value) {
			for (AM_SETTINGS _li : AM_SETTINGS.values()) {
				if (_li.getValue() == value) {
					return _li;
				}
			}
			return none;
		}
		/**
		 * Compares ignoring case, so "Ticker Settings" matches ticker_settings. An unknown key
		 * gives none, and a null key makes compareToIgnoreCase throw NullPointerException.
		 */
		public static AM_SETTINGS fromKey(final String key) {
			for (AM_SETTINGS _li : AM_SETTINGS.values()) {
				if (_li.getKey().compareToIgnoreCase(key) == 0) {
					return _li;
				}
			}
			return none;
		}
	};

	/**
	 * Indexes 0 to 15 address LAYERS_ENABLED and LAYERS_MENU, whose 16 initial entries match this
	 * range. Keys are the names used for the Layers category of the custom menu.
	 * getDefaultActiveLayers maps each constant to its own Layers bit: compass maps to
	 * Layers.AircraftCompass and hud_overlay to Layers.HUDOverlay.
	 */
	public enum AM_LAYERS {

		none(0, "none"),

		distance_to_poi(1, "distance to poi"),

		trackline(2, "trackline"),

		compass(3, "compass"),

		hud_overlay(4, "hud"),

		night(5, "night"),

		miqat(6, "miqat"),

		borders(7, "borders"),

		north_indicator(8, "north indicator"),

		fodors(9, "fodors"),

		pn_cities(10, "pn cities"),

		pn_capitals(11, "pn capitals"),

		pn_land_features(12, "pn land features"),

		pn_water_features(13, "pn water features"),

		pn_airports(14, "pn airports"),

		terrain(15, "terrain");

		/**
		 * Index into the layer arrays, and the key matched against Layers-category items.
		 */
		private final int _index;
		private final String _key;

		AM_LAYERS(final int index, final String key) {
			_index = index;
			_key = key;
		}

		public int getValue() {
			return _index;
		}
		public String getKey() {
			return _key;
		}

		/**
		 * As in AM_SETTINGS, a value with no constant, such as 16, returns none.
		 */
		public static AM_LAYERS fromInteger(final int value) {
			for (AM_LAYERS _li : AM_LAYERS.values()) {
				if (_li.getValue() == value) {
					return _li;
				}
			}
			return none;
		}
		/**
		 * Matching ignores case, so "Trackline" returns trackline; any other unmatched key returns
		 * none.
		 */
		public static AM_LAYERS fromKey(final String key) {
			for (AM_LAYERS _li : AM_LAYERS.values()) {
				if (_li.getKey().compareToIgnoreCase(key) == 0) {
					return _li;
				}
			}
			return none;
		}
	};

	/**
	 * Indexes 0 to 19 address VIEWS_ENABLED, VIEWS_MENU and the three view icon arrays, each of
	 * which has 20 entries. Some keys differ from the constant names: time_zones uses "time zone"
	 * and window_seat uses "panorama", so configuration must use those strings.
	 */
	public enum AM_VIEWS {
		none(0, "none"),

		auto_play(1, "autoplay"),

		flight_preview(2, "flight preview"),

		total_route(3, "total route"),

		landscape(4, "landscape"),

		overhead(5, "overhead"),

		compass(6, "compass"),

		command_center(7, "command center"),

		world_clocks(8, "world clocks"),

		time_zones(9, "time zone"),

		window_seat(10, "panorama"),

		flight_info(11, "flight info"),

		makkah(12, "makkah"),

		flight_info_views(13, "flight info views"),

		test_scene(14, "test scene"),

		global_zoom(15, "global zoom"),

		diagnostics(16, "diagnostics"),

		flight_data(17, "flight data"),

		discovery_info(18, "discovery info"),

		rotating_poi(19, "rotating poi");

		/**
		 * Index into the view arrays, and the key matched against Perspectives-category items.
		 */
		private final int _index;
		private final String _key;

		AM_VIEWS(final int index, final String key) {
			_index = index;
			_key = key;
		}

		public int getValue() {
			return _index;
		}
		public String getKey() {
			return _key;
		}

		/**
		 * A value with no constant, such as 20, returns none.
		 */
		public static AM_VIEWS fromInteger(final int value) {
			for (AM_VIEWS _li : AM_VIEWS.values()) {
				if (_li.getValue() == value) {
					return _li;
				}
			}
			return none;
		}

		/**
		 * Case-insensitive, so "Panorama" resolves to window_seat. An unmatched key resolves to
		 * none, which every getter below skips.
		 */
		public static AM_VIEWS fromKey(final String key) {
			for (AM_VIEWS _li : AM_VIEWS.values()) {
				if (_li.getKey().compareToIgnoreCase(key) == 0) {
					return _li;
				}
			}
			return none;
		}

		/**
		 * Maps a Scenes value to its menu view. Any scene not listed, including Scenes.None,
		 * returns none, and a null scene makes the switch throw NullPointerException. For example,
		 * Scenes.RLI gives compass and Scenes.MidFlight gives landscape.
		 */
		public static AM_VIEWS fromScene(final Scenes scene) {
			switch (scene) {
				case Overhead:
					return overhead;
				case TotalRoute:
					return total_route;
				case MidFlight:
					return landscape;
				case Panorama:
					return window_seat;
				case FlightPreview:
					return flight_preview;
				case Makkah:
					return makkah;
				case CommandCenter:
					return command_center;
				case TimeZoneGlobe:
					return time_zones;
				case RLI:
					return compass;
				case GlobalZoom:
					return global_zoom;
				case WorldClocks:
					return world_clocks;
				case Diagnostics:
					return diagnostics;
				case FlightData:
					return flight_data;
				case DiscoveryInfo:
					return discovery_info;
				case InfoPage:
					return flight_info;
				case FlightInfo:
					return flight_info_views;
				case RotatingPOI:
					return rotating_poi;
				default:
					return none;
			}
		}
		/**
		 * Inverse of fromScene: for every view except none, auto_play and test_scene,
		 * fromScene(toScene(v)) returns v. Those three fall to the default and yield Scenes.None,
		 * so a scene list built from a configuration that includes auto_play would contain
		 * Scenes.None.
		 */
		public static Scenes toScene(final AM_VIEWS view) {
			switch (view) {
				case landscape:
					return Scenes.MidFlight;
				case overhead:
					return Scenes.Overhead;
				case total_route:
					return Scenes.TotalRoute;
				case flight_preview:
					return Scenes.FlightPreview;
				case window_seat:
					return Scenes.Panorama;
				case makkah:
					return Scenes.Makkah;
				case command_center:
					return Scenes.CommandCenter;
				case time_zones:
					return Scenes.TimeZoneGlobe;
				case compass:
					return Scenes.RLI;
				case global_zoom:
					return Scenes.GlobalZoom;
				case world_clocks:
					return Scenes.WorldClocks;
				case diagnostics:
					return Scenes.Diagnostics;
				case flight_data:
					return Scenes.FlightData;
				case discovery_info:
					return Scenes.DiscoveryInfo;
				case flight_info:
					return Scenes.InfoPage;
			case flight_info_views:
				return Scenes.FlightInfo;
			case rotating_poi:
				return Scenes.RotatingPOI;
				default:
					return Scenes.None;
			}
		}
	};

	/**
	 * Log tag, evaluated once to "AirshowMenu.ConstantsManager".
	 */
	private static final String TAG = "AirshowMenu."
									+ ConstantsManager.class.getSimpleName();

	/**
	 * Labels by AM_LAYERS index. They stay empty until setupMenuStrings writes the localized
	 * spelling or the InfoID fallback; slot 0 becomes "none".
	 */
	public static String[] LAYERS_MENU = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

	/**
	 * Starts with slot 0 Disabled and slots 1 to 15 Grayed. A successful setupMenuStrings replaces
	 * each with Enabled or Disabled from the Layers category.
	 */
	public static ItemState[] LAYERS_ENABLED = { ItemState.Disabled, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed,
														ItemState.Grayed, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed,
														ItemState.Grayed, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed,
														ItemState.Grayed, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed };

	/**
	 * Slot 0 is Disabled and slots 1 to 3 are Grayed until setupMenuStrings sets them to Enabled
	 * without consulting configuration.
	 */
	public static ItemState[] SETTINGS_ENABLED = { ItemState.Disabled, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed };

	/**
	 * Settings labels by AM_SETTINGS index, filled by setupMenuStrings with "none" at slot 0.
	 */
	public static String[] SETTINGS_MENU = { "", "", "", "" };

	/**
	 * Twenty labels by AM_VIEWS index. getEnabledViewMenuStrings returns these, so they come back
	 * as empty strings if setupMenuStrings has not run.
	 */
	public static String[] VIEWS_MENU = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

	/**
	 * Initially slots 0 and 14 to 18 are Disabled and the rest Grayed. Before setup, the getters
	 * therefore already exclude test_scene, global_zoom, diagnostics, flight_data and
	 * discovery_info. Every getter checks this array in addition to the per-item configuration
	 * flags.
	 */
	public static ItemState[] VIEWS_ENABLED = { ItemState.Disabled, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed,
													ItemState.Grayed, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed,
													ItemState.Grayed, ItemState.Grayed, ItemState.Grayed, ItemState.Grayed,
													ItemState.Grayed, ItemState.Grayed, ItemState.Disabled, ItemState.Disabled,
													ItemState.Disabled, ItemState.Disabled, ItemState.Disabled, ItemState.Grayed };

	/**
	 * Read only inside setupMenuStrings, when the command center item is enabled: true gives
	 * Enabled and false gives Grayed. Changing it later has no effect on VIEWS_ENABLED until
	 * setupMenuStrings runs again.
	 */
	public static boolean m_bCommandCenterReady = false;

	// The following must be aligned with the above. They defined what files are used for the relevant icons
	public static final String SETTINGS_MENU_ICONS[] = {
		"",
		"ticker_settings.png",
		"units_of_measure.png",
		"search_for_location.png"
	};

	/**
	 * Full icon file names by AM_VIEWS index. VIEWS_MENU_ICONS_ROOT and QUICK_SEL_VIEWS_ICONS
	 * below hold name prefixes ending in an underscore instead. Several views share an image; for
	 * example, indices 14 and 15 reuse the time zones icon and 17 and 18 the landscape icon.
	 * Adding a view needs a new entry at the same index in all three arrays and in VIEWS_MENU and
	 * VIEWS_ENABLED.
	 */
	public static final String VIEWS_MENU_ICONS[] = {
		"",						// "0"	AM_VIEWS.none.getValue() 
		"btn_views_autoplay.png",						// "1"	AM_VIEWS.auto_play.getValue() 
		"btn_views_flight_preview.png",					// "2"	AM_VIEWS.flight_preview.getValue() 
		"btn_views_total_route.png",						// "3"	AM_VIEWS.total_route.getValue() 
		"btn_views_landscape.png",						// "4"	AM_VIEWS.landscape.getValue() 
		"btn_views_overhead.png",						// "5"	AM_VIEWS.overhead.getValue() 
		"btn_views_compass.png",							// "6"	AM_VIEWS.compass.getValue() 
		"btn_views_command_center.png",					// "7"	AM_VIEWS.command_center.getValue() 
		"btn_views_world_clocks.png",					// "8"	AM_VIEWS.world_clocks.getValue() 
		"btn_views_time_zones.png",						// "9"	AM_VIEWS.time_zones.getValue() 
		"btn_views_window_seat.png",							// "10"	AM_VIEWS.window_seat.getValue() 
		"btn_views_flightinfo.png",						// "11"	AM_VIEWS.flight_info.getValue() 
		"btn_views_makkah.png",							// "12"	AM_VIEWS.makkah.getValue() 
		"btn_views_flight_info_views.png",				// "13"	AM_VIEWS.flight_info_views.getValue() 
		"btn_views_time_zones.png",						// "14"	AM_VIEWS.test_scene.getValue() 
		"btn_views_time_zones.png",						// "15"	AM_VIEWS.global_zoom.getValue() 
		"btn_views_autoplay.png",						// "16"	AM_VIEWS.diagnostics.getValue() 
		"btn_views_landscape.png",						// "17"	AM_VIEWS.flight_data.getValue() 
		"btn_views_landscape.png",						// "18"	AM_VIEWS.discovery_info.getValue() 
		"btn_views_rotating_poi.png"					// "19"	AM_VIEWS.rotating_poi.getValue() 		
	};

	// The following must be aligned with the above. They defined what files are used for the relevant icon roots
	public static final String VIEWS_MENU_ICONS_ROOT[] = {
		"",						// "0"	AM_VIEWS.none.getValue() 
		"btn_views_autoplay_",						// "1"	AM_VIEWS.auto_play.getValue() 
		"btn_views_flight_preview_",					// "2"	AM_VIEWS.flight_preview.getValue() 
		"btn_views_total_route_",						// "3"	AM_VIEWS.total_route.getValue() 
		"btn_views_landscape_",						// "4"	AM_VIEWS.landscape.getValue() 
		"btn_views_overhead_",							// "5"	AM_VIEWS.overhead.getValue() 
		"btn_views_compass_",							// "6"	AM_VIEWS.compass.getValue() 
		"btn_views_command_center_",					// "7"	AM_VIEWS.command_center.getValue() 
		"btn_views_world_clocks_",						// "8"	AM_VIEWS.world_clocks.getValue() 
		"btn_views_time_zones_",						// "9"	AM_VIEWS.time_zones.getValue() 
		"btn_views_window_seat_",						// "10"	AM_VIEWS.window_seat.getValue() 
		"btn_views_flightinfo_",						// "11"	AM_VIEWS.flight_info.getValue() 
		"btn_views_makkah_",							// "12"	AM_VIEWS.makkah.getValue() 
		"btn_views_flightinfoviews_",					// "13"	AM_VIEWS.flight_info_views.getValue() 
		"btn_views_time_zones_",						// "14"	AM_VIEWS.test_scene.getValue() 
		"btn_views_time_zones_",						// "15"	AM_VIEWS.global_zoom.getValue() 
		"btn_views_autoplay_",							// "16"	AM_VIEWS.diagnostics.getValue() 
		"btn_views_landscape_",							// "17"	AM_VIEWS.flight_data.getValue() 
		"btn_views_landscape_",							// "18"	AM_VIEWS.discovery_info.getValue() 
		"btn_views_rotating_poi_"						// "19"	AM_VIEWS.rotating_poi.getValue() 
	};


	// The following must be aligned with the above. They defined what files are used for the relevant quick select icons
	public static final String QUICK_SEL_VIEWS_ICONS[] = {
		"",							// "0"	AM_VIEWS.none.getValue() 
		"btn_qs_autoplay_",						// "1"	AM_VIEWS.auto_play.getValue() 
		"btn_qs_flight_preview_",					// "2"	AM_VIEWS.flight_preview.getValue() 
		"btn_qs_total_route_",						// "3"	AM_VIEWS.total_route.getValue() 
		"btn_qs_landscape_",						// "4"	AM_VIEWS.landscape.getValue() 
		"btn_qs_overhead_",							// "5"	AM_VIEWS.overhead.getValue() 
		"btn_qs_compass_",							// "6"	AM_VIEWS.compass.getValue() 
		"btn_qs_command_center_",					// "7"	AM_VIEWS.command_center.getValue() 
		"btn_qs_world_clocks_",						// "8"	AM_VIEWS.world_clocks.getValue() 
		"btn_qs_time_zones_",						// "9"	AM_VIEWS.time_zones.getValue() 
		"btn_qs_window_seat_",						// "10"	AM_VIEWS.window_seat.getValue() 
		"btn_qs_flightinfo_",						// "11"	AM_VIEWS.flight_info.getValue() 
		"btn_qs_makkah_",							// "12"	AM_VIEWS.makkah.getValue() 
		"btn_qs_flight_info_views_",				// "13"	AM_VIEWS.flight_info_views.getValue() 
		"btn_qs_time_zones_",						// "14"	AM_VIEWS.test_scene.getValue() 
		"btn_qs_time_zones_",						// "15"	AM_VIEWS.global_zoom.getValue() 
		"btn_qs_autoplay_",							// "16"	AM_VIEWS.diagnostics.getValue() 
		"btn_qs_landscape_",						// "17"	AM_VIEWS.flight_data.getValue() 
		"btn_qs_landscape_",						// "18"	AM_VIEWS.discovery_info.getValue() 
		"btn_qs_rotating_poi_"						// "19"	AM_VIEWS.rotating_poi.getValue() 
	};

	/**
	 * Builds the labels of the regular, non-quick-select views in the order getOrderedItemList
	 * returns for Perspectives. An entry is kept only if its key resolves to an AM_VIEWS constant,
	 * its menu item is not quick-select, and its VIEWS_ENABLED slot is not Disabled; a Grayed view
	 * is kept. getViewMenuRootNames applies the same filters in the same order, so element i of
	 * both results describes the same view, provided configuration and VIEWS_ENABLED do not change
	 * between the calls.
	 */
	public static Vector<String> getEnabledViewMenuStrings() {
		// The capacity of 10 is only the starting size; the Vector grows past it.
		Vector<String> vec = new Vector<String>(10);

		for (String view : MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CategoryType.Perspectives)) {
			final AM_VIEWS c_view = AM_VIEWS.fromKey(view);
			int index;
			String nativeMenuItem = null;

			// Keys that are not known view names are dropped silently here, before the
			// configuration item is looked up.
			if (c_view == AM_VIEWS.none) continue;

			// Quick-select views are listed by getQuickSelectIconRootNames and
			// getQuickSelectScenes instead, so the two groups never overlap.
			if (MainInitializer.getCustomConfig().getCustomMenu().getMenuItem(CategoryType.Perspectives, view).isQuickSelect() == true) continue;

			index = c_view.getValue();
			// Example: if the command center is enabled in configuration but m_bCommandCenterReady
			// was false during setup, its slot is Grayed and its label is still added.
			if (ConstantsManager.VIEWS_ENABLED[index] != ConstantsManager.ItemState.Disabled) {
				nativeMenuItem = ConstantsManager.VIEWS_MENU[index];
			} else {
				continue;
			}

			vec.add(nativeMenuItem);
		}

		return vec;
	}

	/**
	 * Same walk and filters as getEnabledViewMenuStrings, but returns VIEWS_MENU_ICONS_ROOT
	 * prefixes, giving one icon root at the same position as each returned label.
	 */
	public static Vector<String> getViewMenuRootNames() {
		Vector<String> vec = new Vector<String>(10);

		// The key is resolved again for each item. Nothing here removes repeats, so a key listed
		// twice in the ordered list produces two entries.
		for (String view : MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CategoryType.Perspectives)) {
			final AM_VIEWS c_view = AM_VIEWS.fromKey(view);
			int index;
			String nativeMenuItem = null;

			if (c_view == AM_VIEWS.none) continue;

			if (MainInitializer.getCustomConfig().getCustomMenu().getMenuItem(CategoryType.Perspectives, view).isQuickSelect() == true) continue;

			index = c_view.getValue();
			if (ConstantsManager.VIEWS_ENABLED[index] != ConstantsManager.ItemState.Disabled) {
				nativeMenuItem = ConstantsManager.VIEWS_MENU_ICONS_ROOT[index];
			} else {
				continue;
			}

			vec.add(nativeMenuItem);
		}

		return vec;
	}

	/**
	 * Complement of the regular list: keeps only quick-select views that resolve to a constant and
	 * are not Disabled, and returns their QUICK_SEL_VIEWS_ICONS prefixes in configuration order.
	 * getQuickSelectScenes uses the identical filter, so its i-th Scene matches the i-th prefix
	 * here.
	 */
	public static Vector<String> getQuickSelectIconRootNames() {
		Vector<String> vec = new Vector<String>(3);
		for (String view : MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CategoryType.Perspectives)) {
			final AM_VIEWS c_view = AM_VIEWS.fromKey(view);
			int index;
			String nativeMenuItem = null;

			if (c_view == AM_VIEWS.none) continue;
			// This is the inverted test of getViewMenuRootNames: items not marked quick-select are
			// skipped.
			if (MainInitializer.getCustomConfig().getCustomMenu().getMenuItem(CategoryType.Perspectives, view).isQuickSelect() == false) continue;

			index = c_view.getValue();
			if (ConstantsManager.VIEWS_ENABLED[index] != ConstantsManager.ItemState.Disabled) {
				nativeMenuItem = ConstantsManager.QUICK_SEL_VIEWS_ICONS[index];
			} else {
				continue;
			}

			vec.add(nativeMenuItem);
		}
		return vec;
	}

	/**
	 * Unlike the other icon getters, this one filters on the item's isEnabled flag rather than its
	 * quick-select flag, so it includes both quick-select and regular views. It still returns the
	 * quick-select icon prefixes, and its order and membership match getEnabledtScenes.
	 */
	public static Vector<String> getEnabledIconRootNames() {
		Vector<String> vec = new Vector<String>();
		for (String view : MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CategoryType.Perspectives)) {
			final AM_VIEWS c_view = AM_VIEWS.fromKey(view);
			int index;
			String nativeMenuItem = null;

			if (c_view == AM_VIEWS.none) continue;
			// An item disabled in configuration is skipped even if its VIEWS_ENABLED slot holds a
			// state other than Disabled.
			if (MainInitializer.getCustomConfig().getCustomMenu().getMenuItem(CategoryType.Perspectives, view).isEnabled() == false) continue;

			index = c_view.getValue();
			if (ConstantsManager.VIEWS_ENABLED[index] != ConstantsManager.ItemState.Disabled) {
				nativeMenuItem = ConstantsManager.QUICK_SEL_VIEWS_ICONS[index];
			} else {
				continue;
			}

			vec.add(nativeMenuItem);
		}
		return vec;
	}

	/**
	 * Converts each kept view with AM_VIEWS.toScene, so an auto_play or test_scene item marked
	 * quick-select would appear as Scenes.None.
	 */
	public static Vector<Scenes> getQuickSelectScenes() {
		Vector<Scenes> vec = new Vector<Scenes>(3);
		// The Vector starts at capacity 3 and grows if more quick-select views qualify.
		for (String view : MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CategoryType.Perspectives)) {
			final AM_VIEWS c_view = AM_VIEWS.fromKey(view);
			int index;

			if (c_view == AM_VIEWS.none) continue;
			if (MainInitializer.getCustomConfig().getCustomMenu().getMenuItem(CategoryType.Perspectives, view).isQuickSelect() == false) continue;

			index = c_view.getValue();
			// Same Disabled test as in the icon getter, written as an early continue.
			if (ConstantsManager.VIEWS_ENABLED[index] == ConstantsManager.ItemState.Disabled) continue;

			vec.add(AM_VIEWS.toScene(c_view));
		}
		return vec;
	}
	/**
	 * Returns the Scenes for every configured view that is enabled in configuration and not
	 * Disabled in VIEWS_ENABLED, in configuration order, aligned position by position with
	 * getEnabledIconRootNames.
	 */
	public static Vector<Scenes> getEnabledtScenes() {
		Vector<Scenes> vec = new Vector<Scenes>(3);
		for (String view : MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CategoryType.Perspectives)) {
			final AM_VIEWS c_view = AM_VIEWS.fromKey(view);
			int index;

			if (c_view == AM_VIEWS.none) continue;
			// The isEnabled filter, matching getEnabledIconRootNames rather than the quick-select
			// getters.
			if (MainInitializer.getCustomConfig().getCustomMenu().getMenuItem(CategoryType.Perspectives, view).isEnabled() == false) continue;

			index = c_view.getValue();
			if (ConstantsManager.VIEWS_ENABLED[index] == ConstantsManager.ItemState.Disabled) continue;

			vec.add(AM_VIEWS.toScene(c_view));
		}
		return vec;
	}

	/**
	 * Returns a bitwise OR of Layers values for the layers marked active in the custom menu, or 0
	 * when custom.xml is missing or any step throws. A configuration with no active layer also
	 * gives 0, so callers cannot tell the cases apart from the value. The parsed document is used
	 * only to read the configuration version; the active flags come from MainInitializer's
	 * CustomMenu.
	 */
	public static int getDefaultActiveLayers(boolean exclude_overlays) {
		int _layers = 0;
		try {
			File _file = null;
			// The path is resolved through NativeInterface; from the file itself, only its
			// existence and its version element are used here.
			String _filename = NativeInterface.getResource("asxig/config/custom.xml", false);
			_file = new File(_filename);
			// A missing file is logged and reported as 0, the same value as "no layers active".
			if (!_file.exists()) {
				Log.e(TAG, "getDefaultActiveLayers - Could not find custom.xml - failed to build menu");
				return 0;
			}
			FileInputStream _fis;
			String _data;
			// The whole file is read into a string before parsing, and the stream is closed once
			// reading returns.
			_fis = new FileInputStream(_file);
			_data = StringUtilities.convertStreamToString(_fis);
			_fis.close();

			// A new DocumentBuilder with default factory settings is created on each call.
			DocumentBuilder _db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource _is = new InputSource();
			_is.setCharacterStream(new StringReader(_data));
			_is.setEncoding("UTF-8");
			Document _doc = _db.parse(_is);

			if (_doc == null) {
				Log.e(TAG, "getDefaultActiveLayers - Could not create custom.xml document");
				return 0;
			}
			// Reads the version text with an XPath-style expression. An empty result or "3.3"
			// selects the fixed defaults below instead of the configured flags.
			String _s_version = SystemUtilities.queryXmlDocument(_doc, "//asxi/cfgver");
			if ((_s_version.equals("")) || (_s_version.equals("3.3"))) {
				Log.d(TAG, "getDefaultActiveLayers - Using 3.3 defaults");
				// Fixed mask for those versions: the Trackline, PN_Capitals, PN_Cities and
				// NorthIndicator bits, regardless of the menu. exclude_overlays has no effect on
				// this path.
				return Layers.Trackline.getValue() | Layers.PN_Capitals.getValue() | Layers.PN_Cities.getValue() | Layers.NorthIndicator.getValue();
			}
			Log.d(TAG, "STARTUP ConstantsManager.getDefaultActiveLayers() queryFeatures start");
			// From here on the flags come from the already loaded CustomMenu, not from the
			// document just parsed, so the file and the in-memory menu must describe the same
			// configuration.
			CustomMenu menu = MainInitializer.getCustomConfig().getCustomMenu();

			// Each active layer ORs in its own bit, so the result does not depend on the order of
			// these tests. Example: if only trackline and night are active and exclude_overlays is
			// false, the result is Layers.Trackline.getValue() | Layers.Night.getValue().
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.distance_to_poi.getKey()).isActive()) {
				_layers |= Layers.DistanceToPOI.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.trackline.getKey()).isActive()) {
				_layers |= Layers.Trackline.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.compass.getKey()).isActive()) {
				// The compass layer sets the AircraftCompass bit. This is separate from the
				// AM_VIEWS.compass view, which maps to Scenes.RLI.
				_layers |= Layers.AircraftCompass.getValue();
			}
			// exclude_overlays drops HUDOverlay here and Terrain further down; the flag does not
			// affect any other layer.
			if (! exclude_overlays) {
				if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.hud_overlay.getKey()).isActive()) {
					_layers |= Layers.HUDOverlay.getValue();
				}
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.night.getKey()).isActive()) {
				_layers |= Layers.Night.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.miqat.getKey()).isActive()) {
				_layers |= Layers.Miqat.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.borders.getKey()).isActive()) {
				_layers |= Layers.Borders.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.north_indicator.getKey()).isActive()) {
				_layers |= Layers.NorthIndicator.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.fodors.getKey()).isActive()) {
				_layers |= Layers.Fodors.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_cities.getKey()).isActive()) {
				_layers |= Layers.PN_Cities.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_capitals.getKey()).isActive()) {
				_layers |= Layers.PN_Capitals.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_land_features.getKey()).isActive()) {
					_layers |= Layers.PN_LandFeatures.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_water_features.getKey()).isActive()) {
					_layers |= Layers.PN_WaterFeatures.getValue();
			}
			if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_airports.getKey()).isActive()) {
					_layers |= Layers.PN_Airports.getValue();
			}
			// Second layer controlled by the flag: Terrain is added only when exclude_overlays is
			// false.
			if (! exclude_overlays) {
				if (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.terrain.getKey()).isActive()) {
						_layers |= Layers.Terrain.getValue();
				}
			}
		} catch (Exception e) {
			// Any exception in reading, parsing, the version query or a menu lookup ends here and
			// yields 0, after logging only the message.
			Log.e(TAG, "getDefaultActiveLayers - Exception:" + e.getMessage());
			return 0;
		}

		// Reached only on the configured-flags path; the missing-file, null-document,
		// version-default and exception paths all return before this log.
		Log.d(TAG, "STARTUP ConstantsManager.getDefaultActiveLayers() BOT");

		return _layers;
	}

	/**
	 * Utility function for setting up the menu strings
	 */
	public static boolean setupMenuStrings() {

		// Fills the settings, views and layers arrays in that order and returns true, or logs and
		// returns false at the first exception. Writes go straight into the shared arrays, so a
		// failure partway leaves earlier slots updated and later slots with their previous values.
		// It reads the CustomMenu, the config version, the init config and m_bCommandCenterReady,
		// so it must run again after any of these change for the arrays to reflect them.
		try {
			//
			// Settings
			//
			SETTINGS_ENABLED[AM_SETTINGS.none.getValue()] = ItemState.Disabled;
			// The three settings are enabled unconditionally; no configuration item is consulted.
			SETTINGS_ENABLED[AM_SETTINGS.ticker_settings.getValue()] = ItemState.Enabled;
			SETTINGS_ENABLED[AM_SETTINGS.units_of_measurment.getValue()] = ItemState.Enabled; 
			SETTINGS_ENABLED[AM_SETTINGS.search_for_location.getValue()] = ItemState.Enabled; 


			SETTINGS_MENU[AM_SETTINGS.none.getValue()] = "none"; 

			// This label pattern is used for every entry below: ask NativeInterface for the
			// spelling of the InfoID, and if it is null or empty fall back to that InfoID's
			// getName().
			String nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.TickerSettings.getId()); 
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.TickerSettings.getName(); 
			}
			SETTINGS_MENU[AM_SETTINGS.ticker_settings.getValue()] = nativeMenuItem;

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.UnitsOfMeasurment.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.UnitsOfMeasurment.getName(); 
			}
			SETTINGS_MENU[AM_SETTINGS.units_of_measurment.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.SearchForLocations.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.SearchForLocations.getName(); 
			}
			SETTINGS_MENU[AM_SETTINGS.search_for_location.getValue()] = nativeMenuItem; 

			//
			// Views
			//
	
			CustomMenu menu = MainInitializer.getCustomConfig().getCustomMenu(); 

			// Each view's state comes from isEnabled on the Perspectives item with the view's key,
			// and is only Enabled or Disabled. The command center is the one exception.
			VIEWS_ENABLED[AM_VIEWS.none.getValue()] = ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.auto_play.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.auto_play.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled;
			VIEWS_ENABLED[AM_VIEWS.flight_preview.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_preview.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.total_route.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.total_route.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.landscape.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.landscape.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.overhead.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.overhead.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.compass.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.compass.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 

			// Command center decision: with a config version below 2 and the init config in lite
			// mode, it is Disabled. Otherwise, an item enabled in configuration gives Enabled when
			// m_bCommandCenterReady is true and Grayed when false, and a disabled item gives
			// Disabled. Example: version 3, item enabled, not ready and isOMAP() false gives
			// Grayed.
			if (MainInitializer.getCfgVer() < 2 && MainApp.getInitCfg().isCommandCenterLite()) { VIEWS_ENABLED[AM_VIEWS.command_center.getValue()] = ItemState.Disabled; }
			else {
				VIEWS_ENABLED[AM_VIEWS.command_center.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.command_center.getKey()).isEnabled()) ?
						m_bCommandCenterReady ? ItemState.Enabled : ItemState.Grayed : ItemState.Disabled;
				// This override runs after the ternary, so when isOMAP() is true it replaces
				// Enabled and Grayed alike with Disabled.
				if (HardwareCapabilities.isOMAP())
					VIEWS_ENABLED[AM_VIEWS.command_center.getValue()] = ItemState.Disabled;
			}

			VIEWS_ENABLED[AM_VIEWS.world_clocks.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.world_clocks.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.time_zones.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.time_zones.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.window_seat.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.window_seat.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			VIEWS_ENABLED[AM_VIEWS.flight_info.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_info.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled; 
			// Below config version 2, the makkah view is Disabled without reading its menu item.
			if (MainInitializer.getCfgVer() < 2) { 
				VIEWS_ENABLED[AM_VIEWS.makkah.getValue()] = ItemState.Disabled;
			} else {
				// From version 2 upward, makkah follows its menu item like the other views.
				VIEWS_ENABLED[AM_VIEWS.makkah.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.makkah.getKey()).isEnabled()) ?
					ItemState.Enabled : ItemState.Disabled;
			}
			VIEWS_ENABLED[AM_VIEWS.flight_info_views.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_info_views.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled;
			VIEWS_ENABLED[AM_VIEWS.test_scene.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.test_scene.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled;
			VIEWS_ENABLED[AM_VIEWS.global_zoom.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.global_zoom.getKey()).isEnabled()) ?
																ItemState.Enabled : ItemState.Disabled;

			VIEWS_ENABLED[AM_VIEWS.diagnostics.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.diagnostics.getKey()).isEnabled()) ?
					ItemState.Enabled : ItemState.Disabled;
			VIEWS_ENABLED[AM_VIEWS.flight_data.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_data.getKey()).isEnabled()) ?
					ItemState.Enabled : ItemState.Disabled;
			VIEWS_ENABLED[AM_VIEWS.discovery_info.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.discovery_info.getKey()).isEnabled()) ?
					ItemState.Enabled : ItemState.Disabled;
			VIEWS_ENABLED[AM_VIEWS.rotating_poi.getValue()] = (menu.getMenuItem(CategoryType.Perspectives, AM_VIEWS.rotating_poi.getKey()).isEnabled()) ?
					ItemState.Enabled : ItemState.Disabled;


			// Slot 0 gets the literal label "none". The getters never return it, because they skip
			// any key that resolves to AM_VIEWS.none.
			VIEWS_MENU[AM_VIEWS.none.getValue()] = "none"; 
			// Some view constants pair with differently named InfoIDs, such as world_clocks with
			// ASMV_Workclocks and flight_info with FlightInformation; keep these pairings when
			// editing.
			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_AutoPlay.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_AutoPlay.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.auto_play.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_FlightPreview.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_FlightPreview.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.flight_preview.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_TotalRoute.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_TotalRoute.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.total_route.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_Landscape.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_Landscape.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.landscape.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_Overhead.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_Overhead.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.overhead.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_Compass.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_Compass.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.compass.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_CommandCenter.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_CommandCenter.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.command_center.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_Workclocks.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_Workclocks.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.world_clocks.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_TimeZones.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_TimeZones.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.time_zones.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_WindowSeat.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_WindowSeat.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.window_seat.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.FlightInformation.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.FlightInformation.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.flight_info.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.Mecca.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.Mecca.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.makkah.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_TestScene.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_TestScene.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.test_scene.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_GlobalZoom.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_GlobalZoom.getName(); 
			}
			VIEWS_MENU[AM_VIEWS.global_zoom.getValue()] = nativeMenuItem;

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_Diagnostics.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_Diagnostics.getName();
			}
			VIEWS_MENU[AM_VIEWS.diagnostics.getValue()] = nativeMenuItem;

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_FlightData.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_FlightData.getName();
			}
			VIEWS_MENU[AM_VIEWS.flight_data.getValue()] = nativeMenuItem;

			// discovery_info and flight_info_views get fixed English labels with no spelling
			// lookup, so they do not change with the native spellings.
			VIEWS_MENU[AM_VIEWS.discovery_info.getValue()] = "Discovery Info";

			VIEWS_MENU[AM_VIEWS.flight_info_views.getValue()] = "Flight Info Views";

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASMV_RotatingPOI.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASMV_RotatingPOI.getName();
			}
			VIEWS_MENU[AM_VIEWS.rotating_poi.getValue()] = nativeMenuItem;

			//
			// Layers
			//
			menu = MainInitializer.getCustomConfig().getCustomMenu(); 

			// Layers follow the same rule as views: isEnabled on the Layers item gives Enabled,
			// otherwise Disabled, so after a full run no layer slot remains Grayed.
			LAYERS_ENABLED[AM_LAYERS.none.getValue()] = ItemState.Disabled; 
			LAYERS_ENABLED[AM_LAYERS.distance_to_poi.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.distance_to_poi.getKey()).isEnabled()) ? 
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.trackline.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.trackline.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.compass.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.compass.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.hud_overlay.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.hud_overlay.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.night.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.night.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.miqat.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.miqat.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.borders.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.borders.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.north_indicator.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.north_indicator.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.fodors.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.fodors.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.pn_cities.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_cities.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.pn_capitals.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_capitals.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.pn_land_features.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_land_features.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.pn_water_features.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_water_features.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.pn_airports.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_airports.getKey()).isEnabled()) ?
																	ItemState.Enabled : ItemState.Disabled;	
			LAYERS_ENABLED[AM_LAYERS.terrain.getValue()] = (menu.getMenuItem(CategoryType.Layers, AM_LAYERS.terrain.getKey()).isEnabled()) ?
					ItemState.Enabled : ItemState.Disabled;

			// Layer labels use the same spelling lookup with a getName() fallback, one for each
			// AM_LAYERS slot from 1 to 15.
			LAYERS_MENU[AM_LAYERS.none.getValue()] = "none";

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_DistanceToPOI.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_DistanceToPOI.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.distance_to_poi.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Trackline.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Trackline.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.trackline.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Compass.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Compass.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.compass.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_HUD.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_HUD.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.hud_overlay.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Night.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Night.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.night.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Miqat.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Miqat.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.miqat.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Borders.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Borders.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.borders.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_NorthIndicator.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_NorthIndicator.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.north_indicator.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Fodors.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Fodors.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.fodors.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_PN_Cities.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_PN_Cities.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.pn_cities.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_PN_Capitals.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_PN_Capitals.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.pn_capitals.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_PN_LandFeatures.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_PN_LandFeatures.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.pn_land_features.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_PN_WaterFeatures.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_PN_WaterFeatures.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.pn_water_features.getValue()] = nativeMenuItem; 

			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_PN_Airports.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_PN_Airports.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.pn_airports.getValue()] = nativeMenuItem;
			
			// Terrain is the last layer slot, 15, matching the last entries of LAYERS_ENABLED and
			// LAYERS_MENU.
			nativeMenuItem = NativeInterface.getInfoSpelling(InfoID.ASML_Terrain.getId());
			if (nativeMenuItem == null || nativeMenuItem.length() == 0) {
				nativeMenuItem = InfoID.ASML_Terrain.getName(); 
			}
			LAYERS_MENU[AM_LAYERS.terrain.getValue()] = nativeMenuItem; 

		} catch (Exception _e) {
			// Only the message is logged, without the stack trace. false tells the caller that the
			// arrays may be only partly updated.
			Log.e(TAG, _e.getMessage());
			return false;
		}

		return true;
	}

}
