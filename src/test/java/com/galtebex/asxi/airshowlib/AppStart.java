package com.galtebex.asxi.airshowlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshow3.BuildConfig;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLTextureView;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * The host's part of a start under Robolectric, and no more: the store puts the expansion file in
 * the app's OBB folder (for the windowed mode the unit puts its resolution map in the files folder),
 * the user grants what is asked at install, the system launches the launcher activity (and the
 * services it asks for: StandOut's, for the window) and hands the GL view its surface; time
 * passes. Everything else is the app's own code.
 */
public final class AppStart {
    /** The screen that the content is made for (its folder 1280x800): a landscape tablet. */
    public static final String SCREEN = "w1280dp-h800dp-xlarge-land-mdpi";

    private static View surfaceHandedTo;
    private static ServiceController<MainWindow> service;
    private static int starts;
    /** The app keeps its state in statics: one start per JVM, that is per test class. */
    private static boolean started;

    private AppStart() {}

    /** The device's shared storage, mounted. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** The expansion file that the build packed, in the folder where the store puts it. */
    public static void installExpansionFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mountStorage();
        String name = "main." + BuildConfig.VERSION_CODE + "." + app.getPackageName() + ".obb";
        File obb = new File(System.getProperty("build.dir", "target"), "obb/" + name);
        app.getObbDir().mkdirs();
        Files.copy(obb.toPath(), new File(app.getObbDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The content and configuration as the start prepares them, for tests of the rules that rest
     *  on them without a start. */
    public static void prepareContent() throws Exception {
        installExpansionFile();
        Application app = RuntimeEnvironment.getApplication();
        File obb = new File(app.getObbDir(), "main." + BuildConfig.VERSION_CODE + "." + app.getPackageName() + ".obb");
        SystemUtilities.Init(app, false, false);
        NativeInterface.initContentRequestor(SystemUtilities.getLocalFilesFolder(), SystemUtilities.getLocalCacheFolder(), "",
                0, obb.getPath(), false);
        // MainInitializer keeps the parsed custom.xml with no setter
        Field config = MainInitializer.class.getDeclaredField("_customConfig");
        config.setAccessible(true);
        config.set(null, SystemUtilities.buildConfigObjectModel(null));
        LanguageUtilities.init(NativeInterface.setConfig("eng", 1, 0));
    }

    /** The unit's resolution map (src/main/files), in the app's files folder where the unit keeps it;
     *  after installExpansionFile, which mounts the storage. */
    private static void installResolutionMap() throws Exception {
        File map = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "asxi/config/resolution_map.xml");
        map.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("basedir", "."), "src/main/files/asxi/config/resolution_map.xml").toPath(),
                map.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** What a user grants when the app asks. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    /** Installs, launches the launcher activity with the intent given (or none) and runs until the
     *  main screen (or with the extra windowed=true, the window) is up: splash gone, GL ready,
     *  flight data valid. */
    public static ActivityController<SplashScreenActivity> start(Intent intent) throws Exception {
        if (started) throw new IllegalStateException("one start per test class");
        started = true;
        installExpansionFile();
        if (intent != null && intent.getBooleanExtra("windowed", false)) installResolutionMap();
        grantPermissions();
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        waitForMainScreen();
        return controller;
    }

    /** Runs the app until its main screen (or window) is up. */
    public static void waitForMainScreen() throws InterruptedException {
        // a slow machine takes longer in real time: give its threads up to a minute
        for (long end = System.currentTimeMillis() + 60000; !mainScreenUp() && System.currentTimeMillis() < end; ) {
            startServices();
            handSurfaceToGLView();
            run(100);
        }
        if (!mainScreenUp()) {
            throw new AssertionError("main screen not up: splash removed " + MainApp.splashIsRemoved()
                    + ", flight data " + StateEngine.getFlightDataStatus());
        }
    }

    public static boolean mainScreenUp() {
        return MainApp.getMainApp() != null && MainApp.splashIsRemoved()
                && (MainApp.getActivity() == null // windowed
                    || MainApp.getActivity().getFragmentManager().findFragmentByTag(MainActivity.TAG_SPLASH_SCREEN) == null)
                && StateEngine.getFlightDataStatus() == StateChangeListener.FlightDataStatus.OK;
    }

    /** Lets the app run: its threads in real time, its handlers on the main looper's clock. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The system starts the services that the app asked for (StandOut's, for the window). */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(MainWindow.class, i).create();
            service.withIntent(i).startCommand(0, ++starts);
        }
    }

    /** The app's floating window, once shown, or null. */
    public static Window window() {
        return MainWindow.getMainWindow() == null ? null : MainWindow.getMainWindow().getWindow(StandOutWindow.DEFAULT_ID);
    }

    /** The system hands a TextureView its surface once the view is laid out in a window. */
    private static void handSurfaceToGLView() {
        if (MainApp.getMainView() == null) return;
        GLTextureView view = find(MainApp.getMainView().getRootView(), GLTextureView.class);
        if (view != null && view != surfaceHandedTo && view.getSurfaceTextureListener() != null) {
            surfaceHandedTo = view;
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false),
                    Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        }
    }

    /** The first view of the type given in the tree under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
