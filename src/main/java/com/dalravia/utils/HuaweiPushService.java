/*
 * Receives HMS push tokens in two ways: the system calls onNewToken, or triggerTokenRequest asks
 * for one with getToken on a worker thread. Each token is sent to the Unity object
 * HuaweiPushBridge through OnHmsTokenReceived and is also kept until getStoredToken takes it.
 */
package com.dalravia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessageService;
import com.unity3d.player.UnityPlayer;

public class HuaweiPushService extends HmsMessageService {
    private static final String RECEIVER_OBJECT = "HuaweiPushBridge";
    private static final String TAG = "HuaweiPushService";
    private static volatile String sPendingToken = null;

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken: " + token);
        deliverToken(token);
    }

    /**
     * Returns the kept token and clears it, so a second call returns null until a new token
     * arrives; a newer token replaces one that has not been taken.
     */
    public static synchronized String getStoredToken() {
        String token = sPendingToken;
        sPendingToken = null;
        Log.d(TAG, "getStoredToken: " + token);
        return token;
    }

    public static void triggerTokenRequest(final String appId) {
        Log.d(TAG, "triggerTokenRequest, appId=" + appId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(UnityPlayer.currentActivity.getApplicationContext()).getToken(appId, "HCM");
                    Log.d(HuaweiPushService.TAG, "getToken() returned: " + token);
                    // Only a non-empty token from getToken is delivered; onNewToken passes its
                    // token on without this check.
                    if (!TextUtils.isEmpty(token)) {
                        HuaweiPushService.deliverToken(token);
                    }
                } catch (Exception e) {
                    Log.e(HuaweiPushService.TAG, "getToken() failed: " + e.getMessage(), e);
                }
            }
        }).start();
    }

    private static synchronized void deliverToken(String token) {
        sPendingToken = token;
        UnityPlayer.UnitySendMessage(RECEIVER_OBJECT, "OnHmsTokenReceived", token);
    }
}
