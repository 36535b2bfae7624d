/*
 * Shows a mapsforge vector tile map full-screen beneath a return button and a collapsible panel of
 * zoom and pan buttons, all sized and placed from boxes in a per-resolution CSS file. The map view
 * is built inside startStreetMapsServerMonitor's one-second main-thread loop. Whenever the server
 * status is not up, or no status object exists, that loop discards the view, builds a new one,
 * runs create() on a short-lived HandlerThread and attaches the result on the main thread. Static
 * flags shared by every instance decide whether a tick checks the server at all. Touch gestures,
 * pan-button holds and a key-driven focus state machine all steer that one view.
 */
package com.galtebex.asxi.airshowlib.ui.streetmaps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.AndroidTileServerStatus;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.VectorTileView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.debug.TileCoordinatesLayer;
import org.mapsforge.map.layer.debug.TileGridLayer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.reader.ReadBuffer;
import org.mapsforge.map.reader.TileServerStatus;

/**
 * As a PerspectiveItem it reports itself as the StreetMaps scene and takes init and unload calls.
 * As a TabNavHandler it moves a highlight across its nine buttons in response to directional and
 * Enter input.
 */
public class StreetMapsLayout extends RelativeLayout implements
        PerspectiveItem, TabNavHandler {

    // Airshow logging
    private static final String TAG = "StreetMapsLayout";

    // CSS parser
    public static CssParser m_CssParser = null;

    // Initial setup tracker - so we don't redundantly perform the setup every
    // time we refresh the interface
    private static boolean initialSetupPerformed = false;

    // Meters per pixel at each street maps zoom level
    private static final double[] STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL = { 78271.52,
        39135.76, 19567.88, 9783.94, 4891.97, 2445.98, 1222.99, 611.50, 305.75,
        152.87, 76.437, 38.219, 19.109, 9.5546, 4.7773, 2.3887, 1.1943 };

    // Internal variables
    private Context                      m_Context = null;
    /**
     * When true, addLayers puts mapsforge's tile grid and tile coordinate debug layers on the map
     * after each successful create. When false, the layer list stays as the view built it.
     */
    private boolean                      SHOW_DEBUG_LAYERS = false;
    /**
     * The live map view. It is null before the first successful create, after a failed create and
     * while the monitor rebuilds it, which is why every map operation in this class checks it
     * first.
     */
    private VectorTileView               streetMapsView = null;
    /**
     * Polled by the monitor. It is set only after a successful create and cleared when the server
     * is found down, so a null value also sends the next check down the rebuild path.
     */
    private AndroidTileServerStatus streetMapsServerStatus = null;
    /**
     * Filled only when SHOW_DEBUG_LAYERS is on; addLayers assigns these as it adds them to the
     * map.
     */
    private TileGridLayer                tileGridLayer = null;
    private TileCoordinatesLayer         tileCoordinatesLayer = null;
    /**
     * Set when a pinch begins while the map is already at its minimum zoom. onScaleGesture clears
     * it only when a later pinch end shrinks far enough to count as an exit, so a small pinch
     * leaves it armed.
     */
    private boolean                      beganMultitouch = false;

    /**
     * Static, so shared across instances. A tick sets it true when it finds the server up, and
     * sets it false when it finds the server down and starts a rebuild.
     */
    private static boolean streetMapsServerAvailable = false;
    /**
     * When false, a monitor tick does no check and only reschedules itself.
     * streetMapsServerAvailable() and activateStreetMapsMonitor() set it true.
     */
    private static boolean monitorIsActive = false;
    /**
     * When false, a tick that performs a check clears monitorIsActive afterwards, making that
     * check one-shot. activateStreetMapsMonitor sets it so that checks repeat every second until
     * deactivateStreetMapsMonitor is called.
     */
    private static boolean keepMonitorActiveUntilDeactivated = false;

    // Rectangles
    private Rectangle m_ReturnToSatMapButtonRect = null;
    /**
     * Boxes filled in createCssParser. The return button and NavPanel boxes are in this layout's
     * coordinates, and the expand button box is relative to NavPanel. ZoomBox, PanBox and the
     * collapse button box are relative to the panel layout. The zoom and pan button boxes and the
     * pan icon box are relative to ZoomBox or PanBox.
     */
    private Rectangle m_NavPanelRect = null;
    private Rectangle m_ExpandNavPanelButtonRect = null;
    private Rectangle m_CollapseNavPanelButtonRect = null;
    private Rectangle m_ZoomBoxRect = null;
    private Rectangle m_ZoomInButtonRect = null;
    private Rectangle m_ZoomOutButtonRect = null;
    private Rectangle m_PanBoxRect = null;
    private Rectangle m_PanUpButtonRect = null;
    private Rectangle m_PanDownButtonRect = null;
    private Rectangle m_PanLeftButtonRect = null;
    private Rectangle m_PanRightButtonRect = null;
    private Rectangle m_PanIconRect = null;

    // Interface elements
    private HighlightButton m_ReturnToSatMapButton = null;
    /**
     * The expand button sits in this layout beside the panel. The collapse, zoom and pan buttons
     * and the pan icon are children of m_NavPanelLayout, so hiding the panel hides all of them at
     * once.
     */
    private HighlightButton m_ExpandNavPanelButton = null;
    private RelativeLayout m_NavPanelLayout = null;
    private HighlightButton m_CollapseNavPanelButton = null;
    private HighlightButton m_ZoomInButton = null;
    private HighlightButton m_ZoomOutButton = null;
    private HighlightButton m_PanUpButton = null;
    private HighlightButton m_PanDownButton = null;
    private HighlightButton m_PanLeftButton = null;
    private HighlightButton m_PanRightButton = null;
    private ImageView m_PanIcon = null;
    /**
     * Main-looper handler that carries both the 250 ms hold timer and the repeating pan ticks, so
     * the pan runnables touch the map view on the UI thread.
     */
    private Handler panHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the press time, then the end time of each tick. Each tick moves the map in proportion
     * to the time elapsed since this value.
     */
    private long panStartTime = 0;
    /**
     * Becomes true once the 250 ms hold has elapsed. The release handlers read false as a short
     * tap and jump half a view instead of stopping a running pan.
     */
    private boolean continuousPanStarted = false;


    /**
     * Bounding box of the return button and the nav panel. It is built at the end of
     * createInterfaceElements and reported as this handler's entry rectangle.
     */
    private Rectangle m_TabNavRect = null;
    /**
     * Written by create() on the worker thread and read by the callback that the worker posts to
     * the main looper.
     */
    private static Boolean createResult = false;

    /**
     * Focus positions for key navigation, one per button plus NoHighlight. The ids are -1 for
     * NoHighlight, then 0 to 8 in declaration order.
     */
    private enum StreetMapsTabNavState {
        NoHighlight (-1),
        ReturnToSatMap (0),
        ExpandNavPanel  (1),
        CollapseNavPanel  (2),
        ZoomIn (3),
        ZoomOut (4),
        PanUp (5),
        PanDown (6),
        PanLeft (7),
        PanRight (8);

        private int id;

        StreetMapsTabNavState(int i){
            this.id = i;
        }
        public int getId(){
            return this.id;
        }
    }
    /**
     * The first field is the button focused now. The second is the button saved when focus left,
     * so that an Enter activation can restore it; NoHighlight in the saved slot means there is
     * nothing to restore.
     */
    private StreetMapsTabNavState m_TabNavState = StreetMapsTabNavState.NoHighlight;
    private StreetMapsTabNavState m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;

    /**
     * Which zoom button was left most recently, so moving up from PanUp or down from
     * ReturnToSatMap lands on the same one. It starts at ZoomIn.
     */
    private StreetMapsTabNavState m_LastZoomButtonState = StreetMapsTabNavState.ZoomIn;
    /**
     * Set false at the start of construction, and true only when both the CSS parse and every
     * button image lookup succeed.
     */
    private boolean bInitSuccess = true;

    /**
     * Main-thread handler and loop body, both built in startStreetMapsServerMonitor. The exception
     * path swaps in a fresh handler before rescheduling.
     */
    private Handler streetMapsMonitor = null;
    private Runnable streetMapsMonitorRunnable = null;

    /**
     * Builds only the controls. The map view comes later, from the monitor loop, so streetMapsView
     * is null when construction ends.
     */
    public StreetMapsLayout(final Context context){
        super(context);

        m_Context = context;

        setBackgroundColor(Color.BLACK);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);

        bInitSuccess = false;
        // The && short-circuit keeps createInterfaceElements from running when the CSS parse
        // fails, because every button size and margin comes from the parsed boxes. The handler is
        // registered with TabNavManager only when both steps succeed.
        if (createCssParser() && createInterfaceElements())
        {
            TabNavManager.addHandler(this);
            bInitSuccess = true;
        }
    }

    /**
     * Sets the mapsforge read buffer limit and creates the AndroidGraphicFactory instance that
     * mapsforge views draw with. The static guard makes this happen once per process, and the
     * monitor calls it just before building each VectorTileView so that the factory exists first.
     */
    public void InitialSetup() {
        if (!initialSetupPerformed) {
            ReadBuffer.MAXIMUM_BUFFER_SIZE = 6500000;
            AndroidGraphicFactory.createInstance(MainApp.getActivity()
                    .getApplication());

            initialSetupPerformed = true;
        }
    }

    /**
     * Starts the self-rescheduling one-second loop. It must be called on a thread with a Looper,
     * normally the main thread, because new Handler() binds to the caller's looper and the loop
     * adds and removes views. The down path schedules no tick itself. The next tick comes from the
     * rebuild's main-thread callback once create() returns, or from the catch block if
     * construction throws.
     */
    public void startStreetMapsServerMonitor() {
        streetMapsMonitorRunnable = new Runnable() {
            @Override
            public void run() {
                // Inactive ticks skip the check and fall to the else branch, which only
                // reschedules. A null status object counts as down, which is how the first active
                // tick after start builds the initial view.
                if (monitorIsActive) {
                    // Check to see whether the tile server is active
                    if ((streetMapsServerStatus != null)
                            && (streetMapsServerStatus.getServerStatus(5) == TileServerStatus.STATUS_UP)) {
                        Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Server is UP");

                        streetMapsServerAvailable = true;

                        // Restart the timer to check again in 1 second
                        streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
                    } else {
                        Log.e(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Server is DOWN (or status object is null)");

                        // The scene is left only when the user is in it. In any other scene the
                        // rebuild below proceeds without a toast or exit.
                        if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.StreetMaps) {
                            Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Current scene is StreetMaps - exiting due to server being down");

                            // Localised text from the native layer. The built-in English text is
                            // used when the lookup returns null or an empty string.
                            String streetMapsServerConnectionLostSpelling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.StreetMapsServerConnectionLost.getId());

                            String toastText = "Street Maps Server Connection Lost";
                            if ((streetMapsServerConnectionLostSpelling != null) && (!streetMapsServerConnectionLostSpelling.isEmpty()))
                                toastText = streetMapsServerConnectionLostSpelling;

                            // If we are in Street Maps mode, exit
                            Toast.makeText(m_Context, toastText, Toast.LENGTH_SHORT).show();

                            // This path calls exitStreetMapsMode directly, while the button,
                            // gesture and Enter paths post an ExitStreetMapsMode message instead.
                            MainApp.getMainApp().exitStreetMapsMode();
                        }

                        // Delete the streetMapsView object (if not null) and the status object
                        if (streetMapsView != null)
                            removeView(streetMapsView);
                        // Both are cleared so that the next tick sees a null status, and any map
                        // call made during the rebuild hits the null guards.
                        streetMapsView = null;
                        streetMapsServerStatus = null;

                        // Recreate the streetMapsView object
                        Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Attempting to instantiate new VectorTileView with server IP = " +
                                "%s and port = %s", SystemUtilities.getStreetMapsServerIpAddress(), SystemUtilities.getStreetMapsServerPort());

                        // Repeat calls do nothing after the first, because of the static guard.
                        InitialSetup();

                        // Integer.parseInt throws NumberFormatException for a non-numeric port
                        // setting. That lands in the same catch as a constructor failure and
                        // retries after one second.
                        try {
                            streetMapsView = new VectorTileView(m_Context,
                                    SystemUtilities.getStreetMapsServerIpAddress(),
                                    Integer.parseInt(SystemUtilities.getStreetMapsServerPort()));
                        } catch (Exception e) {
                            Log.e(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Exception thrown when trying to " +
                                    "instantiate VectorTileView.  Exception message = \"%s\"", e.getMessage());

                            // Restart the monitor
                            streetMapsMonitor = new Handler();
                            // This path returns before the one-shot flag handling at the end of
                            // the tick, so monitorIsActive keeps its value and the retry tick
                            // still checks.
                            streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);

                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            streetMapsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        streetMapsView.getModel().displayModel.setUserScaleFactor(1.0f);

                        // The two-letter code becomes the map's preferred label language. The
                        // three-letter codes zhk and zho are the exceptions and are replaced with
                        // zh-s and zh-t.
                        String language = LanguageUtilities.getLanguageTwoLett();
                        String airshowLanguage = LanguageUtilities.getLanguageThreeLett();
                        if (airshowLanguage.equals("zhk"))
                            language = "zh-s";
                        else if (airshowLanguage.equals("zho"))
                            language = "zh-t";

                        streetMapsView.setPreferredLanguage(language);

                        // create() runs off the main thread. Everything that touches the view
                        // hierarchy is posted back to the main looper, because Android views may
                        // only be changed on the thread that created them.
                        Runnable createRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Stored in the static field so that the main-thread runnable can
                                // read it after the post.
                                createResult = streetMapsView.create();

                                // The main looper is taken from the context, because this code is
                                // running on the worker thread's looper.
                                Handler handler = new Handler(m_Context.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the view is dropped and the status stays
                                        // null, so the next tick rebuilds again.
                                        if (!createResult) {
                                            Log.d(TAG, "StreetMapsLayout.createRunnable() - Call to streetMapsView.create() returned false!");
                                            streetMapsView = null;
                                        } else {
                                            Log.d(TAG, "StreetMapsLayout.createRunnable() - Call to streetMapsView.create() succeeded!");

                                            // The map fills the whole layout and is added after
                                            // the controls, which is why the controls are raised
                                            // to the front further down.
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT);
                                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                            addView(streetMapsView, layoutParams);

                                            streetMapsView.setRenderThemeFile("renderthemes/osma/",
                                                    "osmarender-zy6.xml");
                                            streetMapsView.setMapScaleBar("both");

                                            streetMapsView.setClickable(true);
                                            streetMapsView.setBuiltInZoomControls(false);
                                            // Fixed starting zoom and centre. setMapCoverage and
                                            // setCenterLatLon can replace them afterwards.
                                            streetMapsView.setZoomLevel((byte) 11);
                                            streetMapsView.setCenter(new LatLong(34.0465362, -118.2482396));
                                            addLayers();
                                            // Touches on the map go to the main app's listener
                                            // rather than straight to the view.
                                            streetMapsView.setOnTouchListener(MainApp.getMainApp());

                                            // Created inside this main-thread callback, so pan
                                            // ticks keep running on the UI thread.
                                            panHandler = new Handler();

                                            // In a RelativeLayout, a later child draws over an
                                            // earlier one. Bringing the return button, expand
                                            // button and panel to the front keeps them above the
                                            // newly added map.
                                            m_ReturnToSatMapButton.bringToFront();
                                            m_ExpandNavPanelButton.bringToFront();
                                            m_ExpandNavPanelButton.setVisibility(View.VISIBLE);
                                            m_NavPanelLayout.bringToFront();

                                            // Create the server status object
                                            streetMapsServerStatus = new AndroidTileServerStatus(SystemUtilities.getStreetMapsServerIpAddress(),
                                                    Integer.parseInt(SystemUtilities.getStreetMapsServerPort()));
                                        }

                                        // Restart the timer to check again in 1 second
                                        streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
                                    }
                                });

                                // Quits the worker's looper after posting the result, so each
                                // rebuild's HandlerThread ends once create() returns.
                                Looper.myLooper().quit();
                            }
                        };

                        // A new HandlerThread for each rebuild; its looper is quit inside
                        // createRunnable.
                        HandlerThread handlerThread = new HandlerThread("StreetMapsViewCreateThread");
                        handlerThread.start();
                        Handler handler = new Handler(handlerThread.getLooper());
                        handler.post(createRunnable);

                        // Marked unavailable at once, before the asynchronous create finishes.
                        streetMapsServerAvailable = false;
                    }

                    // Without keepMonitorActiveUntilDeactivated, one check uses up the activation.
                    // For example, streetMapsServerAvailable() sets monitorIsActive, the next tick
                    // checks once, and later ticks only reschedule until something activates the
                    // monitor again.
                    if (!keepMonitorActiveUntilDeactivated)
                        monitorIsActive = false;
                } else {
                    // Restart the timer to check again in 1 second
                    streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
                }
            }
        };

        // The first tick runs one second after this call.
        streetMapsMonitor = new Handler();
        streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
    }

    /**
     * Makes every tick check the server until deactivated. While the server is down, this means a
     * new rebuild starts each time the previous one finishes.
     */
    public void activateStreetMapsMonitor() {
        Log.d(TAG, "StreetMapsLayout.activateStreetMapsMonitor() - Activating street maps monitor");

        monitorIsActive = true;
        keepMonitorActiveUntilDeactivated = true;
    }

    /**
     * Stops the checks. The loop itself keeps rescheduling every second.
     */
    public void deactivateStreetMapsMonitor() {
        Log.d(TAG, "StreetMapsLayout.deactivateStreetMapsMonitor() - Deactivating street maps monitor");

        monitorIsActive = false;
        keepMonitorActiveUntilDeactivated = false;
    }

    /**
     * Returns the result of the most recent check and arms one more check for the next tick, so a
     * caller that polls this sees a change about a second later. Both flags are static, so the
     * answer is shared by every instance.
     */
    public static boolean streetMapsServerAvailable() {
        monitorIsActive = true;

        return streetMapsServerAvailable;
    }


    /**
     * False when the CSS file or any button image could not be loaded. Several buttons can then be
     * null.
     */
    public boolean initSucceeded()
    {
        return bInitSuccess;
    }

    /**
     * May return null; see streetMapsView.
     */
    public VectorTileView getStreetMapsView() {
        return streetMapsView;
    }

    /**
     * Forwards touches to the map only when the view exists and StreetMaps is the current scene.
     * It returns true in every case, so this layout consumes all touches that reach it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((streetMapsView != null)
                && (StateEngine.getCurrentScene() == StateChangeListener.Scenes.StreetMaps)) {
            streetMapsView.onTouchEvent(event);
            return true;
        }

        return true;
    }

    /**
     * Treats a pinch-in at minimum zoom as a request to leave. The begin event arms
     * beganMultitouch only at minimum zoom. The end event posts ExitStreetMapsMode if the fingers
     * closed by at least 5% of the screen width and the zoom is still at minimum.
     */
    public void onScaleGesture(GestureHandler gestureHandler) {
        if (streetMapsView == null)
            return;

        if ((gestureHandler.getType() == GestureHandler.GestureType.MULTITOUCH)
                && (gestureHandler.getCurrentState() == GestureHandler.GestureState.BEGIN)) {
            if (streetMapsView.getModel().mapViewPosition.getZoomLevel() == streetMapsView
                    .getModel().mapViewPosition.getZoomLevelMin())
                beganMultitouch = true;
        }

        // Was there a multi-touch gesture previously that signaled we should exit Street Maps mode?
        if ((beganMultitouch)
                && (gestureHandler.getType() == GestureHandler.GestureType.MULTITOUCH)
                && (gestureHandler.getCurrentState() == GestureHandler.GestureState.END)) {
            // The span difference divided by the screen width in pixels. It is positive when the
            // fingers moved together and negative for a spread, which never reaches the threshold.
            float percentOfScreenSizeChange = (gestureHandler.getScaleBeginSpan() - gestureHandler
                    .getScaleEndSpan()) / MainApp.getDisplayMetrics().widthPixels;

            // Did the pinch shrink by at least 5% of the screen width?
            if (percentOfScreenSizeChange >= .05) {
                beganMultitouch = false;

                // Checked again at the end, because the zoom may have changed during the gesture.
                if (streetMapsView.getModel().mapViewPosition.getZoomLevel() == streetMapsView
                        .getModel().mapViewPosition.getZoomLevelMin())
                    MainApp.postAirshowMessage(new AirshowMessage(
                            AirshowMessage.MessageType.ExitStreetMapsMode, null));
            }
        }
    }

    /**
     * A two-finger tap steps out one zoom level with animation or, at or below the minimum zoom,
     * posts ExitStreetMapsMode instead. For example, at zoom 12 with minimum 8 the map moves to 11
     * around the same centre, while at 8 the mode is exited.
     */
    public void on2FingerTap(GestureHandler gestureHandler) {
        if (streetMapsView == null)
            return;

        if ((gestureHandler.getType() == GestureHandler.GestureType.SINGLETAP_2FINGER)
                && (gestureHandler.getCurrentState() == GestureHandler.GestureState.END)) {
            byte currentZoomLevel = streetMapsView.getModel().mapViewPosition.getZoomLevel();
            if (currentZoomLevel <= streetMapsView.getModel().mapViewPosition.getZoomLevelMin())
                MainApp.postAirshowMessage(new AirshowMessage(
                        AirshowMessage.MessageType.ExitStreetMapsMode, null));
            else {
                // The new position keeps the current centre, and setMapPosition's true flag
                // animates the change.
                MapPosition newMapPosition = new MapPosition(streetMapsView.getModel().mapViewPosition.getCenter(),
                        (byte)(currentZoomLevel - 1));
                streetMapsView.getModel().mapViewPosition.setMapPosition(newMapPosition, true);
            }
        }
    }

    /**
     * Uses street_maps_<lang>.css from the resolution's style folder when that file exists,
     * otherwise street_maps.css, and parses it. On success it fills every box field from the named
     * entries. The return value reflects only whether the file parsed, not whether each box name
     * was found.
     */
    public boolean createCssParser( ){

        String guiResolution = MainInitializer.getResolutionString();
        String languageAbv = LanguageUtilities.getLanguageTwoLett();

        // For resolution string R and language en this is <local
        // files>/asxi/web/content/3d/R/style/street_maps_en.css.
        String cssFileString = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + guiResolution + "/style/street_maps_" + languageAbv + ".css";
        if (!(new File(cssFileString)).exists())
            cssFileString = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + guiResolution + "/style/street_maps.css";

        // The parser goes into the static field, so a later construction replaces it for every
        // user of StreetMapsLayout.m_CssParser.
        m_CssParser = Utilities.parseCSSFile(m_Context, cssFileString, languageAbv, true);
        if (m_CssParser == null)
        {
            Log.e(TAG,"Failed to load parser with %s", cssFileString);
            return false;
        }
        else
        {
            // Get our rectangles
            m_ReturnToSatMapButtonRect  = m_CssParser.getBoxInfo(languageAbv, "ReturnToSatMapButton");
            m_NavPanelRect = m_CssParser.getBoxInfo(languageAbv, "NavPanel");
            m_ExpandNavPanelButtonRect = m_CssParser.getBoxInfo(languageAbv, "BtnExpand");
            m_CollapseNavPanelButtonRect = m_CssParser.getBoxInfo(languageAbv, "BtnCollapse");
            m_ZoomBoxRect          = m_CssParser.getBoxInfo(languageAbv, "ZoomBox");
            m_ZoomInButtonRect     = m_CssParser.getBoxInfo(languageAbv, "BtnZoomIn");
            m_ZoomOutButtonRect    = m_CssParser.getBoxInfo(languageAbv, "BtnZoomOut");
            m_PanBoxRect = m_CssParser.getBoxInfo(languageAbv, "PanBox");
            m_PanUpButtonRect      = m_CssParser.getBoxInfo(languageAbv, "PanUp");
            m_PanDownButtonRect    = m_CssParser.getBoxInfo(languageAbv, "PanDown");
            m_PanLeftButtonRect    = m_CssParser.getBoxInfo(languageAbv, "PanLeft");
            m_PanRightButtonRect   = m_CssParser.getBoxInfo(languageAbv, "PanRight");
            m_PanIconRect        = m_CssParser.getBoxInfo(languageAbv, "PanIcon");
        }
        return true;
    }

    /**
     * Builds each control the same way. It looks up the image files through
     * NativeInterface.getResource, returns false at the first null, builds a StateListDrawable,
     * sizes and places the view from its CSS box, and attaches a listener. Views added before a
     * failure stay in the hierarchy. It relies on createCssParser having filled the boxes.
     */
    private boolean createInterfaceElements() {
        String guiResolution = MainInitializer.getResolutionString();
        // Folder of street map button images for the current resolution, for example
        // /asxic/R/images/street_maps/ when the resolution string is R.
        String cssFileString = "/asxic/" + guiResolution + "/images/street_maps/";

        // ReturnToSatMap button
        String btnSatMapInactiveFileName = NativeInterface.getResource(cssFileString + "btn_osm_inactive.png", true);
        String btnSatMapInactiveHighlightedFileName = NativeInterface.getResource(cssFileString + "btn_osm_inactive_highlighted.png", true);
        String btnSatMapActiveFileName = NativeInterface.getResource(cssFileString + "btn_osm_active.png", true);
        String btnSatMapActiveHighlightedFileName = NativeInterface.getResource(cssFileString + "btn_osm_active_highlighted.png", true);
        if (btnSatMapInactiveFileName == null || btnSatMapInactiveHighlightedFileName == null || btnSatMapActiveFileName == null || btnSatMapActiveHighlightedFileName == null)
            return false;

        m_ReturnToSatMapButton = new HighlightButton(m_Context);
        // Lists all four combinations of the custom highlighted and toggled states, so exactly one
        // entry matches. Toggled selects the active images, and highlighted selects the
        // highlighted variants.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { R.attr.state_highlighted,
                R.attr.state_toggled }, new BitmapDrawable(m_Context.getResources(), btnSatMapActiveHighlightedFileName));
        states.addState(new int[] { -R.attr.state_highlighted,
                R.attr.state_toggled }, new BitmapDrawable(m_Context.getResources(), btnSatMapActiveFileName));
        states.addState(new int[] { R.attr.state_highlighted,
                -R.attr.state_toggled }, new BitmapDrawable(m_Context.getResources(), btnSatMapInactiveHighlightedFileName));
        states.addState(new int[] { -R.attr.state_highlighted,
                -R.attr.state_toggled }, new BitmapDrawable(m_Context.getResources(), btnSatMapInactiveFileName));

        m_ReturnToSatMapButton.setBackgroundDrawable(states);

        // The return button is placed directly in this layout, with its box used as absolute
        // margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                m_ReturnToSatMapButtonRect.getWidth(), m_ReturnToSatMapButtonRect.getHeight());
        layoutParams.topMargin = m_ReturnToSatMapButtonRect.getY();
        layoutParams.leftMargin = m_ReturnToSatMapButtonRect.getX();
        addView(m_ReturnToSatMapButton, layoutParams);

        if (m_ReturnToSatMapButton != null) {
            m_ReturnToSatMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toggle is cleared and the drawable state refreshed before the exit is
                    // posted, so the button draws its inactive images.
                    m_ReturnToSatMapButton.setToggled(false);
                    m_ReturnToSatMapButton.refreshDrawableState();
                    MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.ExitStreetMapsMode, null));
                }
            });
        }

        // Expand Nav Panel button
        String btnExpandDefaultFileName = NativeInterface.getResource(cssFileString + "btn_expand.png", true);
        String btnExpandHighlightedFileName = NativeInterface.getResource(cssFileString + "btn_expand_highlighted.png", true);
        if (btnExpandDefaultFileName == null || btnExpandHighlightedFileName == null)
            return false;

        m_ExpandNavPanelButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpExpandHighlighted = new BitmapDrawable(m_Context.getResources(), btnExpandHighlightedFileName);
        BitmapDrawable bmpExpandDefault = new BitmapDrawable(m_Context.getResources(), btnExpandDefaultFileName);

        // Only the highlight matters for this button: the highlighted image when key focus is on
        // it, the default image otherwise.
        states.addState(new int[] { R.attr.state_highlighted }, bmpExpandHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted }, bmpExpandDefault);

        m_ExpandNavPanelButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_ExpandNavPanelButtonRect.getWidth(),
                m_ExpandNavPanelButtonRect.getHeight());
        // The expand box is relative to the nav panel, but the button sits in the outer layout, so
        // the panel origin is added. A panel at (20, 100) and a button box at (5, 5) give a top
        // margin of 105 and a left margin of 25.
        layoutParams.topMargin = m_NavPanelRect.getY() + m_ExpandNavPanelButtonRect.getY();
        layoutParams.leftMargin = m_NavPanelRect.getX() + m_ExpandNavPanelButtonRect.getX();
        addView(m_ExpandNavPanelButton, layoutParams);

        if (m_ExpandNavPanelButton != null) {
            m_ExpandNavPanelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    expandNavPanel();
                }
            });
        }

        // Nav Panel layout
        m_NavPanelLayout = new RelativeLayout(m_Context);
        // Size and place come straight from the NavPanel box. The panel is hidden at the end of
        // this method until expandNavPanel shows it.
        layoutParams = new RelativeLayout.LayoutParams(m_NavPanelRect.getWidth(),
                m_NavPanelRect.getHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = m_NavPanelRect.getY();
        layoutParams.leftMargin = m_NavPanelRect.getX();
        addView(m_NavPanelLayout, layoutParams);

        // Collapse Nav Panel button
        String btnCollapseDefaultFileName = NativeInterface.getResource(cssFileString + "btn_collapse.png", true);
        String btnCollapseHighlightedFileName = NativeInterface.getResource(cssFileString + "btn_collapse_highlighted.png", true);
        if (btnCollapseDefaultFileName == null || btnCollapseHighlightedFileName == null)
            return false;

        m_CollapseNavPanelButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpCollapseHighlighted = new BitmapDrawable(m_Context.getResources(), btnCollapseHighlightedFileName);
        BitmapDrawable bmpCollapseDefault = new BitmapDrawable(m_Context.getResources(), btnCollapseDefaultFileName);

        states.addState(new int[] { R.attr.state_highlighted }, bmpCollapseHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted }, bmpCollapseDefault);

        m_CollapseNavPanelButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_CollapseNavPanelButtonRect.getWidth(),
                m_CollapseNavPanelButtonRect.getHeight());
        // Added to the panel, so its box is used unchanged as margins inside the panel.
        layoutParams.topMargin = m_CollapseNavPanelButtonRect.getY();
        layoutParams.leftMargin = m_CollapseNavPanelButtonRect.getX();
        m_NavPanelLayout.addView(m_CollapseNavPanelButton, layoutParams);

        if (m_CollapseNavPanelButton != null) {
            m_CollapseNavPanelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    collapseNavPanel();
                }
            });
        }

        // Zoom In button
        String btnZoomInDefaultFileName = NativeInterface.getResource(cssFileString + "btn_plus_default.png", true);
        String btnZoomInHighlightedFileName = NativeInterface.getResource(cssFileString + "btn_plus_highlighted.png", true);
        String btnZoomInSelectedFileName = NativeInterface.getResource(cssFileString + "btn_plus_selected.png", true);
        if (btnZoomInDefaultFileName == null || btnZoomInHighlightedFileName == null || btnZoomInSelectedFileName == null)
            return false;

        m_ZoomInButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpZoomInHighlighted = new BitmapDrawable(m_Context.getResources(), btnZoomInHighlightedFileName);
        BitmapDrawable bmpZoomInDefault = new BitmapDrawable(m_Context.getResources(), btnZoomInDefaultFileName);
        BitmapDrawable bmpZoomInSelected = new BitmapDrawable(m_Context.getResources(), btnZoomInSelectedFileName);

        // A press shows the selected image whatever the highlight. When the button is not pressed,
        // the highlight chooses between the highlighted and default images. All four combinations
        // are listed, so the order of entries does not decide the match.
        states.addState(new int[] { R.attr.state_highlighted, android.R.attr.state_pressed }, bmpZoomInSelected);
        states.addState(new int[] { -R.attr.state_highlighted, android.R.attr.state_pressed }, bmpZoomInSelected);
        states.addState(new int[] { R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpZoomInHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpZoomInDefault);

        m_ZoomInButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_ZoomInButtonRect.getWidth(),
                m_ZoomInButtonRect.getHeight());
        // ZoomBox origin plus the button offset, both inside the panel. A ZoomBox at (10, 40) with
        // the button at (0, 0) places the button at top 40, left 10 within the panel.
        layoutParams.topMargin = m_ZoomBoxRect.getY() + m_ZoomInButtonRect.getY();
        layoutParams.leftMargin = m_ZoomBoxRect.getX() + m_ZoomInButtonRect.getX();
        m_NavPanelLayout.addView(m_ZoomInButton, layoutParams);

        if (m_ZoomInButton != null) {
            m_ZoomInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click zooms in by one level, and does nothing while the map is being
                    // rebuilt.
                    if (streetMapsView != null) {
                        streetMapsView.getModel().mapViewPosition.zoomIn();
                    }
                }
            });
        }

        // Zoom Out button
        String btnZoomOutDefaultFileName = NativeInterface.getResource(cssFileString + "btn_minus_default.png", true);
        String btnZoomOutHighlightedFileName = NativeInterface.getResource(cssFileString + "btn_minus_highlighted.png", true);
        String btnZoomOutSelectedFileName = NativeInterface.getResource(cssFileString + "btn_minus_selected.png", true);
        if (btnZoomOutDefaultFileName == null || btnZoomOutHighlightedFileName == null || btnZoomOutSelectedFileName == null)
            return false;

        m_ZoomOutButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpZoomOutHighlighted = new BitmapDrawable(m_Context.getResources(), btnZoomOutHighlightedFileName);
        BitmapDrawable bmpZoomOutDefault = new BitmapDrawable(m_Context.getResources(), btnZoomOutDefaultFileName);
        BitmapDrawable bmpZoomOutSelected = new BitmapDrawable(m_Context.getResources(), btnZoomOutSelectedFileName);

        states.addState(new int[] { R.attr.state_highlighted, android.R.attr.state_pressed }, bmpZoomOutSelected);
        states.addState(new int[] { -R.attr.state_highlighted, android.R.attr.state_pressed }, bmpZoomOutSelected);
        states.addState(new int[] { R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpZoomOutHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpZoomOutDefault);

        m_ZoomOutButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_ZoomOutButtonRect.getWidth(),
                m_ZoomOutButtonRect.getHeight());
        layoutParams.topMargin = m_ZoomBoxRect.getY() + m_ZoomOutButtonRect.getY();
        layoutParams.leftMargin = m_ZoomBoxRect.getX() + m_ZoomOutButtonRect.getX();
        m_NavPanelLayout.addView(m_ZoomOutButton, layoutParams);

        if (m_ZoomOutButton != null) {
            m_ZoomOutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (streetMapsView != null) {
                        streetMapsView.getModel().mapViewPosition.zoomOut();
                    }
                }
            });
        }

        // Pan Up button
        String btnPanUpDefaultFileName = NativeInterface.getResource(cssFileString + "control_move_uparrow_default.png", true);
        String btnPanUpHighlightedFileName = NativeInterface.getResource(cssFileString + "control_move_uparrow_highlighted.png", true);
        String btnPanUpSelectedFileName = NativeInterface.getResource(cssFileString + "control_move_uparrow_selected.png", true);
        if (btnPanUpDefaultFileName == null || btnPanUpHighlightedFileName == null
                || btnPanUpSelectedFileName == null)
            return false;

        m_PanUpButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpPanUpHighlighted = new BitmapDrawable(m_Context.getResources(), btnPanUpHighlightedFileName);
        BitmapDrawable bmpPanUpDefault = new BitmapDrawable(m_Context.getResources(), btnPanUpDefaultFileName);
        BitmapDrawable bmpPanUpSelected = new BitmapDrawable(m_Context.getResources(), btnPanUpSelectedFileName);

        states.addState(new int[] { R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanUpSelected);
        states.addState(new int[] { -R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanUpSelected);
        states.addState(new int[] { R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanUpHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanUpDefault);

        m_PanUpButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_PanUpButtonRect.getWidth(),
                m_PanUpButtonRect.getHeight());
        layoutParams.topMargin = m_PanBoxRect.getY() + m_PanUpButtonRect.getY();
        layoutParams.leftMargin = m_PanBoxRect.getX() + m_PanUpButtonRect.getX();
        m_NavPanelLayout.addView(m_PanUpButton, layoutParams);

        if (m_PanUpButton != null) {
            // Uses a touch listener rather than a click listener: a press starts the hold timer,
            // and the lift either ends a continuous pan or makes a half-view jump. Returning false
            // lets the button's own touch handling run, which keeps its pressed image working.
            m_PanUpButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            panUpButtonPressed();
                            break;
                        case MotionEvent.ACTION_UP:
                            panUpButtonReleased();
                            break;
                    }
                    return false;
                }
            });
        }

        // Pan Down button
        String btnPanDownDefaultFileName = NativeInterface.getResource(cssFileString + "control_move_downarrow_default.png", true);
        String btnPanDownHighlightedFileName = NativeInterface.getResource(cssFileString + "control_move_downarrow_highlighted.png", true);
        String btnPanDownSelectedFileName = NativeInterface.getResource(cssFileString + "control_move_downarrow_selected.png", true);
        if (btnPanDownDefaultFileName == null || btnPanDownHighlightedFileName == null
                || btnPanDownSelectedFileName == null)
            return false;

        m_PanDownButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpPanDownHighlighted = new BitmapDrawable(m_Context.getResources(), btnPanDownHighlightedFileName);
        BitmapDrawable bmpPanDownDefault = new BitmapDrawable(m_Context.getResources(), btnPanDownDefaultFileName);
        BitmapDrawable bmpPanDownSelected = new BitmapDrawable(m_Context.getResources(), btnPanDownSelectedFileName);

        states.addState(new int[] { R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanDownSelected);
        states.addState(new int[] { -R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanDownSelected);
        states.addState(new int[] { R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanDownHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanDownDefault);

        m_PanDownButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_PanDownButtonRect.getWidth(),
                m_PanDownButtonRect.getHeight());
        layoutParams.topMargin = m_PanBoxRect.getY() + m_PanDownButtonRect.getY();
        layoutParams.leftMargin = m_PanBoxRect.getX() + m_PanDownButtonRect.getX();
        m_NavPanelLayout.addView(m_PanDownButton, layoutParams);

        if (m_PanDownButton != null) {
            m_PanDownButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            panDownButtonPressed();
                            break;
                        case MotionEvent.ACTION_UP:
                            panDownButtonReleased();
                            break;
                    }
                    return false;
                }
            });
        }

        // Pan Left button
        String btnPanLeftDefaultFileName = NativeInterface.getResource(cssFileString + "control_move_leftarrow_default.png", true);
        String btnPanLeftHighlightedFileName = NativeInterface.getResource(cssFileString + "control_move_leftarrow_highlighted.png", true);
        String btnPanLeftSelectedFileName = NativeInterface.getResource(cssFileString + "control_move_leftarrow_selected.png", true);
        if (btnPanLeftDefaultFileName == null || btnPanLeftHighlightedFileName == null
                || btnPanLeftSelectedFileName == null)
            return false;

        m_PanLeftButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpPanLeftHighlighted = new BitmapDrawable(m_Context.getResources(), btnPanLeftHighlightedFileName);
        BitmapDrawable bmpPanLeftDefault = new BitmapDrawable(m_Context.getResources(), btnPanLeftDefaultFileName);
        BitmapDrawable bmpPanLeftSelected = new BitmapDrawable(m_Context.getResources(), btnPanLeftSelectedFileName);

        states.addState(new int[] { R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanLeftSelected);
        states.addState(new int[] { -R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanLeftSelected);
        states.addState(new int[] { R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanLeftHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanLeftDefault);

        m_PanLeftButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_PanLeftButtonRect.getWidth(),
                m_PanLeftButtonRect.getHeight());
        layoutParams.topMargin = m_PanBoxRect.getY() + m_PanLeftButtonRect.getY();
        layoutParams.leftMargin = m_PanBoxRect.getX() + m_PanLeftButtonRect.getX();
        m_NavPanelLayout.addView(m_PanLeftButton, layoutParams);

        if (m_PanLeftButton != null) {
            m_PanLeftButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            panLeftButtonPressed();
                            break;
                        case MotionEvent.ACTION_UP:
                            panLeftButtonReleased();
                            break;
                    }
                    return false;
                }
            });
        }

        // Pan Right button
        String btnPanRightDefaultFileName = NativeInterface.getResource(cssFileString + "control_move_rightarrow_default.png", true);
        String btnPanRightHighlightedFileName = NativeInterface.getResource(cssFileString + "control_move_rightarrow_highlighted.png", true);
        String btnPanRightSelectedFileName = NativeInterface.getResource(cssFileString + "control_move_rightarrow_selected.png", true);
        if (btnPanRightDefaultFileName == null || btnPanRightHighlightedFileName == null
                || btnPanRightSelectedFileName == null)
            return false;

        m_PanRightButton = new HighlightButton(m_Context);
        states = new StateListDrawable();

        BitmapDrawable bmpPanRightHighlighted = new BitmapDrawable(m_Context.getResources(), btnPanRightHighlightedFileName);
        BitmapDrawable bmpPanRightDefault = new BitmapDrawable(m_Context.getResources(), btnPanRightDefaultFileName);
        BitmapDrawable bmpPanRightSelected = new BitmapDrawable(m_Context.getResources(), btnPanRightSelectedFileName);

        states.addState(new int[] { R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanRightSelected);
        states.addState(new int[] { -R.attr.state_highlighted, android.R.attr.state_pressed }, bmpPanRightSelected);
        states.addState(new int[] { R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanRightHighlighted);
        states.addState(new int[] { -R.attr.state_highlighted, -android.R.attr.state_pressed }, bmpPanRightDefault);

        m_PanRightButton.setBackgroundDrawable(states);

        layoutParams = new RelativeLayout.LayoutParams(m_PanRightButtonRect.getWidth(),
                m_PanRightButtonRect.getHeight());
        layoutParams.topMargin = m_PanBoxRect.getY() + m_PanRightButtonRect.getY();
        layoutParams.leftMargin = m_PanBoxRect.getX() + m_PanRightButtonRect.getX();
        m_NavPanelLayout.addView(m_PanRightButton, layoutParams);

        if (m_PanRightButton != null) {
            m_PanRightButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            panRightButtonPressed();
                            break;
                        case MotionEvent.ACTION_UP:
                            panRightButtonReleased();
                            break;
                    }
                    return false;
                }
            });
        }

        // Pan Icon
        String btnPanIconFileName = NativeInterface.getResource(cssFileString + "control_earth_move.png", true);
        if (btnPanIconFileName == null)
            return false;

        // The pan icon is a plain image, not a button, and takes no part in key navigation.
        Bitmap panIconBmp = Utilities.getBitmapFile(m_Context, btnPanIconFileName);
        m_PanIcon = new ImageView(m_Context);
        m_PanIcon.setImageBitmap(panIconBmp);

        layoutParams = new RelativeLayout.LayoutParams(m_PanIconRect.getWidth(),
                m_PanIconRect.getHeight());
        layoutParams.topMargin = m_PanBoxRect.getY() + m_PanIconRect.getY();
        layoutParams.leftMargin = m_PanBoxRect.getX() + m_PanIconRect.getX();
        m_NavPanelLayout.addView(m_PanIcon, layoutParams);

        // The panel stays hidden until expandNavPanel runs, so only the return and expand buttons
        // show at first.
        m_NavPanelLayout.setVisibility(View.INVISIBLE);


        // For tab navigation - build a rectangle that is the
        // combination of the ReturnToSatMap button, plus the nav panel
        Rect tabNavRect = new Rect(m_ReturnToSatMapButtonRect.getX(), m_ReturnToSatMapButtonRect.getY(), m_ReturnToSatMapButtonRect.getX() + m_ReturnToSatMapButtonRect.getWidth(),m_ReturnToSatMapButtonRect.getY() + m_ReturnToSatMapButtonRect.getHeight());
        // Grows the return button box to include the panel box. A button at (10, 10) sized 100x50
        // and a panel at (10, 80) sized 200x300 give left 10, top 10, right 210 and bottom 380,
        // which is stored on the next line as a 200x370 rectangle.
        tabNavRect.union(m_NavPanelRect.getX(), m_NavPanelRect.getY(), m_NavPanelRect.getX() + m_NavPanelRect.getWidth(), m_NavPanelRect.getY() + m_NavPanelRect.getHeight());
        m_TabNavRect = new Rectangle(tabNavRect.left, tabNavRect.top,  tabNavRect.width(), tabNavRect.height());

        return true;
    }

    /**
     * Schedules a continuous pan to start 250 ms after the press; a release before then cancels it
     * and makes a single animated jump instead. Once started, each tick moves the view by height ×
     * elapsed / 2000 pixels, which is half the view height per second of holding.
     */
    private void panUpButtonPressed() {
        continuousPanStarted = false;
        panStartTime = System.currentTimeMillis();

        panHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continuousPanStarted = true;
                panStartTime = System.currentTimeMillis();

                panHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (streetMapsView == null)
                            return;

                        long curTime = System.currentTimeMillis();
                        double yPixelsInOneSec = streetMapsView.getModel().mapViewDimension.getDimension().height;
                        // For example, a height of 800 and 33 ms since the last tick give 800 /
                        // (2000 / 33) = 13.2 pixels. On the first tick the elapsed time is about
                        // 0. If it is exactly 0, the divisor is infinite in double arithmetic and
                        // the move is 0.
                        double pixelMove = yPixelsInOneSec / (2000.0 / (curTime - panStartTime));

                        // This button moves in positive y; the down button uses the same amount
                        // negated.
                        streetMapsView.getModel().mapViewPosition.moveCenter(0, pixelMove);

                        // The next tick comes 33 ms minus the time just measured, and never less
                        // than 0. Each move is proportional to the real elapsed time, so uneven
                        // tick spacing does not change the overall speed.
                        panHandler.postDelayed(this, Math.max(0, 33 - (curTime - panStartTime)));

                        // Reset after the move, so the next tick measures only the time since this
                        // one.
                        panStartTime = System.currentTimeMillis();
                    }
                });
            }
        }, 250);
    }

    private void panUpButtonReleased() {
        // panHandler is shared by all four pan directions. Clearing it drops both the pending 250
        // ms start and the repeating tick, so releasing any pan button stops every pan in
        // progress. panHandler is replaced after the map view has been created successfully.
        panHandler.removeCallbacksAndMessages(null);

        // A release inside the 250 ms window counts as a tap, and the map jumps by half the view
        // height with animation.
        if ((!continuousPanStarted) && (streetMapsView != null)) {
            Dimension dim = streetMapsView.getModel().mapViewDimension.getDimension();
            streetMapsView.getModel().mapViewPosition.moveCenter(0, .5 * dim.height, true);
        }

        continuousPanStarted = false;
    }

    /**
     * Same hold-then-pan timing as the up button, with the vertical move negated.
     */
    private void panDownButtonPressed() {
        continuousPanStarted = false;
        panStartTime = System.currentTimeMillis();

        panHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continuousPanStarted = true;
                panStartTime = System.currentTimeMillis();

                panHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (streetMapsView == null)
                            return;

                        long curTime = System.currentTimeMillis();
                        double yPixelsInOneSec = streetMapsView.getModel().mapViewDimension.getDimension().height;
                        double pixelMove = yPixelsInOneSec / (2000.0 / (curTime - panStartTime));

                        streetMapsView.getModel().mapViewPosition.moveCenter(0, -pixelMove);

                        panHandler.postDelayed(this, Math.max(0, 33 - (curTime - panStartTime)));

                        panStartTime = System.currentTimeMillis();
                    }
                });
            }
        }, 250);
    }

    /**
     * Same as the up release, but the tap jumps half a view height in negative y.
     */
    private void panDownButtonReleased() {
        panHandler.removeCallbacksAndMessages(null);

        if ((!continuousPanStarted) && (streetMapsView != null)) {
            Dimension dim = streetMapsView.getModel().mapViewDimension.getDimension();
            streetMapsView.getModel().mapViewPosition.moveCenter(0, -.5 * dim.height, true);
        }

        continuousPanStarted = false;
    }

    /**
     * Same hold-then-pan timing as the up button, moving along positive x by width × elapsed /
     * 2000 pixels.
     */
    private void panLeftButtonPressed() {
        continuousPanStarted = false;
        panStartTime = System.currentTimeMillis();

        panHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continuousPanStarted = true;
                panStartTime = System.currentTimeMillis();

                panHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (streetMapsView == null)
                            return;

                        long curTime = System.currentTimeMillis();
                        // For example, a width of 1280 and 33 ms give 1280 / (2000 / 33) = 21.1
                        // pixels.
                        double xPixelsInOneSec = streetMapsView.getModel().mapViewDimension.getDimension().width;
                        double pixelMove = xPixelsInOneSec / (2000.0 / (curTime - panStartTime));

                        streetMapsView.getModel().mapViewPosition.moveCenter(pixelMove, 0);

                        panHandler.postDelayed(this, Math.max(0, 33 - (curTime - panStartTime)));

                        panStartTime = System.currentTimeMillis();
                    }
                });
            }
        }, 250);
    }

    /**
     * A tap released within 250 ms jumps half the view width in positive x.
     */
    private void panLeftButtonReleased() {
        panHandler.removeCallbacksAndMessages(null);

        if ((!continuousPanStarted) && (streetMapsView != null)) {
            Dimension dim = streetMapsView.getModel().mapViewDimension.getDimension();
            streetMapsView.getModel().mapViewPosition.moveCenter(.5 * dim.width, 0, true);
        }

        continuousPanStarted = false;
    }

    /**
     * Mirror of the left button, moving along negative x.
     */
    private void panRightButtonPressed() {
        continuousPanStarted = false;
        panStartTime = System.currentTimeMillis();

        panHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continuousPanStarted = true;
                panStartTime = System.currentTimeMillis();

                panHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (streetMapsView == null)
                            return;

                        long curTime = System.currentTimeMillis();
                        double xPixelsInOneSec = streetMapsView.getModel().mapViewDimension.getDimension().width;
                        double pixelMove = xPixelsInOneSec / (2000.0 / (curTime - panStartTime));

                        streetMapsView.getModel().mapViewPosition.moveCenter(-pixelMove, 0);

                        panHandler.postDelayed(this, Math.max(0, 33 - (curTime - panStartTime)));

                        panStartTime = System.currentTimeMillis();
                    }
                });
            }
        }, 250);
    }

    /**
     * A tap released within 250 ms jumps half the view width in negative x.
     */
    private void panRightButtonReleased() {
        panHandler.removeCallbacksAndMessages(null);

        if ((!continuousPanStarted) && (streetMapsView != null)) {
            Dimension dim = streetMapsView.getModel().mapViewDimension.getDimension();
            streetMapsView.getModel().mapViewPosition.moveCenter(-.5 * dim.width, 0, true);
        }

        continuousPanStarted = false;
    }

    /**
     * Called from the create callback after the view is attached. It adds the two debug layers
     * when SHOW_DEBUG_LAYERS is set and otherwise leaves the layers alone.
     */
    private void addLayers() {
        Layers layers = streetMapsView.getLayerManager().getLayers();

        if (SHOW_DEBUG_LAYERS) {
            layers.add(tileGridLayer = new TileGridLayer(AndroidGraphicFactory.INSTANCE,
                    streetMapsView.getModel().displayModel));
            layers.add(
                    tileCoordinatesLayer = new TileCoordinatesLayer(AndroidGraphicFactory.INSTANCE,
                            streetMapsView.getModel().displayModel));
        }
    }

    /**
     * Converts a drawable resource to a mapsforge bitmap. It anchors the bitmap with a vertical
     * offset of minus half its height, so the lower edge sits on the location rather than the
     * centre.
     */
    static Marker createMarker(Context context, int resourceIdentifier, LatLong location) {
        org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(resourceIdentifier));
        return new Marker(location, bitmap, 0, -bitmap.getHeight() / 2);
    }

    /**
     * Ignored while no map view exists.
     */
    public void setCenterLatLon(double latitude, double longitude) {
        if (streetMapsView == null)
            return;

        streetMapsView.setCenter(new LatLong(latitude, longitude));
    }

    /**
     * Returns 0 when no map view exists, which a caller cannot tell apart from a real centre on
     * the equator.
     */
    public double getCenterLatitude() {
        if (streetMapsView == null)
            return 0;

        return streetMapsView.getModel().mapViewPosition.getCenter().latitude;
    }

    public double getCenterLongitude() {
        if (streetMapsView == null)
            return 0;

        return streetMapsView.getModel().mapViewPosition.getCenter().longitude;
    }

    /**
     * Fits the map to a latitude span. It converts the span to meters at 60 minutes of 1852 m per
     * degree, divides by the layout height to get the needed meters per pixel, and picks the first
     * zoom whose table value is finer. That zoom becomes both the current and the minimum zoom,
     * and the centre moves to the box midpoint. Longitude only sets the centre.
     */
    public void setMapCoverage(double topLatitude, double leftLongitude, double bottomLatitude,
            double rightLongitude) {
        if (streetMapsView == null)
            return;

        double latitudeRange = topLatitude - bottomLatitude;
        // Uses getLayoutParams().height as the pixel height, so the layout needs a fixed pixel
        // height. MATCH_PARENT is -1 and gives a negative value, which leaves the default zoom.
        double metersPerPixel = (latitudeRange * 60 * 1852) / getLayoutParams().height;
        double newLatitude = bottomLatitude + (topLatitude - bottomLatitude) / 2;
        double newLongitude = leftLongitude + (rightLongitude - leftLongitude) / 2;

        Log.d(TAG, "StreetMapsLayout.setMapCoverage():");
        Log.d(TAG, "    topLatitude = %f, bottomLatitude = %f", topLatitude, bottomLatitude);
        Log.d(TAG, "    leftLongitude = %f, rightLongitude = %f", leftLongitude, rightLongitude);
        Log.d(TAG, "    Total latitude = %f, Total longitude = %f", latitudeRange,
                rightLongitude - leftLongitude);
        Log.d(TAG, "    Map height = %d, Meters per pixel", getLayoutParams().height);

        // Default used when no table entry is below the needed meters per pixel. That happens with
        // a span of 0, a negative value, or a needed scale finer than the last entry.
        byte zoomLevelToUse = 8;
        // The table holds meters per pixel for zoom 0 to 16, each half of the one before. For
        // example, top 35, bottom 33 and height 600 give 2 × 60 × 1852 / 600 = 370.4 m/px. Index 7
        // (611.50) is coarser and index 8 (305.75) is the first below it, so zoom 8 is chosen and
        // the centre latitude is 34.
        for (int z = 0; z < STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL.length; z++) {
            if (STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL[z] < metersPerPixel) {
                zoomLevelToUse = (byte) z;
                Log.d(TAG, "    Selecting initial zoom level %d (meters/pixel = %f)", z,
                        STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL[z]);
                break;
            }
        }

        // This minimum also drives the exit checks in onScaleGesture and on2FingerTap, which leave
        // street maps once the user is at this level and pinches in or taps with two fingers.
        streetMapsView.setZoomLevelMin(zoomLevelToUse);
        streetMapsView.setZoomLevel(zoomLevelToUse);
        streetMapsView.setCenter(new LatLong(newLatitude, newLongitude));
    }

    /**
     * Clears any saved focus, so the first Enter activation after init falls back to the expand or
     * collapse button.
     */
    @Override
    public void init(final String command, final boolean autoStart) {
        Log.d("Airshow", "StreetMapsLayout.init(" + command + ")");

        m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
    }

    @Override
    public void start() {
    }

    @Override
    public void onPause(final boolean paused) {

    }

    @Override
    public StateChangeListener.Scenes getSceneType() {
        return StateChangeListener.Scenes.StreetMaps;
    }

    /**
     * Only logs and requests a garbage collection; the map view and the monitor loop are left
     * running as they are.
     */
    @Override
    public void unload() {
        Log.d("Airshow", "Unloading StreetMapsLayout");

        System.gc();
    }

    /**
     * Cross-fades over 500 ms. The expand button fades out and becomes INVISIBLE only when its
     * fade ends, so until then key navigation still sees it as VISIBLE. The panel is made visible
     * at alpha 0 first, so it can fade in instead of popping up.
     */
    public void expandNavPanel() {
        m_ExpandNavPanelButton.animate().setDuration(500).alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        m_ExpandNavPanelButton.setVisibility(View.INVISIBLE);
                    }
                });

        m_NavPanelLayout.setVisibility(View.VISIBLE);
        m_NavPanelLayout.setAlpha(0.0f);
        m_NavPanelLayout.animate().setDuration(500).alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        m_NavPanelLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverse cross-fade over 250 ms. The expand button becomes VISIBLE at once, so key navigation
     * treats the panel as closed immediately, while the panel turns INVISIBLE only when its fade
     * ends.
     */
    public void collapseNavPanel() {
        m_ExpandNavPanelButton.setVisibility(View.VISIBLE);
        m_ExpandNavPanelButton.setAlpha(0.0f);
        m_ExpandNavPanelButton.animate().setDuration(250).alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        m_ExpandNavPanelButton.setVisibility(View.VISIBLE);
                    }
                });

        m_NavPanelLayout.animate().setDuration(250).alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        m_NavPanelLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public TabNavType getType() {
        return TabNavType.StreetMaps;
    }

    /**
     * Routes directional and Enter input to the matching handler, passing leverMoved through as
     * the pressed flag. Other functions leave the state unchanged and return this handler's own
     * type.
     */
    @Override
    public TabNavType onButtonPressed(final KeyMap.Function function, final boolean leverMoved) {

        TabNavType ret = getType();

        switch (function) {
            case Left:
                ret = tabNavInputLeft(leverMoved);
                break;
            case Up:
                ret = tabNavInputUp(leverMoved);
                break;
            case Right:
                ret = tabNavInputRight(leverMoved);
                break;
            case Down:
                ret = tabNavInputDown(leverMoved);
                break;
            case Enter:
                ret = tabNavInputEnter(leverMoved);
                break;
            default:
                break;
        }

        // Runs after every input, including input that changed nothing.
        updateTabNavHighlight();
        return ret;
    }

    /**
     * Called when key focus enters (isVisible true) or leaves this handler. On entry it picks a
     * starting button from the direction of travel and from whether the panel is open, judged by
     * the expand button's visibility. Enter restores the button saved when focus last left, or
     * falls back to expand or collapse. Leaving saves the current state and clears the highlight.
     */
    @Override
    public void activate(final boolean isVisible, final KeyMap.Function f, final Point exitPoint) {
        if (isVisible) {
            switch (f) {
                case Down:
                    // A visible expand button means the panel is closed, so only the return and
                    // expand buttons can take focus.
                    if (m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
                        m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
                    else
                        m_TabNavState = StreetMapsTabNavState.PanRight;
                    m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
                    break;
                case Right:
                    if (m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
                        m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
                    else
                        m_TabNavState = StreetMapsTabNavState.PanLeft;
                    m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
                    break;
                case Up:
                    if (m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
                        m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
                    else
                        m_TabNavState = StreetMapsTabNavState.CollapseNavPanel;
                    m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
                    break;
                case Left:
                    m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
                    m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
                    break;
                case Enter:
                    // A saved state exists only if focus earlier left through an edge or a
                    // deactivation. NoHighlight means choosing expand or collapse from the panel
                    // state.
                    if (m_PrevTabNavState == StreetMapsTabNavState.NoHighlight) {
                        if (m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
                            m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
                        else
                            m_TabNavState = StreetMapsTabNavState.CollapseNavPanel;
                    } else
                        m_TabNavState = m_PrevTabNavState;

                    m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
                    break;
                default:
                    break;
            }
        } else {
            // Saved so that the next Enter activation comes back to this button.
            m_PrevTabNavState = m_TabNavState;
            m_TabNavState = StreetMapsTabNavState.NoHighlight;
        }

        updateTabNavHighlight();
    }

    /**
     * Up moves from the collapse button to PanDown, from PanDown, PanLeft or PanRight to PanUp,
     * and from PanUp to the last zoom button. From a zoom button or the expand button it moves to
     * ReturnToSatMap. From ReturnToSatMap it returns Auto.
     */
    public TabNavType tabNavInputUp(boolean pressed) {
        TabNavType ret = getType();

        // On non-MPU hardware the flag is inverted, so the move happens on the call where pressed
        // is false.
        if (!HardwareCapabilities.isMPU())
            pressed = !pressed;

        if (pressed) {
            switch (m_TabNavState) {
                case ReturnToSatMap:
                    m_PrevTabNavState = m_TabNavState;
                    // Returns a type other than StreetMaps, with the current button saved in
                    // m_PrevTabNavState for a later activate with Enter.
                    ret = TabNavType.Auto;
                    break;
                case ExpandNavPanel:
                    m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
                    break;
                case CollapseNavPanel:
                    m_TabNavState = StreetMapsTabNavState.PanDown;
                    break;
                case ZoomIn:
                case ZoomOut:
                    m_LastZoomButtonState = m_TabNavState;
                    m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
                    break;
                case PanUp:
                    m_TabNavState = m_LastZoomButtonState;
                    break;
                case PanDown:
                case PanLeft:
                case PanRight:
                    m_TabNavState = StreetMapsTabNavState.PanUp;
                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * Down mirrors up. Zoom buttons go to PanUp; PanUp, PanLeft and PanRight go to PanDown;
     * PanDown goes to the collapse button. The expand and collapse buttons are bottom edges that
     * return Auto with the state saved.
     */
    public TabNavType tabNavInputDown(boolean pressed) {
        TabNavType ret = getType();

        if (!HardwareCapabilities.isMPU())
            pressed = !pressed;

        if (pressed) {
            switch (m_TabNavState) {
                // With the panel closed, down goes to the expand button; with it open, down goes
                // into the panel at the last zoom button.
                case ReturnToSatMap:
                    if (m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
                        m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
                    else
                        m_TabNavState = m_LastZoomButtonState;
                    break;
                case ExpandNavPanel:
                    m_PrevTabNavState = m_TabNavState;
                    ret = TabNavType.Auto;
                    break;
                case CollapseNavPanel:
                    m_PrevTabNavState = m_TabNavState;
                    ret = TabNavType.Auto;
                    break;
                case ZoomIn:
                case ZoomOut:
                    m_LastZoomButtonState = m_TabNavState;
                    m_TabNavState = StreetMapsTabNavState.PanUp;
                    break;
                case PanUp:
                case PanLeft:
                case PanRight:
                    m_TabNavState = StreetMapsTabNavState.PanDown;
                    break;
                case PanDown:
                    m_TabNavState = StreetMapsTabNavState.CollapseNavPanel;
                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * Left moves only within rows: ZoomOut goes to ZoomIn, and PanUp, PanDown and PanRight go to
     * PanLeft. The single-button rows, ZoomIn and PanLeft return Auto with the state saved.
     */
    public TabNavType tabNavInputLeft(boolean pressed) {
        TabNavType ret = getType();

        if (!HardwareCapabilities.isMPU())
            pressed = !pressed;

        if (pressed) {
            switch (m_TabNavState) {
                case ReturnToSatMap:
                case ExpandNavPanel:
                case CollapseNavPanel:
                case ZoomIn:
                case PanLeft:
                    m_PrevTabNavState = m_TabNavState;
                    ret = TabNavType.Auto;
                    break;
                case ZoomOut:
                    m_TabNavState = StreetMapsTabNavState.ZoomIn;
                    break;
                case PanUp:
                case PanDown:
                case PanRight:
                    m_TabNavState = StreetMapsTabNavState.PanLeft;
                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * ZoomIn goes to ZoomOut, and PanUp, PanDown and PanLeft go to PanRight. The return, expand
     * and collapse buttons, ZoomOut and PanRight return Auto with the state saved.
     */
    public TabNavType tabNavInputRight(boolean pressed) {
        TabNavType ret = getType();

        if (!HardwareCapabilities.isMPU())
            pressed = !pressed;

        if (pressed) {
            switch (m_TabNavState) {
                case ReturnToSatMap:
                case ExpandNavPanel:
                case CollapseNavPanel:
                case ZoomOut:
                case PanRight:
                    m_PrevTabNavState = m_TabNavState;
                    ret = TabNavType.Auto;
                    break;
                case ZoomIn:
                    m_TabNavState = StreetMapsTabNavState.ZoomOut;
                    break;
                case PanUp:
                case PanDown:
                case PanLeft:
                    m_TabNavState = StreetMapsTabNavState.PanRight;
                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * Acts on the focused button. The test (isMPU && pressed) || !pressed is true for every call
     * on MPU hardware, and elsewhere only when pressed is false. For pan buttons, a false test
     * starts the hold timer: off MPU a press starts a hold and the release ends it, while on MPU
     * every call takes the release path, which with no hold running is a half-view jump.
     */
    public TabNavType tabNavInputEnter(boolean pressed) {
        TabNavType ret = getType();

        switch (m_TabNavState) {
            case ReturnToSatMap:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    m_ReturnToSatMapButton.setToggled(false);
                    // Both states are cleared, so a later Enter activation does not reopen focus
                    // on this button.
                    m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
                    m_TabNavState = StreetMapsTabNavState.NoHighlight;
                    MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.ExitStreetMapsMode, null));
                }
                break;
            case ExpandNavPanel:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    expandNavPanel();
                    // Focus moves into the opened panel at ZoomIn.
                    m_TabNavState = StreetMapsTabNavState.ZoomIn;
                }
                break;
            case CollapseNavPanel:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    collapseNavPanel();
                    // Focus returns to the expand button, which collapseNavPanel has just made
                    // visible.
                    m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
                }
                break;
            case ZoomIn:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    if (streetMapsView != null)
                        streetMapsView.getModel().mapViewPosition.zoomIn();
                }
                break;
            case ZoomOut:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    if (streetMapsView != null)
                        streetMapsView.getModel().mapViewPosition.zoomOut();
                }
                break;
            case PanLeft:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    // Release path: stops any hold and, if none had started, jumps half a view.
                    panLeftButtonReleased();
                }
                else {
                    panLeftButtonPressed();
                }
                break;
            case PanRight:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    panRightButtonReleased();
                }
                else {
                    panRightButtonPressed();
                }
                break;
            case PanUp:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    panUpButtonReleased();
                }
                else {
                    panUpButtonPressed();
                }
                break;
            case PanDown:
                if ((HardwareCapabilities.isMPU() && pressed) || !pressed) {
                    panDownButtonReleased();
                }
                else {
                    panDownButtonPressed();
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Returns the centre, as computed by Rectangle.Center, of the combined return-button and panel
     * box.
     */
    @Override
    public Point getExitPoint() {
        Rectangle entryRect = getEntryRectangle();
        Point exitPoint = entryRect.Center();
        return exitPoint;
    }

    /**
     * Null if createInterfaceElements stopped before its end, since the box is built in its last
     * steps.
     */
    @Override
    public Rectangle getEntryRectangle()
    {
        return m_TabNavRect;
    }

    @Override
    public void refresh()
    {
    }

    /**
     * Clears the highlight flag on all nine buttons, sets it on the focused one, then refreshes
     * every drawable state; NoHighlight leaves all of them cleared. It needs every button to
     * exist, which is only guaranteed when initSucceeded() is true.
     */
    private void updateTabNavHighlight() {
        m_ReturnToSatMapButton.setHighlighted(false);
        m_ExpandNavPanelButton.setHighlighted(false);
        m_CollapseNavPanelButton.setHighlighted(false);
        m_ZoomInButton.setHighlighted(false);
        m_ZoomOutButton.setHighlighted(false);
        m_PanUpButton.setHighlighted(false);
        m_PanDownButton.setHighlighted(false);
        m_PanLeftButton.setHighlighted(false);
        m_PanRightButton.setHighlighted(false);

        switch (m_TabNavState) {
            case ReturnToSatMap:
                m_ReturnToSatMapButton.setHighlighted(true);
                break;
            case ExpandNavPanel:
                m_ExpandNavPanelButton.setHighlighted(true);
                break;
            case CollapseNavPanel:
                m_CollapseNavPanelButton.setHighlighted(true);
                break;
            case ZoomIn:
                m_ZoomInButton.setHighlighted(true);
                break;
            case ZoomOut:
                m_ZoomOutButton.setHighlighted(true);
                break;
            case PanUp:
                m_PanUpButton.setHighlighted(true);
                break;
            case PanDown:
                m_PanDownButton.setHighlighted(true);
                break;
            case PanLeft:
                m_PanLeftButton.setHighlighted(true);
                break;
            case PanRight:
                m_PanRightButton.setHighlighted(true);
                break;
            case NoHighlight:
            default:
                break;
        }

        // Refreshing after all the flags are set makes each StateListDrawable re-evaluate against
        // the final states.
        m_ReturnToSatMapButton.refreshDrawableState();
        m_ExpandNavPanelButton.refreshDrawableState();
        m_CollapseNavPanelButton.refreshDrawableState();
        m_ZoomInButton.refreshDrawableState();
        m_ZoomOutButton.refreshDrawableState();
        m_PanUpButton.refreshDrawableState();
        m_PanDownButton.refreshDrawableState();
        m_PanLeftButton.refreshDrawableState();
        m_PanRightButton.refreshDrawableState();
    }
}
