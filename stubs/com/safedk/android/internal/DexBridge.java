package com.safedk.android.internal;

import android.app.Application;

/**
 * Stand-in for the SafeDK ad SDK's start hook (an ad service, not rebuilt here): without the SDK
 * there is nothing to start before the app's onCreate.
 */
public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
