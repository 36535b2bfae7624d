package com.galtebex.asxi.airshowlib.diag;

import static com.galtebex.asxi.airshowlib.diag.Hidden.await;
import static com.galtebex.asxi.airshowlib.diag.Hidden.nextStarted;
import static com.galtebex.asxi.airshowlib.diag.Hidden.shown;
import static com.galtebex.asxi.airshowlib.diag.Hidden.tap;
import static com.galtebex.asxi.airshowlib.diag.Hidden.trigger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The diagnostics page listens for the network test trigger with one thread, and only while it is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class DiagnosticsListenerTest {
    private static long listeners() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DiagnosticsLayout.NetworkRxThread).count();
    }

    @Test
    public void theTriggerIsHeardOnlyWhileThePageIsShown() throws Exception {
        AppStart.start(null);
        HiddenSettingsLayout hidden = Hidden.open(Scenes.Diagnostics);
        // resumed again and again (started, its button tapped while it shows): one listener
        tap(shown(hidden, RadioButton.class, "Diagnostics"));
        tap(shown(hidden, RadioButton.class, "Diagnostics"));
        assertEquals(1, listeners());

        // another page shown: no listener, and a trigger opens nothing
        tap(shown(hidden, RadioButton.class, "Flight Data"));
        assertTrue(await(2000, () -> listeners() == 0));
        trigger("RCIASXiNetworkTest");
        assertFalse(await(1000, () -> nextStarted() != null));

        // back on the page, a trigger opens the test once
        tap(shown(hidden, RadioButton.class, "Diagnostics"));
        Thread.sleep(500);
        trigger("RCIASXiNetworkTest");
        assertTrue(await(3000, () -> nextStarted() != null));
        assertFalse(await(1000, () -> nextStarted() != null));
    }
}
