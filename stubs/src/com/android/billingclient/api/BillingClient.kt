// Stand-in for the billing library (not served here), with only the members that
// common/SettingActivity calls. There is no store on this machine: the connection reports billing
// as unavailable, no product is found, and nothing is ever bought, so every donation stays unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponse {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(listener)
    }

    companion object {
        fun newBuilder(context: Context): Builder = Builder()
    }

    /**
     * Calls back at once on the calling thread, before startConnection returns; the real library
     * connects in the background and calls onBillingSetupFinished later.
     */
    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        listener.onSkuDetailsResponse(BillingResponse.BILLING_UNAVAILABLE, mutableListOf())
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        listener?.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null)
        return BillingResponse.BILLING_UNAVAILABLE
    }

    fun consumeAsync(purchaseToken: String, listener: ConsumeResponseListener) {
        listener.onConsumeResponse(BillingResponse.BILLING_UNAVAILABLE, purchaseToken)
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(resultCode: Int)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(resultCode: Int, purchases: MutableList<Purchase>?)
}

interface ConsumeResponseListener {
    fun onConsumeResponse(responseCode: Int, token: String?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?)
}

class SkuDetails(val sku: String)

class Purchase(val purchaseToken: String)

class SkuDetailsParams private constructor() {
    class Builder internal constructor() {
        /**
         * Ignores the product list and type, which the real builder keeps for the query.
         */
        fun setSkusList(skusList: List<String>) = this
        fun setType(type: String) = this
        fun build() = SkuDetailsParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor() {
    class Builder internal constructor() {
        fun setSkuDetails(skuDetails: SkuDetails) = this
        fun build() = BillingFlowParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
