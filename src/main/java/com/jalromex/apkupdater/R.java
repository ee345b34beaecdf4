package com.jalromex.apkupdater;

/**
 * Resource ids referenced by the APK updater.
 */
public final class R {
    private R() { }

    public static final class xml {
        private xml() { }

        public static int apk_updater_file_paths = 0x7f160000;
    }
}
