package com.galtebex.asxi.airshowlib.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The flight information page the user picks: labelled values in pages that turn by themselves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class FlightInfoPageTest {
    private static FlightInfoPage_42 page;

    /** Lets time pass until the page shows text starting with start (at most 30 s); that text. */
    static String waitFor(String start) throws Exception {
        for (int i = 0; i < 60 && !CommandCenterTest.text(page).startsWith(start); i++)
            AppStart.run(500);
        return CommandCenterTest.text(page);
    }

    @Test
    public void pagesOfFlightDataInTheChosenUnits() throws Exception {
        AppStart.start(null);
        ViewIconsItem.activateView(AM_VIEWS.flight_info);
        AppStart.run(1000);
        assertEquals(Scenes.InfoPage, StateEngine.getCurrentScene());
        page = AppStart.find(MainApp.getMainView(), FlightInfoPage_42.class);

        // the engine's info pages: five items on the first, the rest on the second
        String shown = CommandCenterTest.text(page);
        assertTrue(shown, shown.matches("FLIGHT INFORMATION \\| Ground speed \\| [0-9]+ \\| MPH \\| Altitude \\| [0-9,]+ \\| FT \\| "
                + "Heading \\| [0-9]+ \\| ° \\| Time to destination \\| [0-9]+:[0-9]{2} \\|  \\| "
                + "Outside air temperature \\| -?[0-9]+ \\| °F \\| "));
        shown = waitFor("FLIGHT INFORMATION | Distance to destination | ");
        assertTrue(shown, shown.matches("FLIGHT INFORMATION \\| Distance to destination \\| [0-9,]+ \\| MI \\| "
                + "Time \\(GMT\\) \\| [0-9]{1,2}:[0-9]{2} \\| [AP]M \\| "));

        // metric units and a 24 hour clock, as the settings menu sets them: at once on this page
        StateEngine.setUnitsSetting(NativeInterface.Units.METRIC);
        StateEngine.setClockUnitsSetting(NativeInterface.ClockUnits.CU_24);
        AppStart.run(200);
        shown = CommandCenterTest.text(page);
        assertTrue(shown, shown.matches("FLIGHT INFORMATION \\| Distance to destination \\| [0-9,]+ \\| KM \\| "
                + "Time \\(GMT\\) \\| [0-9]{2}:[0-9]{2} \\|  \\| "));
        // and on the first page when it comes round again
        shown = waitFor("FLIGHT INFORMATION | Ground speed | ");
        assertTrue(shown, shown.contains(" | KM/H | Altitude | ") && shown.contains(" | M | Heading | ")
                && shown.endsWith(" | °C | "));
    }
}
