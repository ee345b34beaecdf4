/*
 * Installs the "ads" Play feature module on demand and reports its progress as an integer state.
 * onAttachBaseContext reads two manifest meta-data flags and, if the module is enabled, installs
 * SplitCompat and moves to PENDING. onCreate must come after it, because onCreate returns early
 * while the state is NOT_USED; it then builds the SplitInstallManager, the main-thread handler and
 * the activity callbacks. Each activity resume calls request, which starts one install attempt
 * when downloads are on, the state is PENDING and no attempt is running. Play session updates then
 * move the state to INSTALLED, REQUIRES_CONFIRMATION or back to PENDING, and failures schedule
 * retries with growing delays; getUnityCodePath separately gives Unity a symlinked APK path.
 */
package com.dalravia.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class AdsFeatureModule {
    static final String META_DATA_DOWNLOAD = "com.dalravia.ads_feature_module_download";
    static final String META_DATA_ENABLED = "com.dalravia.ads_feature_module";
    static final String MODULE_NAME = "ads";
    public static final int STATE_DOWNLOAD_DISABLED = 4;
    public static final int STATE_INSTALLED = 2;
    public static final int STATE_PENDING = 1;
    public static final int STATE_REQUIRES_CONFIRMATION = 3;
    static final String TAG = "AdsFeatureModule";
    /**
     * Error code of the most recent failed attempt; a later successful install does not reset it.
     */
    static volatile int sErrorCode;
    /**
     * True only if the module was already installed when onCreate ran.
     */
    static volatile boolean sInstalledOnStart;
    static SplitInstallManager sManager;
    static String sResourcePackage;
    /**
     * Set before the WebView is created, so even a failed attempt is not repeated in this process.
     */
    static boolean sWebViewResourcesKept;
    static String sUnityCodePath = null;
    static ParcelFileDescriptor sUnityApk = null;
    /**
     * Indexed by the number of failed attempts so far; the third and every later failure all wait
     * 10000 ms.
     */
    static final long[] RETRY_DELAYS_MS = {2000, 5000, 10000};
    public static final int STATE_NOT_USED = 0;
    /**
     * Written by the session listener and lifecycle callbacks, read through getState; volatile so
     * readers on other threads see the latest value.
     */
    static volatile int sState = STATE_NOT_USED;
    static volatile boolean sDownloadEnabled = false;
    static WeakReference<Activity> sResumedActivity = new WeakReference<>(null);
    /**
     * Resumes minus pauses; retry and onDownloadEnabled start an install only while this is above
     * zero.
     */
    static int sResumedActivities = 0;
    /**
     * Set by startInstall and cleared only in onFailed, so no second request starts while one is
     * running or after an install succeeded.
     */
    static boolean sAttemptInProgress = false;
    static int sFailedAttempts = 0;
    static Handler sHandler = null;
    /**
     * Starts at -1, which matches no status, so the first session update is always logged.
     */
    static int sLastLoggedStatus = -1;
    static final Runnable sRetry = new Runnable() {
        @Override
        public void run() {
            AdsFeatureModule.retry();
        }
    };

    /**
     * PENDING is reported as DOWNLOAD_DISABLED while downloads are off; for example an internal
     * state of 1 with downloads off returns 4. Every other state is returned unchanged.
     */
    public static int getState() {
        int state = sState;
        return (state == STATE_PENDING && !sDownloadEnabled) ? STATE_DOWNLOAD_DISABLED : state;
    }

    public static int getErrorCode() {
        return sErrorCode;
    }

    public static boolean isInstalledOnStart() {
        return sInstalledOnStart;
    }

    /**
     * Any missing or non-1 ENABLED value leaves the state NOT_USED, so every later entry point
     * returns at once. SplitCompat.install lets the app load code and resources from splits that
     * are already installed.
     */
    static void onAttachBaseContext(Application app) {
        Bundle metaData = getMetaData(app);
        if (metaData == null || metaData.getInt(META_DATA_ENABLED, 0) != 1) {
            return;
        }
        SplitCompat.install(app);
        sDownloadEnabled = metaData.getInt(META_DATA_DOWNLOAD, 0) == 1;
        sState = STATE_PENDING;
    }

    static void onCreate(Application app) {
        if (sState == STATE_NOT_USED) {
            return;
        }
        // The listener is registered before the installed check, so no session update arriving
        // after this point is missed.
        sManager = SplitInstallManagerFactory.create(app);
        sManager.registerListener(AdsFeatureModule::onSessionStateUpdate);
        sHandler = new Handler(Looper.getMainLooper());
        // For an app package p the module's resource package is "p.ads"; onInstalled passes it to
        // the ads SDK.
        sResourcePackage = app.getPackageName() + "." + MODULE_NAME;
        // If the module is already present, onInstalled runs now and the state becomes INSTALLED,
        // so request never starts an install.
        sInstalledOnStart = sManager.getInstalledModules().contains(MODULE_NAME);
        if (sInstalledOnStart) {
            onInstalled();
        }
        app.registerActivityLifecycleCallbacks(new ActivityCallbacks());
        Log.i(TAG, "Installed on start: " + sInstalledOnStart + ", downloads " + (sDownloadEnabled ? "on" : "off"));
    }

    /**
     * Returns null if the package lookup fails; onAttachBaseContext treats null like a disabled
     * module.
     */
    static Bundle getMetaData(Context context) {
        try {
            // Without GET_META_DATA, metaData would be null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Ignored before setup or when the value does not change. Turning downloads off only clears
     * the flag: a running attempt continues, and a scheduled retry does nothing because retry
     * checks the flag. Turning them on posts to the main thread, so request runs on the same
     * thread as the lifecycle callbacks.
     */
    public static void setDownloadEnabled(boolean value) {
        if (sState == STATE_NOT_USED || sDownloadEnabled == value) {
            return;
        }
        sDownloadEnabled = value;
        Log.i(TAG, "Configs turn downloads " + (value ? "on" : "off"));
        if (value) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsFeatureModule.onDownloadEnabled();
                }
            });
        }
    }

    /**
     * Starts an attempt only if an activity is resumed now; otherwise the next onActivityResumed
     * calls request.
     */
    static void onDownloadEnabled() {
        Activity activity = sResumedActivity.get();
        if (sResumedActivities > 0 && activity != null) {
            request(activity);
        }
    }

    /**
     * The activity is held weakly so it is not kept alive; it is used for
     * SplitCompat.installActivity when the install finishes.
     */
    static void onActivityResumed(Activity activity) {
        sResumedActivity = new WeakReference<>(activity);
        sResumedActivities++;
        request(activity);
    }

    static void request(Activity activity) {
        if (sDownloadEnabled && sState == STATE_PENDING && !sAttemptInProgress) {
            keepWebViewResources(activity);
            startInstall();
        }
    }

    /**
     * Creates and destroys one WebView with the activity context before the first install attempt.
     * Any failure is logged and the install still starts.
     */
    static void keepWebViewResources(final Context context) {
        if (!sWebViewResourcesKept) {
            sWebViewResourcesKept = true;
            try {
                new WebView(context).destroy();
                Log.i(TAG, "WebView resources are kept through the module install");
            } catch (Throwable e) {
                Log.w(TAG, "WebView didn't start", e);
            }
        }
    }

    static void onActivityPaused() {
        sResumedActivities--;
    }

    /**
     * A scheduled retry is removed first, so a resume-triggered attempt and a pending retry never
     * both start a request. The failure listener only covers starting the request; later failures
     * arrive through onSessionStateUpdate.
     */
    static void startInstall() {
        sHandler.removeCallbacks(sRetry);
        sAttemptInProgress = true;
        SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(MODULE_NAME).build();
        sManager.startInstall(request).addOnFailureListener(AdsFeatureModule::onStartInstallFailure);
    }

    static void onStartInstallFailure(Exception e) {
        // Non-split-install failures are reported as INTERNAL_ERROR. A request that conflicts with
        // a running session is only logged: no retry is scheduled and the attempt stays in
        // progress.
        int error = e instanceof SplitInstallException ? ((SplitInstallException) e).getErrorCode() : SplitInstallErrorCode.INTERNAL_ERROR;
        if (error == SplitInstallErrorCode.INCOMPATIBLE_WITH_EXISTING_SESSION) {
            Log.i(TAG, "Already being installed");
        } else {
            onFailed(error);
        }
    }

    /**
     * Runs on sHandler after the retry delay. It is skipped when downloads are off or no activity
     * is resumed; the next resume then calls request, because onFailed has already cleared
     * sAttemptInProgress.
     */
    static void retry() {
        if (sDownloadEnabled && sResumedActivities > 0) {
            startInstall();
        }
    }

    static void onSessionStateUpdate(SplitInstallSessionState state) {
        // Updates for other modules are ignored. Any status not named below counts as pending.
        if (state.moduleNames().contains(MODULE_NAME)) {
            logDownload(state);
            switch (state.status()) {
                case SplitInstallSessionStatus.INSTALLED:
                    // The currently resumed activity gets the new split at once; activities
                    // created later get it through ActivityCallbacks.
                    Activity activity = sResumedActivity.get();
                    if (activity != null) {
                        SplitCompat.installActivity(activity);
                    }
                    onInstalled();
                    return;
                case SplitInstallSessionStatus.FAILED:
                case SplitInstallSessionStatus.CANCELED:
                    onFailed(state.errorCode());
                    return;
                case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                    sState = STATE_REQUIRES_CONFIRMATION;
                    return;
                default:
                    sState = STATE_PENDING;
                    return;
            }
        }
    }

    /**
     * The ads SDK package is set before the state turns INSTALLED, so readers of getState see
     * INSTALLED only after that call.
     */
    static void onInstalled() {
        setPangleResourcePackage();
        sState = STATE_INSTALLED;
    }

    /**
     * Worked delays: with 0 earlier failures the wait is 2000 ms, with 1 it is 5000 ms, and with 2
     * or more it is 10000 ms; the fourth failure logs "Attempt 4 failed ... next one in 10000 ms".
     * The state returns to PENDING, which getState may report as DOWNLOAD_DISABLED.
     */
    static void onFailed(int error) {
        sAttemptInProgress = false;
        sErrorCode = error;
        long pause = RETRY_DELAYS_MS[Math.min(sFailedAttempts, RETRY_DELAYS_MS.length - 1)];
        sFailedAttempts++;
        Log.w(TAG, "Attempt " + sFailedAttempts + " failed, error code " + error + ", next one in " + pause + " ms");
        sState = STATE_PENDING;
        sHandler.postDelayed(sRetry, pause);
    }

    /**
     * Logs only when the status changes, so repeated progress updates with the same status are not
     * logged.
     */
    static void logDownload(SplitInstallSessionState download) {
        int status = download.status();
        if (status != sLastLoggedStatus) {
            sLastLoggedStatus = status;
            Log.i(TAG, "Session status " + status + ", " + download.bytesDownloaded() + "/" + download.totalBytesToDownload() + " bytes");
        }
    }

    /**
     * Looked up by reflection, so the class still runs without the ads SDK; if the SDK is absent,
     * a warning is logged and onInstalled still sets INSTALLED.
     */
    static void setPangleResourcePackage() {
        try {
            Class<?> pagConfig = Class.forName("com.bytedance.sdk.openadsdk.api.init.PAGConfig");
            pagConfig.getMethod("setPackageName", String.class).invoke(null, sResourcePackage);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Pangle resource package isn't set", e);
        }
    }

    /**
     * Synchronized so concurrent callers create only one link. While the module feature is unused,
     * the given path is returned unchanged. The first successful call caches the link path, and
     * later calls return it whatever apkPath they pass. The descriptor is stored in sUnityApk and
     * stays open, so /proc/self/fd/N keeps pointing at the APK. On failure the descriptor is
     * closed and sUnityCodePath stays null, so the next call tries again.
     */
    public synchronized static String getUnityCodePath(Context context, String apkPath) {
        if (sState == STATE_NOT_USED) {
            return apkPath;
        }
        if (sUnityCodePath == null) {
            ParcelFileDescriptor newApk = null;
            // The old link is deleted first because symlink fails if the path exists.
            try {
                // Unity gets a symlink to a descriptor kept open for the process lifetime
                newApk = ParcelFileDescriptor.open(new File(apkPath), ParcelFileDescriptor.MODE_READ_ONLY);
                File link = new File(context.getNoBackupFilesDir(), "unity/base.apk");
                link.getParentFile().mkdirs();
                link.delete();
                Os.symlink("/proc/self/fd/" + newApk.getFd(), link.getPath());
                sUnityApk = newApk;
                sUnityCodePath = link.getPath();
                Log.i(TAG, "Unity reads the APK through " + sUnityCodePath);
            } catch (IOException | ErrnoException e) {
                Log.w(TAG, "Unity keeps the APK path " + apkPath, e);
                closeQuietly(newApk);
                return apkPath;
            }
        }
        return sUnityCodePath;
    }

    static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    private AdsFeatureModule() {
    }

    /**
     * onActivityPreCreated is only called on API 29 and above, so onActivityCreated covers older
     * versions; each activity gets SplitCompat.installActivity once either way.
     */
    static final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            SplitCompat.installActivity(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                SplitCompat.installActivity(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AdsFeatureModule.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AdsFeatureModule.onActivityPaused();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
