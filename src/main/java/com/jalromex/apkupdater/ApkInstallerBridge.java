package com.jalromex.apkupdater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;

/**
 * Native access for handing an APK off to the system package installer.
 *
 * {@link #isInstallPermissionDeclared} and {@link #canRequestPackageInstalls}
 * describe whether this build is allowed to install packages.
 */
public final class ApkInstallerBridge {
    private static final String TAG = "ApkUpdater";

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private ApkInstallerBridge() { }

    /** Whether the app manifest declares REQUEST_INSTALL_PACKAGES. Without it
        this build is not supposed to install packages at all, regardless of
        what the user has granted since. */
    public static boolean isInstallPermissionDeclared(Context activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions at all.
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions)
                              .contains(android.Manifest.permission.REQUEST_INSTALL_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "isInstallPermissionDeclared", e);
            return false;
        }
    }

    /** Whether the user has granted "install unknown apps" to this app.
        Always true below API 26 (where the question did not exist). */
    public static boolean canRequestPackageInstalls(Context activity) {
        // Below API 26 the platform call does not exist, so the answer is true without asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Opens the system settings page where the user grants this app
     * permission to install packages. When that page cannot be started,
     * falls back to general security settings.
     *
     * @return true when some settings screen was started.
     */
    public static boolean openInstallPermissionSettings(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return startActivity(activity,
                    new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }
        String pkg = activity.getPackageName();
        // The "package:" URI opens this app's own entry rather than the full list of apps.
        if (startActivity(activity, new Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + pkg)))) {
            return true;
        }
        return startActivity(activity, new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    /** The versionCode of the currently installed app build (0 when it cannot
        be read). */
    public static long getInstalledVersionCode(Context activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return versionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getInstalledVersionCode", e);
            // 0 signals failure. Real version codes are compared against it by callers of this
            // value.
            return 0;
        }
    }

    /** Returns the usable byte count on the volume backing the given path
        (walking up to the nearest existing ancestor for not-yet-created
        paths), or -1 when it cannot be determined. */
    public static long getAvailableBytes(String path) {
        File file = new File(path);
        // Walks up to the nearest existing ancestor. For "/data/x/new/a.apk" where only "/data/x"
        // exists, "/data/x" is measured. A path with no existing ancestor ends at null and gives
        // -1.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return -1;
        }
        try {
            return file.getUsableSpace();
        } catch (SecurityException e) {
            Log.w(TAG, "getAvailableBytes " + path, e);
            return -1;
        }
    }

    /**
     * Reads the package of an APK file without installing it. The result encodes
     * "status:inspectedVersionCode", where status is one of the INSPECT_* codes
     * and the version code is 0 when the file cannot be read.
     */
    public static String inspectApk(Context activity, String path) {
        PackageManager pm = activity.getPackageManager();
        // Signatures are requested here so they are present for the signer comparison below.
        PackageInfo inspected = pm.getPackageArchiveInfo(path, signaturesFlag());
        if (inspected == null) {
            // Result "1:0". The version cannot be known without a readable archive.
            return INSPECT_UNREADABLE + ":0";
        }
        long inspectedVersion = versionCode(inspected);
        // The package name is checked before signatures, so a foreign APK reports a package
        // mismatch rather than a signature mismatch.
        if (!activity.getPackageName().equals(inspected.packageName)) {
            return INSPECT_PACKAGE_MISMATCH + ":" + inspectedVersion;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    activity.getPackageName(), signaturesFlag());
            // One common signer in the two sets is enough to accept the APK.
            if (!shareSigner(signatures(inspected), signatures(installed))) {
                return INSPECT_SIGNATURE_MISMATCH + ":" + inspectedVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "inspectApk", e);
            // This app's own package could not be looked up, so signers cannot be compared.
            return INSPECT_UNREADABLE + ":" + inspectedVersion;
        }
        // For example "0:42" for a matching APK whose versionCode is 42.
        return INSPECT_OK + ":" + inspectedVersion;
    }

    /**
     * Starts the system package installer for the APK at the given file path,
     * shared through the app's FileProvider.
     *
     * @return "" on success, otherwise a human-readable failure description.
     */
    public static String install(Activity activity, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return fail("no file " + path, null);
        }

        // On failure, report whether the provider is declared in the manifest
        // along with the app's file directories.
        String authority = activity.getPackageName() + ".apkupdater.fileprovider";
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, authority, file);
        } catch (IllegalArgumentException e) {
            boolean declared = activity.getPackageManager()
                    .resolveContentProvider(authority, 0) != null;
            return fail("FileProvider " + authority
                    + (declared
                       ? " declared" : " NOT declared in the manifest")
                    + ", file " + path
                    + ", external files " + activity.getExternalFilesDir(null)
                    + ", files " + activity.getFilesDir()
                    + ": " + e.getMessage(), e);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, which it could
        // not open otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            return fail("installer for " + uri + ": " + e, e);
        }

        Log.i(TAG, "installer started for " + uri);
        // The empty string is the only success value. Every failure returns a non-empty
        // description.
        return "";
    }

    private static String fail(String description, Exception e) {
        Log.w(TAG, "install: " + description, e);
        return description;
    }

    private static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "startActivity " + intent, e);
            return false;
        }
    }

    /**
     * These values are embedded in inspectApk's "status:version" string. Changing them breaks
     * callers that parse it.
     */
    public static final int INSPECT_OK = 0;
    public static final int INSPECT_UNREADABLE = 1;
    public static final int INSPECT_PACKAGE_MISMATCH = 2;
    public static final int INSPECT_SIGNATURE_MISMATCH = 3;

    @SuppressWarnings("deprecation")
    private static int signaturesFlag() {
        // From API 28 both flags are requested, so signingInfo and the legacy signatures array can
        // both be filled in.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES
                : PackageManager.GET_SIGNATURES;
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signatures(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null) {
            // With a single signer, the certificate history also holds earlier rotated keys. An
            // APK signed with a key from that lineage can therefore still match.
            return info.signingInfo.hasMultipleSigners()
                    ? info.signingInfo.getApkContentsSigners()
                    : info.signingInfo.getSigningCertificateHistory();
        }
        return info.signatures;
    }

    /** True when the two sets intersect; false when either is absent or empty. */
    private static boolean shareSigner(Signature[] first, Signature[] second) {
        // Missing or empty signer data counts as a mismatch, never as a match.
        if (first == null || second == null || first.length == 0 || second.length == 0) {
            return false;
        }
        for (Signature a : first) {
            for (Signature b : second) {
                if (a.equals(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static long versionCode(PackageInfo info) {
        // Below API 28 only the int versionCode exists. From API 28 the long form also carries
        // versionCodeMajor in its upper 32 bits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }
}
