/*
 * Replaces NativeInterface.getFlightDataBlock for this class with a Robolectric shadow that takes
 * the block ShadowNativeInterface produces and overwrites its time-of-day field. The test then
 * checks that the flight data page shows the time as invalid while ground speed still matches the
 * block.
 */
package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.row;
import static org.junit.Assert.assertEquals;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ShadowNativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Flight data without a valid time of day: the page says so and still shows the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN, shadows = FlightDataPageNoClockTest.EngineWithoutClock.class)
public class FlightDataPageNoClockTest {
    /** The engine stand-in, sending the time of day as invalid, as when the aircraft sends none. */
    @Implements(NativeInterface.class)
    public static class EngineWithoutClock extends ShadowNativeInterface {
        @Implementation
        protected static byte[] getFlightDataBlock() {
            byte[] block = ShadowNativeInterface.getFlightDataBlock();
            // Offset 76 is the int the flight data page reads as UTC seconds, and 0x7FFFFFFF is
            // the block's invalid value; a null block is passed on unchanged.
            if (block != null) ByteBuffer.wrap(block).putInt(76, 0x7FFFFFFF);
            return block;
        }
    }

    @Test
    public void anInvalidTimeLeavesTheOtherFieldsShown() throws Exception {
        AppStart.start(null);
        HiddenSettingsLayout page = Hidden.open(Scenes.FlightData);
        assertEquals("[invalid]", row(page, "Current UTC time and date").get(0));
        // Read through the shadowed call, so the expected ground speed comes from the same edited
        // block the page shows.
        int groundSpeed = ByteBuffer.wrap(NativeInterface.getFlightDataBlock()).getInt(12);
        assertEquals("" + groundSpeed, row(page, "Ground speed").get(0));
    }
}
