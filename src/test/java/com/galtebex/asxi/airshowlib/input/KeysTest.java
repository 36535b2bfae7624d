package com.galtebex.asxi.airshowlib.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ShadowNativeInterface;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ChangeTypes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keys: a handset's buttons reach the engine's camera, the app's own view and back handling, or the panels that the arrows enter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class KeysTest {
    private SplashScreenActivity activity;

    @Test
    public void keysReachTheEngineAndTheViews() throws Exception {
        activity = AppStart.start(null).get();
        AppStart.run(2000);
        ShadowNativeInterface.INPUT.clear();

        // camera keys go to the engine, pressed and released
        press(KeyEvent.KEYCODE_Q);
        press(KeyEvent.KEYCODE_O);
        // a volume key is the system's: kept from the engine, still consumed
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // a key the map does not know is handed on as no function
        press(KeyEvent.KEYCODE_F1);
        assertEquals(Arrays.asList("buttonPressed(10,true)", "buttonPressed(10,false)", "buttonPressed(12,true)",
                "buttonPressed(12,false)", "buttonPressed(0,true)", "buttonPressed(0,false)"), ShadowNativeInterface.INPUT);

        // R1 steps through the menu's views: autoplay, flight preview, landscape
        ShadowNativeInterface.INPUT.clear();
        press(KeyEvent.KEYCODE_BUTTON_R1);
        AppStart.run(1000);
        assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
        assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
        AppStart.run(1500);
        press(KeyEvent.KEYCODE_BUTTON_R1);
        AppStart.run(1000);
        assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());

        // keys count as use: pressed on past the interactive timeout (30 s), the view is not set anew
        List<Integer> sceneChanges = new ArrayList<Integer>();
        StateChangeListener listener = (state, changes) -> {
            if ((changes & ChangeTypes.Scene.getValue()) != 0) sceneChanges.add(changes);
        };
        StateEngine.registerListener(listener);
        for (int i = 0; i < 8; i++) {
            AppStart.run(5000);
            press(KeyEvent.KEYCODE_F1);
        }
        StateEngine.removeListener(listener);
        assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
        assertEquals(Collections.emptyList(), sceneChanges);
        ShadowNativeInterface.INPUT.clear();
        // back, long after the view began, first sets the view anew
        press(KeyEvent.KEYCODE_BACK);
        AppStart.run(1000);
        assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());

        // back walks the history, then returns to autoplay
        press(KeyEvent.KEYCODE_BACK);
        AppStart.run(1000);
        assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
        press(KeyEvent.KEYCODE_BACK);
        AppStart.run(1000);
        assertEquals(ViewModes.Inseat_Autoplay, StateEngine.getViewMode());
        assertTrue(ShadowNativeInterface.INPUT.isEmpty());

        // arrows: a place's panel up right of the screen's middle takes the focus on Right; Right
        // again moves it to Close, Enter closes the panel and the focus goes back to the engine
        POIPanel newYork = openPanel(900, 250, 1002);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(TabNavType.PoiPanel, StateEngine.getCurrentTabNavType());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_ENTER);
        assertFalse(MainApp.isPOIPanelVisible());
        assertEquals(TabNavType.None, StateEngine.getCurrentTabNavType());
        // the next panel, down left, takes the focus on the next key
        POIPanel london = openPanel(300, 600, 1001);
        assertTrue(london != null && london != newYork);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(TabNavType.PoiPanel, StateEngine.getCurrentTabNavType());
        NativeInterface.tapNotify(640, 400, 0, null);
        AppStart.run(1000);

        // in the command center, Right enters on the main scene, Down moves on to the ticker rows
        ViewIconsItem.activateView(AM_VIEWS.command_center);
        AppStart.run(1000);
        CommandCenterLayout cc = MainApp.getMainApp().getCommandCenterLayout();
        assertEquals(Arrays.asList(View.GONE, View.GONE), glows(cc));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(TabNavType.CommandCenter, StateEngine.getCurrentTabNavType());
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), glows(cc));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), glows(cc));
    }

    /** The engine's tap on a place at x, y; the panel then shown. */
    private static POIPanel openPanel(int x, int y, int place) throws Exception {
        NativeInterface.tapNotify(x, y, 4, new int[] { place });
        AppStart.run(1000);
        return AppStart.find(MainApp.getMainView(), POIPanel.class);
    }

    /** The visibility of the command center's highlights, the images framing its main scene and info panel. */
    private static List<Integer> glows(CommandCenterLayout cc) {
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < cc.getChildCount(); i++)
            if (cc.getChildAt(i) instanceof ImageView && cc.getChildAt(i).getLayoutParams().height > 200)
                out.add(cc.getChildAt(i).getVisibility());
        return out;
    }

    private void press(int keyCode) throws Exception {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        AppStart.run(100);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        AppStart.run(100);
    }
}
