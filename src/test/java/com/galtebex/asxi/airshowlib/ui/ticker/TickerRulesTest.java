package com.galtebex.asxi.airshowlib.ui.ticker;

import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ticker's own rules, on the ticker of a started app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class TickerRulesTest {
    @Test
    public void aStoppedTickerStartedAgainKeepsItsFactsLive() throws Exception {
        AppStart.start(null);
        TickerView ticker = AppStart.find(MainApp.getMainView(), TickerView.class);
        // what MainApp.onPause and onResume do where a pause does not end the process (only the
        // mobile TextureView build ends it)
        ticker.stop();
        AppStart.run(1000);
        ticker.start();

        Set<String> speedAltitude = new HashSet<>();
        for (int i = 0; i < 28; i++) {
            String s = TickerTest.shown(ticker);
            if (s.startsWith("Ground speed|")) speedAltitude.add(s);
            AppStart.run(500);
        }
        // the climbing aircraft's speed and altitude change while their group is on screen
        assertTrue(speedAltitude.toString(), speedAltitude.size() >= 4);
    }
}
