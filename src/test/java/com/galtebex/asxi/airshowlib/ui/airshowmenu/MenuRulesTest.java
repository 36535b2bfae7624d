/*
 * Starts the app, adds six enabled perspective items to the custom menu it has loaded, and builds
 * a second quick select next to the app's own to see how its buttons fill up and what each one
 * starts. It then rebuilds the menu strings and checks the label of each added view, and finally
 * activates the flight info views item directly. The custom menu is shared state, so every change
 * to it is made before the second quick select is built and before the strings are rebuilt.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Shown;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.quicksel.QuickSelectMenu;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenu;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory.CategoryType;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuItem;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the menus rest on, with the views a custom.xml may list beyond the content's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class MenuRulesTest {
    /**
     * The text a view should carry: the engine's spelling for the id, or the id's own name when
     * the engine gives null or an empty string.
     */
    private static String label(InfoID id) {
        String s = com.galtebex.asxi.airshowlib.NativeInterface.getInfoSpelling(id.getId());
        return s == null || s.isEmpty() ? id.getName() : s;
    }

    @Test
    public void viewLabelsViewsAndQuickSelectFillUp() throws Exception {
        AppStart.start(null);
        AppStart.run(1000); // the splash goes 500 ms after the first scene
        // The menu read at start; items added here join its Perspectives category beside the
        // content's own.
        CustomMenu menu = MainInitializer.getCustomConfig().getCustomMenu();
        // Four of these names are later checked against the engine's spellings and two against
        // fixed texts.
        for (String name : new String[] { "flight info views", "test scene", "global zoom", "diagnostics", "flight data", "discovery info" }) {
            CustomMenuItem item = new CustomMenuItem();
            item.setName(name);
            item.setEnabled(true);
            // Enabled, so each can be listed and can fill a quick select button.
            menu.addMenuItem(CategoryType.Perspectives, item);
        }

        // one quick select view configured: the first enabled views not already there fill up
        // the buttons (autoplay, then landscape; flight preview is there), each with its scene
        menu.getMenuItem(CategoryType.Perspectives, "landscape").setQuickSelect(false);
        menu.getMenuItem(CategoryType.Perspectives, "total route").setQuickSelect(false);
        // Built from the same main view and the same two menus that the app's own quick select
        // uses.
        QuickSelectMenu quickSelect = new QuickSelectMenu(MainApp.getMainView(), MainApp.getAppContext(),
                POISelector.getAirshowMenu(), POISelector.getSettingsMenu(), 0);
        assertTrue(quickSelect.initSuccessful());
        quickSelect.setVisible(true);
        MainApp.getQuickSelectMenu().setVisible(false); // the app's own, in the same places
        AppStart.run(500);
        // The buttons are private, so they are read by reflection, as Shown.quickSelect does, but
        // from this instance and not the app's.
        Field f = QuickSelectMenu.class.getDeclaredField("m_qsButtons");
        f.setAccessible(true);
        HighlightButton[] buttons = (HighlightButton[]) f.get(quickSelect);
        // Landscape comes first, so the tap on flight preview that follows is a change of scene
        // and not the scene already shown.
        Shown.tap(buttons[2]);
        assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
        Shown.tap(buttons[0]);
        assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
        Shown.tap(buttons[1]);
        // Autoplay names no fixed scene, so the flag is checked instead.
        assertTrue(StateEngine.isAutoPlay());

        // each view is labelled with its own text
        assertTrue(ConstantsManager.setupMenuStrings());
        // label() lets this hold whether or not the engine has a spelling for the view.
        assertEquals(label(InfoID.ASMV_TestScene), ConstantsManager.VIEWS_MENU[AM_VIEWS.test_scene.getValue()]);
        assertEquals(label(InfoID.ASMV_GlobalZoom), ConstantsManager.VIEWS_MENU[AM_VIEWS.global_zoom.getValue()]);
        assertEquals(label(InfoID.ASMV_Diagnostics), ConstantsManager.VIEWS_MENU[AM_VIEWS.diagnostics.getValue()]);
        assertEquals(label(InfoID.ASMV_FlightData), ConstantsManager.VIEWS_MENU[AM_VIEWS.flight_data.getValue()]);
        // These two are fixed English texts, not spellings from the engine.
        assertEquals("Discovery Info", ConstantsManager.VIEWS_MENU[AM_VIEWS.discovery_info.getValue()]);
        assertEquals("Flight Info Views", ConstantsManager.VIEWS_MENU[AM_VIEWS.flight_info_views.getValue()]);

        // the flight info views item switches to its scene
        ViewIconsItem.activateView(AM_VIEWS.flight_info_views);
        AppStart.run(1000);
        assertEquals(Scenes.FlightInfo, StateEngine.getCurrentScene());
    }
}
