/*
 * Wraps a Play Billing ProductDetails as a BillingProductBase and answers price, currency and
 * offer-token queries for both one-time and subscription products. For a one-time product, every
 * price getter reads oneTimePurchaseOfferDetails. For a subscription, prices come from the offer
 * whose offerId is null, which findBaseOffer locates and caches in trialOffer. getOfferToken
 * instead prefers the first offer whose id is in OFFERS, cached in fallbackOffer after a single
 * lookup, and falls back to that null-id offer. Both cached fields are filled lazily on first use.
 */
package games.my.mrgs.billing.internal

import com.android.billingclient.api.ProductDetails
import java.util.concurrent.atomic.AtomicBoolean

internal class GoogleBillingProduct(
    private val originalProduct: ProductDetails,
    private val productType: String,
) : BillingProductBase() {

    /**
     * Cached subscription offer with a null offerId. If no such offer exists it stays null, and
     * every later call scans the offer list again.
     */
    private var trialOffer: ProductDetails.SubscriptionOfferDetails? = null

    private var fallbackOffer: ProductDetails.SubscriptionOfferDetails? = null

    /**
     * Flipped once by findTrialOffer so the OFFERS scan runs at most once. This holds even when
     * the scan finds nothing and fallbackOffer stays null.
     */
    private val initialized = AtomicBoolean(false)

    private fun findBaseOffer(): ProductDetails.SubscriptionOfferDetails? {
        findTrialOfferInternal()
        return trialOffer
    }

    private fun findTrialOffer(): ProductDetails.SubscriptionOfferDetails? {
        if (initialized.compareAndSet(false, true)) {
            findBaseOfferInternal()
        }

        // Example: offers [null-id, "free"] give the "free" offer, offers [null-id, "promo"] give
        // the null-id offer, and with neither present the result is null.
        return fallbackOffer ?: findBaseOffer()
    }

    private fun findTrialOfferInternal() {
        if (trialOffer != null) {
            return
        }

        // Scans in list order and keeps the first offer with a null offerId. A null or empty list
        // leaves trialOffer unchanged.
        originalProduct.subscriptionOfferDetails
            ?.takeIf { it.isNotEmpty() }
            ?.let { trialOffers ->
                for (i in trialOffers) {
                    if (i.offerId == null) {
                        trialOffer = i
                        break
                    }
                }
            }
    }

    // Finds the first free trial
    private fun findBaseOfferInternal() {
        // Null when subscriptionOfferDetails is null or no offerId matches. Matching is exact
        // string equality against OFFERS, so it is case-sensitive.
        fallbackOffer = originalProduct
            .subscriptionOfferDetails
            ?.find { subscriptionOfferDetails ->
                OFFERS.contains(subscriptionOfferDetails.offerId)
            }
    }

    /**
     * Returns [ProductDetails]
     */
    fun getOriginalProduct(): ProductDetails {
        return originalProduct
    }

    /**
     * Returns subscription offer token.
     * Can be null if product type is [BillingClient.ProductType.INAPP]
     */
    fun getOfferToken(): String? {
        // in-apps doesn't have an offer token
        if (originalProduct.oneTimePurchaseOfferDetails != null) {
            return null
        }

        return findTrialOffer()
            ?.offerToken
    }

    override fun getCurrency(): String {
        originalProduct.oneTimePurchaseOfferDetails
            ?.let { oneTime ->
                return oneTime.priceCurrencyCode
            }

        // Subscriptions use the null-id offer's currency. An empty string comes back when that
        // offer is missing or OfferPriceHelper yields null.
        findBaseOffer()
            ?.let { offerDetails ->
                OfferPriceHelper
                    .getPriceCurrencyCode(offerDetails)
                    ?.let {
                        return it
                    }
            }
        return ""
    }

    override fun getDescription(): String {
        return originalProduct.description
    }

    override fun getOriginalPrice(): String {
        // Both original-price getters delegate, so here they always equal the current price and
        // micros.
        return getPrice()
    }

    override fun getOriginalPriceMicros(): String {
        return getPriceMicros()
    }

    override fun getPrice(): String {
        originalProduct.oneTimePurchaseOfferDetails
            ?.let { oneTime ->
                return oneTime.formattedPrice
            }

        findBaseOffer()
            ?.let { offerDetails ->
                OfferPriceHelper.getFormattedPrice(offerDetails)?.let {
                    return it
                }
            }
        return ""
    }

    override fun getPriceMicros(): String {
        originalProduct.oneTimePurchaseOfferDetails
            ?.let { oneTime ->
                return oneTime.priceAmountMicros.toString()
            }

        findBaseOffer()
            ?.let { offerDetails ->
                OfferPriceHelper.getPriceAmountMicros(offerDetails)?.let {
                    return it
                }
            }
        return ""
    }

    override fun getSku(): String {
        return originalProduct.productId
    }

    override fun getTitle(): String {
        return originalProduct.title
    }

    override fun getType(): String {
        return productType
    }

    override fun toString(): String {
        return "MRGSBillingProduct(originalProduct=$originalProduct, productType=$productType)"
    }

    private companion object {
        @Suppress("SpellCheckingInspection")
        val OFFERS = listOf("free", "3daystrial")
    }
}
