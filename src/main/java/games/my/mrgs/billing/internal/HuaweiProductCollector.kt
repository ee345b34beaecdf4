/*
 * Loads Huawei IAP product info for a set of (product id, type) pairs and wraps each result as a
 * HuaweiBillingProduct. The constructor groups ids by type string and splits each group into
 * batches of at most MAX_BATCH_SIZE. It queues them consumable first, then non-consumable, then
 * subscription. collect stores the callback, and resolvePendingRequestsQueue sends one
 * obtainProductInfo request at a time; its success listener appends results and requests the next
 * batch. An empty queue delivers the accumulated list through onSuccess, while the first failure
 * reports through onFailed and leaves later batches unsent.
 */
package games.my.mrgs.billing.internal

import com.huawei.hms.common.ApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.utils.MRGSPair
import java.util.LinkedList
import java.util.Queue

internal class HuaweiProductCollector(
    private val iapClient: IapClient,
    products: Set<MRGSPair<String, String>>,
) : Collector<List<HuaweiBillingProduct>> {

    private val products: MutableList<HuaweiBillingProduct>
    private val pendingRequests: Queue<MRGSPair<Int, List<String>>>
    private var callback: ResultCallback<List<HuaweiBillingProduct>>? = null

    init {
        this.products = ArrayList(products.size)
        val consumable = mutableListOf<String>()
        val nonConsumable = mutableListOf<String>()
        val subscription = mutableListOf<String>()

        for (product in products) {
            // Only the exact strings "cons", "noncons" and "subs" are accepted. Ids with any other
            // type are logged and never requested.
            when (product.second) {
                "cons" -> consumable.add(product.first)
                "noncons" -> nonConsumable.add(product.first)
                "subs" -> subscription.add(product.first)
                else -> MRGSLog.d("MRGSBillingCollector unknown product type: ${product.first}")
            }
        }

        this.pendingRequests = LinkedList()

        if (consumable.isNotEmpty()) {
            addIntoPendingRequests(
                PRICE_TYPE_CONSUMABLE,
                consumable
            )
        }
        if (nonConsumable.isNotEmpty()) {
            addIntoPendingRequests(
                PRICE_TYPE_NON_CONSUMABLE,
                nonConsumable
            )
        }
        if (subscription.isNotEmpty()) {
            addIntoPendingRequests(
                PRICE_TYPE_SUBSCRIPTION,
                subscription
            )
        }
    }

    private fun addIntoPendingRequests(
        productPriceType: Int,
        products: List<String>,
    ) {
        val size = products.size
        var firstIndex: Int
        var toIndex: Int
        var lastIndex = 0

        // Example: 800 ids with MAX_BATCH_SIZE 350 give batches [0,350), [350,700) and [700,800).
        // An empty list adds nothing.
        while (lastIndex < size) {
            firstIndex = lastIndex
            toIndex = (lastIndex + MAX_BATCH_SIZE).coerceAtMost(size)
            lastIndex = lastIndex + MAX_BATCH_SIZE

            // subList yields views backed by the constructor's local list, which nothing modifies
            // afterwards.
            pendingRequests
                .add(
                    MRGSPair(
                        productPriceType,
                        products.subList(
                            firstIndex,
                            toIndex
                        )
                    )
                )
        }
    }

    override fun collect(callback: ResultCallback<List<HuaweiBillingProduct>>) {
        this.callback = callback
        resolvePendingRequestsQueue()
    }

    private fun resolvePendingRequestsQueue() {
        val batch = pendingRequests.poll()
        if (batch != null) {
            val request = ProductInfoReq().apply {
                priceType = batch.first
                productIds = batch.second
            }

            val task = iapClient.obtainProductInfo(request)
            task.addOnSuccessListener { result ->
                onProductInfo(result)
            }
            task.addOnFailureListener { e ->
                onError(e)
            }
        } else {
            callback?.onSuccess(products)
        }
    }

    private fun onProductInfo(result: ProductInfoResult?) {
        // A null result adds nothing but still advances to the next batch, so it does not count as
        // a failure.
        if (result != null) {
            result.productInfoList.forEach {
                products.add(
                    HuaweiBillingProduct(it)
                )
            }
        }
        resolvePendingRequestsQueue()
    }

    private fun onError(e: Exception) {
        MRGSLog.d("MRGSBillingCollector Error loading skuDetails: $e")

        val message = e.message
        // An ApiException keeps the service status code. Any other exception is reported with code
        // 1.
        val error = if (e is ApiException) {
            MRGSBillingError.huawei(
                e.statusCode,
                message
            )
        } else {
            MRGSBillingError.MRGSBillingError(
                1,
                message
            )
        }

        callback?.onFailed(error)
    }

    companion object {
        /**
         * Max product in request - 350
         */
        private const val MAX_BATCH_SIZE = 350

        /**
         * Sent as ProductInfoReq.priceType, and HuaweiBillingProduct.getType maps the same numbers
         * back to product types.
         */
        private const val PRICE_TYPE_CONSUMABLE = 0

        private const val PRICE_TYPE_NON_CONSUMABLE = 1

        private const val PRICE_TYPE_SUBSCRIPTION = 2
    }
}
