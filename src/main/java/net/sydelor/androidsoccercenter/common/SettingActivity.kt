/*
 * Settings screen that lists four in-app donation items and a license entry, backed by a Play
 * Billing client. onCreate wires the close button, fills the list and then builds and connects the
 * billing client. Tapping a donation row maps its position to a SKU, queries that SKU's details
 * asynchronously and launches the purchase flow with the first result. The purchase listener then
 * consumes the first returned purchase and shows a thank-you toast when consumption succeeds.
 */
package net.sydelor.androidsoccercenter.common

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.common.collect.Lists
import net.sydelor.androidsoccercenter.R

class SettingActivity : AppCompatActivity() {
    private lateinit var listAdapter: ArrayAdapter<String>
    private lateinit var billingClient: BillingClient

    companion object {
        /**
         * Product ids for the donation items, chosen in onItemClick by list position.
         */
        const val SKU_COFFEE = "sb_coffee"
        const val SKU_LUNCH = "sb_lunch"
        const val SKU_SPORT_DRINK = "sb_sport_drink"
        const val SKU_LIQUOR = "sb_liquor"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        attachButtonEvents()
        initItems()
        initBilling()
    }

    /**
     * Builds the client with its purchase listener before startConnection. Calls to payment later
     * reuse this same client.
     */
    private fun initBilling() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(resultCode: Int, purchases: MutableList<Purchase>?) {
                    when (resultCode) {
                        // Only the OK result is handled, so other result codes produce no
                        // feedback.
                        BillingClient.BillingResponse.OK -> {
                            if (purchases == null) {
                                return
                            }

                            // Only the first purchase in the list is consumed. Consuming it lets
                            // the same one-time item be bought again.
                            purchases.first()?.let { item ->
                                billingClient.consumeAsync(
                                    item.purchaseToken,
                                    object : ConsumeResponseListener {
                                        override fun onConsumeResponse(
                                            responseCode: Int,
                                            token: String?
                                        ) {
                                            // A consume result other than OK is ignored without
                                            // feedback.
                                            when(responseCode) {
                                                BillingClient.BillingResponse.OK -> {
                                                    Toast.makeText(this@SettingActivity, "Thank you !", Toast.LENGTH_LONG).show()
                                                }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                }

            }).build()

        // Both connection callbacks are empty, so setup results and disconnects trigger nothing
        // here.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(resultCode: Int) {

            }

        })
    }

    private fun attachButtonEvents() {
        findViewById<ImageButton>(R.id.setting_close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    /**
     * List order matters. onItemClick maps positions 0 to 3 to SKUs and position 4 to the license
     * toast, so any reordering of these strings must be matched there.
     */
    private fun initItems() {
        val items = Lists.newArrayList<String>()
        items.add("Give developers a sport drink")
        items.add("Give developers a coffee")
        items.add("Give developers a lunch")
        items.add("Give developers a liquor")
        items.add("License")

        listAdapter = ArrayAdapter(this, R.layout.list_item_setting, items)
        findViewById<ListView>(R.id.setting_list).adapter = listAdapter
        findViewById<ListView>(R.id.setting_list).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> payment(SKU_SPORT_DRINK)
                    1 -> payment(SKU_COFFEE)
                    2 -> payment(SKU_LUNCH)
                    3 -> payment(SKU_LIQUOR)
                    4 -> {
                        Toast.makeText(this@SettingActivity, "License", Toast.LENGTH_LONG).show()
                    }
                }
            }

        }
    }

    /**
     * Requests details for a single in-app SKU. The callback runs later, and a null or empty
     * result shows a retry toast instead of starting a purchase.
     */
    private fun payment(itemSku: String) {
        val skuList = ArrayList<String>()
        skuList.add(itemSku)

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        billingClient.querySkuDetailsAsync(params) {response, skuDetailsList ->
            if (skuDetailsList.isNullOrEmpty()) {
                Toast.makeText(this@SettingActivity, "Error. Retry later.", Toast.LENGTH_LONG).show()
                return@querySkuDetailsAsync
            }

            // Builds the flow from the first detail returned, since only one SKU was requested.
            val flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetailsList.first()).build()
            // Shows the purchase UI. Its outcome arrives through the listener set in initBilling.
            billingClient.launchBillingFlow(this@SettingActivity, flowParams)
        }
    }
}
