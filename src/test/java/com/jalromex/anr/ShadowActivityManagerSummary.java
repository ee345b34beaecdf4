package com.jalromex.anr;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's activity manager drops the process state summary; this keeps it, and refuses more
 * than 128 bytes, as the system does.
 */
@Implements(ActivityManager.class)
public class ShadowActivityManagerSummary extends ShadowActivityManager {
    static byte[] summary;

    @Implementation(minSdk = 30)
    protected void setProcessStateSummary(byte[] state) {
        if (state != null && state.length > 128) {
            throw new IllegalArgumentException("Data size is too large");
        }
        summary = state;
    }
}
