// Stand-in for the store billing service. It answers unpaid: it knows no purchases and no product
// details until a test's own call adds them (addPurchase, skuDetailsList).
package billingservice

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class BillingService {
    private val purchases = ArrayList<Purchase>()

    /** Product details as queried from the store; null until a query has answered. */
    var skuDetailsList: List<SkuDetails>? = null

    /** Called with the purchases whenever they are queried or change. */
    var onPurchasesUpdated: ((List<Purchase>) -> Unit)? = null

    fun queryPurchases() {
        onPurchasesUpdated?.invoke(ArrayList(purchases))
    }

    fun addPurchase(purchase: Purchase) {
        purchases.add(purchase)
        queryPurchases()
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val list = skuDetailsList ?: return
        JsonHelper.putArray(parent, "products", JsonArray(list.map { it.toJson() }))
    }
}
