/*
 * Drives the payment client through both of its round trips: tokenize or confirm starts
 * YookassaBillingClientProxyActivity from the game's activity, the proxy starts CheckoutActivity
 * for a result, and the result it gets back reaches the delegate. The checkout screen used here
 * finishes at once with an unpaid answer, so tests that need a paid or failed answer feed the
 * proxy a hand-built result instead. Every delegate call lands in the two lists, in order, so
 * index 0 is the first answer. The client comes from getInstance and is initialised and given a
 * new delegate before each test.
 */
package com.jalromex.unitysdk.yookassa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalravia.utils.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.yoomoney.sdk.kassa.payments.ui.CheckoutActivity;

@RunWith(RobolectricTestRunner.class)
public class YookassaUnityBillingClientTest {
    /**
     * Filled by the delegate in arrival order; tests read fixed indexes, so an extra callback
     * would shift later assertions.
     */
    private final List<YookassaTokenizationResult> tokenized = new ArrayList<>();
    private final List<YookassaConfirmationResult> confirmed = new ArrayList<>();
    private Activity game;
    private YookassaUnityBillingClient client;

    @Before
    public void startTheGame() throws Exception {
        // The activity the client launches its proxy from; startedProxy and the last test read the
        // intents started from it.
        game = AppStartTest.startLauncher();
        client = YookassaUnityBillingClient.getInstance();
        // A null auth-center client id is what makes tokenize drop YOO_MONEY in
        // yooMoneyNeedsAnAuthCenterClientId.
        client.init("live_key", "shop-1", null, false);
        // Replaced before each test, so answers always land in this test's lists.
        client.setDelegate(new YookassaUnityBillingClientDelegate() {
            @Override
            public void onTokenizationResult(YookassaTokenizationResult result) {
                tokenized.add(result);
            }

            @Override
            public void onConfirmationResult(YookassaConfirmationResult result) {
                confirmed.add(result);
            }
        });
    }

    /** The proxy that the client started from the game's activity, created as Android would. */
    private YookassaBillingClientProxyActivity startedProxy(String extra) {
        // The extra name tells which flow started the proxy: "tokenizeIntent" or "confirmIntent".
        Intent proxy = shadowOf(game).getNextStartedActivity();
        assertTrue(proxy.hasExtra(extra));
        // The proxy is expected to start the checkout for a result while it is set up, which
        // runCheckout and the tests then read.
        return Robolectric.buildActivity(YookassaBillingClientProxyActivity.class, proxy).setup().get();
    }

    /** Runs the checkout screen that the proxy started, and hands its answer back to the proxy. */
    private void runCheckout(YookassaBillingClientProxyActivity proxy) {
        Intent checkout = shadowOf(proxy).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(CheckoutActivity.class, checkout).setup().get();
        // The screen has already answered during setup, so its result code and intent can be read
        // at once.
        assertTrue(screen.isFinishing());
        // receiveResult calls the proxy's onActivityResult with the request code it used, so the
        // proxy treats the answer as its own.
        shadowOf(proxy).receiveResult(checkout, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void unpaidTokenizationComesBackCanceled() {
        client.tokenize(new YookassaTokenizationRequest(99.0, "RUB", "Gems", "100 gems"));
        YookassaBillingClientProxyActivity proxy = startedProxy("tokenizeIntent");
        runCheckout(proxy);

        assertEquals(1, tokenized.size());
        assertEquals(Activity.RESULT_CANCELED, tokenized.get(0).getResultCode());
        // An unpaid answer gives an empty token, not null.
        assertEquals("", tokenized.get(0).getToken());
        // The proxy closes itself once it has passed the answer on.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void paidTokenizationHandsOverTheTokenAndMethod() {
        client.tokenize(new YookassaTokenizationRequest(99.0, "RUB", "Gems", "100 gems"));
        YookassaBillingClientProxyActivity proxy = startedProxy("tokenizeIntent");
        // No checkout screen is built here; its intent is taken only so the result matches the
        // proxy's request.
        Intent checkout = shadowOf(proxy).getNextStartedActivityForResult().intent;
        // A paid checkout, which the stand-in never answers.
        shadowOf(proxy).receiveResult(checkout, Activity.RESULT_OK, new Intent()
                .putExtra("ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_TOKEN", "pt-123")
                .putExtra("ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_METHOD_TYPE", PaymentMethodType.BANK_CARD));

        assertEquals("pt-123", tokenized.get(0).getToken());
        // The method type reaches the delegate as the enum's name.
        assertEquals("BANK_CARD", tokenized.get(0).getPaymentType());
    }

    @Test
    public void confirmationRoundTripAndItsFailureDetails() {
        client.confirm(new YookassaConfirmationRequest("https://pay.example/3ds", PaymentMethodType.BANK_CARD));
        YookassaBillingClientProxyActivity proxy = startedProxy("confirmIntent");
        runCheckout(proxy);
        assertEquals(Activity.RESULT_CANCELED, confirmed.get(0).getResultCode());
        // A canceled answer that carries no error code reads back as -1.
        assertEquals(-1, confirmed.get(0).getErrorCode());

        client.confirm(new YookassaConfirmationRequest("https://pay.example/3ds", PaymentMethodType.BANK_CARD));
        proxy = startedProxy("confirmIntent");
        Intent checkout = shadowOf(proxy).getNextStartedActivityForResult().intent;
        // Result code 1 is neither RESULT_OK nor RESULT_CANCELED; the error code, description and
        // failing URL in the extras all pass through unchanged.
        shadowOf(proxy).receiveResult(checkout, 1, new Intent()
                .putExtra("ru.yoomoney.sdk.kassa.payments.extra.ERROR_CODE", -6)
                .putExtra("ru.yoomoney.sdk.kassa.payments.extra.ERROR_DESCRIPTION", "net::ERR_CONNECTION_REFUSED")
                .putExtra("ru.yoomoney.sdk.kassa.payments.extra.ERROR_FAILING_URL", "https://bank.example/acs"));
        // Index 1, since the first confirm's answer is still at index 0.
        YookassaConfirmationResult failed = confirmed.get(1);
        assertEquals(1, failed.getResultCode());
        assertEquals(-6, failed.getErrorCode());
        assertEquals("net::ERR_CONNECTION_REFUSED", failed.getErrorDescription());
        assertEquals("https://bank.example/acs", failed.getErrorFailingUrl());
    }

    @Test
    public void yooMoneyNeedsAnAuthCenterClientId() {
        YookassaTokenizationRequest request = new YookassaTokenizationRequest(10.0, "RUB", "Gems", "");
        assertEquals(Set.of(PaymentMethodType.SBP, PaymentMethodType.SBERBANK, PaymentMethodType.BANK_CARD,
                PaymentMethodType.YOO_MONEY), request.getPaymentMethods());
        // After these adds, tokenize leaves neither SBP nor SBERBANK in the set, so the explicitly
        // added types replace the four defaults.
        request.addPaymentMethodType(PaymentMethodType.YOO_MONEY);
        request.addPaymentMethodType(PaymentMethodType.BANK_CARD);
        // tokenize changes the request itself: with no auth-center id, YOO_MONEY is taken out.
        client.tokenize(request);
        assertEquals(Set.of(PaymentMethodType.BANK_CARD), request.getPaymentMethods());

        request.addPaymentMethodType(PaymentMethodType.YOO_MONEY);
        // With an auth-center id set, the re-added YOO_MONEY survives tokenize.
        client.init("live_key", "shop-1", "auth-center-id", false);
        client.tokenize(request);
        assertEquals(Set.of(PaymentMethodType.BANK_CARD, PaymentMethodType.YOO_MONEY), request.getPaymentMethods());
    }

    @Test
    public void recreatedProxyLaunchesNothingAndForeignResultsAreIgnored() {
        client.tokenize(new YookassaTokenizationRequest(99.0, "RUB", "Gems", "100 gems"));
        Intent proxyIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        YookassaBillingClientProxyActivity recreated = Robolectric
                .buildActivity(YookassaBillingClientProxyActivity.class, proxyIntent).create(new Bundle()).get();
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());

        // Request code 7 is not the proxy's, so nothing reaches the delegate and the proxy stays
        // open.
        recreated.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertTrue(tokenized.isEmpty());
        assertFalse(recreated.isFinishing());
    }
}
