// Stand-in for the store billing library's purchase record (as the billing service hands it on): the
// order id, product id, the store's signature and the service it came from; it reads and writes the
// "subscription" node of the billing JSON.
package billingservice

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper

class Purchase() {
    private var orderId: String? = null
    private var productId: String? = null
    var signature: String? = null
    var serviceId: String? = null

    constructor(orderId: String, productId: String, signature: String?, serviceId: String? = ServiceIds.primary()) : this() {
        this.orderId = orderId
        this.productId = productId
        this.signature = signature
        this.serviceId = serviceId
    }

    fun orderId(): String? = orderId

    fun productId(): String? = productId

    fun readJson(parent: JsonObject?) {
        val subscription = JsonHelper.getObject(parent, "subscription")
        serviceId = JsonHelper.getString(subscription, "serviceId")
        signature = JsonHelper.getString(subscription, "signature")
        val purchase = JsonHelper.getObject(subscription, "purchase")
        orderId = JsonHelper.getString(purchase, "orderId")
        productId = JsonHelper.getString(purchase, "productId")
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val purchase = LinkedHashMap<String, JsonElement>()
        JsonHelper.putString(purchase, "orderId", orderId)
        JsonHelper.putString(purchase, "productId", productId)
        val subscription = LinkedHashMap<String, JsonElement>()
        JsonHelper.putString(subscription, "serviceId", serviceId)
        JsonHelper.putString(subscription, "signature", signature)
        JsonHelper.putObject(subscription, "purchase", JsonObject(purchase))
        JsonHelper.putObject(parent, "subscription", JsonObject(subscription))
    }
}
