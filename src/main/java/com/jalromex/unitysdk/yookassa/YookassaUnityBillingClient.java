/*
 * Drives the YooKassa checkout from Unity through one shared instance. init stores the shop
 * credentials and setMock optionally adds a test configuration. tokenize and confirm combine those
 * fields with a request into a checkout intent and launch it through the proxy activity from the
 * current Unity activity. The proxy then calls onTokenizationResult or onConfirmationResult, which
 * pass the result to the delegate. init should come before tokenize and confirm, because the key
 * and shop id are read straight from the fields.
 */
package com.jalromex.unitysdk.yookassa;

import android.app.Activity;
import android.content.Intent;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Set;

import ru.yoomoney.sdk.kassa.payments.Checkout;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.GooglePayParameters;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.MockConfiguration;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.TestParameters;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.UiParameters;
import ru.yoomoney.sdk.kassa.payments.ui.color.ColorScheme;

public class YookassaUnityBillingClient {
    /**
     * Created lazily by getInstance and shared with the proxy activity, which looks it up to
     * return results.
     */
    private static YookassaUnityBillingClient _instance;
    private String _clientApplicationKey;
    private String _shopId;
    private String _authCenterClientId;
    private boolean _showLogs;
    /**
     * Null until setMock runs; it is passed as is into TestParameters on every tokenize.
     */
    private MockConfiguration _mockConfiguration;

    private YookassaUnityBillingClientDelegate _delegate;

    public static YookassaUnityBillingClient getInstance() {
        if (_instance == null) {
            _instance = new YookassaUnityBillingClient();
        }
        return _instance;
    }

    public void init(String clientApplicationKey, String shopId, String authCenterClientId, boolean showLogs) {
        this._clientApplicationKey = clientApplicationKey;
        this._shopId = shopId;
        this._authCenterClientId = authCenterClientId;
        this._showLogs = showLogs;
    }

    public void setDelegate(YookassaUnityBillingClientDelegate delegate) {
        this._delegate = delegate;
    }

    public void setMock(boolean hasSuccessfulPayment, boolean hasConfirmation, int paymentsNumber, double price,
                        String currency) {
        // Replaces any earlier mock; the currency must be a valid ISO 4217 code, or
        // Currency.getInstance throws.
        this._mockConfiguration = new MockConfiguration(
                hasSuccessfulPayment,
                hasConfirmation,
                paymentsNumber,
                new Amount(new BigDecimal(price), Currency.getInstance(currency))
        );
    }

    public void tokenize(YookassaTokenizationRequest request) {
        Set<PaymentMethodType> paymentMethods = request.getPaymentMethods();
        // Without an auth center client id, YOO_MONEY is dropped, so the fallback set {SBP,
        // SBERBANK, BANK_CARD, YOO_MONEY} leaves three methods. When the request has its own
        // methods, this edits the request's set itself. An empty-string id is not null, so it
        // keeps YOO_MONEY.
        if (this._authCenterClientId == null && paymentMethods.contains(PaymentMethodType.YOO_MONEY)) {
            paymentMethods.remove(PaymentMethodType.YOO_MONEY);
        }
        PaymentParameters paymentParameters = new PaymentParameters(
                new Amount(request.getProductPrice(), request.getProductCurrency()),
                request.getProductTitle(),
                request.getProductSubtitle(),
                this._clientApplicationKey,
                this._shopId,
                request.getSavePaymentMethod(),
                paymentMethods,
                null,
                null,
                null,
                new GooglePayParameters(),
                this._authCenterClientId,
                request.getCustomerId()
        );

        TestParameters testParameters = new TestParameters(_showLogs,false, this._mockConfiguration);
        UiParameters uiParameters = new UiParameters(true, ColorScheme.getDefaultScheme());

        // Both flows start from whatever activity Unity currently reports as in front.
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = Checkout.createTokenizeIntent(activity, paymentParameters, testParameters, uiParameters);
        // The key string must match the one the proxy activity checks in onCreate.
        startProxyActivityWithIntent(activity, "tokenizeIntent", intent);
    }

    public void confirm(YookassaConfirmationRequest request) {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = Checkout.createConfirmationIntent(
                activity,
                request.getConfirmationUrl(),
                request.getPaymentMethod(),
                this._clientApplicationKey,
                this._shopId
        );
        startProxyActivityWithIntent(activity,"confirmIntent", intent);
    }

    public void onTokenizationResult(YookassaTokenizationResult result) {
        // Without a delegate the result is discarded.
        if (this._delegate != null) {
            _delegate.onTokenizationResult(result);
        }
    }

    public void onConfirmationResult(YookassaConfirmationResult result) {
        if (this._delegate != null) {
            _delegate.onConfirmationResult(result);
        }
    }

    private void startProxyActivityWithIntent(Activity activity, String key, Intent intent) {
        // Nests the checkout intent as a Parcelable extra of an intent for the proxy, so the proxy
        // can start it for a result and receive that result in its own onActivityResult.
        Intent i =  new Intent(activity, YookassaBillingClientProxyActivity.class);
        i.putExtra(key, intent);
        startActivityWithLog(activity, i);
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
