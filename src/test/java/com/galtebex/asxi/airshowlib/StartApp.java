package com.galtebex.asxi.airshowlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import com.galtebex.asxi.streetmaps.StreetMapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app as the host would (AppStart), lets the simulated flight run,
 * then writes what the window shows to target/: screen.png and views.txt (the views shown, with
 * their text). The street-map server of the aircraft's network runs beside it; with
 * -Dstart.streetmaps=true the engine's calls then open street maps over downtown Los Angeles. With
 * -Dstart.windowed=true it launches the windowed mode and writes what the app's window shows.
 * Not part of the test suite; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StreetMapServer server = StreetMapServer.startForContent();
        boolean windowed = Boolean.getBoolean("start.windowed");
        AppStart.start(windowed ? new Intent().putExtra("windowed", true) : null);
        AppStart.run(Long.getLong("start.seconds", 20) * 1000);
        if (Boolean.getBoolean("start.streetmaps")) {
            for (int i = 0; i < 20 && !NativeInterface.streetMapsServerAvailable(); i++) AppStart.run(500);
            NativeInterface.roamCameraForStreetMapsCrossFade(34.045, -118.25);
            NativeInterface.enterStreetMapsMode(34.06, 34.03, -118.23, -118.27);
            AppStart.run(5000);
        }

        View root = windowed ? AppStart.window() : MainApp.getActivity().getWindow().getDecorView();
        File dir = new File(System.getProperty("build.dir", "target"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter views = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            list(root, "", views);
        }
        server.stop();
        System.out.println("Main screen up: scene " + com.galtebex.asxi.airshowlib.ui.states.StateEngine.getCurrentScene()
                + ", flight data " + com.galtebex.asxi.airshowlib.ui.states.StateEngine.getFlightDataStatus()
                + "; wrote " + new File(dir, "screen.png") + " and " + new File(dir, "views.txt"));
    }

    private static void list(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + " " + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
