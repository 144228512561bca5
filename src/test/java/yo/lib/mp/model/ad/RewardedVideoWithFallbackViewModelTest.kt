/*
 * Drives RewardedVideoWithFallbackViewModel against the AdNetwork test double, moving main-looper
 * time forward by hand. setUp resets the network and gives YoModel fresh ad, billing and license
 * models. It then logs the view model's signals in events, and its show handlers call the owner's
 * show at once, as a screen would; onFinish keeps the result code. The tests show the codes as: 1
 * for a watched video, 2 for an unwatched one, 3 for the interstitial fallback and 4 when nothing
 * loads within 10 s. Other cases cover cancel, pause, dispose, and preloading only for free users
 * allowed ads.
 */
package yo.lib.mp.model.ad

import ads.AdNetwork
import android.os.Looper
import billingservice.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.license.LicenseManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RewardedVideoWithFallbackViewModelTest {
    private lateinit var vm: RewardedVideoWithFallbackViewModel
    private val events = mutableListOf<String>()
    private var result: Int? = null

    @Before
    fun setUp() {
        // AdNetwork is global, so it is reset here and again in tearDown; otherwise stocked ads
        // and load counts would carry over between tests.
        AdNetwork.reset()
        AdNetwork.canRequestAds = true
        YoModel.ad = AdModel()
        YoModel.billingModel = BillingModel()
        YoModel.licenseManager = LicenseManager()
        vm = RewardedVideoWithFallbackViewModel()
        // the screen shows whichever ad the view model asks for
        vm.onShowRewardedVideo.add { events.add("video"); vm.rewardedVideoOwner.show() }
        vm.onShowInterstitial.add { events.add("interstitial"); vm.interstitialOwner.show() }
        vm.onAdLoadWaitStarted.add { events.add("waitStarted") }
        vm.onAdLoadWaitFinished.add { events.add("waitFinished") }
        vm.onFinish.add { result = it.result.code }
    }

    @After
    fun tearDown() {
        AdNetwork.reset()
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs the tasks due by then. With 0
     * it runs only what is already due.
     */
    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @Test
    fun loadedVideoIsShownAndFinishesRewardedOrNot() {
        // Two ads are stocked: one for the preload, and one for the reload before the second show.
        AdNetwork.stock(AdNetwork.REWARDED)
        AdNetwork.stock(AdNetwork.REWARDED)
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        advance(0)
        assertTrue(vm.rewardedVideoOwner.isLoaded)

        vm.show()
        assertEquals(listOf("video"), events)
        AdNetwork.finishShowing(watched = true)
        assertEquals(1, result)

        vm.rewardedVideoOwner.load()
        advance(0)
        vm.show()
        AdNetwork.finishShowing(watched = false)
        assertEquals(2, result)
    }

    @Test
    fun videoLoadedDuringTheWaitIsShown() {
        // The video arrives 3.5 s after the load that show itself starts; show requests a rewarded
        // and an interstitial load at the same moment.
        AdNetwork.stock(AdNetwork.REWARDED, delayMs = 3_500)
        vm.show()
        assertEquals(listOf("waitStarted"), events)
        assertEquals(1, AdNetwork.loadRequests[AdNetwork.REWARDED])
        assertEquals(1, AdNetwork.loadRequests[AdNetwork.INTERSTITIAL])
        advance(3_000)
        // Seconds waited counts whole seconds: 3 after 3000 ms.
        assertEquals(3, vm.getWaitedSeconds())
        advance(500)
        assertEquals(listOf("waitStarted", "waitFinished", "video"), events)
        AdNetwork.finishShowing(watched = true)
        assertEquals(1, result)
    }

    @Test
    fun interstitialIsShownWhenNoVideoLoadsIn10Seconds() {
        AdNetwork.stock(AdNetwork.INTERSTITIAL)
        vm.show()
        // Nothing happens at 9999 ms, and the fallback fires at exactly 10000.
        advance(9_999)
        assertEquals(listOf("waitStarted"), events)
        advance(1)
        assertEquals(listOf("waitStarted", "waitFinished", "interstitial"), events)
        AdNetwork.finishShowing(watched = true)
        assertEquals(3, result)
    }

    @Test
    fun noAdFinishesWith4AfterTheWait() {
        vm.show()
        advance(10_000)
        assertEquals(4, result)
        assertEquals(listOf("waitStarted", "waitFinished"), events)
    }

    @Test
    fun cancelEndsTheWaitAndAllowsAnotherShow() {
        vm.show()
        advance(2_000)
        vm.cancel()
        // After cancel, even 20 s brings no wait end and no result.
        advance(20_000)
        assertNull(result)
        assertEquals(listOf("waitStarted"), events)
        AdNetwork.stock(AdNetwork.REWARDED)
        vm.rewardedVideoOwner.load()
        advance(0)
        vm.show()
        assertEquals("video", events.last())
    }

    @Test
    fun pauseAndResumeTheVideoOnScreen() {
        AdNetwork.stock(AdNetwork.REWARDED)
        vm.rewardedVideoOwner.load()
        advance(0)
        vm.show()
        val ad = AdNetwork.showing!!
        vm.pause()
        assertTrue(ad.isPaused)
        vm.resume()
        assertFalse(ad.isPaused)
    }

    @Test
    fun disposedViewModelIgnoresLateAds() {
        AdNetwork.stock(AdNetwork.REWARDED, delayMs = 2_000)
        vm.show()
        // Disposed right after show, the view model still sees its video load, yet signals and
        // reports nothing.
        vm.dispose()
        advance(20_000)
        assertTrue(vm.rewardedVideoOwner.isLoaded)
        assertNull(result)
        assertEquals(listOf("waitStarted"), events)
    }

    @Test
    fun adsArePreloadedOnlyForFreeUsersWhoMayBeAsked() {
        // loadRequests is never reset within this test, so the final map also proves the first two
        // calls requested nothing.
        AdNetwork.canRequestAds = false
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        assertEquals(emptyMap<String, Int>(), AdNetwork.loadRequests)

        AdNetwork.canRequestAds = true
        YoModel.billingModel.purchase = Purchase("order-1", BillingModel.UNLIMITED_YEARLY, "signature")
        assertFalse(YoModel.licenseManager.isFree)
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        assertEquals(emptyMap<String, Int>(), AdNetwork.loadRequests)

        YoModel.billingModel.purchase = null
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        assertEquals(mapOf(AdNetwork.REWARDED to 1, AdNetwork.INTERSTITIAL to 1), AdNetwork.loadRequests)
    }
}
