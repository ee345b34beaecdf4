/*
 * Tests AdsFeatureModule's static install state under Robolectric. Play Core session updates built
 * from Bundles move the state, and a failed install is retried on the main looper after pauses of
 * 2, 5, 10 and 10 seconds. Turning downloads off holds retries until they are turned back on, and
 * getUnityCodePath returns a separate link path while the module is in use. Most tests start the
 * launcher, which begins the first install attempt. The paused main looper is idled to move time
 * forward, so retry timing is checked to the millisecond.
 */
package com.dalravia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsFeatureModuleTest {
    /**
     * Runs before each test, so attempt counts and state from one test cannot shift the exact
     * numbers that the next test asserts.
     */
    @Before
    public void resetProcessState() {
        // The module's statics outlive the Application that Robolectric makes for each test.
        AdsFeatureModule.sAttemptInProgress = false;
        // The count must start at zero because the retry test asserts every attempt number from 1
        // upward.
        AdsFeatureModule.sFailedAttempts = 0;
        AdsFeatureModule.sResumedActivities = 0;
        // Cleared so that each test's call to getUnityCodePath starts without a path left by an
        // earlier test.
        AdsFeatureModule.sUnityCodePath = null;
    }

    /** A session update as Play Core reads it from the Play Store (its create() refuses status 8). */
    private static SplitInstallSessionState session(String module, int status) {
        Bundle update = new Bundle();
        update.putInt("status", status);
        update.putStringArrayList("module_names", new ArrayList<>(List.of(module)));
        // Only the status and the module list are put in the Bundle, since the state changes
        // checked here depend on just those two.
        return SplitInstallSessionState.zzd(update);
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs each task that falls due by
        // then, so idle(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sessionUpdatesMoveThePendingModule() throws Exception {
        AppStartTest.startLauncher();

        // In Play Core's status codes, 8 asks for user confirmation, 2 is downloading and 5 is
        // installed, and these map to the confirmation, pending and installed states below.
        AdsFeatureModule.onSessionStateUpdate(session(AdsFeatureModule.MODULE_NAME, 8));
        assertEquals(AdsFeatureModule.STATE_REQUIRES_CONFIRMATION, AdsFeatureModule.getState());
        AdsFeatureModule.onSessionStateUpdate(session(AdsFeatureModule.MODULE_NAME, 2));
        assertEquals(AdsFeatureModule.STATE_PENDING, AdsFeatureModule.getState());
        // An update that names another module is ignored, so the state stays pending even though
        // status 5 means installed.
        AdsFeatureModule.onSessionStateUpdate(session("other", 5));
        assertEquals(AdsFeatureModule.STATE_PENDING, AdsFeatureModule.getState());
        AdsFeatureModule.onSessionStateUpdate(session(AdsFeatureModule.MODULE_NAME, 5));
        assertEquals(AdsFeatureModule.STATE_INSTALLED, AdsFeatureModule.getState());
    }

    @Test
    public void failedInstallIsRetriedAfterGrowingPauses() {
        // The activity is only created and started here, so the first install attempt happens at
        // the resume below, where the count can be checked from zero.
        ActivityController<DomovoyRuStoreActivity> launcher =
                Robolectric.buildActivity(DomovoyRuStoreActivity.class).create().start();
        // Without the Play Store, Play Core fails every install with -14, here as the activity
        // resumes.
        launcher.resume();
        // idle(0) runs the failure that the install task posts to the main looper, which brings
        // the count to 1.
        idle(0);
        assertEquals(1, AdsFeatureModule.sFailedAttempts);
        assertEquals(-14, AdsFeatureModule.getErrorCode());

        // Gives the pause before each of attempts 2 to 5. Idling one ms short leaves the count at
        // i+1, and the last ms brings it to i+2. For example, after the first failure nothing runs
        // until 2000 ms, and from the fourth attempt on the pause stays at 10000.
        long[] pauses = {2000, 5000, 10000, 10000};
        for (int i = 0; i < pauses.length; i++) {
            idle(pauses[i] - 1);
            assertEquals(i + 1, AdsFeatureModule.sFailedAttempts);
            idle(1);
            assertEquals(i + 2, AdsFeatureModule.sFailedAttempts);
        }
        // Even after five failures the state reads pending, not a failed state.
        assertEquals(AdsFeatureModule.STATE_PENDING, AdsFeatureModule.getState());
    }

    @Test
    public void downloadsOffHoldTheInstallUntilTurnedOn() throws Exception {
        AppStartTest.startLauncher();
        AdsFeatureModule.setDownloadEnabled(false);
        assertEquals(AdsFeatureModule.STATE_DOWNLOAD_DISABLED, AdsFeatureModule.getState());
        // 20 s is longer than the 2 s first retry pause, yet the count stays at 1, so no retry
        // runs while downloads are off.
        idle(20000);
        assertEquals(1, AdsFeatureModule.sFailedAttempts);

        AdsFeatureModule.setDownloadEnabled(true);
        assertEquals(AdsFeatureModule.STATE_PENDING, AdsFeatureModule.getState());
        // Once downloads are back on, the retry runs at once with no pause.
        idle(0);
        assertEquals(2, AdsFeatureModule.sFailedAttempts);
    }

    @Test
    public void unityReadsTheApkThroughALinkWhileTheModuleIsUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "base.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 42});

        // The returned path differs from the APK's path but reads the same bytes.
        // ShadowLinuxSymlink turns Os.symlink into a real link on the host.
        String path = AdsFeatureModule.getUnityCodePath(app, apk.getPath());
        assertNotEquals(apk.getPath(), path);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(path).toPath()));

        AdsFeatureModule.sUnityCodePath = null;
        // In the not-used state, the APK path comes back unchanged.
        AdsFeatureModule.sState = AdsFeatureModule.STATE_NOT_USED;
        assertEquals(apk.getPath(), AdsFeatureModule.getUnityCodePath(app, apk.getPath()));
        // Turning downloads off does not replace the not-used state with the download-disabled
        // one.
        AdsFeatureModule.setDownloadEnabled(false);
        assertEquals(AdsFeatureModule.STATE_NOT_USED, AdsFeatureModule.getState());
    }
}
