package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): a sum of money.
 */
public final class Amount implements Serializable {
    private final BigDecimal value;
    private final Currency currency;

    public Amount(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }
}
