package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.Shown;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_SETTINGS;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectionByRegionView;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerPosition;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerSpeed;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerVisibility;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/**
 * The settings menu: the ticker's speed, position and visibility and the units and clock change
 * what the screen shows and are saved; "search for location" opens the city search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class SettingsMenuTest {
    private static TickerView ticker;

    private static String facts() {
        return Shown.texts(ticker);
    }

    /** The texts of the ticker's fact group that holds label, refreshed once (at most 30 s). */
    private static String group(String label) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            if (facts().contains(label + "|")) {
                AppStart.run(1200); // a flight data refresh
                if (facts().contains(label + "|")) return facts();
            }
            AppStart.run(500);
        }
        return facts();
    }

    private static void assertMatches(String regex, String shown) {
        assertTrue(shown, shown.matches(regex));
    }

    /** Time from one change of the ticker's fact group to the next, in ms of the app's clock. */
    private static long interval() throws InterruptedException {
        long[] at = new long[2];
        boolean speed = facts().contains("Ground speed|");
        for (int n = 0, i = 0; n < 2 && i < 300; i++) {
            AppStart.run(100);
            String now = facts();
            if ((now.contains("Ground speed|") || now.contains("Distance to destination|")) && now.contains("Ground speed|") != speed) {
                speed = !speed;
                at[n++] = SystemClock.uptimeMillis();
            }
        }
        return at[1] - at[0];
    }

    private static SettingsSubMenu shownPage() {
        for (View v : MainApp.getMainView().getTouchables())
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p instanceof SettingsSubMenu && p.isShown()) return (SettingsSubMenu) p;
        return null;
    }

    /** A page of the settings menu, opened as a user does (the menu closes after 8 s untouched). */
    private static SettingsSubMenu page(AM_SETTINGS item) throws Exception {
        SettingsMenu settings = AppStart.find(MainApp.getMainView(), SettingsMenu.class);
        if (!settings.isShown()) {
            Shown.tap((View) Shown.quickSelect("m_openSettingsBtn"));
            AppStart.run(1000);
        }
        if (shownPage() != null && shownPage().menuID == item) return shownPage();
        if (shownPage() != null) {
            Shown.tap(shownPage().findViewById(R.id.st_menu_close_Left));
            AppStart.run(1000);
        }
        ListView list = settings.findViewById(R.id.lv_listview);
        Shown.tap(Shown.row(list, ConstantsManager.SETTINGS_MENU[item.getValue()]));
        AppStart.run(1000);
        return shownPage();
    }

    @Test
    public void settingsChangeWhatTheScreenShowsAndAreSaved() throws Exception {
        AppStart.start(null);
        AppStart.run(1000); // the splash goes 500 ms after the first scene
        ticker = AppStart.find(MainApp.getMainView(), TickerView.class);

        Shown.tap(page(AM_SETTINGS.ticker_settings).findViewById(R.id.st_slidebar_ticker_speed), 1f);
        // a group is on screen for an interval, shorter or longer by up to a flight data refresh (1 s)
        long fast = interval();
        assertTrue("fast: " + fast, fast < 5000);
        // the slider's left end is below its first step: the slowest speed, not none
        Shown.tap(page(AM_SETTINGS.ticker_settings).findViewById(R.id.st_slidebar_ticker_speed), 0.1f);
        interval();
        long slow = interval();
        assertTrue("slow: " + slow, slow > 8000);

        Shown.tap(page(AM_SETTINGS.ticker_settings).findViewById(R.id.radio_ticker_top));
        AppStart.run(1000);
        assertEquals(0, ticker.getTop());
        Shown.tap(page(AM_SETTINGS.ticker_settings).findViewById(R.id.st_img_hide));
        AppStart.run(1000);
        assertFalse(ticker.isShown());
        Shown.tap(page(AM_SETTINGS.ticker_settings).findViewById(R.id.st_show_text));
        AppStart.run(1000);
        assertTrue(ticker.isShown());
        assertEquals(0, ticker.getTop());

        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_units_metric));
        assertMatches(".*\\|km/h\\|.*\\|m\\|.*", group("Ground speed"));
        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_units_standard_text));
        assertMatches(".*\\|mph\\|.*\\|ft\\|.*", group("Ground speed"));
        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_units_metric_text));
        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_clock_24hr));
        assertMatches(".*\\|km\\|.*\\|Time \\(GMT\\)\\|\\d\\d:\\d\\d\\|\\|.*", group("Time (GMT)"));
        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_clock_12hr_text));
        assertMatches(".*\\|Time \\(GMT\\)\\|\\d+:\\d\\d\\|[AP]M\\|.*", group("Time (GMT)"));
        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_clock_24hr_text));

        // saved: what the next start reads
        UserSettings saved = SystemUtilities.readUserSettings(StateEngine.getLanguage3LettSetting(),
                MainApp.getInitCfg().is2D(), true);
        assertEquals(TickerSpeed.Slow, saved.getTickerSpeed());
        assertEquals(TickerPosition.Top, saved.getTickerPosition());
        assertEquals(TickerVisibility.Maximized, saved.getTickerVisibility());
        assertEquals(1, saved.getDisplayUnits());
        assertEquals(0, saved.getClockUnits());

        Shown.tap(page(AM_SETTINGS.units_of_measurment).findViewById(R.id.st_menu_close_Left));
        AppStart.run(1000);
        // the app builds the city search on a worker thread, where a device only stores its
        // slide-in animation; Robolectric's stand-in animation runner would need a looper there
        ShadowView.setUseRealViewAnimations(true);
        SettingsMenu settings = AppStart.find(MainApp.getMainView(), SettingsMenu.class);
        Shown.tap(Shown.row((ListView) settings.findViewById(R.id.lv_listview),
                ConstantsManager.SETTINGS_MENU[AM_SETTINGS.search_for_location.getValue()]));
        AppStart.run(2000);
        assertTrue(POISelector.isActive());
        assertTrue(AppStart.find(MainApp.getMainView(), POISelectionByRegionView.class).isShown());
        assertFalse(settings.isShown());
    }
}
