package com.galtebex.asxi.airshowlib.diag;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps the hidden settings tests share: the pages opened as the menus open them, views found by what they show. */
final class Hidden {
    private Hidden() {}

    static View root() {
        return MainApp.getMainView().getRootView();
    }

    /** Opens the hidden settings on a scene in the diagnostic view mode, as the settings menu's gesture does. */
    static HiddenSettingsLayout open(Scenes scene) throws InterruptedException {
        StateEngine.setPerspective(scene, ViewModes.Diagnostic);
        AppStart.run(1500);
        return AppStart.find(root(), HiddenSettingsLayout.class);
    }

    /** The view of that type showing that text, among the views shown under root. */
    static <T extends TextView> T shown(View root, Class<T> type, String text) {
        T found = find(root, type, text);
        assertNotNull(type.getSimpleName() + " '" + text + "' shown", found);
        return found;
    }

    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps a view as a user can (one shown and enabled), then lets the app run. */
    static void tap(View view) throws InterruptedException {
        assertTrue(view + " can be tapped", view.isShown() && view.isEnabled());
        view.performClick();
        AppStart.run(1000);
    }

    /** The texts on the row of a label, left to right: its value, or its cells in each unit. */
    static List<String> row(View root, String label) {
        TextView labelView = shown(root, TextView.class, label);
        ViewGroup parent = (ViewGroup) labelView.getParent();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int[] rules = ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules();
            if (rules[RelativeLayout.ALIGN_TOP] == labelView.getId() || rules[RelativeLayout.ALIGN_BASELINE] == labelView.getId())
                cells.add(child);
        }
        Collections.sort(cells, Comparator.comparingInt(View::getLeft));
        List<String> texts = new ArrayList<>();
        for (View cell : cells) texts.add(((TextView) cell).getText().toString());
        return texts;
    }

    /** Sends a datagram to the network test trigger's port on this machine's loopback. */
    static void trigger(String payload) throws IOException {
        byte[] bytes = payload.getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 17337));
        }
    }

    /** Waits in real time (the app's threads sleep and block) until the condition holds, at most the time given. */
    static boolean await(long millis, Callable<Boolean> condition) throws Exception {
        for (long t = 0; t <= millis; t += 100) {
            if (condition.call()) return true;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** The next activity that the app's activity has started, or null. */
    static Intent nextStarted() {
        return shadowOf(MainApp.getActivity()).getNextStartedActivity();
    }
}
