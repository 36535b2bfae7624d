package com.galtebex.asxi.airshowlib.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scene switching: autoplay's scenes and the user's, GL scenes on the GL layout, the others on their own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class SceneSwitchingTest {
    @Test
    public void scenesShowTheirLayoutsAndWaitForFlightData() throws Exception {
        AppStart.start(null);
        ViewGroup main = MainApp.getMainView();
        GLLayout gl = MainApp.getMainApp().getGlLayout();

        // autoplay's first scene is a 3D one, on the GL layout
        assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
        assertEquals(Scenes.FlightPreview, gl.getSceneType());
        assertEquals(View.VISIBLE, gl.getVisibility());

        // the scene reports done and autoplay moves on: the info page is a layout of its own, over GL
        StateEngine.setAPDone(Scenes.FlightPreview);
        AppStart.run(1000);
        assertEquals(Scenes.InfoPage, StateEngine.getCurrentScene());
        FlightInfoPage_42 page = AppStart.find(main, FlightInfoPage_42.class);
        assertNotNull(page);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(main.indexOfChild(page) > main.indexOfChild(gl));

        // on to a 3D scene again: GL shows it and the info page goes
        StateEngine.setAPDone(Scenes.InfoPage);
        AppStart.run(1000);
        assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
        assertEquals(Scenes.MidFlight, gl.getSceneType());
        assertEquals(View.GONE, page.getVisibility());

        // the user picks a view in the menu
        ViewIconsItem.activateView(AM_VIEWS.total_route);
        AppStart.run(1000);
        assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
        assertEquals(Scenes.TotalRoute, gl.getSceneType());

        // the flight data stops: the scene gives way, and a scene that needs flight data is refused
        NativeInterface.stopFlightSim();
        AppStart.run(1000);
        assertEquals(Scenes.FlightDataUnavailable, StateEngine.getCurrentScene());
        assertEquals(Scenes.FlightDataUnavailable, gl.getSceneType());
        ViewIconsItem.activateView(AM_VIEWS.landscape);
        AppStart.run(1000);
        assertEquals(Scenes.FlightDataUnavailable, gl.getSceneType());

        // it comes back: the user's scene returns
        NativeInterface.setFlightSimProfile(NativeInterface.FlightSimProfile.SIM_LA_NY);
        AppStart.run(3000);
        assertEquals(Scenes.TotalRoute, StateEngine.getCurrentScene());
        assertEquals(Scenes.TotalRoute, gl.getSceneType());
    }
}
