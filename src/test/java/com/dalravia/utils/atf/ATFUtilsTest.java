/*
 * Checks ATFUtils' synthetic touches on the game window. A touch listener on the decor view copies
 * every event it gets, and each check compares the action, the position, and a down time equal to
 * the first event's.
 */
package com.dalravia.utils.atf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.dalravia.utils.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ATFUtilsTest {
    private final List<MotionEvent> events = new ArrayList<>();

    @Before
    public void watchTheGamesWindow() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        // obtain makes a copy, since the system may recycle a MotionEvent once it has been
        // dispatched.
        activity.getWindow().getDecorView().setOnTouchListener((view, event) -> events.add(MotionEvent.obtain(event)));
    }

    private void assertEvent(int action, float x, float y, MotionEvent event) {
        assertEquals(action, event.getActionMasked());
        assertEquals(x, event.getX(), 0.001f);
        assertEquals(y, event.getY(), 0.001f);
        // A shared down time marks all the events as one gesture.
        assertEquals(events.get(0).getDownTime(), event.getDownTime());
    }

    @Test
    public void tapIsADownAndAnUpInOneGesture() {
        ATFUtils.EmulateTap(40, 70);
        assertEquals(2, events.size());
        assertEvent(MotionEvent.ACTION_DOWN, 40, 70, events.get(0));
        assertEvent(MotionEvent.ACTION_UP, 40, 70, events.get(1));
    }

    @Test
    public void dragMovesTenStepsAlongTheLine() {
        ATFUtils.EmulateDrag(10, 200, 110, 100, 50);
        // One down, ten moves and one up make 12 events.
        assertEquals(12, events.size());
        assertEvent(MotionEvent.ACTION_DOWN, 10, 200, events.get(0));
        for (int i = 0; i < 10; i++) {
            // Move i lies i tenths of the way along: dx is 100 and dy is -100, so move 3 is at
            // (40, 170). The last move, at i=9, is (100, 110), and only the up reaches (110, 100).
            assertEvent(MotionEvent.ACTION_MOVE, 10 + 10 * i, 200 - 10 * i, events.get(1 + i));
        }
        assertEvent(MotionEvent.ACTION_UP, 110, 100, events.get(11));
    }
}
