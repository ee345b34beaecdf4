/*
 * Receives tokenization and confirmation outcomes forwarded by the billing client singleton.
 */
package com.jalromex.unitysdk.yookassa;

public interface YookassaUnityBillingClientDelegate {
    void onTokenizationResult(YookassaTokenizationResult result);

    void onConfirmationResult(YookassaConfirmationResult result);
}
