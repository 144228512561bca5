package yo.lib.mp.model.billing

import billingservice.BillingService
import yo.lib.mp.model.YoModel

/**
 * Holds the store billing service once it is attached and hands its purchases on to the billing model.
 */
class BillingController {
    lateinit var service: BillingService
        private set

    val isServiceAttached: Boolean
        get() = this::service.isInitialized

    fun attachService(service: BillingService) {
        this.service = service
        // The listener is set before the query below so its reply reaches the billing model. Only
        // the first purchase of each update is kept.
        service.onPurchasesUpdated = { purchases ->
            val model = YoModel.billingModel
            model.werePurchasesUpdated = true
            model.purchase = purchases.firstOrNull()
        }
        service.queryPurchases()
    }
}
