/*
 * Starts the app and opens the diagnostics page through Hidden, taking the first entry of each row
 * as its value. The counts are compared with the Statistics singleton, the elapsed-time row is
 * checked after five seconds, and the cache folder's file count is checked around the clear-cache
 * dialog.
 */
package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.row;
import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static com.galtebex.asxi.airshowlib.diag.Hidden.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.Statistics;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The diagnostics page shows the engine's content statistics, refreshed, and clears the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class DiagnosticsPageTest {
    /**
     * Parses the row's first value as an int; a non-numeric value such as the "--" shown before
     * any clear would throw NumberFormatException.
     */
    private static int value(HiddenSettingsLayout page, String label) {
        return Integer.parseInt(row(page, label).get(0));
    }

    /**
     * Counts regular files in the whole tree under folder, so files in subfolders count and
     * directories do not; try-with-resources closes the stream that Files.walk keeps open.
     */
    private static long files(File folder) throws IOException {
        try (Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
            return paths.filter(Files::isRegularFile).count();
        }
    }

    /**
     * Clicks the given button of the most recently shown dialog, then runs half a second so the
     * app acts on the answer before the page is read.
     */
    private static void answer(int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        AppStart.run(500);
    }

    @Test
    public void showsTheEnginesStatisticsAndClearsTheCache() throws Exception {
        AppStart.start(null);
        HiddenSettingsLayout page = Hidden.open(Scenes.Diagnostics);
        assertEquals("1.0.1.13 (13)", row(page, "ASXi Version Number").get(0));

        NativeInterface.getContentRequestorStats();
        Statistics engine = Statistics.getInstance();
        int requests = engine.getFileRequestCount(), cacheHits = engine.getDownloadCacheHitCount();
        int downloads = engine.getDownloadSuccessCount(), failures = engine.getDownloadFailCount();
        assertEquals(requests, value(page, "File requests"));
        assertEquals(cacheHits, value(page, "Cache hits"));
        assertEquals(downloads, value(page, "Successful downloads"));
        assertEquals(failures, value(page, "Failed downloads"));
        // what neither came from the cache nor was downloaded or failed is local content
        int local = value(page, "Local content hits");
        assertEquals(requests - cacheHits - downloads - failures, local);
        // Both counts must be positive so the subtraction is checked against real traffic; for
        // example, 40 requests, 5 cache hits, 10 downloads and 0 failures give 25 local hits.
        assertTrue(local > 0 && downloads > 0);

        String sinceReset = row(page, "Time since last reset").get(0);
        AppStart.run(5000);
        // The text must change after five seconds of run time, which shows the page refreshes on
        // its own.
        assertNotEquals(sinceReset, row(page, "Time since last reset").get(0));

        // asked to clear the cache, "No" keeps it; "Yes" deletes its files and tells how many
        File cache = new File(MainApp.getAbsoluteCachePath());
        long cached = files(cache);
        // The cache must not be empty, or deleting it and then counting zero files would prove
        // nothing.
        assertTrue(cached > 0);
        tap(shown(page, Button.class, "Clear Cache"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("--", row(page, "Cache files cleared").get(0));
        assertEquals(cached, files(cache));
        tap(shown(page, Button.class, "Clear Cache"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(cached, value(page, "Cache files cleared"));
        assertEquals(0, files(cache));
    }
}
