package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): the ways to pay
 * that the app names.
 */
public enum PaymentMethodType {
    YOO_MONEY,
    BANK_CARD,
    SBERBANK,
    SBP
}
