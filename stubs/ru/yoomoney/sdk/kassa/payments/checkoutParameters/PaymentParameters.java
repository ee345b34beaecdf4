/*
 * In this stub, the constructor only stores each of its thirteen arguments, the set reference
 * included, in a final field, with no checks and no way to read them back.
 */
package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;
import java.util.Set;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): what is bought,
 * from which shop, and how it may be paid.
 */
public final class PaymentParameters implements Serializable {
    private final Amount amount;
    private final String title;
    private final String subtitle;
    private final String clientApplicationKey;
    private final String shopId;
    private final SavePaymentMethod savePaymentMethod;
    private final Set<PaymentMethodType> paymentMethodTypes;
    private final String reserved1;
    private final String reserved2;
    private final String reserved3;
    private final GooglePayParameters googlePayParameters;
    private final String authCenterClientId;
    private final String customerId;

    public PaymentParameters(Amount amount, String title, String subtitle, String clientApplicationKey,
                             String shopId, SavePaymentMethod savePaymentMethod,
                             Set<PaymentMethodType> paymentMethodTypes, String reserved1, String reserved2,
                             String reserved3, GooglePayParameters googlePayParameters,
                             String authCenterClientId, String customerId) {
        this.amount = amount;
        this.title = title;
        this.subtitle = subtitle;
        this.clientApplicationKey = clientApplicationKey;
        this.shopId = shopId;
        this.savePaymentMethod = savePaymentMethod;
        this.paymentMethodTypes = paymentMethodTypes;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
        this.googlePayParameters = googlePayParameters;
        this.authCenterClientId = authCenterClientId;
        this.customerId = customerId;
    }
}
