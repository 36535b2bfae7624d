/*
 * Launches the splash activity with extras and checks the scene, view mode, units, clock format
 * and language they set in StateEngine and MainInitializer. It then delivers a second intent
 * through the same controller and shows that the intent takes effect only after a resume. Last, it
 * sends the CLOSE broadcast and checks through Robolectric's ShadowProcess that the app's own
 * process was killed.
 */
package com.galtebex.asxi.airshowlib.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** A launch with extras, a later intent applied on resume, and the CLOSE broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class IntentsTest {
    @Test
    public void intentsSetTheSceneUnitsAndClock() throws Exception {
        // the mode as text, a two-letter language, metric, 24 hours
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("modeId", "1012").putExtra("lan", "en").putExtra("units_enum", "eMetric")
                .putExtra("time_format_enum", "eHour24");
        // The controller is kept so that the later intent and the resume go to this same activity.
        ActivityController<SplashScreenActivity> controller = AppStart.start(launch);
        AppStart.run(1000);
        assertEquals(Scenes.TotalRoute, StateEngine.getCurrentScene());
        assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
        // eMetric reads as units setting 1, and eHour24 as clock setting 0.
        assertEquals(1, StateEngine.getUnitsSetting());
        assertEquals(0, StateEngine.getClockUnitsSetting());
        // The two-letter code en comes out as the three-letter eng.
        assertEquals("eng", MainInitializer.getLanguageIntent());

        // a later intent: the mode as a number, English units, a clock format that does not exist;
        // kept by onNewIntent and applied on the next onResume
        controller.newIntent(new Intent().putExtra("modeId", 1057).putExtra("units_enum", "eEnglish")
                .putExtra("time_format_enum", "eHour36"));
        AppStart.run(500);
        // Still the launch's scene: mode 1057 has not been applied before the resume.
        assertEquals(Scenes.TotalRoute, StateEngine.getCurrentScene());
        controller.resume();
        AppStart.run(1500);
        assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
        assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
        // eEnglish reads as units setting 0.
        assertEquals(0, StateEngine.getUnitsSetting());
        // eHour36 matches no format name, so the clock keeps the 0 set at launch.
        assertEquals(0, StateEngine.getClockUnitsSetting());

        // CLOSE ends the process
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galtebex.asxi.airshow.CLOSE"));
        AppStart.run(500);
        // ShadowProcess records the kill rather than ending the test's process, so the assertion
        // can run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
