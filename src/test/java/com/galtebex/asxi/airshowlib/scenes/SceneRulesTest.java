package com.galtebex.asxi.airshowlib.scenes;

import static org.junit.Assert.assertEquals;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ShadowNativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInstrumentPitchRollView;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.FlightDataStatus;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** What the scenes do with data they cannot use, and autoplay without the flight data a scene needs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN, shadows = SceneRulesTest.WholeDegreesEngine.class)
public class SceneRulesTest {
    /** The engine stand-in, giving pitch and roll in whole degrees. */
    @Implements(NativeInterface.class)
    public static class WholeDegreesEngine extends ShadowNativeInterface {
        @Implementation
        protected static String getInfoItemState(int id) {
            if (id == 94 || id == 95)
                return (id == 94 ? "Pitch;3;" : "Roll;-2;") + "°";
            return ShadowNativeInterface.getInfoItemState(id);
        }
    }

    static void done() throws Exception {
        StateEngine.setAPDone(StateEngine.getCurrentScene());
        AppStart.run(1000);
    }

    @Test
    public void scenesEndOnDataTheyCannotUse() throws Exception {
        AppStart.start(null);
        done();
        assertEquals(Scenes.InfoPage, StateEngine.getCurrentScene());
        // info ids the page cannot read: the scene is done at once
        AppStart.find(MainApp.getMainView(), FlightInfoPage_42.class).init("1:0;x", true);
        AppStart.run(1000);
        assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());

        // a clip the content does not have, in a video scene's first layout: the scene is done at
        // once, the second time too
        done();
        assertEquals(Scenes.Video, StateEngine.getCurrentScene());
        VideoLayout video = new VideoLayout(MainApp.getAppContext());
        for (int i = 0; i < 2; i++) {
            video.init("missing.mp4", true);
            video.start();
        }
        AppStart.run(1000);
        assertEquals(Scenes.Image, StateEngine.getCurrentScene());

        // without a destination autoplay passes over the flight preview
        StateEngine.setFlightDataStatus(FlightDataStatus.NoDestination);
        StateEngine.setAPDone(Scenes.Image);
        AppStart.run(100);
        assertEquals(Scenes.InfoPage, StateEngine.getCurrentScene());

        // pitch and roll in whole degrees
        AppStart.run(2000);
        ViewIconsItem.activateView(AM_VIEWS.command_center);
        AppStart.run(2000);
        CCInstrumentPitchRollView pitchRoll = AppStart.find(MainApp.getMainApp().getCommandCenterLayout(),
                CCInstrumentPitchRollView.class);
        assertEquals("Pitch / Roll | 3 | ° | -2 | ° | ", CommandCenterTest.text(pitchRoll));
    }
}
