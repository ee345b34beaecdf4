/*
 * Checks LogcatDump. A dump overwrites logcat_last.txt in the external files folder with this
 * run's log. A second start while a dump runs is ignored and logged exactly once, and dumpThread
 * goes back to null when the dump ends. Also checks that the launcher's finish logs a throwable
 * whose second stack frame is DomovoyRuStoreActivity.finish.
 */
package com.dalravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogcatDumpTest {
    @Test
    public void dumpReplacesTheFileWithThisRunsLog() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        File dump = new File(activity.getExternalFilesDir(null), "logcat_last.txt");
        // Old text is written first, so the check below shows that the file is replaced, not
        // appended to.
        Files.writeString(dump.toPath(), "an earlier run\n");

        LogcatDump.StartDumpUntilTerminated();
        // Called while the first dump is still running, so this call is the one that logs the
        // ignore message.
        LogcatDump.StartDumpUntilTerminated();
        AppStartTest.await(() -> LogcatDump.dumpThread == null);

        String text = Files.readString(dump.toPath());
        assertFalse(text.contains("an earlier run"));
        // A line that AdsFeatureModule logs during launch, in tag: message form, shows that the
        // file holds this run's log.
        assertTrue(text, text.contains("AdsFeatureModule: Installed on start: false"));
        assertEquals(1, ShadowLog.getLogsForTag(LogcatDump.LOG_TAG).stream()
                .filter(log -> log.msg.equals("Dump already running, call ignored")).count());
    }

    @Test
    public void stackTraceNamesTheCallSite() throws Exception {
        AppStartTest.startLauncher().finish();
        ShadowLog.LogItem log = ShadowLog.getLogsForTag(LogcatDump.LOG_TAG).get(0);
        assertEquals("Activity.finish() called", log.msg);
        // Index 1 skips the frame where the throwable is created, so it is the caller of the
        // logging code.
        StackTraceElement caller = log.throwable.getStackTrace()[1];
        assertEquals(DomovoyRuStoreActivity.class.getName() + ".finish",
                caller.getClassName() + "." + caller.getMethodName());
    }
}
