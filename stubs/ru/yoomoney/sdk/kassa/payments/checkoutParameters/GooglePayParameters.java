package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): Google Pay options,
 * of which the app sets none.
 */
public final class GooglePayParameters implements Serializable {
}
