package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemListView;
import com.galtebex.asxi.airshowlib.ui.pois.POIRegionListView;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectionByRegionView;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksCitiesEditor;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/** The world clocks' cities editor: add cities through the selector up to the limit, sort, remove one, close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class WorldClocksCitiesEditorTest {
    /** Where the engine's world clocks scene has its close button: x, y, width, height. */
    private static final int[] CLOSE = { 1200, 20, 60, 60 };

    @Test
    public void editsTheWorldClockCities() throws Exception {
        AppStart.start(null);
        StateEngine.setPerspective(Scenes.WorldClocks, ViewModes.Interactive);
        AppStart.run(500);
        NativeInterface.tapNotify(640, 400, 10, new int[] { -998, CLOSE[0], CLOSE[1], CLOSE[2], CLOSE[3] });
        AppStart.run(1000);
        WorldClocksCitiesEditor editor = MainApp.getWCCitiesEditor();
        assertNotNull(editor);
        RecyclerView cities = editor.findViewById(R.id.rv_cities);
        // the add row's plus shows its sign: its middle is not the colour of its disc
        Bitmap plus = ((BitmapDrawable) ((ImageView) ((ViewGroup) cities.getChildAt(cities.getChildCount() - 1)).getChildAt(0)).getDrawable()).getBitmap();
        assertNotEquals(plus.getPixel(plus.getWidth() / 2, plus.getHeight() / 8), plus.getPixel(plus.getWidth() / 2, plus.getHeight() / 2));
        assertEquals(Arrays.asList(1001, 1002, 1004, 1005), StateEngine.getWorldClockCities());

        String[][] picks = { { "Oceania", "Sydney" }, { "North America", "Los Angeles" }, { "Asia", "Hong Kong" },
                { "Middle East", "Makkah" } };
        for (String[] pick : picks) {
            POISelectionByRegionView selector = tapAdd(cities);
            tapRow(AppStart.find(selector, POIRegionListView.class), pick[0]);
            tapRow(AppStart.find(selector, POIItemListView.class), pick[1]);
            AppStart.run(1000);
            assertFalse(POISelector.isActive());
        }
        assertEquals(Arrays.asList(1001, 1002, 1004, 1005, 1006, 1003, 1007, 1008), StateEngine.getWorldClockCities());
        // eight is the limit: the add row opens no selector
        assertNull(tapAdd(cities));

        editor.findViewById(R.id.tv_location).performClick();
        AppStart.run(300);
        assertEquals(Arrays.asList(1003, 1002, 1001, 1008, 1005, 1007, 1004, 1006), StateEngine.getWorldClockCities());

        swipeLeftAndRemove(cities, 1, false);
        assertEquals(Arrays.asList(1003, 1001, 1008, 1005, 1007, 1004, 1006), StateEngine.getWorldClockCities());
        editor.findViewById(R.id.tv_added).performClick();
        AppStart.run(300);
        assertEquals(Arrays.asList(1001, 1004, 1005, 1006, 1003, 1007, 1008), StateEngine.getWorldClockCities());
        // a second swipe removes a city too, also one that stops before the finger lifts
        swipeLeftAndRemove(cities, 0, true);
        assertEquals(Arrays.asList(1004, 1005, 1006, 1003, 1007, 1008), StateEngine.getWorldClockCities());

        // a tap on the scene's close button while the selector is open closes the editor and the scene
        POISelectionByRegionView selector = tapAdd(cities);
        touch(selector, MotionEvent.ACTION_DOWN, CLOSE[0] + 30, CLOSE[1] + 30, SystemClock.uptimeMillis());
        AppStart.run(1500);
        assertFalse(POISelector.isActive());
        assertNull(MainApp.getWCCitiesEditor());
        assertNotEquals(Scenes.WorldClocks, StateEngine.getCurrentScene());
    }

    /** A tap on the add row's plus; the selector it opens, or null. */
    private static POISelectionByRegionView tapAdd(RecyclerView cities) throws InterruptedException {
        View add = cities.getChildAt(cities.getChildCount() - 1);
        // The app builds the selector on a worker thread, where a device only stores its slide-in
        // animation; Robolectric's stand-in animation runner would need a looper there.
        ShadowView.setUseRealViewAnimations(true);
        tap(cities, 32, add.getTop() + 32);
        AppStart.run(1000);
        ShadowView.setUseRealViewAnimations(false);
        return AppStart.find(MainApp.getMainView(), POISelectionByRegionView.class);
    }

    /** Swipes the row at the position given to the left, then taps the remove button it shows;
     *  held: the finger rests before it lifts, so the swipe's length decides, not its speed. */
    private static void swipeLeftAndRemove(RecyclerView cities, int position, boolean held) throws InterruptedException {
        View row = cities.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(cities, MotionEvent.ACTION_DOWN, 380, y, down);
        for (int x = 360; x >= 40; x -= 40) {
            AppStart.run(50);
            touch(cities, MotionEvent.ACTION_MOVE, x, y, down);
        }
        if (held) {
            AppStart.run(500);
            touch(cities, MotionEvent.ACTION_MOVE, 40, y, down);
        }
        touch(cities, MotionEvent.ACTION_UP, 40, y, down);
        AppStart.run(1500);
        tap(cities, 380, y);
        AppStart.run(500);
    }

    private static void tapRow(ListView list, String name) throws InterruptedException {
        AppStart.run(100);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof POICityItem ? ((POICityItem) item).getCityName() : item.toString()).startsWith(name)) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                AppStart.run(300);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
    }

    private static void touch(View view, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
