package ru.yoomoney.sdk.kassa.payments.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the YooKassa payment SDK (a billing service, not rebuilt here): the checkout screen.
 * No payment can be made, so it ends at once as canceled.
 */
public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
