/*
 * Fetches the HMS OAID on a background thread. requestOaid first resets the value to null, so
 * getOaid returns null while a fetch is running. Afterwards it returns an empty string if the
 * fetch failed or the id was absent, and the id otherwise; callers poll until the value is not
 * null.
 */
package com.dalravia.utils;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class HuaweiOaidUtil {
    private static final String TAG = "HuaweiOaidUtil";
    private static volatile String sOaid;

    public static void requestOaid() {
        sOaid = null;
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null && info.getId() != null) {
                        result = info.getId();
                    }
                } catch (Exception e) {
                    Log.w(HuaweiOaidUtil.TAG, "Failed to get OAID: " + e);
                }
                HuaweiOaidUtil.sOaid = result;
            }
        }).start();
    }

    public static String getOaid() {
        return sOaid;
    }
}
