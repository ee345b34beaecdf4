/*
 * Copies the live logcat output into logcat_last.txt in the app-specific external files directory,
 * on a background thread, until the logcat stream ends or fails. Only one dump runs at a time,
 * because dumpThread is cleared when the worker ends and a later call can then start a new one.
 * printStackTrace logs a message together with the current call stack, and can be switched off.
 */
package com.dalravia.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatDump {
    static final String LOG_TAG = "LogcatDump";
    public static boolean printStackTraceEnabled = true;
    static Thread dumpThread = null;

    public static void printStackTrace(String message) {
        if (printStackTraceEnabled) {
            // The new Exception is only used to capture the caller's stack for the log entry; it
            // is never thrown.
            Log.i(LOG_TAG, message, new Exception());
        }
    }

    public static void StartDumpUntilTerminated() {
        // A second call while a worker is running is ignored.
        if (dumpThread != null) {
            Log.i(LOG_TAG, "Dump already running, call ignored");
            return;
        }
        dumpThread = new Thread(LogcatDump::DumpWorker);
        dumpThread.start();
    }

    static void DumpWorker() {
        Log.i(LOG_TAG, "Starting...");
        Process proc = null;
        FileOutputStream out = null;
        try {
            // Plain "logcat" keeps streaming instead of dumping and exiting, so readLine blocks
            // and the loop copies lines until the stream ends.
            proc = Runtime.getRuntime().exec("logcat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            File outDir = UnityPlayer.currentActivity.getExternalFilesDir(null);
            File outPath = new File(outDir, "logcat_last.txt");
            // Each run replaces the file, then appends every line followed by '\n'.
            if (outPath.exists()) {
                outPath.delete();
            }
            outPath.createNewFile();
            out = new FileOutputStream(outPath, true);
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    out.write(line.getBytes());
                    out.write('\n');
                } else {
                    out.close();
                    return;
                }
            }
        } catch (Throwable exn) {
            Log.i(LOG_TAG, "Failed to read logcat: " + exn);
        } finally {
            // Also after a failed read or write: the file is closed and logcat stopped.
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            if (proc != null) proc.destroy();
            // Cleared on every exit path, so StartDumpUntilTerminated can start a new dump after
            // this one ends.
            dumpThread = null;
        }
    }
}
