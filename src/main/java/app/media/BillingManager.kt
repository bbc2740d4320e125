/*
 * Connects to Play Billing for a single one-time product, loads its details and turns the
 * purchases it finds into a stored "Success" or "failed" status. The constructor starts the
 * connection. When setup reports OK, the details query and the owned-purchases query run in that
 * order, connected is set, and iapInitialized is called. On any other setup result iapInitialized
 * is called without these steps. Purchases from the startup query and from the purchase listener
 * both go through processPurchaseList, which records the status and acknowledges unacknowledged
 * purchases. launchPurchaseFlow needs a ready client, the connected flag and loaded details.
 */
package app.media

import app.transfer.AppContext
import app.util.showAlert
import app.util.writeData
import app.common.AppLogger as Logger
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingManager(private val activity: AppContext, iapInitialized: () -> Unit) :
    PurchasesUpdatedListener {

    private val productId = "com.midatec.move_sdcard.inapp" // this is your product id
    private lateinit var billingClient: BillingClient
    private var productDetails: ProductDetails? = null
    /**
     * Becomes true only after a successful setup has finished both queries, and launchPurchaseFlow
     * refuses to start without it.
     */
    private var connected: Boolean = false

    init {
        setupBillingClient(iapInitialized)
    }

    private fun setupBillingClient(iapInitialized: () -> Unit) {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.log("onBillingSetupFinished");

                // Work runs in the activity's lifecycle scope on the main thread, so the suspend
                // queries stop if the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    // On a failed setup the caller is still notified, but connected stays false
                    // and productDetails stays null, so a later purchase attempt shows the
                    // not-ready alert.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        // Код ответа BillingClient.BillingResponseCode.OK указывает на CBP был успешно настроен.
                        iapInitialized()


                        return@launch
                    }

                    // Both queries finish before connected is set, so a purchase cannot start
                    // before the details have been fetched.
                    querySkuDetails()
                    refreshPurchases()
                    connected = true;
                    iapInitialized()
                }


            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Status rules: an empty list writes "failed". Each purchase writes "Success" only if it is
     * PURCHASED and includes productId, and "failed" otherwise. For example, a single PENDING
     * purchase writes "failed". needAlert is true only for purchases delivered through
     * onPurchasesUpdated, so restoring purchases at startup shows no dialog.
     */
    private suspend fun processPurchaseList(purchases: MutableList<Purchase>, needAlert : Boolean) {
        Logger.log("processPurchaseList() :: ${purchases.size}")

        if (purchases.isEmpty()) {
            activity.writeData("failed")
        }

        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (purchase.products.contains(productId)) {
                    activity.writeData("Success")
                    Logger.log("User is PREMIUM");
                    Logger.log("purchase.isAcknowledged : ${purchase.isAcknowledged}");


                    if (needAlert) {
                        activity.showAlert(
                            activity.getString(R.string.purchase_successful_title),
                            activity.getString(R.string.purchase_successful_text)
                        )
                    }

                    // Acknowledgement runs in its own coroutine, so the loop goes on without
                    // waiting for it. Purchases that are already acknowledged are skipped.
                    activity.lifecycleScope.launch {
                        Logger.log("GlobalScope.launch")
                        if (purchase.isAcknowledged)
                            return@launch

                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)

                        val withContext = billingClient.acknowledgePurchase(params.build())
                        Logger.log("result : ${withContext.responseCode}");
                        Logger.log("debugMessage : ${withContext.debugMessage}");


                    }

                } else {
                    activity.writeData("failed")
                    Logger.log("User is NOT PREMIUM")
                }
            } else {
                activity.writeData("failed")
                Logger.log("purchase state not PURCHASED");
            }
        }
    }

    private suspend fun querySkuDetails() {
        Logger.log("querySkuDetails()")
        val skuList = ArrayList<QueryProductDetailsParams.Product>()
        skuList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(skuList)

        // leverage queryProductDetails Kotlin extension function
        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params.build())
        }
        // Process the result.
        if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK && !productDetailsResult.productDetailsList.isNullOrEmpty()) {
            // Only the first returned entry is kept. If the response is not OK or the list is
            // empty, productDetails keeps its previous value.
            productDetails = productDetailsResult.productDetailsList!![0]

        }
    }

    private suspend fun refreshPurchases() {
        Logger.log("Refreshing purchases.")

        val result = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }

        // Purchases are processed only when the query succeeds, so a failed query writes no status
        // at all.
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchaseList(result.purchasesList, false)
        }

        // This log depends only on the list, whatever the response code was.
        if (result.purchasesList.isEmpty()) {
            Logger.log("refreshPurchases() User is NOT PREMIUM")
        }

        Logger.log("Refreshing purchases finished.")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Logger.log("onPurchasesUpdated()")

        // An OK result with a list is processed with a success alert. A user cancel only logs.
        // Every other case, including OK with a null list, shows the error alert.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            activity.lifecycleScope.launch(Dispatchers.Main) {
                processPurchaseList(purchases, true)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.log("user cancelling the purchase flow")
        } else {
            Logger.log("other error codes")
            activity.showAlert(
                activity.getString(R.string.err_getting_purchases_title),
                activity.getString(R.string.err_getting_purchases)
            )
        }
    }

    /**
     * Запустить поток оплаты
     */
    fun launchPurchaseFlow() {
        // isReady comes from the client, while connected also requires that the startup queries
        // completed.
        if (!billingClient.isReady || !connected) {
            activity.showAlert(
                activity.getString(R.string.err_empty_id_title),
                activity.getString(R.string.err_empty_id_text)
            )
            return
        }

        // The let block yields the launch result, so billingResult is null only when
        // productDetails has not been loaded.
        val billingResult = productDetails?.let {
            val productDetailsParamsList =
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(it)
                        .build()
                )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            billingClient.launchBillingFlow(activity, billingFlowParams)
        }

        // Если данные о товаре не загружены, показать ошибку
        if (billingResult == null) {
            activity.showAlert(
                activity.getString(R.string.err_purchase_title),
                activity.getString(R.string.err_purchase_text)
            )
        }
    }

    /**
     * Получить локализованную цену SKU
     */
    fun getFormattedPrice(): String? {
        // Returns null until the details load, or if the product has no one-time offer details.
        return productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
    }
}
