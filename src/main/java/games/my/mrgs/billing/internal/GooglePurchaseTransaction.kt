/*
 * Adapts a Play Billing Purchase to the Transaction type, mostly by passing its fields through.
 * The developer payload is supplied by the caller rather than read from the purchase. Status and
 * transaction id are derived from purchase fields instead of returned as-is.
 */
package games.my.mrgs.billing.internal

import com.android.billingclient.api.Purchase

internal class GooglePurchaseTransaction(
    private val purchase: Purchase,
    private val developerPayload: String?,
) : Transaction() {

    override fun getDeveloperPayload(): String? {
        return developerPayload
    }

    override fun getPurchaseStateCode(): Int {
        return purchase.purchaseState
    }

    override fun getProductId(): String {
        // Reports only the first product id, and first() throws if the purchase lists none.
        // getProducts returns the full list.
        return purchase.products.first()
    }

    override fun getPurchaseTime(): Long {
        return purchase.purchaseTime
    }

    override fun getQuantity(): Int {
        return purchase.quantity
    }

    override fun getOriginalJson(): String {
        return purchase.originalJson
    }

    override fun getSignature(): String {
        return purchase.signature
    }

    override fun getStatus(): TransactionStatus {
        // Any state other than PENDING or PURCHASED, such as UNSPECIFIED_STATE, becomes FAILED.
        return when (purchase.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                TransactionStatus.PENDING
            }

            Purchase.PurchaseState.PURCHASED -> {
                TransactionStatus.PURCHASED
            }

            else -> {
                TransactionStatus.FAILED
            }
        }
    }

    override fun getTransactionId(): String {
        val id = purchase.orderId
        // A null or empty orderId falls back to the purchase token, so callers always get a
        // non-empty identifier when the token is non-empty.
        if (id.isNullOrEmpty()) {
            return purchase.purchaseToken
        }

        return id
    }

    /**
     * Returns the full product list
     */
    fun getProducts(): List<String> {
        return purchase.products
    }

    /**
     * Returns a token that uniquely identifies the purchase.
     */
    fun getPurchaseToken(): String {
        return purchase.purchaseToken
    }

    /**
     * True if the purchase was acknowledged
     */
    fun isAcknowledged(): Boolean {
        return purchase.isAcknowledged
    }

    override fun toString(): String {
        return "MRGSBillingTransaction(purchase=$purchase, developerPayload=$developerPayload)"
    }
}
