package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): logging and test
 * checkout options.
 */
public final class TestParameters implements Serializable {
    private final boolean showLogs;
    private final boolean googlePayTestEnvironment;
    private final MockConfiguration mockConfiguration;

    public TestParameters(boolean showLogs, boolean googlePayTestEnvironment, MockConfiguration mockConfiguration) {
        this.showLogs = showLogs;
        this.googlePayTestEnvironment = googlePayTestEnvironment;
        this.mockConfiguration = mockConfiguration;
    }
}
