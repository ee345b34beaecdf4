/*
 * Checks HapticsAndroidHelper against the launcher activity. Haptic feedback requested by a view
 * reaches the system vibrator, where ShadowVibratorHaptics records the effect and its always flag.
 * A one-shot vibration runs for the given milliseconds only when the default vibrator reports that
 * it has one.
 */
package com.dalravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HapticsAndroidHelperTest {
    @Test
    public void feedbackAndOneShotVibrationReachTheDevice() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        HapticsAndroidHelper haptics = new HapticsAndroidHelper(activity);

        haptics.BuiltInViewHapticFeedback(HapticFeedbackConstants.CONFIRM);
        assertEquals(HapticFeedbackConstants.CONFIRM, ShadowVibratorHaptics.lastEffect);
        assertTrue("plays whatever the system setting", ShadowVibratorHaptics.lastAlways);

        // The default vibrator is taken from VibratorManager, so its shadow is the one that
        // records the helper's one-shot.
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();
        assertTrue(haptics.HasVibrator());
        haptics.VibrateOneShot(120);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void noVibrationWithoutAVibrator() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();
        // This is set before the helper is made. HasVibrator then reports false, and
        // VibrateOneShot leaves the vibrator idle.
        shadowOf(vibrator).setHasVibrator(false);
        HapticsAndroidHelper haptics = new HapticsAndroidHelper(activity);

        assertFalse(haptics.HasVibrator());
        haptics.VibrateOneShot(120);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
