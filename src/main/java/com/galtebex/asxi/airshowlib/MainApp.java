/*
 * Runs the main screen of a flight-tracking map display. One relative layout holds a ticker, a GL
 * layout, a spinner, two menus and optional navigation buttons, and 2D content layouts are swapped
 * in as StateEngine reports scene, mode and setting changes. Callbacks from any thread become
 * AirshowMessage objects queued onto one Handler, so view work in handleMessage runs on the thread
 * that called onCreate. Most state is static, and the live instance is kept in _mainApp.
 * setInitCfg must run before onCreate, and onCreate before createAndAttachView; the lifecycle
 * methods pause, stop or rebuild GL and the ticker, and several exit paths kill the process.
 */
package com.galtebex.asxi.airshowlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galtebex.asxi.airshowlib.diag.DiagnosticsLayout;
import com.galtebex.asxi.airshowlib.diag.DiscoveryInfoLayout;
import com.galtebex.asxi.airshowlib.diag.FlightDataLayout;
import com.galtebex.asxi.airshowlib.diag.HiddenSettingsLayout;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.GeoPosition;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.AirshowSensorEventListener;
import com.galtebex.asxi.airshowlib.ui.DynamicOnResizeListener;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifierData;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ASMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterPageInfo;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.logo.LogoLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.FlyOverAlert;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelAircraft;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectionByRegionView;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksCitiesEditor;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.quicksel.QuickSelectMenu;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * One object plays four roles. It is the touch listener for the main view and for each content
 * layout it creates. It is the AirshowMessageHandler that onCreate registers with StateEngine and
 * the notifiers. It is the StateChangeListener registered in createAndAttachView. It is also the
 * client that POISelector reports selections to through onPOISelected.
 */
@SuppressLint("InflateParams")
public class MainApp implements View.OnTouchListener, AirshowMessageHandler, StateChangeListener, POISelectClientInterface {

    private final static String TAG = "Airshow";

    /**
     * Milliseconds of inactivity after which the view-layers menu or the world-clock cities editor
     * is closed. Both timers at the bottom of the class post their callbacks with this delay, and
     * each interaction reported while a timer runs restarts the full 8 seconds.
     */
    private static final long MENU_TIMEOUT = 8000;
    /**
     * Window height threshold, in pixels, for showing the ticker. A height of 500 or less keeps
     * the ticker hidden and 501 or more allows it. The same test is used at creation, in the
     * resize listener, on resume and in processStateChange.
     */
    private static final int MIN_SCREEN_HEIGHT_FOR_TICKER = 500;
    /**
     * Subtracted in getTickerHeight from the free space below the content area. At zero, the
     * default ticker height is the display height minus the content height alone.
     */
    private static final int TOOLBAR_HEIGHT = 0;

    /**
     * Shared ticker edge, read by createGlLayout, addContentView, resizeGlLayout and the portrait
     * code to choose which parent edge the ticker and the GL layout are anchored to. After
     * start-up only setTickerPosition changes it, and that method forces a resize when it does.
     */
    public static TickerPosition tickerposition;
    /**
     * Height last applied to the GL viewport. An unforced resizeGlLayout call that finds the same
     * height skips its layout work, and setting this to 0 makes the next call see a change.
     */
    private int curGlLayoutHeight = 0;

    /**
     * Context, Activity and MainWindow are static so the static helpers can reach them. onCreate
     * takes the context from the activity when there is one and otherwise from the MainWindow
     * host, and finish and startActivity use whichever host is set.
     */
    private static Context _context;
    private static Activity _activity;
    private static MainWindow _windowService;
    /**
     * Receiver of the ExitApp and FirstSceneStarted messages. onCreate sets it to this instance,
     * so before that both messages are dropped by their null checks.
     */
    private static AirshowMessageHandler ASMsgHandler;
    /**
     * _newView is the view shown by the latest switchView and _oldView the one being faded away.
     * Both are cast to PerspectiveItem wherever they are used, so only views that implement it may
     * be stored here.
     */
    private View _newView, _oldView;
    /**
     * Perspective scheduled for unload when the current fade ends. switchView sets it only when
     * the scene actually changes, and ViewTransitionListener unloads it and clears the field.
     */
    private PerspectiveItem _unloadView;
    /**
     * Hidden LogoLayout added at start-up. The fade end handler hides it again, drops its bitmap
     * and recycles _capture.
     */
    private LogoLayout _tempView;

    /**
     * Language, clock units and display units last pushed to native code through setConfig. The
     * settings handlers compare incoming user settings with these three to decide whether the
     * ticker must be refreshed.
     */
    private static String _currentLang3Lett = "";
    private static int _currentClockUnits;
    private static int _currentDisplaysUnits;
    /**
     * Set by onPause and cleared by onResume. The UIElements handler uses it to choose between
     * ticker.resume and ticker.pause, and the FirstSceneStarted case skips splash removal while it
     * is set.
     */
    private static boolean _bPaused;

    /**
     * Guard that keeps a second selector thread from starting while one is still opening.
     * displayPOISelector sets it; the completion runnable posted by the selector thread clears it,
     * as do the branches that open no selector because one is already active.
     */
    private static boolean _poiSelectorStarting;
    private static WorldClocksCitiesEditor _wcCitiesEditor;
    /**
     * Start-up configuration read by almost every method. setInitCfg must set it before onCreate
     * reads user settings, animation capability and content flags from it.
     */
    private static MainInitializer _initCfg;
    /**
     * Two menus built with the same arguments except the type, VIEWLAYERS for scene choices and
     * SETTINGS. restoreZOrder keeps the settings menu above everything else in landscape.
     */
    private static AirshowMenu  _airshowMenu;
    private static AirshowMenu  _settingsMenu;
    /**
     * Root relative layout that every view is added to. It comes from the activity layout in
     * onCreate, or from the layout inflated in the MainWindow path of createAndAttachView.
     */
    private static DynamicRelativeLayout mainView;
    private static MainApp _mainApp;
    private static AirshowSensorEventListener m_SensorEventListener = null;
    private static String _cachePathAbsolute;
    /**
     * Held only in standalone mode. It is not reference counted, so the single release in
     * onDestroy frees it however many times acquire ran.
     */
    private static WifiManager.MulticastLock mcastLock = null;
    /**
     * True from the start of switchView until its fade ends or it returns early. isSwitchingViews
     * exposes it to other classes.
     */
    private static Boolean _switchingViews = false;
    private static boolean tickerOnTopEnabled = false;
    /**
     * GL rendering layout. onPause sets it to null together with glLayoutParams when it reports
     * ready for deletion, and onResume then rebuilds both through createGlLayout.
     */
    private GLLayout glLayout;
    /**
     * Ticker, assigned only in createAndAttachView as a TickerView. The code casts it to View for
     * visibility and layout work, and to TickerView in DisplayPOIPanel.
     */
    private TickerViewInterface ticker;
    private LogoLayout logoLayout     = null;
    private VideoLayout videoLayout   = null;
    /**
     * Content layouts are created lazily, the first time switchView needs them, and then reused.
     * resizeGlLayout and restoreZOrder skip the ones that are still null.
     */
    private FlightDataLayout flightDataLayout = null;
    private DiscoveryInfoLayout discoveryInfoLayout = null;
    private DiagnosticsLayout diagnosticsLayout     = null;
    private FlightInfoPage_42  flightInfoPage = null;
    private CommandCenterLayout commandCenterLayout = null;
    /**
     * Full-screen overlay created on the first fade call. While it is visible, switchView and
     * restoreZOrder raise it above the new view.
     */
    private LinearLayout fadeLayout = null;
    /**
     * Geo reference of the last POI panel shown. Together with lPoiPanelDismissed it lets
     * displayPOIPanel ignore a second tap on the same place within DISMISS_THROTTLE_MS of closing
     * that place's panel.
     */
    private int nPOIPanelGeoRefId = 0;
    /**
     * Set while a DisplayPOIPanel thread is building a panel, so further taps are ignored until
     * the posted completion clears it.
     */
    private static boolean _poiPanelStarting;
    private static POIPanel    _poiPanel;
    /**
     * Quick-select buttons, stored only when their construction succeeded. createQuickSelButtons
     * runs only for interactive, non-overhead setups, so otherwise this stays null.
     */
    private static QuickSelectMenu _quickSelectPanel;
    private static long lPoiPanelDismissed;	// allow throttling of panel display

    /**
     * Copied from the hardware capability in onCreate and passed to the ticker and to POISelector.
     */
    private boolean _animationEnabled = false;

    /**
     * Handler created in onCreate on the calling thread. Every queued AirshowMessage and every
     * runnable posted by the worker threads below runs on that thread.
     */
    private static Handler _messageHandler;

    /**
     * Autoplay parameters taken from the last autoplay scene change. switchView passes both to the
     * new view's init and then clears the parameter string, so the string applies to one scene
     * only. The default-unit flag persists and is also given to POI panels.
     */
    private String sAPInitParams = null;
    private boolean bAPInitDefaultUnits = true;

    /**
     * Bitmap that the fade end handler recycles, if it is still live, after hiding _tempView.
     */
    private Bitmap _capture;
    /**
     * Current fade animations. cancelAnimations stops any that has not ended before switchView
     * starts a new one.
     */
    private Animation _fadeIn = null, _fadeOut = null;

    /**
     * Read from native code in createAndAttachView. Together with the map key path it decides
     * whether the map key button is disabled or given a path.
     */
    private static boolean bHelpEnabled;

    /**
     * Indeterminate spinner shown while a POI selector or panel is being built. Its default point
     * is the centered position computed in createProgressBar; it is restored before each centered
     * display because displayPOIPanel moves the spinner next to the tap.
     */
    private ProgressBar _progressBar = null;
    private Point _progressBarDefaultPoint = null;

    /**
     * Also read in the SwitchView message case and in onStateChanged. When it is false on a DEU
     * device, autoplay-driven scene switches are dropped unless the app is interactive, in the
     * command center, or switching to deuIntentModeExpected.
     */
    private static Boolean deuAllowAutoplaySceneChange = true;	// DEU intent-based control
    /**
     * Scene expected from the last intent. On a DEU device a SwitchView for this scene is let
     * through even while autoplay scene changes are blocked, and onResume uses it to choose the
     * native pause arguments.
     */
    private static StateChangeListener.Scenes deuIntentModeExpected = Scenes.Unknown; // DEU intent filtering
    private static boolean m_splashRemoved = false;	// Used to track whether the splash screen has been removed
    /**
     * Sort choice for the cities editor, kept here so it survives the editor being recreated.
     */
    private static boolean isSortByAdded = true;
    private int _lastWorldClocksVisibility = 0;
    /**
     * Command center visibility, saved when portrait mode hides that layout and restored when
     * portrait mode ends.
     */
    private int _lastCommandCenterVisibility = 0;
    /**
     * Set in onPause when the GL layout was deleted. The next onResume then rebuilds the layout
     * instead of resuming it.
     */
    private boolean _bRecoverGL = false;

    /**
     * Mirrors the state the selector last reported, so restoreZOrder can raise the selector and
     * notifyPOISelectorDisplayed can close the menu.
     */
    private boolean _bPOISelectorDisplayed = false;

    // TabNav vars
    private View tabNavButtonPanel = null;
    /**
     * When this and bEnablePitchRollToggleButtons are both false, createTabNavPanel builds only
     * the key map and TabNavManager and adds no views.
     */
    private boolean bEnableOnscreenTabNavButtons = false;	// if false, will utilize any connected gamepads
    /**
     * Chooses between a drawn five-button D-pad and the inflated full panel inside
     * createTabNavPanel. It matters only when on-screen buttons are enabled.
     */
    private boolean bJustABigDPad = true;
    /**
     * Checked only when the on-screen tab navigation buttons are off. It then adds pitch and roll
     * toggles whose states are forwarded to native code.
     */
    private boolean bEnablePitchRollToggleButtons = false;
    private View pitchRollButtonPanel = null;
    private ToggleButton pitchToggleButton = null;
    private ToggleButton rollToggleButton  = null;
    private GestureHandler _gestureHandler = null;
    /**
     * Translates Android key codes into the values TabNavManager expects. onKeyDown and onKeyUp
     * look up each accepted key here.
     */
    private KeyMap _keyMap = null;
    private TabNavManager m_TabNavManager = null;
    private HiddenSettingsLayout hiddenSettingsLayout = null;
    private PortraitScreenLayout portraitScreenLayout = null;
    private StreetMapsLayout streetMapsLayout = null;
    /**
     * Map coverage stored by enterStreetMapsMode and given to the street maps layout when
     * switchView activates that scene.
     */
    private double streetMapsTopLatitude = 0.0, streetMapsLeftLongitude = 0.0, streetMapsBottomLatitude = 0.0, streetMapsRightLongitude = 0.0;

    /**
     * 0 means landscape; any other value is the orientation passed to displayPortraitScreen.
     * Orientation 1 rotates the GL view by -90 degrees and other values by 90. Orientations 1 and
     * 3 also hide the ticker on the current scene.
     */
    private static int portraitScreenOrientation = 0;
    /**
     * Set when onPause tears down portrait mode, so onResume can show it again once the GL layout
     * reports setup complete.
     */
    private static boolean _bResumePortrait = false;
    /**
     * One-shot flag. suppressRestartOnResume sets it, the next onResume takes the short path
     * without restarting the scene, and onPause clears it.
     */
    private static boolean _bDisableRestartOnResume = false;

    /**
     * Set when the command center layout is first created. The first switch into it that finds GL
     * ready resizes the GL layout and sets the scene once, then clears the flag.
     */
    private boolean m_ccAllocate = false;

    /**
     * Fly-over alert currently shown. resizeGlLayout moves it to the ticker offset, and
     * restoreZOrder keeps it above most layers.
     */
    private FlyOverAlert mActiveFlyOverAlert = null;
    /**
     * Created by initializeAlertManager, which DelayAutoplayStart calls at its end. onStateChanged
     * skips it until then.
     */
    private AppFlyOverAlertManager alertManager = null;

    /**
     * Attached to the main view on KitKat and newer or on MPU hardware. Before the GL layout
     * exists it only records the window bounds; afterwards it resizes the GL template, the ticker
     * and the menus to the reported size.
     */
    DynamicOnResizeListener mainViewResizeListener = new DynamicOnResizeListener()
    {
        @Override
        public void OnResize(int x, int width, int height, int y, int oldHeight)
        {
            Log.i(TAG, "MainApp.OnResize(" + width + ", " + height + ")");

            // bDisableResizeEvents becomes true after the first completed switchView when the app
            // runs in an activity on non-mobile hardware. Resize events are ignored from then on.
            if (bDisableResizeEvents)
            {
                Log.d(TAG, "DynamicOnResizeListener: ingoring resize since app is already up");
                return;
            }

            // Before createGlLayout runs, only the bounds are saved. createAndAttachView reads
            // them to decide whether the window is tall enough for the ticker.
            if (glLayout == null)
            {
                // The view is not yet created, save the new size
                MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
            }
            else
            {
                // Compares against the view's own params rather than the template, so a repeated
                // report of the current size does nothing.
                if ((glLayout.getLayoutParams().width != width) || (glLayout.getLayoutParams().height != height))
                {
                    // Update the main view and glLayout view params
                    glLayoutParams.width = width;
                    glLayoutParams.height = height;
                    // Clearing the cached height lets resizeGlLayout see a change. The view gets a
                    // copy so that later edits to the template do not reach its params directly.
                    curGlLayoutHeight = 0;
                    glLayout.setLayoutParams(copyLayoutParams(glLayoutParams));

                    // Save the windows bound
                    if (!_initCfg.isWindowed())
                    {
                        MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
                    }

                    if (ticker != null)
                    {
                        // For example, a 720-pixel window keeps the ticker and a 480-pixel one
                        // hides it. The ticker CSS is read again each time to get the ticker
                        // height for the current resolution.
                        if (height > MIN_SCREEN_HEIGHT_FOR_TICKER)
                        {
                            // On phones the resolution string gains a "/phone" suffix, so the
                            // style file is looked up in a phone-specific folder there.
                            String stylePath = String.format(Locale.US, "/asxic/%s/style/ticker.css", getResolutionString());
                            String szContent = NativeInterface.getResource(stylePath, true);
                            CssParser cssParser = Utilities.parseCSSFile(_context,
                                    szContent,
                                    LanguageUtilities.getLanguageTwoLett(),
                                    true);

                            // The ticker is shown again only while StateEngine still lists it as
                            // an active UI element, so a ticker the user switched off stays hidden
                            // after a resize.
                            if (((View)ticker).getVisibility() == View.GONE)
                            {
                                if (StateEngine.isUIElementActive(UIElements.Ticker))
                                {
                                    ((View)ticker).setVisibility(View.VISIBLE);
                                }
                            }

                            if (cssParser != null)
                            {
                                Rectangle rect = cssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(),
                                        "background");

                                // A missing or zero-height background box leaves the ticker height
                                // unchanged.
                                if ((rect != null) && (rect.getHeight() > 0))
                                {
                                    ((View) ticker).getLayoutParams().height = rect.getHeight();
                                }
                            }

                            if (isTickerVisible())
                            {
                                // For example, a 768-pixel window with a 60-pixel ticker leaves
                                // 708 pixels for GL. resizeGlLayout, called at the end, then
                                // recomputes the height from the display metrics.
                                glLayoutParams.height = height - ((View) ticker).getLayoutParams().height;
                            }
                        }
                        else
                        {
                            // hide ticker on low display resolution
                            ((View)ticker).setVisibility(View.GONE);
                        }
                    }

                    // On MPU hardware the menus keep their original size.
                    if ((_airshowMenu != null) && !HardwareCapabilities.isMPU())
                    {
                        _airshowMenu.resizeMenu();
                    }

                    if ((_settingsMenu != null) && !HardwareCapabilities.isMPU())
                    {
                        _settingsMenu.resizeMenu();
                    }

                    // Forced, so the viewport, quick-select buttons and other layouts are
                    // repositioned even when the cached height already matches.
                    resizeGlLayout(true);
                }
            }
        }
    };

    /**
     * Starts false and is set only by switchView. Once it is set, mainViewResizeListener returns
     * at its first check.
     */
    private static boolean bDisableResizeEvents = false;
    /**
     * removeSplashScreen sends FirstSceneStarted only while this is false.
     */
    private static boolean bFirstAutoplaySceneChangeReceived = false;

    public static Boolean getDEUAllowAutoplaySceneChange() {
        return deuAllowAutoplaySceneChange;
    }

    /**
     * DEU intent control: callers decide whether autoplay may change scenes and which scene the
     * last intent expects. Both values are static, so they persist across pause and resume.
     */
    public static void setDEUAllowAutoplaySceneChange(boolean allowed) {
        deuAllowAutoplaySceneChange = allowed;
    }

    public static void setDEUExpectedScene(final StateChangeListener.Scenes scene) {
        deuIntentModeExpected = scene;
    }

    public static StateChangeListener.Scenes getDEUExpectedScene() {
        return deuIntentModeExpected;
    }

    /**
     * True after a splash fragment removal was committed or a FirstSceneStarted message was sent.
     */
    public static boolean splashIsRemoved() {
        return m_splashRemoved;
    }

    public void setActiveAlert(FlyOverAlert alert) {
        mActiveFlyOverAlert = alert;
    }
    /**
     * Logs on every call and returns null before setInitCfg has run.
     */
    public static MainInitializer getInitCfg() {
        Log.d(TAG, "MainApp.getInitConfig() _initCfg==null is %b", (_initCfg==null) );
        return _initCfg;
    }

    public static void setInitCfg(MainInitializer initCfg) {
        _initCfg = initCfg;
    }

    public CommandCenterLayout getCommandCenterLayout() {
        return commandCenterLayout;
    }

    public static Context getAppContext() {
        return MainApp._context;
    }

    public static MainApp getMainApp() {
        return MainApp._mainApp;
    }

    /**
     * Cast from the stored Activity, so it is null when the app is hosted by a MainWindow.
     */
    public static MainActivity getActivity() {
        return (MainActivity)MainApp._activity;
    }

    public static AirshowSensorEventListener getSensorEventListener() {
        return m_SensorEventListener;
    }

    /**
     * Requires setInitCfg to have run; with no configuration the call fails with a
     * NullPointerException.
     */
    public static boolean is2D() {
        return MainApp.getInitCfg().is2D();
    }

    /**
     * For example, a resolution string R gives "R/phone" on a phone and R elsewhere. The ticker
     * CSS path is built from this value.
     */
    public static String getResolutionString() {
        if(HardwareCapabilities.isPhone(_context))
            return MainInitializer.getResolutionString() + "/phone";
        else
            return MainInitializer.getResolutionString();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return MainInitializer.getDisplayMetrics();
    }

    public static AirshowEnum.AutoplayType getAutoplayType() {
        return _initCfg.getAutoplayType();
    }

    public static Boolean getFlightSimMode() {
        return MainInitializer.getCustomConfig().getFlightSimMode();
    }

    /**
     * Always ends in a slash, since onCreate appends one when the configured path lacks it.
     */
    public static String getAbsoluteCachePath() {
        return _cachePathAbsolute;
    }

    /**
     * Portrait means any nonzero orientation. The value returns to 0 only when
     * displayPortraitScreen turns portrait off.
     */
    public boolean getIsInPortraitMode() {
        return (portraitScreenOrientation != 0);
    }

    public static int getPortraitScreenOrientation() {
        return portraitScreenOrientation;
    }

    public static Boolean isSwitchingViews() {
        return _switchingViews;
    }

    public static Boolean isHelpEnabed() {
        return MainApp.bHelpEnabled;
    }

    /**
     * Affects only the next onResume, because onPause clears the flag again.
     */
    public static void suppressRestartOnResume() {
        Log.d(TAG,"MainApp.suppressRestartOnResume()");
        _bDisableRestartOnResume = true;
    }

    public static void setMessageHandler(AirshowMessageHandler handler) {
        ASMsgHandler = handler;
    }

    /**
     * With pause-on-exit the process is kept and the ExitApp message takes the user to the home
     * screen; otherwise the process is killed.
     */
    public static void ExitApp() {
        ExitApp(!_initCfg.isPauseOnExit());
    }

    /**
     * With bKill true, the instance is torn down, the host finished and the process killed, so the
     * message below is normally reached only when bKill is false. The handler's ExitApp case then
     * goes home, or calls back here with true.
     */
    public static void ExitApp(boolean bKill) {
        Log.i(TAG, "ExitApp kill = %b",bKill);
        if (bKill) {
            if (_mainApp != null) {
                _mainApp.onDestroy();
                Log.i(TAG, "MainApp.ExitApp() Calling finish()");
                finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        AirshowMessage asMessage = new AirshowMessage(AirshowMessage.MessageType.ExitApp, null);
        if (ASMsgHandler != null) { ASMsgHandler.processMessage(asMessage); }
    }

    public GLLayout getGlLayout() {
        return glLayout;
    }

    /**
     * In portrait the viewport is the portrait layout's GL rectangle. Otherwise it is the GL
     * template params, which are null after onPause deleted the GL layout.
     */
    public ViewGroup.LayoutParams getViewportParams() {
        if (getIsInPortraitMode() && (portraitScreenLayout != null)) {
            Rectangle rect = portraitScreenLayout.getGlRect();
            return new ViewGroup.LayoutParams(rect.getWidth(), rect.getHeight());
        }
        return glLayoutParams;
    }

    public static WorldClocksCitiesEditor getWCCitiesEditor() {
        return MainApp._wcCitiesEditor;
    }

    /**
     * Lists handed between cities editor instances. They are static so they outlast the editor
     * view, which showWorldClockCitiesEditor discards on hide.
     */
    private static Vector<POICityItem> citiesEditorAddedList;
    private static Vector<POICityItem> citiesEditorLocationList;

    public static Vector<POICityItem> getCitiesEditorAddedList() { return citiesEditorAddedList; }
    public static void setCitiesEditorAddedList(Vector<POICityItem> addedList) { citiesEditorAddedList = addedList; }

    public static Vector<POICityItem> getCitiesEditorLocationList() { return citiesEditorLocationList; }
    public static void setCitiesEditorLocationList(Vector<POICityItem> newList) { citiesEditorLocationList = newList; }

    public static void setSortByAdded(boolean asc) {
        MainApp.isSortByAdded = asc;
    }
    public static boolean getSortByAdded() { return isSortByAdded; }

    /**
     * Length of every view fade started by switchView.
     */
    private static final int FADE_DURATION = 1000;	// in milliseconds

    /**
     * When the menu is open, the selector is activated with that fact passed to StateEngine, and
     * then the menu is deactivated. The menu timer restarts whenever the selector opens, so the
     * 8-second timeout counts from then.
     */
    public void notifyPOISelectorDisplayed(boolean bDisplayed) {
        _bPOISelectorDisplayed = bDisplayed;
        // if menu is open, hide it
        boolean bMenuDisplayed = bDisplayed && StateEngine.isUIElementActive(UIElements.Menu);

        StateEngine.activateUIElement(UIElements.CitySelectorList, bDisplayed, bMenuDisplayed);
        if (bMenuDisplayed) {
            StateEngine.activateUIElement(UIElements.Menu, false);
        }
        if (_airshowMenu != null && bDisplayed) {
            resetMenuTimer(_airshowMenu);
        }
    }

    /**
     * Start-up: store the hosts, resolve a context or quit, take the multicast lock in standalone
     * mode, create the message handler and register it with StateEngine and the notifiers. It then
     * caches the settings that later changes are compared with and, with an activity, prepares the
     * main view and schedules createAndAttachView.
     */
    public void onCreate(MainActivity mainCallback, MainWindow mainService) {
        Log.d(TAG, "STARTUP - MainApp.onCreate() TOP");
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        _mainApp = this;
        _activity = mainCallback;
        _windowService = mainService;

        if (_activity != null) {
            _context = _activity.getApplicationContext();
            // The close broadcast is only listened for when not standalone; onDestroy ignores the
            // failure to unregister a missing receiver.
            if (!MainInitializer.IsStandalone()) {
                _activity.registerReceiver(broadcastReceiver, new IntentFilter(CLOSE_COMMAND));
            }
        } else if (_windowService != null) {
            _context = _windowService.getApplicationContext();
        }

        // Without a context nothing else can be built, so the host is finished at once.
        if (_context == null) {
            Log.d(TAG, "STARTUP - Couldn't get context, quitting");
            finish();
            return;
        }

        // Receiving multicast over Wi-Fi needs this lock. With reference counting off, the single
        // release in onDestroy frees it.
        if (MainInitializer.IsStandalone()) {
            WifiManager wifiManager = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
            mcastLock = wifiManager.createMulticastLock("multicastLock");
            mcastLock.setReferenceCounted(false);
            mcastLock.acquire();
        }

        SystemUtilities.ReInit(_context);

        // The handler must exist before any message is posted, because postAirshowMessage
        // synchronizes on it and processMessage sends through it.
        _messageHandler = new MessageHandler();

        StateEngine.setMessageHandler(this);
        setMessageHandler(this);

        // Cached before any settings callback can arrive, so the first comparison in
        // processStateChange or onStateChanged has a baseline.
        MainApp._currentClockUnits = _initCfg.getUserSettings().getClockUnits();
        MainApp._currentDisplaysUnits = _initCfg.getUserSettings().getDisplayUnits();
        MainApp._currentLang3Lett = _initCfg.getUserSettings().getLanguage3Lett();
        FlightDataNotifier.setMessageHandler(this);
        TapContextNotifier.setMessageHandler(this);
        UserDialogNotifier.setMessageHandler(this);
        _cachePathAbsolute = MainInitializer.getCachePath();
        if (!_cachePathAbsolute.endsWith("/")) {
            _cachePathAbsolute += "/";
        }

        _animationEnabled = _initCfg.getHardwareCapability().isJavaAnimation();

        if (_activity != null) {
            Log.i(TAG, "MainApp.onCreate() _activity != null");
            mainView = (DynamicRelativeLayout) MainApp._activity.findViewById(R.id.main_view);
            mainCallback.registerForContextMenu(mainView);
            mainView.setKeepScreenOn(true);
            // Resize tracking is attached only on KitKat and newer or on MPU hardware; elsewhere
            // the window bounds stay as the initializer set them.
            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) || HardwareCapabilities.isMPU()) {
                mainView.SetOnResizeListener(mainViewResizeListener);
            }

            final TextView tv = (TextView) _activity.findViewById(R.id.textView1);
            // The wait text shows a load error string when content was missing, and otherwise the
            // localized please-wait text from native code.
            if (!_initCfg.isContentFound()) {
                tv.setText(_context.getResources().getString(R.string.content_load_error_message));
            } else {
                tv.setText(NativeInterface.getInfoSpelling(AirshowEnum.InfoID.PleaseWait.getId()));
            }
            tv.setTypeface(Utilities.getTypeFace(null));

            // Building the views is deferred, 10 ms normally and 300 ms on MPU hardware.
            int initDelay = 10;
            if (HardwareCapabilities.isMPU()) {
                initDelay = 300;
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the views are attached, the wait text fades out over 5 seconds, and
                    // fillAfter keeps it transparent afterwards.
                    createAndAttachView(null);
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(5000);
                    alpha.setFillAfter(true);
                    tv.startAnimation(alpha);
                }
            }, initDelay);
        }
    }

    /**
     * Action of the broadcast that closes the app. It is registered only in non-standalone
     * activity mode.
     */
    private static final String CLOSE_COMMAND = "com.galtebex.asxi.airshow.CLOSE";

    /**
     * On the close action with an activity host, the receiver tears down, finishes and kills the
     * process. With no activity the broadcast is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CLOSE_COMMAND)) {
                if (_activity != null) {
                    onDestroy();
                    Log.i(TAG, "BR.onReceive() Calling finish()");
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    };

    /**
     * Unregisters the close receiver, ignoring the IllegalArgumentException raised when it was
     * never registered, as in standalone mode. It then frees the multicast lock if it is held.
     * Both steps run only with an activity host.
     */
    public void onDestroy() {
        Log.d(TAG, "MainApp.onDestroy() called");
        if (MainApp._activity != null) {
            try {
                Log.d(TAG, "MainApp.onDestroy() calling unregisterReceiver");
                MainApp._activity.unregisterReceiver(broadcastReceiver);
            } catch(java.lang.IllegalArgumentException ia) {
                // receiver was not registered
            }
            if ((mcastLock != null) && mcastLock.isHeld()) {
                mcastLock.release();
            }
        }
    }

    /**
     * Builds the view stack in a fixed order: spinner, ticker, GL layout, hidden logo, both menus,
     * quick-select buttons, navigation panel, sensor listener, touch handling and street maps. It
     * then decides how autoplay starts. The ticker must exist before the GL layout, because the GL
     * height and anchor depend on the ticker's height, visibility and position.
     */
    @SuppressLint("InflateParams")
    public void createAndAttachView(FrameLayout contentView) {
        Log.d(TAG, "MainApp.createAndAttachView() TOP");
        // MainWindow path: with no activity the caller supplies a FrameLayout. The activity layout
        // is inflated into it so that mainView and the wait text exist as in the activity path.
        if ((_activity == null) && (contentView != null))
        {
            LayoutInflater inflater = (LayoutInflater)getAppContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.activity_main, null);
            contentView.addView(rootView);

            mainView = (DynamicRelativeLayout) rootView.findViewById(R.id.main_view);

            final TextView tv = (TextView) rootView.findViewById(R.id.textView1);

            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) || HardwareCapabilities.isMPU())
            {
                mainView.SetOnResizeListener(mainViewResizeListener);
            }

            if (!_initCfg.isContentFound())
            {
                tv.setText(_context.getResources().getString(R.string.content_load_error_message));
            }
            else
            {
                tv.setText(NativeInterface.getInfoSpelling(AirshowEnum.InfoID.PleaseWait.getId()));
            }
            tv.setTypeface(Utilities.getTypeFace(null));
        }

        // The spinner is added first, so later views stack above it until bringToFront raises it.
        createProgressBar();

        Log.i(TAG, "STARTUP - MainApp.onCreate() add ticker");

        // For example, a 1080-pixel display with 1000 pixels of content gives an 80-pixel ticker,
        // unless the CSS background box sets its own height.
        int tickerHeight = getTickerHeight();
        tickerposition = StateEngine.getTickerPosition();
        RelativeLayout.LayoutParams tickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tickerHeight);
        int anchorRule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
        tickerParams.addRule(anchorRule);
        tickerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ticker = new TickerView(_context);
        ((View)ticker).setId(View.generateViewId());
        mainView.addView((View) ticker, tickerParams);
        ticker.setAnimationEnabled(_animationEnabled);
        POISelector.enableAnimations( _animationEnabled );
        // init runs only with a valid configuration, but start always runs.
        if (_initCfg.isConfigValid()) {
            ticker.init();
        }
        ticker.start();
        // With a window of 500 pixels or less, or with the ticker switched off in StateEngine, the
        // ticker is hidden and paused. tickerHeight becomes 0, so the GL viewport gets the full
        // height.
        if (((MainInitializer.getWindowBounds() != null) && (MainInitializer.getWindowBounds().getHeight() <= MIN_SCREEN_HEIGHT_FOR_TICKER)) ||
                !StateEngine.isUIElementActive(UIElements.Ticker)) {
            ((View)ticker).setVisibility(View.GONE);
            ticker.pause();
            tickerHeight = 0;
        }
        Log.i(TAG, "MainApp.createAndAttachView() calling createGlLayout");
        createGlLayout(tickerHeight);
        // Added through addContentView so it gets ticker-aware params, then hidden.
        _tempView = new LogoLayout(_context);
        addContentView(_tempView);
        _tempView.setVisibility(View.GONE);
        boolean showExitAppMenuItem = _initCfg.getDisplayExitButton();
        // Overhead screens that are not interactive never show the exit item, whatever the
        // configuration says.
        if (_initCfg.isOverhead() && !MainInitializer.isInteractiveEnabled()) {
            showExitAppMenuItem = false;
        }
        _airshowMenu = new AirshowMenu(_context, mainView, _initCfg.isConfigValid(), showExitAppMenuItem,
                AirshowMenu.MENU_TYPE.VIEWLAYERS, _initCfg.getCabinRemoteType());
        _settingsMenu = new AirshowMenu(_context, mainView, _initCfg.isConfigValid(), showExitAppMenuItem,
                AirshowMenu.MENU_TYPE.SETTINGS, _initCfg.getCabinRemoteType());

        // Quick-select buttons are created only for interactive screens that are not overhead; in
        // other setups getQuickSelectMenu returns null.
        if (!_initCfg.isOverhead() && MainInitializer.isInteractiveEnabled()) {
            createQuickSelButtons(mainView);
        }

        createTabNavPanel(tickerHeight);
        MainApp.bHelpEnabled = NativeInterface.isHelpEnabled();

        // With help on and a map key path present, the map key button is disabled. With exactly
        // one of the two present, the path is handed to the menu, which is an empty path when help
        // is on. With neither, the menu is left unchanged.
        String mapKeyPath = NativeInterface.getMapkeyPath();
        if (MainApp.bHelpEnabled && !mapKeyPath.isEmpty()) {
            _airshowMenu.enableMapKeyButton(false);
        } else if (MainApp.bHelpEnabled && mapKeyPath.isEmpty() || !MainApp.bHelpEnabled && !mapKeyPath.isEmpty()) {
            _airshowMenu.setMapkeyPath(mapKeyPath);
        }
        // Native code is told whether the sensor listener registered, so it knows if orientation
        // and heading are reported.
        m_SensorEventListener = new AirshowSensorEventListener();
        boolean bSensorRegistered = m_SensorEventListener.initialize(_context);
        NativeInterface.deviceReportsOrientationAndHeading( bSensorRegistered );

        // Registered only now that the ticker, GL layout and menus exist, because state callbacks
        // queue messages whose handlers use them.
        StateEngine.registerListener(this);

        // Subscribe to GL touch events
        if(!SystemUtilities.isTestMode()) {
            mainView.setFocusable(false);
            mainView.setFocusableInTouchMode(false);
            mainView.setOnTouchListener(this);
            _gestureHandler = new GestureHandler(_context, new GestureListener(), this);
        }
        // The street maps layout comes from the initializer and may be null. When present, it
        // starts its server monitor, shares this touch listener and stays hidden until the
        // StreetMaps scene.
        streetMapsLayout = MainInitializer.getStreetMapsLayout();
        if(streetMapsLayout != null) {
            streetMapsLayout.startStreetMapsServerMonitor();
            streetMapsLayout.setOnTouchListener(this);
            streetMapsLayout.setVisibility(View.GONE);
            addContentView(streetMapsLayout);
        }


        restoreZOrder(false);

        // Automatic network test: after a toast, a worker thread waits 10 seconds and opens the
        // diagnostics scene instead of autoplay.
        if (_initCfg.isNetworkTestAutomatic()) {
            Thread thread = new Thread(new DelayNetworkTestStart());
            thread.start();
        }
        else {
            // Do not start autoplay until GL is initialized and flight data status has been updated
            Log.d(TAG, "STARTUP - MainApp.onCreate() NORMAL ");
            // Autoplay starts at once when GL is ready. Otherwise WaitForGLInit polls for up to 20
            // seconds and hands off to DelayAutoplayStart, which also waits for a known flight
            // data status.
            if( _initCfg.isFlightDataAvailable() && _initCfg.isConfigValid()){
                Log.d(TAG, "STARTUP MainApp.onCreate() Flight Data is Available");
                if (glLayout.isInitComplete()) {
                    Log.d(TAG, "STARTUP MainApp.onCreate() glLayout INIT COMPLETE");
                    if (getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
                        StateEngine.setViewMode(ViewModes.Overhead_Autoplay);
                    }
                    else {
                        StateEngine.setViewMode(ViewModes.Inseat_Autoplay);
                    }
                }
                else {
                    Log.d(TAG, "STARTUP MainApp.onCreate() glLayout INIT ***NOT*** COMPLETE");
                    Thread thread = new Thread(new WaitForGLInit(GLInitAction.RunAutoplay));
                    thread.start();
                }
            }
            else{
                // With no valid configuration a toast is queued first; the flight data branches
                // below still run.
                if(!_initCfg.isConfigValid()){
                    AirshowMessage asMessage = new AirshowMessage(AirshowMessage.MessageType.Toast,
                            "Configuration could not be downloaded from server");
                    processMessage(asMessage);
                }
                Log.d(TAG, "STARTUP MainApp.onCreate() Flight Data is NOT Available");
                // Flight simulator mode starts autoplay as in the normal path and then gives the
                // simulator profile to native code.
                if( MainInitializer.getCustomConfig().getFlightSimMode() ){
                    Log.d(TAG, "STARTUP MainApp.onCreate() Flight Data is Not Available but in flight simulator mode");
                    if (glLayout.isInitComplete()) {
                        Log.d(TAG, "STARTUP MainApp.onCreate() glLayout INIT COMPLETE in flight simulator mode");
                        if (getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
                            StateEngine.setViewMode(ViewModes.Overhead_Autoplay);
                        }
                        else{
                            StateEngine.setViewMode(ViewModes.Inseat_Autoplay);
                        }
                    }
                    else{
                        Log.d(TAG, "STARTUP MainApp.onCreate() glLayout INIT ***NOT*** COMPLETE in flight simulator mode");
                        Thread thread = new Thread(new WaitForGLInit(GLInitAction.RunAutoplay));
                        thread.start();
                    }
                    Log.d(TAG, "STARTUP MainApp.onCreate() start FlightSim in flight simulator mode");
                    NativeInterface.setFlightSimProfile(MainInitializer.getCustomConfig().getFlightSimProfile());
                }
                else {
                    // Without flight data, the unavailable scene is shown either now or once GL
                    // initialization finishes.
                    if (!glLayout.isInitComplete()) {
                        Log.d(TAG, "MainApp Before waitForInit");
                        Thread thread = new Thread(new WaitForGLInit(GLInitAction.ShowFDUnavailable));
                        thread.start();
                        Log.d(TAG, "MainApp After waitForInit");
                    } else {
                        Log.d(TAG, "MainApp glLayout.isInitComplete()");
                        StateEngine.setPerspective(Scenes.FlightDataUnavailable, ViewModes.Interactive);
                    }
                }
            }
        }
        Log.i(TAG, "STARTUP - MainApp.createAndAttachViews() BOT");
    }

    /**
     * Builds the GL layout at full display size, anchored to the edge opposite the ticker. The
     * view receives a copy made before the template height is reduced by the ticker height, so the
     * view spans the display while the viewport covers only the part outside the ticker. For
     * example, 1920x1080 with an 80-pixel visible ticker at the top gives a 1920x1000 viewport
     * starting at y 80.
     */
    private void createGlLayout(int tickerHeight)
    {
        glLayout = new GLLayout(_context);
        glLayoutParams = new RelativeLayout.LayoutParams(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);
        glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int anchorRule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
        glLayoutParams.addRule(anchorRule);

        mainView.addView(glLayout, copyLayoutParams(glLayoutParams));

        glLayoutParams.height -= tickerHeight;
        int topOffset = tickerposition == TickerPosition.Top && isTickerVisible()
                ? getTickerHeight() : 0;
        glLayout.setViewportParams(0, topOffset, glLayoutParams.width, glLayoutParams.height);
        curGlLayoutHeight = glLayoutParams.height;
        // A TextureView-based GL layout is visible at once. Otherwise it starts invisible, and
        // switchView or onResume make it visible for GL scenes.
        if (GLLayout.isUsingTextureView()) {
            glLayout.setVisibility(View.VISIBLE);
        } else {
            glLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Template for the GL layout's params. Views always receive copies made by copyLayoutParams,
     * and the template holds the current viewport width and height.
     */
    private RelativeLayout.LayoutParams glLayoutParams;

    /**
     * The offset keeps the buttons below a ticker at the top. A failed construction leaves
     * _quickSelectPanel as it was.
     */
    private void createQuickSelButtons(ViewGroup v) {
        int topOffset = tickerposition == TickerPosition.Top ? getTickerHeight() : 0;
        QuickSelectMenu menu = new QuickSelectMenu(v, MainApp.getAppContext(), _airshowMenu, _settingsMenu, topOffset);
        if (menu.initSuccessful()) {
            _quickSelectPanel = menu;
        } else {
            Log.e(TAG, "Error: quickSelectButtons could not be created, see previous errors");
        }
    }

    public static QuickSelectMenu getQuickSelectMenu() {
        return (_quickSelectPanel);
    }

    /**
     * Creates the hidden, indeterminate spinner. It is tinted with the CSS font color for
     * "ProgressBar" or with yellow, sized from the CSS box or from the display width, and
     * centered.
     */
    private void createProgressBar() {
        _progressBar = new ProgressBar(getAppContext());
        _progressBar.setIndeterminate(true);
        int v = Color.YELLOW;
        FontRecordInfo f = _initCfg.getCssParser().getFontInfo(LanguageUtilities.getLanguageTwoLett(),"ProgressBar");
        if (f != null) {
            v = f.getFontColor();
        }
        _progressBar.getIndeterminateDrawable().setColorFilter(v, PorterDuff.Mode.MULTIPLY);
        // The width ratio is truncated before multiplying: 1920 pixels gives 1 and so 80, while
        // 1000 pixels gives 0 and so size 0 unless the CSS box supplies a size.
        int w = (int)(MainInitializer.getDisplayMetrics().widthPixels / 1024.0f) * 80;
        int h = w;
        Rectangle r = _initCfg.getCssParser().getBoxInfo(LanguageUtilities.getLanguageTwoLett(),"ProgressBar");
        if (r != null) {
            w = r.getWidth();
            h = r.getHeight();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Centering margins: an 80x80 spinner on 1920x1080 gets left 920 and top 500. This point
        // is saved so later displays can restore it.
        lp.topMargin = (int)((MainInitializer.getDisplayMetrics().heightPixels - h) / 2.0f);
        lp.leftMargin = (int)((MainInitializer.getDisplayMetrics().widthPixels - w) / 2.0f);

        _progressBarDefaultPoint = new Point(lp.leftMargin, lp.topMargin);
        _progressBar.setLayoutParams(lp);

        mainView.addView(_progressBar);
        _progressBar.setVisibility(View.GONE);
    }

    /**
     * The default ticker height is the display height minus the content height minus
     * TOOLBAR_HEIGHT, and a positive CSS background height replaces it. The CSS file is fetched
     * and parsed on every call.
     */
    public static int getTickerHeight() {
        int tickerHeight = MainApp.getDisplayMetrics().heightPixels - _initCfg.getContentHeight() - TOOLBAR_HEIGHT;
        String stylePath = String.format(Locale.US, "/asxic/%s/style/ticker.css", getResolutionString());
        String szContent = NativeInterface.getResource(stylePath, true);
        CssParser cssParser = Utilities.parseCSSFile(_context,
                szContent,
                LanguageUtilities.getLanguageTwoLett(),
                true);

        if (cssParser != null) {
            Rectangle rect = cssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(),
                    "background");

            if ((rect != null) && (rect.getHeight() > 0)) {
                tickerHeight = rect.getHeight();
            }
        }
        return tickerHeight;
    }

    /**
     * Makes an on-screen button act as a key: touch down and touch up become key events with the
     * same code. With an activity they go through dispatchKeyEvent. Otherwise
     * Instrumentation.sendKeySync sends them on a new thread, because it may not run on the main
     * thread. Returning false lets the button handle the touch too, so its pressed drawable still
     * shows.
     */
    private void connectTabNavButton(int viewId, final int finalKeyId) {
        // Ids not present in the panel are skipped, so a layout may omit any of the buttons.
        if (tabNavButtonPanel == null) {
            return;
        }
        Button button = (Button) tabNavButtonPanel.findViewById(viewId);
        if(button != null) {
            button.setAlpha(0.7f);
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (_activity != null) {
                                _activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, finalKeyId));
                            } else {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Instrumentation instrumentation = new Instrumentation();
                                        instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, finalKeyId));
                                    }
                                });
                                thread.start();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // performClick on release keeps accessibility click handling for a
                            // view that has a custom touch listener.
                            v.performClick();
                            if (_activity != null) {
                                _activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, finalKeyId));
                            } else {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Instrumentation instrumentation = new Instrumentation();
                                        instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, finalKeyId));
                                    }
                                });
                                thread.start();
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Draws a 256x256 key image: a light rounded frame, then an inner vertical gradient inset by 8
     * pixels, then a ring for the enter key or a chevron for a direction. Each symbol is stroked
     * twice, first 36 wide in a light color and then 30 wide in blue, which leaves a light
     * outline. Pressed images use brighter colors.
     */
    private Drawable createDpadButton(boolean pressed, int keyId) {
        Bitmap bm = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{pressed ? 0xffffffff : 0xffc0c0c0, pressed ? 0xffffffff : 0xffc0c0c0});
            gradient.setCornerRadius(24);
            gradient.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            gradient.draw(canvas);
        }
        {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{pressed ? 0xffd0d0d0 : 0xffb0b0b0, pressed ? 0xff808080 : 0xff606060});
            gradient.setCornerRadius(16);
            gradient.setBounds(8, 8, bm.getWidth() - 8, bm.getHeight() - 8);
            gradient.draw(canvas);
        }
        if (keyId == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor(pressed ? "#ffffff" : "#c0c0c0"));
                paint.setStrokeWidth(36);
                canvas.drawCircle(128, 128, 83, paint);
            }
            {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor(pressed ? "#80cfe3" : "#63a1b0"));
                paint.setStrokeWidth(30);
                canvas.drawCircle(128, 128, 83, paint);
            }
        } else {
            {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor(pressed ? "#ffffff" : "#c0c0c0"));
                paint.setStrokeWidth(36);
                Path path = new Path();
                switch (keyId) {
                    // Chevron points: left runs from (160,48) to the tip at (96,128) and back to
                    // (160,208). The other directions mirror or rotate this shape.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        path.moveTo(160, 48);
                        path.lineTo(96, 128);
                        path.lineTo(160, 208);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        path.moveTo(96, 48);
                        path.lineTo(160, 128);
                        path.lineTo(96, 208);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        path.moveTo(48, 160);
                        path.lineTo(128, 96);
                        path.lineTo(208, 160);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        path.moveTo(48, 96);
                        path.lineTo(128, 160);
                        path.lineTo(208, 96);
                        break;
                }
                canvas.drawPath(path, paint);
            }
            {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor(pressed ? "#80cfe3" : "#63a1b0"));
                paint.setStrokeWidth(30);
                Path path = new Path();
                switch (keyId) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        path.moveTo(160, 48);
                        path.lineTo(96, 128);
                        path.lineTo(160, 208);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        path.moveTo(96, 48);
                        path.lineTo(160, 128);
                        path.lineTo(96, 208);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        path.moveTo(48, 160);
                        path.lineTo(128, 96);
                        path.lineTo(208, 160);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        path.moveTo(48, 96);
                        path.lineTo(128, 160);
                        path.lineTo(208, 96);
                        break;
                }
                canvas.drawPath(path, paint);
            }
        }
        // No density keeps the bitmap from being rescaled for the screen density, so the button's
        // layout size alone sets its scale.
        bm.setDensity(Bitmap.DENSITY_NONE);
        return new BitmapDrawable(bm);
    }

    /**
     * Always builds the key map and TabNavManager. On-screen buttons or pitch and roll toggles are
     * added only when their flags are set.
     */
    private void createTabNavPanel(int tickerHeight) {
        _keyMap = new KeyMap();         // Keymap is needed for all Tab Nav operations, regardless of the input control method
        _keyMap.Init();

        m_TabNavManager = new TabNavManager();
        m_TabNavManager.init();

        if (bEnableOnscreenTabNavButtons) {
            LayoutInflater inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (bJustABigDPad) {
                // Buttons are one inch with 1/16-inch margins, shrunk so that three buttons and
                // four margins fit. At 320 pixels per inch the margin is 20 and the button 320,
                // needing 1040 pixels, so a 600-pixel height gives (600 - 80) / 3 = 173.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1.0f / 16, getDisplayMetrics());
                int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1.0f, getDisplayMetrics());
                if (3 * buttonSize + 2 * margin + 2 * margin > getDisplayMetrics().heightPixels) {
                    buttonSize = (getDisplayMetrics().heightPixels - 2 * margin - 2 * margin) / 3;
                }
                if (3 * buttonSize + 2 * margin + 2 * margin > getDisplayMetrics().widthPixels) {
                    buttonSize = (getDisplayMetrics().widthPixels - 2 * margin - 2 * margin) / 3;
                }
                // Buttons sit on a 3x3 grid whose cells are one button plus one margin apart: up
                // in column 1 row 0, left in column 0 row 1, center at column 1 row 1, right in
                // column 2 row 1, down in column 1 row 2.
                RelativeLayout layout = new RelativeLayout(getAppContext());
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlp.leftMargin = margin;
                rlp.topMargin = margin;
                layout.setLayoutParams(rlp);
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_LEFT));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_LEFT));
                    Button button = new Button(getAppContext());
                    button.setId(R.id.tabnav_button_left);
                    button.setBackground(stateListDrawable);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = margin + buttonSize;
                    button.setLayoutParams(layoutParams);
                    layout.addView(button);
                }
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_UP));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_UP));
                    Button button = new Button(getAppContext());
                    button.setId(R.id.tabnav_button_up);
                    button.setBackground(stateListDrawable);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                    layoutParams.leftMargin = margin + buttonSize;
                    layoutParams.topMargin = 0;
                    button.setLayoutParams(layoutParams);
                    layout.addView(button);
                }
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_DOWN));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_DOWN));
                    Button button = new Button(getAppContext());
                    button.setId(R.id.tabnav_button_down);
                    button.setBackground(stateListDrawable);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                    layoutParams.leftMargin = margin + buttonSize;
                    layoutParams.topMargin = (margin + buttonSize) * 2;
                    button.setLayoutParams(layoutParams);
                    layout.addView(button);
                }
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_RIGHT));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_RIGHT));
                    Button button = new Button(getAppContext());
                    button.setId(R.id.tabnav_button_right);
                    button.setBackground(stateListDrawable);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                    layoutParams.leftMargin = (margin + buttonSize) * 2;
                    layoutParams.topMargin = margin + buttonSize;
                    button.setLayoutParams(layoutParams);
                    layout.addView(button);
                }
                {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_NUMPAD_ENTER));
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_NUMPAD_ENTER));
                    Button button = new Button(getAppContext());
                    button.setId(R.id.tabnav_button_center);
                    button.setBackground(stateListDrawable);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                    layoutParams.leftMargin = margin + buttonSize;
                    layoutParams.topMargin = margin + buttonSize;
                    button.setLayoutParams(layoutParams);
                    layout.addView(button);
                }
                // Listeners are attached after the panel is stored, because connectTabNavButton
                // finds each button by id inside the panel.
                tabNavButtonPanel = layout;
                mainView.addView(tabNavButtonPanel);
                connectTabNavButton(R.id.tabnav_button_up, KeyEvent.KEYCODE_DPAD_UP);
                connectTabNavButton(R.id.tabnav_button_left, KeyEvent.KEYCODE_DPAD_LEFT);
                connectTabNavButton(R.id.tabnav_button_center, KeyEvent.KEYCODE_NUMPAD_ENTER);
                connectTabNavButton(R.id.tabnav_button_right, KeyEvent.KEYCODE_DPAD_RIGHT);
                connectTabNavButton(R.id.tabnav_button_down, KeyEvent.KEYCODE_DPAD_DOWN);
            }
            else {
                // Inflated layout: besides the D-pad and back key, it maps game pad buttons and
                // letter keys. The letters are translated by KeyMap like any other key.
                tabNavButtonPanel = inflater.inflate(R.layout.tabnav_input, null);
                connectTabNavButton(R.id.tabnav_button_up, KeyEvent.KEYCODE_DPAD_UP);
                connectTabNavButton(R.id.tabnav_button_left, KeyEvent.KEYCODE_DPAD_LEFT);
                connectTabNavButton(R.id.tabnav_button_center, KeyEvent.KEYCODE_NUMPAD_ENTER);
                connectTabNavButton(R.id.tabnav_button_right, KeyEvent.KEYCODE_DPAD_RIGHT);
                connectTabNavButton(R.id.tabnav_button_down, KeyEvent.KEYCODE_DPAD_DOWN);
                connectTabNavButton(R.id.tabnav_button_back, KeyEvent.KEYCODE_BACK);
                connectTabNavButton(R.id.tabnav_button_l1, KeyEvent.KEYCODE_BUTTON_L1);
                connectTabNavButton(R.id.tabnav_button_r1, KeyEvent.KEYCODE_BUTTON_R1);
                connectTabNavButton(R.id.tabnav_button_x, KeyEvent.KEYCODE_BUTTON_X);
                connectTabNavButton(R.id.tabnav_button_y, KeyEvent.KEYCODE_BUTTON_Y);
                connectTabNavButton(R.id.tabnav_button_enter, KeyEvent.KEYCODE_ENTER);
                connectTabNavButton(R.id.tabnav_button_a, KeyEvent.KEYCODE_BUTTON_A);
                connectTabNavButton(R.id.tabnav_button_b, KeyEvent.KEYCODE_BUTTON_B);
                connectTabNavButton(R.id.tabnav_rotate_left, KeyEvent.KEYCODE_O);
                connectTabNavButton(R.id.tabnav_tilt_up, KeyEvent.KEYCODE_Z);
                connectTabNavButton(R.id.tabnav_rotate_right, KeyEvent.KEYCODE_P);
                connectTabNavButton(R.id.tabnav_tilt_down, KeyEvent.KEYCODE_X);
                connectTabNavButton(R.id.tabnav_zoom_in, KeyEvent.KEYCODE_Q);
                connectTabNavButton(R.id.tabnav_toggle_roam, KeyEvent.KEYCODE_M);
                connectTabNavButton(R.id.tabnav_zoom_out, KeyEvent.KEYCODE_W);
                connectTabNavButton(R.id.tabnav_pan_left, KeyEvent.KEYCODE_L);
                connectTabNavButton(R.id.tabnav_pan_up, KeyEvent.KEYCODE_U);
                connectTabNavButton(R.id.tabnav_pan_right, KeyEvent.KEYCODE_R);
                connectTabNavButton(R.id.tabnav_pan_down, KeyEvent.KEYCODE_D);
                // The panel covers the display height minus the ticker height passed in.
                RelativeLayout.LayoutParams lparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDisplayMetrics().heightPixels - tickerHeight);
                lparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mainView.addView(tabNavButtonPanel, lparms);
            }
        }
        else if (bEnablePitchRollToggleButtons) {
            LayoutInflater inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pitchRollButtonPanel = inflater.inflate(R.layout.pitch_roll_input, null);
            RelativeLayout.LayoutParams lparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDisplayMetrics().heightPixels - tickerHeight);
            lparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mainView.addView(pitchRollButtonPanel, lparms);
            pitchToggleButton = (ToggleButton) pitchRollButtonPanel.findViewById(R.id.pitch_toggle_button);
            pitchToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInterface.enablePitch(pitchToggleButton.isChecked());
                }
            });
            rollToggleButton = (ToggleButton) pitchRollButtonPanel.findViewById(R.id.roll_toggle_button);
            rollToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInterface.enableRoll(rollToggleButton.isChecked());
                }
            });
        }
    }

    /**
     * Worker that announces and then starts the diagnostics scene. The toast goes through
     * processMessage, so it is shown on the handler thread, while the 10-second sleep runs off
     * that thread.
     */
    private class DelayNetworkTestStart implements Runnable
    {
        @Override
        public void run()
        {
            AirshowMessage asMessage = new AirshowMessage(AirshowMessage.MessageType.Toast,
                    "Launching Diagnostics Page in 10 seconds...");
            processMessage(asMessage);
            try
            {
                Thread.sleep(10000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            Log.d(TAG, "Networktest flag found on server.  Starting Diagnostics Page...");
            StateEngine.setPerspective(Scenes.Diagnostics, ViewModes.Diagnostic);
        }
    }

    /**
     * Action taken once GL reports init complete: start autoplay, or show the
     * flight-data-unavailable scene.
     */
    private enum GLInitAction{
        RunAutoplay,
        ShowFDUnavailable,
    }

    /**
     * Polls GL init every 100 ms up to 200 times, 20 seconds in all, logging once per second. On
     * success it starts DelayAutoplayStart for the same action. For ShowFDUnavailable outside
     * maintenance mode it also marks flight data as NoConnection and opens the unavailable scene.
     * On timeout only an error is logged.
     */
    private class WaitForGLInit implements Runnable
    {
        private GLInitAction _action = GLInitAction.RunAutoplay;

        public WaitForGLInit(GLInitAction action){
            _action = action;
            Log.d(TAG, "STARTUP OpenGL WaitForGLInit ctor [%s]", _action.name());
        }

        @Override
        public void run()
        {
            int count = 0;

            while (!glLayout.isInitComplete() && (count < 200))
            {
                if (count % 10 == 0)
                {
                    Log.d(TAG, "Waiting for OpenGL initialization to complete, count = " + Integer.toString(count / 10));
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ex) {}
                count++;
            }
            // A count below 200 means the loop ended because init completed; completion after 3.5
            // seconds gives count 35.
            if (count < 200)
            {
                Log.d(TAG, "STARTUP OpenGL initialization complete.  Starting Scene [%s] isMaint[%b],retry[%d]",
                        _action.name(), StateEngine.inMaintenanceMode(), count );

                Thread thread = new Thread(new DelayAutoplayStart(_action));
                thread.start();
                if(_action == GLInitAction.ShowFDUnavailable) {
                    if(!StateEngine.inMaintenanceMode()) {
                        Log.d(TAG, "STARTUP OpenGL initialization complete.  ShowFDUnavailable");
                        StateEngine.setFlightDataStatus(FlightDataStatus.NoConnection, true);
                        StateEngine.setPerspective(Scenes.FlightDataUnavailable, ViewModes.Interactive);
                    }
                }
            }
            else
            {
                Log.e(TAG, "STARTUP OpenGL did not initialize in 20 seconds");
            }
        }
    }

    /**
     * Waits, with no time limit, until the flight data status is no longer Unknown, polling every
     * 50 ms. For RunAutoplay it then sets the autoplay view mode. It applies the start-up units
     * and start scene, starts native autoplay, and enables scripting when interaction is off.
     * Finally it marks GL init complete and creates the alert manager.
     */
    private class DelayAutoplayStart implements Runnable
    {
        private GLInitAction _action = GLInitAction.RunAutoplay;

        public DelayAutoplayStart(GLInitAction action){
            _action = action;
        }

        @Override
        public void run()
        {
            try
            {
                while (StateEngine.getFlightDataStatus() == FlightDataStatus.Unknown) {
                    Log.d(TAG, "STARTUP: flight data status not updated");
                    Thread.sleep(50);
                }
                Log.d(TAG, "STARTUP: flight data status not updated [%s] ", StateEngine.getFlightDataStatus().toString());
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if(_action == GLInitAction.RunAutoplay) {
                Log.d(TAG, "STARTUP DelayAutoplayStart RunAutoplay: inMaintenanceMode=[%b]",
                        StateEngine.inMaintenanceMode());
                if( getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
                    StateEngine.setViewMode(ViewModes.Overhead_Autoplay);
                } else {
                    StateEngine.setViewMode(ViewModes.Inseat_Autoplay);
                }
            }
            
            // override units, if set
            if (MainInitializer.getStartClockUnits() != -1) {
                StateEngine.setClockUnitsSetting(MainInitializer.getStartClockUnits(), false);
            }
            if (MainInitializer.getStartUnits() != -1) {
                StateEngine.setUnitsSetting(MainInitializer.getStartUnits(), false);
            }

            if (MainInitializer.getStartPerspective() != Scenes.Unknown) {
                Log.d(TAG, "STARTUP Starting Scene %s", MainInitializer.getStartPerspective().toString());
                // The start scene is applied here only when MainActivity.updateDEUPerspective
                // returns false. The command center scene also needs the aircraft view rendered
                // first.
                if (!MainActivity.updateDEUPerspective(MainInitializer.getStartPerspective())) {
                    if (MainInitializer.getStartPerspective() == Scenes.CommandCenter) {
                        glLayout.renderAircraftView(true);
                        StateEngine.setPerspective(MainInitializer.getStartPerspective(), ViewModes.CommandCenter);
                    } else {
                        StateEngine.setPerspective(MainInitializer.getStartPerspective(), ViewModes.Interactive);
                    }
                }
            }

            Log.d(TAG, "STARTUP Starting Autoplay...");
            NativeInterface.setAutoplayLanguage(-1);
            NativeInterface.startAutoplay();

            if (!MainInitializer.isInteractiveEnabled()) {
                StateEngine.setScripting(true, false);
            }

            // Marking init complete here lets onKeyDown and onKeyUp forward keys from now on.
            _initCfg.setGLInitComplete(true);

            MainApp.getMainApp().initializeAlertManager();
        }
    }

    /**
     * Static entry for posting from any thread. Before onCreate creates the handler, the
     * synchronized block throws a NullPointerException.
     */
    public static void postAirshowMessage(AirshowMessage message) {
        synchronized(MainApp._messageHandler) {
            Message postedMessage = new Message();
            postedMessage.obj = message;
            MainApp._messageHandler.sendMessage(postedMessage);
        }
    }

    /**
     * Called from StateEngine, the notifiers and worker threads. Each message is handled in order
     * on the handler thread.
     */
    @Override
    public void processMessage(AirshowMessage asMessage) {
        Message message = new Message();
        message.obj = asMessage;
        _messageHandler.sendMessage(message);
    }

    public static boolean getPaused() {
        return _bPaused;
    }

    /**
     * Clears the pause flag, removes the splash once the command center is ready, restores
     * portrait mode, rebuilds or resumes GL, restarts the ticker and notifies StateEngine. It then
     * either takes the short path requested by suppressRestartOnResume, or restarts the current
     * scene and unpauses native code.
     */
    protected void onResume()
    {
        Log.d(TAG, "MainApp.onResume() TOP");
        _bPaused = false;
        // The GLReady message sets this flag; until then the splash stays up on resume.
        if (ConstantsManager.m_bCommandCenterReady)
        {
            if (_activity != null) {
                FragmentManager fragManager = _activity.getFragmentManager();
                SplashScreenFragment splashFragment = (SplashScreenFragment)
                        fragManager.findFragmentByTag("splashScreen");

                if (splashFragment != null)
                {
                    Log.d(TAG, "!!! MainApp.onResume removing SplashScreenFragment");
                    FragmentTransaction ft = fragManager.beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.remove(splashFragment);
                    ft.commit();
                    m_splashRemoved = true;
                }
            }
            else {
                Log.e(TAG, "MainApp.onResume() _activity = null");
            }
        }

        // Portrait is restored only when the GL layout exists and reports setup complete. When GL
        // was deleted it is still null at this point, and _bResumePortrait then stays set.
        if (((portraitScreenOrientation != 0) || _bResumePortrait) && (glLayout != null) && glLayout.isSetupComplete())
        {
            _bResumePortrait = false;
            displayPortraitScreen(true, getActivity().getCurrentDeviceRotation());
        }
        if (_bRecoverGL) {
            _bRecoverGL = false;
            int tickerHeight = 0;
            // Same ticker test as at start-up: a window taller than 500 pixels, or unknown bounds,
            // with the ticker active.
            if (((MainInitializer.getWindowBounds() == null) || (MainInitializer.getWindowBounds().getHeight() > MIN_SCREEN_HEIGHT_FOR_TICKER)) &&
                    StateEngine.isUIElementActive(UIElements.Ticker)) {
                tickerHeight = getTickerHeight();
            }
            createGlLayout(tickerHeight);
        } else if (glLayout != null) {
            glLayout.pause(_bPaused);
        }
        if(ticker != null)
            ticker.start();

        StateEngine.onResume();
        // Short path: native pause gets true as its second argument unless autoplay runs and the
        // last intent gave no expected scene or no mode id. The current view is told it is
        // resumed, and the intent data is processed again through an IntentSceneChange message.
        // The scene is not restarted.
        if (_bDisableRestartOnResume)
        {
            Log.d(TAG, "MainApp.onResume() disableRestartOnResume");
            Log.d(TAG, "onResume: %b %d %b",StateEngine.isAutoPlay(),getDEUExpectedScene().getValue(),
                    MainActivity.IntentExtras.containsKey("modeId"));
            //don't allow retentive state changes if the last intent specified a focus point
            if (StateEngine.isAutoPlay() &&
                    ((getDEUExpectedScene() == Scenes.Unknown) || (getDEUExpectedScene() == StateChangeListener.Scenes.None) ||
                            !MainActivity.IntentExtras.containsKey("modeId"))) {
                NativeInterface.pause(_bPaused, false);
            }
            else
            {
                NativeInterface.pause(_bPaused, true);
            }

            PerspectiveItem psi = (PerspectiveItem) _newView;
            if (psi != null) {
                psi.onPause(_bPaused);
            }
            postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.IntentSceneChange, null));
            return;
        }

        // Normal path: the view is resumed and the scene restarted, and in command center mode the
        // aircraft view is reset as well.
        if ((_newView != null) && ((PerspectiveItem)_newView != null)) {
            PerspectiveItem psi = (PerspectiveItem) _newView;
            if(psi != null) {
                psi.onPause(_bPaused);
                StateEngine.restartScene();
                if (StateEngine.isCommandCenter())
                {
                    NativeInterface.resetCCAircraftView();
                }
            }
        }
        NativeInterface.pause(_bPaused, false);
        restoreZOrder(false);
        if (glLayout != null) {
            // GL stays visible only for GL scenes, so it does not cover a 2D scene after resume.
            glLayout.setVisibility(Utilities.isGLScene(StateEngine.getCurrentScene()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void onStop() {
        Log.d(TAG, "MainApp.onStop() called");
    }

    /**
     * setPauseFlag lets other classes change the flag without the lifecycle work of onPause.
     */
    public static boolean isPaused() { return _bPaused; }

    public static void setPauseFlag(boolean bPause) { _bPaused = bPause; }

    /**
     * Sets the pause flag, ends portrait mode for later restore, pauses or stops GL, stops the
     * ticker, and pauses the view, StateEngine and native code. On PAC, DEU and SIU devices GL is
     * only paused. Elsewhere it is stopped and, when it reports ready for deletion, removed so
     * that onResume rebuilds it.
     */
    protected void onPause()
    {
        Log.d(TAG, "MainApp.onPause() called");
        _bPaused = true;
        _bDisableRestartOnResume = false;

        // The portrait layout is removed and dropped; _bResumePortrait asks onResume to recreate
        // it.
        if (getIsInPortraitMode() && (portraitScreenLayout != null))
        {
            _bResumePortrait = true;
            displayPortraitScreen(false, 0);
            mainView.removeView(portraitScreenLayout);
            portraitScreenLayout = null;
        }

        if (HardwareCapabilities.isPACDevice() || HardwareCapabilities.isDEU() ||
            HardwareCapabilities.isSIU())
        {
            if (glLayout != null) {
                glLayout.pause(_bPaused);
            }
        }
        else {
            if (glLayout != null) {
                glLayout.stop();
                if (glLayout.isReadyForDeletion()) {
                    _bRecoverGL = true;
                    mainView.removeView(glLayout);
                    glLayout = null;
                    glLayoutParams = null;
                }
            }
        }
        if(ticker != null)
            ticker.stop();

        if ((_newView != null) && ((PerspectiveItem)_newView != null)) {
            PerspectiveItem psi = (PerspectiveItem) _newView;
            if(psi != null) {
                psi.onPause(_bPaused);
            }
        }

        StateEngine.onPause();
        if (_activity != null) {
            _activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        NativeInterface.pause(_bPaused, false);

        // Kill the process when rendering through a TextureView
        if(GLLayout.isUsingTextureView()) {
            onDestroy();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Acts only on a language change. The intent language, or the OS language when no intent
     * language was given, is compared with the current three-letter code, and a difference ends
     * the process.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // If the language has not changed, ignore
        String langIntent = "";
        langIntent = MainInitializer.getLanguageIntent();
        if (langIntent.isEmpty()) {
            langIntent = MainInitializer.getOSLanguage();
        }
        if (langIntent.equals(LanguageUtilities.getLanguageThreeLett())) {
            return;
        }
        Log.w(TAG, "Airshow MainApp onConfigurationChanged() called - NEW Language!");
        onDestroy();
        Log.i(TAG, "MainApp.onConfigurationChanged() Calling finish()");
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void addContentView(View layout)
    {
        addContentView(layout, false);
    }

    /**
     * Removes the view from any old parent first, since a view may have only one parent. Height is
     * the display height, minus the ticker's current height when the ticker is visible and topOnly
     * is false: 1080 - 80 = 1000. When the current scene shows the ticker, the view is anchored to
     * the far edge and placed next to the ticker. topOnly views cover the full height.
     */
    protected void addContentView(View layout, boolean topOnly) {
        if (layout.getParent() != null)
            ((ViewGroup)layout.getParent()).removeView(layout);

        RelativeLayout.LayoutParams lparms;
        int displayHeight = getDisplayMetrics().heightPixels;
        if(!topOnly && isTickerVisible())
            displayHeight = MainApp.getDisplayMetrics().heightPixels - (((View)ticker).getHeight());

        lparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayHeight);
        lparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // if this is a ticker scene and we want it to be part of the layout...
        if (isTickerVisibleOnCurrentScene() && !topOnly) {
            int anchorRule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
            lparms.removeRule(tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            int tickerRule = tickerposition == TickerPosition.Top ? RelativeLayout.BELOW : RelativeLayout.ABOVE;
            lparms.addRule(anchorRule);
            lparms.addRule(tickerRule, ((View)ticker).getId());
        }

        mainView.addView(layout, lparms);
        restoreZOrder(false);
    }

    /**
     * Stops fades that are still running. A cancelled fade-out also clears both views' animations
     * and applies restoreVisibility again.
     */
    private void cancelAnimations() {
        if (_fadeOut != null && !_fadeOut.hasEnded()) {
            _fadeOut.cancel();
            _oldView.clearAnimation();
            _newView.clearAnimation();
            restoreVisibility();
        }
        if (_fadeIn != null && !_fadeIn.hasEnded()) {
            _fadeIn.cancel();
        }
    }

    /**
     * Shared end handler for every fade started in switchView. It unloads the replaced
     * perspective, clears the temporary logo, and sets up the command center or street maps scene.
     * It hides the old view unless the command center was faded over a GL scene, then makes the
     * new view _oldView and clears _switchingViews.
     */
    private class ViewTransitionListener implements Animation.AnimationListener {
        @Override
        public void onAnimationRepeat(Animation animation) { }
        @Override
        public void onAnimationStart(Animation arg0) { }

        @Override
        public void onAnimationEnd(Animation arg0) {
            Log.v(TAG, "MainApp.switchView onAnimationEnd TOP _oldView=%s _newView=%s",
                    _oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null",
                    _newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null",
                    _unloadView != null ? _unloadView.getSceneType() : "null");
            if (_unloadView != null) {
                _unloadView.unload();
                _unloadView = null;
                restoreZOrder(false);
            }
            if (_tempView != null) {
                _tempView.setVisibility(View.GONE);
                _tempView.setBitmap(null);
                _tempView.clearAnimation();
                if (_capture != null && !_capture.isRecycled()) {
                    _capture.recycle();
                    _capture = null;
                }
                // After the capture is recycled, a garbage collection is requested to reclaim
                // bitmap memory.
                System.gc();
            }
            // The same view on both sides means a refresh, so nothing needs hiding.
            if (_oldView == _newView) {
                Log.v(TAG, "MainApp.switchView onAnimationEnd _oldView == _newView _oldView=%s _newView=%s",
                        _oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null",
                        _newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
                _switchingViews = false;
                return;
            }
            if(_newView != null) {
                _newView.clearAnimation();
                Log.d(TAG, "onAnimationEnd 0  [%s]",((PerspectiveItem)_newView).getSceneType().toString());
                // Under the command center, GL shows the FlightPreview scene with the aircraft
                // view, and the ticker is hidden.
                if (((PerspectiveItem)_newView).getSceneType() == Scenes.CommandCenter) {
                    glLayout.setScene(Scenes.FlightPreview);
                    glLayout.setVisibility(View.VISIBLE);
                    glLayout.renderAircraftView(true);
                    ((View)ticker).setVisibility(View.GONE);
                    Log.d(TAG, "onAnimationEnd 1");
                    StateEngine.PostCCFadeInSceneChange();
                    glLayout.setViewports();
                }
                // The spinner shown while entering street maps is removed once the fade ends.
                if(((PerspectiveItem)_newView).getSceneType() == Scenes.StreetMaps){
                    _progressBar.setVisibility(View.GONE);
                    NativeInterface.deactivateStreetMapsButton();
                }
                if(_oldView != null) {
                    _oldView.clearAnimation();
                    Log.i(TAG, "MainApp.switchView onAnimationEnd _newView %s",((PerspectiveItem)_newView).getSceneType());
                    if( ((PerspectiveItem)_newView).getSceneType() == Scenes.CommandCenter
                            && Utilities.isGLScene(((PerspectiveItem)_oldView).getSceneType()) ) {
                        // don't make the glLayout gone if CC was faded in on top of a 3D scene, we need it for
                        // the CC airplane pieces
                    }
                    else {
                        Log.i(TAG, "MainApp.switchView onAnimationEnd setVisibility(View.GONE) - %s", ((PerspectiveItem)_oldView).getSceneType());
                        _oldView.setVisibility(View.GONE);
                        _oldView.clearAnimation();
                    }
                    // In command center mode GL must stay visible for the command center aircraft
                    // pieces.
                    if(StateEngine.isCommandCenter()) {
                        glLayout.setVisibility(View.VISIBLE);
                    }
                }
                _oldView = _newView;
            }
            restoreVisibility();
            _switchingViews = false;
            Log.v(TAG, "MainApp.switchView onAnimationEnd BOT _oldView=%s _newView=%s",
                    _oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null",
                    _newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
        }
    }

    /**
     * Forwards to the current perspective and does nothing when none is shown.
     */
    public void refreshView() {
        if (_newView != null) {
            ((PerspectiveItem)_newView).refresh();
        }
    }

    public void initView(String params, boolean defaults) {
        if (_newView != null) {
            ((PerspectiveItem)_newView).init(params, defaults);
        }
    }

    /**
     * Shows the view for a scene and fades between the old and new views. In command center mode
     * the command center layout is used whatever the scene; otherwise the scene picks a lazily
     * created 2D layout or the GL layout. The new view is initialised with any pending autoplay
     * params and started, or refreshed when the same 2D view is shown again. Every early return
     * clears _switchingViews.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void switchView(Scenes scene) {
        Log.i(TAG, "MainApp.switchView TOP - %s, [%b]", scene.toString(), _initCfg.isGLInitComplete());
        Log.v(TAG, "MainApp.switchView TOP _oldView=%s _newView=%s",
                _oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null",
                _newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
        // None returns before any state is touched, unlike the None case in the switch below,
        // which hides the old view.
        if (scene == Scenes.None) {
            return;
        }
        dismissPOIPanel();

        _switchingViews = true;
        // Previous view; it is put back into _oldView at the end, so the fade end handler knows
        // what to hide.
        View oldView = _newView;
        if ((_newView != null) && (((PerspectiveItem)_newView).getSceneType() != scene)) {
            _unloadView = (PerspectiveItem)_newView;
        }

        if(StateEngine.isCommandCenter()){
            if(commandCenterLayout == null) {
                commandCenterLayout = new CommandCenterLayout(_context);
                commandCenterLayout.setOnTouchListener(this);
                // topOnly keeps the layout over the ticker at full height.
                addContentView(commandCenterLayout, true);		// CC should sit over top of the ticker
                m_ccAllocate = true;
            }
            // Already in the command center: the scheduled unload of it is cancelled and nothing
            // else changes.
            if(oldView == commandCenterLayout){
                if (_unloadView != null && _unloadView.getSceneType() == Scenes.CommandCenter) {
                    _unloadView = null;
                }
                _switchingViews = false;
                return;
            } else {
                _newView = commandCenterLayout;
                // _newView is already set here, so a later switch sees the command center as
                // current even though GL was not ready.
                if (!_initCfg.isContentFound() || !glLayout.isInitComplete()) {
                    Log.i(TAG, "MainApp.switchView CC STARTUP - glLayout.isInitComplete() is FALSE");
                    _switchingViews = false;
                    return;
                }
                if( m_ccAllocate )
                {
                    resizeGlLayout(true);
                    glLayout.setScene(scene);
                    glLayout.setVisibility(View.VISIBLE);
                    glLayout.renderAircraftView(true);
                    m_ccAllocate = false;
                }
            }
        } else {
            switch (scene)
            {
                case InfoPage:
                    {
                        if (flightInfoPage == null) {
                            flightInfoPage = new FlightInfoPage_42(_context);
                            flightInfoPage.setOnTouchListener(this);
                            addContentView(flightInfoPage);
                        }
                        _newView = flightInfoPage;
                    }
                    break;
                // One hidden settings layout serves all five scenes. It is built for the first one
                // requested, and restoreVisibility removes it once none of them is current.
                case FlightData:
                case FlightDemo:
                case Waypoints:
                case DiscoveryInfo:
                case Diagnostics:
                    {
                        if (hiddenSettingsLayout == null) {
                            hiddenSettingsLayout = new HiddenSettingsLayout(_context, scene);
                            hiddenSettingsLayout.setOnTouchListener(this);
                            addContentView(hiddenSettingsLayout);
                        }
                        _newView = hiddenSettingsLayout;
                    }
                    break;
                case Video:
                {
                    // Video needs content; without it the switch is dropped and the old view
                    // stays.
                    if (!_initCfg.isContentFound()) {
                        _switchingViews = false;
                        return;
                    }
                    if (videoLayout == null) {
                        Log.d(TAG,"Constructing new videoLayout");
                        videoLayout = new VideoLayout(_context);
                        addContentView(videoLayout);
                    }
                    _newView = videoLayout;
                    _airshowMenu.close();
                }
                break;
                case StreetMaps:
                    {
                        // Tilt gestures are off in street maps, and exitStreetMapsMode turns them
                        // back on.
                        _gestureHandler.allowTilt(false);
                        if (streetMapsLayout != null) {
                            streetMapsLayout.setMapCoverage(streetMapsTopLatitude, streetMapsLeftLongitude,
                                    streetMapsBottomLatitude, streetMapsRightLongitude);
                            streetMapsLayout.activateStreetMapsMonitor();
                        }
                        _newView = streetMapsLayout;
                    }
                    break;
                case FlightDataUnavailable:
                case Overhead:
                case MidFlight:
                case TotalRoute:
                case FlightPreview:
                case Panorama:
                case TimeZoneGlobe:
                case GlobalZoom:
                case RLI:
                case Roaming:
                case TestScene:
                case Makkah:
                case Image:
                case Miqat:
                case HighestRes:
                case SpinningGlobe:
                case DayNightGlobe:
                case RotatingPOI:
                case WorldClocks:
                case FlightInfo:
                {
                    // The unavailable scene leaves portrait mode and closes the menu before the GL
                    // check, so both happen even when GL is not ready.
                    if (scene == Scenes.FlightDataUnavailable) {
                        displayPortraitScreen(false, 0);
                        closeMenu();
                    }
                    if (!_initCfg.isContentFound() || !glLayout.isInitComplete()) {
                        Log.i(TAG, "MainApp.switchView STARTUP - glLayout.isInitComplete() is FALSE");
                        _switchingViews = false;
                        return;
                    }
                    // These two scenes are modal: the ticker is hidden and GL takes the full
                    // height.
                    if ((scene == Scenes.FlightInfo) || (scene == Scenes.WorldClocks)) {
                        showModalGLScene(scene);
                    } else {
                        // A resize is forced when coming from the command center layout; otherwise
                        // it runs only if the height changed.
                        resizeGlLayout(oldView == commandCenterLayout);
                        glLayout.setScene(scene);
                        _newView = glLayout;
                    }
                }
                break;
                case None:
                    {
                        _newView = null;
                    }
                    break;
                default:
                    {
                        _newView = null;
                    }
                    break;
            }
        }
        // With no view for the scene, the old view is hidden and forgotten without a fade.
        if (_newView == null) {
            if (_oldView != null) {
                _oldView.setVisibility(View.GONE);
                _oldView = null;
            }
            Log.i(TAG, "MainApp.switchView BOT 0 - %s", scene.toString());
            _switchingViews = false;
            return;
        }
        Scenes newScene = ((PerspectiveItem)_newView).getSceneType();
        // With no old view, the old scene is taken from StateEngine.
        Scenes oldScene = _oldView == null ? StateEngine.getCurrentScene() : ((PerspectiveItem)_oldView).getSceneType();
        // Showing InfoPage again over InfoPage refreshes the page. Any switch involving a GL scene
        // starts the view instead.
        boolean bRefreshing = (_newView == _oldView) &&  !Utilities.isGLScene(newScene) &&
                !Utilities.isGLScene(oldScene);
        PerspectiveItem psi = (PerspectiveItem)_newView;
        Log.d(TAG, "MainApp.switchView starting scene %s with sInitParams = %s and default lang = %b",
                psi.getSceneType(), sAPInitParams, bAPInitDefaultUnits);
        psi.init(sAPInitParams, bAPInitDefaultUnits);
        if (bRefreshing) {
            psi.refresh();
        } else {
            psi.start();
        }
        // The autoplay params are consumed by this one init.
        sAPInitParams = null;
        // 2D views are raised above GL, and a visible fade overlay is kept above them.
        if (!Utilities.isGLScene(newScene)) {
            _newView.bringToFront();
            if (fadeLayout != null && fadeLayout.getVisibility() == View.VISIBLE) {
                fadeLayout.bringToFront();
            }
        }
        // GL is left out of the re-raise unless the new scene is the command center or a modal GL
        // scene, so 2D layers stay above a GL view.
        restoreZOrder((newScene != Scenes.CommandCenter) && !Utilities.isSceneModalGL(newScene));
        if (_newView != null) {
            _newView.setVisibility(View.VISIBLE);
        }
        Log.v(TAG, "MainApp.switchView setVisibility _oldView=%s _newView=%s",
                _oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null",
                _newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
        // Leaving the command center stops its aircraft view, and GL is hidden when the new scene
        // is 2D.
        if (oldScene == Scenes.CommandCenter) {
            glLayout.renderAircraftView(false);
            if (!Utilities.isGLScene(newScene)) {
                glLayout.setVisibility(View.GONE);
                glLayout.clearAnimation();
            }
        }
        // NEW GL SCENE, FADE IT IN ONTOP OF THE OLD 2D SCENE
        if (Utilities.isGLScene(newScene) && !Utilities.isGLScene(oldScene)) {
            Log.d(TAG, "MainApp.switchView Fading IN 2D->3D Scene");
            cancelAnimations();
            if (_oldView != null) {
                // OLD 2D SCENE...FADE OUT TO REVEAL 3D SCENE UNDER IT
                Log.d(TAG, "MainApp.switchView Fading Out 2D Scene");
                _fadeOut = new AlphaAnimation(1f, 0f);
                _fadeOut.setDuration(FADE_DURATION);
                _fadeOut.setFillAfter(false);
                ViewTransitionListener listener = new ViewTransitionListener();
                _fadeOut.setAnimationListener(listener);
                _oldView.startAnimation(_fadeOut);
            }
        }
        // OLD GL SCENE, FADE IN THE NEW 2D SCENE ON TOP OF IT
        else if (Utilities.isGLScene(oldScene) && !Utilities.isGLScene(newScene)) {
            cancelAnimations();
            Log.d(TAG, "MainApp.switchView Fading IN 2D Scene");
            _fadeIn = new AlphaAnimation(0f, 1f);
            _fadeIn.setDuration(FADE_DURATION);
            _fadeIn.setFillAfter(true);
            // The street maps fade-in starts 500 ms late.
            long startOffset = scene == Scenes.StreetMaps ? 500 : 0;
            _fadeIn.setStartOffset(startOffset);
            ViewTransitionListener listener = new ViewTransitionListener();
            _fadeIn.setAnimationListener(listener);
            _newView.startAnimation(_fadeIn);
        // TWO 2D SCENES.  FADE THE NEW ONE IN ONTOP OF OLD
        }
        else if ((!Utilities.isGLScene(oldScene) && !Utilities.isGLScene(newScene)) ||
                (newScene == Scenes.CommandCenter)) {
            // hide the command center pieces when leaving the command center
            if (oldScene == Scenes.CommandCenter) {
                if (commandCenterLayout != null && StateEngine.isCommandCenter()) {
                    commandCenterLayout.clearAnimation();
                    commandCenterLayout.setVisibility(View.GONE);
                }
            }
            Log.d(TAG, "MainApp.switchView Fading IN 2D Scene on top of Old 2D Scene");
            cancelAnimations();
            // Fading a view in over itself is skipped, and the switch ends here.
            if(_newView != _oldView) {
                _fadeIn = new AlphaAnimation(0f, 1f);
                _fadeIn.setDuration(FADE_DURATION);
                _fadeIn.setFillAfter(true);
                ViewTransitionListener listener = new ViewTransitionListener();
                _fadeIn.setAnimationListener(listener);
                _newView.startAnimation(_fadeIn);
            } else {
                _switchingViews = false;
            }
        } else {
            restoreVisibility();
            _switchingViews = false;
        }
        Log.i(TAG, "MainApp.switchView BOT 2 - %s", scene.toString());
        // Until the fade ends, _oldView is the replaced view. When there was none, the new view is
        // used so that later switches have a baseline.
        _oldView = oldView;

        if(_oldView == null)
            _oldView = _newView;

        Log.v(TAG, "MainApp.switchView BOT _oldView=%s _newView=%s",
                _oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null",
                _newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
        Log.state();

        // After the first completed switch, resize events are ignored for activity hosts on
        // non-mobile hardware.
        if (!bDisableResizeEvents) {
            if ((_windowService == null) && !MainInitializer.IsMobile()) {
                Log.d(TAG, "switchView: App is up,  disabling resize listener");
                bDisableResizeEvents = true;
            }
        }
    }

    /**
     * Closes the menu only when it is visible.
     */
    public static void closeMenu() {
        if( MainApp._airshowMenu != null && MainApp._airshowMenu.isVisible()) {
            _airshowMenu.close();
        }
    }

    /**
     * Hides the ticker and records it as minimized, then gives GL the full height before setting
     * the scene.
     */
    private void showModalGLScene(Scenes scene) {
        ((View) ticker).setVisibility(View.GONE);
        StateEngine.setTickerVisibility(TickerVisibility.Minimized, true);
        resizeGlLayout(true);
        glLayout.setScene(scene);
        _newView = glLayout;
    }

    /**
     * Modal GL scenes close through StateEngine's back handling.
     */
    private void hideModalGLScene() {
        StateEngine.processBack();
    }

    // Show or hide the World Clocks cities editor
    public static void showWorldClockCitiesEditor(boolean isVisible, Integer[] tc) {
        // Showing creates the editor once, starts its 8-second timeout and slides it in; showing
        // it again only raises it. Hiding slides it out and drops the reference when the slide
        // ends. Hiding with no editor does nothing.
        if (isVisible) {
            if (_wcCitiesEditor == null) {
                _wcCitiesEditor = new WorldClocksCitiesEditor(mainView, MainApp.getAppContext(), tc);
                MainApp.resetCitiesEditorTimer(_wcCitiesEditor);
                _wcCitiesEditor.bringToFront();
                Animation in = AnimationUtils.loadAnimation(getAppContext(), R.anim.slide_in_left);
                in.setInterpolator(getAppContext(), android.R.anim.accelerate_decelerate_interpolator);
                _wcCitiesEditor.startAnimation(in);
            }
            else {
                _wcCitiesEditor.bringToFront();
            }
        }
        else {
            if (_wcCitiesEditor == null) return;
            Animation out = AnimationUtils.loadAnimation(getAppContext(), R.anim.slide_out_left);
            out.setInterpolator(getAppContext(), android.R.anim.accelerate_decelerate_interpolator);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    _wcCitiesEditor.setVisibility(View.GONE);
                    _wcCitiesEditor = null;
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {}
                @Override
                public void onAnimationStart(Animation arg0) {}
            });
            _wcCitiesEditor.startAnimation(out);
        }
    }


    /**
     * Marks this client as not being the cities editor.
     */
    @Override
    public boolean isWorldClocksCitiesEditor() { return false; }

    /**
     * Back presses are ignored during autoplay.
     */
    public void onBackPressed() {
        if (!StateEngine.isAutoPlay()) {
            StateEngine.processBack();
        }
    }

    public void refreshMenu() {
        refreshMenu(false);
    }

    /**
     * Refreshes only the view-layers menu.
     */
    public void refreshMenu(boolean forceRefresh) {
        _airshowMenu.refresh();
    }

    public static DynamicRelativeLayout getMainView() { return mainView; }

    /**
     * Sets the GL height to the display height minus the ticker when the ticker shows on the
     * current scene, and re-anchors the ticker and GL. In a forced or changed resize it also
     * updates the viewport and repositions the quick-select buttons, cabin remote button, fly-over
     * alert, info page, logo, video and street maps layouts. setViewports runs on every call.
     */
    private void resizeGlLayout(boolean forceUpdate) {
        if (glLayout == null) {
            return;
        }

        int screenHeight = getDisplayMetrics().heightPixels;
        boolean tickerVisible = isTickerVisibleOnCurrentScene();
        // The ticker goes to its configured edge and GL to the opposite one. The ticker's rule for
        // the other edge is removed before the new one is added.
        if (tickerVisible) {
            screenHeight -= ((View) ticker).getLayoutParams().height;
            int anchorRule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;

            RelativeLayout.LayoutParams tickerParams = (RelativeLayout.LayoutParams) ((View)ticker).getLayoutParams();
            int rule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
            tickerParams.removeRule(rule);
            tickerParams.addRule(anchorRule);
            ((View)ticker).setLayoutParams(tickerParams);

            rule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
            RelativeLayout.LayoutParams glParams = (RelativeLayout.LayoutParams) glLayout.getLayoutParams();
            glParams.addRule(rule);
            glLayout.setLayoutParams(glParams);

        }

        // For example, a 1080 display with an 80-pixel ticker at the top gives height 1000 and a
        // viewport at y 80. With the ticker hidden, the height is 1080 and the offset 0.
        if (forceUpdate || (curGlLayoutHeight != screenHeight)) {
            glLayoutParams.height = screenHeight;
            int tickerMargin = getTickerHeight();
            // The template's topMargin takes the configured ticker height on every update, whether
            // or not the ticker is shown.
            glLayoutParams.topMargin = tickerMargin;
            curGlLayoutHeight = glLayoutParams.height;
            Log.d(TAG, "MainApp.resizeGlLayout newHeight detected [%d,%d], %d,%d]", glLayoutParams.width, glLayoutParams.height, glLayout.getWidth(), glLayout.getHeight());

            int topOffset = tickerposition == TickerPosition.Top && tickerVisible
                    ? getTickerHeight() : 0;
            glLayout.setViewportParams(0, topOffset, glLayoutParams.width, glLayoutParams.height);

            if (_quickSelectPanel != null)
            {
                _quickSelectPanel.adjustQSButtonLayouts(topOffset, tickerposition);
            }

            if(_initCfg.getCabinRemoteType() != AirshowEnum.CabinRemoteType.CabinRemoteType_None){
                ((ASMenu) _airshowMenu.getAsMenu()).adjustCabinRemoteButtonLayoutParam(topOffset, tickerposition);
            }

            // The alert keeps its size and left edge and moves to the top offset.
            if( mActiveFlyOverAlert != null  ) {
                int width = mActiveFlyOverAlert.getWidth();
                int height = mActiveFlyOverAlert.getHeight();
                int leftMargin = mActiveFlyOverAlert.getLeft();
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
                rlp.topMargin = topOffset;
                rlp.leftMargin = leftMargin;
                mActiveFlyOverAlert.setLayoutParams(rlp);
                mActiveFlyOverAlert.requestLayout();
            }

            // The info page takes the same height and edge as GL.
            if( flightInfoPage != null )
            {
                int rule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
                RelativeLayout.LayoutParams fipParams = (RelativeLayout.LayoutParams) flightInfoPage.getLayoutParams();
                fipParams.removeRule(tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM );
                fipParams.addRule(rule);
                fipParams.height = screenHeight;
                flightInfoPage.setLayoutParams(fipParams);
                flightInfoPage.requestLayout();
            }

            // These layouts get copies of the template, so they share GL's size and anchor rules.
            if( logoLayout != null)
            {
                logoLayout.setLayoutParams(copyLayoutParams(glLayoutParams));
                logoLayout.requestLayout();
            }

            if( videoLayout != null)
            {
                videoLayout.setLayoutParams(copyLayoutParams(glLayoutParams));
                videoLayout.requestLayout();
            }

            if(streetMapsLayout != null) {
                streetMapsLayout.setLayoutParams(copyLayoutParams(glLayoutParams));
                streetMapsLayout.requestLayout();
            }
        }
        glLayout.setViewports();
    }


    /**
     * Hides the command center layout outside command center mode. Removes the hidden settings
     * layout once none of its five scenes is current, so the next such scene builds a fresh one.
     */
    private void restoreVisibility() {
        if ((commandCenterLayout != null) && !StateEngine.isCommandCenter())
        {
            commandCenterLayout.clearAnimation();
            commandCenterLayout.setVisibility(View.GONE);
        }

        // keep the hidden settings layout while one of its scenes is current
        if( hiddenSettingsLayout != null
                && StateEngine.getCurrentScene() != StateChangeListener.Scenes.FlightDemo
                && StateEngine.getCurrentScene() != StateChangeListener.Scenes.Diagnostics
                && StateEngine.getCurrentScene() != StateChangeListener.Scenes.DiscoveryInfo
                && StateEngine.getCurrentScene() != StateChangeListener.Scenes.FlightData
                && StateEngine.getCurrentScene() != StateChangeListener.Scenes.Waypoints)
        {
            mainView.removeView(hiddenSettingsLayout);
            hiddenSettingsLayout = null;
        }
    }

    /**
     * Raises views again in a fixed order. Each bringToFront puts a view on top, so the last one
     * raised is topmost. Portrait mode raises only the portrait layout and then GL. In landscape
     * the order runs from GL up to the settings menu; the ticker and navigation panels are skipped
     * in modal GL scenes, and the ticker also in command center mode. exludeGL leaves GL where it
     * is.
     */
    public void restoreZOrder(boolean exludeGL) {
        boolean modalGL = Utilities.isSceneModalGL(StateEngine.getCurrentScene());
        boolean cc = StateEngine.isCommandCenter();

        if ((portraitScreenOrientation != 0) && (portraitScreenLayout != null) &&
            (portraitScreenLayout.getParent() != null))
        {
            portraitScreenLayout.bringToFront();
            glLayout.bringToFront();
        }
        else {
            if (!exludeGL && (glLayout != null)) {
                glLayout.bringToFront();
            }
            if (commandCenterLayout != null) {
                commandCenterLayout.bringToFront();
            }
            // Show the Cities Editor
            if (_wcCitiesEditor != null) {
                _wcCitiesEditor.bringToFront();
            }

            if (_poiPanel != null) {
                _poiPanel.bringToFront();
            }

            if (diagnosticsLayout != null) {
                diagnosticsLayout.bringToFront();
            }

            if (flightDataLayout != null) {
                flightDataLayout.bringToFront();
            }

            if (discoveryInfoLayout != null) {
                discoveryInfoLayout.bringToFront();
            }

            if (flightInfoPage != null && (StateEngine.getCurrentScene() == StateChangeListener.Scenes.InfoPage)) {
                flightInfoPage.bringToFront();
            }

            if (hiddenSettingsLayout != null) {
                hiddenSettingsLayout.bringToFront();
            }

            if (streetMapsLayout != null && (StateEngine.getCurrentScene() == StateChangeListener.Scenes.StreetMaps)) {
                streetMapsLayout.bringToFront();
            }

            if((ticker != null) && (!modalGL) && (!cc)) {
                ((View)ticker).bringToFront();
            }

            if (tabNavButtonPanel != null && !modalGL) {
                tabNavButtonPanel.bringToFront();
            }

            if (pitchRollButtonPanel != null && !modalGL) {
                pitchRollButtonPanel.bringToFront();
            }

            if (fadeLayout != null && fadeLayout.getVisibility() == View.VISIBLE) {
                fadeLayout.bringToFront();
            }

            if (_bPOISelectorDisplayed && !modalGL) {
                POISelector.bringToFront();
            }

            if (mActiveFlyOverAlert != null) {
                mActiveFlyOverAlert.bringToFront();
            }

            if (_quickSelectPanel != null)
            {
                _quickSelectPanel.bringToFront();
            }

            // The selector is raised again after the menu, so it stays above the menu when both
            // are shown.
            if (_airshowMenu != null) {
                _airshowMenu.bringToFront();
                _airshowMenu.BringMapKeyToFront();
                if (_bPOISelectorDisplayed) {
                    POISelector.bringToFront();
                }
            }

            if( videoLayout != null){
                videoLayout.bringToFront();
            }

            if( _settingsMenu != null){
                _settingsMenu.bringToFront();
            }
        }
    }

    /**
     * Starts a selector only when none is active or starting and search is enabled. The spinner
     * returns to its centered point, quick-select is disabled, and the selector is built on a
     * worker thread.
     */
    void displayPOISelector(Integer[] tc) {
        if (!_poiSelectorStarting && !POISelector.isActive() && MainInitializer.getCustomConfig().isSearchEnabled()) {
            _poiSelectorStarting = true;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _progressBar.getLayoutParams();
            int x = _progressBarDefaultPoint.x;
            int y = _progressBarDefaultPoint.y;
            lp.leftMargin = x;
            lp.topMargin = y;
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.bringToFront();
            getQuickSelectMenu().setEnabled(false);
            Thread thread = new Thread(new DisplayPOISelectorThread(tc));
            thread.start();
        }
    }

    /**
     * Chooses the selector type from tc[2] and opens it off the handler thread. It then posts a
     * runnable that hides the spinner, finishes selector set-up on the handler thread and clears
     * the starting flag. That runnable is posted after every branch.
     */
    private class DisplayPOISelectorThread implements Runnable {
        private Integer[] tc;

        public DisplayPOISelectorThread(Integer[] myTc) {
            tc = myTc;
        }

        @Override
        public void run() {
            final int tapType = tc[2];
            switch (tapType) {
                // 12 opens the city search selector and 5 the plain search, both only when no
                // selector is active. 7 opens the Makkah selector with the tap type as its
                // parameter.
                case 12:
                {
                    if (!POISelector.isActive()) {
                        POISelector.selectPOI(mainView, getMainApp(), POISelector.POISelectType.POI_City_Search, null);
                    } else {
                        MainApp._poiSelectorStarting = false;
                    }
                }
                break;
                case 5:
                {
                    if (!POISelector.isActive()) {
                        POISelector.selectPOI(mainView, getMainApp(), POISelector.POISelectType.Search, null);
                    } else {
                        MainApp._poiSelectorStarting = false;
                    }
                }
                break;
                case 7:
                {
                    POISelector.selectPOI(mainView, getMainApp(), POISelector.POISelectType.Makkah, new int[]{tapType});
                }
                break;
                // Types 1 to 3 need four entries. 3 opens the time zone selector with tc[3], while
                // 1 and 2 open the RLI selector with the tap type itself.
                case 1:
                case 2:
                case 3: {
                    if (!POISelector.isActive() && (4 == tc.length)) {
                        if (3 == tc[2]) {
                            Log.d("POISelector", "MainApp.DisplayPOISelectorThread POI_TYPE_TZ");
                            POISelector.selectPOI(mainView, getMainApp(), POISelector.POISelectType.Timezone, new int[]{tc[3]});
                        } else {
                            POISelector.selectPOI(mainView, getMainApp(), POISelector.POISelectType.RLI, new int[]{tc[2]});
                        }
                    } else {
                        MainApp._poiSelectorStarting = false;
                    }
                }
                break;
                // 10 with four entries acts on tc[3]. -999 leaves the modal scene, -998 and -997
                // show and hide the cities editor, and -996 opens the world clocks selector with
                // the editor as the client.
                case 10:
                {
                    if (tc.length == 4) {
                        if (tc[3] == -999) {
                            hideModalGLScene();
                        } else if (tc[3] == -998) {
                            showWorldClockCitiesEditor(true, tc);
                        } else if (tc[3] == -997) {
                            showWorldClockCitiesEditor(false, null);
                        } else if (tc[3] == -996) {
                            if (!POISelector.isActive()) {
                                POISelector.selectPOI(mainView, MainApp._wcCitiesEditor, POISelector.POISelectType.WorldClocks, new int[]{-1});
                            } else {
                                MainApp._poiSelectorStarting = false;
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    _progressBar.setVisibility(View.GONE);
                    POISelector.postInit();
                    MainApp._poiSelectorStarting = false;
                }
            };
            // Posted so the view work runs on the handler's thread.
            _messageHandler.post(r);
        }
    }

    /**
     * Ignored until the ticker exists.
     */
    void handleTickerSceneChange(TickerState ts) {
        if (ticker != null) {
            ticker.changeTickerState(ts);
        }
    }

    /**
     * Dispatches each AirshowMessage by type on the thread that created the handler. Any exception
     * is logged and the message dropped, so one bad payload does not stop later messages.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if ( message.obj instanceof AirshowMessage) {
                    AirshowMessage asMessage = (AirshowMessage)message.obj;
                    ApplicationState appState = null;

                    switch ( asMessage.getType()) {
                        case AutoplayChange:
                            appState = (ApplicationState)asMessage.getData();
                            processStateChange(appState, ChangeTypes.Autoplay);
                            break;

                        case Toast:
                            String sMessage = (String)asMessage.getData();
                            Toast.makeText(_context, sMessage, Toast.LENGTH_LONG).show();
                            break;

                        // On DEU devices the switch is skipped unless autoplay scene changes are
                        // allowed, the app is interactive or in the command center, or the scene
                        // is the one the last intent expected. Other devices always switch.
                        case SwitchView:
                            synchronized(deuAllowAutoplaySceneChange) {
                                Scenes sc = (Scenes) asMessage.getData();
                                boolean doExpectedScene = (sc == deuIntentModeExpected);
                                if (!HardwareCapabilities.isDEU() || (HardwareCapabilities.isDEU() &&
                                        (deuAllowAutoplaySceneChange || StateEngine.isInteractive()
                                                 || StateEngine.isCommandCenter() || doExpectedScene))) {
                                    switchView(sc);
                                }
                                break;
                            }

                        case ViewModeChange:
                            appState = (ApplicationState)asMessage.getData();
                            processStateChange(appState, ChangeTypes.ViewMode);
                            break;

                        case LayerChange:
                            appState = (ApplicationState)asMessage.getData();
                            processStateChange(appState, ChangeTypes.Layer);
                            break;

                        case SceneChange:
                            appState = (ApplicationState)asMessage.getData();
                            processStateChange(appState, ChangeTypes.Scene);
                            break;

                        case UIElementsChange:
                            appState = (ApplicationState)asMessage.getData();
                            processStateChange(appState, ChangeTypes.UIElements);
                            break;

                        case SettingsChange:
                            appState = (ApplicationState)asMessage.getData();
                            processStateChange(appState, ChangeTypes.Settings_All);
                            break;

                        case FlightDataNotify:
                            FlightDataNotifier.doNotify((Integer)asMessage.getData());
                            break;

                        case FlightDataChange:
                            appState = (ApplicationState)asMessage.getData();
                            FlightDataStatus flightDataStatus = appState.getFlightDataStatus();
                            processFlightDataStatusChange(flightDataStatus);
                            break;

                        case TapContextNotify:
                            handleTapContextNotify(asMessage.getData());
                            break;

                        case UserDialogNotify:
                            handleUserDialogNotify(asMessage.getData());
                            break;

                        // When the command center layout cannot yet accept a page, a copy of the
                        // message is sent again after 100 ms. A copy is needed because the
                        // original is recycled once handleMessage returns. With no layout, the
                        // message counts as handled.
                        case CommandCenterPageUpdate:
                            boolean msgOK = true;
                            if (commandCenterLayout != null)
                            {
                                msgOK = commandCenterLayout.update3dScenePage((CommandCenterPageInfo) asMessage.getData());
                            }
                            if (!msgOK)
                            {
                                Log.w(TAG, "handleMessage: CommandCenterPageUpdate: Not ready");
                                Message msgDelay = Message.obtain(message);
                                _messageHandler.sendMessageDelayed(msgDelay, 100);
                            }
                            break;

                        // Marks the command center as ready, which also lets onResume remove the
                        // splash, and enables its menu item when the command center is allowed
                        // without flight data.
                        case GLReady:
                            ConstantsManager.m_bCommandCenterReady = true;
                            if ( StateEngine.allowedWithoutFlightData(Scenes.CommandCenter))
                            {
                                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.command_center, ConstantsManager.ItemState.Enabled);
                            }
                            break;

                        // In full-screen mode, and when not paused, the splash fragment is removed
                        // 500 ms later with a fade.
                        case FirstSceneStarted:
                            if (!_initCfg.isWindowed())
                            {
                                if (!_bPaused)
                                {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (_activity != null) {
                                                //Remove the splash screen fragment
                                                FragmentManager fragManager = _activity.getFragmentManager();
                                                SplashScreenFragment splashFragment = (SplashScreenFragment)
                                                        fragManager.findFragmentByTag("splashScreen");

                                                if (splashFragment != null)
                                                {
                                                    Log.d(TAG, "STARTUP MainApp.handleMessage removing SplashScreenFragment");
                                                    FragmentTransaction ft = fragManager.beginTransaction();
                                                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                                                    ft.remove(splashFragment);
                                                    ft.commit();
                                                    m_splashRemoved = true;
                                                }
                                            }
                                            else {
                                                Log.d(TAG, "MainApp.GLReady _activity is NULL");
                                            }
                                        }
                                    }, 500);
                                }
                            }
                            break;

                        case TickerSceneChange:
                            TickerState ts = (TickerState) asMessage.getData();
                            handleTickerSceneChange(ts);
                            break;

                        case StartTicker:
                            Log.d(TAG, "MainApp StartTicker message received.");
                            if (ticker != null)
                            {
                                ticker.resume(true);
                            }
                            break;

                        // With pause-on-exit the home screen opens and the process is kept;
                        // otherwise ExitApp(true) ends it.
                        case ExitApp:
                            if (_initCfg.isPauseOnExit()) {
                                Log.i(TAG, "handleMessage: ExitApp - calling startActivity(HOME)");
                                Intent startMain = new Intent();
                                startMain.setAction(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startActivity(startMain);
                            } else {
                                ExitApp(true);
                            }
                            break;
                        // The payload holds latitude and longitude.
                        case RoamCameraForStreetMapsCrossFade:
                            Double data[] = (Double[]) asMessage.getData();
                            roamCameraForStreetMapsCrossFade(data[0], data[1]);
                            break;

                        // The payload order is top, bottom, right, left; it is reordered here into
                        // the top, left, bottom, right parameters.
                        case EnterStreetMapsMode:
                            data = (Double[]) asMessage.getData();
                            enterStreetMapsMode(data[0], data[3], data[1], data[2]);
                            break;

                        case ExitStreetMapsMode:
                            exitStreetMapsMode();
                            break;

                        // Lets MainActivity process its intent data again after a suppressed
                        // resume.
                        case IntentSceneChange:
                            getActivity().processIntentData();
                            break;

                        default:
                            break;
                    }

                }

            } catch (Exception ex) {
                Log.e(TAG, "MainApp.handleMessage Exception: %s", ex.getMessage());
            }
        }
    }

    /**
     * Copies size and relative rules. The cast selects the constructor that takes plain
     * ViewGroup.LayoutParams, which copies width and height only, so margins are not carried over.
     * Rules are indexed by verb, so copying each index reproduces every anchor.
     */
    private RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams src){
        RelativeLayout.LayoutParams copy = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) src);
        int[] rules = src.getRules();
        for(int i=0; i < rules.length; i++){
            copy.addRule(i, rules[i]);
        }
        return copy;
    }

    /**
     * The ticker counts as shown only when it is visible, the scene is not one of the nine listed
     * here, and the portrait orientation is neither 1 nor 3.
     */
    boolean isTickerVisibleOnCurrentScene() {
        boolean bTickerSceneMode = ((StateEngine.getCurrentScene() != StateChangeListener.Scenes.FlightDataUnavailable) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.Diagnostics) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.DiscoveryInfo)&&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.FlightData) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.FlightDemo) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.Waypoints) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.Makkah) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.WorldClocks) &&
                (StateEngine.getCurrentScene() != StateChangeListener.Scenes.RotatingPOI));
        //return in/out state of ticker with special case for portrait modes (where lateral plane of view is altered)
        return isTickerVisible() && !((portraitScreenOrientation == 3) ||
                (portraitScreenOrientation == 1)) &&
                bTickerSceneMode;
    }

    /**
     * toggle true enters portrait with the given orientation. The portrait overlay covers the
     * screen, the GL view is sized to the overlay's GL rectangle and rotated, native code is
     * paused and quick-select is hidden. toggle false restores the landscape GL size, rotation and
     * anchors and resumes native code. Requests that change nothing, come before GL setup, or
     * arrive in one of the six listed scenes are logged and ignored.
     */
    public void displayPortraitScreen(boolean toggle, int orientation)
    {
        if (toggle)
        {
            // A repeated request with the same orientation is rejected, which includes asking for
            // orientation 0 while already in landscape.
            if (portraitScreenOrientation == orientation) {
                Log.w(TAG,"displayPortraitScreen(%b, %d) FAILURE: current orientation == new orientation", toggle, orientation);
                return;
            }

            if ((glLayout == null) || !glLayout.isSetupComplete()) {
                Log.w(TAG,"displayPortraitScreen(%b, %d) FAILURE: GL has not finished loading", toggle, orientation);
                return;
            }

            if ((StateEngine.getCurrentScene() == Scenes.FlightDataUnavailable) ||
                (StateEngine.getCurrentScene() == Scenes.Diagnostics) ||
                (StateEngine.getCurrentScene() == Scenes.DiscoveryInfo)||
                (StateEngine.getCurrentScene() == Scenes.FlightData) ||
                (StateEngine.getCurrentScene() == Scenes.FlightDemo) ||
                (StateEngine.getCurrentScene() == Scenes.Waypoints))
            {
                Log.w(TAG, "displayPortraitScreen(%b, %d) FAILURE: invalid scene", toggle, orientation);
                return;
            }

            Log.d(TAG,"displayPortraitScreen(%b, %d) SUCCESS", toggle, orientation);

            int width;
            int height;

            if (portraitScreenLayout == null) {
                portraitScreenLayout = new PortraitScreenLayout(_context);
            }
            StateEngine.activateUIElement(UIElements.PortraitOverlay, true);
            portraitScreenLayout.setOrientation(orientation);
            portraitScreenOrientation = orientation;

            RelativeLayout.LayoutParams psLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            psLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            psLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The first entry adds the overlay and closes any open selector; a change of
            // orientation only updates its params.
            if (portraitScreenLayout.getParent() == null)
            {
                mainView.addView(portraitScreenLayout, psLayoutParams);
                portraitScreenLayout.setVisibility(View.VISIBLE);
                portraitScreenLayout.bringToFront();

                if (POISelector.isActive())
                {
                    POISelector.dismiss();
                }
            }
            else
            {
                portraitScreenLayout.setLayoutParams(psLayoutParams);
            }

            if (glLayout != null) {
                Rectangle rect = portraitScreenLayout.getGlRect();
                width = rect.getWidth();
                height = rect.getHeight();
                // Odd heights are raised by one, 601 becoming 602, so the rotation margins below
                // divide evenly.
                if ((height % 2) != 0)
                {
                    //make sure height is evenly divisible by 2
                    ++height;
                }

                // Rotation turns the view around its center, so margins of half the width-height
                // difference put the rotated view in place. For example, 1000x600 gives top and
                // bottom margins of 200 and a side margin of -200. Orientation 1 turns -90 degrees
                // from the left edge; other values turn 90 degrees aligned to the top right.
                if (orientation == 1)
                {
                    RelativeLayout.LayoutParams glLayoutParams = new RelativeLayout.LayoutParams(width, height);
                    glLayoutParams.topMargin = glLayoutParams.bottomMargin = (width - height)/2;
                    glLayoutParams.leftMargin = -(width - height)/2;
                    glLayout.setLayoutParams(glLayoutParams);
                    glLayout.setRotation(-90);
                }
                else
                {
                    glLayout.setRotation(90);

                    RelativeLayout.LayoutParams glLayoutParams = new RelativeLayout.LayoutParams(width, height);
                    glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    glLayoutParams.topMargin = glLayoutParams.bottomMargin = (width - height)/2;
                    glLayoutParams.rightMargin = -(width - height)/2;

                    glLayout.setLayoutParams(glLayoutParams);
                }
                glLayout.setVisibility(View.VISIBLE);
                glLayout.renderAircraftView(true, true);

                glLayout.setViewports();

                glLayout.bringToFront();

                if (commandCenterLayout != null)
                {
                    _lastCommandCenterVisibility = commandCenterLayout.getVisibility();
                    commandCenterLayout.setVisibility(View.GONE);
                }

                if(_airshowMenu != null){
                    _airshowMenu.close();
                }
            }

            // Native code stays paused while portrait is shown.
            NativeInterface.pause(true, false);
            if (_quickSelectPanel != null)
                _quickSelectPanel.setVisible(false);
        }
        else {
            // Turning portrait off when already in landscape is ignored.
            if (portraitScreenOrientation == 0) {
                Log.w(TAG,"displayPortraitScreen(%b, %d) FAILURE: activity is already in landscape mode", toggle, orientation);
                return;
            }

            Log.d(TAG,"displayPortraitScreen(%b, %d) SUCCESS", toggle, orientation);

            portraitScreenOrientation = 0;  //0=landscape
            StateEngine.activateUIElement(UIElements.PortraitOverlay, false);

            if (portraitScreenLayout == null) {
                return;
            }

            portraitScreenLayout.cancelTickerAnimations();

            portraitScreenLayout.setVisibility(View.GONE);
            mainView.removeView(portraitScreenLayout);

            int height = MainApp.getDisplayMetrics().heightPixels;
            // Works on a copy, so the template itself is not changed.
            RelativeLayout.LayoutParams glLayoutParams = copyLayoutParams(this.glLayoutParams);


            boolean bTickerVisible = isTickerVisibleOnCurrentScene();
            if (glLayout != null)
            {
                if( (ticker != null) && bTickerVisible)
                {
                    int rule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
                    RelativeLayout.LayoutParams tickerParams = (RelativeLayout.LayoutParams) ((View)ticker).getLayoutParams();
                    int unrule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
                    tickerParams.removeRule(unrule);
                    tickerParams.addRule(rule);
                    ((View)ticker).setLayoutParams(tickerParams);

                    rule = tickerposition == TickerPosition.Top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
                    glLayoutParams.addRule(rule);
                }
                // The view goes back to the full display size; only the viewport offset accounts
                // for a ticker at the top.
                glLayoutParams.height = height;
                glLayoutParams.width = MainApp.getDisplayMetrics().widthPixels;

                curGlLayoutHeight = glLayoutParams.height;
                Log.d(TAG, "MainApp.resizeGlLayout newHeight detected [%d,%d], %d,%d]", this.glLayoutParams.width, this.glLayoutParams.height, glLayout.getWidth(), glLayout.getHeight());

                int topOffset = tickerposition == TickerPosition.Top && bTickerVisible
                        ? getTickerHeight() : 0;

                glLayout.setRotation(0);
                glLayout.setLayoutParams(glLayoutParams);
                glLayout.setViewportParams(0, topOffset, glLayoutParams.width, glLayoutParams.height);

                // The aircraft view stays on only in command center mode.
                if (!StateEngine.isCommandCenter())
                {
                    glLayout.renderAircraftView(false);
                }
                else
                {
                    glLayout.renderAircraftView(true, false);
                }
                restoreZOrder(false);
            }

            if( commandCenterLayout != null)
            {
                commandCenterLayout.setVisibility(_lastCommandCenterVisibility);
            }

            NativeInterface.pause(false, false);
            if (_quickSelectPanel != null)
                _quickSelectPanel.setVisible(true);
        }
    }

    /**
     * Releases call performClick so accessibility click events still fire. Touches are consumed
     * without handling when interaction is off or video is playing. Otherwise the event feeds the
     * gesture handler, is reported to StateEngine as a touch, closes the settings menu and is also
     * passed to the street maps layout.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }
        if (!MainInitializer.isInteractiveEnabled() || (StateEngine.getCurrentScene() == StateChangeListener.Scenes.Video)) {
            return true;
        }
        _gestureHandler.onTouchEvent(event);
        StateEngine.onTouch();
        _settingsMenu.close();

        if( streetMapsLayout != null) {
            streetMapsLayout.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Routes recognised gestures. Street maps gets scale gestures and two-finger taps. 3D scenes
     * with help, interaction or command center, and the portrait overlay, get native touch begin
     * and end calls plus the matching GL gesture. Other scenes only log single taps.
     */
    private class GestureListener extends GestureHandler.SimpleOnGestureListener {

        @Override
        public boolean onGesture(GestureHandler gestureHandler) {
            Log.d(TAG, String.format(Locale.US, "onGesture() scale=%.2f rotate=%.5f rotVel=%.5f X=%.2f Y=%.2f vel=%.2f state=%d type=%d",
                    gestureHandler.getScaleFactor(), gestureHandler.getRotationRadians(), gestureHandler.getRotationVelocity(), gestureHandler.getX(), gestureHandler.getY(), gestureHandler.getTotalVelocity(),
                    gestureHandler.getCurrentState().ordinal(), gestureHandler.getType().ordinal()));

            // The start of any gesture closes an open POI panel.
            if(gestureHandler.getCurrentState() == GestureHandler.GestureState.BEGIN) {
                dismissPOIPanel();
            }
            if(StateEngine.getCurrentScene() == Scenes.StreetMaps) {
                switch (gestureHandler.getType()) {
                    case MULTITOUCH:
                        streetMapsLayout.onScaleGesture(gestureHandler);
                        break;
                    case SINGLETAP_2FINGER:
                        streetMapsLayout.on2FingerTap(gestureHandler);
                        break;
                    default:
                        break;
                }
            }
            else if( (StateEngine.isCurrentScene3D() && (NativeInterface.isHelpPanelVisible() || StateEngine.isInteractive() || StateEngine.isCommandCenter())) ||
                        (StateEngine.isUIElementActive(UIElements.PortraitOverlay)))
            {
                boolean bGestureResult = false;
                // A plain touch becomes a begin and an end at the same point.
                if (gestureHandler.getType() == GestureHandler.GestureType.TOUCH) {
                    NativeInterface.touchesBegan(gestureHandler.getX(), gestureHandler.getY());
                    NativeInterface.touchesEnded();
                } else {
                    // Multi-step gestures begin native touch at their first state, and the END
                    // check below ends it.
                    if (gestureHandler.getCurrentState() == GestureHandler.GestureState.BEGIN) {
                        NativeInterface.touchesBegan(gestureHandler.getX(), gestureHandler.getY());
                    }
                    if (glLayout != null) {
                        switch (gestureHandler.getType()) {
                            case DOUBLETAP_2FINGER:
                            case SINGLETAP_2FINGER:
                                Log.d("Gesture", String.format(Locale.US, "onGesture() on2FingerDoubleTap: (%.2f, %.2f) state=%d",
                                        gestureHandler.getGestureCenter().x, gestureHandler.getGestureCenter().y, gestureHandler.getCurrentState().ordinal()));
                                NativeInterface.touchesBegan(gestureHandler.getX(), gestureHandler.getY());
                                bGestureResult = glLayout.on2FingerDoubleTap(gestureHandler.getX(), gestureHandler.getY(),
                                        gestureHandler.getTouchPoint1().x, gestureHandler.getTouchPoint1().y,
                                        gestureHandler.getTouchPoint2().x, gestureHandler.getTouchPoint2().y);

                                NativeInterface.touchesEnded();
                                break;

                            case DOUBLETAP_1FINGER:
                                Log.d(TAG, String.format(Locale.US, "onGesture() on1FingerDoubleTap: (%.2f, %.2f) state=%d",
                                        gestureHandler.getX(), gestureHandler.getY(), gestureHandler.getCurrentState().ordinal()));
                                NativeInterface.touchesBegan(gestureHandler.getX(), gestureHandler.getY());
                                bGestureResult = glLayout.on1FingerDoubleTap(gestureHandler.getX(), gestureHandler.getY());
                                NativeInterface.touchesEnded();
                                break;

                            case SINGLETAP:
                                Log.d(TAG, String.format(Locale.US, "onGesture() onSingleTap: (%.2f, %.2f) state=%d",
                                        gestureHandler.getX(), gestureHandler.getY(), gestureHandler.getCurrentState().ordinal()));
                                NativeInterface.touchesBegan(gestureHandler.getX(), gestureHandler.getY());
                                bGestureResult = glLayout.onSingleTap(gestureHandler.getX(), gestureHandler.getY());
                                NativeInterface.touchesEnded();
                                break;

                            case MULTITOUCH:
                                Log.d(TAG, String.format(Locale.US, "onGesture() onScaleGesture/onRotateGesture scaleVelocity=%.4f rotateVelocity=%.4f state=%d",
                                        gestureHandler.getScaleVelocity(), gestureHandler.getRotationVelocity(), gestureHandler.getCurrentState().ordinal()));
                                Log.d(TAG, String.format(Locale.US, "onGesture() onScaleGesture/onRotateGesture gestureCenter.x=%.2f gestureCenter.y=%.2fstate=%d",
                                        gestureHandler.getGestureCenter().x, gestureHandler.getGestureCenter().y, gestureHandler.getCurrentState().ordinal()));
                                // Scale and rotate both see every multitouch update; the result is
                                // true when either one used it.
                                bGestureResult = glLayout.onScaleGesture(
                                        gestureHandler.getX(),
                                        gestureHandler.getY(),
                                        gestureHandler.getScaleFactor(),
                                        gestureHandler.getScaleVelocity(),
                                        gestureHandler.getCurrentState().ordinal(),
                                        gestureHandler.getTouchPoint1().x,
                                        gestureHandler.getTouchPoint1().y,
                                        gestureHandler.getTouchPoint2().x,
                                        gestureHandler.getTouchPoint2().y);

                                bGestureResult |= glLayout.onRotateGesture(gestureHandler.getGestureCenter().x,
                                        gestureHandler.getGestureCenter().y,
                                        gestureHandler.getRotationRadians(),
                                        gestureHandler.getRotationVelocity(),
                                        gestureHandler.getCurrentState().ordinal(),
                                        gestureHandler.getTouchPoint1().x,
                                        gestureHandler.getTouchPoint1().y,
                                        gestureHandler.getTouchPoint2().x,
                                        gestureHandler.getTouchPoint2().y);
                                break;

                            case MOVE:
                                Log.d(TAG, String.format(Locale.US, "onGesture() onMoveGesture: (%.2f, %.2f) state=%d",
                                        gestureHandler.getX(), gestureHandler.getY(), gestureHandler.getCurrentState().ordinal()));
                                bGestureResult = glLayout.onMoveGesture(
                                        gestureHandler.getX(),
                                        gestureHandler.getY(),
                                        gestureHandler.getVelocityX(),
                                        gestureHandler.getVelocityY(),
                                        gestureHandler.getCurrentState().ordinal());
                                break;

                            // Press-hold begin starts native touch, and press-hold end sends the
                            // matching end.
                            case SINGLE_PRESSHOLD_BEGIN:
                                Log.d(TAG, String.format(Locale.US, "onGesture() onPressHoldBegin: (%.2f, %.2f) state=%d",
                                        gestureHandler.getX(), gestureHandler.getY(), gestureHandler.getCurrentState().ordinal()));
                                NativeInterface.touchesBegan(gestureHandler.getX(), gestureHandler.getY());
                                bGestureResult = glLayout.onPressHoldBegin(gestureHandler.getX(), gestureHandler.getY());
                                break;
                            case SINGLE_PRESSHOLD_END:
                                Log.d(TAG, String.format(Locale.US, "onGesture() onPressHoldEnd: (%.2f, %.2f) state=%d",
                                        gestureHandler.getX(), gestureHandler.getY(), gestureHandler.getCurrentState().ordinal()));
                                bGestureResult = glLayout.onPressHoldEnd(gestureHandler.getX(), gestureHandler.getY());
                                NativeInterface.touchesEnded();
                                break;

                            case TILT:
                                Log.d(TAG, String.format(Locale.US, "onGesture() OnTiltGesture y=%.4f, velocity=%.4f state=%d",
                                        gestureHandler.getY(), gestureHandler.getVelocityY(), gestureHandler.getCurrentState().ordinal()));
                                bGestureResult = glLayout.onTiltGesture(gestureHandler.getX(), gestureHandler.getY(),
                                        gestureHandler.getVelocityY(), gestureHandler.getCurrentState().ordinal(),
                                        gestureHandler.getTouchPoint1().x, gestureHandler.getTouchPoint1().y,
                                        gestureHandler.getTouchPoint2().x, gestureHandler.getTouchPoint2().y);
                                break;

                            default:
                                break;
                        }
                    }
                    if (gestureHandler.getCurrentState() == GestureHandler.GestureState.END) {
                        NativeInterface.touchesEnded();
                    }
                }
                return bGestureResult;
            } else {
                if (gestureHandler.getType() == GestureHandler.GestureType.SINGLETAP) {
                    // single tap received from a non-3D scene
                    Log.d(TAG, "MainApp Non 3D Scene Single Tap");
                }
            }
            return true;
        }
    }

    /**
     * The bounds are stored for switchView to give to the street maps layout. A request while
     * already in street maps is ignored.
     */
    public void enterStreetMapsMode(double topLatitude, double leftLongitude, double bottomLatitude, double rightLongitude) {
        if((StateEngine.getCurrentScene() != StateChangeListener.Scenes.StreetMaps)) {
            streetMapsTopLatitude = topLatitude;
            streetMapsLeftLongitude = leftLongitude;
            streetMapsBottomLatitude = bottomLatitude;
            streetMapsRightLongitude = rightLongitude;
            StateEngine.setPerspective(StateChangeListener.Scenes.StreetMaps, StateChangeListener.ViewModes.Interactive);
        }
    }

    /**
     * The search string is "latitude,longitude,-1"; exitStreetMapsMode uses -2 with the map's
     * center.
     */
    public void roamCameraForStreetMapsCrossFade(double latitude, double longitude) {
        StateEngine.setSearch(latitude + "," + longitude + "," + "-1");
    }

    /**
     * Tilt is allowed again and the camera moves to the map's last center. Outside street maps
     * nothing happens.
     */
    public void exitStreetMapsMode() {
        if((StateEngine.getCurrentScene() == StateChangeListener.Scenes.StreetMaps)) {
            streetMapsLayout.deactivateStreetMapsMonitor();
            _gestureHandler.allowTilt(true);
            StateEngine.setSearch(streetMapsLayout.getCenterLatitude() + "," + streetMapsLayout.getCenterLongitude() + "," + "-2");
        }
    }

    /**
     * Resets the spinner to its saved center, since displayPOIPanel moves it.
     */
    public void displayCenteredProgressBar(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _progressBar.getLayoutParams();
        int x = _progressBarDefaultPoint.x;
        int y = _progressBarDefaultPoint.y;
        lp.leftMargin = x;
        lp.topMargin = y;
        _progressBar.setVisibility(View.VISIBLE);
        _progressBar.bringToFront();
    }

    /**
     * Builds a POI panel off the handler thread and places it; the view is added by a runnable
     * posted to the handler. When no panel can be made, only the spinner is hidden and the
     * starting flag cleared.
     */
    private class DisplayPOIPanel implements Runnable
    {

        int x;
        int y;
        int geoRefId;
        int departDestId = 0;
        public DisplayPOIPanel(
                int type,
                int posx,
                int posy,
                int georefId,
                int departDestGeoRefId) {
            x = posx;
            y = posy;
            geoRefId = georefId;
            departDestId = departDestGeoRefId;
        }

        @Override
        public void run() {

            _poiPanel = POIPanel.createPanel( _context, x, y, geoRefId, departDestId, bAPInitDefaultUnits );
            if( _poiPanel == null ) {
                _poiPanelStarting = false;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if(_progressBar != null) {
                            _progressBar.setVisibility(View.GONE);
                        }
                    }
                };
                MainApp._messageHandler.post(r);
                return;
            }

            DisplayMetrics dm = getDisplayMetrics();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _poiPanel.getLayoutParams();
            Log.d(TAG, "displayPOIPanel: x = %d, y = %d", x, y );

            final int nMidpoint = dm.widthPixels / 2;
            // One panel variant is docked at y 0 on the half away from the tap: a tap left of
            // center puts it at the right edge, and any other tap at x 0.
            if (_poiPanel.isFodors()) {
                int x1 = dm.widthPixels - lp.width;
                _poiPanel.setX(x < nMidpoint ? x1 : 0);
                _poiPanel.setY(0);
            }
            else
            {


                // Other panels are centered on the tap and then kept vertically between 2 pixels
                // from the top and the ticker. A 200-pixel panel tapped at y 50 goes to 2; tapped
                // at y 1000 with 998 usable pixels it goes to 798. X is not clamped.
                x -= (lp.width / 2);
                y -= (lp.height / 2);
                TickerView tkView = (TickerView)ticker;
                int nHeight = (dm.heightPixels - 2);
                if ((tkView != null) && (tkView.getVisibility() == View.VISIBLE))
                {
                    nHeight -= tkView.getHeight();
                }

                //ensure location is onscreen
                if (y < 2 ) {
                    y = 2;
                } else if ((y + lp.height) > nHeight) {
                    y -= (y + lp.height - nHeight);
                }

                _poiPanel.setX(x);
                _poiPanel.setY(y);
            }

            nPOIPanelGeoRefId = geoRefId;

            // Adding the view, activating the POIPanel element and hiding quick-select for a
            // right-docked panel all happen on the handler thread.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (_poiPanel != null) {
                        _poiPanel.postInitView();
                        mainView.addView(_poiPanel);
                        nPOIPanelGeoRefId = geoRefId;
                        StateEngine.activateUIElement(UIElements.POIPanel, true);
                        if ((x < nMidpoint) && _poiPanel.isFodors()) {
                            _quickSelectPanel.setVisible(false);
                        }
                        _poiPanel.startStreetMapsServerMonitor();
                    }
                    _progressBar.setVisibility(View.GONE);
                    _poiPanelStarting = false;
                }
            };
            MainApp._messageHandler.post(r);
        }
    }

    /**
     * Visible means a panel object exists; dismissPOIPanel clears it.
     */
    public static boolean isPOIPanelVisible() {
        return (_poiPanel != null);
    }

    public boolean isTickerVisible() {
        return (ticker == null) ? false :
                (((View) ticker).getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Records the dismissal time so displayPOIPanel can throttle a new tap on the same place.
     */
    public static void dismissPOIPanel() {
        if (isPOIPanelVisible()) {
            mainView.removeView(_poiPanel);
            _poiPanel.stopStreetMapsServerMonitor();
            _quickSelectPanel.setVisible(true);
            _poiPanel.dismiss();
            _poiPanel = null;
            lPoiPanelDismissed = System.currentTimeMillis();
        }
    }

    /**
     * Closes only aircraft panels.
     */
    public static void dismissAircraftPanel() {
        if (isPOIPanelVisible() && (_poiPanel instanceof POIPanelAircraft)) {
            dismissPOIPanel();
        }
    }

    /**
     * A tap on the place whose panel was just closed is ignored for this long.
     */
    private static final long DISMISS_THROTTLE_MS = 500; // in milliseconds

    /**
     * Opens a panel unless a selector is active or a panel is starting or activated. If a panel is
     * already visible, the tap repeats a just-closed place, or the place fails validation, no
     * panel opens, and the open panel is closed when the tap is on another place. Otherwise the
     * spinner is put at the tap, clamped to the screen, and the panel is built on a worker thread
     * with a departure or destination marker.
     */
    private void displayPOIPanel( final int type, final int x, final int y, final int geoRefId ) {
        Log.d(TAG, "displayPOIPanel: TOP x = %d, y = %d starting=%b, active=%b",
                x, y, _poiPanelStarting, _poiPanel != null && (_poiPanel.isActivated()));
        if(!POISelector.isActive() && !_poiPanelStarting && !(_poiPanel != null && (_poiPanel.isActivated()))) {
            _poiPanelStarting = true;
            if (isPOIPanelVisible() ||
                    ((geoRefId == nPOIPanelGeoRefId) && ((System.currentTimeMillis() - lPoiPanelDismissed) < DISMISS_THROTTLE_MS)) ||
                    !POIPanel.validatePanel(geoRefId) ) {
                // no panel is shown for this tap; dismiss the current one if the location changed
                if ((geoRefId != nPOIPanelGeoRefId) ) {
                    dismissPOIPanel();
                }
                _poiPanelStarting = false;
                return;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _progressBar.getLayoutParams();
            int w = lp.width;
            int h = lp.height;
            // An 80-pixel spinner tapped at x 20 would start at -20 and is clamped to 0; tapped at
            // x 1900 on a 1920 display it is moved to 1840.
            int x_pos = x - (int)(w/2.0f);
            if( x_pos < 0) {
                x_pos = 0;
            }
            if( (x_pos + w) > MainInitializer.getDisplayMetrics().widthPixels) {
                x_pos = MainInitializer.getDisplayMetrics().widthPixels - w;
            }
            int y_pos = y - (int)(h/2.0f);
            if( y_pos < 0 ) {
                y_pos = 0;
            }
            if( (y_pos + h ) > MainInitializer.getDisplayMetrics().heightPixels) {
                y_pos = MainInitializer.getDisplayMetrics().heightPixels - h;
            }
            lp.leftMargin = x_pos;
            lp.topMargin = y_pos;
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.bringToFront();
            FlightData fd = new FlightData();
            fd.update();
            // -1 when the place is the departure airport, -2 when it is the destination, and 0
            // otherwise.
            int departDestType = 0;
            if (fd.getDepartureInfo().getGeoRefId() == geoRefId) {
                departDestType = -1;
            } else if (fd.getDestinationInfo().getGeoRefId() == geoRefId) {
                departDestType = -2;
            }

            Thread thread = new Thread(new DisplayPOIPanel( type, x, y, geoRefId, departDestType));
            thread.start();
            Log.d(TAG, "displayPOIPanel: BOT x = %d, y = %d", x, y);
        }
    }

    /**
     * StateEngine converts the speed setting to a millisecond update interval.
     */
    public void setTickerSpeed(final TickerSpeed speed) {
        if (ticker != null) {
            ticker.setUpdateIntervalMs(StateEngine.getTickerSpeedMs(speed));
        }
    }

    /**
     * Level 0 shows a toast, 1 an information dialog whose button just closes it, and 2 an alert
     * whose button ends the process. Level 3 restarts: on DEU devices a toast, then 5 seconds
     * later an alarm set to relaunch the package 100 ms on, and the process ends; elsewhere a
     * non-cancelable dialog whose button ends the process. Other levels are ignored.
     */
    void handleUserDialogNotify(Object oData) {
        if ((oData != null) && (oData instanceof UserDialogNotifierData)) {
            UserDialogNotifierData udnData = (UserDialogNotifierData)oData;

            switch (udnData.level) {
                case 0:
                    Toast.makeText(_context, udnData.message, Toast.LENGTH_LONG).show();
                    break;

                case 1:
                    AlertDialog.Builder infoDialog = new AlertDialog.Builder(MainApp.getActivity())
                        .setMessage(udnData.message)
                        .setPositiveButton(udnData.buttonText, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //no action needed
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info);
                    infoDialog.show();
                    break;

                case 2:
                    AlertDialog.Builder fatalDialog = new AlertDialog.Builder(MainApp.getActivity())
                        .setMessage(udnData.message)
                        .setNegativeButton(udnData.buttonText, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    onDestroy();
                                    Log.i(TAG, "MainApp DIALOG_FATAL Calling finish()");
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                        .setIcon(android.R.drawable.ic_dialog_alert);
                    fatalDialog.show();
                    break;

                case 3:
                    if (HardwareCapabilities.isDEU())
                    {
                        Toast.makeText(_context, udnData.message, Toast.LENGTH_LONG).show();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent restart = MainApp.getActivity().getPackageManager()
                                        .getLaunchIntentForPackage(MainActivity.PACKAGE_NAME);
                                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
                                // same request code.
                                PendingIntent pendingIntent = PendingIntent.getActivity(_context, 123456,
                                        restart, PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager mgr = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                                Log.i(TAG, "MainActivity DIALOG_RESTART Calling finish()");
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 5000);
                    }
                    else {
                        AlertDialog.Builder restartDialog =
                            new AlertDialog.Builder(MainApp.getActivity())
                                .setMessage(udnData.message)
                                .setNegativeButton(udnData.buttonText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDestroy();
                                        Log.i(TAG, "MainApp DIALOG_RESTART Calling finish()");
                                        finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert);
                        restartDialog.setCancelable(false);
                        restartDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Acts on tap context arrays whose third entry selects the action. A payload that is an
     * Object[] but not an Integer[] is replaced by {0, 0, 10}, which takes branch 10 with
     * gotoPlaceId -996. Payloads of any other type are ignored.
     */
    void handleTapContextNotify(Object oData) {
        Log.d(TAG, "handleTapContextNotify TOP");
        if ((oData == null) || (!(oData instanceof Integer[]) && !(oData instanceof Object[]))) return;
        final Integer[] tc = (oData instanceof Integer[]) ? (Integer[])oData : new Integer[]{0, 0, 10};
        switch (tc[2]) {
            // 0 closes the menu and any POI panel.
            case 0:
                _airshowMenu.close();
                dismissPOIPanel();
                break;
            // These tap types go to displayPOISelector, which maps them to selector kinds, and any
            // open panel is closed.
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 12:
                displayPOISelector(tc);
                dismissPOIPanel();
                break;
            // 4 needs four entries, x, y, tap type and place, and closes both menus first.
            case 4:
                _airshowMenu.close();
                _settingsMenu.close();
                if (4 == tc.length) {
                    displayPOIPanel( tc[2], tc[0], tc[1], tc[3] );
                }
                break;
            // 6 opens a panel at the tap for place -50.
            case 6:
                _airshowMenu.close();
                displayPOIPanel( tc[2], tc[0], tc[1], -50);
                break;
            case 8:
                StateEngine.toggleAircraftMode();
                dismissPOIPanel();
                break;
            case 10:
                // Without a place entry, -996 is used. -999 closes the editor and leaves the modal
                // scene.
                int gotoPlaceId = (tc.length > 3) ? tc[3] : -996;
                switch (gotoPlaceId) {
                    case -999:
                        showWorldClockCitiesEditor(false, null);
                        hideModalGLScene();
                        break;
                    case -998:
                        Log.v(TAG,"SHOW THE WC EDIT PANEL!!!");
                        showWorldClockCitiesEditor(true, tc);
                        break;
                    case -997:
                        Log.v(TAG,"HIDE THE WC EDIT PANEL!!!");
                        showWorldClockCitiesEditor(false, null);
                        break;
                    case -996:
                    {
                        Object[] oArray = (Object[]) oData;
                        displayPOISelector(tc);
                        break;
                    }
                    default:
                        break;
                }

                break;
            case 11:
                hideModalGLScene();
                break;
            default:
                break;
        }
    }

    /**
     * OK states enable every view item. NoDestination enables them all but grays flight preview,
     * total route and command center. NoConnection, NoPositionOrHeading and NoUDPPackets gray
     * every item.
     */
    private void processFlightDataStatusChange(FlightDataStatus status)
    {
        Log.d(TAG, "MainApp.processFlightDataStatusChange( %s )", status.toString());
        switch (status)
        {
            case OK:
            case NoGroundSpeedOrAltitude:
                _airshowMenu.grayAllViews(false);
                break;

            case NoConnection:
                _airshowMenu.grayAllViews(true);
                break;

            case NoDestination:
                _airshowMenu.grayAllViews(false);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.flight_preview, ConstantsManager.ItemState.Grayed);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.total_route, ConstantsManager.ItemState.Grayed);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.command_center, ConstantsManager.ItemState.Grayed);
                break;

            case NoPositionOrHeading:
            case NoUDPPackets:
                _airshowMenu.grayAllViews(true);
                break;

            default:
                break;
        }
    }

    /**
     * Handles queued state changes on the handler thread. Settings_All applies ticker speed and
     * position, and refreshes the ticker when units or language differ from the cached values.
     * UIElements shows or hides the ticker, closes the help panel when the menu opens, forces a GL
     * resize, and closes the POI panel and city selector when their bits are clear.
     */
    private void processStateChange( final ApplicationState appState, final ChangeTypes changeType ) {
                switch (changeType) {
                    case Settings_All:
                        setTickerSpeed(appState.getUserSettings().getTickerSpeed());
                        setTickerPosition(appState.getUserSettings().getTickerPosition());
                        if ( _currentClockUnits != appState.getUserSettings().getClockUnits() ||
                             _currentDisplaysUnits != appState.getUserSettings().getDisplayUnits() ||
                             !_currentLang3Lett.equals(appState.getUserSettings().getLanguage3Lett()) )
                        {
                            if( ticker != null ) {
                                ticker.refresh();
                            }
                        }
                            break;

                    case Settings_Ticker:
                        setTickerSpeed(appState.getUserSettings().getTickerSpeed());
                        setTickerPosition(appState.getUserSettings().getTickerPosition());
                        break;

                    case Settings_ClockUnits:
                    case Settings_Units:
                    case Settings_Language:
                        if ( _currentClockUnits != appState.getUserSettings().getClockUnits() ||
                             _currentDisplaysUnits != appState.getUserSettings().getDisplayUnits() ||
                             !_currentLang3Lett.equals(appState.getUserSettings().getLanguage3Lett()) ) {
                            _currentClockUnits = appState.getUserSettings().getClockUnits();
                            _currentDisplaysUnits = appState.getUserSettings().getDisplayUnits();
                            _currentLang3Lett = appState.getUserSettings().getLanguage3Lett();
                            NativeInterface.setConfig(_currentLang3Lett, _currentClockUnits, _currentDisplaysUnits);
                            if( ticker != null ) {
                                ticker.refresh();
                            }
                        }
                        break;

                    case Settings_Menu:
                        _airshowMenu.open();
                        restoreZOrder(false);
                        break;
                    case UIElements:
                        int uiElements = appState.getActiveUIElements();
                        // Bit test on the active-element mask: a set menu bit means the menu is
                        // open.
                        if ((UIElements.Menu.getValue() & uiElements) == UIElements.Menu.getValue())
                        {
                            // Make sure that the help panel is closed if it's currently open
                            if (NativeInterface.isHelpPanelVisible())
                            {
                                // A synthetic touch at 0,0 closes the help panel.
                                NativeInterface.touchesBegan(0, 0);
                                NativeInterface.touchesEnded();
                            }
                        }
                        if ((UIElements.Ticker.getValue() & uiElements) == UIElements.Ticker.getValue())
                        {
                            if (!isTickerVisible())
                            {
                                // The ticker is shown again only on windows taller than 500 pixels
                                // and not over World Clocks.
                                if ((MainInitializer.getWindowBounds() == null) ||
                                    (MainInitializer.getWindowBounds().getHeight() > MIN_SCREEN_HEIGHT_FOR_TICKER))
                                {
                                    if (StateEngine.getCurrentScene() != StateChangeListener.Scenes.WorldClocks)
                                    {
                                        ((View) ticker).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            if (!_bPaused)
                            {
                                Log.d(TAG, "BLANKTICK MainApp.processStateChange calling ticker.resume()");
                                ticker.resume(false);
                            }
                            else
                            {
                                Log.d(TAG, "BLANKTICK MainApp.processStateChange calling ticker.pause()");
                                ticker.pause();
                            }
                        }
                        else
                        {
                            // With the ticker off, it is hidden and paused, and its position is
                            // applied again.
                            if (((View)ticker).getVisibility() != View.GONE)
                            {
                                ((View)ticker).setVisibility(View.GONE);
                            }
                            ticker.pause();
                            setTickerPosition(appState.getUserSettings().getTickerPosition());
                        }
                        // Forced so the GL height follows the new ticker state.
                        resizeGlLayout(true);
                        if ((UIElements.POIPanel.getValue() & uiElements) != UIElements.POIPanel.getValue())
                        {
                            dismissPOIPanel();
                        }
                        if ((UIElements.CitySelectorList.getValue() & uiElements) != UIElements.CitySelectorList.getValue())
                        {
                            POISelector.dismiss();
                        }
                        break;
                    default:
                        break;
                }
    }

    /**
     * Ticker callbacks may arrive off the handler thread, so the change is queued.
     */
    private void onTickerStateChangedImp(TickerState ts) {
        AirshowMessage asMsg = new AirshowMessage(AirshowMessage.MessageType.TickerSceneChange, ts);
        processMessage(asMsg);
    }

    /**
     * Requires onCreate to have set _mainApp.
     */
    public static void onTickerStateChanged( TickerState ts ) {
        MainApp.getMainApp().onTickerStateChangedImp(ts);
    }

    /**
     * Two paths. The first is taken for a DEU device with autoplay scene changes blocked, for a
     * change with no Autoplay bit, or for a flight data status other than OK,
     * NoGroundSpeedOrAltitude, NoDestination or NoPositionOrHeading outside maintenance. That path
     * queues one message per changed bit. Otherwise the change is an autoplay step handled
     * directly here.
     */
    @Override
    public void onStateChanged(ApplicationState appState, int changesFlag)
    {
        if ((HardwareCapabilities.isDEU() && (!HardwareCapabilities.isDEU() || !deuAllowAutoplaySceneChange)) ||
           ((StateChangeListener.ChangeTypes.Autoplay.getValue() & changesFlag) != StateChangeListener.ChangeTypes.Autoplay.getValue())
           || ((StateEngine.getFlightDataStatus() != FlightDataStatus.OK) && !StateEngine.inMaintenanceMode() &&
               (StateEngine.getFlightDataStatus() != FlightDataStatus.NoGroundSpeedOrAltitude) &&
			   (StateEngine.getFlightDataStatus() != FlightDataStatus.NoDestination) &&
			   (StateEngine.getFlightDataStatus() != FlightDataStatus.NoPositionOrHeading))) {
			// ViewMode changes tell the alert manager whether autoplay is running, once the
			// manager exists.
			if((changesFlag & StateChangeListener.ChangeTypes.ViewMode.getValue()) == StateChangeListener.ChangeTypes.ViewMode.getValue()) {
				if(alertManager != null) {
					alertManager.setAutoPlay(appState.isAutoPlay());
				}
			}
			// SwitchView is queued before SceneChange, so the view swap is handled first.
			if((changesFlag & StateChangeListener.ChangeTypes.Scene.getValue()) == StateChangeListener.ChangeTypes.Scene.getValue()) {
				Log.d(TAG, "MainApp.onStateChanged() Scene Change(TOP) [%d], [%d] ",StateChangeListener.ChangeTypes.Scene.getValue(), appState.getCurrentScene().getValue());
				processMessage(new AirshowMessage(AirshowMessage.MessageType.SwitchView, appState.getCurrentScene()));
				processMessage(new AirshowMessage(AirshowMessage.MessageType.SceneChange, appState));

                if (appState.getCurrentScene() != Scenes.None)
                {
                    removeSplashScreen();
                }
				Log.d(TAG, "MainApp.onStateChanged() Scene Change(BOT)");
			}
			if((changesFlag & StateChangeListener.ChangeTypes.Layer.getValue()) == StateChangeListener.ChangeTypes.Layer.getValue()) {
				processMessage(new AirshowMessage(AirshowMessage.MessageType.LayerChange, appState));
			}
			if((changesFlag & StateChangeListener.ChangeTypes.UIElements.getValue()) == StateChangeListener.ChangeTypes.UIElements.getValue()) {
				processMessage(new AirshowMessage(AirshowMessage.MessageType.UIElementsChange, appState));
			}
			// Any bit of the Settings_All mask triggers this. The cached values are updated here,
			// and the ticker refresh is posted to the handler thread.
			if ((changesFlag & StateChangeListener.ChangeTypes.Settings_All.getValue()) != 0) {
				if ( _currentClockUnits != appState.getUserSettings().getClockUnits() ||
						_currentDisplaysUnits != appState.getUserSettings().getDisplayUnits() ||
						!_currentLang3Lett.equals(appState.getUserSettings().getLanguage3Lett()) ) {
					_currentClockUnits = appState.getUserSettings().getClockUnits();
					_currentDisplaysUnits = appState.getUserSettings().getDisplayUnits();
					_currentLang3Lett = appState.getUserSettings().getLanguage3Lett();
					NativeInterface.setConfig(_currentLang3Lett, _currentClockUnits, _currentDisplaysUnits);
					_messageHandler.post(new Runnable() {
						@Override
						public void run() {
							if (ticker != null) {
								ticker.refresh();
							}
						}
					});
				}
				processMessage(new AirshowMessage(AirshowMessage.MessageType.SettingsChange, appState));
			}
			if((changesFlag & StateChangeListener.ChangeTypes.FlightDataStatus.getValue()) != 0) {
				processMessage(new AirshowMessage(AirshowMessage.MessageType.FlightDataChange, appState));
			}
		}
        else {
			// Autoplay file messages
			AutoplayState apState = appState.getAutoplayState();
			Log.d(TAG, "MainApp.onStateChanged() AutoplayChanged: %d, %b, %d, %d, %s, %d, %b", apState.getChanges(),
                  apState.isDefaultUnit(), apState.getLangId(), apState.getDuration(), apState.getData(),
                  apState.getScene().getValue(), apState.isTickerShown());
			// Check for language
			if ((apState.getChanges() & AutoplayChanges.Language.getValue()) == AutoplayChanges.Language.getValue()) {
				String threeLetters = LanguageUtilities.getLanguageInfo(apState.getLangId()).getThreeLetters();
				if( !StateEngine.getLanguage3LettSetting().equalsIgnoreCase(threeLetters)) {
					StateEngine.setLanguage3LettSetting(threeLetters, true);
					Log.d(TAG, "MainApp.onStateChanged() AutoplayChanged: setConfig(%s, %d, %d)", threeLetters, StateEngine.getClockUnitsSetting(), StateEngine.getUnitsSetting());
					LanguageUtilities.init( NativeInterface.setConfig(threeLetters, StateEngine.getClockUnitsSetting(), StateEngine.getUnitsSetting()) );
					if( ticker != null ) {
						ticker.refresh();
					}
				}
			}
			// Scene is a special message with both the scene and the data to perform the transition
			if (((apState.getChanges() & AutoplayChanges.Scene.getValue()) == AutoplayChanges.Scene.getValue()) ||
                ((apState.getChanges() & AutoplayChanges.Data.getValue()) == AutoplayChanges.Data.getValue()) ||
                ((apState.getChanges() & AutoplayChanges.DefaultUnit.getValue()) == AutoplayChanges.DefaultUnit.getValue())) {
				StateEngine.clearAutoplayChanges();
				sAPInitParams = apState.getData();
				bAPInitDefaultUnits = apState.isDefaultUnit();
				ViewModes viewMode = ViewModes.Inseat_Autoplay;
                if (getAutoplayType() == AirshowEnum.AutoplayType.OverHeadCommandCenter) {
                    viewMode = ViewModes.CommandCenter;
                } else if (getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
                    viewMode = ViewModes.Overhead_Autoplay;
                }
				Scenes newScene = apState.getScene();
				// Maintenance mode replaces every scene except Image and Video with the spinning
				// globe and drops the params.
				if (StateEngine.inMaintenanceMode() &&
                    (apState.getScene() != Scenes.Image) && (apState.getScene() != Scenes.Video)) {
					Log.d(TAG, "MainApp.onStateChanged() Setting scene to Spinning Globe");
					newScene = Scenes.SpinningGlobe;
					sAPInitParams = null;
					StateEngine.setSkipScene();
				}
				// Autoplay may hide or show the ticker only while the user setting is Maximized,
				// and in maintenance mode it is hidden.
				if (StateEngine.getTickerVisibilitySetting() == StateChangeListener.TickerVisibility.Maximized) {
					if ((apState.getChanges() & AutoplayChanges.TickerVis.getValue()) == AutoplayChanges.TickerVis.getValue()) {
						boolean tickerShown = StateEngine.inMaintenanceMode() ? false : apState.isTickerShown();
						TickerVisibility newTickerVis = tickerShown ? TickerVisibility.Maximized :
                            TickerVisibility.Minimized;
						StateEngine.setTickerVisibility(newTickerVis, true);
					}
					else {
						StateEngine.setTickerVisibility(StateEngine.getTickerVisibilitySetting(), true);
					}
				}
				ticker.setDefaultUnits(bAPInitDefaultUnits);
				ticker.setRightToLeft(LanguageUtilities.isRightToLeft());
				StateEngine.setPerspective(newScene, viewMode);
				Log.d(TAG,"MainApp.onStateChanged() AutoplayChanged setPerspective scene[%s] apStateScen[%s], vm[%s]",
                      newScene.name(),apState.getScene(),viewMode.name());
			}
			Log.d(TAG, "MainApp.onStateChanged() AutoplayChanged(BOT)");
        }
    }

    /**
     * Does nothing when the position is unchanged, so a settings message with the same position
     * does not force a resize.
     */
    private void setTickerPosition( final TickerPosition pos ) {
        if (tickerposition != pos)
        {
            tickerposition = pos;
            resizeGlLayout(true);
        }
    }

    public TickerPosition getTickerPosition() {
        return (tickerposition);
    }

    /**
     * Nonzero only with a visible ticker at the top.
     */
    public int getTickerMargin() {
        if(tickerposition == TickerPosition.Top && isTickerVisible())
            return getTickerHeight();
        return 0;
    }

    /**
     * Applies a selection according to the selector type and always dismisses the selector in
     * finally; a null item only dismisses it. Exceptions are logged.
     */
    @Override
    public void onPOISelected(  POICityItem poiItem, long rotateId, boolean bSetMenuTimer, Point point ) {
    	if (poiItem == null) {
     	   POISelector.dismiss();
     	   return;
    	}	
     	try {
     		POISelector.POISelectType poiType     = POISelector.getPoiType();
     		int[] poiParams                       = POISelector.getPoiParams();
     		
     		switch( poiType ) {
     			case POI_City_Search:
     				StateEngine.startRotatingPOI( poiItem.getGeoRefId(), "", false );
     				break;
     				
     			case Search:
    				Log.i(TAG, "MainApp.onPOISelected(T) Search %d", poiItem.getGeoRefId());
            		float latitude = poiItem.getLatitude();
    				float longitude = poiItem.getLongitude();
    				int geoRefId=poiItem.getGeoRefId();
    				// Departure and destination placeholders are replaced by the live airport's
    				// geo reference and position.
    				if (geoRefId==POISelectionByRegionView.GEOREF_DEPARTURE || geoRefId==POISelectionByRegionView.GEOREF_DESTINATION) {
    					FlightData fligData = new FlightData();
    					fligData.update();
    					AirportInfo aInfo;
    					if (geoRefId==POISelectionByRegionView.GEOREF_DEPARTURE) 
    						aInfo=fligData.getDepartureInfo();
    					else
    						aInfo=fligData.getDestinationInfo();
    					
    				 	geoRefId=aInfo.getGeoRefId();
        				GeoPosition gp=aInfo.getPosition();
        				latitude=gp.latitude();
        				longitude=gp.longitude();
        				Log.d(TAG, "MainApp.onPOISelected(1) dept/dest %d,%f,%f", geoRefId, latitude, longitude);
            		}
					
    				StateEngine.setSearch(latitude + "," + longitude+ "," + geoRefId);
    				Log.i(TAG, "MainApp.onPOISelected(B) Search");
     				break;
     				
     			case Makkah:
     				StateEngine.setMakkahCity(poiItem.getGeoRefId(), false);
     				break;
     				
     				
     			case WorldClocks:
     				List<Integer> geoRefIds = new ArrayList<Integer>();
                	// World clocks use the selector's parameter list rather than the selected
                	// item.
                	for (int i=0;i<poiParams.length;i++) geoRefIds.add(poiParams[i]);
                	
                	StateEngine.setWorldClockCities( geoRefIds );
                	break;
                	
     			case Timezone:
     				StateEngine.setTimeZoneCity(poiParams[0], poiItem.getGeoRefId(), poiItem.getLatitude(), poiItem.getLongitude());
     				break;

     			case RLI:
                    // RLI needs at least one parameter.
                    if (poiParams != null && 0 != poiParams.length) {
                        StateEngine.setRLICity(poiParams[0], poiItem.getGeoRefId());
                    }
     				break;
     				
     			default:
     		}
     	} catch( Exception ex ) {
     		Log.e(TAG, "onPOISelected() exception: %s", ex.toString());
     	} finally {
     		POISelector.dismiss();
     	}
    }

	/**
	 * Keys are forwarded only after GL init has completed, and only while interaction is on or
	 * autoplay runs. Volume keys are never forwarded.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "MainApp.onKeyDown(%d, args)", keyCode);
		if(validateKeyCode(keyCode) && _initCfg.isGLInitComplete()) {
	        if(MainInitializer.isInteractiveEnabled() || StateEngine.isAutoPlay()) {
	        	TabNavManager.tabNavInputEvent(_keyMap.get(keyCode), true);
	        }
		}
		return true;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "MainApp.onKeyUp(%d, args)", keyCode);
		if(validateKeyCode(keyCode) && _initCfg.isGLInitComplete()) {
	        if(MainInitializer.isInteractiveEnabled() || StateEngine.isAutoPlay()) {
	        	TabNavManager.tabNavInputEvent(_keyMap.get(keyCode), false);
	        }
		}
		return true;
	}

	private boolean validateKeyCode(int keyCode) {
		switch(keyCode) {
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_VOLUME_MUTE:
        		return false;
        }
		return true;
	}

    /**
     * Static handler used only for delayed callbacks; messages sent to it are ignored.
     */
    private static Handler   sMenuTimeoutHandler        = new Handler() { public void handleMessage( Message message ) {}};
    private static MenuTimeoutCallback sMenuTimeoutCallback = null;
    private static boolean   sCalcMenuTimeout           = false;

    /**
     * Replaces any pending timeout with a new one for this menu, due in 8 seconds, and marks
     * timing as active.
     */
    public static void resetMenuTimer(AirshowMenu menu) {
        sCalcMenuTimeout = true;
        sMenuTimeoutHandler.removeCallbacks( sMenuTimeoutCallback );
        sMenuTimeoutCallback = new MenuTimeoutCallback( menu );
        sMenuTimeoutHandler.postDelayed(sMenuTimeoutCallback, MENU_TIMEOUT);
    }

    public static void stopMenuTimer() {
        sCalcMenuTimeout = false;
        sMenuTimeoutHandler.removeCallbacks( sMenuTimeoutCallback );
    }

    /**
     * Restarts the timeout only while timing is active, so after stopMenuTimer later interactions
     * do not start it again.
     */
    public static void menuInteraction(AirshowMenu menu) {
        if ( sCalcMenuTimeout ) {
        	resetMenuTimer(menu);
        }
    }

    /**
     * Closes the menu if it is visible and passes null to onPOISelected, which dismisses any
     * selector.
     */
    public static class MenuTimeoutCallback implements Runnable {
        
    	AirshowMenu menu = null;
    	
    	MenuTimeoutCallback( AirshowMenu menu ) {
    		this.menu = menu;
    	}
    	
        @Override
        public void run() {
            if ((menu != null) && menu.isVisible()) {
                menu.close();
            }
            // So the Popup gets closed...
            MainApp._mainApp.onPOISelected(null, 0, true, null);
        }
    }

    /**
     * Same pattern as the menu timer, applied to the cities editor.
     */
    private static Handler   sCitiesEditorTimeoutHandler = new Handler();
    private static CitiesEditorTimeoutCallback sCitiesEditorTimeoutCallback = null;
    private static boolean   sCalcCitiesEditorTimeout = false;

    public static void resetCitiesEditorTimer(WorldClocksCitiesEditor editor) {
        sCalcCitiesEditorTimeout = true;
        sCitiesEditorTimeoutHandler.removeCallbacks( sCitiesEditorTimeoutCallback );
        sCitiesEditorTimeoutCallback = new CitiesEditorTimeoutCallback( editor );
        sCitiesEditorTimeoutHandler.postDelayed(sCitiesEditorTimeoutCallback, MENU_TIMEOUT);
    }

    public static void stopCitiesEditorTimer() {
        sCalcCitiesEditorTimeout = false;
        sCitiesEditorTimeoutHandler.removeCallbacks( sCitiesEditorTimeoutCallback );
    }

    public static void citiesEditorInteraction(WorldClocksCitiesEditor editor) {
        if ( sCalcCitiesEditorTimeout ) {
        	resetCitiesEditorTimer(editor);
        }
    }

    public static class CitiesEditorTimeoutCallback implements Runnable {

    	WorldClocksCitiesEditor citiesEditor;

    	CitiesEditorTimeoutCallback( WorldClocksCitiesEditor editor ) {
    		citiesEditor = editor;
    	}

        /**
         * Hides the editor only if this callback's editor is still visible.
         */
        @Override
        public void run() {
            if ((citiesEditor != null) && (citiesEditor.getVisibility() == View.VISIBLE)) {
        		MainApp.showWorldClockCitiesEditor(false, null);
            }
        }
    }

    /**
     * Sends FirstSceneStarted to the registered handler, whose case removes the splash fragment
     * 500 ms later, and marks the splash as removed.
     */
    private void removeSplashScreen()
    {
        if (!bFirstAutoplaySceneChangeReceived)
        {
            Log.d(TAG, "STARTUP The first scene change has just been received. Removing the Splash Screen");
            Log.state();
            AirshowMessage firstSceneMessage = new AirshowMessage(AirshowMessage.MessageType.FirstSceneStarted, null);
            if (ASMsgHandler != null) { ASMsgHandler.processMessage(firstSceneMessage); }
            m_splashRemoved = true;
        }
    }

    public void initializeAlertManager(){
        alertManager = new AppFlyOverAlertManager();
        alertManager.initialize();
    }

    /**
     * Starts the activity through the Activity host, or through the MainWindow host when there is
     * no activity.
     */
    public static void startActivity(Intent i) {
        if(MainApp._activity != null) {
            MainApp._activity.startActivity(i);
        } else if(MainApp._windowService != null) {
            MainApp._windowService.startActivity(i);
        }
    }

    /**
     * Finishes the activity, or closes all MainWindow windows when there is no activity.
     */
    public static void finish() {
        if(MainApp._activity != null) {
            Log.i(TAG, "MainApp.finish() Calling _activity.finish()");
            MainApp._activity.finish();
        } else if(MainApp._windowService != null) {
            MainApp._windowService.closeAll();
        }
    }

    /**
     * Fades a full-screen overlay. With in true it goes from opaque to clear and is hidden at the
     * end. With in false it goes from clear to opaque, and then window windowId is hidden on the
     * MainWindow host.
     */
    public void fade(final int windowId, final boolean in, int time, int color) {
        if(mainView == null || _context == null) {
            return;
        }
        if(fadeLayout == null) {
            fadeLayout = new LinearLayout(_context);
            mainView.addView(fadeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        Log.d(TAG, "Fading("+in+") for "+time+"ms color="+color);
        fadeLayout.clearAnimation();
        fadeLayout.setVisibility(View.VISIBLE);
        // Subtracting 0x1000000 from a 24-bit color sets the alpha to 0xFF, so 0x123456 becomes
        // 0xFF123456 as an int.
        color = color & 0xffffff;
        int opaqueColor = color-0x1000000;
        fadeLayout.setBackgroundColor(opaqueColor);
        fadeLayout.bringToFront();
        AlphaAnimation fader = new AlphaAnimation( in ? 1.0f : 0.0f, in ? 0.0f : 1.0f );
        fader.setDuration(time);
        // fillAfter keeps the overlay at its final alpha.
        fader.setFillAfter(true);
        fader.setInterpolator(new AccelerateDecelerateInterpolator());
        fader.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationEnd(Animation arg0) {
                if( in) {
                    fadeLayout.setVisibility(View.GONE);
                }
                else {
                    if(MainApp._windowService != null) {
                        MainApp._windowService.hideWindow(windowId);
                    }
                }
            }
        });
        fadeLayout.startAnimation(fader);
    }
}
