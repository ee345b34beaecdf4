/*
 * Wraps a Huawei IAP PurchaseResultInfo as a Transaction. The purchase data string is parsed into
 * InAppPurchaseData once, at construction. Most getters read that parsed object, while
 * getOriginalJson and getSignature return the raw strings held by the result info.
 */
package games.my.mrgs.billing.internal

import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.PurchaseResultInfo

internal class HuaweiTransaction(
    private val resultInfo: PurchaseResultInfo,
) : Transaction() {

    private val purchaseData: InAppPurchaseData

    init {
        purchaseData = InAppPurchaseData(resultInfo.inAppPurchaseData)
    }

    override fun getDeveloperPayload(): String? {
        return purchaseData.developerPayload
    }

    override fun getPurchaseStateCode(): Int {
        return purchaseData.purchaseState
    }

    override fun getProductId(): String {
        return purchaseData.productId
    }

    override fun getPurchaseTime(): Long {
        return purchaseData.purchaseTime
    }

    override fun getOriginalJson(): String {
        return resultInfo.inAppPurchaseData
    }

    override fun getSignature(): String {
        return resultInfo.inAppDataSignature
    }

    override fun getStatus(): TransactionStatus {
        // Two distinct state codes, Int.MIN_VALUE and 3, both count as PENDING. Any value outside
        // the three listed cases is treated as FAILED.
        return when (purchaseData.purchaseState) {
            Int.MIN_VALUE -> {
                TransactionStatus.PENDING
            }

            0 -> {
                TransactionStatus.PURCHASED
            }

            3 -> {
                TransactionStatus.PENDING
            }

            else -> {
                TransactionStatus.FAILED
            }
        }
    }

    override fun getTransactionId(): String {
        return purchaseData.orderID
    }

    /**
     * Returns the same raw code as getPurchaseStateCode, without the status mapping applied by
     * getStatus.
     */
    fun getPurchaseState(): Int {
        return purchaseData.purchaseState
    }

    fun getPurchaseToken(): String {
        return purchaseData.purchaseToken
    }

    fun getResultInfo(): PurchaseResultInfo {
        return resultInfo
    }

    override fun toString(): String {
        return "MRGSBillingTransaction(resultInfo=$resultInfo, purchaseData=$purchaseData)"
    }
}
