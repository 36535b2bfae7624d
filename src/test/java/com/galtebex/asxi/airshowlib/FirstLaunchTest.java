/*
 * Drives the first-launch permission flow without AppStart.start. The launcher activity is set up
 * with storage not granted, and its request is answered first as denied and then as granted. A
 * refusal must finish the activity and kill the process; a grant must lead to the main screen.
 */
package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;

/** The first launch, with storage not yet granted: the app asks, ends if refused, starts if granted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class FirstLaunchTest {
    private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /** Launches the app and answers its storage request as the user does. */
    private static ActivityController<SplashScreenActivity> launch(int answer) {
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class, null).setup();
        PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        assertFalse(controller.get().isFinishing()); // waiting for the answer
        // The grant is set on the shadow before the result is delivered, so the app finds storage
        // granted both in the result array and in the permission state.
        if (answer == PackageManager.PERMISSION_GRANTED) AppStart.grantPermissions();
        controller.get().onRequestPermissionsResult(asked.requestCode, STORAGE, new int[] { answer });
        return controller;
    }

    @Test
    public void asksForStorageAndStartsOnceGranted() throws Exception {
        // Only the expansion file and the multicast permission are prepared, not storage, so the
        // app has to ask.
        AppStart.installExpansionFile();
        // granted at install: a normal permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);

        ActivityController<SplashScreenActivity> refused = launch(PackageManager.PERMISSION_DENIED);
        assertTrue(refused.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The refused launch left the process marked as killed; clearing that mark lets the last
        // assertion see only what the granted launch does.
        ShadowProcess.clearKilledProcesses();
        launch(PackageManager.PERMISSION_GRANTED);
        AppStart.waitForMainScreen();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
