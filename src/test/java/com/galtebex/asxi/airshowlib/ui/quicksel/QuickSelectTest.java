package com.galtebex.asxi.airshowlib.ui.quicksel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Shown;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ASMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.SettingsMenu;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The quick select: its three buttons switch to their scenes, its other two open the menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class QuickSelectTest {
    @Test
    public void itsButtonsSwitchScenesAndOpenTheMenus() throws Exception {
        AppStart.start(null);
        AppStart.run(1000); // the splash goes 500 ms after the first scene
        HighlightButton[] buttons = (HighlightButton[]) Shown.quickSelect("m_qsButtons");
        // custom.xml's quick select views, in order: flight preview, landscape, total route
        Scenes[] scenes = { Scenes.FlightPreview, Scenes.MidFlight, Scenes.TotalRoute };
        for (int i = 0; i < buttons.length; i++) {
            Shown.tap(buttons[i]);
            AppStart.run(500);
            assertEquals(scenes[i], StateEngine.getCurrentScene());
            assertFalse(StateEngine.isAutoPlay());
            for (int j = 0; j < buttons.length; j++) assertEquals(i == j, buttons[j].getToggled());
        }

        Shown.tap((View) Shown.quickSelect("m_openMenuBtn"));
        AppStart.run(1000);
        ASMenu menu = AppStart.find(MainApp.getMainView(), ASMenu.class);
        assertTrue(menu.isShown());
        // the open menu lies over the quick select, which takes no taps meanwhile
        Shown.tap(buttons[0]);
        assertEquals(Scenes.TotalRoute, StateEngine.getCurrentScene());
        Shown.tap(menu.findViewById(R.id.as_menu_close));
        AppStart.run(1000);
        assertFalse(menu.isShown());

        Shown.tap((View) Shown.quickSelect("m_openSettingsBtn"));
        AppStart.run(1000);
        assertTrue(AppStart.find(MainApp.getMainView(), SettingsMenu.class).isShown());
        assertFalse(menu.isShown());
    }
}
