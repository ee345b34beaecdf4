package com.huawei.hms.common;

/**
 * Stand-in for Huawei's HMS call failure (an ad and push service, not rebuilt here).
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
