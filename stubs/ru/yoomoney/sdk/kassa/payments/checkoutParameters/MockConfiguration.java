package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): how a test
 * checkout should behave.
 */
public final class MockConfiguration implements Serializable {
    private final boolean hasSuccessfulPayment;
    private final boolean hasConfirmation;
    private final int paymentsNumber;
    private final Amount price;

    public MockConfiguration(boolean hasSuccessfulPayment, boolean hasConfirmation, int paymentsNumber,
                             Amount price) {
        this.hasSuccessfulPayment = hasSuccessfulPayment;
        this.hasConfirmation = hasConfirmation;
        this.paymentsNumber = paymentsNumber;
        this.price = price;
    }
}
