package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollView;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelAircraft;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelDisconnected;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelFodors;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** POI panels: the engine's taps open the aircraft panel, a city's world guide or plain panel; a tap elsewhere closes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class PoiPanelsTest {
    private static final int TAP_ELSEWHERE = 0, TAP_PLACE = 4, TAP_AIRCRAFT = 6;

    @Test
    public void tapsOpenAndCloseThePanels() throws Exception {
        AppStart.start(null);

        POIPanel aircraft = tap(TAP_AIRCRAFT, null);
        assertTrue(aircraft instanceof POIPanelAircraft);
        assertTrue(StateEngine.isUIElementActive(UIElements.POIPanel));
        List<String> shown = texts(aircraft);
        assertTrue(shown.contains("Flight status") && shown.contains("Time to destination"));
        assertClosedByTapElsewhere();

        POIPanel london = tap(TAP_PLACE, new int[] { 1001 });
        assertTrue(london instanceof POIPanelFodors);
        shown = texts(london);
        assertTrue(shown.contains("London") && shown.contains("8,799,800") && shown.contains("The Thames at Westminster"));
        assertTrue(shown.toString().contains("Capital of the United Kingdom") && shown.contains("Place data: public sources"));
        ASXiSnapScrollView gallery = AppStart.find(london, ASXiSnapScrollView.class);
        assertEquals(2, ((ViewGroup) gallery.getChildAt(0)).getChildCount());
        fling(gallery);
        assertTrue(texts(london).contains("Tower Bridge"));
        assertClosedByTapElsewhere();

        POIPanel newYork = tap(TAP_PLACE, new int[] { 1002 });
        assertTrue(newYork instanceof POIPanelDisconnected);
        assertTrue(texts(newYork).contains("New York") && texts(newYork).contains("8,804,190"));
        assertClosedByTapElsewhere();

        // a place tap that names no place opens nothing
        assertNull(tap(TAP_PLACE, null));
    }

    /** The engine's tap context at the middle of the screen; the panel then shown, or null. */
    private static POIPanel tap(int type, int[] data) throws InterruptedException {
        NativeInterface.tapNotify(640, 400, type, data);
        AppStart.run(1000);
        return AppStart.find(MainApp.getMainView(), POIPanel.class);
    }

    private static void assertClosedByTapElsewhere() throws InterruptedException {
        assertNull(tap(TAP_ELSEWHERE, null));
        assertFalse(MainApp.isPOIPanelVisible());
        assertFalse(StateEngine.isUIElementActive(UIElements.POIPanel));
    }

    /** A quick right-to-left swipe over the image gallery. */
    private static void fling(View gallery) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float[] xs = { 300, 200, 100 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 100, 0);
            gallery.dispatchTouchEvent(e);
            e.recycle();
        }
        AppStart.run(500);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
