/*
 * Gathers the app's startup configuration. Display and resolution state lives in static fields
 * that other code reads through static getters, while per-run settings live in instance fields
 * that the host sets before calling init. initDisplayMetrics must run before init, because
 * setCommandCenterLite, setResolutionParams and init all read the metrics it creates. init runs in
 * a fixed order: it cleans and fills the cache folders, finds the flight data interface, copies
 * and parses configuration files, passes the result to NativeInterface, sets up the language and
 * the state engine, then starts the native renderer. Any exception inside init stops the remaining
 * steps and is kept for getException.
 */
package com.galtebex.asxi.airshowlib;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemsManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.HardwareCapability;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.MulticastAddressInfo;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Locale;

/**
 * Does a variety of initialization tasks
 */
public class MainInitializer {
    /**
     * Log tag used for this class's log writes; init's first debug line passes the same text as a
     * literal.
     */
    private static final String TAG = "Airshow";

    /////////////////////////////////////////////////////////////////////////
    // Static data members
    /////////////////////////////////////////////////////////////////////////
    private static AirshowEnum.CabinRemoteType _cabinRemoteButtonType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;

    /**
     * Created by initDisplayMetrics and overwritten by setWindowBounds. It stays null until
     * initDisplayMetrics runs, yet setResolutionParams, setCommandCenterLite and init all
     * dereference it.
     */
    private static DisplayMetrics _metrics;
    /**
     * Assigned in init right after HardwareCapabilities.init and read there for the type passed to
     * setSystemConfig, so it is null before init reaches that step.
     */
    private static HardwareCapability _hardwareCaps = null;
    /**
     * Built in init only when the custom config enables street maps, and reset to null when the
     * layout reports that its init failed, so callers must handle null.
     */
    private static StreetMapsLayout _streetMapsLayout = null;
    private static boolean _isIcsSystem;

    /** Scene that user starts in - defaults to Unknown */
    private static StateChangeListener.Scenes _startPerspective = StateChangeListener.Scenes.Unknown;

    /** What units should page start out in - defaults to -1 */
    private static int _startUnits = -1;

    /** What clock units should page start out in - defaults to -1 */
    private static int _startClockUnits = -1;

    /** Resolution format is NNNxNNN (i.e. 1024x600) */
    private static String _resolutionString;
    /**
     * Only the resolution-map branch of setResolutionParams assigns it, from the mapped resolution
     * string; the fixed-width branches leave the previous value, which starts as null.
     */
    private static String _backupResolutionString;
    /**
     * Holds the "WxH" of the metrics, and is set only when window bounds are applied, so it stays
     * null for a full-screen run.
     */
    private static String _metricsString;
    /**
     * The fixed-width branches of setResolutionParams choose this value; the resolution-map branch
     * leaves it at 485 or at whatever an earlier call set.
     */
    private static int _contentHeight = 485;

    /**
     * The three scale factors are computed only on the resolution-map path; the other paths keep
     * the last values, which start at 1.
     */
    private static float _heightScale = 1;
    private static float _widthScale = 1;
    private static float _masterScale = 1;
    /**
     * Set in init from SystemUtilities and static so any class can reach the cache folder; it is
     * empty before init, so paths built from it before then are relative.
     */
    private static String _cachePath = "";

    /**
     * Feeds getAutoplayType and readUserSettings in initLanguage, so it must be set before init to
     * affect the startup mode.
     */
    private static boolean _interactiveEnabled = true;
    private static boolean _tickerTopEnabled = false;

    /**
     * Static even though its setter is an instance method, so every instance and every static
     * caller sees the last value set.
     */
    private static boolean _mobile = false;
    /**
     * Makes isConfigValid return true and skips the server IP lookup in init; it also allows the
     * resolution map on any hardware.
     */
    private static boolean _standalone = false;
    private static String _externalAdLocation = "";
    private static boolean _commandCenterLite = false;

    /**
     * A three-character value is used as a language code as it stands; any other non-empty value
     * is converted in initLanguage, and empty means the OS language is used.
     */
    private static String _languageIntent = "";
    /**
     * When empty, init reads the level from the log configuration; otherwise this string goes
     * straight to the renderer.
     */
    private static String _logLevelIntent = "";
    /**
     * Filled in init from the build info in the custom XML; it is only meaningful when the valid
     * flag below is true.
     */
    private static String _customConfigPartNumber = "";
    private static boolean _customConfigPartNumberIsValid = false;

    /**
     * Numeric configuration version written by setCfgVer; 0 is both the starting value and the
     * value for "3.3".
     */
    private static int _cfgVer = 0;
    /**
     * Assigned in init. If the config object model cannot be built, an empty CustomXMLConfig
     * replaces it, so after init passes that point the value is never null.
     */
    private static CustomXMLConfig _customConfig = null;


    /** Window bounds are used when running in windowed mode */
    private static Rectangle _windowBounds = null;

    /////////////////////////////////////////////////////////////////////////
    // Instance data members
    /////////////////////////////////////////////////////////////////////////
    /** Keep track of the Android context */
    private Context _appContext;

    /** Address of flight data server */
    private InetSocketAddress _fdAddr;
    /**
     * Interface name taken from the flight data lookup in init; it stays empty when no interface
     * is found.
     */
    private String _fdIf = "";

    /** Should the exit button be displayed */
    private boolean _displayExitButton = false;

    /** After how long does in-seat interactive mode go back to autoplay */
    private int _interactiveTimeout = 30;

    /** The maximum number of previous pages to be displayed - set as configuration parameter */
    private int _historyDepth = 5;

    /**
     * Holds the first exception thrown inside init; later steps never ran, so fields they would
     * set keep their defaults.
     */
    private Exception _exception = null;
    /**
     * Stays null when neither the language-specific nor the generic stylesheet resource is found.
     */
    private CssParser _cssParser = null;
    private String _filesPath = "";

    /**
     * Built by initLanguage and passed to StateEngine.Init, so it is null until init has reached
     * initLanguage.
     */
    private StateChangeListener.UserSettings _initialUserSettings = null;

    /**
     * Result of NativeInterface.init, which is the last native step in init.
     */
    private boolean _flightDataAvailable = false;
    private boolean _overhead = false;
    private boolean _is2D = false;

    /** Executable client ID. */
    private int _clientId = 0;
    /**
     * Together with the next field this names the lookup keys; init uses them only when both are
     * non-empty and no client ID was set.
     */
    private String _clientIdKeyCabinClass = "";
    private String _clientIdKeyLruType = "";

    /** Autoplay sync fetaure. */
    private boolean _autoplaySyncEnabled = false;

    /**
     * init resets it to false and no code here sets it otherwise, so isNetworkTestAutomatic
     * returns false.
     */
    private boolean _autoNetworkTest = false;
    /**
     * Both validity flags are assigned during init from SystemUtilities error checks and combined
     * by isConfigValid; both are false before init.
     */
    private boolean _asxiConfigValid = false;
    private boolean _customXmlValid = false;
    private boolean _windowed = false;
    private boolean _pauseOnExit = false;
    private boolean _glInitComplete = false;
    /**
     * Starts true and is only ever cleared: by init when the local paths fail the checks, or when
     * the content folder for the resolution is missing.
     */
    private boolean _contentFound = true;

    /**
     * Initialize some application members.
     *
     * @param appContext the Android context
     */
    public MainInitializer(Context appContext) {
        // The context is kept for loadCssParser and for building the StreetMapsLayout in init.
        _appContext = appContext;
    }

    /**
     * True while _cfgVer is 0, which covers "3.3" and the state before setCfgVer receives any
     * non-empty string.
     */
    public boolean is_3_3_release() {
        return _cfgVer == 0;
    }

    public boolean isGLInitComplete() {
        return _glInitComplete;
    }

    public void setGLInitComplete(boolean glInitDone) {
        _glInitComplete = glInitDone;
    }

    public static int getCfgVer() {
        return _cfgVer;
    }

    /**
     * Maps a version string to the numeric code in steps: "3.3" gives 0 and any other string gives
     * 1, and later checks override that for known versions. For example, "4.0.1" first becomes 1
     * and then 2, while an unlisted "5.0" stays 1. An empty string leaves the current value
     * unchanged.
     */
    public void setCfgVer(String ver) {
        if (ver.equals("")) {
            return;
        }

        if (ver.equals("3.3")) {
            _cfgVer = 0; // mapped to cfg_ver 3.3 {0}
        } else {
            _cfgVer = 1; // anything newer {1}
        }

        // Both "4.0.1" and "4.1" share code 2. Each later check runs even after a match, which is
        // harmless because the strings tested are distinct.
        if (ver.equals("4.0.1") || ver.equals("4.1")) {
            _cfgVer = 2;
        } // mapped to cfg_ver 4.1 {2}

        if (ver.equals("4.2")) {
            _cfgVer = 3; // mapped to cfg_ver 4.2 {3}
        }

        if (ver.equals("4.3")) {
            _cfgVer = 4; // mapped to cfg_ver 4.3 {4}
        }

        if (ver.equals("4.4")) {
            _cfgVer = 5; // mapped to cfg_ver 4.4 {5}
        }
    }

    /**
     * Window bounds replace the display size in _metrics, and the resolution parameters are then
     * recomputed from the window size. Metrics are only overwritten, and the parameters only
     * recomputed, once initDisplayMetrics has created them.
     */
    public static void setWindowBounds(Rectangle windowBounds) {
        // windowBounds must not be null, because this log line and the assignments below
        // dereference it.
        Log.i(TAG, "MainInitializer.setWindowBounds(" + windowBounds.getWidth() + ", " + windowBounds.getHeight() + ")");

        _windowBounds = windowBounds;
        // Before initDisplayMetrics runs, the bounds are only stored; initDisplayMetrics applies
        // them later to the new metrics.
        if (_metrics != null) {
            _metrics.widthPixels = windowBounds.getWidth();
            _metrics.heightPixels = windowBounds.getHeight();
            _metricsString = Integer.toString(_metrics.widthPixels) + "x" + Integer.toString(_metrics.heightPixels);

            // Recomputed here so the resolution string and scales follow the window size rather
            // than the display size.
            setResolutionParams();
        }
    }

    public static Rectangle getWindowBounds() {
        return _windowBounds;
    }

    public InetSocketAddress getFlightDataAddress() {
        return _fdAddr;
    }

    public void setFlightDataAddress(InetSocketAddress calcFdAddr) {
        _fdAddr = calcFdAddr;
    }

    public String getFlightDataInferfaceName() {
        return _fdIf;
    }

    public void setFlightDataInferfaceName(String calcFdIf) {
        _fdIf = calcFdIf;
    }

    public int getInteractiveTimeout() {
        return _interactiveTimeout;
    }

    public void setInteractiveTimeout(int interactiveTimeout) {
        _interactiveTimeout = interactiveTimeout;
    }

    public boolean getDisplayExitButton() {
        return _displayExitButton;
    }

    public void setDisplayExitButton(boolean displayExitButton) {
        _displayExitButton = displayExitButton;
    }

    /**
     * Returns the static value, so every instance reports whatever setCabinRemoteType set last.
     */
    public AirshowEnum.CabinRemoteType getCabinRemoteType() {
        return _cabinRemoteButtonType;
    }

    public static void setCabinRemoteType(AirshowEnum.CabinRemoteType cabinRemoteType) {
        _cabinRemoteButtonType = cabinRemoteType;
    }

    public int getHistoryDepth() {
        return _historyDepth;
    }

    public void setHistoryDepth(int historyDepth) {
        _historyDepth = historyDepth;
    }

    public Exception getException() {
        return _exception;
    }

    public static String getResolutionString() {
        return _resolutionString;
    }

    public static String getBackupResolutionString() {
        return _backupResolutionString;
    }

    public static float getHeightScale() {
        return _heightScale;
    }

    public static float getWidthScale() {
        return _widthScale;
    }

    public static float getMasterScale() {
        return _masterScale;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return _metrics;
    }

    public static String getDisplayMetricsString() {
        return _metricsString;
    }

    public int getContentHeight() {
        return _contentHeight;
    }

    public boolean isContentFound() {
        return _contentFound;
    }

    public static String getCachePath() {
        return _cachePath;
    }

    public String getFilesPath() {
        return _filesPath;
    }

    public CssParser getCssParser() {
        return _cssParser;
    }

    public StateChangeListener.UserSettings getUserSettings() {
        return _initialUserSettings;
    }

    public boolean isFlightDataAvailable() {
        return _flightDataAvailable;
    }

    public static boolean isInteractiveEnabled() {
        return _interactiveEnabled;
    }

    public static void setInteractiveEnabled(boolean interactiveEnabled) {
        _interactiveEnabled = interactiveEnabled;
    }

    public boolean is2D() {
        return _is2D;
    }

    public void set2D(boolean is2D) {
        this._is2D = is2D;
    }

    /**
     * Must be called _before_ {@link MainInitializer#init(String, Context)}. Sets the client ID to the given value
     * before calling {@link NativeInterface#setSystemConfig(int, int, String, String, int, String, int, int, int, int,
     * int, int, int, int)}. This is done in {@link MainInitializer#init(String, Context)}. If the client ID is 0, it
     * will use the ID from the look up keys otherwise.
     *
     * @param id default executable client ID.
     */
    public void setClientId(int id) {
        _clientId = id;
    }

    /**
     * Must be called _before_ {@link MainInitializer#init(String, Context)}. Sets the client ID look up keys. These
     * keys are used from {@link SystemUtilities#getClientIdFromKeys(String, String)}.
     *
     * @param cabinClassKey Client ID look up cabin class key.
     * @param lruTypeKey    Client ID look up LRU type key.
     */
    public void setClientIdLookupKeys(String cabinClassKey, String lruTypeKey) {
        _clientIdKeyCabinClass = cabinClassKey;
        _clientIdKeyLruType = lruTypeKey;
    }

    public int getClientId() {
        return _clientId;
    }

    public boolean isOverhead() {
        return _overhead;
    }

    public void setOverhead(boolean overhead) {
        this._overhead = overhead;
    }

    public boolean isAutoplaySyncEnabled() {
        return _autoplaySyncEnabled;
    }

    public void setAutoplaySyncEnabled(boolean enabled) {
        _autoplaySyncEnabled = enabled;
    }

    public static boolean isTickerTopEnabled() {
        return _tickerTopEnabled;
    }

    public static void setTickerTopEnabled(boolean tickerTopEnabled) {
        MainInitializer._tickerTopEnabled = tickerTopEnabled;
    }

    public static void setLanguageIntent(String language) {
        _languageIntent = language;
    }

    public static String getLanguageIntent() {
        return _languageIntent;
    }

    public static void setLogLevelIntent(String level) {
        _logLevelIntent = level;
    }

    public static String getLogLevelIntent() {
        return _logLevelIntent;
    }

    public boolean isNetworkTestAutomatic() {
        return _autoNetworkTest;
    }

    /**
     * The checks run in priority order: a CommandCenter start perspective wins over overhead mode,
     * and overhead wins over the in-seat modes. For example, overhead true with start perspective
     * CommandCenter gives OverHeadCommandCenter, while overhead false with interactive disabled
     * gives InSeatAutoplay.
     */
    public AirshowEnum.AutoplayType getAutoplayType() {
        if (getStartPerspective() == StateChangeListener.Scenes.CommandCenter) {
            return AirshowEnum.AutoplayType.OverHeadCommandCenter;
        }

        if (_overhead) {
            return AirshowEnum.AutoplayType.OverheadAutoplay;
        }

        if (!_interactiveEnabled) {
            return AirshowEnum.AutoplayType.InSeatAutoplay;
        }

        return AirshowEnum.AutoplayType.InSeatInteractive;
    }

    public static String GetCustomConfigPartNumber() {
        return _customConfigPartNumber;
    }

    public static boolean IsCustomConfigPartNumberValid() {
        return _customConfigPartNumberIsValid;
    }

    public HardwareCapability getHardwareCapability() {
        return _hardwareCaps;
    }

    public static StreetMapsLayout getStreetMapsLayout() {
        return _streetMapsLayout;
    }

    public static StateChangeListener.Scenes getStartPerspective() {
        return _startPerspective;
    }

    public static int getStartUnits() {
        return _startUnits;
    }

    public static int getStartClockUnits() {
        return _startClockUnits;
    }

    public static void setStartPerspective(StateChangeListener.Scenes perspective) {
        _startPerspective = perspective;
    }

    public static void setStartPerspective(StateChangeListener.Scenes perspective, int units, int clockUnits) {
        // set scene that page will starts in
        _startPerspective = perspective;
        _startUnits = units;
        _startClockUnits = clockUnits;
    }

    /**
     * A standalone run always counts as valid. Otherwise both flags must have been set true during
     * init, so this is false if called before init or after init failed early.
     */
    public boolean isConfigValid() {

        if (IsStandalone()) {
            return true;
        }

        return (_asxiConfigValid && _customXmlValid);
    }

    public static boolean IsMobile() {
        return _mobile;
    }

    public void setMobile(boolean bMobile) {
        _mobile = bMobile;
    }

    public static boolean IsStandalone() {
        return _standalone;
    }

    public void setStandalone(boolean standalone) {
        _standalone = standalone;
    }


    public boolean isWindowed() {
        return this._windowed;
    }

    public void setWindowed(boolean windowed) {
        this._windowed = windowed;
    }

    public boolean isPauseOnExit() {
        return this._pauseOnExit;
    }

    public void setPauseOnExit(boolean pause) {
        this._pauseOnExit = pause;
    }

    public String getExternalAdLocation() {
        return _externalAdLocation;
    }

    public boolean isCommandCenterLite() {
        return _commandCenterLite;
    }

    /**
     * Decides lite or full mode from the first matching rule: a manufacturer name match forces
     * full mode, MPU hardware or a 1024-pixel-wide display that is not standalone forces lite
     * mode, and otherwise the CPU info is scanned. _metrics must already exist for the width
     * check.
     */
    public void setCommandCenterLite() {
        if (Build.MANUFACTURER.contains("Amazon")) {
            SystemUtilities.writeLog(TAG, "Amazon device - Command Center Full mode is set", true);
            _commandCenterLite = false;
        } else if (HardwareCapabilities.isMPU()) {
            SystemUtilities.writeLog(TAG, "Command Center Lite mode is set", true);
            _commandCenterLite = true;
        } else if (_metrics.widthPixels == 1024 && !IsStandalone()) {
            SystemUtilities.writeLog(TAG, "Command Center Lite mode is set", true);
            _commandCenterLite = true;
        } else {
            // Runs only when none of the cheaper checks matched; each outcome below sets the flag
            // and logs it.
            java.lang.Process p = null;
            BufferedReader inReader = null;
            try {
                p = Runtime.getRuntime().exec("cat /proc/cpuinfo | grep Hardware");
                inReader = new BufferedReader(new InputStreamReader(
                        p.getInputStream()));

                String line;
                while ((line = inReader.readLine()) != null) {
                    // The first line whose lower-cased text contains the checked hardware
                    // substring selects lite mode and returns early; the finally block still
                    // closes the streams and destroys the process.
                    if (line.toLowerCase(Locale.US).contains("omap")) {
                        SystemUtilities.writeLog(TAG, "Command Center Lite mode is set", true);
                        _commandCenterLite = true;
                        inReader.close();
                        return;
                    }
                }
            } catch (IOException ex) {
                // A read failure is only logged and falls through to full mode below.
                Log.e(TAG, "Exception reading cpuinfo: " + ex.getMessage());
            } finally {
                try {
                    if (inReader != null) {
                        inReader.close();
                    }
                    if (p != null) {
                        p.getOutputStream().close();
                        p.getErrorStream().close();
                    }
                } catch (IOException ignored) {
                }
                if (p != null) {
                    p.destroy();
                }
            }
            // Reached when no line matched or reading failed, so full mode is the fallback.
            SystemUtilities.writeLog(TAG, "Command Center Full mode is set", true);
            _commandCenterLite = false;
        }

    }

    public static CustomXMLConfig getCustomConfig() {
        return _customConfig;
    }

    // Choose the resolution string, content height and scale factors for the current display metrics.
    private static void setResolutionParams() {

        Log.d(TAG + ":Display", "setResolutionParams Is4KDEU: %s", String.valueOf(HardwareCapabilities.Is4KDEU()));
        String resolutionMapFile = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.ResolutionMap);

        // Use the resolution map when it exists on MPU, standalone or Android 4.4 and newer
        if ((new File(resolutionMapFile)).exists() && (HardwareCapabilities.isMPU() || IsStandalone() || Build.VERSION.SDK_INT >= 19)) {
            _resolutionString = SystemUtilities.getResolutionString(_metrics.widthPixels, _metrics.heightPixels);

            _backupResolutionString = SystemUtilities.getBackupResolutionString(_resolutionString);
            // The mapped string must have the form "WxH" with numeric parts, because both halves
            // are parsed as floats. For example, metrics of 1280x800 mapped to "1280x720" give
            // widthScale 1.0, heightScale about 1.111 and masterScale about 1.111, because the
            // larger factor wins.
            String[] components = _resolutionString.split("x");
            float ocAppWidth = Float.parseFloat(components[0]);
            float ocAppHeight = Float.parseFloat(components[1]);
            _widthScale = _metrics.widthPixels / ocAppWidth;
            _heightScale = _metrics.heightPixels / ocAppHeight;
            _masterScale = (_widthScale > _heightScale) ? _widthScale : _heightScale;
        } else if (_metrics.widthPixels == 1024) {
            _resolutionString = "1024x600";
            _contentHeight = 485;
        } else if (_metrics.widthPixels == 1280) // on MPU the height is reduced by 75px
        {
            _resolutionString = "1280x800";
            _contentHeight = 685;
            // MPU hardware keeps the 1280x800 content height but switches to the reduced-height
            // resolution string.
            if (HardwareCapabilities.isMPU()) {
                _resolutionString = "1280x725";
            }
        } else if (_metrics.widthPixels == 1366 || _metrics.widthPixels == 1368) {
            _resolutionString = "1366x768";
            _contentHeight = 617;
        } else if (_metrics.widthPixels == 1440) {
            _resolutionString = "1440x904";
            _contentHeight = 617;
        } else if (_metrics.widthPixels > 1190 && _metrics.widthPixels < 1200) {
            _resolutionString = "1280x720";
            _contentHeight = 720;
        } else if (_metrics.widthPixels == 1920) {
            _resolutionString = "1920x1080";
            _contentHeight = 892;
        } else {
            // Unknown widths pass the actual metrics through as the resolution string, with the
            // default content height.
            _resolutionString = _metrics.widthPixels + "x" + _metrics.heightPixels;
            _contentHeight = 485;
        }
    }

    /**
     * Loads the main3dApp stylesheet for the current resolution, preferring the language-specific one. Reads all the
     * style class definitions defined in the stylesheet.
     */
    private void loadCssParser() {
        // The code comes from LanguageUtilities, so this needs LanguageUtilities.init to have run,
        // which initLanguage does just before calling here.
        String threeLett = LanguageUtilities.getLanguageTwoLett();

        // load stylesheet file for current language
        String stylesheetLoc = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/main3dApp_%s.css",
                this.getResolutionString(), threeLett), true);

        // A null location means no language-specific stylesheet was found, so the generic name for
        // the same resolution folder is tried next.
        if (stylesheetLoc == null) {
            Log.w(TAG, "Could not load language-specific myflight.css stylesheet. Trying generic stylesheet.");

            // load generic stylesheet
            stylesheetLoc = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/main3dApp.css",
                    this.getResolutionString()), true);
        }

        // If both lookups fail, _cssParser keeps its previous value, which is null on the first
        // run.
        if (stylesheetLoc == null) {
            Log.e(TAG, "Could not load main3dApp.css stylesheet.");
        } else {
            _cssParser = Utilities.parseCSSFile(_appContext, stylesheetLoc, threeLett, true);
        }
    }

    /**
     * Creates the metrics from the default display and computes the resolution parameters from
     * that full display size. Bounds stored earlier by setWindowBounds then replace the width and
     * height, and the setResolutionParams call in init uses the replaced values.
     */
    public static void initDisplayMetrics(Context context) {
        _metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(_metrics);

        setResolutionParams();

        // If we have window bounds use them for display metrics
        if (_windowBounds != null) {
            _metrics.widthPixels = _windowBounds.getWidth();
            _metrics.heightPixels = _windowBounds.getHeight();
            // The metrics string is set only when bounds exist, so without them
            // getDisplayMetricsString returns null.
            _metricsString = Integer.toString(_metrics.widthPixels) + "x" + Integer.toString(_metrics.heightPixels);
        }
    }

    /**
     * @param flightDataServer flight data server used to look up the flight data interface and configuration
     */
    public void init(String flightDataServer, Context context) {

        // Expected to run after initDisplayMetrics, setClientId and setClientIdLookupKeys, and
        // after the intent and mode setters, because each step below reads those values.
        Context ctx = context;

        // A single try block covers every step, so the first exception skips all the remaining
        // ones and is stored in _exception; the end-of-init log after the catch is still written.
        try {
            Log.d("Airshow", "STARTUP - MainInitializer.init() TOP");

            // This runs first and dereferences _metrics, so a missing initDisplayMetrics call
            // fails here and is caught as an exception.
            setCommandCenterLite();

            SystemUtilities.writeLog(TAG, "Getting Flight Data IP Address and Port...", true);

            // The paths must be set before any cache cleanup, because every file below is built
            // from them.
            _filesPath = SystemUtilities.getLocalFilesFolder();
            _cachePath = SystemUtilities.getLocalCacheFolder();

            //look for and delete custom content if it's invalid
            File customXml = new File(_cachePath + "/custom/asxi/config/custom.xml");
            // A zero-length or unparseable custom.xml removes the whole custom folder, not just
            // the file.
            if (customXml.exists()) {
                if (customXml.length() == 0) {
                    Log.e(TAG, "Clearing custom content due to invalid custom.xml file (0 size)");
                    SystemUtilities.deleteRecursively(new File(_cachePath + "/custom/"));
                } else if (SystemUtilities.getXmlDocument(customXml.getPath()) == null) {
                    Log.e(TAG, "Clearing custom content due to malformed custom.xml file");
                    SystemUtilities.deleteRecursively(new File(_cachePath + "/custom/"));
                }
            }

            // An empty version.txt also wipes the custom folder, even when custom.xml passed the
            // checks above.
            File customVersionTxt = new File(_cachePath + "/custom/version.txt");
            if (customVersionTxt.exists() && customVersionTxt.length() == 0) {
                Log.e(TAG, "Clearing custom content due to invalid version.txt (0 size)");
                SystemUtilities.deleteRecursively(new File(_cachePath + "/custom/"));
            }

            // The resolution string must be known before the content folder check and the native
            // configuration that follow.
            setResolutionParams();
            //delete customer content
            SystemUtilities.deleteRecursively(new File(_cachePath + "/asxi/customer_content"));

            // delete the cached trackline file
            File file = new File(_cachePath + "/asxitrackline.dat");
            if (file.delete()) {
                SystemUtilities.writeLog(TAG, "Deleted file " + _cachePath + "/asxitrackline.dat", true);
            }

            MulticastAddressInfo fInfo = null;

            // MPU hardware finds the interface locally; other hardware asks the flight data
            // server.
            if (HardwareCapabilities.isMPU()) {
                // may return null, which is handled below
                fInfo = SystemUtilities.getFlightDataInterface();
            } else {
                fInfo = SystemUtilities.getFlightDataInterfaceFromServer(flightDataServer);
            }

            _asxiConfigValid = (SystemUtilities.SystemError.None == SystemUtilities.getASXiConfigError());

            // A null result leaves the address null, so the default multicast address and port
            // below are used.
            if (null != fInfo) {
                setFlightDataAddress(fInfo.addr);
                setFlightDataInferfaceName(fInfo.interfaceName);
            }

            // An ID set through setClientId always wins; the keys are consulted only when the ID
            // is still 0 and both keys are non-empty.
            if (_clientId == 0 && !_clientIdKeyCabinClass.isEmpty()
                    && !_clientIdKeyLruType.isEmpty()) {
                _clientId = SystemUtilities.getClientIdFromKeys(_clientIdKeyCabinClass, _clientIdKeyLruType);
            }

            Log.e(TAG, "MainInitializer.init() CLIENT ID [%d]", _clientId);

            File filesFolder = new File(_filesPath);
            File cachePath = new File(_cachePath);

            SystemUtilities.writeLog(TAG, "cachePath = " + cachePath.getAbsolutePath(), true);
            SystemUtilities.writeLog(TAG, "filesPath = " + filesFolder.getAbsolutePath(), true);

            SystemUtilities.writeLog(TAG, "cachePath exists = " + cachePath.exists(), true);
            SystemUtilities.writeLog(TAG, "filePath exists = " + filesFolder.exists(), true);

            SystemUtilities.writeLog(TAG, "cachePath canWrite = " + cachePath.canWrite(), true);
            SystemUtilities.writeLog(TAG, "filePath canWrite = " + filesFolder.canWrite(), true);

            SystemUtilities.writeLog(TAG, "manufacturer = " + Build.MANUFACTURER, true);

            // Paths shorter than 5 characters, folders that are missing, or a cache folder that
            // cannot be written mark the content as not found, but init still carries on.
            if ((filesFolder.getAbsolutePath().length() < 5) ||
                    (cachePath.getAbsolutePath().length() < 5) ||
                    !filesFolder.exists() ||
                    !cachePath.exists() ||
                    !cachePath.canWrite()) {
                SystemUtilities.writeLog(TAG, "Local file paths not set properly. Exiting.", true);
                _contentFound = false;
            }

            _autoNetworkTest = false;

            // An empty log level intent means the level is read from the log configuration file;
            // otherwise the intent is passed straight to the renderer.
            if (getLogLevelIntent().isEmpty()) {
                // get log level from logging.ini file
                Log.readLogLevel();

                //set log level for renderer
                NativeInterface.setLogLevel(Log.getLogLevelString());
            } else {
                //set log level for renderer
                NativeInterface.setLogLevel(getLogLevelIntent());
            }

            SystemUtilities.writeLog(TAG, "filesPath = " + _filesPath, true);
            SystemUtilities.writeLog(TAG, "cachePath = " + _cachePath, true);

            // The configuration files are copied into the cache before buildConfigObjectModel and
            // the XML reads below use them.
            copySystemXml();

            copyShaders();
            if (HardwareCapabilities.isMPU()) {
                copyASXiConfig();
            }
            // The content folder path depends on the resolution string chosen earlier by
            // setResolutionParams.
            File contentFolder = new File(_filesPath + "/asxi/web/content/3d/" + getResolutionString());

            if (!contentFolder.exists()) {
                _contentFound = false;
            }

            // If building the config fails, the validity flag records the error and the null
            // result is replaced with an empty config, so later calls on getCustomConfig do not
            // hit null.
            _customConfig = SystemUtilities.buildConfigObjectModel(flightDataServer);
            _customXmlValid = (SystemUtilities.SystemError.None == SystemUtilities.getCustomXmlError());

            if (_customConfig != null) {
                SystemUtilities.writeLog(TAG, _customConfig.toString(), true);
            } else {
                _customConfig = new CustomXMLConfig();
            }

            // Must run before getHardwareCapability is read for setSystemConfig; it receives the
            // display width, which window bounds may have changed.
            HardwareCapabilities.init(flightDataServer, getDisplayMetrics().widthPixels);
            _hardwareCaps = HardwareCapabilities.getCurrentCapability();

            // The server IP is only logged here, and it is empty in standalone mode.
            String serverIp = (IsStandalone()) ? "" : SystemUtilities.getServerIp();
            String fIf = getFlightDataInferfaceName();
            InetSocketAddress addr = getFlightDataAddress();
            // These defaults are used only when no flight data address was found.
            String ipAddr = "224.0.0.1";
            int port = 50066;

            if (addr != null) {
                ipAddr = addr.getAddress().getHostAddress();
                port = addr.getPort();
            }

            SystemUtilities.writeLog(TAG, "STARTUP - MainInitializer.init() asxiconfig.xml parsed", true);
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Server IP = %s, FD IP = %s, FD Port = %d", serverIp, ipAddr, port), true);

            SystemUtilities.ASXiFile customFile = SystemUtilities.ASXiFile.Custom;

            // The local override, when present, becomes the source for the timeout, history depth
            // and maintenance settings read below.
            if (customOverrideExists()) {
                customFile = SystemUtilities.ASXiFile.CustomOverride;
            }

            // The flag is reset first, so a missing or unparseable build info leaves the part
            // number invalid.
            _customConfigPartNumberIsValid = false;
            SystemUtilities.BuildInfo buildInfo = SystemUtilities.parseCustomXmlFile(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.Custom));

            if (buildInfo != null) {
                _customConfigPartNumberIsValid = true;
                _customConfigPartNumber = buildInfo.getPartNumber();
                SystemUtilities.writeLog(TAG, String.format(Locale.US, "STARTUP - MainInitializer.init() cfgpn [%s]",
                        _customConfigPartNumber), true);

            }

            // A config without a version is treated as "3.3", which setCfgVer maps to 0.
            String cfgVer = getCustomConfig().getConfigVersion();
            if (cfgVer.equals("")) {
                cfgVer = "3.3";
            }

            // Map cfgVer here to numerical reference
            setCfgVer(cfgVer);

            SystemUtilities.writeLog(TAG, String.format(Locale.US, "STARTUP - MainInitializer.init() cfgver [%s] [%d]",
                    cfgVer, getCfgVer()), true);

            // initialize backup resolution setting
            NativeInterface.setBackupResolution(getBackupResolutionString());
            // set the system config for flightData, resolution, etc.
            NativeInterface.setSystemConfig(getDisplayMetrics().widthPixels,
                    getDisplayMetrics().heightPixels,
                    fIf, ipAddr, port,
                    getResolutionString(),
                    getHardwareCapability().getType().getValue(),
                    getAutoplayType().getValue(),
                    getCfgVer(),
                    getClientId(),
                    isAutoplaySyncEnabled() ? 1 : 0,
                    is2D() ? 1 : 0,
                    HardwareCapabilities.isDEU() ? 1 : 0,
                    HardwareCapabilities.isPhone(ctx) ? 1 : 0);

            //get configuration parameters from file
            setDisplayExitButton(getCustomConfig().getExitButton());

            // A missing setting falls back to 30 seconds; a non-numeric value throws
            // NumberFormatException, which the outer catch turns into an init failure.
            String setting = SystemUtilities.parseASXiXmlFile(customFile, "//asxi/maps/interaction_timeout_sec");
            setInteractiveTimeout((!setting.equals("")) ? Integer.parseInt(setting) : 30);

            setting = SystemUtilities.parseASXiXmlFile(customFile,
                    "//asxi/maps/history_depth");
            // The history depth falls back to 5 when the setting is missing and is reused below as
            // the map depth for both the state engine and the renderer.
            setHistoryDepth((!setting.equals("")) ? Integer.parseInt(setting) : 5);

            // get the initial user settings
            initLanguage();

            // Only the text "true", in any case, enables maintenance mode; a missing or other
            // value leaves it disabled.
            setting = SystemUtilities.parseASXiXmlFile(customFile, "//asxi/webmain/maintenance_mode/@enabled");
            boolean maintenanceMode = (!setting.equals("")) ? setting.toLowerCase().equals("true") : false;

            POIItemsManager.init(_cachePath);

            int mapDepth = getHistoryDepth();

            //now initialize the state engine/exe
            StateEngine.Init(getInteractiveTimeout(), getUserSettings(), mapDepth, this.getAutoplayType(), maintenanceMode);

            // The scene is sized to the current metrics before the renderer is initialized; OMAP
            // hardware passes -1.0f to init and other hardware passes 0.0f.
            NativeInterface.resizeOpenGLScene(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);
            _flightDataAvailable = NativeInterface.init(mapDepth, HardwareCapabilities.isOMAP() ? -1.0f : 0.0f);

            // setup street maps only if included for current customer
            if (_customConfig.getStreetMapsEnabled()) {
                // The layout is kept only when its own init reports success.
                _streetMapsLayout = new StreetMapsLayout(_appContext);

                if (!_streetMapsLayout.initSucceeded()) {
                    _streetMapsLayout = null;
                }
            }

            // Read from the ad config, not the custom file; the result becomes the value returned
            // by getExternalAdLocation.
            _externalAdLocation = SystemUtilities.parseASXiXmlFile(
                    SystemUtilities.ASXiFile.AdConfig,
                    "//asxi/ticker_ads/@root_folder");
        } catch (Exception ex) {
            // Only the message is logged, and the state reached so far is kept as it is.
            _exception = ex;
            SystemUtilities.writeLog(TAG, "Failure initializing application: " + ex.getMessage(), true);
        }

        SystemUtilities.writeLog(TAG, "STARTUP - MainInitializer.init() BOT", true);
    }

    /**
     * Copy the shaders_rel4 folder into the cache content folder, retrying once if the destination is missing.
     */
    private void copyShaders() {
        // The fixed system folder is the preferred source, with the local files folder as the
        // fallback; the destination is created before copying.
        File src = new File("/ASXiAndroid/shaders_rel4");
        File dst = new File(_cachePath + "/asxi/web/content/3d/shaders_rel4");
        dst.mkdirs();
        if (!src.exists())
            src = new File(_filesPath + "/asxi/web/content/3d/shaders_rel4");
        if (src.exists()) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Copying folder %s to %s", src.getAbsoluteFile(), dst.getAbsoluteFile()), true);
            SystemUtilities.copyDirectory(src, dst);
        } else {
            SystemUtilities.writeLog(TAG, "Missing local shaders_rel4 folder", true);
        }
        // If the destination still does not exist, this waits 2 seconds, recreates it and copies
        // once more; an interrupted sleep is ignored.
        if (!dst.exists()) {
            try {
                Thread.sleep(2000);
            } catch (Exception ex) {
            }
            dst.mkdirs();
            if (src.exists()) {
                SystemUtilities.writeLog(TAG, String.format(Locale.US, "2nd Attempt: Copying folder %s to %s", src.getAbsoluteFile(), dst.getAbsoluteFile()), true);
                SystemUtilities.copyDirectory(src, dst);
            } else {
                SystemUtilities.writeLog(TAG, "2nd Attempt: Missing local shaders_rel4 folder", true);
            }
        }
    }

    /**
     * Called only on MPU hardware, with a single attempt and no retry; a missing source is only
     * logged.
     */
    private void copyASXiConfig() {
        File src = new File(_filesPath + "/asxi/config/asxiconfig.xml");
        File dst = new File(_cachePath + "/asxi/config/asxiconfig.xml");
        if (src.exists()) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Copying file %s to %s", src.getAbsoluteFile(), dst.getAbsoluteFile()), true);
            SystemUtilities.copy(src, dst);
        } else {
            SystemUtilities.writeLog(TAG, "Missing local asxiconfig.xml file", true);
        }

    }

    /**
     * Copy the first existing system3d.xml or system.xml candidate to the cache config folder as system3d.xml.
     */
    private void copySystemXml() {
        // First check for system3d.xml
        File src = new File("/ASXiAndroid/system3d.xml");
        // The candidates are tried in order: system3d.xml and system.xml in the fixed folder, the
        // custom system.xml in the cache, then system3d.xml and system.xml in the files folder.
        // Whichever is found first is always saved as system3d.xml.
        File dst = new File(_cachePath + "/asxi/config/system3d.xml");
        File cfgFolder = new File(_cachePath + "/asxi/config");

        cfgFolder.mkdirs();
        if (!src.exists())
            src = new File("/ASXiAndroid/system.xml");
        if (!src.exists())
            src = new File(_cachePath + "/custom/asxi/config/system.xml");
        if (!src.exists())
            src = new File(_filesPath + "/asxi/config/system3d.xml");
        if (!src.exists())
            src = new File(_filesPath + "/asxi/config/system.xml");

        if (src.exists()) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Copying file %s to %s", src.getAbsoluteFile(), dst.getAbsoluteFile()), true);
            SystemUtilities.copy(src, dst);
        } else {
            SystemUtilities.writeLog(TAG, "Missing local system3d.xml file", true);
        }
        // The second attempt mirrors copyShaders: wait 2 seconds, recreate the folder, and copy
        // the same source again.
        if (!dst.exists()) {
            try {
                Thread.sleep(2000);
            } catch (Exception ex) {
                // Do nothing for now
            }
            cfgFolder.mkdirs();
            if (src.exists()) {
                SystemUtilities.writeLog(TAG, String.format(Locale.US, "2nd Attempt: Copying file %s to %s", src.getAbsoluteFile(), dst.getAbsoluteFile()), true);
                SystemUtilities.copy(src, dst);
            } else {
                SystemUtilities.writeLog(TAG, "2nd Attempt: Missing local system3d.xml file", true);
            }
        }
    }

    /**
     * Check if custom.xml exists in the local files config folder
     *
     * @return whether custom override file exists
     */
    private boolean customOverrideExists() {
        // True only when custom.xml exists in the files config folder, which is distinct from the
        // cache copy that init validates.
        boolean exists = false;

        File overrideFile = new File(_filesPath + "/asxi/config/custom.xml");
        if (overrideFile.exists()) {
            exists = true;
        }

        return exists;
    }

    /**
     * MPU hardware reads the code from the environment file first. If that gives an empty string,
     * or on other hardware, the default locale is used with country-based overrides. For example,
     * Portuguese with country PT gives "ept", Spanish with US gives "lsp", and any language with
     * country CN gives "zhk".
     */
    public static String getOSLanguage() {
        // if language not set in intent - we are here
        String lang3Lett = "";

        if (HardwareCapabilities.isMPU()) {
            // read language from proprietary environment setup
            lang3Lett = SystemUtilities.getLanguageFromFile("/var/etc/asxi.env");
            Log.d(TAG, "getLanguageFromFile returned lang3Lett %s", lang3Lett);
        }

        // if miniPU doesn't have proprietary environment set up file
        // _or_ not on device - read language from java locale as
        // a last ditch effort to give the entertainment system a language
        if (lang3Lett.isEmpty()) {
            // On API 24 and above the first entry of the locale list supplies the language, but
            // the country always comes from Locale.getDefault.
            if (Build.VERSION.SDK_INT >= 24) {
                lang3Lett = LocaleList.getDefault().get(0).getISO3Language();
            } else {
                lang3Lett = Locale.getDefault().getISO3Language();
            }
            String cntry = Locale.getDefault().getCountry();
            if (cntry.equalsIgnoreCase("cn")) {
                lang3Lett = "zhk"; // Native is zhk
            }
            if (lang3Lett.equalsIgnoreCase("por") && cntry.equalsIgnoreCase("pt")) {
                lang3Lett = "ept"; // Native is ept
            }
            if (lang3Lett.equalsIgnoreCase("spa") && cntry.equalsIgnoreCase("us")) {
                lang3Lett = "lsp"; // Native is lsp
            }

            Log.v(TAG, "lang3Lett = " + lang3Lett);
        }

        return lang3Lett;
    }

    /**
     * Picks a language code from the intent or the OS, builds the initial user settings with it,
     * initializes the native config and LanguageUtilities, then loads the stylesheet, which
     * depends on both.
     */
    public void initLanguage() {
        String lang3Lett = "";

        // check intent for language override
        if (!_languageIntent.isEmpty()) {
            // if the language passed in is three characters assume it is a
            // native three char code - otherwise it is two char code and
            // must be converted
            if (_languageIntent.length() == 3) {
                lang3Lett = _languageIntent;
            } else {
                LanguageInfo langInfo = NativeInterface.createLanguageInfo(_languageIntent, 0, 0);
                // On success the intent is replaced by the three-letter code, so the later check
                // and log see the converted value; a null result leaves lang3Lett empty.
                if (langInfo != null) {
                    lang3Lett = langInfo.getThreeLetters();
                    // now that we have new langauge, set it as the intent for later in the code
                    _languageIntent = lang3Lett;
                }
            }
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "The language intent is set to %s", lang3Lett), true);
        } else {
            // Reached only when no intent was given, so user settings then start from the OS or
            // environment language.
            lang3Lett = getOSLanguage();
        }

        // get the initial user settings - first from OS if nothing pass in from intent
        _initialUserSettings = SystemUtilities.readUserSettings(lang3Lett, _is2D, _interactiveEnabled);

        // The intent is checked again after a possible rewrite; a failed conversion keeps the
        // original non-empty intent, so this branch is still taken.
        if (!_languageIntent.isEmpty()) {
            // if language was passed in by intent we will use what was set in the intent
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "The language intent is set to %s", _languageIntent), true);
        } else {
            // otherwise log the OS locale and the language code being looked up
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "The OS reports the locale as %s_%s", Locale.getDefault().getISO3Language(), Locale.getDefault().getCountry()), true);

            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Looking up the language code %s in the configuration", lang3Lett), true);
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Looking up the language code %s in the configuration", lang3Lett), true);
        }

        // initialize the engine library with this language info and the language utilities with its result
        LanguageUtilities.init(NativeInterface.setConfig(_initialUserSettings.getLanguage3Lett(),
                _initialUserSettings.getClockUnits(),
                _initialUserSettings.getDisplayUnits()));

        // now get the correct final string
        lang3Lett = LanguageUtilities.getLanguageThreeLett();
        // The final code comes from LanguageUtilities after the native config step and can differ
        // from the code requested above.
        SystemUtilities.writeLog(TAG, "initializing the language to " + lang3Lett, true);

        // load the css file and parse it into the style parser
        Log.d(TAG, "Calling MainInitializer.initLAnguage() loadCssParser");
        // Runs last because the stylesheet name needs both the resolution string and the
        // initialized LanguageUtilities.
        loadCssParser();

    }
}
