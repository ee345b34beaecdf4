/*
 * Carries a tokenization outcome to the delegate: the activity result code, plus a token and
 * payment method name that stay empty strings unless the proxy saw RESULT_OK.
 */
package com.jalromex.unitysdk.yookassa;

public class YookassaTokenizationResult {
    private int _resultCode;
    private String _token;
    private String _paymentType;

    public YookassaTokenizationResult(int resultCode) {
        this._resultCode = resultCode;
        this._token = "";
        this._paymentType = "";
    }

    public int getResultCode() {
        return this._resultCode;
    }

    public void setToken(String token) {
        this._token = token;
    }
    public String getToken() {
        return this._token;
    }

    public void setPaymentType(String paymentType) {
        this._paymentType = paymentType;
    }
    public String getPaymentType() {
        return this._paymentType;
    }
}
