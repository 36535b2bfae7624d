/*
 * Defines how application-state changes are announced and described. Listeners get one callback
 * carrying the new ApplicationState and an int mask built from ChangeTypes bits. The nested enums
 * give names to view modes, scenes, map layers, ticker options, feed status, tab navigation and
 * autoplay changes. Each enum wraps an int code read with getValue, and those with fromInteger
 * scan values() and return a fixed default constant when no code matches. Scenes also converts
 * between its own IDs, external mode IDs and AM_VIEWS menu keys. The mutable holders
 * AutoplayState, AutoplayTickerState, UserSettings and TabNavState turn raw ints and string arrays
 * from their constructors into these enums and lists.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import android.graphics.Point;

import com.galtebex.asxi.airshowlib.KeyMap.Function;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implemented by components that react to state changes. The single callback receives the whole
 * new state plus a mask of what changed, so a listener can ignore calls whose mask has none of the
 * bits it handles.
 */
public interface StateChangeListener
{

    /**
     * Called when there is a change in application state.
     * 
     * @param newState
     *            An ApplicationState object containing information about the changed state.
     * @param changeType
     *            A bitmask of ChangeTypes to indicate which states changed.
     */
    void onStateChanged(ApplicationState newState, final int changeType);

    /**
     * Bit values for the changeType mask passed to onStateChanged. Several can be OR-ed into one
     * call; for example Scene | Layer = 0x2 | 0x4 = 0x6. A listener tests a single change with
     * (changeType & Layer.getValue()) != 0.
     */
    public enum ChangeTypes
    {
        ViewMode(0x00000001),
        Scene(0x00000002),
        Layer(0x00000004),
        UIElements(0x00000008),
        Settings_Units(0x00000100),
        Settings_ClockUnits(0x00000200),
        Settings_RLI(0x00000400),
        Settings_Language(0x00000800),
        Settings_Menu(0x00001000),
        Settings_Ticker(0x00002000),
        Autoplay(0x00004000),
        /**
         * Settings_All spans many bits, so one mask can report a broad settings change in a single
         * call. ANDing a mask with it gives a nonzero result when the two share any bit.
         */
        Settings_All(0x00F63F04),
        FlightDataStatus(0x00008000),
        StateData(0x00010000),
        Settings_Timezones(0x00020000),
        Settings_CCGaugeSelections(0x00040000),
        ChangeType_SceneState(0x00080000),
        Settings_Makkah(0x00100000),
        Settings_Departure(0x00200000),
        Settings_Rotating_POI(0x00300000),
        Settings_WorldClocks(0x00400000),
        Settings_DefaultAcType(0x00800000),
        TabNav(0x01000000),
        Settings_Scripting(0x02000000)
        ;
        /**
         * Holds the mask value that getValue returns. Constants are meant to be compared through
         * this value, not through ordinal(), because the values are not sequential.
         */
        private final int _index;
    
        ChangeTypes(int index)
        {
            _index = index;
        }
    
        public int getValue()
        {
            return _index;
        }
    }
	/**
	 * Bit flags for gauge selections, combined into the int that UserSettings stores via
	 * setCCGaugeSelections. For example, PitchAndRoll plus Heading gives 0x1 | 0x4 = 0x5.
	 */
	public enum CCGaugeSelections
	{
		PitchAndRoll(0x00000001),
		Airspeed(0x00000002),
		Heading(0x00000004),
		Altimeter(0x00000008),
		VerticalSpeed(0x00000010),
		;
		
		private final int _index;
	
		CCGaugeSelections(int index)
		{
			_index = index;
		}
	
		public int getValue()
		{
			return _index;
		}
	}
	
    /**
     * Map layer bit flags, OR-ed into the active-layers int of UserSettings. For example,
     * Trackline and Night active gives 0x2 | 0x10 = 0x12. None is zero, so OR-ing it changes
     * nothing and ANDing with it is always zero, which means it cannot be tested as a flag.
     */
    public enum Layers
    {
        None(0x00000000),
        DistanceToPOI(0x00000001),
        Trackline(0x00000002),
        AircraftCompass(0x00000004),
        HUDOverlay(0x00000008),
        Night(0x00000010),
        Miqat(0x00000020),
        Borders(0x00000040),
        NorthIndicator(0x00000080),
        Fodors(0x00000100),
        PN_Cities(0x00000200),
        PN_Capitals(0x00000400),
        PN_LandFeatures(0x00000800),
        PN_WaterFeatures(0x00001000),
        PN_Airports(0x00002000),
        Terrain(0x00004000),
        ;

        private final int _index;

        Layers(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }
    }

    /**
     * Sequential view-mode codes, not bit flags, so exactly one mode applies at a time.
     */
    public enum ViewModes
    {
        Inseat_Autoplay(0),
        Overhead_Autoplay(1),
        Interactive(2),
        Diagnostic(3),
        CommandCenter(4),
        ;

        private final int _index;

        ViewModes(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }

        /**
         * Scans values() for a matching code. Any unmatched code, such as 7 or -1, falls back to
         * Inseat_Autoplay instead of throwing, so callers cannot tell a bad code from a real
         * Inseat_Autoplay.
         */
        public static ViewModes fromInteger(int value)
        {
            for (ViewModes mode : values())
            {
                if (mode.getValue() == value)
                {
                    return mode;
                }
            }
            return Inseat_Autoplay;
        }
    }

    /**
     * Each scene pairs its numeric ID with the AM_VIEWS menu entry that shows it, or null when it
     * has no menu entry. Ticker content types use a separate range starting at 100.
     */
    public enum Scenes
    {
        /**
         * Unknown uses -1 so it cannot clash with any real ID. It is the fallback of fromModeId
         * and fromVenueMediaIdString, but not of fromInteger.
         */
        Unknown(-1, null),
        None(0, AM_VIEWS.auto_play),
        MidFlight(1, AM_VIEWS.landscape),
        Overhead(2, AM_VIEWS.overhead),
        TotalRoute(3, AM_VIEWS.total_route),
        FlightPreview(4, AM_VIEWS.flight_preview),
        Panorama(5, AM_VIEWS.window_seat),
        TimeZoneGlobe(6, AM_VIEWS.time_zones),
        RLI(7, AM_VIEWS.compass),
        GlobalZoom(8, AM_VIEWS.global_zoom),
        WorldClocks(9, AM_VIEWS.world_clocks),
        InfoPage(10, AM_VIEWS.flight_info),
        Image(11, null),
        Roaming(12, null),
        Diagnostics(13, AM_VIEWS.diagnostics),
        FlightData(14, AM_VIEWS.flight_data),
        FlightDataUnavailable(15, null),
        TestScene(16, null),
        HighestRes(17, null),
        CommandCenter(18, AM_VIEWS.command_center),
        Makkah(19, AM_VIEWS.makkah),
        DiscoveryInfo(20, null),
        Video(21, null),
        FlightDemo(22, null),
        Waypoints(23, null),
        Miqat(24, null),
        StreetMaps(25, null),
        SpinningGlobe(26, null),
        DayNightGlobe(27, null),
        ImageURL(28, null),
        FlightInfo(29, null),
        RotatingPOI(30, AM_VIEWS.rotating_poi),
                
        //Ticker Content Types
        Ticker_None(100, null),
        Ticker_Fd(101, null),
        Ticker_Image(102, null),
        Ticker_Custom(103, null),
        ;

        private final int _index;
		/**
		 * Null for scenes without a menu view. Every non-null AM_VIEWS value here belongs to one
		 * scene only, so the key lookup in fromVenueMediaIdString is one-to-one for those scenes.
		 */
		private final AM_VIEWS _menuViewItem;

        Scenes(int index, AM_VIEWS item)
        {
            _index = index;
			_menuViewItem = item;
        }

        public int getValue()
        {
            return _index;
        }

        /*
         * Returns the Scene that corresponds to the given integer index (representing the
         * current scene ID), or None if there is no match.
         */
        public static Scenes fromInteger(int value)
        {
            for (Scenes scene : values())
            {
                if (scene.getValue() == value)
                {
                    return scene;
                }
            }
            // Unmatched IDs yield None rather than Unknown. For example, fromInteger(50) returns
            // None, while fromInteger(-1) returns Unknown because Unknown is among values().
            return None;
        }

        /**
         * Maps external numeric mode IDs to scenes. For example, fromModeId(1087) returns
         * Panorama, and 1064 returns None. Any ID not listed gives Unknown, so scenes with no mode
         * ID, such as MidFlight, can never come out of this method.
         */
        public static Scenes fromModeId(int modeId)
        {
            switch (modeId)
            {
            case 1012:
                return TotalRoute;
            case 1015:
                return Overhead;
            case 1057:
                return FlightPreview;
            case 1064:
                return None;
            case 1080:
                return Image;
            case 1087:
                return Panorama;
            case 1060:
                return GlobalZoom;
            case 1061:
                return RLI;
            case 1094:
                return InfoPage;
            case 1095:
                return TimeZoneGlobe;
            case 1096:
                return DayNightGlobe;
            case 1097:
                return WorldClocks;
            case 1098:
                return CommandCenter;
            case 1099:
                return Makkah;
            case 1100:
                return RotatingPOI;
            default:
                return Unknown;
            }
        }

		/*
		 * Returns the AM_VIEWS key for this Scene, or an empty string if it has none.
		 */
		public String toVenueMediaIdString()
		{
		    // The null check is required because many scenes carry no menu view. Those return an
		    // empty string rather than throwing.
		    if (_menuViewItem != null)
		        return _menuViewItem.getKey();
		    else
		        return "";
		}

        /*
         * Returns the Scene whose AM_VIEWS corresponds to the given key string.
         */
        public static Scenes fromVenueMediaIdString(String value)
        {
            // AM_VIEWS.fromKey resolves the key, then the loop returns the first declared scene
            // whose view is the same instance. If the resolved view were null, the first null-view
            // scene, Unknown, would match.
            AM_VIEWS view = AM_VIEWS.fromKey(value);
            for (Scenes value2 : values())
            {
                if (value2._menuViewItem == view)
                {
                    return value2;
                }
            }
            return Unknown;
        }
		
        /**
         * Returns the mode ID as a string, the counterpart of fromModeId for most scenes. For
         * example, TotalRoute (3) gives "1012", and fromModeId(1012) returns TotalRoute. MidFlight
         * (1) and FlightPreview (4) both give "1057", which fromModeId maps to FlightPreview. Any
         * index without a case returns an empty string.
         */
        public String toVenueModeId()
        {
            String ret = "";

            switch (_index)
            {
            case 1:
                ret = "1057";
                break;
            case 2:
                ret = "1015";
                break;
            case 3:
                ret = "1012";
                break;
            case 4:
                ret = "1057";
                break;
            case 5:
                ret = "1087";
                break;
            case 6:
                ret = "1095";
                break;
            case 7:
                ret = "1061";
                break;
            case 8:
                ret = "1060";
                break;
            case 9:
                ret = "1097";
                break;
            case 10:
                ret = "1094";
                break;
            case 11:
                ret = "1080";
                break;
            case 13:
                ret = "";
                break;
            case 18:
                ret = "1098";
                break;
            case 19:
                ret = "1099";
                break;
            case 27:
                ret = "1096";
                break;
            case 30:
                ret = "1100";
                break;
            default:
                ret = "";
                break;
            }

            return ret;
        }

        /**
         * Overrides Enum.toString, so logging and string concatenation show these labels instead
         * of constant names. Unknown (-1) has no case and keeps "unknown". DayNightGlobe prints
         * "Day/Night Globe", so passing toString output to Enum.valueOf would throw
         * IllegalArgumentException for that scene.
         */
        public String toString()
        {
            String ret = "unknown";

            switch (_index)
            {
            case 0:
                ret = "None";
                break;
            case 1:
                ret = "MidFlight";
                break;
            case 2:
                ret = "Overhead";
                break;
            case 3:
                ret = "TotalRoute";
                break;
            case 4:
                ret = "FlightPreview";
                break;
            case 5:
                ret = "Panorama";
                break;
            case 6:
                ret = "TimeZoneGlobe";
                break;
            case 7:
                ret = "RLI";
                break;
            case 8:
                ret = "GlobalZoom";
                break;
            case 9:
            	ret = "WorldClocks";
            	break;
            case 10:
                ret = "InfoPage";
                break;
            case 11:
                ret = "Image";
                break;
            case 12:
                ret = "Roaming";
                break;
            case 13:
                ret = "Diagnostics";
                break;
            case 14:
                ret = "FlightData";
                break;
            case 15:
                ret = "FlightDataUnavailable";
                break;
            case 16:
                ret = "TestScene";
                break;
            case 17:
                ret = "HighestRes";
                break;
            case 18:
                ret = "CommandCenter";
                break;
            case 19:
                ret = "Makkah";
                break;
            case 20:
                ret = "DiscoveryInfo";
                break;
            case 21:
                ret = "Video";
                break;
            case 22:
                ret = "FlightDemo";
                break;
            case 23:
                ret = "Waypoints";
                break;
            case 24:
                ret = "Miqat";
                break;
            case 25:
                ret = "StreetMaps";
                break;
            case 26:
                ret = "SpinningGlobe";
                break;
            case 27:
                ret = "Day/Night Globe";
                break;
            case 28:
                ret = "ImageURL";
                break;
            case 29:
                ret = "FlightInfo";
                break;
            case 30:
                ret = "RotatingPOI";
                break;
            case 100:
                ret = "Ticker_None";
                break;
            case 101:
                ret = "Ticker_Fd";
                break;
            case 102:
                ret = "Ticker_Image";
                break;
            case 103:
                ret = "Ticker_Custom";
                break;
            }

            return ret;
        }
    }

    /**
     * Describes how the current scene is being driven. toString returns the readable description
     * rather than the constant name; for example, MoveTo prints "Move To Script".
     */
    public enum SceneState
    {
        Unknown(0, "Unknown"),
        Script(1, "Animated Script"),
        MoveTo(2, "Move To Script"),
        AircraftCentric(3, "Aircraft Centric"),
        Roaming(4, "Roaming"),
        ;

        private final int _index;
        private final String _desc;

        SceneState(int index, String description)
        {
            _index = index;
            _desc = description;
        }

        public int getValue()
        {
            return _index;
        }

        public String toString()
        {
            return _desc;
        }

        /*
         * Returns the SceneState that corresponds to the given integer index.
         */
        public static SceneState fromInteger(int value)
        {
            for (SceneState state : values())
            {
                if (state.getValue() == value)
                {
                    return state;
                }
            }
            // Any code with no matching constant becomes Unknown, whose own code is 0.
            return SceneState.Unknown;
        }
    }

    /**
     * Status of the flight-data feed. Each status carries a display text that toString returns.
     */
    public enum FlightDataStatus
    {
        Unknown(0, "Unknown"),
        OK(1, "OK"),
        NoConnection(2, "No Connection"),
        NoUDPPackets(3, "No UDP Packets"),
        NoPositionOrHeading(4, "No Position Or Heading"),
        NoGroundSpeedOrAltitude(5, "No Ground Speed Or Altitude"),
        NoDestination(6, "No Destination"),
        ;

        private final int _index;

        private final String _desc;

        FlightDataStatus(int index, String description)
        {
            _index = index;
            _desc = description;
        }

        public int getValue()
        {
            return _index;
        }

        public String toString()
        {
            return _desc;
        }

        public static FlightDataStatus fromInteger(int value)
        {
            for (FlightDataStatus status : values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }

            // An unmatched code is logged as a warning and then returned as OK, not Unknown. For
            // example, fromInteger(9) logs a warning and returns OK, so callers see OK for values
            // they cannot parse.
            Log.w("Airshow", "FlightDataStatus.FlightDataStatus failed to parse value %d", value);

            return FlightDataStatus.OK;
        }
    }

    /**
     * Tab navigation targets grouped by numeric range: 0-999 for control actions, 1000-1999 for UI
     * items and 2000-2999 for native items. The is* helpers classify purely by range, so a new
     * constant must get a value inside the right band.
     */
    public enum TabNavType
    {
        //Control items: 0-999
        None(0),
        Default(1),
        Back(2),
        Auto(3),
        
        //UI items: 1000-1999
        Menu(1000),
        ExitButton(1001),
        CommandCenter(1002),
        WorldClocks(1003),
        PoiPanel(1004),
        PoiSelector(1005),
        StreetMaps(1006),
        
        //Native items: 2000-2999
        NorthIndicator(2000),
        MapMode(2001),
        NavPanel(2002),
        HelpPanel(2004),
        WindowSeatMode(2005),
        TimezoneGlobe(2006),
        Makkah(2007),
        MapPois(2008),
        ;

        private final int _index;

        TabNavType(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }
        
        public boolean isControl()
        {
            // The lower bound of 0 excludes negative codes. For example, Back (2) is a control
            // item and Menu (1000) is not.
            return _index >= 0 && _index < 1000;
        }
        
        public boolean isUI()
        {
            return _index >= 1000 && _index < 2000;
        }
        
        public boolean isNative()
        {
            // For example, MapMode (2001) is native and not UI. A code of 3000 or higher would
            // fall into no group, and all three helpers would return false.
            return _index >= 2000 && _index < 3000;
        }

        /*
         * Returns the TabNavType that corresponds to the given integer index.
         */
        public static TabNavType fromInteger(int value)
        {
            for (TabNavType type : values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }
            // Unmatched codes become None. Because None's code is 0, isControl returns true for
            // it.
            return TabNavType.None;
        }
    }

    /**
     * Bit flags for on-screen UI elements, combined into an int mask in the same way as
     * ChangeTypes. For example, Ticker plus Menu gives 0x1 | 0x2 = 0x3.
     */
    public enum UIElements
    {
        Ticker(0x00000001),
        Menu(0x00000002),
        ModeIcons(0x00000008),
        POIPanel(0x00000010),
        CitySelectorList(0x00000020),
        PortraitOverlay(0x00000040),
        InteractiveOnlyElements(0x00000080),
        ;

        private final int _index;

        UIElements(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }
    }

    /**
     * Mutable snapshot of autoplay playback: a mask of what changed, unit and language choices,
     * duration, scene data and scene. It is declared inside an interface, so it is implicitly
     * public static and can be created without an outer instance.
     */
    public class AutoplayState
    {
        /**
         * OR of AutoplayChanges values naming which parts of this state changed. It is read back
         * with getChanges.
         */
        int _bitChanged;
        boolean _defaultUnit;
        int _langId;
        /**
         * Language IDs cycled during autoplay. The array is stored by reference as passed. Its
         * count is kept separately in _apNumLangsCycling and is not checked against the array
         * length.
         */
        int[] _apLangsCycling;
        int _apNumLangsCycling;
        int _duration;
        String _data;
        Scenes _scene;
        boolean _showTicker;

        public AutoplayState(int bitChanged, boolean defaultUnit, int langId, int[] apLangsCycling, int apNumLangsCycling, int duration, String data, int sceneId, boolean showTicker)
        {
            _bitChanged = bitChanged;
            _defaultUnit = defaultUnit;
            _langId = langId;
            _apLangsCycling = apLangsCycling;
            _apNumLangsCycling = apNumLangsCycling;
            _duration = duration;
            _data = data;
            // Converts the raw scene ID through Scenes.fromInteger, so an unknown ID becomes None
            // rather than Unknown.
            _scene = Scenes.fromInteger(sceneId);
            _showTicker = showTicker;
        }

        /**
         * This overload takes a Scenes value directly and does not set _showTicker. The field
         * stays at its default of false, so isTickerShown returns false until setShowTicker is
         * called.
         */
        public AutoplayState(int bitChanged, boolean defaultUnit, int langId, int[] apLangsCycling, int apNumLangsCycling, int duration, String data, Scenes scene)
        {
            _bitChanged = bitChanged;
            _defaultUnit = defaultUnit;
            _langId = langId;
            _apLangsCycling = apLangsCycling;
            _apNumLangsCycling = apNumLangsCycling;
            _duration = duration;
            _data = data;
            _scene = scene;
        }

        public int getChanges()
        {
            return _bitChanged;
        }

        public void setBitChanged(int bitChanged)
        {
            _bitChanged = bitChanged;
        }

        public boolean isDefaultUnit()
        {
            return _defaultUnit;
        }

        public void setDefaultUnit(boolean defaultUnit)
        {
            _defaultUnit = defaultUnit;
        }

        public int getLangId()
        {
            return _langId;
        }

        public void setLangId(int langId)
        {
            _langId = langId;
        }

        public int[] getAPLangsCycling()
        {
            return _apLangsCycling;
        }

        public void setAPLangsCycling(int[] apLangsCycling)
        {
            _apLangsCycling = apLangsCycling;
        }

        public int getAPNumLangsCycling()
        {
            return _apNumLangsCycling;
        }

        public void setAPNumLangsCycling(int apNumLangsCycling)
        {
            _apNumLangsCycling = apNumLangsCycling;
        }

        public int getDuration()
        {
            return _duration;
        }

        public void setDuration(int duration)
        {
            _duration = duration;
        }

        public String getData()
        {
            // Replaces null with an empty string on first read, so this getter never returns null,
            // even when the constructor received null.
            if (_data == null) _data = "";
            return _data;
        }

        public void setData(String data)
        {
            // Normalizes null the same way as getData, so the stored value is never null after
            // this call.
            _data = (data == null) ? "" : data;
        }

        public Scenes getScene()
        {
            return _scene;
        }

        public void setScene(Scenes scene)
        {
            _scene = scene;
        }

		public void setShowTicker(boolean showTickerState)
		{
			_showTicker = showTickerState;
		}

        public boolean isTickerShown()
        {
            return _showTicker;
        }
    }
	/**
	 * Holds the duration, data and scene of one autoplay ticker item. As in AutoplayState, the
	 * scene ID goes through Scenes.fromInteger, and getData never returns null.
	 */
	public class AutoplayTickerState
    {
        int _duration;
        String _data;
        Scenes _scene;

        public AutoplayTickerState(int duration, String data, int sceneId)
        {
            _duration = duration;
            _data = data;
            _scene = Scenes.fromInteger(sceneId);
        }

        public int getDuration()
        {
            return _duration;
        }

        public void setDuration(int duration)
        {
            _duration = duration;
        }

        public String getData()
        {
            if (_data == null) _data = "";
            return _data;
        }

        public void setData(String data)
        {
            _data = (data == null) ? "" : data;
        }

        public Scenes getScene()
        {
            return _scene;
        }

        public void setScene(Scenes scene)
        {
            _scene = scene;
        }

    }
    /**
     * User-chosen display settings. Several are ints holding codes or masks: active layers are a
     * Layers bit mask and gauge selections a CCGaugeSelections bit mask. Ticker and aircraft-type
     * options are stored as enums.
     */
    public class UserSettings
    {
        private int _displayUnits;
        private int _clockUnits;
        private int _rliCity1;
        private int _rliCity2;
        /**
         * Neither constructor sets this field, so it stays 0 until setRotatingPOI is called.
         */
        private int _rotatingPOICity;
        private String _rotatingPOIFileName;
        private int _makkahCity;
        private boolean _scriptingEnable;
        private int _activeLayers;
        private String _language;
        private boolean _menuOnRight;
        private TickerVisibility _tickerVisibility;
        private TickerSpeed _tickerSpeed;
        private TickerPosition _tickerPosition;
        /**
         * Time-zone cities. This is null if the first constructor received null, and
         * setTimeZoneCity and getTimeZoneCityStrings both need it non-null.
         */
        private List<POIData> _tzCities;
        private int _ccGaugeSelections;
        private int _departureGeoRefId;
        private List<Integer> _wcCities;
        private DefaultAcType _defaultAcType;

        /**
         * Stores the given enums and lists by reference. The defaults assigned first are all
         * overwritten below, except _scriptingEnable (false) and _rotatingPOIFileName (an empty
         * string), which no parameter sets.
         */
        public UserSettings(int displayUnits,
                            int clockUnits,
                            int rliCity1,
                            int rliCity2,
                            int makkahCity,
                            int activeLayers,
                            String language,
                            boolean menuOnRight,
                            TickerVisibility tickerVisibility,
                            TickerSpeed tickerSpeed,
                            TickerPosition tickerPosition,
                            List<POIData> tzCities,
                            int gaugeSelections,
                            int departureGeoRefId,
                            List<Integer> wcCities, 
                            DefaultAcType defaultAcType)
        {
            _tzCities = null;
            _departureGeoRefId = -1;
            _wcCities = null;
            _scriptingEnable = false;
            _rotatingPOIFileName = "";
            
            _displayUnits = displayUnits;
            _clockUnits = clockUnits;
            _rliCity1 = rliCity1;
            _rliCity2 = rliCity2;
            _makkahCity = makkahCity;
            _activeLayers = activeLayers;
            _language = language;
            _menuOnRight = menuOnRight;
            _tickerVisibility = tickerVisibility;
            _tickerSpeed = tickerSpeed;
            _tickerPosition = tickerPosition;
            _tzCities = tzCities;
            _ccGaugeSelections = gaugeSelections;
            _departureGeoRefId = departureGeoRefId;
            _wcCities = wcCities;
            _defaultAcType = defaultAcType;
        }
        
        /**
         * Raw-value overload. Ticker and aircraft-type codes pass through their fromInteger
         * fallbacks; for example, tickerSpeed 9 becomes Default. Both string arrays must be
         * non-null, because the parsers iterate over them directly.
         */
        public UserSettings(int displayUnits,
                int clockUnits,
                int rliCity1,
                int rliCity2,
                int makkahCity,
                int activeLayers,
                String language,
                boolean menuOnRight,
                int tickerVisibility,
                int tickerSpeed,
                int tickerPosition,
                String[] tzCityStrings,
                int gaugeSelections,
                int departureGeoRefId,
                String[] wcCityStrings,
                int defaultAcType)
        {
            // Nulling the lists first makes the two FromStrings calls below allocate fresh lists
            // instead of clearing existing ones.
            _tzCities = null;
            _departureGeoRefId = -1;
            _wcCities = null;
            _scriptingEnable = false;
            _rotatingPOIFileName = "";
        
            _displayUnits = displayUnits;
            _clockUnits = clockUnits;
            _rliCity1 = rliCity1;
            _rliCity2 = rliCity2;
            _makkahCity = makkahCity;
            _activeLayers = activeLayers;
            _language = language;
            _menuOnRight = menuOnRight;
            _tickerVisibility = TickerVisibility.fromInteger(tickerVisibility);
            _tickerSpeed = TickerSpeed.fromInteger(tickerSpeed);
            _tickerPosition = TickerPosition.fromInteger(tickerPosition);
            setTimeZoneCitiesFromStrings(tzCityStrings);
            _ccGaugeSelections = gaugeSelections;
            _departureGeoRefId = departureGeoRefId;
            setWorldClockCitiesFromStrings(wcCityStrings);
            _defaultAcType = DefaultAcType.fromInteger(defaultAcType);
        }

        public int getDepartureGeoRefId()
        {
        	return _departureGeoRefId;
        }

        public void setDepartureGeoRefId(int geoId)
        {
        	_departureGeoRefId = geoId;
        }

        public int getDisplayUnits()
        {
            return _displayUnits;
        }

        public void setDisplayUnits(int displayUnits)
        {
            _displayUnits = displayUnits;
        }

        public int getClockUnits()
        {
            return _clockUnits;
        }

        public void setClockUnits(int clockUnits)
        {
            _clockUnits = clockUnits;
        }
        
        public void setScripting(boolean scripting)
        {
            // Every scripting change is logged at debug level before being stored.
            Log.d("*****", "Setting scripting to: "+Boolean.toString(scripting));
            _scriptingEnable = scripting;
        }

        public boolean getScripting()
        {
            return _scriptingEnable;
        }
        
        public int getRLICity1()
        {
            return _rliCity1;
        }

        public void setRLICity1(int rliCity1)
        {
            _rliCity1 = rliCity1;
        }

        public int getRLICity2()
        {
            return _rliCity2;
        }

        public void setRLICity2(int rliCity2)
        {
            _rliCity2 = rliCity2;
        }

        public int getMakkahCity()
        {
            return _makkahCity;
        }

        public void setMakkahCity(int makkahCity)
        {
            _makkahCity = makkahCity;
        }
        
        public void setRotatingPOIFileName(String fileName)
        {
            _rotatingPOIFileName = fileName;
        }
        
        public void setRotatingPOI(int geoID)
        {
            _rotatingPOICity = geoID;
        }

        public int getRotatingPOICity()
        {
            return _rotatingPOICity;
        }
        
        public String getRotatingPOIFileName()
        {
            return _rotatingPOIFileName;
        }

        public int getActiveLayers()
        {
            return _activeLayers;
        }

        public void setActiveLayers(int activeLayers)
        {
            _activeLayers = activeLayers;
        }

        /**
         * Returns the language string exactly as stored. Nothing here checks its length or format.
         */
        public String getLanguage3Lett()
        {
            return _language;
        }

        public void setLanguage3Lett(String language)
        {
            _language = language;
        }

        public boolean isMenuOnRight()
        {
            return _menuOnRight;
        }

        public void setMenuOnRight(boolean menuOnRight)
        {
            _menuOnRight = menuOnRight;
        }

        public TickerVisibility getTickerVisibility()
        {
            return _tickerVisibility;
        }

        public void setTickerVisibility(TickerVisibility tickerVisibility)
        {
            _tickerVisibility = tickerVisibility;
        }

        public TickerSpeed getTickerSpeed()
        {
            return _tickerSpeed;
        }

        public void setTickerSpeed(TickerSpeed tickerSpeed)
        {
            _tickerSpeed = tickerSpeed;
        }

        public void setTickerPosition(TickerPosition tickerPosition)
        {
            _tickerPosition = tickerPosition;
        }

        public TickerPosition getTickerPosition()
        {
            return _tickerPosition;
        }
        
        public List<POIData> getTimezoneCities()
        {
            return _tzCities;
        }        

        public void setTimezoneCities(List<POIData> tzCities)
        {
            _tzCities = tzCities;
        }

        /**
         * Builds a new list rather than editing the old one, so the previous list object is left
         * unchanged. Every entry whose geo ID equals oldGeoId is replaced by a new POIData at the
         * given coordinates; all other entries keep their order. If no entry matches, the contents
         * are the same but a new list still replaces the old one.
         */
        public void setTimeZoneCity(int oldGeoId, int newGeoId, float latitude, float longitude)
        {
            List<POIData> poiData = new ArrayList<POIData>();
            
            for (POIData data : _tzCities)
            {
                if (data.getGeoID() != oldGeoId)
                    poiData.add(data);
                else
                    poiData.add(new POIData(newGeoId, latitude, longitude));
            }
            
            _tzCities = poiData;
        }
        
        /**
         * Serializes each city with POIData.toDataString, in list order, into an array of the same
         * size. It throws NullPointerException if the city list is null.
         */
        public String[] getTimeZoneCityStrings()
        {
            String[] tzCities = new String[_tzCities.size()];
            for(int i = 0; i < _tzCities.size(); i++)
            {
                tzCities[i] = _tzCities.get(i).toDataString();
            }
            return tzCities;
        }
        
        /**
         * Reuses the existing list when there is one and clears it in place. A list passed in
         * through setTimezoneCities or the first constructor is therefore emptied and refilled,
         * and any other holder of it sees the change. Each entry is added exactly as
         * POIData.fromString returns it.
         */
        public void setTimeZoneCitiesFromStrings(String[] tzCities)
        {
            if (_tzCities == null)
                _tzCities = new ArrayList<POIData>();
            else
                _tzCities.clear();
            
            for(String city : tzCities)
            {
                POIData tzData = POIData.fromString(city);
                _tzCities.add(tzData);
            }
        }
        
        public List<Integer> getWorldClockCities()
        {
            return _wcCities;
        }
        
        public void setWorldClockCities(List<Integer> wcCities)
        {
            _wcCities = wcCities;
        }        
        
        public int[] getWorldClockCityArray()
        {
            // Returns null, not an empty array, when there are no cities, so callers must
            // null-check. A null element in the list would throw NullPointerException when unboxed
            // below.
            if (_wcCities == null || _wcCities.size() == 0)
                return null;
            
            int[] wcCities = new int[_wcCities.size()];
            for(int i = 0; i < _wcCities.size(); i++)
            {
                wcCities[i] = _wcCities.get(i);
            }
            return wcCities;
        }            

        /**
         * Uses the same reuse-and-clear behaviour as the time-zone version. Each string is parsed
         * with Integer.parseInt, so a non-numeric entry such as "abc" throws NumberFormatException
         * and leaves the list partly filled.
         */
        public void setWorldClockCitiesFromStrings(String[] wcCities)
        {
            if (_wcCities == null)
                _wcCities = new ArrayList<Integer>();
            else
                _wcCities.clear();
            
            for(String city : wcCities)
            {
                _wcCities.add(Integer.parseInt(city));
            }
        }

        public DefaultAcType getDefaultAcType()
        {
            return _defaultAcType;
        }

        public void setDefaultAcType(DefaultAcType defaultAcType)
        {
            _defaultAcType = defaultAcType;
        }        
        
        public int getCCGaugeSelections()
        {
        	return _ccGaugeSelections;
        }
		
        public void setCCGaugeSelections(int ccGaugeSelections)
        {
        	_ccGaugeSelections = ccGaugeSelections;
        }        
    }

    /**
     * Ticker display state. Codes other than 0 and 1 fall back to Maximized.
     */
    public enum TickerVisibility
    {
        Minimized(0), Maximized(1),
        ;

        private final int _index;

        TickerVisibility(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }

        public static TickerVisibility fromInteger(int value)
        {
            for (TickerVisibility vis : values())
            {
                if (vis.getValue() == value)
                {
                    return vis;
                }
            }
            return Maximized;
        }
    }

    /**
     * Seven speed steps, from 1 (Slow) to 7 (Fast). Any code outside that range, such as 0 or 8,
     * maps to Default (4).
     */
    public enum TickerSpeed
    {
        Slow(1),
        Speed_2(2),
        Speed_3(3),
        Default(4),
        Speed_5(5),
        Speed_6(6),
        Fast(7),
        ;

        private final int _index;

        TickerSpeed(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }

        public static TickerSpeed fromInteger(int value)
        {
            for (TickerSpeed speed : values())
            {
                if (speed.getValue() == value)
                {
                    return speed;
                }
            }
            return Default;
        }
    }

    /**
     * Ticker placement. Any code other than 1 or 2 falls back to Bottom.
     */
    public enum TickerPosition
    {
        Bottom(1),
        Top(2),
        ;

        private final int _index;

        TickerPosition(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }

        public static TickerPosition fromInteger(int value)
        {
            for (TickerPosition pos : values())
            {
                if (pos.getValue() == value)
                {
                    return pos;
                }
            }
            return Bottom;
        }
    }

    public enum DefaultAcType
    {
        AirTransport(0),
        BusinessJet(1),
        ;

        private final int _index;

        DefaultAcType(int index)
        {
            _index = index;
        }

        public int getValue()
        {
            return _index;
        }

        public static DefaultAcType fromInteger(int value)
        {
            for (DefaultAcType type : values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }
            // The fallback is BusinessJet (1), not the first constant, so an unknown code such as
            // 5 is treated as a business jet.
            return BusinessJet;
        }
    }
	/**
	 * Bit values OR-ed into the change mask of AutoplayState. For example, a language and duration
	 * change gives 0x8 | 0x10 = 0x18.
	 */
	public enum AutoplayChanges
	{
		None(0x00000000),
		DefaultUnit(0x00000001),
		TickerVis(0x00000002),
		Language(0x00000008),
		Duration(0x00000010),
		Data(0x00000020),
		Scene(0x00000040),
		SceneDone(0x00000080),
		TickerChannel(0x00000100),
		SkipScene(0x00000200),
		
		;
		private final int _index;
		AutoplayChanges(int index)
		{
			_index = index;
		}
		
		public int getValue()
		{
			return _index;
		}

		/*
		 * Returns the AutoplayChanges that corresponds to the given integer index.
		 */
		public static AutoplayChanges fromInteger(int value)
		{
			// Matches only exact single values. A combined mask such as Scene | Data = 0x60
			// matches nothing and returns None, so test combined masks with & instead.
			for(AutoplayChanges bitChangedVal: values())
			{
				if(bitChangedVal.getValue() == value) {
					return bitChangedVal;
				}
			}
			return AutoplayChanges.None;
		}
    }
    /**
     * Records one tab-navigation event: the target type, the KeyMap Function of the button
     * pressed, and the exit coordinates, kept as two ints.
     */
    public class TabNavState
    {
        private TabNavType _type;
        private Function _buttonPressed;
        private int _exitX;
        private int _exitY;
        
        public TabNavState(int typeVal, int btnVal, int exitX, int exitY)
        {
            // The raw type code passes through TabNavType.fromInteger, so an unknown code becomes
            // None.
            _type = TabNavType.fromInteger(typeVal);
            _buttonPressed = Function.fromInteger(btnVal);
            _exitX = exitX;
            _exitY = exitY;
        }
        
        /**
         * exitPoint must be non-null. Its x and y are copied, so later changes to that Point do
         * not affect this state.
         */
        public TabNavState(TabNavType type, Function button, Point exitPoint)
        {
            _type = type;
            _buttonPressed = button;
            _exitX = exitPoint.x;
            _exitY = exitPoint.y;
        }
        
        /**
         * Empty event: no target, no button, and exit coordinates at (0, 0).
         */
        public TabNavState()
        {
            _type = TabNavType.None;
            _buttonPressed = Function.None;            
            _exitX = 0;
            _exitY = 0;
        }
        
        public TabNavType getType()
        {
            return _type;
        }
        
        public void setType(TabNavType type)
        {
            _type = type;
        }
        
        public Function getButtonPressed()
        {
            return _buttonPressed;
        }
        
        public void setButtonPressed(Function buttonPressed)
        {
            _buttonPressed = buttonPressed;
        }               
        
        /**
         * Convenience method returning the exit coordinates as a Point.
         */
        public Point getExitPoint()
        {
            // Builds a new Point on each call, so changing the returned object leaves the stored
            // coordinates untouched. Use setExitPoint to change them.
            return new Point(_exitX, _exitY);
        }
        
        public void setExitPoint(Point pt)
        {
            // Copies the coordinates out of pt, which must be non-null. Later changes to pt are
            // not reflected here.
            _exitX = pt.x;
            _exitY = pt.y;
        }
        
        public int getExitX()
        {
            return _exitX;
        }
        
        public void setExitX(int exitX)
        {
            _exitX = exitX;
        }        
        
        public int getExitY()
        {
            return _exitY;
        }

        public void setExitY(int exitY)
        {
            _exitY = exitY;
        }        
    }
}
