/*
 * Drives the region-then-city selector end to end after a full app start. Each purpose is opened
 * by feeding a tap context into NativeInterface.tapNotify, and the city chosen is read back from
 * StateEngine. The helpers run in a fixed order: open waits for the selector to appear, pick taps
 * a region row then a city row and waits for the selector to close, and tapRow turns a name into a
 * down and up touch at the row's centre. A listener registered before any pick collects the change
 * flags, which are OR-ed together at the end to check that each settings change type was reported.
 */
package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemListView;
import com.galtebex.asxi.airshowlib.ui.pois.POIRegionListView;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectionByRegionView;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ChangeTypes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/** The city selector: for each purpose the engine's tap opens it, the user picks a region, then a city. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class CitySelectorTest {
    @Test
    public void picksACityForEachPurpose() throws Exception {
        AppStart.start(null);
        // Filled by the engine's listener as notifications arrive; it is registered before the
        // first pick so every change the picks cause is recorded.
        final List<Integer> heard = new ArrayList<>();
        StateEngine.registerListener((state, changes) -> heard.add(changes));

        // Tap context type 1 with datum 1 opens the selector for the first RLI city; the assert
        // below shows that picking Tokyo stores geo ID 1004.
        pick(open(1, 1), "Asia", "Tokyo");
        assertEquals(1004, StateEngine.getRLICity(1));

        // Type 2 with datum 2 targets the second RLI city, and the first attempt below is a city
        // that slot 1 already holds.
        POISelectionByRegionView second = open(2, 2);
        tapRow(AppStart.find(second, POIRegionListView.class), "Asia");
        // Tokyo is already the other RLI city: its row takes the tap and nothing is chosen
        tapRow(AppStart.find(second, POIItemListView.class), "Tokyo");
        // The refused tap leaves the same selector open, so pick can reuse this view to choose a
        // region again.
        assertTrue(POISelector.isActive());
        pick(second, "Europe", "London");
        assertEquals(1001, StateEngine.getRLICity(2));
        // Choosing London, 1001, for slot 2 leaves slot 1's Tokyo untouched.
        assertEquals(1004, StateEngine.getRLICity(1));

        // Type 3 with datum 1001 names the time zone city to replace: after Manchester is picked,
        // 1009 is in the list and 1001 is gone.
        pick(open(3, 1001), "Europe", "Manchester");
        List<Integer> zones = new ArrayList<>();
        for (POIData city : StateEngine.getTimeZoneCities()) zones.add(city.getGeoID());
        assertTrue(zones.contains(1009) && !zones.contains(1001));

        // Type 7 takes no datum and sets the Makkah city, 1008 once Makkah is picked.
        pick(open(7, null), "Middle East", "Makkah");
        assertEquals(1008, StateEngine.getMakkahCity());

        // Type 5 with datum -996 ends in the Roaming scene, with the state data a comma-separated
        // string ending in 1006.
        pick(open(5, -996), "Oceania", "Sydney");
        assertEquals(Scenes.Roaming, StateEngine.getCurrentScene());
        assertEquals("-33.8688,151.2093,1006", StateEngine.getStateData());

        // OR-ing every heard mask gives the union of all change types, so each type needs to
        // appear in only one notification; each settings type's value is then masked against it.
        int all = 0;
        for (int changes : heard) all |= changes;
        for (ChangeTypes type : new ChangeTypes[] { ChangeTypes.Settings_RLI, ChangeTypes.Settings_Timezones, ChangeTypes.Settings_Makkah })
            assertTrue(type.name(), (all & type.getValue()) != 0);
    }

    /** The engine's tap context of a selector type, with its datum if any; the selector shown. */
    private static POISelectionByRegionView open(int type, Integer datum) throws InterruptedException {
        // The app builds the selector on a worker thread, where a device only stores its slide-in
        // animation; Robolectric's stand-in animation runner would need a looper there.
        ShadowView.setUseRealViewAnimations(true);
        // A null datum is sent as null rather than an empty array; otherwise it is wrapped in a
        // one-element array.
        NativeInterface.tapNotify(0, 0, type, datum == null ? null : new int[] { datum });
        AppStart.run(1000);
        // Switched back off after the wait so that views built later use Robolectric's default
        // animation handling again.
        ShadowView.setUseRealViewAnimations(false);
        // Searched for in the whole main view; null here means the tap context opened nothing.
        POISelectionByRegionView selector = AppStart.find(MainApp.getMainView(), POISelectionByRegionView.class);
        assertNotNull(selector);
        assertTrue(POISelector.isActive());
        return selector;
    }

    /**
     * The region row is tapped before the city row; afterwards the selector must be inactive and
     * removed from the main view.
     */
    private static void pick(POISelectionByRegionView selector, String region, String city) throws InterruptedException {
        tapRow(AppStart.find(selector, POIRegionListView.class), region);
        tapRow(AppStart.find(selector, POIItemListView.class), city);
        AppStart.run(1000);
        assertFalse(POISelector.isActive());
        assertNull(AppStart.find(MainApp.getMainView(), POISelectionByRegionView.class));
    }

    /** A finger's tap on the list row whose item's name starts with the text given. */
    private static void tapRow(ListView list, String name) throws InterruptedException {
        // Lets pending layout and the list's filling settle before its rows are read.
        AppStart.run(100);
        int position = -1;
        // Stops at the first item whose text starts with the name, so a prefix such as "Asia" is
        // enough; city items compare by city name, others by toString. With no match, position
        // stays -1.
        for (int i = 0; i < list.getAdapter().getCount() && position < 0; i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof POICityItem ? ((POICityItem) item).getCityName() : item.toString()).startsWith(name)) position = i;
        }
        // Adapter positions become child indexes by subtracting the first visible position, since
        // the list holds views only for the rows on screen; a row out of view gives null and the
        // next line throws.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share the down time t, so the list takes them as one gesture.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Gives the list's click handling time to run before the caller's next tap.
        AppStart.run(300);
    }
}
