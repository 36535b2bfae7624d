/*
 * Drives the flight demo page in a Robolectric-run app and checks the flight data it produces: a
 * listener registered after start keeps the latest FlightData in a static field, the page is
 * opened through the hidden settings, and its controls are pressed with Hidden's shown and tap
 * helpers. Positions are read from that captured data after the app's clock is advanced with
 * AppStart.run. The steps depend on their order: Stop, reopen, pick a route, Start, double the
 * speed, then pause and resume.
 */
package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static com.galtebex.asxi.airshowlib.diag.Hidden.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.GeoPosition;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The flight demo page picks the simulated route, its speed, pauses and stops it: the flight data follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class FlightDemoTest {
    /**
     * Set by the listener lambda on each notification and read by after(); null until the first
     * notification arrives.
     */
    private static FlightData last;

    /** Degrees of great circle between two positions (small distances). */
    private static double moved(GeoPosition a, GeoPosition b) {
        // Longitude difference scaled by the cosine of the latitude so it counts as distance on
        // the ground; at 51.5° the cosine is about 0.62, so 1° of longitude counts as 0.62°.
        double dLon = (b.longitude() - a.longitude()) * Math.cos(Math.toRadians(a.latitude()));
        return Math.hypot(b.latitude() - a.latitude(), dLon);
    }

    /** Where the flight data puts the aircraft after the time given. */
    private static GeoPosition after(long millis) throws InterruptedException {
        // Advancing the app's clock lets the demo send new flight data, which the listener has
        // stored in last by the time it is read.
        AppStart.run(millis);
        return last.getCurrentPosition();
    }

    @Test
    public void routeSpeedPauseAndStopChangeTheFlightData() throws Exception {
        AppStart.start(null);
        FlightDataNotifier.register((type, data) -> last = data);
        FlightDemoLayout demo = AppStart.find(Hidden.open(Scenes.FlightDemo), FlightDemoLayout.class);
        shown(demo, TextView.class, "Playing: Los Angeles - New York");

        // stopped, the flight data is gone and the app says so; speed and pause cannot be pressed
        tap(shown(demo, Button.class, "Stop"));
        // The data sent on stop is marked invalid rather than simply no longer being sent.
        assertFalse(last.isValid());
        assertEquals(Scenes.FlightDataUnavailable, StateEngine.getCurrentScene());
        // the gesture opens the page again, built anew
        demo = AppStart.find(Hidden.open(Scenes.FlightDemo), FlightDemoLayout.class);
        // While stopped, the speed and pause controls are disabled, so tap would fail on them.
        assertFalse(shown(demo, Button.class, "1X").isEnabled());
        assertFalse(shown(demo, Button.class, "Pause").isEnabled());

        tap(shown(demo, RadioButton.class, "London - Dubai"));
        tap(shown(demo, Button.class, "Start"));
        shown(demo, TextView.class, "Playing: London - Dubai");
        assertTrue(last.isValid());
        // A tolerance of 0.5° is enough to tell the chosen route's endpoints from the default Los
        // Angeles to New York route.
        assertEquals(51.5, last.getDepartureInfo().getPosition().latitude(), 0.5);
        assertEquals(25.3, last.getDestinationInfo().getPosition().latitude(), 0.5);

        GeoPosition start = last.getCurrentPosition();
        GeoPosition atOneX = after(20000);
        tap(shown(demo, Button.class, "1X"));
        GeoPosition atTwoX = after(20000);
        // If the speed changes at the click, the second interval also includes tap's own 1000 ms
        // run, so it covers (1 + 20) s × 2 = 42 s of flight against 20 s, a ratio near 2.1, inside
        // the bounds.
        double ratio = moved(atOneX, atTwoX) / moved(start, atOneX);
        assertTrue("twice as fast: " + ratio, ratio > 1.7 && ratio < 2.5);

        tap(shown(demo, Button.class, "Pause"));
        shown(demo, TextView.class, "Paused: London - Dubai");
        GeoPosition paused = last.getCurrentPosition();
        // The reference position is taken after tap's 1000 ms run, so ten more seconds must leave
        // it unchanged.
        assertEquals(0, moved(paused, after(10000)), 1e-6);
        tap(shown(demo, Button.class, "Resume"));
        // tap's 1 s run plus 5 s at the restored speed must show some movement.
        assertTrue(moved(paused, after(5000)) > 0);
    }
}
