/*
 * Checks that tilting the tablet makes the app draw its own portrait screen while both activities
 * stay locked to sensor landscape. The shadow accelerometer is in place before AppStart.start.
 * Each call to gravity() sends one reading and lets 1.5 s pass. The asserts then read the
 * orientation, the portrait layout and the GL layout's rotation, looking views up afresh so they
 * see what the last pose added or removed.
 */
package com.galtebex.asxi.airshowlib.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCTickerItemView;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Turning the tablet upright shows the portrait screen, either way up; turning it back leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class PortraitTest {
    /**
     * Set at the start of the test and read by gravity(), which needs both to build and send
     * events.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    @Test
    public void portraitScreenFollowsTheTablet() throws Exception {
        // the tablet has an accelerometer
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppStart.start(null);
        AppStart.run(1000);

        // the system keeps the window landscape: the app draws its own portrait screen
        for (Class<?> activity : new Class<?>[] { SplashScreenActivity.class, MainActivity.class }) {
            // Read from each activity's declared info: the window itself never turns, so the
            // portrait screen is drawn inside a landscape window.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), activity), 0).screenOrientation);
        }

        // gravity along the screen's long side: upright one way
        gravity(0, 9.8f, 0);
        // Gravity on +y gives 1, on -y gives 3 and on x gives 0, the landscape value.
        assertEquals(1, MainApp.getPortraitScreenOrientation());
        // texts() gathers every TextView's text, visible or not, so this checks that the layout
        // holds both cities, not that they are on screen.
        List<String> texts = texts(AppStart.find(MainApp.getMainView(), PortraitScreenLayout.class));
        assertTrue(texts.toString(), texts.contains("Los Angeles") && texts.contains("New York"));
        assertTrue(texts.contains("Time to destination"));
        // the upright 800x1280 box, turned about its centre, covers the 1280x800 screen
        View box = AppStart.find(MainApp.getMainView(), PortraitScreenLayout.class).getChildAt(0);
        // Centred on 1280x800, the 800x1280 box has left (1280-800)/2 = 240 and top (800-1280)/2 =
        // -240, so its right is 240+800 = 1040 and its bottom -240+1280 = 1040.
        assertEquals(new Rect(240, -240, 1040, 1040), new Rect(box.getLeft(), box.getTop(), box.getRight(), box.getBottom()));
        // a ticker row's label in the sheet's style, and its value apart from it
        CCTickerItemView row = AppStart.find(box, CCTickerItemView.class);
        assertEquals(0xff9fb3c8, ((TextView) row.getChildAt(0)).getCurrentTextColor());
        // The value starts past the label's right edge, so the two do not overlap.
        assertTrue(row.getChildAt(1).getLeft() > row.getChildAt(0).getRight());
        // The GL layout turns opposite ways for the two upright poses, -90 here and 90 below, and
        // back to 0 in landscape.
        assertEquals(-90, gl().getRotation(), 0);

        // the other way up
        gravity(0, -9.8f, 0);
        assertEquals(3, MainApp.getPortraitScreenOrientation());
        assertEquals(90, gl().getRotation(), 0);

        // lying flat tells nothing: the screen stays as it is
        gravity(0, 0, 9.8f);
        // Gravity straight through the screen picks no side, so the orientation from the last
        // pose, 3, stands.
        assertEquals(3, MainApp.getPortraitScreenOrientation());

        // back to landscape
        gravity(9.8f, 0, 0);
        assertEquals(0, MainApp.getPortraitScreenOrientation());
        // Back in landscape the portrait layout is no longer in the main view's tree.
        assertNull(AppStart.find(MainApp.getMainView(), PortraitScreenLayout.class));
        assertEquals(0, gl().getRotation(), 0);
    }

    /**
     * Sends one accelerometer reading, stamped with the current nanoTime, to the listeners on the
     * shadow manager, then lets 1500 ms pass before the caller's asserts.
     */
    private void gravity(float x, float y, float z) throws Exception {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
        AppStart.run(1500);
    }

    private static GLLayout gl() {
        return AppStart.find(MainApp.getMainView(), GLLayout.class);
    }

    /**
     * Walks the tree depth first, parents before children; a view that is neither a TextView nor a
     * ViewGroup adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
