/*
 * Static helpers that report facts about the device and the install: the primary ABI, fixed values
 * looked up by key, the names of the launcher activity and the application class, the base and
 * split APK paths, and a long array read by reflection from SoWhitelist.LEGIT. Each helper that
 * touches UnityPlayer.currentActivity or reflection catches exceptions and returns an empty
 * string, an empty array or 0 instead of throwing.
 */
package com.dalravia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AuxiliaryTelemetryHelper {
    static HashMap<String, Long> metaInfo = new HashMap<>();

    /**
     * SUPPORTED_ABIS is ordered by preference, so the first entry is the ABI the device prefers;
     * an empty string is returned if the list is empty.
     */
    public static String getCurrentAbi() {
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        if (supportedABIs.length > 0) {
            return supportedABIs[0];
        }
        return "";
    }

    /**
     * The map is filled on the first call; any key not in it returns 0.
     */
    public static long getMetaInfo(String k) {
        if (metaInfo.isEmpty()) {
            metaInfo.put("arm64-v8a", 612944896L);
            metaInfo.put("armeabi-v7a", 150796609L);
            metaInfo.put("__ac", 1405451286L);
            metaInfo.put("__ap", 2054096833L);
        }
        Long r = metaInfo.get(k);
        if (r != null) {
            return r.longValue();
        }
        return 0L;
    }

    /**
     * Returns an empty string when there is no launch intent, no component, or any exception, such
     * as a null currentActivity.
     */
    public static String getLaunchpadName() {
        String launchpadName = "";
        try {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            ComponentName componentName = intent != null ? intent.getComponent() : null;
            if (componentName != null) {
                launchpadName = componentName.getClassName();
            }
        } catch (Exception e) {
        }
        return launchpadName;
    }

    public static String getCraftName() {
        try {
            return UnityPlayer.currentActivity.getApplication().getClass().getName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The base APK comes first and the splits follow in order; with two splits the result has
     * three entries.
     */
    public static String[] getHullPaths() {
        try {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();
            ApplicationInfo applicationInfo = ctx.getApplicationInfo();
            String[] splits = applicationInfo.splitSourceDirs;
            if (splits != null) {
                String[] pathArray = new String[splits.length + 1];
                pathArray[0] = applicationInfo.sourceDir;
                System.arraycopy(splits, 0, pathArray, 1, splits.length);
                return pathArray;
            }
            return new String[]{applicationInfo.sourceDir};
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Reflection means a missing class or field gives an empty array rather than an error.
     */
    public static long[] getLegitSoHashes() {
        try {
            Class<?> wlClass = Class.forName("com.dalravia.utils.SoWhitelist");
            Field legitField = wlClass.getField("LEGIT");
            return (long[]) legitField.get(null);
        } catch (Exception e) {
            return new long[0];
        }
    }
}
