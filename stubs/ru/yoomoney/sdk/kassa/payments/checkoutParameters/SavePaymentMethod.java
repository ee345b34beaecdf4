package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): whether the payment
 * method is kept for later payments.
 */
public enum SavePaymentMethod {
    OFF
}
