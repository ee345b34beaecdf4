package ru.yoomoney.sdk.kassa.payments.ui.color;

import java.io.Serializable;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): the checkout screen's
 * colours, of which the app asks only for the default.
 */
public final class ColorScheme implements Serializable {
    private final int primaryColor;

    private ColorScheme(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public static ColorScheme getDefaultScheme() {
        return new ColorScheme(0xFF0070F0);
    }
}
