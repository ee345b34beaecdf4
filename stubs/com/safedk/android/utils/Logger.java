package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the SafeDK ad SDK's logger (an ad service, not rebuilt here): logs the line.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
