package com.galtebex.asxi.airshowlib.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.galtebex.airshow3.BuildConfig;
import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** A start with no expansion file: the app asks the store's downloader, whose licence check
 *  refuses, and stays on its download screen saying so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class NoExpansionFileTest {
    @Test
    public void startWithoutExpansionFileShowsTheDownloaderRefusingTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's storage as AppStart.installExpansionFile finds it, but holding only a patch
        // file, which is no main expansion file
        AppStart.mountStorage();
        app.getObbDir().mkdirs();
        new File(app.getObbDir(), "patch." + BuildConfig.VERSION_CODE + "." + app.getPackageName() + ".obb").createNewFile();
        AppStart.grantPermissions();
        // The system binds the app to the download service and starts it when asked
        Intent bind = new Intent(app, AirshowDownloaderService.class);
        ServiceController<AirshowDownloaderService> service =
                Robolectric.buildService(AirshowDownloaderService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AirshowDownloaderService.class), service.get().onBind(bind));

        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, null).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AirshowDownloaderService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        AppStart.run(500);

        TextView status = (TextView) activity.findViewById(R.id.statusText);
        Button pause = (Button) activity.findViewById(R.id.pauseButton);
        String refused = activity.getString(
                com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed);
        assertEquals(refused, status.getText().toString());
        assertNull(activity.findViewById(R.id.main_view));
        assertNull(MainApp.getMainApp());

        // The user puts the expansion file in Downloads, pauses and resumes: the store refuses
        // again and the app looks for the file again, moving it into its OBB folder
        String name = "main." + BuildConfig.VERSION_CODE + "." + app.getPackageName() + ".obb";
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        new File(downloads, name).createNewFile();
        pause.performClick();
        assertEquals(activity.getString(R.string.text_button_resume), pause.getText().toString());
        pause.performClick();
        AppStart.run(500);
        assertEquals(activity.getString(R.string.text_button_pause), pause.getText().toString());
        assertEquals(refused, status.getText().toString());
        assertEquals(new File(app.getObbDir(), name).getPath(), MainActivity.getExpansionFilename());
        assertTrue(new File(app.getObbDir(), name).isFile());
    }
}
