/*
 * Acts as an invisible go-between for the checkout library. The billing client launches it with a
 * nested checkout intent stored under "tokenizeIntent" or "confirmIntent". It starts that intent
 * for a result, turns the returned Intent into a result object, hands that object to the client
 * singleton and then finishes. Request codes keep the two flows apart.
 */
package com.jalromex.unitysdk.yookassa;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;

public class YookassaBillingClientProxyActivity extends AppCompatActivity  {

    /**
     * Arbitrary distinct codes; onActivityResult uses them only to tell which of the two flows has
     * returned.
     */
    private static final int TOKENIZE_REQUEST_CODE = 100500;
    private static final int CONFIRM_REQUEST_CODE = 200600;

    /**
     * Keys under which the checkout library stores its results in the returned Intent; they must
     * match the library's names exactly or the values read back as missing.
     */
    private final static String EXTRA_TOKENIZATION_TOKEN = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_TOKEN";
    private final static String EXTRA_TOKENIZATION_PAYMENT_METHOD_TYPE = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_METHOD_TYPE";
    private final static String EXTRA_CONFIRMATION_ERROR_CODE = "ru.yoomoney.sdk.kassa.payments.extra.ERROR_CODE";
    private final static String EXTRA_CONFIRMATION_ERROR_DESCRIPTION = "ru.yoomoney.sdk.kassa.payments.extra.ERROR_DESCRIPTION";
    private final static String EXTRA_CONFIRMATION_ERROR_FAILING_URL = "ru.yoomoney.sdk.kassa.payments.extra.ERROR_FAILING_URL";

    /**
     * Singleton client that receives the parsed results; it is set in onCreate, which runs before
     * any result arrives.
     */
    YookassaUnityBillingClient _client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _client = YookassaUnityBillingClient.getInstance();

        // Runs only on a first creation: after the activity is recreated, the checkout screen it
        // started is still open and its result still comes back here, so launching again would
        // open a second checkout.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            // Tokenization is checked first, so if both extras were present only tokenization
            // would run.
            if (i.hasExtra("tokenizeIntent")) {
                Intent intent = getIntentExtra("tokenizeIntent", i);
                if (intent != null) {
                    startActivityForResultWithLog(this, intent, TOKENIZE_REQUEST_CODE);
                }
            } else if (i.hasExtra("confirmIntent")) {
                Intent intent = getIntentExtra("confirmIntent", i);
                if (intent != null) {
                    startActivityForResultWithLog(this, intent, CONFIRM_REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TOKENIZE_REQUEST_CODE) {
            this.onTokenizationResult(resultCode, data);
            // Finishing right after forwarding closes the proxy, so control returns to the Unity
            // activity beneath it.
            finish();
            return;
        }

        if (requestCode == CONFIRM_REQUEST_CODE) {
            this.onConfirmationResult(resultCode, data);
            finish();
        }
    }

    public void onTokenizationResult(int resultCode, Intent data) {
        // Token and payment type stay empty strings unless the result is RESULT_OK; the type is
        // stored as the enum constant's name, so BANK_CARD becomes "BANK_CARD".
        YookassaTokenizationResult result = new YookassaTokenizationResult(resultCode);
        if (resultCode == Activity.RESULT_OK) {
            result.setToken(data.getStringExtra(EXTRA_TOKENIZATION_TOKEN));
            result.setPaymentType(((PaymentMethodType)data.getSerializableExtra(EXTRA_TOKENIZATION_PAYMENT_METHOD_TYPE)).name());
        }

        if (_client != null) {
            _client.onTokenizationResult(result);
        }
    }

    public void onConfirmationResult(int resultCode, Intent data) {
        YookassaConfirmationResult result = new YookassaConfirmationResult(resultCode);
        // Error details are read only for a result other than RESULT_OK that carries data; each
        // missing extra leaves its default of -1 or an empty string.
        if (resultCode != Activity.RESULT_OK && data != null) {
            if (data.hasExtra(EXTRA_CONFIRMATION_ERROR_CODE)) {
                result.setErrorCode(data.getIntExtra(EXTRA_CONFIRMATION_ERROR_CODE, -1));
            }
            if (data.hasExtra(EXTRA_CONFIRMATION_ERROR_DESCRIPTION)) {
                result.setErrorDescription(data.getStringExtra(EXTRA_CONFIRMATION_ERROR_DESCRIPTION));
            }
            if (data.hasExtra(EXTRA_CONFIRMATION_ERROR_FAILING_URL)) {
                result.setErrorFailingUrl(data.getStringExtra(EXTRA_CONFIRMATION_ERROR_FAILING_URL));
            }
        }

        if (_client != null) {
            _client.onConfirmationResult(result);
        }
    }

    // Helper to fetch Intent extras safely across API levels
    @SuppressWarnings("deprecation")
    private Intent getIntentExtra(String name, Intent from) {
        // API 33 and later use the type-checked overload; older versions fall back to the untyped
        // one that the suppression annotation covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return from.getParcelableExtra(name, Intent.class);
        } else {
            return from.getParcelableExtra(name);
        }
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityForResultWithLog(YookassaBillingClientProxyActivity activity, Intent intent,
                                                     int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/jalromex/unitysdk/yookassa/YookassaBillingClientProxyActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
