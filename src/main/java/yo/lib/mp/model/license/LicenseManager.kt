package yo.lib.mp.model.license

import license.LicenseServer
import yo.lib.mp.model.YoModel

/**
 * Whether the user runs the free version: unlimited comes from a subscription, a temporary unlock or a
 * licence key that the licence server accepts.
 */
class LicenseManager {
    /**
     * Counts as free until updateUnlimited() runs.
     */
    var isFree = true
        private set

    /**
     * Discount offered on the yearly subscription, in percent; 0 for none.
     */
    var discountPercent = 0

    /**
     * Product id of the discounted yearly subscription.
     */
    var yearDiscountId: String? = null

    fun updateUnlimited() {
        val billing = YoModel.billingModel
        val key = billing.licenseKeyCoupon
        // The key is checked with LicenseServer only when both other conditions are false and the
        // key is not null; || stops at the first true.
        val unlimited = billing.isUnlimitedSubscribed || billing.isTemporaryUnlimitedUser() ||
            key != null && LicenseServer.isKeyValid(key)
        isFree = !unlimited
    }
}
