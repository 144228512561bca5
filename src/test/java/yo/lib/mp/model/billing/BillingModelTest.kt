/*
 * Robolectric tests of BillingModel wired into the shared YoModel singletons. Each test installs a
 * fresh model, licence manager and billing controller, then counts onSubscriptionChange events in
 * changes, so a test can check that a state change fires exactly once. The json and read helpers
 * pass a model through writeJson and readJson into a second, detached instance, which lets a test
 * edit the written JSON before reading it back. tearDown resets the static debug flag, the store
 * type and the remote-config SKU keys, because these globals outlive one test and skuChoice
 * changes all of them.
 */
package yo.lib.mp.model.billing

import billingservice.BillingService
import billingservice.Purchase
import billingservice.SkuDetails
import distribution.Distribution
import distribution.StoreType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.MpLogger
import rs.core.json.JsonHelper
import rs.core.thread.idleMainUntil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.license.LicenseManager
import yo.lib.mp.model.options.Options
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BillingModelTest {
    private lateinit var model: BillingModel
    /**
     * JUnit 4 builds a new test instance for each test method, so every test starts counting at
     * zero.
     */
    private var changes = 0

    @Before
    fun setUp() {
        model = BillingModel()
        YoModel.billingModel = model
        YoModel.licenseManager = LicenseManager()
        YoModel.billingController = BillingController()
        // Only events from this model are counted; the detached copies made by read never touch
        // this counter.
        model.onSubscriptionChange.add { changes++ }
    }

    @After
    fun tearDown() {
        MpLogger.rd = false
        Distribution.store = StoreType.GOOGLE
        // Setting a key to null clears the override, so the next test sees the default SKUs that
        // the first asserts of skuChoice expect.
        for (key in listOf("month_sku", "year_sku")) YoModel.remoteConfig.set(key, null)
    }

    private fun json(model: BillingModel): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        // writeJson fills a map owned by the caller; LinkedHashMap keeps the keys in the order
        // they were written.
        model.writeJson(map)
        return JsonObject(map)
    }

    private fun read(json: JsonObject): BillingModel {
        // The copy is never assigned to YoModel.billingModel, so reading it leaves the live model
        // and its change counter untouched.
        val other = BillingModel()
        other.readJson(json)
        return other
    }

    @Test
    fun jsonRoundTripAndSavedOptions() {
        val service = BillingService()
        // This single product detail is the one the copy must still list at the end of the test,
        // after it has gone through JSON.
        service.skuDetailsList = listOf(SkuDetails("unlimited_yearly", "subs", "9.99", "Yearly"))
        YoModel.billingController.attachService(service)
        model.purchase = Purchase("order-1", BillingModel.UNLIMITED_YEARLY, "signature")
        model.licenseKeyCoupon = "12ab-34cd-56ef-7890-abcd"
        model.selectedServiceId = "store_primary"
        model.hasUserTriedIntroductorySubscription = true

        val copy = read(json(model))
        assertTrue(copy.isUnlimitedSubscribed)
        assertEquals("order-1", copy.purchase!!.orderId())
        assertEquals("12ab-34cd-56ef-7890-abcd", copy.licenseKeyCoupon)
        assertEquals("store_primary", copy.selectedServiceId)
        assertTrue(copy.hasUserTriedIntroductorySubscription)
        // The read copy reports a pending subscription change, although nothing has consumed its
        // new state yet.
        assertTrue(copy.isSubscriptionChangePending)

        // apply() saves the options; loading them gives the billing state back
        val file = File(Options.path)
        // The options reach disk asynchronously, so the test pumps the main looper until the file
        // holds the selected service id instead of reading the file at once.
        idleMainUntil { file.isFile && "store_primary" in file.readText() }
        // Fresh singletons make sure the purchase and the coupon seen after loading come from the
        // file and not from memory.
        YoModel.billingModel = BillingModel()
        YoModel.licenseManager = LicenseManager()
        val load = YoModel.options.createLoadTask()
        load.start()
        idleMainUntil { load.isFinished }
        assertEquals("order-1", YoModel.billingModel.purchase!!.orderId())
        assertEquals("12ab-34cd-56ef-7890-abcd", YoModel.billingModel.licenseKeyCoupon)
        // The licence manager is no longer free only because the loaded purchase counts as a
        // subscription.
        assertFalse(YoModel.licenseManager.isFree)
        // Puts the counted model back, so that tearDown and the rest of the test use the same
        // instance as setUp.
        YoModel.billingModel = model

        // the stored product details stand in until the service has its own
        YoModel.billingController = BillingController()
        // The new service has no product details of its own, yet the copy still lists
        // unlimited_yearly, taken from its JSON.
        YoModel.billingController.attachService(BillingService())
        assertEquals(listOf("unlimited_yearly"), copy.skuDetailsList.map { it.productId })
    }

    @Test
    fun skuChoice() {
        // With no remote-config keys set, the three built-in product ids are used.
        assertEquals("unlimited_lifetime", model.lifetimeSku)
        assertEquals("unlimited_monthly", model.monthlySku)
        assertEquals("unlimited_yearly", model.yearlySku)
        // Remote config replaces the monthly and yearly ids, but not the lifetime id.
        YoModel.remoteConfig.set("month_sku", "month_b")
        YoModel.remoteConfig.set("year_sku", "year_b")
        assertEquals("month_b", model.monthlySku)
        assertEquals("year_b", model.yearlySku)

        // With MpLogger.rd set, the test ids win over remote config, and the yearly id also
        // depends on Distribution.store: RUSTORE gives test_day_2 and APPBAZAR gives test_day_16.
        MpLogger.rd = true
        assertEquals("test_inapp_39", model.lifetimeSku)
        Distribution.store = StoreType.RUSTORE
        assertEquals("test_day_2", model.yearlySku)
        Distribution.store = StoreType.APPBAZAR
        assertEquals("test_day_16", model.yearlySku)
        MpLogger.rd = false

        // A discount percent alone selects the constant YEARLY_40_OFF; setting yearDiscountId then
        // replaces it with that id as given.
        YoModel.licenseManager.discountPercent = 30
        assertEquals(BillingModel.YEARLY_40_OFF, model.yearlySku)
        YoModel.licenseManager.yearDiscountId = "yearly_30_off"
        assertEquals("yearly_30_off", model.yearlySku)

        // The Huawei coupon wins over both the discount id and the discount percent.
        model.coupon = BillingModel.HUAWEI_PROMO_40_OFF_FIRST_YEAR_COUPON
        assertEquals(BillingModel.HUAWEI_ONE_YEAR_40_OFF_SUBSCRIPTION_ID, model.yearlySku)
    }

    @Test
    fun subscribedOnlyForARealSignedPurchase() {
        val service = BillingService()
        YoModel.billingController.attachService(service)
        // Attaching a service with no purchases leaves the model unsubscribed and the licence
        // free, and fires no change.
        assertFalse(model.isUnlimitedSubscribed)
        assertTrue(YoModel.licenseManager.isFree)
        assertEquals(0, changes)

        // a dummy purchase does not start a subscription
        service.addPurchase(Purchase(BillingModel.PAR_DUMMY_RUSTORE_PURCHASE_ID, BillingModel.UNLIMITED_YEARLY, "signature"))
        assertFalse(model.isUnlimitedSubscribed)
        assertEquals(0, changes)

        // A second service replaces the first, so only its purchases count from here on.
        val real = BillingService()
        YoModel.billingController.attachService(real)
        real.addPurchase(Purchase("order-7", BillingModel.UNLIMITED_MONTHLY, "signature"))
        // werePurchasesUpdated records that the service delivered purchases to the model.
        assertTrue(model.werePurchasesUpdated)
        assertTrue(model.isUnlimitedSubscribed)
        assertFalse(YoModel.licenseManager.isFree)
        assertEquals(1, changes)
        // the same order again changes nothing
        real.queryPurchases()
        // Querying again delivers order-7 a second time, and the counter stays at one.
        assertEquals(1, changes)

        // a stored purchase needs its signature; a stored dummy purchase does not count
        val unsigned = json(model).toMutableMap()
        val subscription = JsonHelper.getObject(JsonObject(unsigned), "subscription")!!.toMutableMap()
        subscription.remove("signature")
        unsigned["subscription"] = JsonObject(subscription)
        // Under the default GOOGLE store, set by tearDown, a stored purchase without a signature
        // does not subscribe.
        assertFalse(read(JsonObject(unsigned)).isUnlimitedSubscribed)
        val dummy = BillingModel()
        dummy.purchase = Purchase("order-8", BillingModel.UNLIMITED_MONTHLY, "signature")
        // The order id is rewritten in the serialized text to a fixed id; the model read from that
        // text must not be subscribed.
        val dummyJson = json(dummy).toString().replace("order-8", "6a868a71-b260-477f-a474-d248afce8878")
        assertFalse(read(JsonHelper.parseElement(dummyJson) as JsonObject).isUnlimitedSubscribed)
        // RuStore purchases carry no signature
        Distribution.store = StoreType.RUSTORE
        // The same unsigned JSON now subscribes; tearDown puts the store back to GOOGLE.
        assertTrue(read(JsonObject(unsigned)).isUnlimitedSubscribed)
    }

    @Test
    fun couponsTemporaryUnlockAndTheLicenceServer() {
        // Reads a model from an object whose only key is licenseKeyCoupon and returns what
        // readJson kept of it.
        fun stored(coupon: String) = read(JsonObject(mapOf("licenseKeyCoupon" to kotlinx.serialization.json.JsonPrimitive(coupon)))).licenseKeyCoupon
        // A well-formed key of five groups is kept; a key of four groups and the three listed keys
        // read back as null, whatever their case and surrounding spaces.
        assertEquals("12ab-34cd-56ef-7890-abcd", stored("12ab-34cd-56ef-7890-abcd"))
        assertNull(stored("12ab-34cd-56ef-7890"))
        assertNull(stored("000E-7981-83C4-22D1-457F"))
        assertNull(stored(" 000e-7981-83c4-22d1-457f "))
        assertNull(stored("0076-9513-373f-962a-564f"))

        // Turning on the temporary unlock fires exactly one change and makes the licence manager
        // non-free.
        model.isTemporaryUnlocked = true
        assertTrue(model.isTemporaryUnlimitedUser())
        assertFalse(YoModel.licenseManager.isFree)
        assertTrue(model.isSubscriptionChangePending)
        assertEquals(1, changes)

        // with a licence key the unlock no longer counts, and the licence server refuses the key
        model.licenseKeyCoupon = "12ab-34cd-56ef-7890-abcd"
        // Setting the coupon fires the second change, and the licence manager is free again.
        assertFalse(model.isTemporaryUnlimitedUser())
        assertTrue(YoModel.licenseManager.isFree)
        assertEquals(2, changes)
    }
}
