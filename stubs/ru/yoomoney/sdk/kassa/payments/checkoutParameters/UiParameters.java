package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

import ru.yoomoney.sdk.kassa.payments.ui.color.ColorScheme;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): how the checkout
 * screen looks.
 */
public final class UiParameters implements Serializable {
    private final boolean showLogo;
    private final ColorScheme colorScheme;

    public UiParameters(boolean showLogo, ColorScheme colorScheme) {
        this.showLogo = showLogo;
        this.colorScheme = colorScheme;
    }
}
