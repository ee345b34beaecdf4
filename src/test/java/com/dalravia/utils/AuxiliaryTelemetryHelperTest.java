/*
 * Checks what AuxiliaryTelemetryHelper reports about the running app once the launcher has
 * started: the class names of the launcher activity and the Application, the primary ABI, the meta
 * value for each ABI, an empty hash list, and the code paths taken from ApplicationInfo.
 */
package com.dalravia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuxiliaryTelemetryHelperTest {
    @Test
    public void describesTheRunningApp() throws Exception {
        AppStartTest.startLauncher();
        assertEquals(DomovoyRuStoreActivity.class.getName(), AuxiliaryTelemetryHelper.getLaunchpadName());
        assertEquals(DomovoyApp.class.getName(), AuxiliaryTelemetryHelper.getCraftName());
        assertEquals(Build.SUPPORTED_ABIS[0], AuxiliaryTelemetryHelper.getCurrentAbi());
        // The value for arm64-v8a is fixed for this build, and an ABI with no entry, x86 here,
        // gives 0.
        assertEquals(612944896L, AuxiliaryTelemetryHelper.getMetaInfo("arm64-v8a"));
        assertEquals(0L, AuxiliaryTelemetryHelper.getMetaInfo("x86"));
        assertEquals(0, AuxiliaryTelemetryHelper.getLegitSoHashes().length);
    }

    @Test
    public void hullPathsListTheApkThenItsSplits() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        ApplicationInfo info = activity.getApplicationInfo();
        assertArrayEquals(new String[]{info.sourceDir}, AuxiliaryTelemetryHelper.getHullPaths());

        // getHullPaths picks up splits set on the activity's ApplicationInfo after the first call,
        // so it reads them on each call. It lists them after sourceDir, in the order they were
        // given.
        info.splitSourceDirs = new String[]{"/data/app/split_ads.apk", "/data/app/split_config.apk"};
        assertArrayEquals(new String[]{info.sourceDir, "/data/app/split_ads.apk", "/data/app/split_config.apk"},
                AuxiliaryTelemetryHelper.getHullPaths());
    }
}
