/*
 * Builds intents that only put the given arguments as extras under plain keys and aim them at
 * CheckoutActivity.
 */
package ru.yoomoney.sdk.kassa.payments;

import android.content.Context;
import android.content.Intent;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.TestParameters;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.UiParameters;
import ru.yoomoney.sdk.kassa.payments.ui.CheckoutActivity;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): the intents open
 * its own checkout screen, carrying what they were given; that screen answers unpaid.
 */
public final class Checkout {
    private Checkout() {
    }

    public static Intent createTokenizeIntent(Context context, PaymentParameters paymentParameters,
                                              TestParameters testParameters, UiParameters uiParameters) {
        return new Intent(context, CheckoutActivity.class)
                .putExtra("paymentParameters", paymentParameters)
                .putExtra("testParameters", testParameters)
                .putExtra("uiParameters", uiParameters);
    }

    public static Intent createConfirmationIntent(Context context, String confirmationUrl,
                                                  PaymentMethodType paymentMethodType,
                                                  String clientApplicationKey, String shopId) {
        return new Intent(context, CheckoutActivity.class)
                .putExtra("confirmationUrl", confirmationUrl)
                .putExtra("paymentMethodType", paymentMethodType)
                .putExtra("clientApplicationKey", clientApplicationKey)
                .putExtra("shopId", shopId);
    }
}
