/*
 * Opens the views and layers menu through the quick select's menu button, first to pick a view
 * row, then to switch two layers and check how their rows show it, and last to pick another view.
 * Rows are found by their shown text through Shown.row, and each tap reaches the window's root
 * view as a finger's does. A view row closes the menu after it switches the scene, while a layer
 * row leaves the menu open.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.Shown;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The views and layers menu: a view's row switches to its scene, a layer's row toggles the layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class ViewsMenuTest {
    /**
     * Taps the app's quick select menu button, waits for the menu to open, and fails unless the
     * found ASMenu is shown.
     */
    private static ASMenu open() throws Exception {
        Shown.tap((View) Shown.quickSelect("m_openMenuBtn"));
        AppStart.run(1000);
        ASMenu menu = AppStart.find(MainApp.getMainView(), ASMenu.class);
        assertTrue(menu.isShown());
        return menu;
    }

    @Test
    public void aViewRowSwitchesToItsSceneAndALayerRowTogglesTheLayer() throws Exception {
        AppStart.start(null);
        AppStart.run(1000); // the splash goes 500 ms after the first scene
        ASMenu menu = open();
        // A view row: the scene changes and the menu closes.
        Shown.tap(Shown.row((ListView) menu.findViewById(R.id.lv_views), "compass"));
        AppStart.run(1000);
        assertEquals(Scenes.RLI, StateEngine.getCurrentScene());
        assertFalse(menu.isShown());

        menu = open();
        ListView layers = menu.findViewById(R.id.lv_layers);
        // The starting states, night off and trackline on, so that each tap below can be seen to
        // flip its layer.
        assertFalse(StateEngine.isLayerActive(Layers.Night));
        assertTrue(StateEngine.isLayerActive(Layers.Trackline));
        // Each tap already waits 500 ms, so the states are checked right after it.
        Shown.tap(Shown.row(layers, "night"));
        Shown.tap(Shown.row(layers, "trackline"));
        assertTrue(StateEngine.isLayerActive(Layers.Night));
        assertFalse(StateEngine.isLayerActive(Layers.Trackline));
        // The rows are looked up again after the taps rather than reused.
        TextView night = Shown.row(layers, "night").findViewById(R.id.textview_desc);
        TextView trackline = Shown.row(layers, "trackline").findViewById(R.id.textview_desc);
        // a layer that is on shows bold in the highlight colour
        assertEquals(Typeface.BOLD, night.getTypeface().getStyle());
        assertEquals(menu.getResources().getColor(R.color.clickedColor), night.getCurrentTextColor());
        // Trackline is now off and shows plain white.
        assertEquals(Color.WHITE, trackline.getCurrentTextColor());
        // Layer taps leave the menu open.
        assertTrue(menu.isShown());
        // the close button closes the menu and leaves the scene
        Shown.tap(menu.findViewById(R.id.as_menu_close));
        AppStart.run(1000);
        assertFalse(menu.isShown());
        assertEquals(Scenes.RLI, StateEngine.getCurrentScene());

        // Opened again after the close, and a second view row is picked.
        menu = open();
        Shown.tap(Shown.row((ListView) menu.findViewById(R.id.lv_views), "world clocks"));
        AppStart.run(1000);
        assertEquals(Scenes.WorldClocks, StateEngine.getCurrentScene());
        assertFalse(menu.isShown());
    }
}
