/*
 * Runs one full start through AppStart.start, then checks the view tree that was built and the
 * flight data stream. A listener registered with FlightDataNotifier collects each update during
 * three seconds of run time.
 */
package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: launcher activity to the main screen, with the simulated flight's data flowing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class StartTest {
    @Test
    public void startsToTheMainScreenWithFlightData() throws Exception {
        AppStart.start(null);

        // find searches depth-first from the main view, so these pass wherever the ticker and the
        // GL layout sit in the tree.
        assertNotNull(AppStart.find(MainApp.getMainView(), TickerView.class));
        assertNotNull(AppStart.find(MainApp.getMainView(), GLLayout.class));
        assertNotNull(MainApp.getQuickSelectMenu());
        assertNotEquals(Scenes.None, StateEngine.getCurrentScene());

        final List<FlightData> seen = new ArrayList<>();
        FlightDataNotifier.register((type, data) -> seen.add(data));
        AppStart.run(3000);
        // More than one update is needed so that first and last are different samples for the
        // movement check below.
        assertTrue(seen.size() > 1);
        FlightData first = seen.get(0), last = seen.get(seen.size() - 1);
        assertTrue(last.isValid() && last.getCurrentPosition().isValid());
        assertTrue(last.getAltitude(UnitType.ENGLISH) > 0 && last.getGroundSpeed(UnitType.NAUTICAL) > 0);
        // A delta of 0f requires the two longitudes to differ at all, which shows the simulated
        // aircraft moved between the first and last update.
        assertNotEquals(first.getCurrentPosition().longitude(), last.getCurrentPosition().longitude(), 0f);
        assertEquals("OK", StateEngine.getFlightDataStatus().name());
    }
}
