/*
 * Collects what a tokenization checkout needs: price, ISO currency code, title, subtitle, allowed
 * payment methods, save choice and an optional customer id. The billing client reads it once in
 * tokenize and converts price and currency to library types.
 */
package com.jalromex.unitysdk.yookassa;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.SavePaymentMethod;

public class YookassaTokenizationRequest {
    private double _price;
    private String _currency;
    private String _title;
    private String _subtitle;
    private Set<PaymentMethodType> _paymentMethods;
    private SavePaymentMethod _savePaymentMethod;
    private String _customerId;

    public YookassaTokenizationRequest(double price, String currency, String title, String subtitle) {
        this._price = price;
        this._currency = currency;
        this._title = title;
        this._subtitle = subtitle;
        this._paymentMethods = new HashSet<PaymentMethodType>();
        // Saving a payment method is off unless setSavePaymentMethod changes it; the customer id
        // stays null unless set.
        this._savePaymentMethod = SavePaymentMethod.OFF;
    }

    public void setCustomerId(String customerId) {
        _customerId = customerId;
    }
    public String getCustomerId() {
        return _customerId;
    }

    public void setSavePaymentMethod(SavePaymentMethod method) {
        this._savePaymentMethod = method;
    }
    public SavePaymentMethod getSavePaymentMethod() {
        return this._savePaymentMethod;
    }

    public BigDecimal getProductPrice() {
        // Built from the double's exact binary value, so 0.5 stays 0.5 while 0.1 becomes a long
        // expansion slightly above 0.1.
        return new BigDecimal(this._price);
    }
    public Currency getProductCurrency() {
        // Looked up on each call; a code that is not ISO 4217 throws IllegalArgumentException.
        return Currency.getInstance(this._currency);
    }

    public String getProductTitle() {
        return this._title;
    }
    public String getProductSubtitle() {
        return this._subtitle;
    }

    public void addPaymentMethodType(PaymentMethodType type) {
        if (!this._paymentMethods.contains(type)) {
            this._paymentMethods.add(type);
        }
    }
    public Set<PaymentMethodType> getPaymentMethods() {
        // With no types added, each call returns a fresh set of the four fallback methods;
        // otherwise the caller gets the request's own set.
        return this._paymentMethods.size() > 0 ? this._paymentMethods : getFallbackPaymentMethods();
    }

    // Mutable, since callers may remove entries from the returned set
    private Set<PaymentMethodType> getFallbackPaymentMethods() {
        return new HashSet<>(Set.of(
                PaymentMethodType.SBP,
                PaymentMethodType.SBERBANK,
                PaymentMethodType.BANK_CARD,
                PaymentMethodType.YOO_MONEY
        ));
    }
}
