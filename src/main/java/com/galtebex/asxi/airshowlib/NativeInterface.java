/*
 * Connects the Java UI layer with a native rendering and flight-data engine. When the class first
 * loads, its static block loads the native libraries in a fixed order. Its plain static methods
 * forward requests from native code to Java notifiers, singletons and MainApp. The two
 * state-change callbacks are re-posted to the main looper, so their work runs on the UI thread.
 * The `native` declarations are the calls Java makes into the engine. Some flows pair a method in
 * each direction: OnNativeStateChanged with OnJavaStateChanged, and OnTickerStateChanged with
 * OnUITickerStateChanged.
 */
package com.galtebex.asxi.airshowlib;

import android.os.Handler;
import android.os.Looper;

import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterPageInfo;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.pois.FlyOverAlert;
import com.galtebex.asxi.airshowlib.ui.pois.FlyOverAlertRecord;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.AdItem;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;
import com.galtebex.asxi.airshowlib.util.PoiTextGenerator;
import com.galtebex.asxi.airshowlib.util.Statistics;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

/**
 * Interface class for natives to access low level methods and exchange information
 */
public class NativeInterface  {

	/**
	 * Ten navigation command codes numbered 0 through 9 with no gaps, so a code is one of them
	 * exactly when navCommandMin <= code <= navCommandMax.
	 */
	public class NavCommands {
		public static final int navZoomIn  =0;
		public static final int navZoomOut =1;
		public static final int navTiltUp   =2;
		public static final int navTiltDown =3;
		public static final int navRotateRight =4;
		public static final int navRotateLeft  =5;
		public static final int navPanUp =6;
		public static final int navPanDown =7;
		public static final int navPanRight =8;
		public static final int navPanLeft  =9;
		
		/**
		 * These bounds alias the first and last codes, so a check written against them still holds
		 * if a command is added at either end and these two lines are updated.
		 */
		public static final int navCommandMin = navZoomIn;
		public static final int navCommandMax = navPanLeft;
	}
	
	/**
	 * Unit codes for general display; VARI and NAUTICAL take 2 and 3 here.
	 */
	public class Units {
		public static final int ENGLISH   = 0;
		public static final int METRIC    = 1;		
		public static final int VARI      = 2;
		public static final int NAUTICAL  = 3;
	}

	public class ClockUnits {
		public static final int CU_24      = 0;
		public static final int CU_12      = 1;		
		public static final int VARI       = 2;
	}
	
	/**
	 * This set numbers NAUTICAL as 2, while Units uses 3 for NAUTICAL and 2 for VARI, so a Units
	 * value cannot be passed where a DataConverterUnits value is expected without mapping it.
	 */
	public class DataConverterUnits {
		public static final int ENGLISH   = 0;
		public static final int METRIC    = 1;		
		public static final int NAUTICAL  = 2;
	}

	
	/**
	 * Simulation route profiles, with 0 meaning the simulator is off and each nonzero value naming
	 * one fixed route.
	 */
	public class FlightSimProfile {
		public static final int SIM_OFF         = 0;
		public static final int SIM_LA_NY       = 1;
		public static final int SIM_LONDON_DUBAI = 2;
		public static final int SIM_SYDNEY_HK   = 3;
	}
	
	/**
	 * Each speed constant equals its multiplier, from 1 to 4, and there is no zero speed.
	 */
	public class FlightSimSpeed {
		public static final int  SIM_1X      = 1;
		public static final int  SIM_2X      = 2;
		public static final int  SIM_3X      = 3;
		public static final int  SIM_4X      = 4;
	}
	
	/**
	 * Simulator run states ordered stopped (0), paused (1), running (2).
	 */
	public class FlightSimState {
		public static final int  SIM_STOPPED = 0;
		public static final int  SIM_PAUSED  = 1;
		public static final int  SIM_RUNNING = 2;
	}
	
	/**
	 * Every Log call in this class uses this tag.
	 */
	final static String TAG = "Airshow";
	
    /**Load the jni lib
     * Native libs must be loaded in order, since some depend on others.
     */
    static{
        // Each System.loadLibrary call loads the named shared library once per process, and a
        // library has to be loaded after the libraries it links against. If any load fails, the
        // UnsatisfiedLinkError escapes the static initializer and the class cannot be used
        // afterwards.
        System.loadLibrary("xml2");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("sigcpp");
        System.loadLibrary("sqlite3");
        System.loadLibrary("commoncpp");
        System.loadLibrary("jsoncpp");
        System.loadLibrary("exif-rc");
        System.loadLibrary("SysIFaces");
        System.loadLibrary("FDIFaces");
        System.loadLibrary("TemController");
        System.loadLibrary("Utilities");
        System.loadLibrary("png-rc");
        // mpu uses a different jpeg library
        if (HardwareCapabilities.isMPU()){
            Log.d(TAG, "NativeInterface is MPU, load jpeg");
            System.loadLibrary("jpeg");
        }else{
            System.loadLibrary("turbojpeg");
        }
        System.loadLibrary("curl");
        // 3DLib loads last, after every library above, including whichever jpeg library was
        // chosen.
        System.loadLibrary("3DLib");
    };
    
    //Get notifications from cabin remote via C++ layer 
    public static void cabinRemoteDiscoveryNotify (int cabinRemoteType){
    	// make sure that no cabin device is active on DEU / SIU
		if (HardwareCapabilities.isDEU() || HardwareCapabilities.isSIU())
			MainInitializer.setCabinRemoteType(AirshowEnum.CabinRemoteType.CabinRemoteType_None);
		else
			MainInitializer.setCabinRemoteType(AirshowEnum.CabinRemoteType.values()[cabinRemoteType]);
    }
    
    // Get the notification for the double tap
    public static void tapNotify (int x, int y, int contentType, int[] flightData){
    	// The tap position, content type and flight-data array are passed on unchanged, so
    	// TapContextNotifier receives the caller's array itself rather than a copy.
    	TapContextNotifier.tapContextReceived(x, y, contentType, flightData);
    }

    // receives flight data type notifications
    public static void flightDataNotify(int dataType){
        // Only the data type code is passed on, and FlightDataNotifier decides how to react to it.
        FlightDataNotifier.flightDataReceived(dataType);
    }

    public static void setCommandCenterScene(int sceneType, int pageNum) {
        // The scene type and page number are bundled into one object so they can travel as the
        // payload of a single CommandCenterPageUpdate message.
        CommandCenterPageInfo sceneInfo =  new CommandCenterPageInfo(sceneType, pageNum);
        // The page change is handed to MainApp.postAirshowMessage rather than applied here, so the
        // command-center UI is not touched from this method.
        MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.CommandCenterPageUpdate, sceneInfo));
    }

    /**
     * The integer goes through three lookups: first to a Scenes value, then to the AM_VIEWS entry
     * for that scene, and then to that view's slot in ConstantsManager.VIEWS_ENABLED, indexed by
     * view.getValue().
     */
    public static boolean getSceneEnabled(int stateEnumVal){
        // get scene enum
        StateChangeListener.Scenes scene = StateChangeListener.Scenes.fromInteger(stateEnumVal);

        // get view enum
        ConstantsManager.AM_VIEWS view = ConstantsManager.AM_VIEWS.fromScene(scene);

        // get enable value
        ConstantsManager.ItemState enableState = ConstantsManager.VIEWS_ENABLED[view.getValue()];
        // Only ItemState.Enabled gives true, and every other state in the table reports the scene
        // as disabled.
        return enableState == ConstantsManager.ItemState.Enabled;
    }

    //calculate text extents for textures
    public static void getTextExtents(String[] texts, int[] fontIds){
        // The measurement is delegated to the shared PoiTextGenerator instance, and this method
        // returns nothing, so the measured sizes are not handed back through its return value.
        PoiTextGenerator.getInstance().getTextExtents(texts, fontIds);
    }

    /**
     * This variant works the same way as getTextExtents but takes font sizes as floats in place of
     * font ids.
     */
    public static void getTextExtents2(String[] texts, float[] fontSizes){
        PoiTextGenerator.getInstance().getTextExtents2(texts, fontSizes);
    }

    public static void getTextTextures(String[] texts, int[] fontIds, long[] poiIds) {
        // This overload names fonts only by id, while the overload below gives name, size, style,
        // colour and shadow colour per text, and both produce main-view bitmaps keyed by POI id.
        PoiTextGenerator.getInstance().generateMainBitmaps(texts, fontIds,poiIds);
    }

    public static void getTextTextures(String[] texts, String[] fontNames, int[] fontSizes, int[] fontStyles, int[] fontColors, int[] fontShadowColors, long[] poiIds){
        PoiTextGenerator.getInstance().generateMainBitmaps(texts, fontNames, fontSizes, fontStyles, fontColors, fontShadowColors, poiIds);
    }

    public static void getCCTextTextures(String[] texts, String[] fontNames, int[] fontSizes, int[] fontStyles, int[] fontColors, int[] fontShadowColors, long[] poiIds) {
        Log.w(TAG, "calling getCCTextTextures");
        // A warning is logged on every call before the command-center bitmaps are generated, which
        // keeps this path separate from generateMainBitmaps.
        PoiTextGenerator.getInstance().generateCCBitmaps(texts, fontNames, fontSizes, fontStyles, fontColors, fontShadowColors, poiIds);
    }

    public static void setContentRequestorStats(int numHits, int numMisses, int currentTexMemory, int totalTexMemory, int currentTexKB, int totalTexKB, int freeTexKB, String[] textureNames, String[] textureIPs, int jam_interval, int blackbox_interval) {
        // All counters and texture lists are copied into the Statistics singleton unchanged, in
        // the same argument order.
        Statistics.getInstance().setContentRequestorStats(numHits, numMisses, currentTexMemory, totalTexMemory, currentTexKB, totalTexKB, freeTexKB, textureNames, textureIPs, jam_interval, blackbox_interval);
    }

    // get localized number with commas
    public static String FormatLongWithCommas(long number) {
        // Delegates to StringUtilities for locale-dependent digit grouping.
        return StringUtilities.formatLongWithCommas(number);
    }

    /**
     * The parameter is final so the anonymous Runnable below can capture it.
     */
    public static void OnTickerStateChanged(final TickerState myState) {

        Log.v(TAG, "NativeInterface.OnTickerStateChanged() ");

        // use this handler to restart the ticker on the ui thread
        Handler mH = new Handler(Looper.getMainLooper());
        Runnable runResume = new Runnable() {
            @Override
            public void run() {
                MainApp.onTickerStateChanged(myState);
            }
        };
        // post() only queues the Runnable, so this method returns before
        // MainApp.onTickerStateChanged runs.
        mH.post(runResume);


    }

    public static void OnNativeStateChanged(final ApplicationState myState, int myChanges) {

        // The log reads the current scene, previous scene and view mode and calls ordinal() on
        // each, so all three must be non-null or this line throws before anything is posted.
        Log.v(TAG, "ApplicationState %d %d %d %d %d",
                myState.getActiveLayers(),
                myState.getActiveUIElements(),
                myState.getCurrentScene().ordinal(),
                myState.getPreviousScene().ordinal(),
                myState.getViewMode().ordinal()
        );

        // use this handler to pass the state change on the ui thread
        Handler mH = new Handler(Looper.getMainLooper());
        Runnable runResume = new Runnable() {
            @Override
            public void run() {
                // myChanges is captured along with myState, so the UI thread sees exactly the
                // values passed in, and StateEngine handles the change on the main looper.
                StateEngine.onNativeStateChanged(myState, myChanges);
            }
        };
        // As with the ticker, this only queues the work and returns at once.
        mH.post(runResume);

    }

    /**
     * This is the Java-to-native direction of the state flow, taking the same state object and
     * changes mask that OnNativeStateChanged passes the other way.
     */
    public static native void OnJavaStateChanged(ApplicationState myState, int myStateChanges);
    public static native void OnUITickerStateChanged(int tickerType, int tickerID);

    public static native int getTimePhaseAtGeoRef(int georefID);
    /**
     * The caller allocates these arrays, and this call receives them together with the POI ids.
     */
    public static native void mainTextTextureIds(int[] textureIds, int[] widths, int[] heights, long[] poiIds);
    public static native void ccTextTextureIds(int[] textureIds, int[] widths, int[] heights, long[] poiIds);
    /**
     * Each lookup comes in two forms: the Lan variant takes an explicit language string, and the
     * plural Items variants take an array of ids and return an array of strings.
     */
    public static native String getInfoSpelling(int text_id);
    public static native String getInfoSpellingLan(int text_id, String language);
    public static native String getInfoItemDef(int objNo);
    public static native String getInfoItemState(int objectState);
    public static native String getInfoItemAlt(int altid);
    public static native String getInfoItemDefLan(int objNo, String language);
    public static native String getInfoItemStateLan(int objectState, String language);
    public static native String getInfoItemAltLan(int altid, String language);
    public static native String[] getInfoItemsDef(int[] objectState);
    public static native String[] getInfoItemsState(int[] objectState);
    public static native String[] getInfoItemsAlt(int[] altid);
    public static native String[] getInfoItemsDefLan(int[] objectState, String language);
    public static native String[] getInfoItemsStateLan(int[] objectState, String language);
    public static native String[] getInfoItemsAltLan(int[] altid, String language);
    public static native String getDiscoveryInfo();
    public static native byte[] getWaypointPacketData();
    public static native byte[] getFlightDataBlock();

    public static native boolean setCommandCenterDisplayScene(int stateEnumVal);
    public static native void CCRender();
    public static native boolean CCSetupGL();
    public static native void resetCCAircraftView();

    // state changes
    public static native boolean isSOM();

    // language info
    public static native LanguageInfo getLanguageInfo(String language);

    /**
     * createLanguageInfo and setConfig take the same config path and GPU/on-demand texture memory
     * values and both return a LanguageInfo.
     */
    public static native LanguageInfo createLanguageInfo(String config_path, int GPU_MEMORY, int ONDEMAND_TEXTURE_MEMORY);
    public static native LanguageInfo setConfig(String config_path, int GPU_MEMORY, int ONDEMAND_TEXTURE_MEMORY);
    public static native LanguageInfo getLanguageInfoById(int lanid);
    public static native int getMaxWorldClockCitiesLimit();
    public static native int getCustomModeId();
    public static native boolean setCustomModeId(int mode);
    public static native boolean isHelpPanelVisible();
    public static native boolean setupGL();
    /**
     * Each gesture handler reports a boolean result, and the handlers that take a state argument
     * receive it as an int alongside the coordinates.
     */
    public static native boolean onSingleTap(float x, float y);
    public static native boolean onMove(float x, float y, float dx, float dy, int state);
    public static native boolean onPressHoldBegin(float x, float y);
    public static native boolean onPressHoldEnd(float x, float y);
    public static native boolean on1FingerDoubleTap(float x, float y);
    public static native boolean on2FingerDoubleTap(float x, float y, float r, float t, float dx, float dy);
    public static native boolean onRotate(float x, float y, float dx, float dy, int state, float newRotation, float launchRotation, float deltaRotation, float scale);
    public static native boolean onScale(float x, float y, float dx, float dy, int state, float newScale, float launchScale, float deltaScale, float rotation);
    public static native boolean onTilt(float x, float y, float dx, int state, float newTilt, float pitch, float launchTilt, float deltaTilt );
    public static native boolean init(int zoomLevel, float pitchAngle);
    public static native void render();
    /**
     * One call passes screen size, locale strings, dpi, the data directory and several mode and
     * memory settings together.
     */
    public static native void setSystemConfig(int screenWidth, int screenHeight, String local, String locale, int dpi, String airshowmobiledir_path, int NG_PROFILE_ID, int AirshowMode, int AmcsMode,int PrgType, int EthAddrTyp,int GPUMem, int STEAMem, int STENESSLMem);
    public static native void resizeOpenGLScene(int width, int height);
    public static native void touchesBegan(float x, float y);
    public static native void touchesEnded();
    public static native String getFlightInformationPageString();
    public static native void teardownGL();
    public static native int[] getOverheadLanguages();
    public static native void setOverheadLanguageId(int langId);
    public static native int[] getTickerItems(int demoEnabled);
    public static native void setNextRotatingPOI(int poiIdentifier, String langCode, int screenXPos);
    public static native void deviceReportsOrientationAndHeading(boolean shouldCompensateAspectMode);
    public static native void enableRoll(boolean shouldEnableRollListener);
    public static native void enablePitch(boolean shouldEnablePitchListener);
    public static native AdItem getNextTickerAdItem();
    public static native void runTicker();

    // network and autoplay
    public static native void setAutoplayLanguage(int lan_ID);
    public static native void startAutoplay();
    /**
     * Two flags are passed: whether to pause and whether the pause was auto-triggered.
     */
    public static native void pause(boolean isPaused, boolean autoTrigger);
    public static native void apDone(int apCompletionStatus);
    public static native void apSkip(int apCompletionStatus);
    public static native void initContentRequestor(String networkState, String ispname, String isponame, int low_bandwidth_limit, String demo_lc_name, boolean streetMapsEnabled);
    public static native void resetContentRequestorStats();
    /**
     * The flight simulator controls take and return the int codes defined in FlightSimProfile,
     * FlightSimSpeed and FlightSimState.
     */
    public static native void pauseFlightSim(boolean shouldPause);
    public static native void runNetworkTest(float x, float y, float z);
    public static native boolean isHelpEnabled();
    public static native void setFlightSimProfile(int simState);
    public static native int getFlightSimProfile();
    public static native void setFlightSimSpeed(int simSpeed);
    public static native int getFlightSimSpeed();
    public static native int getFlightSimState();
    public static native void stopFlightSim();
    public static native String getAirplaneFolderName();
    public static native String getResource(String zipPath, boolean isNonEnglishLangauge);
    public static native void deactivateStreetMapsButton();

    // Core
    public static native void setMainViewport(int x, int y, int width, int height);
    public static native void getContentRequestorStats();
    public static native void resetTimezoneGlobeTimer();
    public static native void buttonPressed(int buttonId, boolean isPressed);
    public static native void setUITabNavHandler(int tabId, int upId, int downId, int leftId, int rightId);
    public static native void tapNotifyResponse(int contentType, int response);
    public static native void setLogLevel(String logLevel);
    public static native void setBackupResolution(String resolution);
    public static native String getMapkeyPath();

    // Launcher / DiD
    public static native POIRegionItem[] getWorldClockRegions();
    public static native void setAircraftViewport(int x, int y, int width, int height);

    // WorldClock
    public static native POICityItem[] getWorldClockCities(int regionId);
	public static native String georefGetName(int worldClockCityId);
	public static native String georefGetPopulation(int worldClockCityId);
	/**
	 * The overloads of georefGetElevation, georefGetCurrentTime and georefGetDistanceTo each add
	 * one more boolean unit or format flag after the shorter form's arguments.
	 */
	public static native String georefGetElevation(int worldClockCityId, boolean nautical);
	public static native String georefGetElevation(int worldClockCityId, boolean nautical, boolean metric);
    public static native String georefGetCurrentDate(int worldClockCityId);
	public static native String georefGetICAO(int geoRefID);
	public static native String georefGetCurrentTime(int cityGeoRefID, boolean timeDuration);
	public static native String georefGetCurrentTime(int cityGeoRefID, boolean is24HourMode, boolean timeDuration);
	public static native String georefGetDistanceTo(int st1GeoRefID, boolean st2GeoRefID);
	public static native String georefGetDistanceTo(int st1GeoRefID, boolean st2GeoRefID, boolean isNautical);

    // Flight Info
	public static native float[] georefGetLatLon(int georefID);
	public static native int[] getAltitudes(int geo_ref_id);
	public static native int getTimezoneOffset(float lat, float lng);

	public static native int destinationGeoRefId();
	public static native int departureGeoRefId();

    // DataConverter
    public static native void textExtents(int[] widths, int[] heights);
    public static native int[] geoPosToTEMPixel(float lat, float lng, int altitude);

    public static void showUserDialog(int dialogId, String heading, String msg) {
        // The dialog id, heading and message are passed to UserDialogNotifier unchanged.
        UserDialogNotifier.userDialogRequestReceived(dialogId, heading, msg);
    }

    public static void showFlyoverAlert(int geoRefID, int direction, double distance, double timeToFlyover, int numClustered) {

        // This starting value is replaced in every branch of the switch below.
        FlyOverAlert.FlyOverAlertDirection directionEnum = FlyOverAlert.FlyOverAlertDirection.Unknown;
        // Only 1 and 2 have a meaning here, giving Left and Right. Every other value, including 0,
        // negatives and 3, falls to default and becomes Unknown.
        switch (direction) {
            case 1:
                directionEnum = FlyOverAlert.FlyOverAlertDirection.Left;
                break;
            case 2:
                directionEnum = FlyOverAlert.FlyOverAlertDirection.Right;
                break;
            default:
                directionEnum = FlyOverAlert.FlyOverAlertDirection.Unknown;
                break;
        }
        // The record is filled field by field from the arguments, so distance and timeTo keep
        // their double precision.
        FlyOverAlertRecord flyOverAlertRecord = new FlyOverAlertRecord();

        flyOverAlertRecord.geoRefId = geoRefID;
        flyOverAlertRecord.direction = directionEnum;
        flyOverAlertRecord.distance = distance;
        flyOverAlertRecord.timeTo = timeToFlyover;
        flyOverAlertRecord.numClustered = numClustered;

        // The alert goes into FlyOverAlert's queue rather than being shown directly.
        FlyOverAlert.QueueAlert(flyOverAlertRecord);

        // The log shows distance to four decimals and leaves out numClustered, even though the
        // queued record carries it.
        Log.d(TAG, "FlyoverAlert  GeoRefID [%d] , Direction [%s], Distance [%.4f], TimeTo[%f sec] ", geoRefID, directionEnum, distance, timeToFlyover);
    }

    public static float[] getDeviceSensorHeading() {
        // All sensor getters here read from the listener instance held by MainApp.
        return MainApp.getSensorEventListener().getHeading();
    }

    public static float[] getDeviceSensorGravity() {
        return MainApp.getSensorEventListener().getGravity();
    }

    public static float[] getDeviceSensorRotationMatrix() {
        return MainApp.getSensorEventListener().getRotationMatrix();
    }

    public static float getDeviceSensorHeadingAdjustment() {
        return MainApp.getSensorEventListener().getHeadingAdjustment();
    }

    public static void startListeningForSensorEvents() {
        // start and stop act on that same listener, so a stop call only affects listening begun
        // through it.
        MainApp.getSensorEventListener().start();
    }

    public static void stopListeningForSensorEvents() {
        MainApp.getSensorEventListener().stop();
    }

    public static boolean isAirshowMobile() {
        // This is true only when the hardware is not MPU and the app runs standalone, so for
        // example an MPU running standalone returns false.
        return !HardwareCapabilities.isMPU() && MainInitializer.IsStandalone();
    }

    public static boolean streetMapsEnabled() {

        // Both conditions are required: the config flag must be set and a street-maps layout must
        // exist.
        return MainInitializer.getCustomConfig().getStreetMapsEnabled() && MainInitializer.getStreetMapsLayout() != null;
    }

    public static boolean streetMapsServerAvailable() {
        // Without a layout this returns false and never calls StreetMapsLayout.
        if (MainInitializer.getStreetMapsLayout() != null) {
            return StreetMapsLayout.streetMapsServerAvailable();
        }
        return false;
    }

    public static boolean canZoomToStreetMapsLevel(double altitudeInMeters,double camLongitude) {

        // The result is the custom config's street-maps flag.
        boolean canZoomToStreetMapsLevels = MainInitializer.getCustomConfig().getStreetMapsEnabled();

        return canZoomToStreetMapsLevels;
    }

    public static void roamCameraForStreetMapsCrossFade(double lat, double lon) {

        // The centered progress bar is shown before the roam message is posted.
        MainApp.getMainApp().displayCenteredProgressBar();

        // The payload is the pair {lat, lon}, boxed as Doubles so it can be carried as the
        // message's object.
        Double[] latlong = {new Double(lat), new Double(lon)};
        AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.RoamCameraForStreetMapsCrossFade,latlong);
        MainApp.postAirshowMessage(msg);
    }

    public static void enterStreetMapsMode(double Nlat, double Slat, double Elon, double Wlon) {
        // The bounding box is packed in the order north, south, east, west, and whoever reads the
        // message has to take indices 0 to 3 in that same order.
        Double[] latlongBox = {new Double(Nlat), new Double(Slat), new Double(Elon), new Double(Wlon)};
        AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.EnterStreetMapsMode, latlongBox);
        MainApp.postAirshowMessage(msg);
    }

}
