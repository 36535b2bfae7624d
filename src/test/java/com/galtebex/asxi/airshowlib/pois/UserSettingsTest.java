/*
 * Sets each user choice through StateEngine after a full start, then reads the user config file
 * back with SystemUtilities.readUserSettings using the language and 2D flag taken from the running
 * app. No explicit save is called: the setters leave the file written, which is checked before the
 * read. Each value read must then match what was set, apart from the duplicate RLI city, and the
 * time zone and world clock lists must come back in order.
 */
package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerPosition;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** User settings: the choices of the menus and selectors are written, and the next start reads them back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class UserSettingsTest {
    @Test
    public void choicesAreReadBackAtTheNextStart() throws Exception {
        AppStart.start(null);
        File file = new File(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig));

        // as the settings menu and the selectors set them
        StateEngine.setUnitsSetting(1);
        StateEngine.setClockUnitsSetting(0);
        StateEngine.setTickerPosition(TickerPosition.Top, false);
        StateEngine.setRLICity(1, 1004);
        // Slot 2 is given 1004 too, the city slot 1 already holds.
        StateEngine.setRLICity(2, 1004);
        StateEngine.setMakkahCity(1008, false);
        // Replaces 1001 in the time zone cities with 1009, passing the two floats given with it.
        StateEngine.setTimeZoneCity(1001, 1009, 53.48f, -2.24f);
        StateEngine.setWorldClockCities(Arrays.asList(1004, 1001));
        assertTrue(file.isFile());

        // the next start reads the file as the start does
        UserSettings read = SystemUtilities.readUserSettings(StateEngine.getLanguage3LettSetting(),
                MainApp.getInitCfg().is2D(), true);
        // Units come back as set, since the language read with is the one they were saved under.
        assertEquals(1, read.getDisplayUnits());
        assertEquals(0, read.getClockUnits());
        assertEquals(TickerPosition.Top, read.getTickerPosition());
        assertEquals(1004, read.getRLICity1());
        // the same city twice: the second is dropped
        assertEquals(-3, read.getRLICity2());
        assertEquals(1008, read.getMakkahCity());
        List<Integer> zones = new ArrayList<>();
        for (POIData city : read.getTimezoneCities()) zones.add(city.getGeoID());
        // Four cities stay in the list, with 1009 where 1001 stood.
        assertEquals(Arrays.asList(1009, 1002, 1004, 1005), zones);
        // The world clock cities keep the order in which they were set.
        assertEquals(Arrays.asList(1004, 1001), read.getWorldClockCities());
    }
}
