package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.await;
import static com.galtebex.asxi.airshowlib.diag.Hidden.nextStarted;
import static com.galtebex.asxi.airshowlib.diag.Hidden.trigger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ShadowNativeInterface;
import com.galtebex.asxi.airshowlib.diag.networktest.NetworkTestActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The trigger datagram, on the diagnostics page, opens the network test: it runs the engine's test
 * for each area, lists the results and writes them to its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class NetworkTestTriggerTest {
    private static List<String> results() throws IOException {
        File[] files = new File(SystemUtilities.getLogFilePath()).listFiles((dir, name) -> name.startsWith("TestResults_"));
        return files == null || files.length == 0 ? Collections.<String>emptyList() : Files.readAllLines(files[0].toPath());
    }

    @Test
    public void aTriggerRunsTheTestListsAndWritesItsResults() throws Exception {
        AppStart.start(null);
        Hidden.open(Scenes.Diagnostics);

        // a payload that is not exactly the trigger opens nothing
        trigger("rciasxinetworktest");
        assertFalse(await(1000, () -> nextStarted() != null));
        trigger("RCIASXiNetworkTest");
        final Intent[] started = new Intent[1];
        assertTrue(await(3000, () -> (started[0] = nextStarted()) != null));
        assertEquals(NetworkTestActivity.class.getName(), started[0].getComponent().getClassName());

        // the system starts the activity; the first area is tested after five seconds, the engine paused
        ActivityController<NetworkTestActivity> test = Robolectric.buildActivity(NetworkTestActivity.class, started[0]).setup();
        assertTrue(await(10000, () -> results().size() == 2));
        assertTrue(ShadowNativeInterface.isPaused());
        List<String> lines = results();
        assertEquals("Area, Latitude, Longitude, Resolution, Tiles, Bytes, Time (ms), BPS, Fail, Retry", lines.get(0));
        // the area's content was fetched: files, bytes and the time it took
        assertTrue(lines.get(1), lines.get(1).matches("Los Angeles, 34.0, -118.0, 600.0, [1-9][0-9]*, [1-9][0-9]*, [1-9][0-9]*, [0-9.E]+, 0, 0"));
        View first = test.get().getListAdapter().getView(0, null, test.get().getListView());
        assertEquals("Los Angeles", ((TextView) first.findViewById(R.id.nbtr_area)).getText().toString());
        assertFalse(((TextView) first.findViewById(R.id.nbtr_files)).getText().toString().isEmpty());

        // leaving the test gives the engine back
        test.pause();
        assertTrue(await(3000, () -> !ShadowNativeInterface.isPaused()));
    }
}
