/*
 * Pairs the confirmation URL with the payment method type; the billing client passes both, with
 * its stored key and shop id, to the checkout library's confirmation intent.
 */
package com.jalromex.unitysdk.yookassa;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;

public class YookassaConfirmationRequest {
    private String _confirmationUrl;
    private PaymentMethodType _paymentMethodType;

    public YookassaConfirmationRequest(String confirmationUrl, PaymentMethodType paymentMethodType) {
        this._confirmationUrl = confirmationUrl;
        this._paymentMethodType = paymentMethodType;
    }

    public String getConfirmationUrl() {
        return this._confirmationUrl;
    }
    public PaymentMethodType getPaymentMethod() {
        return this._paymentMethodType;
    }
}
