/*
 * Checks the POI panels that NativeInterface.tapNotify opens after a full start. The aircraft tap
 * gives the aircraft panel, and place taps give a world guide panel for London and a plain one for
 * New York; each is then closed by a tap of type 0. tap waits for a panel built on a worker thread
 * and returns whatever panel the main view holds, and texts collects the visible text of a view
 * tree for the checks to search. With native graphics mode the layout checks compare positions
 * measured as on a device.
 */
package com.galtebex.asxi.airshowlib.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.KeyMap.Function;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollView;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.pois.POIInfoRowView;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelAircraft;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelDisconnected;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelFodors;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** POI panels: the engine's taps open the aircraft panel, a city's world guide or plain panel; a tap elsewhere closes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
public class PoiPanelsTest {
    /**
     * Tap context types sent to tapNotify: 0 closes an open panel, 4 opens the place its datum
     * names, 6 opens the aircraft panel.
     */
    private static final int TAP_ELSEWHERE = 0, TAP_PLACE = 4, TAP_AIRCRAFT = 6;

    @Test
    public void tapsOpenAndCloseThePanels() throws Exception {
        AppStart.start(null);

        // The aircraft tap carries no data.
        POIPanel aircraft = tap(TAP_AIRCRAFT, null);
        assertTrue(aircraft instanceof POIPanelAircraft);
        assertTrue(StateEngine.isUIElementActive(UIElements.POIPanel));
        List<String> shown = texts(aircraft);
        assertTrue(shown.contains("Flight status") && shown.contains("Time to destination"));
        // the caption lies inside the panel
        View caption = null;
        // Finds the caption by its exact text; if none matches, caption stays null and the next
        // check throws.
        for (int i = 0; i < aircraft.getChildCount(); i++)
            if (aircraft.getChildAt(i) instanceof TextView && "Flight status".equals(((TextView) aircraft.getChildAt(i)).getText().toString())) caption = aircraft.getChildAt(i);
        // The message carries the caption's x and width, so a failure shows how far it overruns
        // the panel.
        assertTrue(caption.getX() + "+" + caption.getWidth(), caption.getX() + caption.getWidth() <= aircraft.getWidth());
        // each row's label ends before its value starts ("Time to destination", "4:26")
        for (int i = 0; i < aircraft.getChildCount(); i++)
            if (aircraft.getChildAt(i) instanceof POIInfoRowView) {
                // Each info row is a view group whose first child is taken as the label and whose
                // second is taken as the value.
                View label = ((ViewGroup) aircraft.getChildAt(i)).getChildAt(0), value = ((ViewGroup) aircraft.getChildAt(i)).getChildAt(1);
                assertTrue(texts(aircraft.getChildAt(i)) + " " + label.getX() + "+" + label.getWidth() + " " + value.getX(),
                        label.getX() + label.getWidth() < value.getX());
            }
        assertClosedByTapElsewhere();

        // The datum is a geo ID; 1001 opens London as a world guide panel.
        POIPanel london = tap(TAP_PLACE, new int[] { 1001 });
        assertTrue(london instanceof POIPanelFodors);
        shown = texts(london);
        assertTrue(shown.contains("London") && shown.contains("8,799,800") && shown.contains("The Thames at Westminster"));
        assertTrue(shown.toString().contains("Capital of the United Kingdom") && shown.contains("Place data: public sources"));
        ASXiSnapScrollView gallery = AppStart.find(london, ASXiSnapScrollView.class);
        // The gallery's single child holds one view per image, two for London.
        assertEquals(2, ((ViewGroup) gallery.getChildAt(0)).getChildCount());
        // The second image's caption is checked only after the swipe has moved the gallery on.
        fling(gallery);
        assertTrue(texts(london).contains("Tower Bridge"));
        // remote navigation reaches the panel, which then shows its close button
        assertEquals(london, TabNavManager.getHandler(TabNavType.PoiPanel));
        // The world guide panel's close image comes from the general poi_panels folder, while the
        // plain panel below uses the 1280x800 one.
        assertTrue(showsCloseButton(london, "/asxic/images/poi_panels/"));
        assertClosedByTapElsewhere();

        POIPanel newYork = tap(TAP_PLACE, new int[] { 1002 });
        assertTrue(newYork instanceof POIPanelDisconnected);
        assertTrue(texts(newYork).contains("New York") && texts(newYork).contains("8,804,190"));
        assertTrue(showsCloseButton(newYork, "/asxic/1280x800/images/poi_panels/"));
        assertClosedByTapElsewhere();

        // a place tap that names no place opens nothing
        assertNull(tap(TAP_PLACE, null));
    }

    /** The engine's tap context at the middle of the screen; the panel then shown, or null. */
    private static POIPanel tap(int type, int[] data) throws InterruptedException {
        NativeInterface.tapNotify(640, 400, type, data);
        AppStart.run(1000);
        // the panel is built on a worker thread: give it more time on a busy machine
        for (int i = 0; i < 20 && AppStart.find(MainApp.getMainView(), POIPanel.class) == null; i++) AppStart.run(100);
        // Reached after 1000 + 20 × 100 = 3000 ms at most; a tap that opens nothing, such as a
        // close, waits the full three seconds before null is returned.
        return AppStart.find(MainApp.getMainView(), POIPanel.class);
    }

    /** Whether the panel, once remote navigation enters it, shows the close image of the folder given. */
    private static boolean showsCloseButton(POIPanel panel, String folder) throws InterruptedException {
        // Activating with no key function and a zero point is what enters the panel here; the
        // close button is looked for only after that.
        panel.activate(true, Function.None, new Point());
        AppStart.run(100);
        // Loaded through ImageCache because the check below compares bitmaps by reference: it
        // passes only if the panel shows this same Bitmap object.
        Bitmap close = ImageCache.getBitmap(NativeInterface.getResource(folder + "cityinfo_btn_close.png", true));
        for (int i = 0; i < panel.getChildCount(); i++) {
            View v = panel.getChildAt(i);
            // A null bitmap, a hidden or zero-width view, or a drawable that is not a
            // BitmapDrawable never counts as the close button.
            if (close != null && v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.getWidth() > 0
                    && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() == close) return true;
        }
        // False also when the panel has no children at all.
        return false;
    }

    /**
     * A type 0 tap must leave no panel in the main view and must also clear both MainApp's and the
     * engine's record of an open panel.
     */
    private static void assertClosedByTapElsewhere() throws InterruptedException {
        assertNull(tap(TAP_ELSEWHERE, null));
        assertFalse(MainApp.isPOIPanelVisible());
        assertFalse(StateEngine.isUIElementActive(UIElements.POIPanel));
    }

    /** A quick right-to-left swipe over the image gallery. */
    private static void fling(View gallery) throws InterruptedException {
        // All three events share the down time t and come 20 ms apart, while x falls by 100 px per
        // step from 300 to 100 at a fixed y of 100.
        long t = SystemClock.uptimeMillis();
        float[] xs = { 300, 200, 100 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 100, 0);
            gallery.dispatchTouchEvent(e);
            e.recycle();
        }
        // Gives the scroll time to settle before the texts are read again.
        AppStart.run(500);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is checked only on each text view itself, so the visible text views inside a
        // hidden group are still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
