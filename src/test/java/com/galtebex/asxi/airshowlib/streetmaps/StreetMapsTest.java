package com.galtebex.asxi.airshowlib.streetmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.streetmaps.StreetMapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.model.MapViewPosition;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Street maps: the engine roams the camera to a place and hands over to the street map of the area
 * it shows, which the app reads from the street-map server (run on the port the content names);
 * the user returns to the 3D view, and so does the app when the server goes away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetMapsTest {
    private StreetMapsLayout layout;

    /** What the engine does when the camera comes down to street level over the box given. */
    private void engineHandsOver(double north, double south, double east, double west) throws Exception {
        NativeInterface.roamCameraForStreetMapsCrossFade((north + south) / 2, (east + west) / 2);
        AppStart.run(500);
        NativeInterface.enterStreetMapsMode(north, south, east, west);
        AppStart.run(3000);
        assertEquals(Scenes.StreetMaps, StateEngine.getCurrentScene());
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    private MapViewPosition map() {
        return layout.getStreetMapsView().getModel().mapViewPosition;
    }

    /** The pixels that the street map shows in the colour of a primary road (#e46d71 in the render
     *  theme, a little off in the 16-bit tiles). */
    private int roadPixels() {
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.getStreetMapsView().draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs((c >> 16 & 0xff) - 0xe4) < 9 && Math.abs((c >> 8 & 0xff) - 0x6d) < 9 && Math.abs((c & 0xff) - 0x71) < 9) n++;
            }
        }
        return n;
    }

    private void assertBackIn3D() throws Exception {
        AppStart.run(2000);
        assertEquals(Scenes.Roaming, StateEngine.getCurrentScene());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void engineHandsOverToTheStreetMapOfTheArea() throws Exception {
        StreetMapServer server = StreetMapServer.startForContent();
        try {
            AppStart.start(null);
            layout = MainInitializer.getStreetMapsLayout();
            assertTrue(NativeInterface.streetMapsEnabled());
            // the engine asks every second or so whether the street maps can be offered
            for (int i = 0; i < 20 && !NativeInterface.streetMapsServerAvailable(); i++) AppStart.run(500);
            assertTrue(NativeInterface.streetMapsServerAvailable());

            engineHandsOver(34.06, 34.03, -118.23, -118.27);
            assertEquals(0, new LatLong(34.045, -118.25).distance(map().getCenter()), 1e-6);
            assertEquals(15, map().getZoomLevel());
            // the map does not zoom out beyond the box: pinching further returns to 3D
            assertEquals(15, map().getZoomLevelMin());
            assertTrue(server.getRequests().contains("/uuid=" + StreetMapServer.MAP_DATE));
            assertTrue(roadPixels() > 0);

            // the engine's call while the street map is up changes nothing
            NativeInterface.enterStreetMapsMode(35, 34, -117, -118);
            AppStart.run(1000);
            assertEquals(0, new LatLong(34.045, -118.25).distance(map().getCenter()), 1e-6);

            // the user taps the button back to the 3D map (the layout's first button)
            AppStart.find(layout, HighlightButton.class).performClick();
            assertBackIn3D();

            engineHandsOver(34.07, 34.03, -118.22, -118.26);
            assertEquals(0, new LatLong(34.05, -118.24).distance(map().getCenter()), 1e-6);
            assertEquals(14, map().getZoomLevel());

            // the server goes away: the app tells the user and returns to 3D
            server.stop();
            assertBackIn3D();
            assertEquals("Street Maps Server Connection Lost", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
