package com.galtebex.asxi.airshowlib.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.galtebex.asxi.airshowlib.AppStart;
import com.galtebex.asxi.airshowlib.ShadowNativeInterface;
import com.galtebex.asxi.airshowlib.SplashScreenActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Gestures on the 3D scene reach the engine's calls with their positions, factors and velocities. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class GesturesTest {
    private SplashScreenActivity activity;
    private long downTime;

    @Test
    public void gesturesReachTheEngine() throws Exception {
        activity = AppStart.start(null).get();
        // frames come with the looper's clock: the ticker's animations must not run ahead on their
        // own and jump the clock between two touches, past the long press timeout
        ShadowChoreographer.setPaused(true);
        AppStart.run(1000);

        // the first touch leaves autoplay for the same scene, interactive
        Scenes scene = StateEngine.getCurrentScene();
        tap(600, 300, 0);
        assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
        assertEquals(scene, StateEngine.getCurrentScene());

        // a tap, with a finger that wobbles less than a move
        ShadowNativeInterface.INPUT.clear();
        touch(MotionEvent.ACTION_DOWN, 500, 400);
        AppStart.run(50);
        touch(MotionEvent.ACTION_MOVE, 505, 403);
        AppStart.run(50);
        touch(MotionEvent.ACTION_UP, 505, 403);
        AppStart.run(600);
        assertTrue(calls("onSingleTap").contains("onSingleTap(500.0,400.0)"));
        assertTrue(ShadowNativeInterface.INPUT.contains("touchesBegan(500.0,400.0)"));
        assertTrue(calls("onMove").isEmpty());

        // a double tap, at its first touch
        ShadowNativeInterface.INPUT.clear();
        tap(640, 300, 100);
        tap(642, 302, 600);
        assertEquals("[on1FingerDoubleTap(640.0,300.0)]", calls("on1FingerDoubleTap").toString());
        assertTrue(calls("onSingleTap").isEmpty());

        // press and hold
        ShadowNativeInterface.INPUT.clear();
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        AppStart.run(1000);
        touch(MotionEvent.ACTION_UP, 300, 200);
        AppStart.run(600);
        assertEquals("[onPressHoldBegin(300.0,200.0)]", calls("onPressHoldBegin").toString());
        assertEquals("[onPressHoldEnd(300.0,200.0)]", calls("onPressHoldEnd").toString());

        // a drag right and down: where the finger is, then how fast it goes (px/s)
        ShadowNativeInterface.INPUT.clear();
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        for (int i = 1; i <= 5; i++) {
            AppStart.run(50);
            touch(MotionEvent.ACTION_MOVE, 300 + 20 * i, 300 + 10 * i);
        }
        AppStart.run(50);
        touch(MotionEvent.ACTION_UP, 400, 350);
        AppStart.run(600);
        List<float[]> moves = args("onMove");
        assertEquals(5, moves.size());
        float[] first = moves.get(0);
        assertEquals(340, first[0], 0);
        assertEquals(320, first[1], 0);
        assertEquals(400, first[2], 40);
        assertEquals(200, first[3], 20);
        assertEquals(0, first[4], 0);
        assertEquals(400, moves.get(3)[0], 0);
        assertEquals(2, moves.get(4)[4], 0);

        // two fingers tapped still: one two-finger tap, once the last finger is up
        ShadowNativeInterface.INPUT.clear();
        twoFingers(400, 400, 600, 400, 0, 0, 0, 0);
        assertEquals("[on2FingerDoubleTap(400.0,400.0,400.0,400.0,600.0,400.0)]", calls("on2FingerDoubleTap").toString());

        // a pinch along a diagonal after the tap: its own rotation, none yet, about its own middle
        ShadowNativeInterface.INPUT.clear();
        twoFingers(300, 200, 500, 400, -20, -20, 20, 20);
        float[] diagonal = args("onRotate").get(0);
        assertEquals(400, diagonal[0], 0);
        assertEquals(300, diagonal[1], 0);
        assertEquals(0, diagonal[2], 0.001);

        // two fingers spreading: a growing scale, and a rotation about their middle
        ShadowNativeInterface.INPUT.clear();
        twoFingers(400, 400, 600, 400, -20, 0, 20, 0);
        List<float[]> scales = args("onScale");
        assertTrue(scales.size() >= 5);
        for (float[] s : scales) {
            assertFalse(Float.isNaN(s[3]));
        }
        assertEquals(1, scales.get(1)[4], 0);
        assertTrue(scales.get(1)[2] > 1);
        assertTrue(scales.get(1)[3] > 0);
        float[] rotate = args("onRotate").get(1);
        assertEquals(500, rotate[0], 0);
        assertEquals(400, rotate[1], 0);
        assertEquals(0, rotate[2], 0.001);

        // two fingers turning about their middle
        ShadowNativeInterface.INPUT.clear();
        twoFingers(500, 300, 500, 500, 20, 0, -20, 0);
        List<float[]> rotates = args("onRotate");
        assertTrue(rotates.size() >= 5);
        // the scale starts anew, not where the pinch before left it
        assertEquals(1, args("onScale").get(0)[2], 0);
        assertEquals(0, args("onScale").get(0)[3], 0);
        assertEquals(500, rotates.get(1)[0], 0);
        assertEquals(400, rotates.get(1)[1], 0);
        assertTrue(rotates.get(1)[2] > 0.05);
        assertTrue(rotates.get(1)[3] > 0);

        // two fingers dragged down together: a tilt at their middle, downwards
        ShadowNativeInterface.INPUT.clear();
        twoFingers(400, 300, 600, 300, 0, 15, 0, 15);
        List<float[]> tilts = args("onTilt");
        assertTrue(tilts.size() >= 5);
        assertEquals(0, tilts.get(0)[3], 0);
        assertEquals(330, tilts.get(1)[1], 0);
        assertTrue(tilts.get(1)[2] > 0);
        assertTrue(args("onScale").isEmpty());
    }

    private void tap(float x, float y, long after) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        AppStart.run(50);
        touch(MotionEvent.ACTION_UP, x, y);
        AppStart.run(after);
    }

    /** Two fingers down, moved five steps of 50 ms each by the offsets given, and lifted. */
    private void twoFingers(float x0, float y0, float x1, float y1, float dx0, float dy0, float dx1, float dy1)
            throws Exception {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        AppStart.run(50);
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
        for (int i = 1; i <= 5; i++) {
            AppStart.run(50);
            touch2(MotionEvent.ACTION_MOVE, x0 + dx0 * i, y0 + dy0 * i, x1 + dx1 * i, y1 + dy1 * i);
        }
        AppStart.run(50);
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 + dx0 * 5, y0 + dy0 * 5,
                x1 + dx1 * 5, y1 + dy1 * 5);
        AppStart.run(50);
        touch(MotionEvent.ACTION_UP, x0 + dx0 * 5, y0 + dy0 * 5);
        AppStart.run(600);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        at[0].pressure = at[1].pressure = at[0].size = at[1].size = 1;
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<String> calls(String name) {
        List<String> found = new ArrayList<String>();
        for (String call : ShadowNativeInterface.INPUT)
            if (call.startsWith(name + "(")) found.add(call);
        return found;
    }

    private static List<float[]> args(String name) {
        List<float[]> found = new ArrayList<float[]>();
        for (String call : calls(name)) {
            String[] parts = call.substring(name.length() + 1, call.length() - 1).split(",");
            float[] values = new float[parts.length];
            for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i]);
            found.add(values);
        }
        return found;
    }
}
