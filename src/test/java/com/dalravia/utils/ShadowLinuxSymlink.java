/*
 * Shadows libcore's Linux on API 26 and up, so that Os.symlink calls, such as the one behind
 * getUnityCodePath in AdsFeatureModuleTest, leave a real link that can be read through.
 */
package com.dalravia.utils;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Robolectric leaves Os.symlink empty; this makes the link on the host's file system. */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowLinuxSymlink extends ShadowLinux {
    @Implementation
    protected void symlink(String oldPath, String newPath) throws ErrnoException {
        try {
            // The argument order flips: Files.createSymbolicLink takes the link first and its
            // target second, while symlink takes the target first.
            Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
        } catch (IOException e) {
            // Any I/O failure, such as a link path that already exists, reaches the caller as an
            // ErrnoException with EIO.
            throw new ErrnoException("symlink", OsConstants.EIO);
        }
    }
}
