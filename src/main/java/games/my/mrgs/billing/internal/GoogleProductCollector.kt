/*
 * Loads Play Billing product details for a set of (product id, type) pairs and turns them into
 * GoogleBillingProduct objects. The constructor splits the ids into at most two batches, in-app
 * first and subscriptions second, and queues them. collect stores the callback and starts the
 * chain. Each queryProductDetailsAsync callback appends its products and polls the next batch, so
 * batches run strictly one after another, and the accumulated list goes to onSuccess once the
 * queue is empty. The first non-OK response reports a single error through onFailed and stops the
 * chain, leaving any queued batch unsent.
 */
package games.my.mrgs.billing.internal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.utils.MRGSPair
import java.util.LinkedList
import java.util.Queue
import java.util.TreeMap

internal class GoogleProductCollector(
    private val billingClient: BillingClient,
    products: Set<MRGSPair<String, String>>,
) : Collector<List<GoogleBillingProduct>> {

    /**
     * Maps each requested product id to the type string the caller gave, so each built product
     * reports that type. If the same id appears with two types, the last pair iterated wins.
     */
    private val productTypes: TreeMap<String, String>
    private val products: MutableList<GoogleBillingProduct>
    private val pendingQueries: Queue<MRGSPair<String, List<QueryProductDetailsParams.Product>>>

    private var callback: ResultCallback<List<GoogleBillingProduct>>? = null

    init {
        this.productTypes = TreeMap()
        this.products = ArrayList(products.size)
        val inapp = mutableListOf<QueryProductDetailsParams.Product>()
        val subscription = mutableListOf<QueryProductDetailsParams.Product>()

        for (product in products) {
            this.productTypes[product.first] = product.second

            val builder = QueryProductDetailsParams
                .Product
                .newBuilder()
                .setProductId(product.first)

            // Only an exact SUBS type goes into the subscription batch. Any other type string is
            // queried as INAPP.
            if (BillingClient.ProductType.SUBS == product.second) {
                builder.setProductType(BillingClient.ProductType.SUBS)
                subscription.add(builder.build())
            } else {
                builder.setProductType(BillingClient.ProductType.INAPP)
                inapp.add(builder.build())
            }
        }

        this.pendingQueries = LinkedList()

        if (inapp.isNotEmpty()) {
            pendingQueries.add(
                MRGSPair(
                    BillingClient.ProductType.INAPP,
                    inapp
                )
            )
        }
        if (subscription.isNotEmpty()) {
            pendingQueries.add(
                MRGSPair(
                    BillingClient.ProductType.SUBS,
                    subscription
                )
            )
        }
    }

    override fun collect(callback: ResultCallback<List<GoogleBillingProduct>>) {
        this.callback = callback
        queryNextBatch()
    }

    private fun queryNextBatch() {
        val batch = pendingQueries.poll()
        if (batch != null) {
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(batch.second)
                .build()
            billingClient.queryProductDetailsAsync(params) { result, productDetailsResult ->
                onQueryResult(
                    result,
                    productDetailsResult
                )
            }
        } else {
            // Reached once the queue is empty, and immediately when the product set was empty.
            // After a successful run, further collect calls hand out the same list again without
            // querying.
            callback?.onSuccess(products)
        }
    }

    private fun onQueryResult(result: BillingResult, productDetailsResult: QueryProductDetailsResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            addProducts(productDetailsResult.productDetailsList)
            queryNextBatch()
        } else {
            MRGSLog.d("MRGSBillingCollector Load products failed: $result")

            val responseCode = result.responseCode
            val debugMessage = result.debugMessage

            // Falls back to a generic message carrying the response code when Play Billing
            // supplies no debug text.
            val message = if (debugMessage.isEmpty()) {
                "Error loading skuDetails. Response code: $responseCode"
            } else {
                debugMessage
            }

            val error = MRGSBillingError.google(
                responseCode,
                message
            )
            callback?.onFailed(error)
        }
    }

    private fun addProducts(products: List<ProductDetails>) {
        // The non-null assertion on the type lookup throws if the response contains a product id
        // that was not in the requested set.
        for (i in products) {
            this.products.add(
                GoogleBillingProduct(
                    i,
                    productTypes[i.productId]!!
                )
            )
        }
    }
}
