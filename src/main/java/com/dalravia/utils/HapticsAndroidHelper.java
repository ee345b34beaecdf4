/*
 * Gives an Activity vibration and view haptic feedback. The constructor casts the context to
 * Activity, so any other context throws ClassCastException. The vibrator comes from
 * VibratorManager on API 31 and above, and from the older vibrator service below that.
 * VibrateOneShot does nothing when no vibrator exists and ignores any exception.
 */
package com.dalravia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;

public class HapticsAndroidHelper {
    private Activity activity;
    private Context context;
    /**
     * Legacy pattern of {delay, on-time}; index 1 is overwritten on each call. For example,
     * VibrateOneShot(40) plays {0, 40}: no delay, then 40 ms on. A repeat index of -1 plays it
     * once.
     */
    private final long[] legacyVibratePattern = {0, 0};

    public HapticsAndroidHelper(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    public void BuiltInViewHapticFeedback(int type) {
        // Feedback plays even when the system haptics setting is off.
        this.activity.getWindow().getDecorView().findViewById(android.R.id.content).performHapticFeedback(type, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    public boolean HasVibrator() {
        Vibrator vibrator = tryGetVibrator();
        return vibrator != null && vibrator.hasVibrator();
    }

    public void VibrateOneShot(int ms) {
        Vibrator vibrator = tryGetVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and above use a one-shot effect at the default amplitude instead of the
                // pattern.
                vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
                return;
            }
            this.legacyVibratePattern[1] = ms;
            vibrator.vibrate(this.legacyVibratePattern, -1);
        } catch (Exception e) {
        }
    }

    private Vibrator tryGetVibrator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) this.activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (vibratorManager != null) {
                return vibratorManager.getDefaultVibrator();
            }
            return null;
        }
        return (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
