/*
 * Holds the app's subscription and unlock state, saves it to and loads it from JSON, and picks
 * which product ids to offer. The setters of purchase, isTemporaryUnlocked and licenseKeyCoupon
 * each mark the model invalid and save it through apply(). They then refresh
 * YoModel.licenseManager and fire onSubscriptionChange; a purchase change refreshes licenseManager
 * only when the subscribed flag actually flips. readJson writes the backing fields directly, so
 * loading runs none of those side effects. Dummy order ids are ignored both when set and when
 * loaded, and readJson also drops a stored coupon that fails isLicenseKeyCoupon.
 */
package yo.lib.mp.model.billing

import distribution.Distribution
import distribution.StoreType
import logging.ErrorLogger
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.MpLogger
import rs.core.event.Signal
import rs.core.json.JsonHelper
import billingservice.Purchase
import billingservice.ServiceIds
import billingservice.SkuDetails
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.BillingOptions

class BillingModel {
    private var _isTemporaryUnlocked = false
    private var isInvalid = false
    /**
     * Raised when a temporary unlock is switched on, a non-null license key coupon is set, or a
     * purchase changes. It is cleared by applyPendingSubscriptionChange and overwritten from the
     * saved "changePending" value in readJson.
     */
    var isSubscriptionChangePending = false
        private set
    private var _licenseKeyCoupon: String? = null
    private var _purchase: Purchase? = null
    var selectedServiceId: String? = null
    var isUnlimitedSubscribed = false
    var onSubscriptionChange = Signal()
    var coupon: String? = null
    var hasUserTriedIntroductorySubscription = false

    @JvmField
    var werePurchasesUpdated = false

    /**
     * Product details restored by readJson; skuDetailsList uses them only while the billing
     * service has no list of its own.
     */
    private var storedSkuDetailsList: List<SkuDetails> = emptyList()


    /**
     * Records that state changed; apply() does nothing until this has been called.
     */
    private fun invalidate() {
        isInvalid = true
    }

    /**
     * Derives the subscribed flag from whether a purchase is held and notifies licenseManager only
     * on a real flip, e.g. true to false when the purchase is cleared.
     */
    private fun updateUnlimitedSubscribed() {
        val subscribed = purchase != null
        if (isUnlimitedSubscribed != subscribed) {
            isUnlimitedSubscribed = subscribed
            YoModel.licenseManager.updateUnlimited()
        }
    }

    /**
     * Returns without saving unless invalidate() has run at some point before.
     */
    fun apply() {
        if (!isInvalid) return
        BillingOptions.invalidate()
        YoModel.options.save()
    }

    /**
     * Precondition: a change must be pending, otherwise IllegalStateException is thrown. The flag
     * is cleared first, then the model is invalidated and saved.
     */
    fun applyPendingSubscriptionChange() {
        if (!isSubscriptionChangePending) {
            throw IllegalStateException("isSubscriptionChangePending is false")
        }
        isSubscriptionChangePending = false
        invalidate()
        apply()
    }

    /**
     * When MpLogger.rd is set, a test product id replaces the lifetime one.
     */
    val lifetimeSku: String
        get() = if (MpLogger.rd) "test_inapp_39" else "unlimited_lifetime"

    /**
     * The remote config value "month_sku" wins; the constant is used only when that lookup returns
     * null.
     */
    val monthlySku: String
        get() = YoModel.remoteConfig.getString("month_sku") ?: "unlimited_monthly"

    /**
     * Resolved in priority order. The promo coupon returns its own product at once. Otherwise the
     * remote "year_sku" (default UNLIMITED_YEARLY) is taken, replaced by a test id for two store
     * types when MpLogger.rd is set. Finally, any non-zero licenseManager.discountPercent
     * overrides all of that with yearDiscountId, or with YEARLY_40_OFF when that is null. Example:
     * with a non-promo coupon, discountPercent 20 and yearDiscountId null, the result is
     * "yearly_40_off".
     */
    val yearlySku: String
        get() {
            // Huawei promo product is a special case
            if (coupon == HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON) {
                return if (MpLogger.rd) "yearly_40_off" else HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID
            }
            val remoteConfig = YoModel.remoteConfig
            var sku = remoteConfig.getString("year_sku") ?: UNLIMITED_YEARLY
            if (Distribution.store == StoreType.RUSTORE && MpLogger.rd) {
                sku = TEST_DAY_SUBSCRIPTION_ID
            }
            if (Distribution.store == StoreType.APPBAZAR && MpLogger.rd) {
                sku = "test_day_16"
            }
            val discountPercent = YoModel.licenseManager.discountPercent
            val discountYearSku = YoModel.licenseManager.yearDiscountId ?: YEARLY_40_OFF
            return if (discountPercent != 0) discountYearSku else sku
        }

    /**
     * Prefers the live list from the billing service and falls back to the one restored by
     * readJson when the service returns null.
     */
    val skuDetailsList: List<SkuDetails>
        get() {
            val service = YoModel.billingController.service
            return service.skuDetailsList ?: storedSkuDetailsList
        }

    var isTemporaryUnlocked: Boolean
        get() = _isTemporaryUnlocked
        set(value) {
            // Assigning the same value is a no-op. Only switching the unlock on marks a change
            // pending; switching it off still saves, refreshes licenseManager and fires
            // onSubscriptionChange.
            if (_isTemporaryUnlocked == value) return
            _isTemporaryUnlocked = value
            if (value) {
                isSubscriptionChangePending = true
            }
            invalidate()
            apply()
            YoModel.licenseManager.updateUnlimited()
            onSubscriptionChange.fire()
        }

    var licenseKeyCoupon: String?
        get() = _licenseKeyCoupon
        set(coupon) {
            // Same pattern as isTemporaryUnlocked: equal values are ignored, only a non-null
            // coupon marks a change pending, and any real change saves and notifies. The value is
            // not checked with isLicenseKeyCoupon here.
            if (_licenseKeyCoupon == coupon) return
            _licenseKeyCoupon = coupon
            if (coupon != null) {
                isSubscriptionChangePending = true
            }
            invalidate()
            apply()
            YoModel.licenseManager.updateUnlimited()
            onSubscriptionChange.fire()
        }

    var purchase: Purchase?
        get() = _purchase
        set(purchase) {
            // do not start subscription for dummy purchases
            if (_purchase == null && purchase == null || purchase != null && _purchase != null && _purchase!!.orderId() == purchase.orderId() || isDummyPurchase(purchase?.orderId())) return
            _purchase = purchase
            invalidate()
            apply()
            updateUnlimitedSubscribed()
            // Set after apply(), unlike the other setters, and on every accepted change including
            // removal.
            isSubscriptionChangePending = true
            onSubscriptionChange.fire()
        }

    /**
     * True only for a temporary unlock that is backed neither by a purchase subscription nor by a
     * license key coupon.
     */
    fun isTemporaryUnlimitedUser(): Boolean {
        return _isTemporaryUnlocked && !isUnlimitedSubscribed && _licenseKeyCoupon == null
    }

    /**
     * Restores state from a saved object, writing backing fields directly so no setter side
     * effects run.
     */
    fun readJson(obj: JsonObject?) {
        isSubscriptionChangePending = JsonHelper.getBoolean(obj, "changePending", false)
        _isTemporaryUnlocked = JsonHelper.getBoolean(obj, "unlockedForPeople", false)
        val coupon = JsonHelper.getString(obj, "licenseKeyCoupon")
        // A stored coupon is kept only if it still passes the format and rejected-list check;
        // otherwise _licenseKeyCoupon keeps its previous value.
        if (isLicenseKeyCoupon(coupon)) {
            _licenseKeyCoupon = coupon
        }
        hasUserTriedIntroductorySubscription = JsonHelper.getBoolean(obj, "hasUserTriedIntroductorySubscription", false)
        selectedServiceId = JsonHelper.getString(obj, "selectedServiceId")
        val subscriptionObj = JsonHelper.getObject(obj, "subscription")
        val serviceId = JsonHelper.getString(subscriptionObj, "serviceId")
        val purchaseObj = JsonHelper.getObject(subscriptionObj, "purchase")
        // RuStore and AppBazar purchases carry no signature
        if (purchaseObj != null && Distribution.store != StoreType.RUSTORE && Distribution.store != StoreType.APPBAZAR &&
            (serviceId == null || serviceId == ServiceIds.primary() || serviceId == ServiceIds.secondary()) &&
            JsonHelper.getString(subscriptionObj, "signature") == null) {
            // Reached when all of these hold: a purchase is saved, the store is neither of the two
            // excluded types, serviceId is absent or one of the two known ids, and no signature is
            // saved. The return leaves _purchase, isUnlimitedSubscribed and the stored product
            // list unchanged, while the fields read above are already updated.
            ErrorLogger.logException(IllegalStateException("Purchase signature is null"))
            return
        }
        _purchase = null
        if (purchaseObj != null) {
            val purchase = Purchase()
            purchase.readJson(obj)
            // dummy purchases do not count as a subscription
            if (!isDummyPurchase(purchase.orderId())) {
                _purchase = purchase
            }
        }
        // Set straight from the restored purchase; unlike updateUnlimitedSubscribed,
        // licenseManager is not notified.
        isUnlimitedSubscribed = _purchase != null
        val skuDetailsList: MutableList<SkuDetails> = ArrayList()
        val products = JsonHelper.getArray(obj, "products")
        if (products != null) {
            for (detailsObj in products) {
                // Entries for which SkuDetails.fromJson returns null are skipped; each element is
                // cast to JsonObject, so a non-object entry throws ClassCastException.
                val skuDetails: SkuDetails = SkuDetails.fromJson(detailsObj as JsonObject) ?: continue
                skuDetailsList.add(skuDetails)
            }
        }
        // Replaces any earlier stored list, with an empty one when "products" is missing.
        storedSkuDetailsList = skuDetailsList
    }

    /**
     * Writes this model's keys straight into parent. The purchase, when held, and the billing
     * service, only while attached, add their own entries to that same map.
     */
    fun writeJson(parent: MutableMap<String, JsonElement>) {
        JsonHelper.putBoolean(parent, "changePending", isSubscriptionChangePending)
        JsonHelper.putBoolean(parent, "unlockedForPeople", _isTemporaryUnlocked)
        JsonHelper.putString(parent, "licenseKeyCoupon", _licenseKeyCoupon)
        JsonHelper.putBoolean(parent, "hasUserTriedIntroductorySubscription", hasUserTriedIntroductorySubscription)
        JsonHelper.putString(parent, "selectedServiceId", selectedServiceId)
        purchase?.writeJson(parent)
        val billingController = YoModel.billingController
        if (billingController.isServiceAttached) {
            val service = billingController.service
            service.writeJson(parent)
        }
    }

    companion object {
        const val HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON = "yo2021"
        const val TEST_DAY_SUBSCRIPTION_ID = "test_day_2"

        const val UNLIMITED_YEARLY = "unlimited_yearly"

        const val YEARLY_40_OFF = "yearly_40_off"

        /**
         * Same as [YEARLY_40_OFF], but within the Huawei promo.
         */
        const val HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID = "one_year_40_off"
        const val UNLIMITED_LIFETIME = "unlimited_lifetime"
        const val UNLIMITED_MONTHLY = "unlimited_monthly"

        /**
         * Coupons on this list fail isLicenseKeyCoupon even though they match the format.
         */
        private val COMPROMISED_COUPONS = arrayOf(
            "000E-7981-83C4-22D1-457F",
            "0076-9513-373F-962A-564F",
        )

        // RuStore dummy purchase IDs
        const val PAR_DUMMY_RUSTORE_PURCHASE_ID = "c40c5697-12f5-434a-9fbb-04d875a63e92"
        const val PAR_DUMMY_RUSTORE_PURCHASE_2_ID = "304a6bf1-e9c8-48f3-ad96-40bdce694aa1"
        const val PAR_DUMMY_RUSTORE_PURCHASE_3_ID = "d306f463-2786-4210-bd68-bae476a247f3"
        /**
         * Order ids that the purchase setter and readJson refuse to treat as a subscription;
         * matching is exact and case-sensitive.
         */
        private val DUMMY_PURCHASE_IDS = arrayOf(
            PAR_DUMMY_RUSTORE_PURCHASE_ID,
            PAR_DUMMY_RUSTORE_PURCHASE_2_ID,
            PAR_DUMMY_RUSTORE_PURCHASE_3_ID,
            "11fa8ef3-6a19-4ea8-a3f2-a3e3372080ae",
            "90511dd3-2fb3-44c1-a600-35742b435d69",
            "6470f17d-91b7-48bd-ad7a-0cab97303a72",
            "6a868a71-b260-477f-a474-d248afce8878",
        )

        /**
         * Five groups of four hex digits separated by hyphens, in any case, with optional
         * whitespace around the whole key; matches() requires the entire string to fit.
         */
        private val LICENSE_KEY_REGEXP = "\\s*[a-f\\d]{4}-[a-f\\d]{4}-[a-f\\d]{4}-[a-f\\d]{4}-[a-f\\d]{4}\\s*".toRegex(RegexOption.IGNORE_CASE)

        /**
         * Trims and upper-cases before lookup, so " 000e-7981-83c4-22d1-457f " matches the first
         * entry; null gives false.
         */
        private fun isLicenseKeyCouponCompromised(coupon: String?): Boolean {
            return COMPROMISED_COUPONS.contains(coupon?.trim()?.uppercase())
        }

        fun isDummyPurchase(id: String?): Boolean {
            return DUMMY_PURCHASE_IDS.contains(id)
        }

        /**
         * Null returns false; otherwise the string must fit LICENSE_KEY_REGEXP and must not be on
         * the rejected list.
         */
        fun isLicenseKeyCoupon(coupon: String?): Boolean {
            if (coupon == null) return false
            return LICENSE_KEY_REGEXP.matches(coupon) && !isLicenseKeyCouponCompromised(coupon)
        }
    }
}
