/*
 * Checks AnrDetector against exits recorded in Robolectric's activity manager. getAnrsSince
 * returns only ANR exits later than the given time. Each record carries the timestamp, the
 * description, the process state summary, the Subject from the trace header, and whether the exit
 * came after the installed build's last update time. recordExit attaches the summary last stored
 * by ShadowActivityManagerSummary, so a summary set before an exit shows in that exit's record.
 */
package com.jalromex.anr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import com.dalravia.utils.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnrDetectorTest {
    private Activity activity;

    @Before
    public void startTheGame() throws Exception {
        activity = AppStartTest.startLauncher();
        // This build was installed at 4000.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .lastUpdateTime = 4000;
    }

    /** The system records an exit of this app. */
    private void recordExit(int reason, long timestamp, String trace) {
        ApplicationExitInfoBuilder exit = ApplicationExitInfoBuilder.newBuilder()
                .setReason(reason).setTimestamp(timestamp).setDescription("exit at " + timestamp)
                .setProcessStateSummary(ShadowActivityManagerSummary.summary);
        // A null trace leaves the exit without a trace stream; the tests that pass null check only
        // timestamps and the build flag.
        if (trace != null) {
            exit.setTraceInputStream(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8)));
        }
        shadowOf(activity.getSystemService(ActivityManager.class)).addApplicationExitInfo(exit.build());
    }

    @Test
    public void anrCarriesTheSummaryAndTheTraceSubject() {
        assertTrue(AnrDetector.isSupported());
        // Set before the exit is recorded, so the exit carries this summary.
        AnrDetector.setProcessStateSummary("уровень 3");
        recordExit(ApplicationExitInfo.REASON_ANR, 5000, "----- pid 1 -----\nSubject: Input dispatching timed out\n");

        AnrDetector.Record[] anrs = AnrDetector.getAnrsSince(0);
        assertEquals(1, anrs.length);
        assertEquals(5000, anrs[0].timestamp);
        assertEquals("exit at 5000", anrs[0].description);
        assertEquals("уровень 3", anrs[0].processStateSummary);
        assertEquals("Input dispatching timed out", anrs[0].traceSubject);
        // 5000 is after the update time of 4000, so the exit belongs to the current build.
        assertTrue(anrs[0].isFromCurrentBuild);

        // The system keeps at most 128 bytes: a longer summary is cut, at a character's edge.
        AnrDetector.setProcessStateSummary("a" + "ж".repeat(70));
        // "a" takes one UTF-8 byte and each ж takes two. 1 + 2 × 63 = 127 fits, but a 64th ж would
        // make 129, so 63 are kept and no ж is cut in half.
        assertEquals("a" + "ж".repeat(63), new String(ShadowActivityManagerSummary.summary, StandardCharsets.UTF_8));
    }

    @Test
    public void onlyNewerAnrsCountAndOnlyAfterTheUpdateForThisBuild() {
        recordExit(ApplicationExitInfo.REASON_ANR, 2000, null);
        recordExit(ApplicationExitInfo.REASON_ANR, 3000, null);
        recordExit(ApplicationExitInfo.REASON_CRASH, 4500, null);
        recordExit(ApplicationExitInfo.REASON_ANR, 6000, null);

        // The ANR at exactly 2000 is left out, so only later times count. The crash at 4500 is
        // dropped because of its reason.
        AnrDetector.Record[] anrs = AnrDetector.getAnrsSince(2000);
        // Sorted before comparing, because the order of the returned records is not relied on.
        long[] timestamps = Arrays.stream(anrs).mapToLong(anr -> anr.timestamp).sorted().toArray();
        assertArrayEquals(new long[]{3000, 6000}, timestamps);
        for (AnrDetector.Record anr : anrs) {
            // 3000 comes before the update at 4000, so it counts as an earlier build, and 6000
            // counts as this one.
            assertEquals(anr.timestamp > 4000, anr.isFromCurrentBuild);
        }
    }

    @Test
    public void subjectIsReadFromTheTraceHeaderOnly() {
        recordExit(ApplicationExitInfo.REASON_ANR, 5000, "line\n".repeat(20) + "Subject: too far\n");
        recordExit(ApplicationExitInfo.REASON_ANR, 6000, "line\n".repeat(19) + "Subject: last header line\n");

        AnrDetector.Record[] anrs = AnrDetector.getAnrsSince(0);
        // Sorted by timestamp, so index 0 is the exit at 5000.
        Arrays.sort(anrs, (a, b) -> Long.compare(a.timestamp, b.timestamp));
        assertNull(anrs[0].traceSubject);
        assertEquals("last header line", anrs[1].traceSubject);
    }
}
