/*
 * Wraps the HMS in-app purchase client behind the SDK's billing service: availability checks,
 * product lookup, purchasing, consumption and receipt sending. Any call that needs the store goes
 * through runWhenAvailable. It runs at once on the UI thread when connected; otherwise it is
 * queued and a single readiness check starts. onEnvReady or onSetupFailed then sets the connected
 * and connecting flags and flushes the queue in both cases, so queued work runs even after a
 * failed connection. A purchase stores the user id per SKU, requests a purchase intent and starts
 * its resolution through a proxy activity. Results come back through onPurchaseResult, which
 * routes to completion, cancellation or error reporting.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.support.api.client.Status;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.BillingProduct;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;
import games.my.mrgs.billing.internal.huawei.StatusFix;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

public final class HuaweiBillingService extends BaseBillingService<HuaweiBillingProduct, HuaweiTransaction> implements BillingService {

    /**
     * Last readiness result, kept even when it reports failure; sendReceipt reads its carrier id.
     * Null until the first check answers.
     */
    @Nullable
    private IsEnvReadyResult envReadyResult = null;
    /**
     * True only after a readiness check returned code 0; reset by onSetupFailed.
     */
    private boolean connected;
    /**
     * Set while a readiness check is in flight, so connectToService does not start a second one.
     */
    private boolean connecting;
    @NonNull
    private final IapClient iapClient;
    @NonNull
    private final ConcurrentLinkedQueue<Runnable> pendingActions = new ConcurrentLinkedQueue<>();
    @NonNull
    private final PayloadStorage payloadStorage;

    public HuaweiBillingService(@NonNull final Context context) {
        super("huawei");
        this.payloadStorage = new PayloadStorage();

        // The context is checked before it is handed to the client factory.
        Preconditions.checkNotNull(context, "Context cannot be null.");

        iapClient = Iap.getIapClient(context);
        // Called once, right after the client is created and before any request is made.
        iapClient.enablePendingPurchase();
    }

    /**
     * Clears both flags so that the next runWhenAvailable starts a fresh readiness check instead
     * of waiting forever.
     */
    private void onSetupFailed(@NonNull final Exception e) {
        MRGSLog.d("MRGSBilling onBillingSetupFailed");
        connecting = false;
        connected = false;

        if (e instanceof IapApiException) {
            IapApiException exception = (IapApiException) e;
            Status status = exception.getStatus();
            if (status.getStatusCode() == 60050) {
                MRGSLog.d("MRGSBilling connection failed, case: " + e);
            } else if (status.getStatusCode() == 60054) {
                // The code gives only this status code its own log message; all others log the
                // exception itself.
                MRGSLog.d("MRGSBilling connection failed, case: The current region does not support HUAWEI IAP.");
            } else {
                MRGSLog.d("MRGSBilling connection failed, case: " + e);
            }
        } else {
            MRGSLog.d(" MRGSBilling connection failed, case: " + e);
        }

        // Queued actions still run so that their callbacks are not left waiting; they find
        // isConnected false, so an availability callback gets false.
        flushPendingActions();
    }

    // подключается к storage-у
    private void connectToService() {
        MRGSLog.d("MRGSBilling connectToService: connected=" + connected + " connecting=" + connecting);

        // Starts a check only when idle; calls made while a check is pending just rely on their
        // action already being queued.
        if (!connected && !connecting) {
            connecting = true;
            iapClient.isEnvReady(true)
                    .addOnSuccessListener(this::onEnvReady)
                    .addOnFailureListener(this::onSetupFailed);
        }
    }

    private boolean isConnected() {
        MRGSLog.d("MRGSBilling isBillingAvailable: " + connected);
        return connected;
    }

    /**
     * Copies the queue, clears it, then posts each action to the UI thread in insertion order;
     * actions never run on the calling thread here.
     */
    private void flushPendingActions() {
        final LinkedList<Runnable> list = new LinkedList<>(pendingActions);
        pendingActions.clear();
        while (!list.isEmpty()) {
            MRGSThreadUtil.runOnUiThread(list.poll());
        }
    }

    // <-------------------------------------------------------->
    // <-------------------------- API -------------------------->
    // <-------------------------------------------------------->
    /**
     * true если на устройстве включен биллинг.
     */
    @Override
    public boolean isBillingAvailable(@NonNull final Context context) {
        // Reports only the current flag and never starts a connection; use the callback variant to
        // trigger one.
        return isConnected();
    }

    @Override
    public void openSubscriptionManager(@NonNull final Activity activity) {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(2);
        iapClient.startIapActivity(req)
                .addOnSuccessListener(result -> {
                    if (result != null) {
                        result.startActivity(activity);
                    }
                })
                .addOnFailureListener(e -> MRGSLog.d("MRGSBilling startIapActivity onFailure: " + e));
    }

    /**
     * Если группы еще не выполнено подключение к сервису то к торому запрос на "коннект" сам запускается.
     */
    @Override
    public void isBillingAvailable(@NonNull final Context context, @Nullable final MRGSBilling.MRGSBillingAvailableCallback callback) {
        // When already connected, the callback runs on the caller's thread. Otherwise it is queued
        // and runs on the UI thread after the readiness outcome, getting the flag at that time.
        if (isConnected()) {
            if (callback != null) {
                callback.onAvailable(isConnected());
            }
        } else {
            runWhenAvailable(() -> MRGSThreadUtil.runOnUiThread(() -> {
                if (callback != null) {
                    callback.onAvailable(isConnected());
                }
            }));
        }
    }

    // <-------------------------------------------------------->
    // <---------------------- callbacks ------------------------>
    // <-------------------------------------------------------->

    private void onEnvReady(@NonNull final IsEnvReadyResult result) {
        // если был запрос на покупку, продолжим его..
        connecting = false;
        // Only return code 0 counts as connected; any other code leaves the service disconnected
        // but still flushes the queue.
        connected = (result.getReturnCode() == 0);
        envReadyResult = result;

        if (!connected) {
            Status status = result.getStatus();
            // Defaults are kept when the result carries no status, so the log shows code -1.
            int error = -1;
            String message = "unknown error";

            if (status != null) {
                error = status.getStatusCode();
                message = status.getStatusMessage();
            }

            MRGSLog.d(String.format("MRGSBilling couldn't connect to billing service cause code=%d and message=%s ", error, message));
        } else {
            MRGSLog.d("MRGSBilling onBillingSetupFinished");
        }

        flushPendingActions();
    }

    /**
     * Покупка отменена вызвавшим действие пользователем.
     */
    private void onPurchaseCanceled(@Nullable final PurchaseResultInfo resultInfo) {
        // Parsing the result info is best effort: a null info or a JSON failure leaves the
        // transaction null, and cancellation is still reported.
        HuaweiTransaction transaction = null;

        try {
            if (resultInfo != null) {
                transaction = new HuaweiTransaction(resultInfo);
            }
        } catch (JSONException e) {
            MRGSLog.d("MRGSBilling Couldn't parse transaction while canceling purchase.");
        }

        String productId = null;
        if (transaction != null) {
            productId = transaction.getProductId();
        }

        MRGSBillingProduct product = findProduct(productId);
        if (product == null) {
            // A null or empty id becomes "unknown", so the placeholder product always has a
            // non-empty SKU.
            if (!MRGSStringUtils.isNotEmpty(productId)) {
                productId = "unknown";
            }
            product = new BillingProduct(productId);
        }

        notifyPurchaseCanceled(product, transaction);
    }

    private void onPurchaseCompleted(@Nullable final PurchaseResultInfo resultInfo) {
        // Moves parsing and receipt building off the calling thread.
        MRGSThreadUtil.invokeInBackground(() -> proceedPurchase(resultInfo));
    }

    private void sendReceipt(@NonNull final HuaweiBillingProduct product, @NonNull final HuaweiTransaction transaction) {
        // The receipt is a JSON object holding the purchase signature and the raw in-app purchase
        // data string.
        final String transactionReceipt = MRGSJson.stringWithMap(new MRGSMap()
                .addObject("signature", transaction.getSignature())
                .addObject("data", transaction.getResultInfo().getInAppPurchaseData()));
        // The micros price must be a decimal integer string, because parseLong throws on anything
        // else.
        final long microsPrice = Long.parseLong(product.getPriceMicros());
        final String currency = product.getCurrency();

        final MRGSRequest.BankCheckReceipt receiptRequest = new MRGSRequest.BankCheckReceipt(false);
        // With micros 1990000 and currency "USD", the price sent is 1.99 USD. A zero micros value
        // or an empty currency falls back to the product's own price string.
        if (microsPrice > 0 && !MRGSStringUtils.isEmpty(currency)) {
            receiptRequest.setPrice(microsPrice * 1e-6, currency);
        } else {
            receiptRequest.setPrice(product.getPrice());
        }

        receiptRequest
                .setProductDescription(product.getDescription())
                .setProductTitle(product.getTitle())
                .setProductSku(product.getSku())
                .setTransactionReceipt(transactionReceipt)
                .setTransactionId(transaction.getTransactionId())
                .setDeveloperPayload(transaction.getDeveloperPayload())
                .setBilling("huawei");

        if (envReadyResult != null && MRGSStringUtils.isNotEmpty(envReadyResult.getCarrierId())) {
            receiptRequest.setCarrierId(envReadyResult.getCarrierId());
        }
        // For consumables ("cons"), the user id saved at purchase time wins, then the current
        // user, then an empty string. Other types use only the current user.
        if (product.getType().equals("cons")) {
            receiptRequest.setUserId(payloadStorage.retrieveUserFromPayload(product.getSku())
                    .orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")));
        } else {
            receiptRequest.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        }

        receiptRequest.setProductType(product.getType());
        receiptRequest.setHuaweiPurchaseInfo(product.getSku(), transaction.getTransactionId(), product.getType(), microsPrice, product.getCurrency());

        // The request is only buffered here; the transfer manager sends it later.
        MRGSTransferManager.addToSendingBuffer(receiptRequest);
    }

    @Override
    public void queryProductDetails(@NonNull final Set<? extends MRGSPair<String, String>> ids) {
        // Deferred until connected; the collector's output goes to productsReceived.
        runWhenAvailable(() -> new HuaweiProductCollector(iapClient, ids).collect(HuaweiBillingService.this::productsReceived));
    }

    @Override
    public void purchaseProduct(@NonNull final Activity activity, @NonNull final PurchaseParams<HuaweiBillingProduct> params) {
        // The purchase params carry the user id as their payload.
        final MRGSBillingProduct product = params.getProduct();
        final String userId = params.getPayload();

        // Stored before connecting, so sendReceipt can find the user for this SKU even if the
        // store answers late.
        payloadStorage.putPayload(product.getSku(), userId);
        runWhenAvailable(() -> {
            final PurchaseIntentReq req = new PurchaseIntentReq();
            req.setProductId(product.getSku());
            req.setPriceType(PriceTypeMapper.toPriceType(product.getType()));
            // An empty user id is not sent as developer payload, but it is still stored above.
            if (MRGSStringUtils.isNotEmpty(userId)) {
                req.setDeveloperPayload(userId);
            }

            BillingMetrics.logPurchasingEvent();

            iapClient.createPurchaseIntent(req)
                    .addOnSuccessListener(result -> {
                        // A null result, a null status or a status without resolution each report
                        // error code 1 against the product; no transaction exists yet.
                        if (result == null) {
                            reportPurchaseError(MRGSBillingError.MRGSBillingError(1, "result is null."), product, null, null);
                            return;
                        }

                        Status status = result.getStatus();
                        if (status == null) {
                            reportPurchaseError(MRGSBillingError.MRGSBillingError(1, "status is null."), product, null, null);
                            return;
                        }

                        if (status.hasResolution()) {
                            final StatusFix styledStatus = new StatusFix(status);
                            // The resolution is wrapped in StatusFix before it is handed to the
                            // proxy activity.
                            HuaweiBillingProxyActivity.start(activity, styledStatus);
                        } else {
                            reportPurchaseError(MRGSBillingError.MRGSBillingError(1, "resolution intent is null."), product, null, null);
                        }
                    })
                    .addOnFailureListener(e -> {
                        MRGSLog.d("MRGSBilling createPurchaseIntent, onFiled: " + e);
                        MRGSError error;
                        final String errMsg = e.getMessage();

                        // API exceptions keep their status code through MRGSBillingError.huawei;
                        // any other exception becomes code 1 with its message.
                        if (e instanceof ApiException) {
                            final ApiException billingError = (ApiException) e;
                            error = MRGSBillingError.huawei(billingError.getStatusCode(), errMsg);
                        } else {
                            error = MRGSBillingError.MRGSBillingError(1, errMsg);
                        }

                        reportPurchaseError(error, product, null, null);
                    });
        });
    }

    private void proceedPurchase(final PurchaseResultInfo resultInfo) {
        HuaweiTransaction transaction;

        // A parse failure reports code 3 against a placeholder "unknown" product, because no
        // product id could be read.
        try {
            transaction = new HuaweiTransaction(resultInfo);
        } catch (JSONException e) {
            MRGSLog.d("MRGSBilling proceedPurchase failed: " + e);
            final BillingProduct product = new BillingProduct("unknown");
            reportPurchaseError(MRGSBillingError.MRGSBillingError(3, "" + e), product, null, null);
            return;
        }

        final HuaweiBillingProduct product = findProduct(transaction.getProductId());

        // States Integer.MIN_VALUE and 3 become a failure notification, and 0 goes to completion.
        // Any other state, e.g. 2, reports code 0 with "proceedPurchase state: 2".
        switch (transaction.getPurchaseState()) {
            case Integer.MIN_VALUE:
            case 3:
                reportPurchaseFailure(product, transaction);
                return;
            case 0:
                completePurchase(product, transaction);
                return;
            default:
                String descr = "proceedPurchase state: " + transaction.getPurchaseState();
                reportTransactionError(MRGSBillingError.MRGSBillingError(0, descr), product, transaction);
        }
    }

    private void completePurchase(@Nullable final HuaweiBillingProduct product, @NonNull final HuaweiTransaction transaction) {
        // When the SKU is not among the known products, an unknown-product error is reported with
        // a placeholder carrying that SKU, and no receipt is sent.
        if (product == null) {
            final String sku = transaction.getProductId();
            final BillingProduct fakeProduct = new BillingProduct(sku);
            reportPurchaseError(MRGSBillingError.unknownProduct(sku), fakeProduct, transaction, null);
        } else {
            sendReceipt(product, transaction);
        }
    }

    /**
     * Ошибка результата покупки.
     */
    private void proceedPurchaseError(final int errorCode, final PurchaseResultInfo info) {
        // The message stays "unknown" when info is null. Product resolution follows the same
        // fallback as the cancel path.
        String errMsg = "unknown";
        if (info != null) {
            errMsg = info.getErrMsg();
        }

        MRGSLog.d("MRGSBilling proceedPurchasesError: errorCode - " + errorCode + " message - " + errMsg);

        HuaweiTransaction transaction = null;
        try {
            if (info != null) {
                transaction = new HuaweiTransaction(info);
            }
        } catch (JSONException e) {
            MRGSLog.d("MRGSBilling Couldn't parse transaction while error purchase.");
        }

        String productId = null;
        if (transaction != null) {
            productId = transaction.getProductId();
        }

        MRGSBillingProduct product = findProduct(productId);
        if (product == null) {
            if (!MRGSStringUtils.isNotEmpty(productId)) {
                productId = "unknown";
            }
            product = new BillingProduct(productId);
        }

        // The error code is the activity result code, not a code taken from the info.
        final MRGSError purchaseError = MRGSBillingError.huawei(errorCode, errMsg);
        reportPurchaseError(purchaseError, product, transaction, null);
    }

    private void runWhenAvailable(@NonNull final Runnable runnable) {
        // Connected: the action is posted to the UI thread. Not connected: it is queued and a
        // readiness check is started if none is running.
        if (isConnected()) {
            MRGSThreadUtil.runOnUiThread(runnable);
        } else {
            pendingActions.add(runnable);
            connectToService();
        }
    }

    @Override
    public void queryPurchases() {
        // Runs after connection, in the background. Each delivery from the query is appended to
        // one shared list, and the whole accumulated list is processed again.
        runWhenAvailable(() -> MRGSThreadUtil.invokeInBackground(() -> {
            List<HuaweiTransaction> transactions = new ArrayList<>();
            new OwnedPurchasesQuery(iapClient).collect((result) -> {
                transactions.addAll(result);
                processQueriedPurchases(transactions);
            });
        }));
    }

    @Override
    public void onPurchaseResult(final int resultCode, @Nullable final PurchaseResultInfo data) {
        // Code 0 counts as success only with data. For example, code 0 with null data goes to
        // proceedPurchaseError(0, null), giving message "unknown" and product "unknown". The code
        // treats 60000 as cancellation.
        if (resultCode == 0 && data != null) {
            BillingMetrics.logPurchasedEvent();
            onPurchaseCompleted(data);
        } else if (resultCode == 60000) {
            BillingMetrics.logCanceledEvent();
            onPurchaseCanceled(data);
        } else {
            BillingMetrics.logFailedEvent();
            proceedPurchaseError(resultCode, data);
        }
    }

    // <-------------------------------------------------------->
    // <-------------------- util methods ----------------------->
    // <-------------------------------------------------------->
    private void reportPurchaseFailure(@Nullable MRGSBillingProduct product, HuaweiTransaction transaction) {
        // A missing product is replaced by a placeholder built from the transaction's product id,
        // so the transaction must not be null here.
        if (product == null) {
            product = new BillingProduct(transaction.getProductId());
        }
        notifyPurchaseFailed(product, transaction);
    }

    private void reportTransactionError(MRGSError error, MRGSBillingProduct product, HuaweiTransaction transaction) {
        // Same placeholder rule as reportPurchaseFailure, then reported as a purchase error
        // carrying the transaction.
        if (product == null) {
            product = new BillingProduct(transaction.getProductId());
        }

        reportPurchaseError(error, product, transaction, null);
    }

    @Override
    public void consumePurchase(@NonNull final HuaweiBillingProduct product, @NonNull final HuaweiTransaction transaction, @Nullable final ValidationResultV2 validation) {
        // Only "cons" products are consumed with the store; all other types go straight to
        // finishPurchase.
        if (!product.getType().equals("cons")) {
            finishPurchase(product, transaction, validation);
        } else {
            MRGSThreadUtil.invokeInBackground(() -> {
                final ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                // Consumption is keyed by the transaction's purchase token.
                final String token = transaction.getPurchaseToken();
                req.setPurchaseToken(token);
                iapClient.consumeOwnedPurchase(req)
                        .addOnSuccessListener(result -> {
                            if (result.getStatus() == Status.SUCCESS) {
                                finishPurchase(product, transaction, validation);
                            } else {
                                // A response without success status is reported using its return
                                // code and message, with the validation result passed through.
                                MRGSError error = MRGSBillingError.huawei(result.getReturnCode(), result.getErrMsg());
                                reportPurchaseError(error, product, transaction, validation);
                            }
                        })
                        .addOnFailureListener(e -> {
                            MRGSLog.d("MRGSBilling consumeOwnedPurchase failed: " + e);
                            String errMsg = e.getMessage();
                            MRGSError error = null;
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                error = MRGSBillingError.huawei(apiException.getStatusCode(), errMsg);
                            } else {
                                error = MRGSBillingError.MRGSBillingError(1, e.getMessage());
                            }
                            // The consuming-failed metric is logged only on the failure listener,
                            // not on a non-success response.
                            BillingMetrics.logConsumingFailedEvent();
                            reportPurchaseError(error, product, transaction, validation);
                        });
            });
        }
    }

    @Override
    public HttpRequest createValidationRequest(HuaweiBillingProduct billingProduct, HuaweiTransaction transaction) throws Exception {
        return null;
    }
}
