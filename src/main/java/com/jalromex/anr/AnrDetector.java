package com.jalromex.anr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native access for detecting ANRs from the logs reported with ApplicationExitInfo.
 * Records with a reason other than ANR, and with a timestamp older than the one provided,
 * are discarded.
 * <p>
 * Also supports setting the process state summary, which can serve as context
 * when analyzing ANRs.
 */
public final class AnrDetector {
    /**
     * Log tag shared by every warning in this class.
     */
    private static final String TAG = "AnrDetector";

    private AnrDetector() {
    }

    /**
     * @return true if the device supports this functionality, which is available on Android 11 and
     *          later. On older versions, the calls are ignored.
     */
    public static boolean isSupported() {
        // ApplicationExitInfo and setProcessStateSummary exist only from API 30 (R). Every public
        // entry checks this first, so the Api30 helpers are reached only on supported devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Sets the process state summary, which can serve as context when analyzing ANRs.
     *
     * @param summary Context data merged as a string.
     */
    public static void setProcessStateSummary(String summary) {
        if (!isSupported()) {
            return;
        }

        final ActivityManager activityManager = getActivityManager();
        if (activityManager == null) {
            return;
        }

        // The summary is stored per process. A later ApplicationExitInfo for this process returns
        // it as its process state summary.
        setProcessStateSummaryApi30(activityManager, summary);
    }

    /**
     * Gets all the ANR logs with more recent timestamps.
     *
     * @param since The ANR logs with older timestamps are discarded.
     * @return An empty array if not supported.
     */
    public static Record[] getAnrsSince(long since) {
        if (!isSupported()) {
            return new Record[0];
        }

        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return new Record[0];
        }

        final ActivityManager activityManager = getActivityManager(activity);
        // Install or update time, in wall-clock milliseconds like exit timestamps. If it cannot be
        // read it is Long.MAX_VALUE, so no record counts as current build.
        final long lastUpdateTime = getLastUpdateTime(activity);
        return getAnrsSinceApi30(activityManager, lastUpdateTime, since);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static void setProcessStateSummaryApi30(ActivityManager activityManager, String summary) {
        // Stored as UTF-8 bytes. getAnrsSinceApi30 decodes them with the same charset.
        final byte[] utf8 = summary.getBytes(StandardCharsets.UTF_8);
        // The platform refuses more than 128 bytes, so a longer summary is cut there, before any
        // character that would not fit whole.
        int length = Math.min(utf8.length, 128);
        while (length < utf8.length && (utf8[length] & 0xC0) == 0x80) {
            length--;
        }
        activityManager.setProcessStateSummary(Arrays.copyOf(utf8, length));
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static Record[] getAnrsSinceApi30(ActivityManager activityManager, long lastUpdateTime, long since) {
        // Null package, pid 0 and maxNum 0 ask for every recorded exit of this app, not only the
        // latest.
        final List<ApplicationExitInfo> historicalExitReasons =
                activityManager.getHistoricalProcessExitReasons(null, 0, 0);
        final List<Record> anrs = new ArrayList<>();
        for (ApplicationExitInfo exitInfo : historicalExitReasons) {
            // Strictly greater, so passing the newest timestamp already returned yields only newer
            // ANRs, without repeating it.
            if (exitInfo.getReason() == ApplicationExitInfo.REASON_ANR
                    && exitInfo.getTimestamp() > since) {
                final Record anr = new Record();
                anr.timestamp = exitInfo.getTimestamp();
                anr.description = exitInfo.getDescription();
                anr.traceSubject = readTraceSubject(exitInfo);

                final byte[] summaryAsUtf8 = exitInfo.getProcessStateSummary();
                // Null when no summary was set before the process died.
                anr.processStateSummary =
                        summaryAsUtf8 != null ? new String(summaryAsUtf8, StandardCharsets.UTF_8) : null;
                // Only ANRs strictly after the last install or update are attributed to the
                // running build.
                anr.isFromCurrentBuild = exitInfo.getTimestamp() > lastUpdateTime;

                anrs.add(anr);
            }
        }

        return anrs.toArray(new AnrDetector.Record[0]);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static String readTraceSubject(ApplicationExitInfo info) {
        // Try-with-resources closes the stream on every return path. A null resource is allowed
        // and skipped on close.
        try (final InputStream inputStream = info.getTraceInputStream()) {
            if (inputStream == null) {
                return null;
            }

            // Read only the trace header, which is enough to get the Subject.
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // At most TRACE_HEADER_MAX_LINES lines are read. A Subject further down, or none at
            // all, gives null.
            for (int i = 0; i < TRACE_HEADER_MAX_LINES; i++) {
                final String line = reader.readLine();
                if (line == null) {
                    return null;
                }

                if (line.startsWith(TRACE_SUBJECT_PREFIX)) {
                    // For example "Subject: Input dispatching timed out" yields "Input dispatching
                    // timed out".
                    return line.substring(TRACE_SUBJECT_PREFIX.length()).trim();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to read the ANR trace: " + e);
        }

        return null;
    }

    private static long getLastUpdateTime(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to get the app update time: " + e);
            // Long.MAX_VALUE makes isFromCurrentBuild false for every record.
            return Long.MAX_VALUE;
        }
    }

    private static ActivityManager getActivityManager() {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return null;
        }

        return getActivityManager(activity);
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
    }

    /**
     * Represents the ANR log.
     */
    @SuppressWarnings("unused")
    public static final class Record {
        /**
         * Milliseconds since the epoch, as reported by ApplicationExitInfo.
         */
        public long timestamp;
        public String description;
        public String traceSubject;
        public String processStateSummary;
        /**
         * True only when timestamp is later than the app's last install or update time.
         */
        public boolean isFromCurrentBuild;
    }

    private static final String TRACE_SUBJECT_PREFIX = "Subject:";
    private static final int TRACE_HEADER_MAX_LINES = 20;
}
