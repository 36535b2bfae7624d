package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static com.galtebex.asxi.airshowlib.diag.Hidden.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The waypoints page lists the engine's waypoint packet: a count, then 24 bytes a point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class WaypointsTest {
    /** The texts a row of the list shows, in the order the row adds them. */
    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
            texts.add(((TextView) ((ViewGroup) row).getChildAt(i)).getText().toString());
        return texts;
    }

    /** Row i as the list shows it, against point i of the packet. */
    private static void assertRow(ListView list, ByteBuffer packet, int i, String recordType, String waypointType) {
        int at = 4 + 24 * i;
        String text = new String(packet.array(), at + 4, 12, StandardCharsets.US_ASCII);
        List<String> row = texts(list.getAdapter().getView(i, null, list));
        // title, value: record type, waypoint type, message, latitude, longitude
        assertEquals(recordType, row.get(1));
        assertEquals(waypointType, row.get(3));
        assertEquals(text, row.get(5));
        assertEquals(packet.getInt(at + 16) / 3600.0, Double.parseDouble(row.get(7)), 1e-4);
        assertEquals(packet.getInt(at + 20) / 3600.0, Double.parseDouble(row.get(9)), 1e-4);
    }

    @Test
    public void listsTheEnginesWaypoints() throws Exception {
        AppStart.start(null);
        HiddenSettingsLayout hidden = Hidden.open(Scenes.Waypoints);
        ListView list = AppStart.find(AppStart.find(hidden, WaypointsLayout.class), ListView.class);
        ByteBuffer packet = ByteBuffer.wrap(NativeInterface.getWaypointPacketData());
        assertEquals(packet.getInt(0), list.getAdapter().getCount());
        assertRow(list, packet, 0, "OnRoute", "AirPort");
        assertRow(list, packet, 2, "OnRoute", "WayPoint");
        assertEquals("KLAX", texts(list.getAdapter().getView(0, null, list)).get(5).trim());

        // with the flight stopped the engine has no waypoints: the list is empty; another route
        // started, the list follows it
        tap(shown(hidden, RadioButton.class, "Flight Demo"));
        tap(shown(hidden, Button.class, "Stop"));
        hidden = Hidden.open(Scenes.Waypoints);
        list = AppStart.find(AppStart.find(hidden, WaypointsLayout.class), ListView.class);
        assertEquals(0, list.getAdapter().getCount());
        tap(shown(hidden, RadioButton.class, "Flight Demo"));
        tap(shown(hidden, RadioButton.class, "London - Dubai"));
        tap(shown(hidden, Button.class, "Start"));
        tap(shown(hidden, RadioButton.class, "Waypoints"));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("EGLL", texts(list.getAdapter().getView(0, null, list)).get(5).trim());
    }
}
