/*
 * Fakes single-finger touch input for an activity by building MotionEvents and handing them
 * straight to Activity.dispatchTouchEvent. The overloads without an activity target
 * UnityPlayer.currentActivity. A tap dispatches a down and an up at one point, back to back on the
 * calling thread. A drag posts one runnable to the UI thread. That runnable sends a down at the
 * start point, ten moves along a straight line with a sleep after each, and an up at the end
 * point.
 */
package com.dalravia.utils.atf;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

public class ATFUtils
{
    public static void EmulateTap(final Activity activity, int x, int y) {
        Log.i("ATF", "Emulate tap: " + x + "," + y);

        // One pointer with id 0 and finger tool type; the same properties and coordinates are
        // reused for both events of the tap.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].id = 0;
        pp[0].toolType = MotionEvent.TOOL_TYPE_FINGER;

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();
        pc[0].x = x;
        pc[0].y = y;

        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 0, 0, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // The up's event time is set 200 ms after the down, so the gesture reads as a 200 ms press
        // even though nothing waits between the two dispatches.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 1, pp, pc, 0, 0, 0, 0, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    public static void EmulateTap(int x, int y) {
        EmulateTap(UnityPlayer.currentActivity, x, y);
    }

    public static void EmulateDrag(final Activity activity, final int x1, final int y1, final int x2, final int y2, int durationMs) {
        Log.i("ATF", "Emulate drag: " + x1 + "," + y1 + " -> " + x2 + "," + y2);

        // These are final so the anonymous runnable can capture them; pc is overwritten before
        // each event.
        final MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].id = 0;
        pp[0].toolType = MotionEvent.TOOL_TYPE_FINGER;

        final MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();

        final int dragInterval = 10;
        // Integer division spreads durationMs over the ten steps: 1000 gives 100 ms per step,
        // while anything under 10 gives 0.
        final int sleepInterval = durationMs / dragInterval;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                long now = SystemClock.uptimeMillis();

                pc[0].x = x1;
                pc[0].y = y1;
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 0, 0, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));

                // iLin runs 0, 0.1 … 0.9, so the moves stop short of the target and the up
                // supplies the end point; from x 0 to 100 the moves land at 0, 10 … 90 and the up
                // at 100.
                for (int i = 0; i < dragInterval; ++i) {
                    float iLin = (float)(i) / dragInterval;
                    pc[0].x = x1 + (x2 - x1) * iLin;
                    pc[0].y = y1 + (y2 - y1) * iLin;
                    // downTime stays fixed at the down's time so every move belongs to the same
                    // gesture, while eventTime is read fresh for each step.
                    activity.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1, pp, pc, 0, 0, 0, 0, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));

                    // The sleeps run on the UI thread, so the drag holds it for roughly
                    // durationMs; an interrupt is swallowed and the loop carries on.
                    try {
                        Thread.sleep(sleepInterval);
                    }
                    catch(InterruptedException ex) {}
                }

                pc[0].x = x2;
                pc[0].y = y2;
                activity.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, pp, pc, 0, 0, 0, 0, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            }
        });
    }

    public static void EmulateDrag(int x1, int y1, int x2, int y2, int durationMs) {
        EmulateDrag(UnityPlayer.currentActivity, x1, y1, x2, y2, durationMs);
    }
}
