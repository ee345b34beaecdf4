/*
 * Exposes a Huawei IAP ProductInfo as a BillingProductBase by reading its fields directly. Only
 * the original micro price and the product type are derived.
 */
package games.my.mrgs.billing.internal

import com.huawei.hms.iap.entity.ProductInfo

internal class HuaweiBillingProduct(
    private val productInfo: ProductInfo,
) : BillingProductBase() {

    override fun getCurrency(): String {
        return productInfo.currency
    }

    override fun getDescription(): String {
        return productInfo.productDesc
    }

    override fun getOriginalPrice(): String {
        return productInfo.originalLocalPrice
    }

    override fun getOriginalPriceMicros(): String {
        // Example: originalMicroPrice 0 with microsPrice 990000 returns "990000", so a product
        // without a positive original price reports its current one.
        return if (productInfo.originalMicroPrice > 0) {
            productInfo.originalMicroPrice.toString()
        } else {
            productInfo.microsPrice.toString()
        }
    }

    override fun getPrice(): String {
        return productInfo.price
    }

    override fun getPriceMicros(): String {
        return productInfo.microsPrice.toString()
    }

    override fun getSku(): String {
        return productInfo.productId
    }

    override fun getTitle(): String {
        return productInfo.productName
    }

    override fun getType(): String {
        // Uses the same numbering as the PRICE_TYPE constants in HuaweiProductCollector: 2 is
        // subscription, 1 is non-consumable, and 0 or any unknown value is consumable.
        return when (productInfo.priceType) {
            2 -> {
                ProductType.SUBSCRIPTION.value
            }

            1 -> {
                ProductType.NON_CONSUMABLE.value
            }

            else -> {
                ProductType.CONSUMABLE.value
            }
        }
    }

    override fun toString(): String {
        return "MRGSBillingProduct(originalProduct=$productInfo)"
    }
}
