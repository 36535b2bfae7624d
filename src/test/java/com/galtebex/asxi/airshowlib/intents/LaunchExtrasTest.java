/*
 * Starts the splash activity with an accelerometer registered and text-valued extras, then checks
 * that a non-interactive launch gives in-seat autoplay with no quick select menu. It feeds gravity
 * readings to check the portrait flag. It then calls ProcessIntents directly on the running
 * activity for a series of intents and reads each result back from MainInitializer or MainApp.
 * Every later check therefore depends on the activity kept from the first launch.
 */
package com.galtebex.asxi.airshowlib.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.AutoplayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** How ProcessIntents reads launch extras, and a launch without interaction. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class LaunchExtrasTest {
    private SplashScreenActivity activity;

    @Test
    public void launchExtrasFollowTheirRules() throws Exception {
        // The accelerometer is added before the launch so the sensor is present when the activity
        // starts; sendSensorEventToListeners later reaches whatever listeners were registered on
        // it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        // "interactive" as text; an empty units extra
        activity = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("interactive", "false").putExtra("units_enum", "")).get();
        AppStart.run(1000);
        assertFalse(MainInitializer.isInteractiveEnabled());
        assertEquals(AutoplayType.InSeatAutoplay, MainApp.getAutoplayType());
        // An empty units extra gives -1, the same value later seen for unit names that match
        // nothing.
        assertEquals(-1, MainInitializer.getStartUnits());
        assertNull(MainApp.getQuickSelectMenu());

        // without quick select buttons the portrait screen still comes and goes
        for (float[] g : new float[][] { { 0, 9.8f, 0 }, { 9.8f, 0, 0 } }) {
            // Gravity of 9.8 along y, { 0, 9.8, 0 }, gives portrait flag 1; along x, { 9.8, 0, 0
            // }, it gives 0.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(g).setTimestamp(System.nanoTime()).build());
            AppStart.run(1500);
            assertEquals(g[0] == 0 ? 1 : 0, MainApp.getPortraitScreenOrientation());
        }

        // the mode: a number, text that is no number, the autoplay mode, a mode the content lacks
        assertEquals(Scenes.TimeZoneGlobe, launch(new Intent().putExtra("modeId", 1095)));
        // Text that does not parse as a number gives Unknown, as does the number 4242 below; 1064
        // given as text parses, yet yields None.
        assertEquals(Scenes.Unknown, launch(new Intent().putExtra("modeId", "twelve")));
        assertEquals(Scenes.None, launch(new Intent().putExtra("modeId", "1064")));
        assertEquals(Scenes.Unknown, launch(new Intent().putExtra("modeId", 4242)));

        // interactive unless told otherwise; overhead (also as text), autoplay sync and windowed never are
        launch(new Intent().putExtra("lan", "en"));
        assertTrue(MainInitializer.isInteractiveEnabled());
        assertFalse(MainApp.getInitCfg().isOverhead());
        // A boolean false turns interaction off just as the text "false" did at launch.
        launch(new Intent().putExtra("interactive", false));
        assertFalse(MainInitializer.isInteractiveEnabled());
        // Overhead wins over interactive: even with interactive true, overhead given as the text
        // "true" leaves interaction off.
        launch(new Intent().putExtra("interactive", true).putExtra("overhead", "true"));
        assertFalse(MainInitializer.isInteractiveEnabled());
        assertTrue(MainApp.getInitCfg().isOverhead());
        // apsync alone also sets overhead, and so interaction is off.
        launch(new Intent().putExtra("apsync", true));
        assertTrue(MainApp.getInitCfg().isAutoplaySyncEnabled() && MainApp.getInitCfg().isOverhead());
        assertFalse(MainInitializer.isInteractiveEnabled());
        // windowed also sets overhead; pause is read as pause on exit.
        launch(new Intent().putExtra("windowed", true).putExtra("pause", true));
        assertTrue(MainApp.getInitCfg().isWindowed() && MainApp.getInitCfg().isOverhead());
        assertTrue(MainApp.getInitCfg().isPauseOnExit());

        // units and clock by their names; other names leave them as they are
        launch(new Intent().putExtra("units_enum", "eNautical").putExtra("time_format_enum", "eHour12"));
        assertEquals(3, MainInitializer.getStartUnits());
        assertEquals(1, MainInitializer.getStartClockUnits());
        // eVari is a name for both extras and reads as 2 for each.
        launch(new Intent().putExtra("units_enum", "eVari").putExtra("time_format_enum", "eVari"));
        assertEquals(2, MainInitializer.getStartUnits());
        assertEquals(2, MainInitializer.getStartClockUnits());
        // metric and 24, which are not among the names above, give -1.
        launch(new Intent().putExtra("units_enum", "metric").putExtra("time_format_enum", "24"));
        assertEquals(-1, MainInitializer.getStartUnits());
        assertEquals(-1, MainInitializer.getStartClockUnits());
    }

    /** The launch extras read as at start; the start scene they give. */
    private Scenes launch(Intent intent) {
        // Calls the activity's own extras handler on the running activity instead of starting a
        // new one; the start scene it picks is read back from MainInitializer.
        activity.ProcessIntents(intent, false);
        return MainInitializer.getStartPerspective();
    }
}
