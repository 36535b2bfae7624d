package com.galtebex.asxi.airshowlib.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.MainApp;

import java.lang.reflect.Field;

/** What the main screen shows and how a user touches it, for the tests of its ticker and menus. */
public final class Shown {
    private Shown() {}

    /** The trimmed texts of the shown text views under v, in order, each followed by "|". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText().toString().replace('\u00a0', ' ').trim()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The row of a list whose texts start with text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).startsWith(text + "|")) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + list);
    }

    /** One of the quick select's buttons, which it keeps to itself: m_openMenuBtn, m_openSettingsBtn, m_qsButtons. */
    public static Object quickSelect(String field) throws Exception {
        Field f = MainApp.getQuickSelectMenu().getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(MainApp.getQuickSelectMenu());
    }

    /** A finger down and up on the middle of v as the window has it, then a little time. */
    public static void tap(View v) throws InterruptedException {
        tap(v, 0.5f);
    }

    /** The same at a share of v's width from its left (0: the left edge, 1: the right edge). */
    public static void tap(View v, float across) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + Math.min(v.getWidth() * across, v.getWidth() - 1), y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.run(500);
    }
}
