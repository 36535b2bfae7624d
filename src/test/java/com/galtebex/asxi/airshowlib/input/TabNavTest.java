package com.galtebex.asxi.airshowlib.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.KeyMap.Function;
import com.galtebex.asxi.airshowlib.ShadowNativeInterface;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TabNavManager's routing: keys go to the on-screen part that has the focus, or to the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class TabNavTest {
    private SplashScreenActivity activity;

    /** A part that takes the keys while it has the focus, and hands it back on Right. */
    private static class Panel implements TabNavHandler {
        final List<String> calls = new ArrayList<String>();

        public void activate(boolean enable, Function function, Point entryPoint) {
            calls.add("activate " + enable + " " + function + " " + entryPoint.x + "," + entryPoint.y);
        }

        public TabNavType getType() {
            return TabNavType.WorldClocks;
        }

        public Rectangle getEntryRectangle() {
            return new Rectangle(10, 20, 300, 40);
        }

        public Point getExitPoint() {
            return new Point(160, 40);
        }

        public TabNavType onButtonPressed(Function function, boolean pressed) {
            calls.add(function + " " + pressed);
            return function == Function.Right && !pressed ? TabNavType.Auto : getType();
        }
    }

    @Test
    public void keysFollowTheFocus() throws Exception {
        activity = AppStart.start(null).get();
        AppStart.run(1000);
        ShadowNativeInterface.INPUT.clear();

        // the engine learns where the part is; until it hands the focus over, arrows are its own
        Panel panel = new Panel();
        TabNavManager.addHandler(panel);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        AppStart.run(100);
        assertEquals(Arrays.asList("setUITabNavHandler(1003,10,20,300,40)", "buttonPressed(2,true)"),
                ShadowNativeInterface.INPUT);
        assertTrue(panel.calls.isEmpty());

        // the engine hands the focus over on that press: the part takes the arrows, and the
        // release of the press that brought the focus is dropped; camera keys stay the engine's
        StateEngine.setTabNavState(new TabNavState(TabNavType.WorldClocks, Function.Down, new Point(5, 6)));
        AppStart.run(100);
        ShadowNativeInterface.INPUT.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        AppStart.run(100);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_Q);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("activate true None 5,6", "Up true", "Up false", "Right true", "Right false"),
                panel.calls);
        assertEquals(Arrays.asList("buttonPressed(10,true)", "buttonPressed(10,false)"), ShadowNativeInterface.INPUT);

        // handed back: the arrows are the engine's again
        assertEquals(TabNavType.Auto, StateEngine.getCurrentTabNavType());
        ShadowNativeInterface.INPUT.clear();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        TabNavManager.removeHandler(panel);
        assertEquals(Arrays.asList("buttonPressed(3,true)", "buttonPressed(3,false)",
                "setUITabNavHandler(1003,0,0,0,0)"), ShadowNativeInterface.INPUT);
        assertEquals(5, panel.calls.size());
    }

    private void press(int keyCode) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        AppStart.run(100);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppStart.run(100);
    }
}
