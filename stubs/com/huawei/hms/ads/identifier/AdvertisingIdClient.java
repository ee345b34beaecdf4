package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Huawei's HMS advertising ID client (an ad service, not rebuilt here): this device's
 * ID is made once at random and kept for the process.
 */
public class AdvertisingIdClient {
    private static String sId;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (sId == null) {
            sId = UUID.randomUUID().toString();
        }
        return new Info(sId);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
