/*
 * Calls NativeInterface's dialog and fly-over entry points directly, then runs the app's clock so
 * the UI can act, and reads the results through Robolectric's toast, dialog and process shadows.
 * User dialog levels are checked first, then queued fly-over alerts, and the fatal and restart
 * levels come last because pressing the restart button kills the process and finishes the
 * activity.
 */
package com.galtebex.asxi.airshowlib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.pois.FlyOverAlert;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The engine's user dialogs at each level, and its fly-over alerts shown one after another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class DialogsTest {
    @Test
    public void dialogsAndAlertsShow() throws Exception {
        AppStart.start(null);
        // Lets the app settle after start before the first engine call.
        AppStart.run(1000);

        // level 0: a toast; level 1: a dialog that the user closes; an unknown level: nothing
        NativeInterface.showUserDialog(0, "Content updated", "OK");
        // Each engine call is followed by a short run so the app can show its result before the
        // shadows are read.
        AppStart.run(200);
        assertEquals("Content updated", ShadowToast.getTextOfLatestToast());
        NativeInterface.showUserDialog(1, "Flight data is late", "Close");
        AppStart.run(200);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Flight data is late", ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.run(200);
        assertFalse(info.isShowing());
        NativeInterface.showUserDialog(7, "Unknown level", "OK");
        AppStart.run(200);
        // Shown dialogs still count the closed level 1 dialog and there is still only one toast,
        // so the unknown level added neither.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, ShadowToast.shownToastCount());

        // two fly-overs: London on the left first, Tokyo and two more on the right waiting
        NativeInterface.showFlyoverAlert(1001, 1, 120.0, 1500.0, 1);
        NativeInterface.showFlyoverAlert(1004, 2, 300.0, 3000.0, 3);
        NativeInterface.showFlyoverAlert(1002, 1, 500.0, 5000.0, 1);
        // After one second only a single alert is on screen; the others wait.
        AppStart.run(1000);
        FlyOverAlert alert = AppStart.find(MainApp.getMainView(), FlyOverAlert.class);
        List<String> texts = texts(alert);
        assertTrue(texts.toString(), texts.contains("London"));
        // 120 nautical miles × 1.15078 is about 138 statute miles.
        assertTrue(texts.contains("138") && texts.contains("mi")); // 120 nm
        // A time of 1500 s is 25 minutes, which is shown as 00:25.
        assertTrue(texts.contains("00:25") && texts.contains("left"));
        assertFalse(texts.contains("Tokyo (+2)"));

        // the user taps the alert (twice): its place turns in view, and the next alert alone follows after the delay
        alert.performClick();
        // A second click on the same alert must not trigger a second action or bring the next
        // alert early.
        alert.performClick();
        AppStart.run(2000);
        assertEquals(Scenes.RotatingPOI, StateEngine.getCurrentScene());
        // Once tapped, the alert is removed from the main view.
        assertNull(AppStart.find(MainApp.getMainView(), FlyOverAlert.class));
        // The waiting alert appears only after this delay.
        AppStart.run(30000);
        texts = texts(AppStart.find(MainApp.getMainView(), FlyOverAlert.class));
        assertTrue(texts.toString(), texts.contains("Tokyo (+2)"));
        // 300 nm is about 345 mi, and 3000 s is 50 minutes (00:50).
        assertTrue(texts.contains("345") && texts.contains("00:50") && texts.contains("right"));
        int shown = 0;
        for (int i = 0; i < MainApp.getMainView().getChildCount(); i++)
            if (MainApp.getMainView().getChildAt(i) instanceof FlyOverAlert) shown++;
        // Counting the direct children confirms that exactly one alert is showing, so the double
        // click did not queue an extra one.
        assertEquals(1, shown);

        // level 2 (fatal) and 3 (restart): dialogs whose button ends the process
        NativeInterface.showUserDialog(2, "Content is damaged", "Exit");
        AppStart.run(200);
        AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
        // The exit action is on the negative button, labelled with the text passed in.
        assertEquals("Exit", fatal.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        NativeInterface.showUserDialog(3, "New content: restart", "Restart");
        AppStart.run(200);
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        // A second dialog does not replace the first; both are shown.
        assertTrue(fatal.isShowing() && restart.isShowing());
        // Showing the dialogs kills nothing; only the button does.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.run(200);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Besides killing the process, pressing the button also finishes the activity.
        assertTrue(MainApp.getActivity().isFinishing());
    }

    /**
     * Collects TextView texts depth first, a view before its children; assertNotNull fails when
     * the lookup found no alert.
     */
    private static List<String> texts(View view) {
        assertNotNull(view);
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
