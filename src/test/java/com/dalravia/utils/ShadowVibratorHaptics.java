package com.dalravia.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemVibrator;

/**
 * Robolectric's vibrator drops the haptic feedback that views ask for; this keeps the last
 * request, as the device's haptics would receive it.
 */
@Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
public class ShadowVibratorHaptics extends ShadowSystemVibrator {
    static int lastEffect = -1;
    static boolean lastAlways;

    @Implementation
    protected void performHapticFeedback(int effectId, boolean always, String reason, boolean fromIme) {
        lastEffect = effectId;
        lastAlways = always;
    }
}
