/*
 * Opens the hidden settings the way a user does, by clicking the settings menu header three times,
 * and then switches between their pages. The settings menu is reached by tapping an image button
 * on the main view. Header clicks are spaced by running the app's clock between them, and the test
 * checks which spacing counts as the gesture. The hidden settings open on the flight demo page,
 * and their radio buttons show one page at a time.
 */
package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static com.galtebex.asxi.airshowlib.diag.Hidden.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.SettingsMenu;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Three taps on the settings menu's header open the hidden settings, whose buttons switch its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class HiddenSettingsTest {
    /**
     * Clicks the view directly, without tap's shown and enabled check, and runs the app for apart
     * ms after each click, so consecutive clicks are apart ms apart.
     */
    private static void tapHeader(View header, int times, long apart) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            header.performClick();
            AppStart.run(apart);
        }
    }

    @Test
    public void threeTapsOnTheSettingsHeaderOpenThePages() throws Exception {
        AppStart.start(null);
        View root = Hidden.root();
        // the quick select's settings button: the last image button on the main view
        ViewGroup main = (ViewGroup) MainApp.getMainView();
        View settingsButton = null;
        // The loop overwrites settingsButton on each match, so the last image button among the
        // direct children wins; if there is none, it stays null and tap throws.
        for (int i = 0; i < main.getChildCount(); i++)
            if (main.getChildAt(i) instanceof ImageButton) settingsButton = main.getChildAt(i);
        tap(settingsButton);
        SettingsMenu settings = AppStart.find(root, SettingsMenu.class);
        assertTrue(settings.isShown());
        View header = root.findViewById(R.id.text_st_header);

        // taps too quick after one another are only taps
        tapHeader(header, 3, 100);
        // The extra second allows any delayed reaction to the clicks to happen before the scene is
        // checked.
        AppStart.run(1000);
        assertNotEquals(Scenes.FlightDemo, StateEngine.getCurrentScene());
        assertTrue(settings.isShown());

        // The same three clicks at 500 ms spacing do open the hidden settings, and the settings
        // menu is closed.
        tapHeader(header, 3, 500);
        AppStart.run(1000);
        assertEquals(Scenes.FlightDemo, StateEngine.getCurrentScene());
        assertFalse(settings.isShown());
        HiddenSettingsLayout hidden = AppStart.find(root, HiddenSettingsLayout.class);
        assertTrue(hidden.isShown());
        // The hidden settings open on the flight demo page, with its radio button already checked.
        assertTrue(shown(hidden, RadioButton.class, "Flight Demo").isChecked());
        assertTrue(AppStart.find(hidden, FlightDemoLayout.class).isShown());

        // Choosing a page shows its layout and hides the one shown before.
        tap(shown(hidden, RadioButton.class, "Diagnostics"));
        assertTrue(AppStart.find(hidden, DiagnosticsLayout.class).isShown());
        assertFalse(AppStart.find(hidden, FlightDemoLayout.class).isShown());

        tap(shown(hidden, RadioButton.class, "Waypoints"));
        assertTrue(AppStart.find(hidden, WaypointsLayout.class).isShown());
        assertFalse(AppStart.find(hidden, DiagnosticsLayout.class).isShown());
        // The radio button that was tapped is the one left checked.
        assertTrue(shown(hidden, RadioButton.class, "Waypoints").isChecked());
    }
}
