package com.galtebex.asxi.airshowlib.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.MainWindow;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.Shown;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/** A windowed launch: the app shows its floating window instead of the activity, runs in it, and the
 *  window fades in, moves and fades out on the data another app sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class WindowedTest {
    @Test
    public void windowedLaunchShowsTheAppInTheWindowThatFadesAndMovesOnData() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<SplashScreenActivity> activity = AppStart.start(new Intent().putExtra("windowed", true));

        // Shown off screen, just smaller than it, instead of the activity, which finishes
        Window window = AppStart.window();
        assertNotNull(window);
        assertTrue(activity.get().isFinishing() && window.isAttachedToWindow());
        assertSame(window, MainApp.getMainView().getRootView());
        assertNotNull(AppStart.find(window, GLLayout.class));
        assertBounds(window, 1290, 810, 1270, 790);

        // The device turned to portrait: the finished activity's orientation listener does not act
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());

        // The app runs in it: flight data in the ticker, autoplay moving on to its next scene
        AppStart.run(1000);
        String ticker = Shown.texts(AppStart.find(window, TickerView.class));
        assertTrue(ticker, ticker.matches("\\d+:\\d\\d to arrival\\|[^|]+\\|[\\d,:]+\\|.*"));
        Scenes scene = StateEngine.getCurrentScene();
        AppStart.run(31000);
        assertNotEquals(scene, StateEngine.getCurrentScene());

        // Other apps can reach the window's service
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), MainWindow.class), 0).exported);

        // Larger than the screen: ignored
        send(MainWindow.FADE_IN_WINDOW, 100, 50, 1400, 400, 500);
        assertBounds(window, 1290, 810, 1270, 790);
        assertNull(fadeOverlay());

        // (Robolectric runs the frames of an animation at once, advancing the clock)
        send(MainWindow.FADE_IN_WINDOW, 100, 50, 640, 400, 500);
        assertBounds(window, 100, 50, 640, 400);
        View fade = fadeOverlay();
        assertEquals(View.GONE, fade.getVisibility());
        assertTrue(fade.getAnimation().hasEnded());

        send(MainWindow.MOVE_WINDOW, 300, 200, 0, 0, 400);
        assertBounds(window, 300, 200, 640, 400);
        assertEquals(300, MainInitializer.getWindowBounds().getX());
        send(MainWindow.MOVE_WINDOW, 20, 10, 0, 0, 0);
        assertBounds(window, 20, 10, 640, 400);
        assertEquals(20, MainInitializer.getWindowBounds().getX());

        // Frames stop here, so the fade-out stays under way: at its end the window would hide, and
        // in this TextureView build the app's onPause would end the process
        ShadowChoreographer.setPaused(true);
        send(MainWindow.FADE_OUT_WINDOW, 0, 0, 640, 400, 500);
        assertEquals(View.VISIBLE, fade.getVisibility());
        assertFalse(fade.getAnimation().hasEnded());
    }

    private static void assertBounds(Window window, int x, int y, int width, int height) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(x + "," + y + " " + width + "x" + height, p.x + "," + p.y + " " + p.width + "x" + p.height);
    }

    /** The layer the app fades the window's view with: a plain LinearLayout over the main view. */
    private static View fadeOverlay() {
        ViewGroup main = MainApp.getMainView();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i).getClass() == LinearLayout.class) return main.getChildAt(i);
        }
        return null;
    }

    /** Another app sends the window data, as StandOut windows do. */
    private static void send(int requestCode, int x, int y, int width, int height, int durationMs) {
        Bundle data = new Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("width", width);
        data.putInt("height", height);
        data.putInt("durationMs", durationMs);
        Class<? extends StandOutWindow> from = null;
        StandOutWindow.sendData(RuntimeEnvironment.getApplication(), MainWindow.class, StandOutWindow.DEFAULT_ID,
                requestCode, data, from, 0);
        AppStart.startServices();
    }

}
