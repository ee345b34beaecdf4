package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Huawei's HMS push instance ID (a push service, not rebuilt here): a token is made
 * once for each app id and kept for the process; an empty app id fails.
 */
public class HmsInstanceId {
    private static final Map<String, String> sTokens = new HashMap<>();

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("app id is empty");
        }
        synchronized (sTokens) {
            return sTokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
