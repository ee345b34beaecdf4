/*
 * Checks ApkInstallerBridge. install returns an empty string after it starts the system installer
 * with a FileProvider content URI, and otherwise returns text that says why it could not.
 * inspectApk reports a status and a version code for an APK, judged against the installed package
 * and its signature. Other helpers report the install permission, open its settings screen, and
 * give the installed version and free space. Each test builds real keys and APKs in a fresh
 * temporary folder with keytool, aapt and apksigner, so those tools must be on the path.
 */
package com.jalromex.apkupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;

import com.dalravia.utils.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerBridgeTest {
    private Activity activity;
    private File work;

    @Before
    public void startTheGame() throws Exception {
        activity = AppStartTest.startLauncher();
        // A separate folder for each test keeps one test's keys and APKs from mixing with
        // another's.
        work = Files.createTempDirectory("apks").toFile();
    }

    private void run(String... command) throws IOException, InterruptedException {
        // The tools run in the work folder, so relative key store names land there. Errors are
        // merged into the output so that they can be shown.
        Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // The tool's output is the assertion message, so a failed step shows why it failed.
        assertEquals(output, 0, process.waitFor());
    }

    /** A key of its own in a PKCS#12 file, made by the JDK's keytool. */
    private File key(String name) throws Exception {
        // Makes name.p12 with an alias equal to name, which signInstalledBuild later uses to find
        // the certificate. The key is RSA 2048, valid for 365 days.
        run("keytool", "-genkeypair", "-keystore", name + ".p12", "-storetype", "PKCS12", "-storepass", "secret",
                "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, "-validity", "365");
        return new File(work, name + ".p12");
    }

    /** An APK of the given package and version, linked by aapt and signed with the key by apksigner. */
    private String apk(String packageName, int versionCode, File key) throws Exception {
        // The folder name joins the package, version and key file, so each combination gets its
        // own folder and the update.apk files do not overwrite one another.
        File manifest = new File(work, packageName + versionCode + key.getName() + "/AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\" />");
        File apk = new File(manifest.getParentFile(), "update.apk");
        // aapt links only the manifest against the framework resources, which gives a minimal APK
        // with no code.
        run("aapt", "package", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath());
        // With v4 signing off, apksigner writes no separate .idsig file next to the APK.
        run("apksigner", "sign", "--v4-signing-enabled", "false", "--ks", key.getPath(), "--ks-pass", "pass:secret",
                apk.getPath());
        return apk.getPath();
    }

    /** This build is signed with the key. */
    private void signInstalledBuild(File key) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(key)) {
            store.load(in, "secret".toCharArray());
        }
        PackageInfo installed = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // The alias is the file name without .p12, as key() made it. The installed package's
        // signatures become that certificate, and inspectApk compares APKs against it.
        installed.signatures = new Signature[]{new Signature(store.getCertificate(key.getName().replace(".p12", "")).getEncoded())};
    }

    @Test
    public void updateIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        // The update is placed under the external files folder, where the provider below serves
        // it. The cache file in the next test lies outside it.
        File update = new File(activity.getExternalFilesDir(null), "updates/update.apk");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), new byte[]{'P', 'K'});

        assertEquals("", ApkInstallerBridge.install(activity, update.getPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.dalravia.domovoy.apkupdater.fileprovider", installer.getData().getAuthority());
        // The read grant lets the installer open the content URI without access to the file
        // itself.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream shared = activity.getContentResolver().openInputStream(installer.getData())) {
            // Reading through the content resolver shows that the URI leads back to a file of the
            // same length.
            assertEquals(update.length(), shared.readAllBytes().length);
        }
    }

    @Test
    public void installDescribesWhyItCannotStart() throws Exception {
        String missing = new File(activity.getFilesDir(), "gone.apk").getPath();
        // A missing file gives "no file " followed by the path.
        assertEquals("no file " + missing, ApkInstallerBridge.install(activity, missing));

        File outside = new File(activity.getCacheDir(), "update.apk");
        Files.write(outside.toPath(), new byte[]{'P', 'K'});
        // A file outside the provider's paths gives text that names the provider, and no activity
        // is started.
        String failure = ApkInstallerBridge.install(activity, outside.getPath());
        assertTrue(failure, failure.startsWith("FileProvider com.dalravia.domovoy.apkupdater.fileprovider declared, file "));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inspectTellsTheUpdateFromForeignOrBrokenFiles() throws Exception {
        File ours = key("ours");
        File theirs = key("theirs");
        signInstalledBuild(ours);

        // Results read status:versionCode. The same package and signer give 0, the same package
        // with another signer gives 3, and another package gives 2. A file that is not an archive
        // gives 1 with version 0.
        assertEquals("0:7", ApkInstallerBridge.inspectApk(activity, apk(activity.getPackageName(), 7, ours)));
        assertEquals("3:7", ApkInstallerBridge.inspectApk(activity, apk(activity.getPackageName(), 7, theirs)));
        assertEquals("2:9", ApkInstallerBridge.inspectApk(activity, apk("com.example.other", 9, ours)));
        File broken = new File(work, "broken.apk");
        Files.writeString(broken.toPath(), "not an archive");
        assertEquals("1:0", ApkInstallerBridge.inspectApk(activity, broken.getPath()));
    }

    @Test
    public void reportsThePermissionTheVersionAndTheFreeSpace() {
        assertTrue(ApkInstallerBridge.isInstallPermissionDeclared(activity));
        // Robolectric's package manager denies installs by default and allows them after
        // setCanRequestPackageInstalls(true).
        assertFalse(ApkInstallerBridge.canRequestPackageInstalls(activity));
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(ApkInstallerBridge.canRequestPackageInstalls(activity));

        // The settings intent carries this app's package: URI, so the screen opens for this app.
        assertTrue(ApkInstallerBridge.openInstallPermissionSettings(activity));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.dalravia.domovoy"), settings.getData());

        assertEquals(1, ApkInstallerBridge.getInstalledVersionCode(activity));

        File folder = activity.getFilesDir();
        // The new folder does not exist yet, but the result equals the files folder's usable
        // space. A relative path with no existing folder gives -1.
        assertEquals(folder.getUsableSpace(), ApkInstallerBridge.getAvailableBytes(folder + "/new/update.apk"));
        assertEquals(-1, ApkInstallerBridge.getAvailableBytes("no-such-folder/update.apk"));
    }
}
