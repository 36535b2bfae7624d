/*
 * Starts the application and routes both its launch intent and later intents. onCreate fills a
 * MainInitializer from manifest meta-data and intent extras, which are topped up from saved
 * preferences on DEU or SIU devices. It then waits for storage permission, may show an
 * expansion-file download screen instead, and otherwise starts a retained
 * BackgroundInitializerFragment behind a SplashScreenFragment. When that fragment has a result,
 * onCompletion either opens a StandOutWindow and finishes, or creates MainApp and an orientation
 * listener that switches between landscape and portrait screens. Intents arriving through
 * onNewIntent are parsed into static fields that processIntentData applies once MainApp exists,
 * and dialog requests reach the UI thread through processMessage and a Handler.
 */
package com.galtebex.asxi.airshowlib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.market.AirshowDownloaderService;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicOnResizeListener;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifierData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.VariStateNotifier;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wei.mark.standout.StandOutWindow;

/**
 * Receives callbacks from several sources: the initializer fragment's progress and result, the
 * splash fragment, user-dialog messages, and the expansion downloader service, whose callbacks
 * drive the download screen built by initializeDownloadUI.
 */
public class MainActivity extends Activity implements
        BackgroundInitializerFragment.ProgressListener,
        BackgroundInitializerFragment.OnFragmentInteractionListener,
        SplashScreenFragment.OnFragmentInteractionListener,
        AirshowMessageHandler, IDownloaderClient {

    /**
     * Launch configuration shared across the app: created in onCreate, filled by
     * processStartupIntent, then replaced by the fragment's result in onCompletion and pushed to
     * MainApp and MainWindow by setInitCfg.
     */
    protected static MainInitializer _initCfg;
    /**
     * Null until onCompletion runs in full-screen mode; each forwarder in this class checks it
     * first, while processIntentData assumes it is already set.
     */
    protected static MainApp _mainApp;

    /**
     * Set from the application context at the start of onCreate; queryExpansionFilename matches
     * OBB names against it and the DEU restart path builds its launch intent from it.
     */
    public static String PACKAGE_NAME = "";
    private final int TIMEOUT_DURATION = 15000;

    private final String TAG = "Airshow";

    // Saved launch settings
    private final String SHARED_PREFS       = "airshow_prefs";
    /**
     * Marker that saveIntentIntoUserPref has stored launch settings at least once;
     * processStartupIntent merges the stored LAUNCH_* values back into an intent only when it is
     * true.
     */
    private final String LAUNCH_INTENTS_EXIST = "prefs_launch_intents";
    private final String LAUNCH_SCENE       = "prefs_launch_scene";
    private final String LAUNCH_LANG        = "prefs_launch_language";
    private final String LAUNCH_UNITS       = "prefs_launch_units";
    private final String LAUNCH_CLOCK_UNITS = "prefs_launch_clock";
    private final String LAUNCH_OVERHEAD    = "prefs_launch_overhead";
    private final String LAUNCH_INTERACTIVE = "prefs_launch_interactive";
    private final String LAUNCH_LOGLEVEL       = "prefs_launch_loglevel";

    /**
     * Scene requested by the latest runtime intent, or Unknown when that intent should not change
     * the mode; read by processIntentData.
     */
    private static StateChangeListener.Scenes m_newScene;

    /**
     * -1 means the landscape screen is showing; otherwise it holds Surface.ROTATION_90 or
     * ROTATION_270 for the two portrait sides, so the orientation listener only acts when the band
     * changes.
     */
    private static int m_nCurrentDeviceRotation = -1;
    /**
     * Display rotation as a Surface constant from 0 to 3, refreshed on every orientation callback
     * and multiplied by 90 to turn sensor degrees into degrees relative to the display.
     */
    private static int m_nDefaultDeviceRotation = -1;

    /**
     * Runtime intent values held between processRuntimeIntent and processIntentData; units and
     * time use -1 for not given.
     */
    private static String m_sNewLang;
    private static int    m_iNewUnits;
    private static int    m_iNewTime;
    private static String m_logLevelIntent;

    /**
     * Taken only in standalone mode, from finishCreation until onDestroy.
     */
    private static WifiManager.MulticastLock mcastLock;

    private Context _appContext = null;
    /**
     * Set in onAttachedToWindow on API 28 and later; it stays null on older devices and on screens
     * without a cutout.
     */
    private DisplayCutout _displayCutout = null;

    /**
     * Extras of the intent being processed; ProcessIntents resets it for each intent, and
     * processStartupIntent replaces it after adding saved values.
     */
    public static Bundle IntentExtras;
    private boolean _pauseStartup = false;
    private boolean _contentMissing = false;
    /**
     * Set only at the end of finishCreation; while it is false, onCreate stops before building the
     * layout, which covers both the early-finish paths and the download screen.
     */
    private boolean _creationComplete = false;
    /**
     * Becomes true in onCompletion; onStop kills the process if a full-screen, non-mobile activity
     * stops before then.
     */
    private boolean _startupComplete = false;
    /**
     * Storage permission state: known means a final answer exists, pending means a request dialog
     * is open; checkStoragePermission and onRequestPermissionsResult keep the three flags in step.
     */
    private boolean _storagePermissionGranted = false;
    private boolean _storagePermissionKnown = false;
    private boolean _storagePermissionPending = false;

    /**
     * Only one user dialog is kept; each new warning, fatal or restart dialog dismisses the
     * previous one first.
     */
    private AlertDialog _alertDialog = null;
    private KeyMap _keyMap = null;

    /**
     * Created in onCompletion, so listenForOrientationEvents must not be called before startup
     * finishes.
     */
    static private OrientationEventListener m_orientationEventListener;

    /**
     * Retained across recreation by its tag and set to null in onCompletion, which tells onStart
     * and onStop that initialization is over.
     */
    private BackgroundInitializerFragment mBackgroundInitializerFragment;
    public static final String TAG_BACKGROUND_INITIALIZER = "bgInitializer";

    private SplashScreenFragment mSplashScreenFragment;
    public static final String TAG_SPLASH_SCREEN = "splashScreen";

    /**
     * Created in onCreate on the UI thread, so messages sent through processMessage from any
     * thread are handled there.
     */
    private static Handler messageHandler;

    // Path of the expansion (OBB) file
    private static String mExpansionFilename = "";
    /**
     * Holds an empty string when no expansion file was found, otherwise the full path built by
     * queryExpansionFilename.
     */
    public static String getExpansionFilename() {
        return mExpansionFilename;
    }

    public boolean hasDisplayCutout() {
        return _displayCutout != null;
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation, using the current pixel size to
     * tell whether the device's natural orientation is portrait or landscape.
     */
    private int getScreenOrientation()
    {
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;

        // A natural-portrait phone is taller than wide at ROTATION_0 and wider than tall at
        // ROTATION_90, so both cases take this branch and give PORTRAIT and LANDSCAPE. A
        // natural-landscape tablet at ROTATION_0 is wider than tall and falls to the else branch.
        if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
             ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) ) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.d(TAG, "Unknown screen orientation. Defaulting to " + "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Natural-landscape devices: each rotation's meaning shifts by a quarter turn, so
            // ROTATION_90 gives PORTRAIT and ROTATION_270 gives REVERSE_PORTRAIT.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.d(TAG, "Unknown screen orientation. Defaulting to " + "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Called when the background initialization has completed.
     */
    @Override
    public void onCompletion(MainInitializer mainInitializer) {
        // Runs once the background initializer has a result, either through the fragment's
        // callback or through checkCompletionStatus. Windowed launches hand over to a floating
        // MainWindow and close this activity, while full-screen launches create MainApp here. The
        // orientation listener is built in both cases but is enabled only for full-screen
        // launches.
        Log.i(TAG, "MainActivity.onCompletion() TOP");

        // Cleared so onStart and onStop no longer treat initialization as running.
        mBackgroundInitializerFragment = null;
        _initCfg = mainInitializer;
        if( _initCfg.isWindowed() )
        {
            setInitCfg( _initCfg );

            DisplayMetrics dm = MainInitializer.getDisplayMetrics();
            MainInitializer.setWindowBounds( new Rectangle( dm.widthPixels + 10, dm.heightPixels + 10, dm.widthPixels - 10, dm.heightPixels - 10 ) );

            // Closing any existing MainWindow first leaves a single floating window under the
            // default id.
            StandOutWindow.closeAll(this, MainWindow.class);
            StandOutWindow.show(this, MainWindow.class, StandOutWindow.DEFAULT_ID);

            finish();
        }
        else
        {
            Log.i(TAG, "STARTUP - MainActivity.onCompletion() calling setInitCfg()");
            // The system bars are hidden before MainApp is created, so it starts with the
            // immersive layout already in place.
            hideAndroidBarIfNeeded();
            setInitCfg( _initCfg );

            _mainApp = new MainApp();
            _mainApp.onCreate(this, null);
        }

        _startupComplete = true;

        // Compares sensor degrees against fixed bands to choose between the landscape screen and a
        // portrait screen for either side.
        m_orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                WindowManager mgr = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                // Re-read on every callback because the display rotation can change while the
                // listener is active.
                m_nDefaultDeviceRotation = mgr.getDefaultDisplay().getRotation();

                Log.i(TAG, "Default display rotation = %d", m_nDefaultDeviceRotation);

                // ORIENTATION_UNKNOWN is reported when the device lies flat; no screen change is
                // made then.
                if (orientation == ORIENTATION_UNKNOWN) return;

                // Switch menu side based on cutout position (only when in landscape orientation)
                if (hasDisplayCutout()) {
                    // With a cutout, the menu goes on the side away from it: reverse landscape
                    // puts it on the left and normal landscape on the right, while portrait leaves
                    // it where it is.
                    if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        StateEngine.setMenuOnRight(false, false);
                    } else if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        StateEngine.setMenuOnRight(true, false);
                    }
                }

                StateChangeListener.Scenes scene = StateEngine.getCurrentScene();
                // For these scenes the screen switch is posted one second later instead of being
                // run at once.
                boolean bDelayOrientation = scene == StateChangeListener.Scenes.InfoPage
                        || scene == StateChangeListener.Scenes.Image
                        || scene == StateChangeListener.Scenes.Makkah
                        || scene == StateChangeListener.Scenes.WorldClocks
                        || scene == StateChangeListener.Scenes.RotatingPOI;

                // Adds the default rotation in degrees so the bands below are relative to the
                // display. Example: sensor 80 with ROTATION_0 gives 80, which is portrait left;
                // sensor 350 with ROTATION_90 gives (350 + 90) % 360 = 80 as well.
                int nOrientationCheck = (orientation + (m_nDefaultDeviceRotation * 90)) % 360;

                // Within 30 degrees of landscape (either way): change back to landscape
                if( ! (nOrientationCheck < 330 && nOrientationCheck >= 30) ||
                        (nOrientationCheck >= 150 && nOrientationCheck < 210) )
                {

                    // The enclosing test treats readings within 30 degrees of 0 (330 to 359 and 0
                    // to 29) or of 180 (150 to 209) as landscape. The landscape screen is shown
                    // only when a portrait screen was showing, so repeated callbacks in the same
                    // band do nothing.
                    if( m_nCurrentDeviceRotation != -1 )
                    {
                        m_nCurrentDeviceRotation = -1;
                        if (bDelayOrientation) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    _mainApp.displayPortraitScreen(false, 0);
                                }
                            }, 1000);
                        } else {
                            _mainApp.displayPortraitScreen(false, 0);
                        }
                    }
                }
                else
                {
                    //Portrait left
                    if( nOrientationCheck >= 60 && nOrientationCheck < 120 )
                    {
                        // Readings of 60 to 119 select the ROTATION_90 portrait screen. Readings
                        // of 30 to 59, 120 to 149, 210 to 239 and 300 to 329 match no band and
                        // leave the current screen alone, which stops flicker near band edges.
                        if( m_nCurrentDeviceRotation != Surface.ROTATION_90 )
                        {
                            m_nCurrentDeviceRotation = Surface.ROTATION_90;
                            if (bDelayOrientation) {
                                // The delayed runnable reads m_nCurrentDeviceRotation when it
                                // runs, so if the side changes within the second, the newer side
                                // is the one shown.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                                    }
                                }, 1000);
                            } else {
                                _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                            }
                        }
                    }
                    else if( nOrientationCheck >= 240 && nOrientationCheck < 300 )
                    {
                        // Readings of 240 to 299 select the ROTATION_270 portrait screen.
                        if( m_nCurrentDeviceRotation != Surface.ROTATION_270 )
                        {
                            m_nCurrentDeviceRotation = Surface.ROTATION_270;
                            if (bDelayOrientation) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                                    }
                                }, 1000);
                            } else {
                                _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                            }
                        }
                    }
                }
            }
        };

        // Windowed launches have already finished this activity, so their listener stays disabled.
        if( ! _initCfg.isWindowed() )
            listenForOrientationEvents(true);

        Log.i(TAG, "MainActivity.onCompletion() BOT");
    }

    /**
     * When the retained fragment already has a result, completes startup, removes the splash
     * fragment and returns true. Otherwise it reattaches this activity as the progress listener so
     * the pending result is delivered here. Called from onCreate after recreation and from
     * onStart.
     */
    private boolean checkCompletionStatus()
    {
        Log.i(TAG, "MainActivity.checkCompletionStatus() TOP");

        if (mBackgroundInitializerFragment.hasResult())
        {
            onCompletion(mBackgroundInitializerFragment.getResult());

            FragmentManager fragmentManager = getFragmentManager();
            mSplashScreenFragment = (SplashScreenFragment) fragmentManager.findFragmentByTag(TAG_SPLASH_SCREEN);
            if (mSplashScreenFragment != null) {
                fragmentManager.beginTransaction().remove(mSplashScreenFragment).commit();
            }
            return true;
        }
        // Relinks the progress callback to this instance, because a recreated activity is a new
        // object and onStop removed the old link.
        mBackgroundInitializerFragment.setProgressListener(this);
        return false;
    }

    /**
     * Handles only AirshowMessage objects of type UserDialogNotify and drops everything else.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof AirshowMessage) {
                AirshowMessage am = (AirshowMessage) msg.obj;
                switch (am.getType()) {
                    case UserDialogNotify:
                        handleUserDialogNotify(am.getData());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Can be called from any thread: posting to the static handler moves the dialog work onto the
     * UI thread. It relies on onCreate having created messageHandler.
     */
    public void processMessage(AirshowMessage message) {
        Message msg = new Message();
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    /**
     * Pushes the same configuration to both MainApp and MainWindow, since either one may run
     * depending on the windowed flag.
     */
    public static void setInitCfg(MainInitializer initCfg) {
        Log.d("Airshow", "STARTUP - MainActivity.setInitCfg() TOP");
        MainApp.setInitCfg(initCfg);
        MainWindow.setInitCfg(initCfg);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.i(TAG, "MainActivity.onServiceConnected: TOP");

        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private IDownloaderService mRemoteService;

    private IStub mDownloaderClientStub;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private boolean mStatePaused;
    private int mState;

    /**
     * Records whether the download is paused and relabels the single pause button; the button's
     * click handler reads mStatePaused to choose between continue and pause.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    /**
     * Updates the status text only when the state actually changes.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d(TAG, "MainActivity.onDownloadStateChanged: TOP: newState=" + newState);

        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        // Idle, fetching and connecting states show a spinning bar; downloading shows real
        // progress.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            // Failures hide the dashboard and show the button as paused.
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            // When cellular permission is needed, the dashboard is swapped for the cellular
            // message, whose button resumes over mobile data.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_COMPLETED:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:

                // Look up the expansion file again on the main thread
                new Handler(_appContext.getMainLooper()).
                        post(new Runnable() {
                            // recreate() reruns onCreate, where queryExpansionFilename now finds
                            // the file and startup continues normally; the return below skips the
                            // visibility updates.
                            public void run() {
                                mExpansionFilename = queryExpansionFilename();
                                if (!mExpansionFilename.isEmpty() && newState == IDownloaderClient.STATE_COMPLETED) recreate(); // resume startup with the expansion file
                            }
                        });
                return;
            // Any state not listed is shown as paused with an indeterminate bar.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.i(TAG, "MainActivity.onDownloadProgress: TOP");

        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
            Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
            Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted right by 8, which divides them by 256, so byte counts fit
        // ProgressBar's int range; 3 GiB, or 3,221,225,472 bytes, becomes 12,582,912.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Uses the unshifted long values, so 1,073,741,824 bytes of 4,294,967,296 shows 25%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
            * 100
            / progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    // Shows user notifications posted through the message handler
    void handleUserDialogNotify(Object o) {
        // Chooses the display by level. Level 0 is a toast only, 1 a warning dialog whose button
        // just closes it, and 2 a fatal dialog whose button ends the process. Level 3 restarts:
        // automatically on DEU, through a dialog that ends the process elsewhere. Anything that is
        // not UserDialogNotifierData is ignored.
        if (o == null || !(o instanceof UserDialogNotifierData)) return;
        UserDialogNotifierData notifierData = (UserDialogNotifierData)o;
        // notifierData.level: 0 = debug, 1 = warning, 2 = fatal, 3 = restart
        switch( notifierData.level )
        {
            case 0:
                Toast.makeText(_appContext, notifierData.message, Toast.LENGTH_LONG ).show();
                    // Two toast texts also drive _pauseStartup: the download-start text sets it
                    // and the download-error text clears it. The match is by substring, so these
                    // texts must stay in step with the messages that are sent.
                    if( notifierData.message.indexOf( "Downloading custom configuration" ) >= 0 )
                    {
                        _pauseStartup = true;
                    }
                    else if( notifierData.message.indexOf( "Error downloading custom configuration" ) >= 0 )
                    {
                        _pauseStartup = false;
                    }
                break;
            case 1:
                _pauseStartup = true;
                if( null != _alertDialog ) _alertDialog.dismiss(); // dismiss previous dialog before showing the new one
                _alertDialog = new AlertDialog.Builder(this)
                        .setMessage(notifierData.message)
                        .setPositiveButton(notifierData.buttonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                _pauseStartup = false;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .create();
                // The dialog is made unfocusable while it is shown so it does not take focus and
                // bring the system bars back. The activity's system UI flags are then copied to
                // it, and focus is restored so its button can be used.
                _alertDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                _alertDialog.show();
                _alertDialog.getWindow().getDecorView().setSystemUiVisibility( getWindow().getDecorView().getSystemUiVisibility() ); // sync immersive settings
                _alertDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ); // restore focusability
                break;
            case 2:
                _pauseStartup = true;
                if( null != _alertDialog ) _alertDialog.dismiss(); // dismiss previous dialog before showing the new one
                _alertDialog = new AlertDialog.Builder(this)
                        .setMessage(notifierData.message)
                        .setNegativeButton(notifierData.buttonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "MainActivity DIALOG_FATAL Calling finish()");
                                finish();
                                // Finishing alone would leave the process and its static state
                                // alive; killing it makes the next launch start in a fresh
                                // process.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .create();

                _alertDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                _alertDialog.show();
                _alertDialog.getWindow().getDecorView().setSystemUiVisibility( getWindow().getDecorView().getSystemUiVisibility() ); // sync immersive settings
                _alertDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ); // restore focusability
                break;
            case 3:
                _pauseStartup = true;
                if( null != _alertDialog ) _alertDialog.dismiss(); // dismiss previous dialog before showing the new one
                // DEU devices get no dialog: the message is toasted, and five seconds later an
                // alarm is set to relaunch the package 100 ms after the process is killed.
                if ( HardwareCapabilities.isDEU()) {
                    // DEU shows no dialog: toast the message and restart after 5 seconds
                    Toast.makeText(_appContext, notifierData.message, Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PackageManager mgr = getPackageManager();
                            Intent intent = getIntent();
                            // Copies the current intent's extras so the relaunch keeps the same
                            // launch settings; getIntent returns the newest intent because
                            // onNewIntent calls setIntent.
                            Intent mainIntent = mgr.getLaunchIntentForPackage(PACKAGE_NAME);

                            if (null != intent && null != intent.getExtras()) {
                                mainIntent.putExtras(intent);
                            }
                            PendingIntent restartIntent = PendingIntent.getActivity(_appContext, 123456, mainIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                            AlarmManager am = (AlarmManager) _appContext.getSystemService(Context.ALARM_SERVICE);
                            // The alarm is set before the process is killed, since nothing in this
                            // process survives to relaunch it.
                            am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // restart after 100 msec
                            Log.i(TAG, "MainActivity DIALOG_RESTART Calling finish()");
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 5000);
                } else {
                    _alertDialog = new AlertDialog.Builder(this)
                            .setMessage(notifierData.message)
                            .setNegativeButton(notifierData.buttonText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.i(TAG, "MainActivity DIALOG_RESTART Calling finish()");
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .create();

                    _alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    _alertDialog.show();
                    _alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()); // sync immersive settings
                    _alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); // restore focusability
                }
                break;
            default:
                break;
        }
    }

    // Part of onCreate() that requires storage permission
    private void finishCreation() {
        // Completes creation once storage permission is granted. It finishes the activity when a
        // matching task or a MainWindow service is already running, takes the multicast lock in
        // standalone mode and resolves the expansion file. If the file must be downloaded, it
        // switches to the download screen and returns without setting _creationComplete.
        boolean forceLaunch = false;
        boolean bWindow = false;

        // forceLaunch skips the running-task check below, and windowed stops an existing task from
        // being brought to the front.
        if (IntentExtras != null)
        {
            forceLaunch = IntentExtras.getBoolean("forceLaunch", false);
            bWindow = IntentExtras.getBoolean("windowed", false);
        }

        // Is the activity already running?
        ActivityManager activityManager = (ActivityManager) _appContext
            .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 20 tasks returned are examined.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager
            .getRunningTasks(20);

        if( false == forceLaunch )
        {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : tasks)
            {
                // A task counts as this application when its base activity name contains
                // MainActivity and its top activity's package contains one of the two package
                // stems.
                if (runningTaskInfo.baseActivity.flattenToShortString()
                                .contains("MainActivity") && (runningTaskInfo.topActivity.getPackageName().
                                contains("com.galtebex.asxi.airshow") || runningTaskInfo.topActivity.getPackageName().
                                contains("com.galtebex.tustin.airshow")))
                {
                    if (!bWindow) // no movement if windowed
                        activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                    else
                        Log.d(TAG, "STARTUP - MainActivity.onCreate() Windowed mode, Activity is already running, aborting");

                    Log.i(TAG, "MainActivity.finishCreation Calling finish()");
                    finish();
                    return;
                }
            }
        }

        // Don't start if the MainWindow service is already running
        List<ActivityManager.RunningServiceInfo> svcs = activityManager.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo svc : svcs) {
            if (MainWindow.class.getName().equals(svc.service.getClassName())) {
                Log.w("Airshow", "STARTUP - MainActivity.onCreate() Airshow MainWindow already running.");
                finish();
                return;
            }
        }

        // Enable multicast listening
        if( MainInitializer.IsStandalone() ) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mcastLock = wifi.createMulticastLock("multicastLock");
            // The lock is not reference counted, so the single release in onDestroy frees it
            // however many times acquire ran.
            mcastLock.setReferenceCounted(false);
            mcastLock.acquire();
        }

        File extractionMarker = new File(SystemUtilities.getLocalFilesFolder() + File.separator + "extraction_successful");
        // Only DEU and SIU devices honour the extraction marker: on them, an existing marker file
        // skips the expansion lookup, and everywhere else bAssetsExtracted is false.
        boolean bAssetsExtracted = HardwareCapabilities.isDEU() || HardwareCapabilities.isSIU() ? extractionMarker.exists() : false;
        Log.d(TAG, "MainActivity isDEU = %b, isSIU = %b, skipExtraction = %b", HardwareCapabilities.isDEU(), HardwareCapabilities.isSIU(), bAssetsExtracted);

        // skipped on PAC devices
        if( ! HardwareCapabilities.isPACDevice())
        {
            // Looks up the expansion file whenever assets are not already extracted, so
            // mExpansionFilename is set before the fragment starts.
            if (!bAssetsExtracted) mExpansionFilename = queryExpansionFilename();

            // A download is considered only for standalone launches for which getNonStoreObbFiles
            // returns null.
            if (!bAssetsExtracted && MainInitializer.IsStandalone() && getNonStoreObbFiles() == null) {
                mExpansionFilename = queryExpansionFilename();
                if (mExpansionFilename.isEmpty()) {
                    // The expansion file is not present; start the download service to fetch it.
                    Log.e(TAG, "MainActivity: Expansion file not present");
                    Intent launchIntent = getIntent();
                    // The notification intent reopens this activity with the same action and
                    // categories, and CLEAR_TOP returns to the existing instance.
                    Intent intentToLaunchThisActivityFromNotification = new Intent(
                        this, getClass());
                    intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                    if (launchIntent.getCategories() != null) {
                        for (String category : launchIntent.getCategories()) {
                            intentToLaunchThisActivityFromNotification.addCategory(category);
                        }
                    }

                    try {
                        // The downloader service starts only if it reports that the file is still
                        // needed. Any result other than NO_DOWNLOAD_REQUIRED shows the download
                        // screen and returns, leaving _creationComplete false so onCreate stops
                        // before the normal layout.
                        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                            PendingIntent.getActivity(this, 0,
                            intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT),
                            AirshowDownloaderService.class);

                        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                            // Display a progress screen to the User as we wait for the Content
                            initializeDownloadUI();
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "Error finding package.");
                        e.printStackTrace();
                    }

                    // Reached when no download was needed or the package lookup failed; the path
                    // is looked up once more.
                    mExpansionFilename = queryExpansionFilename();
                }
            }
        }

        // onCreate goes on to the layout and fragments only after this point is reached.
        _creationComplete = true;
    }

    /**
     * Connects a downloader client stub to the service and binds the download layout's views and
     * buttons; afterwards, onStart and onStop reconnect and disconnect the stub.
     */
    private void initializeDownloadUI() {
        // Launch a Downloader interface,
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,AirshowDownloaderService.class);
        mDownloaderClientStub.connect(this);

        setContentView(R.layout.downloader_ui);
        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

        // Toggles the download between paused and running, and flips the local mStatePaused flag
        // at once instead of waiting for the service's next state.
        mPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (mStatePaused) {
                    mRemoteService.requestContinueDownload();
                } else {
                    mRemoteService.requestPauseDownload();
                }
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Allows downloading over cellular, resumes the download and hides the message at once.
        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
    }

    // Locate the expansion file
    String queryExpansionFilename() {

        // Finds the highest-version main expansion file, first in the app's OBB folder and then in
        // the public Downloads folder, and moves one found in Downloads into the OBB folder.
        // Returns its full path. When none exists, it clears and recreates the local files folder
        // and returns an empty string.
        File obbpath = getObbDir();

        // Accepts files whose lowercased full path ends with the package name plus .obb.
        class OBBFilefilter implements FileFilter {
            @Override
            public boolean accept(File f) {
                // Locate the MAIN Expansion file
                return f.toString().toLowerCase().
                        endsWith(PACKAGE_NAME + ".obb");
            }
        }

        File[] files = obbpath.listFiles(new OBBFilefilter());

        int mainVersion = 0;
        // Captures the version number after main.; for main.42.com.example.obb the group is 42,
        // and names that do not match count as version 0.
        Pattern patternMain = Pattern.compile("main\\.(\\d+)\\.com");

        // Pick the highest main version
        if (files != null) {
            // Keeps the largest version. listFiles returns null when the folder is missing or
            // unreadable, which leaves mainVersion at 0.
            for (File f: files) {
                Matcher m = patternMain.matcher(f.getName());
                int version = m.find() ? Integer.parseInt(m.group(1)) : 0;
                if (version > mainVersion) {
                    mainVersion = version;
                }
            }
        }

        // Not found in private storage: look in Downloads and move it there

        if (mainVersion == 0) {
            // Get the one in the Public Storage
            obbpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Unlike the first scan, this one also remembers the file with the highest version so
            // it can be moved.
            files = obbpath.listFiles(new OBBFilefilter());

            File mainfile = null;
            if (files != null) {
                for (File f: files) {
                    Matcher m = patternMain.matcher(f.getName());
                    int version = m.find() ? Integer.parseInt(m.group(1)) : 0;
                    if (version > mainVersion) {
                        mainVersion = version;
                        mainfile = f;
                    }
                }
            }

            // Move it to the Private Storage
            if (mainfile != null && mainfile.exists()) {
                File privateObbPath = getApplicationContext().getObbDir();
                File target = new File(privateObbPath.getAbsolutePath() +
                        "/" + mainfile.getName());

                // renameTo returns false when the move fails; obbpath then stays on Downloads, so
                // the returned path still points to the file there.
                if (mainfile.renameTo(target)) {
                    Log.i(TAG, "OBB File was successfully moved to " + target.getAbsolutePath());
                    obbpath = privateObbPath;
                } else {
                    // keep using the public path
                    Log.e(TAG, "Failed to move OBB file to " + target.getAbsolutePath());
                }
            }
        }

        String path;
        if (mainVersion == 0) {
            // No expansion file: recreate an empty local files folder
            File NoMediaFile = new File(SystemUtilities.getLocalFilesFolder());

            // Emptying the folder removes any content extracted from an earlier expansion file.
            if (NoMediaFile.exists())
                SystemUtilities.deleteRecursively(NoMediaFile);

            NoMediaFile.mkdirs();

            Log.w(TAG, "MainActivity No Expansion file found!");

            path = "";
        } else {
            // The file name comes from the downloader helper for the main file at mainVersion and
            // is joined to whichever folder held the file.
            String fn = Helpers.getExpansionAPKFileName(this, true, mainVersion);
            path = obbpath.toString() + File.separator + fn;
            Log.i(TAG, "MainActivity.queryExpansionFilename: filename=" + path);
        }

        return path;
    }

    /**
     * Reads the cutout only once the window is attached, because the root window insets are not
     * available before then; below API 28 the field stays null.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            _displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window, configuration and intent extras, then checks storage permission.
        // With permission it runs finishCreation and, if that completes, shows the main layout,
        // starts or reuses the background initializer fragment and adds the splash fragment.
        // Without a final answer it returns, and onRequestPermissionsResult carries startup on.
        super.onCreate(savedInstanceState);

        // Must be set first, because queryExpansionFilename and the restart path read it.
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // Replaces the window attributes with a fresh set whose only flag is fullscreen.
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(winParams);

        // Lay out into the display cutout area
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        _appContext = this.getApplicationContext();

        // Lets another component close this process by broadcasting the CLOSE_COMMAND action; the
        // receiver is unregistered in onDestroy or when the command arrives.
        registerReceiver(broadcastReceiver, new IntentFilter(CLOSE_COMMAND));

        messageHandler = new MessageHandler();

        // Registers this activity so UserDialogNotifier delivers messages through processMessage.
        UserDialogNotifier.setMessageHandler(this); // user dialogs arrive through processMessage()

        _initCfg = new MainInitializer(_appContext);

        try {
            // Reads the standalone flag from this activity's manifest meta-data. A missing
            // meta-data bundle raises NullPointerException, which is logged and leaves the
            // defaults in place.
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            _initCfg.setStandalone(bundle.getBoolean("standalone"));
            _initCfg.setMobile(bundle.getBoolean("standalone"));
            Log.i(TAG, "SplashScreenActivity: Standalone version.");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // MPU devices always run standalone, whatever the manifest says.
        if( HardwareCapabilities.isMPU() )
        {
            _initCfg.setStandalone(true);
        }

        // The Android SystemUtilities requires the context
        boolean bWriteable = SystemUtilities.writeableFlagFileExists();
        // Must run before anything that uses SystemUtilities folders, such as finishCreation.
        SystemUtilities.Init(_appContext, bWriteable, false);

        MainInitializer.initDisplayMetrics( _appContext );

        DisplayMetrics realMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        Log.d(TAG, "MainActivity realMetrics = " + realMetrics.widthPixels + ", " + realMetrics.heightPixels);

        // Starts with the full physical screen size as the window bounds; mainViewResizeListener
        // updates them later.
        MainInitializer.setWindowBounds(new Rectangle(0, 0, realMetrics.widthPixels, realMetrics.heightPixels));

        // Startup intent processing fills _initCfg before the permission check and the fragment
        // start.
        ProcessIntents(getIntent(), false);

        // Check for storage permission
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        // We already prompted for permission (this time)
        _storagePermissionPending = sharedPref.getBoolean("storage_permission_pending", false);

        // The body runs at most once. A known answer either completes creation and breaks, or ends
        // the process, and an unknown answer returns to wait for onRequestPermissionsResult.
        for( int nRetry = 50; 0 != nRetry; nRetry-- )
        {
            checkStoragePermission(); // sets _storagePermissionGranted when user grants or previously granted permission

            Log.d(TAG, "Airshow MainActivity onCreate() storage permission [k,g] = [%s,%s]", Boolean.toString(_storagePermissionKnown), Boolean.toString(_storagePermissionGranted));

            if( _storagePermissionKnown ) // wait for user to grant permission
            {
                if( _storagePermissionGranted ) // call with permission already granted or user grants permission
                {
                    finishCreation();
                }
                else
                {
                    Log.i(TAG, "MainActivity.onCreate() Storage Permission Not Granted - Calling finish()");
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            else // asked for storage permission: onRequestPermissionsResult goes on with startup
            {
                return;
            }

            if( _storagePermissionKnown ) break;
        }

        // Reached only if the loop ends without an answer.
        if( ! _storagePermissionKnown ) // gave up waiting for storage permission
        {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Stops here when finishCreation finished the activity or switched to the download screen.
        if( ! _creationComplete ) return; // finished, or the download screen waits for the expansion file

        // A translucent format is set before the main layout is inflated.
        getWindow().setFormat(
                PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_main);
        hideAndroidBarIfNeeded();

        // Non-standalone launches pass the server IP to the initializer as the customer
        // configuration id; standalone launches pass an empty string.
        String sCustomerConfigID = MainInitializer.IsStandalone() ? "" : SystemUtilities.getServerIp();

        FragmentManager fragmentManager = getFragmentManager();
        // After recreation the fragment is found by its tag, so loading is not restarted; a new
        // fragment is initialised, linked and started before it is added.
        mBackgroundInitializerFragment =
                (BackgroundInitializerFragment) fragmentManager.findFragmentByTag(TAG_BACKGROUND_INITIALIZER);
        if (mBackgroundInitializerFragment == null) {

            mBackgroundInitializerFragment = new BackgroundInitializerFragment();
            mBackgroundInitializerFragment.init( _initCfg, _appContext, sCustomerConfigID, getNonStoreObbFiles() );
            mBackgroundInitializerFragment.setProgressListener(this);
            mBackgroundInitializerFragment.startLoading();

            fragmentManager.beginTransaction()
                    .add(mBackgroundInitializerFragment, TAG_BACKGROUND_INITIALIZER)
                    .commit();
        } else {
            // After recreation, a fragment that has already finished completes startup at once,
            // and the splash is not added again.
            if (checkCompletionStatus()) {
                return;
            }
        }

        // The splash is added over the content view only when no retained splash fragment exists.
        mSplashScreenFragment =
                (SplashScreenFragment) fragmentManager.findFragmentByTag(TAG_SPLASH_SCREEN);
        if (mSplashScreenFragment == null) {
            mSplashScreenFragment = new SplashScreenFragment();
            mSplashScreenFragment.init(_initCfg, _appContext);
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mSplashScreenFragment, TAG_SPLASH_SCREEN)
                    .commit();
        }
    }

    /**
     * Reads modeId as an Integer or a numeric String and maps it to a scene, returning Unknown
     * when there is no modeId. A number that maps to no scene is tried as a custom mode, which on
     * success gives None so autoplay runs it. A known id or an unparsable value clears the custom
     * mode.
     */
    private StateChangeListener.Scenes processModeId( Intent intent )
    {
        if( ! intent.hasExtra("modeId")) return StateChangeListener.Scenes.Unknown;

        StateChangeListener.Scenes newScene = StateChangeListener.Scenes.Unknown;

        // modeId may arrive as an Integer or as a String
        Integer modeId = -1;

        // Reads from IntentExtras, which must already hold this intent's extras; ProcessIntents
        // sets it before either caller runs.
        Object modeObj = IntentExtras.get("modeId");

        if( null != modeObj && (modeObj instanceof Integer) )
            modeId = intent.getIntExtra("modeId", -1);
        else if( null != modeObj && (modeObj instanceof String) )
        {
            String modeIdStr = intent.getStringExtra("modeId");
            if( null != modeIdStr )
            {
                try {
                    modeId = Integer.parseInt(modeIdStr);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Ignoring unparsable modeId: " + modeIdStr);
                }
            }
        }

        newScene = StateChangeListener.Scenes.fromModeId( modeId );
        if ( newScene == StateChangeListener.Scenes.Unknown && modeId != -1 ) {
            if (NativeInterface.setCustomModeId(modeId)) {
                newScene = StateChangeListener.Scenes.None; // fall back to general autoplay
            } else {
                Log.d("Requested Custom Mode %d does not exist", modeId.toString());
            }
        }
        else {
            NativeInterface.setCustomModeId(-1);
        }

        return newScene;
    }

    /**
     * Handles the launch intent. It may add an overhead flag on DEU, merges saved launch settings
     * on DEU and SIU, and parses language, scene, units, clock, log level and flags into _initCfg.
     * It then saves them back to preferences for the next launch.
     */
    private void processStartupIntent( Intent intent )
    {
        // DEU launches default to overhead
        if( HardwareCapabilities.isDEU() && null != intent.getExtras() && ! intent.hasExtra("overhead") )
        {
            // Inject an overhead flag
            Log.i(TAG, "Inserting intent overhead flag for DEU");
            // Only DEU launches that carry extras but no overhead key get overhead set to true;
            // launches with no extras are left as they are.
            intent.putExtra("overhead",true);
        }

        IntentExtras = intent.getExtras();
        if( null != IntentExtras )
        {
            Set<String> keys = IntentExtras.keySet();
            for (String key: keys)
            {
                Object valObj = IntentExtras.get(key);
            }
        }

        // On DEU/SIU, saved launch settings fill in whatever the intent doesn't set
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Saved values are added only for keys the intent lacks, so an explicit intent value
        // always wins.
        if( sharedPref.getBoolean(LAUNCH_INTENTS_EXIST, false) &&
                (  HardwareCapabilities.isDEU() ||
                        HardwareCapabilities.isSIU()
                ) ) {
            int lastScene;
            String lastlang;
            String lastUnits;
            String lastTime;
            String lastLogLevel;
            boolean lastInteractive;
            boolean lastOverhead;

            if (sharedPref.contains(LAUNCH_SCENE) && !(null != IntentExtras && IntentExtras.containsKey("modeId"))) {
                lastScene = sharedPref.getInt(LAUNCH_SCENE, -1);
                // The stored value is the scene's integer value. It is turned back into a venue
                // mode id and put as an Integer extra, which processModeId accepts; an empty id
                // adds nothing.
                String modeId = StateChangeListener.Scenes.fromInteger(lastScene).toVenueModeId();
                if (!modeId.isEmpty()) intent.putExtra("modeId", Integer.parseInt(modeId));
            }

            if (sharedPref.contains(LAUNCH_LANG) && !(null != IntentExtras && IntentExtras.containsKey("lan"))) {
                lastlang = sharedPref.getString(LAUNCH_LANG, "");
                intent.putExtra("lan", lastlang);
            }

            if (sharedPref.contains(LAUNCH_UNITS) && !(null != IntentExtras && IntentExtras.containsKey("units_enum"))) {
                lastUnits = sharedPref.getString(LAUNCH_UNITS, "");
                intent.putExtra("units_enum", lastUnits);
            }

            if (sharedPref.contains(LAUNCH_CLOCK_UNITS) && !(null != IntentExtras && IntentExtras.containsKey("time_format_enum"))) {
                lastTime = sharedPref.getString(LAUNCH_CLOCK_UNITS, "");
                intent.putExtra("time_format_enum", lastTime);
            }

            if (sharedPref.contains(LAUNCH_LOGLEVEL) && !(null != IntentExtras && IntentExtras.containsKey("logLevel"))) {
                lastLogLevel = sharedPref.getString(LAUNCH_LOGLEVEL, "");
                intent.putExtra("logLevel", lastLogLevel);
            }

            if (sharedPref.contains(LAUNCH_OVERHEAD) && !(null != IntentExtras && IntentExtras.containsKey("overhead"))) {
                lastOverhead = sharedPref.getBoolean(LAUNCH_OVERHEAD, false);
                intent.putExtra("overhead", lastOverhead);
            }

            if (sharedPref.contains(LAUNCH_INTERACTIVE) && !(null != IntentExtras && IntentExtras.containsKey("interactive"))) {
                lastInteractive = sharedPref.getBoolean(LAUNCH_INTERACTIVE, false);
                intent.putExtra("interactive", lastInteractive);
            }

            if (intent != null && null != intent.getExtras()) {
                Log.d(TAG, "Loading Prefs = " + intent.getExtras().toString());
            }
            // Bundle reader must be recreated
            IntentExtras = intent.getExtras();
        }

        if( null != IntentExtras )
        {
            String sLang = IntentExtras.getString("lan", "");
            StateChangeListener.Scenes newScene;
            newScene = processModeId(intent);

            String sLangKey = null == sLang ? "" : sLang; // don't pass null to provider functions
            LanguageInfo liNewLang = NativeInterface.createLanguageInfo(sLangKey, 0, 0);
            if( null != liNewLang && sLangKey != "" )
            {
                liNewLang.getThreeLetters( );
            }

            // On DEU the overhead language is set at launch even when no lan was given, using
            // whatever createLanguageInfo returns for the key.
            if( null != liNewLang && HardwareCapabilities.isDEU() )
            {
                Log.d(TAG, "processIntentData Overriding Language %s", liNewLang.getName());
                NativeInterface.setOverheadLanguageId(liNewLang.getLangId());
            }

            String sNewUnits = null == intent.getStringExtra("units_enum") ? "" : intent.getStringExtra("units_enum");
            String sNewTime = null == intent.getStringExtra("time_format_enum") ? "" : intent.getStringExtra("time_format_enum");

            // Units map eEnglish to 0, eMetric to 1, eVari to 2 and eNautical to 3, and clock maps
            // eHour24 to 0, eHour12 to 1 and eVari to 2; anything else gives -1. The value 2 means
            // vari, which handleDEUUnitsChange handles on DEU.
            int units = -1;	// Unknown / Don't Care
            if( sNewUnits.equals( "eEnglish" ) )
                units = 0;
            else if( sNewUnits.equals( "eMetric" ) )
                units = 1;
            else if( sNewUnits.equals( "eVari" ) )
                units = 2;
            else if ( sNewUnits.equals( "eNautical" ) )
                units = 3;

            int time = -1;	// Unknown / Don't Care
            if( sNewTime.equals( "eHour24" ) )
                time = 0;
            else if( sNewTime.equals( "eHour12" ) )
                time = 1;
            else if( sNewTime.equals( "eVari" ) )
                time = 2;

            String logLevel = IntentExtras.getString("logLevel", "");

            boolean windowed = IntentExtras.getBoolean("windowed", false);

            boolean overhead = false;

            // overhead may arrive as a Boolean or as a String
            Object overheadObj = IntentExtras.get("overhead");
            // A String overhead value goes through Boolean.parseBoolean, so only "true", in any
            // letter case, gives true.
            if( null != overheadObj && (overheadObj instanceof Boolean) )
                overhead = IntentExtras.getBoolean("overhead", false);
            else if( null != overheadObj && (overheadObj instanceof String) )
            {
                String overheadStr = intent.getStringExtra("overhead");
                if( null != overheadStr ) overhead = Boolean.parseBoolean( overheadStr );
            }

            boolean pause = IntentExtras.getBoolean("pause", false);

            boolean apSync = IntentExtras.getBoolean("apsync", false);

            boolean is2D = IntentExtras.getBoolean("2D", false);

            int clientId = IntentExtras.getInt( "client_id", 0 );

            // Also sets _initCfg's client id lookup keys when both keys can be read.
            getClientIdKeys( IntentExtras );

            // autoplay sync implies overhead
            if( apSync ) overhead = true;

            // if we are launching windowed, then shut off interactive
            if( windowed )
                overhead = true;

            // interactive may arrive as a Boolean or as a String
            Object interactiveObj = IntentExtras.get("interactive");
            // Resolution order: overhead, including overhead forced by apsync or windowed, turns
            // interactive off; otherwise a Boolean or String value is used, and a missing key
            // means interactive. Example: windowed=true with interactive=true gives overhead true
            // and interactive false.
            boolean interactive = false;
            if( overhead ) // overhead is never interactive
                interactive = false;
            else if( null != interactiveObj && (interactiveObj instanceof Boolean) )
                interactive = IntentExtras.getBoolean("interactive", true);
            else if( null != interactiveObj && (interactiveObj instanceof String) )
            {
                String interactiveStr = intent.getStringExtra("interactive");
                if( null != interactiveStr ) interactive = Boolean.parseBoolean( interactiveStr );
            }
            else	interactive = true; // defaults interactive if not found

            intent.getBooleanExtra("ticker_top",false);
            intent.getBooleanExtra("hide_menu",false);
            // A non-zero flt_sim value selects a flight simulator profile; 0 leaves the profile
            // unset.
            int nFSS = intent.getIntExtra("flt_sim", 0);
            if( 0 != nFSS )
            {
                NativeInterface.setFlightSimProfile(nFSS);
            }

            Log.d(TAG, String.format(Locale.US, "Airshow has been launched with interactivity = %b and overhead=%b and apsync=%b and lan=%s", interactive, overhead, apSync, sLang), false);

            _initCfg.setInteractiveEnabled( interactive );
            _initCfg.setOverhead( overhead );
            _initCfg.setAutoplaySyncEnabled( apSync );
            _initCfg.setWindowed(windowed);
            _initCfg.setPauseOnExit(pause);
            _initCfg.set2D(is2D);
            _initCfg.setClientId(clientId);
            // Units and time stay -1 when they were not given, and an Unknown scene leaves the
            // default start.
            _initCfg.setStartPerspective(newScene, units, time);
            _initCfg.setLogLevelIntent(logLevel);
            _initCfg.setLanguageIntent(sLang);

            // The values stored are the resolved ones, so the saved overhead and interactive flags
            // include what apsync and windowed forced.
            saveIntentIntoUserPref(sLang, newScene, sNewUnits, sNewTime, units, time, logLevel, interactive, overhead);

            // On DEU, units and clock are also applied now, which may start the vari toggle timer
            // before StateEngine is ready.
            if( HardwareCapabilities.isDEU() )
            {
                handleDEUUnitsChange(units, time);
            }
        }
    }

    /**
     * Stores the resolved launch settings so the next DEU or SIU launch without extras reuses
     * them. A value that was not given removes its key, so an older saved setting does not come
     * back; interactive and overhead are always written.
     */
    private void saveIntentIntoUserPref(String sLang, StateChangeListener.Scenes newScene,
                                        String sNewUnits, String sNewTime, int units, int time,
                                        String logLevel, boolean interactive, boolean overhead)
    {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(LAUNCH_INTENTS_EXIST, true);

        if (newScene != StateChangeListener.Scenes.Unknown)
            editor.putInt(LAUNCH_SCENE, newScene.getValue());
        else
            editor.remove(LAUNCH_SCENE);

        if (sLang != null && !sLang.isEmpty())
            editor.putString(LAUNCH_LANG, sLang);
        else
            editor.remove(LAUNCH_LANG);

        if (units != -1)
            editor.putString(LAUNCH_UNITS, sNewUnits);
        else
            editor.remove(LAUNCH_UNITS);

        if (time != -1)
            editor.putString(LAUNCH_CLOCK_UNITS, sNewTime);
        else
            editor.remove(LAUNCH_CLOCK_UNITS);

        editor.putBoolean(LAUNCH_INTERACTIVE, interactive);
        editor.putBoolean(LAUNCH_OVERHEAD, overhead);

        if (!logLevel.isEmpty())
            editor.putString(LAUNCH_LOGLEVEL, logLevel);
        else
            editor.remove(LAUNCH_LOGLEVEL);

        // Builds a debug log of the stored preferences; getAll reads the stored values before this
        // edit is committed.
        StringBuilder builder = new StringBuilder();
        builder.append("Saving Prefs keys = {");
        for ( Object key : sharedPref.getAll().keySet().toArray() )
            builder.append( key + ";" );
        builder.append("} values = {");
        for ( Object value : sharedPref.getAll().values() )
            builder.append( value + ";" );
        builder.append("}");

        Log.d(TAG, builder.toString());

        // commit writes synchronously, so the settings are on disk before startup continues.
        editor.commit();
    }

    /**
     * Decides whether a runtime modeId would change what is showing. A specific scene counts as a
     * change when it differs from the current scene or when either autoplay mode is running. A
     * request for None, which is autoplay, counts only when the view is interactive or in command
     * center.
     */
    private boolean willIntentChangeMode( Intent intent )
    {
        if (!intent.hasExtra("modeId")) return false;

        // A String modeId reads as -1 here, because getIntExtra returns the default for a value
        // that is not an Integer.
        int nModeId          = intent.getIntExtra("modeId", -1);
        int nCustomModeID    = NativeInterface.getCustomModeId();
        StateChangeListener.ViewModes viewMode = StateEngine.getViewMode();
        StateChangeListener.Scenes currentScene =  StateEngine.getCurrentScene();
        StateChangeListener.Scenes requestScene = StateChangeListener.Scenes.fromModeId(nModeId);

        if ( requestScene != StateChangeListener.Scenes.None ) {
            return currentScene != requestScene
                    || viewMode == StateChangeListener.ViewModes.Inseat_Autoplay
                    || viewMode == StateChangeListener.ViewModes.Overhead_Autoplay;
        } else if ( requestScene == StateChangeListener.Scenes.None ) {
            return viewMode == StateChangeListener.ViewModes.Interactive
                    || viewMode == StateChangeListener.ViewModes.CommandCenter ;
        } else if (requestScene == StateChangeListener.Scenes.Unknown) {
            // Must be a custom mode
            return nCustomModeID != nModeId;
        }

        return false;
    }

    /**
     * Handles an intent that arrives while the app is running. It logs every extra, then stores
     * scene, language, units, clock and log level in static fields for processIntentData, and
     * calls MainApp.suppressRestartOnResume.
     */
    private void processRuntimeIntent( Intent intent )
    {
        Bundle lcExtras = intent.getExtras();
        if( null != lcExtras )
        {
            Set<String> lcKeys = lcExtras.keySet();
            for (String key: lcKeys)
            {
                Object valObj = lcExtras.get(key);
                key = null == key ? "null" : key;
                valObj = null == valObj ? "null" : valObj;
                // Nulls are replaced with the text null so building the log line never
                // dereferences a null value.
                Log.d(TAG, String.format("****** ProcessIntents RUNTIME - %s %s (%s)", key, valObj.toString(), valObj.getClass().getName()));
            }
        }

        if( null != IntentExtras )
        {
            Log.d(TAG, "ProcessIntents Extras!=null %s", intent.getIntExtra("modeId", -1));
            String sLang = IntentExtras.getString("lan", "");

            StateChangeListener.Scenes newScene;
            newScene = processModeId(intent);

            // Only handle the modeId if it is going to change the mode. Otherwise, ignore.
            if (!willIntentChangeMode(intent)) newScene = StateChangeListener.Scenes.Unknown;

            m_newScene = newScene;

            // For a real scene change, DEU autoplay scene changes are allowed only when the
            // request is for autoplay (None), and the expected scene is recorded for MainApp.
            if( m_newScene != StateChangeListener.Scenes.Unknown )
            {
                synchronized( MainApp.getDEUAllowAutoplaySceneChange() )
                {
                    MainApp.setDEUAllowAutoplaySceneChange( m_newScene == StateChangeListener.Scenes.None );
                    MainApp.setDEUExpectedScene( m_newScene );
                }
            }

            if( null == sLang ) sLang = ""; // don't pass null to provider functions
            LanguageInfo liNewLang = NativeInterface.createLanguageInfo(sLang, 0, 0);
            // A recognised language is stored as its three-letter code. An empty lan leaves
            // m_sNewLang empty, which processIntentData treats as no change.
            if( null != liNewLang && ! sLang.isEmpty() )
            {
                sLang = liNewLang.getThreeLetters();
            }
            m_sNewLang = sLang; // applied later by processIntentData()

            if( null != liNewLang && HardwareCapabilities.isDEU() )
            {
                Log.d(TAG, "processIntentData Overriding Language %s", liNewLang.getName());
                NativeInterface.setOverheadLanguageId(liNewLang.getLangId());
            }

            String sNewUnits = null == intent.getStringExtra("units_enum") ? "" : intent.getStringExtra("units_enum");
            String sNewTime = null == intent.getStringExtra("time_format_enum") ? "" : intent.getStringExtra("time_format_enum");

            // Uses the same mappings as at startup: units eEnglish 0, eMetric 1, eVari 2,
            // eNautical 3, clock eHour24 0, eHour12 1, eVari 2, and -1 otherwise.
            m_iNewUnits = sNewUnits.equals( "eEnglish" ) ? 0 : (sNewUnits.equals( "eMetric" ) ? 1 : (sNewUnits.equals( "eVari" ) ? 2 : (sNewUnits.equals( "eNautical" ) ? 3 : -1 )));

            m_iNewTime = sNewTime.equals( "eHour24" ) ? 0 : (sNewTime.equals( "eHour12" ) ? 1 : (sNewTime.equals( "eVari" ) ? 2 : -1 ));
            m_logLevelIntent = IntentExtras.getString("logLevel", "");

            Log.d(TAG, "Received intent with modeId=%s lan=%s units=%d time=%d", m_newScene.toVenueModeId(), m_sNewLang, m_iNewUnits, m_iNewTime);

            MainApp.suppressRestartOnResume();
        }
    }

    //
    // Applies the settings of the last runtime intent. Must be called after MainApp is created.
    //
    public void processIntentData()
    {
        // Applies the values stored by processRuntimeIntent in a fixed order: log level, language
        // with clock and units folded into the native config, units and clock, the language
        // setting, then the scene. It ends with a StateEngine update and a menu or view refresh,
        // and it dereferences _mainApp, so it must run after onCompletion.
        Log.d(TAG, "processIntentData Top");

        if( null != m_logLevelIntent && ! m_logLevelIntent.isEmpty())
        {
            MainInitializer.setLogLevelIntent(m_logLevelIntent);
            Log.setLogLevel(m_logLevelIntent);
            NativeInterface.setLogLevel(m_logLevelIntent);
        }

        if( null != m_sNewLang && ! m_sNewLang.isEmpty() )
        {
            MainInitializer.setLanguageIntent(m_sNewLang);
            LanguageInfo liLanguage;
            // Units or clock not given in the intent fall back to the current settings, so a
            // language change keeps them; for example, a lan-only intent with units setting 1
            // passes 1.
            int nTimeFmt = m_iNewTime != -1 ? m_iNewTime : StateEngine.getClockUnitsSetting();
            int nUnits   = m_iNewUnits != -1 ? m_iNewUnits : StateEngine.getUnitsSetting();
            liLanguage = NativeInterface.setConfig(m_sNewLang, nTimeFmt, nUnits);
            LanguageUtilities.init(liLanguage);
            if( HardwareCapabilities.isDEU() )
            {
                if( StateEngine.isOverheadAutoplay() )
                {
                    Log.d(TAG, "processIntentData Overriding Language %s", liLanguage.getName());
                    NativeInterface.setOverheadLanguageId(liLanguage.getLangId());
                }
            }
        }

        // DEU routes units and clock through handleDEUUnitsChange, so the vari value 2 starts the
        // toggle timer. Other devices apply 0, 1 or 2 directly, and -1 leaves a setting unchanged.
        if( HardwareCapabilities.isDEU() )
        {
            handleDEUUnitsChange(m_iNewUnits, m_iNewTime);
        }
        else
        {
            if( m_iNewTime != -1  )
                StateEngine.setClockUnitsSetting( m_iNewTime, true);
            if( m_iNewUnits != -1 )
                StateEngine.setUnitsSetting(m_iNewUnits, true);
        }

        if( null != m_sNewLang && ! m_sNewLang.isEmpty() )
        {
            StateEngine.setLanguage3LettSetting(m_sNewLang, true);
        }

        StateEngine.setScripting(true, true);

        // A scene change sets the start perspective and refreshes the menu; without one, only the
        // view is refreshed.
        if( m_newScene != StateChangeListener.Scenes.Unknown )
        {
            MainInitializer.setStartPerspective( m_newScene );
            // Command center gets its own view mode, a DEU FlightPreview request goes through
            // updateDEUPerspective, and other scenes switch to interactive mode first. None
            // selects overhead or in-seat autoplay from MainApp's autoplay type.
            if (m_newScene != StateChangeListener.Scenes.None)
            {
                if( m_newScene == StateChangeListener.Scenes.CommandCenter )
                {
                    StateEngine.setPerspective(StateChangeListener.Scenes.CommandCenter, StateChangeListener.ViewModes.CommandCenter);
                }
                else if( ! updateDEUPerspective( m_newScene ) )
                {
                    StateEngine.setViewMode(StateChangeListener.ViewModes.Interactive);
                    StateEngine.setPerspective(m_newScene, StateChangeListener.ViewModes.Interactive);
                }
            }
            else
                StateEngine.setPerspective(StateChangeListener.Scenes.None, MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay ?
                        StateChangeListener.ViewModes.Overhead_Autoplay : StateChangeListener.ViewModes.Inseat_Autoplay );

            StateEngine.updateStateChange();
            _mainApp.refreshMenu( true );
        }
        else
        {
            StateEngine.updateStateChange();
            _mainApp.refreshView();
        }

        com.galtebex.asxi.airshowlib.util.Log.state();
    }

    /**
     * Resets IntentExtras to this intent's extras before either path reads them. bRuntime false
     * means the launch intent from onCreate; true means an intent from onNewIntent.
     */
    public void ProcessIntents( Intent intent, Boolean bRuntime)
    {
        Log.d(TAG, "ProcessIntents TOP %b", bRuntime);

        // Extras are used to turn on Interactive and Overhead mode. Or any startup parameters
        //  that the site wants to set.
        IntentExtras = intent.getExtras();
        if( ! bRuntime )
        {
            processStartupIntent( intent );
        }
        else
        {
            processRuntimeIntent( intent );
        }
    }

    /**
     * Period in milliseconds between vari toggles, also used as the first delay.
     */
    int getVarUnitUpdateInterval()
    {
        return 5000;
    }

    /**
     * While vari mode is running, restarts the 5-second countdown so the next toggle comes a full
     * interval after this call; otherwise it does nothing.
     */
    public void restartDEUUnitsChange()
    {
        if( bVarUnitUpdateHandlerRunning )
        {
            varUnitUpdateHandler.removeCallbacksAndMessages( null );
            varUnitUpdateHandler.postDelayed(varUnitUpdateRunnable, getVarUnitUpdateInterval()); // run once after delay
        }
    }

    Handler varUnitUpdateHandler = new Handler();
    /**
     * Runs every interval while vari mode is on: each vari setting flips between 0 and 1, the
     * state is updated and VariStateNotifier is told. While StateEngine is not ready or the splash
     * is still up, it only reschedules itself.
     */
    final Runnable varUnitUpdateRunnable = new Runnable() {
        public void run() {

            if( StateEngine.isReady() && MainApp.splashIsRemoved() )
            {
                // A setting of 0 becomes 1 and any other value becomes 0. A setting not in vari
                // mode is left alone, but its computed value of 0 is still passed to doNotify.
                boolean bSetGuideUnitsToggle = bVarUnits && StateEngine.getUnitsSetting() == 0;
                boolean bSetWcUnitsToggle = bVarTime && StateEngine.getClockUnitsSetting() == 0;
                int nNewUnitsSetting = bSetGuideUnitsToggle ? 1 : 0;
                int nNewTimeDateSetting = bSetWcUnitsToggle ? 1 : 0;

                if( bVarUnits )
                {
                    StateEngine.setUnitsSetting( nNewUnitsSetting, true );
                }

                if( bVarTime )
                {
                    StateEngine.setClockUnitsSetting( nNewTimeDateSetting, true );
                }

                if( bVarUnits || bVarTime )
                {
                    StateEngine.updateStateChange();
                }

                if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.FlightData)
                {
                    StateEngine.setPerspective(StateEngine.getCurrentScene(), StateEngine.getViewMode());
                }

                VariStateNotifier.doNotify( nNewUnitsSetting, nNewTimeDateSetting );

                // 2 = vari
                int nLogUnitsSetting = bVarUnits ? 2 : StateEngine.getUnitsSetting();
                // Logs 2 for a setting in vari mode instead of its current 0 or 1.
                int nLogTimeSetting = bVarTime   ? 2 : StateEngine.getClockUnitsSetting();

                Log.state( StateEngine.getCurrentScene(), LanguageUtilities.getCurrentLanguageInfo(), nLogUnitsSetting, nLogTimeSetting);

                // Reschedules itself; only removeCallbacksAndMessages, in handleDEUUnitsChange or
                // onDestroy, stops the loop.
                varUnitUpdateHandler.postDelayed(this, getVarUnitUpdateInterval());
            }
            else
            {
                varUnitUpdateHandler.postDelayed(this, getVarUnitUpdateInterval()); // reset timer, we'll call again later
            }
        }
    };

    // Vari mode toggles units and clock format on an interval
    boolean bVarUnits = false;
    /**
     * Set by handleDEUUnitsChange when units or clock is 2 (vari) and read by
     * varUnitUpdateRunnable on each tick.
     */
    boolean bVarTime = false;
    /**
     * Guards against posting the runnable twice, which would run two toggle loops side by side.
     */
    boolean bVarUnitUpdateHandlerRunning = false;

    /**
     * Applies DEU units and clock values. A value of 2 turns vari on for that setting, any other
     * value except -1 turns it off and applies the value if StateEngine is ready, and -1 leaves
     * that setting's mode unchanged. Starts the toggle timer when either setting is vari and stops
     * it when neither is, telling StateEngine about commanded vari mode each time the timer starts
     * or stops.
     */
    protected  void handleDEUUnitsChange(int units, int time)
    {
        if( units != -1 ) {
            if( units == 2 ) // vari
            {
                bVarUnits = true;
            }
            else
            {
                bVarUnits = false;

                // When StateEngine is not ready, the fixed value is not applied here; only vari
                // mode is turned off.
                if( StateEngine.isReady() ) {
                    StateEngine.setUnitsSetting(units, false);
                }
            }
        }

        if( time != -1 ) {
            if( time == 2 ) // vari
            {
                bVarTime = true;
            }
            else
            {
                bVarTime = false;
                if( StateEngine.isReady() ) {
                    StateEngine.setClockUnitsSetting( time, false);
                }
            }
        }

        if( bVarUnits || bVarTime )
        {
            if ( ! bVarUnitUpdateHandlerRunning )
            {
                varUnitUpdateHandler.postDelayed(varUnitUpdateRunnable, getVarUnitUpdateInterval()); // run once after delay
                bVarUnitUpdateHandlerRunning = true;

                StateEngine.setCommandedVariMode( true );
            }
        }
        else
        {
            if ( bVarUnitUpdateHandlerRunning )
            {
                varUnitUpdateHandler.removeCallbacksAndMessages( null );
                bVarUnitUpdateHandlerRunning = false;

                StateEngine.setCommandedVariMode( false );
            }
        }
    }

    /**
     * Acts only on DEU with a FlightPreview request: it reads current flight data and shows
     * MidFlight when the flight phase id is between 3 and 7 inclusive, FlightPreview otherwise,
     * and returns true. For anything else it returns false so the caller applies the scene itself.
     */
    public static boolean updateDEUPerspective( StateChangeListener.Scenes scene )
    {
        if ( HardwareCapabilities.isDEU() && StateChangeListener.Scenes.FlightPreview == scene )
        {
            FlightData data = new FlightData();
            data.update();
            int nFltPhaseId = data.getFlightPhaseId();

            StateChangeListener.Scenes scene_new = (nFltPhaseId >= 3 && nFltPhaseId <= 7) ? StateChangeListener.Scenes.MidFlight : StateChangeListener.Scenes.FlightPreview;
            StateEngine.setPerspective(scene_new, StateChangeListener.ViewModes.Interactive);

            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first so later getIntent calls, such as the one in the DEU restart path,
        // see this intent; the intent is then parsed as a runtime intent.
        setIntent(intent);

        super.onNewIntent(intent);

        ProcessIntents(intent, true);
    }

    // Listen for device orientation changes
    public static void listenForOrientationEvents(boolean bListen)
    {
        // Dereferences the static listener, which exists only after onCompletion.
        if(bListen)
            m_orientationEventListener.enable();
        else
            m_orientationEventListener.disable();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    /**
     * Forwards to MainApp and hides the bars again; before MainApp exists, it only clears
     * MainApp's pause flag.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "Airshow MainActivity onResume() called");

        super.onResume();

        if( null != _mainApp )
        {
            _mainApp.onResume();
            hideAndroidBarIfNeeded();
        }
        else
        {
            Log.d(TAG, "_mainApp is null");
            MainApp.setPauseFlag( false );
        }
    }

    /**
     * The pause flag is set even before MainApp exists.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "Airshow MainActivity onPause() called");

        super.onPause();

        if( null != _mainApp )
        {
            _mainApp.onPause();
        }

        MainApp.setPauseFlag( true );

    }

    /**
     * Disconnects listeners and the downloader stub. It also kills the process if a full-screen,
     * non-mobile launch stops before onCompletion has run, so the next launch starts in a fresh
     * process.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "Airshow MainActivity onStop() called");

        if( null != _mainApp )
        {
            _mainApp.onStop();
        }

        if( null != mBackgroundInitializerFragment )	// nulled at completion
        {
            mBackgroundInitializerFragment.removeProgressListener();
        }

        if( _initCfg.IsStandalone() && null != mDownloaderClientStub )
        {
            mDownloaderClientStub.disconnect(this);
        }

        if( ! _initCfg.isWindowed()
                && ! _initCfg.IsMobile()
                && ! _startupComplete
                )
        {
            Log.e(TAG, "MainActivity.onStop Calling finish()");
            finish();
            android.os.Process.killProcess( android.os.Process.myPid() );
        }

        super.onStop();
    }

    /**
     * Reconnects the downloader stub when the download screen is up, and picks up an initializer
     * result that arrived while the activity was stopped.
     */
    @Override
    protected void onStart()
    {
        Log.d(TAG, "MainActivity.onStart() TOP");

        super.onStart();

        if( _initCfg.IsStandalone() && null != mDownloaderClientStub )
        {
            mDownloaderClientStub.connect(this);
        }

        if (mBackgroundInitializerFragment != null) {
            checkCompletionStatus();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "Airshow MainActivity onRestart() called");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "Airshow MainActivity onConfigurationChanged() called");

        super.onConfigurationChanged(newConfig);

        if( null != _mainApp )
        {
            _mainApp.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Back is passed only to MainApp; super is not called, so back never finishes the activity by
     * itself.
     */
    @Override
    public void onBackPressed() {
        if ( null != _mainApp ) {
            _mainApp.onBackPressed();
        }
    }

    /**
     * Reports ROTATION_0 while the landscape screen is showing, otherwise the current portrait
     * side.
     */
    public int getCurrentDeviceRotation()
    {
        return ( m_nCurrentDeviceRotation == -1) ? Surface.ROTATION_0 : m_nCurrentDeviceRotation;
    }

    public void refreshMenu()
    {
        if (null != _mainApp)
        {
            _mainApp.refreshMenu();
        }
    }

    /**
     * After the reset to -1, the next reading in the landscape band does not call
     * displayPortraitScreen(false), and the next reading in a portrait band does switch screens.
     */
    public void resetOrientation()
    {
        // airshow calls this to set default orientation when exit portrait mode
        m_nCurrentDeviceRotation = -1;
    }

    /**
     * Until MainApp exists, every key event is consumed and dropped. Afterwards, down and up
     * events go only to MainApp, and any other action takes the default path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if( null == _mainApp )
            return true; // consume keys until MainApp exists

        int action = event.getAction();
        final int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN)
        {

            return _mainApp.onKeyDown(keyCode, event);
        }
        else if (action == KeyEvent.ACTION_UP)
        {

            return _mainApp.onKeyUp(keyCode, event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {

        // Stops the vari timer before MainApp is torn down, so no tick reaches StateEngine
        // afterwards.
        varUnitUpdateHandler.removeCallbacksAndMessages( null );

        if( null != _mainApp )
        {
            _mainApp.onDestroy();
        }

        // Releases the lock only if finishCreation took it.
        if( null != mcastLock && mcastLock.isHeld() )
        {
            mcastLock.release();
        }

        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private static final String CLOSE_COMMAND = "com.galtebex.asxi.airshow.CLOSE";

    /**
     * On CLOSE_COMMAND, removes the splash fragment and kills the process at once, without calling
     * finish or the normal teardown.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CLOSE_COMMAND)) {
                MainActivity.this.unregisterReceiver(broadcastReceiver);

                FragmentManager fragmentManager = getFragmentManager();
                mSplashScreenFragment = (SplashScreenFragment) fragmentManager.findFragmentByTag(TAG_SPLASH_SCREEN);
                if (mSplashScreenFragment != null) {
                    fragmentManager.beginTransaction().remove(mSplashScreenFragment).commit();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Keeps MainInitializer's window bounds at the view's size with the origin at 0,0, updating
     * them only when the size actually changed.
     */
    DynamicOnResizeListener mainViewResizeListener = new DynamicOnResizeListener() {
        @Override
        public void OnResize(int id, int width, int height, int oldWidth, int oldHeight) {
            Log.d(TAG, "MainActivity.OnResize(" + width + ", " + height + ")");
            if (oldWidth != width || oldHeight != height) {
                MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
            }
        }
    };

    /**
     * Hides the system bars unless running windowed.
     */
    @SuppressLint("InlinedApi")
    private void hideAndroidBarIfNeeded() {

        // The immersive flags used here need API 19; older devices keep their bars, and windowed
        // launches never change them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { return; }

        if( ! _initCfg.isWindowed() )
        {
            final View decorView = getWindow().getDecorView();

            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;

            // Interactive mode uses sticky immersive mode, where bars swiped in hide themselves
            // again, and the listener restores the full flag set one second after the sticky flag
            // is lost. Overhead mode uses plain hide flags and reapplies them two seconds after
            // the bars show.
            if( ! _initCfg.isOverhead() ) {
                // Interactive mode setup: sticky immersive
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                // Re-apply the flags after the system bars change
                decorView.setOnSystemUiVisibilityChangeListener
                        (new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int i) {
                                if ((i & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View decorView = getWindow().getDecorView();

                                            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                                            decorView.setSystemUiVisibility(flags);
                                        }
                                    }, 1000);
                                }
                            }
                        });
            } else {
                // Overhead mode setup: hide the bars again when they reappear
                decorView.setOnSystemUiVisibilityChangeListener
                        (new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int i) {
                                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View decorView = getWindow().getDecorView();

                                            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                    View.SYSTEM_UI_FLAG_FULLSCREEN;

                                            decorView.setSystemUiVisibility(flags);
                                        }
                                    }, 2000);
                                }
                            }
                        });
            }

            // Apply the flags to the instance
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Invoked when the window focus change.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Reads the cabin class and the first logical LRU type from the extras and strips surrounding
     * quotes. It maps the seat electronics names to Seat_Display, lowercases both values, and sets
     * them as _initCfg's lookup keys only when both are non-empty. Exceptions are logged, and the
     * finally block still sets the keys if both were filled before the exception.
     */
    private void getClientIdKeys(Bundle iExtras) {
        String cabinClass = "";
        String logical_lru_type = "";

        try {
            try {
                cabinClass = iExtras.getString("cabin_class_name", "");
                ArrayList<String> logicalLruTypes = iExtras.getStringArrayList("logical_lru_type");
                if (null != logicalLruTypes && !logicalLruTypes.isEmpty()) {
                    logical_lru_type = logicalLruTypes.get(0);
                // Example: a value of "Seat_Electronics_Box" in quotes loses the quotes, is mapped
                // to Seat_Display, and ends up as seat_display.
                if( logical_lru_type.indexOf('"') == 0 && logical_lru_type.lastIndexOf('"') == logical_lru_type.length()-1 )
                    logical_lru_type = logical_lru_type.substring(1, logical_lru_type.length() - 1); // strip quotes if present

                if( logical_lru_type.equalsIgnoreCase("Seat_Electronics_Box") ||
                        logical_lru_type.equalsIgnoreCase("Seat_Electronics" ) )
                {
                    logical_lru_type = "Seat_Display";
                }

                // Cabin class is cleaned only when an LRU type exists; without one, the keys are
                // never set anyway, since both must be non-empty.
                if( cabinClass.indexOf('"') == 0 && cabinClass.lastIndexOf('"') == cabinClass.length()-1 )
                    cabinClass = cabinClass.substring(1, cabinClass.length() - 1); // strip quotes if present

                logical_lru_type = logical_lru_type.toLowerCase();
                cabinClass = cabinClass.toLowerCase();
                } else {
                    Log.d(TAG, "key logical_lru_type is null or empty");
                }
                Log.d(TAG, "getClientIdKeys cabinClass[%s], lru[%s]", cabinClass, logical_lru_type);
            }
            catch( Exception ex ) {
                Log.e(TAG, "getClientIdKeys exception [%s]", ex.getMessage());
            }
        }
        finally
        {
            // set lookup keys
            if( ! cabinClass.isEmpty() && ! logical_lru_type.isEmpty() )
            {
                _initCfg.setClientIdLookupKeys( cabinClass, logical_lru_type );
            }
        }

        Log.d(TAG, "getClientIdKeys (B)");
    }

    /**
     * Checks the storage permission and requests it once if it is not granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkStoragePermission() {

        // On API 23 and later, asks for WRITE_EXTERNAL_STORAGE once; while a request is pending
        // nothing changes, so repeated calls do not stack dialogs. Below 23 the permission comes
        // with installation and is treated as granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");

                _storagePermissionGranted = true;
                _storagePermissionKnown = true;
                _storagePermissionPending = false;
            } else if (!_storagePermissionPending) {
                Log.e(TAG, "MainActivity.checkStoragePermission() checking permission");
                _pauseStartup = true;
                Log.v(TAG, "Permission is revoked");
                // The answer arrives later in onRequestPermissionsResult; known stays false here,
                // so onCreate returns.
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                _storagePermissionGranted = false;
                _storagePermissionKnown = false;
                _storagePermissionPending = true;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");

            _storagePermissionGranted = true;
            _storagePermissionKnown = true;
            _storagePermissionPending = false;
        }
    }

    /**
     * This method will get called when the user clicks the button for the permission.
     */
    @SuppressLint({ "CommitPrefEdits", "Commit" })
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any answer ends the wait. A grant recreates the activity so onCreate runs again and
        // finds the permission, while a denial or an empty result ends the process, as onCreate
        // does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
            _storagePermissionGranted = true;
        }

        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("storage_permission_pending", false);
        // commit writes at once, so the pending flag is cleared before recreate or the process
        // kill.
        editor.commit(); // Flush immediately

        // either the user has granted or denied permission:
        _storagePermissionKnown = true;
        _storagePermissionPending = false;
        // restart startup with the permission, or finish without it as onCreate does
        _pauseStartup = false;
        if (_storagePermissionGranted) recreate();
        else { finish(); android.os.Process.killProcess(android.os.Process.myPid()); }
    }

    /**
     * Returns null in this class, which lets finishCreation take the download path; the same value
     * is passed to the background initializer. A subclass can override it to supply other OBB
     * files, which skips the download.
     */
    protected File[] getNonStoreObbFiles() { return null; }
}
