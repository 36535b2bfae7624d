package com.galtebex.asxi.airshowlib.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInfoPanelLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInfoPanelView;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInstrumentAltimeterView;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInstrumentViewContainer;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCTickerItemView;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCTickerLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The command center: ticker rows, city panels and instruments with the flight's data; swiping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class CommandCenterTest {
    /** The shown text of the views under v, " | " after each. */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " | ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The number shown after a label, e.g. 1,272 after "Altitude | ". */
    static int number(String text, String label) {
        String rest = text.substring(text.indexOf(label + " | ") + label.length() + 3);
        return Integer.parseInt(rest.substring(0, rest.indexOf(" |")).replace(",", ""));
    }

    /** A finger drawn across the screen from x0 to x1 at height y. */
    static void swipe(int x0, int x1, int y) throws Exception {
        View root = MainApp.getMainView().getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x1, y, 0));
        AppStart.run(700);
    }

    static String shownCity(CCInfoPanelLayout panels) {
        for (int i = 0; i < panels.getChildCount(); i++)
            if (panels.getChildAt(i) instanceof CCInfoPanelView && panels.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((CCInfoPanelView) panels.getChildAt(i)).cityName.getText().toString();
        return null;
    }

    /** Which of the command center's page indicators shows the selected image. */
    static List<Integer> selectedPages(CommandCenterLayout cc) {
        Bitmap selected = ImageCache.getBitmap(NativeInterface.getResource(
                CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_selected.png", true));
        Bitmap other = ImageCache.getBitmap(NativeInterface.getResource(
                CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_default.png", true));
        List<Integer> pages = new ArrayList<>();
        int page = 0;
        for (int i = 0; i < cc.getChildCount(); i++) {
            if (!(cc.getChildAt(i) instanceof ImageView)) continue;
            Drawable d = ((ImageView) cc.getChildAt(i)).getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            if (b == selected) pages.add(page);
            if (b == selected || b == other) page++;
        }
        pages.add(-page); // the page count, negated
        return pages;
    }

    @Test
    public void showsTheFlightAndSwipes() throws Exception {
        AppStart.start(null);
        ViewIconsItem.activateView(AM_VIEWS.command_center);
        AppStart.run(1000);
        CommandCenterLayout cc = MainApp.getMainApp().getCommandCenterLayout();
        assertEquals(View.VISIBLE, cc.getVisibility());
        assertEquals(Scenes.FlightPreview, MainApp.getMainApp().getGlLayout().getSceneType());
        assertEquals(View.GONE, AppStart.find(MainApp.getMainView(), TickerView.class).getVisibility());
        // the engine opened the main scene on its first of three pages
        assertEquals("[0, -3]", selectedPages(cc).toString());
        // its highlights are made, so remote navigation reaches it
        assertEquals(cc, TabNavManager.getHandler(TabNavType.CommandCenter));

        CCTickerLayout ticker = AppStart.find(cc, CCTickerLayout.class);
        CCInfoPanelLayout panels = AppStart.find(cc, CCInfoPanelLayout.class);
        CCInstrumentAltimeterView altimeter = AppStart.find(cc, CCInstrumentAltimeterView.class);
        String rows = text(ticker), instruments = text(cc);
        assertTrue(rows, rows.startsWith("Time to destination | ") && rows.contains(" | Altitude | ")
                && rows.contains(" | ft | Ground speed | "));
        // a row's label in the sheet's style, not a default one
        assertEquals(0xff9fb3c8, ((TextView) AppStart.find(ticker, CCTickerItemView.class).getChildAt(0)).getCurrentTextColor());
        assertTrue(instruments, instruments.contains("Pitch / Roll | ") && instruments.contains(" | True airspeed | ")
                && instruments.contains(" | mph | Heading | ") && instruments.contains(" | Vertical speed | "));
        assertEquals("Los Angeles", shownCity(panels));
        int altitude = number(text(altimeter), "Altitude");

        // a swipe too short leaves the panel; a long one brings the destination's
        swipe(300, 260, 600);
        assertEquals("Los Angeles", shownCity(panels));
        swipe(300, 100, 600);
        assertEquals("New York", shownCity(panels));
        assertTrue(text(panels).startsWith("Destination City | New York | Distance | "));
        // the engine's page changes after a swipe over the main scene
        NativeInterface.setCommandCenterScene(2, 3);
        AppStart.run(200);
        assertEquals("[2, -3]", selectedPages(cc).toString());

        // the flight goes on: the aircraft climbs; the ticker turns between its two pages of rows
        String seen = "";
        for (int i = 0; i < 24; i++) {
            AppStart.run(500);
            seen += text(ticker);
        }
        assertTrue(number(text(altimeter), "Altitude") > altitude);
        assertTrue(seen.contains("Time (GMT) | ") && seen.contains("Distance to destination | ")
                && seen.contains("Outside air temperature | ") && seen.contains("Ground speed | "));

        // metric units, as the settings menu sets them
        StateEngine.setUnitsSetting(NativeInterface.Units.METRIC);
        AppStart.run(1500);
        assertTrue(text(altimeter), text(altimeter).endsWith(" | m | "));
        rows = text(ticker);
        assertTrue(rows, rows.contains(" | m | ") && rows.contains(" | km/h | ")
                || rows.contains(" | °C | ") && rows.contains(" | km | "));
        String speed = text(cc).substring(text(cc).indexOf("True airspeed | "));
        assertTrue(speed, speed.matches("True airspeed \\| [0-9,]+ \\| km/h \\| .*"));
        assertTrue(text(panels), text(panels).matches(".*Distance \\| [0-9,]+ \\| km \\| .*"));
        // with the destination's panel up, a 24 hour clock lays the panels out again: the
        // departure's alone, not both over each other
        swipe(300, 100, 600);
        assertEquals("New York", shownCity(panels));
        StateEngine.setClockUnitsSetting(NativeInterface.ClockUnits.CU_24);
        int panelsShown = 0;
        for (int i = 0; i < panels.getChildCount(); i++)
            if (panels.getChildAt(i) instanceof CCInfoPanelView && panels.getChildAt(i).getVisibility() == View.VISIBLE) panelsShown++;
        assertEquals(1, panelsShown);
        assertEquals("Los Angeles", shownCity(panels));

        // the focus brought down onto the instruments lights one: its highlight shows within its box
        cc.activate(true, KeyMap.Function.Down, null);
        AppStart.run(200);
        View glow = null;
        ViewGroup row = (ViewGroup) AppStart.find(cc, CCInstrumentViewContainer.class).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = ((ViewGroup) row.getChildAt(i)).getChildAt(1); // the highlight, over the instrument
            if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) glow = v;
        }
        assertTrue(glow != null && ((ImageView) glow).getDrawable() != null && glow.getWidth() > 0
                && glow.getLeft() >= 0 && glow.getRight() <= ((View) glow.getParent()).getWidth());
    }
}
