/*
 * Holds the outcome of a payment confirmation screen: the activity result code and, on failure, an
 * error code, description and failing URL.
 */
package com.jalromex.unitysdk.yookassa;

public class YookassaConfirmationResult {
    private int _resultCode;
    private int _errorCode;
    private String _errorDescription;
    private String _errorFailingUrl;

    public YookassaConfirmationResult(int resultCode) {
        this._resultCode = resultCode;
        // -1 and empty strings mark details the screen did not return; the proxy fills these
        // fields only when the result is not RESULT_OK and the matching extra is present.
        this._errorCode = -1;
        this._errorDescription = "";
        this._errorFailingUrl = "";
    }

    public int getResultCode() {
        return this._resultCode;
    }

    public void setErrorCode(int code) {
        this._errorCode = code;
    }
    public int getErrorCode() {
        return this._errorCode;
    }

    public void setErrorDescription(String description) {
        this._errorDescription = description;
    }
    public String getErrorDescription() {
        return this._errorDescription;
    }

    public void setErrorFailingUrl(String failingUrl) {
        this._errorFailingUrl = failingUrl;
    }
    public String getErrorFailingUrl() {
        return this._errorFailingUrl;
    }
}
