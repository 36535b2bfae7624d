package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.row;
import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static com.galtebex.asxi.airshowlib.diag.Hidden.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioButton;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The flight data page shows the fields of the engine's flight data block, the quantities in each unit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class FlightDataPageTest {
    /** A quantity in nautical (or feet), English and metric units, as whole numbers cut toward zero. */
    private static void assertUnits(HiddenSettingsLayout page, String label, int value, double english, double metric) {
        assertEquals(label, asList("" + value, "" + (int) (value * english), "" + (int) (value * metric)), row(page, label));
    }

    private static String value(HiddenSettingsLayout page, String label) {
        return row(page, label).get(0);
    }

    @Test
    public void showsEveryFieldOfTheBlockInEachUnit() throws Exception {
        AppStart.start(null);
        HiddenSettingsLayout page = Hidden.open(Scenes.FlightData);
        // the flight held still on the demo page, so that the page and the block can be compared
        tap(shown(page, RadioButton.class, "Flight Demo"));
        tap(shown(page, Button.class, "Pause"));
        tap(shown(page, RadioButton.class, "Flight Data"));
        ByteBuffer block = ByteBuffer.wrap(NativeInterface.getFlightDataBlock());

        String flight = new String(block.array(), 140, block.getInt(136), StandardCharsets.US_ASCII);
        assertTrue(value(page, "Flight number").startsWith("\"" + flight));
        // the number and the codes as the block has them, nothing after them
        assertEquals("\"" + flight + "\"", value(page, "Flight number"));
        assertEquals("KJFK", value(page, "Destination ICAO"));
        // each value on its own row: the pitch row holds the pitch alone
        assertEquals(asList(block.getInt(140 + block.getInt(136) + 20) + "\u00B0"), row(page, "Pitch"));
        assertEquals(1, row(page, "Local time at departure").size());
        assertEquals(block.getInt(4) / 3600.0, Double.parseDouble(value(page, "Latitude")), 1e-4);
        assertEquals(block.getInt(8) / 3600.0, Double.parseDouble(value(page, "Longitude")), 1e-4);
        assertEquals(block.getInt(52) + "\u00B0", value(page, "Heading"));
        assertEquals(String.format(Locale.US, "%1.3f", block.getInt(68) / 1000f), value(page, "Mach"));
        assertTrue(value(page, "Destination ICAO").startsWith("KJFK"));
        assertTrue(value(page, "Departure IATA").startsWith("LAX"));
        assertEquals("ClimbOut", value(page, "Flight phase"));
        // a phase the engine does not know (the block's invalid value) has no name
        assertEquals(0x7FFFFFFF, block.getInt(132));
        assertEquals("Undefined", value(page, "Miqat phase"));
        int utc = block.getInt(76), date = block.getInt(80);
        assertEquals(String.format(Locale.US, "%02d/%02d/%4d, %02d:%02d:%02d", date & 0xFF, (date >> 8) & 0xFF, date >> 16,
                utc / 3600, utc / 60 % 60, utc % 60), value(page, "Current UTC time and date"));

        assertUnits(page, "Ground speed", block.getInt(12), 1.150779451, 1.852);
        assertUnits(page, "Distance to destination", block.getInt(28), 1.150779451, 1.852);
        assertUnits(page, "Filtered altitude", block.getInt(36), 1, 0.3048);
        int oat = block.getInt(40);
        assertEquals(asList(String.format(Locale.US, "%.1f\u00B0F", oat * 1.8 + 32), String.format(Locale.US, "%.1f\u00B0C", (double) oat)),
                row(page, "Outside air temperature").subList(1, 3));
    }
}
