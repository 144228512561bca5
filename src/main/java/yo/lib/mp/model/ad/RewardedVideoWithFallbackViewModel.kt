/*
 * Coordinates showing a rewarded video ad with an interstitial as fallback, waiting up to ten
 * seconds for an ad to load. show() attaches listeners to the two ad owners taken from YoModel.ad.
 * If the video is already loaded, it fires onShowRewardedVideo at once; otherwise it requests
 * loads and starts a one-second tick timer. The wait ends on timeout, or when a load event reports
 * a usable ad, and then the video, the interstitial or a failure result is chosen. Closing either
 * ad fires onFinish with a result code and detaches the listeners.
 */
package yo.lib.mp.model.ad

import app.localtime.Timer
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.event.EventLoop
import rs.core.event.Signal
import rs.core.logMessage
import yo.lib.mp.model.YoModel

class RewardedVideoWithFallbackViewModel {
    /**
     * Set by showAd and cleared by onShowAdvertising or cancel; onVideoLoadFinished only ends the
     * wait while it is true.
     */
    private var isShowing = false
    private var isTestingTimer = false
    private var isTestingVideoAdLoadFailed = false
    private var isInfiniteTimer = false
    /**
     * Milliseconds waited, counted in whole 1000 ms tick steps; startTimer and stopTimer reset it
     * to 0.
     */
    private var waitedTime = 0
    /**
     * Non-null exactly while a load wait runs; showAd checks it to avoid a second wait, and
     * startTimer throws if it is already set.
     */
    private var waitTimer: Timer? = null

    val onShowInterstitial = Signal()
    val onShowRewardedVideo = Signal()
    class FinishEvent(var result: RewardedVideoResult) : Event(Event.defaultType())


    var onFinish = EventLoop<FinishEvent>()
    val onAdLoadWaitStarted = EventLoop<Any?>()
    val onAdLoadWaitTick = EventLoop<Any?>()
    val onAdLoadWaitFinished = EventLoop<Any?>()

    val rewardedVideoOwner: RewardedVideoOwner
    val interstitialOwner: InterstitialOwner

    init {
        val ad = YoModel.ad
        rewardedVideoOwner = ad.rewardedVideoOwner
        interstitialOwner = ad.interstitialOwner
    }

    private val onInterstitialClosed = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // An interstitial close always finishes with code 3.
            finish(RewardedVideoResult(3))
        }
    }

    private val onVideoAdRewarded = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            log("onVideoAdRewarded")
        }
    }

    private val onVideoAdClosed = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            log("onVideoAdClosed")
            handleVideoAdClosed()
        }
    }
    private val onVideoAdLoaded = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            log("onVideoAdLoaded")
            onVideoLoadFinished(true)
        }
    }
    private val onVideoAdLoadError = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            log("onVideoAdLoadError")
            onVideoLoadFinished(false)
        }
    }
    private val onWaitTimerTick = object : EventListener<Timer> {
        override fun onEvent(value: Timer) {
            // Each tick adds 1000, so against LOAD_WAIT_TIME of 10000 the tenth tick ends the
            // wait; with isInfiniteTimer set, ticks only fire onAdLoadWaitTick.
            waitedTime += LOAD_WAIT_TICK_INTERVAL.toInt()
            log("onWaitTimerTick: $waitedTime of $LOAD_WAIT_TIME")
            if (!isInfiniteTimer && waitedTime >= LOAD_WAIT_TIME) {
                onWaitFinish()
            } else {
                doOnWaitTimerTick()
            }
        }
    }

    private fun doOnWaitTimerTick() {
        onAdLoadWaitTick.fire(null)
    }

    private fun handleVideoAdClosed() {
        unRegisterListeners()
        val isRewarded = rewardedVideoOwner.isRewarded
        // Code 1 when the owner reports a reward, otherwise 2.
        finish(RewardedVideoResult(if (isRewarded) 1 else 2))
    }

    fun dispose() {
        stopTimer()
        unRegisterListeners()
        onAdLoadWaitStarted.removeAll()
        onAdLoadWaitTick.removeAll()
        onAdLoadWaitFinished.removeAll()
        onFinish.removeAll()
    }

    private fun log(message: String) {
        logMessage(LOG_TAG, message)
    }

    fun finish(result: RewardedVideoResult) {
        // Listeners are detached before firing, so handlers of onFinish receive no further ad
        // events from this instance.
        unRegisterListeners()
        onFinish.fire(FinishEvent(result))
    }

    /**
     * Shows the rewarded video if it is loaded, otherwise falls back to the interstitial,
     * otherwise finishes with a failure result.
     */
    private fun onShowAdvertising() {
        // Cleared before the signals fire, so a later show() passes showAd's check even while an
        // ad is on screen.
        isShowing = false
        val videoLoaded = !isTestingVideoAdLoadFailed && rewardedVideoOwner.isLoaded
        log("onShowAdvertising: videoLoaded=$videoLoaded")
        if (videoLoaded) {
            onShowRewardedVideo.fire()
            return
        }
        val interstitialLoaded = interstitialOwner.isLoaded
        if (interstitialLoaded) {
            onShowInterstitial.fire()
            return
        }
        // Code 4 when neither ad is loaded once the wait has ended.
        finish(RewardedVideoResult(4))
    }

    private fun onVideoLoadFinished(success: Boolean) {
        // A load error ends the wait early only if the interstitial is already loaded; otherwise
        // the timer keeps running in case the video still arrives.
        if (!isTestingTimer && !isTestingVideoAdLoadFailed && isShowing && waitTimer != null && (success || interstitialOwner.isLoaded)) {
            onWaitFinish()
        }
    }

    private fun onWaitFinish() {
        log("onWaitFinish")
        // The timer stops before onShowAdvertising, so no later tick re-enters onWaitFinish.
        stopTimer()
        onAdLoadWaitFinished.fire(null)
        onShowAdvertising()
    }

    private fun registerListeners() {
        rewardedVideoOwner.onRewarded.addListener(onVideoAdRewarded)
        rewardedVideoOwner.onAdClosed.addListener(onVideoAdClosed)
        rewardedVideoOwner.onAdLoaded.addListener(onVideoAdLoaded)
        rewardedVideoOwner.onAdLoadError.addListener(onVideoAdLoadError)
        interstitialOwner.onClosed.addListener(onInterstitialClosed)
    }

    private fun requestAdLoadAndWait() {
        log("requestAdLoadAndWait")
        onAdLoadWaitStarted.fire(null)
        startTimer()
        // The interstitial is requested only when this call starts a video load; if the video is
        // already loading, neither load is issued here.
        if (!isTestingTimer && !isTestingVideoAdLoadFailed && !rewardedVideoOwner.isLoading) {
            rewardedVideoOwner.load()
            if (!interstitialOwner.isLoading && !interstitialOwner.isLoaded) {
                interstitialOwner.load()
            }
        }
    }

    private fun showAd() {
        // Throws IllegalStateException when a show is already pending.
        check(!isShowing) { "Already showing" }
        if (isShowing) return
        isShowing = true
        val videoLoaded = !isTestingTimer && !isTestingVideoAdLoadFailed && rewardedVideoOwner.isLoaded
        log("showAd: videoLoaded=$videoLoaded, isLoading=${rewardedVideoOwner.isLoading}")

        if (videoLoaded) {
            onShowAdvertising()
            return
        }

        // Prevents requestAdLoadAndWait from calling startTimer again, which would throw.
        if (waitTimer != null) {
            log("showAd: already waiting...")
            return
        }

        requestAdLoadAndWait()
    }

    private fun startTimer() {
        log("startTimer")
        if (waitTimer != null) throw IllegalStateException("waitTimer NOT null")
        waitedTime = 0
        val waitTimer = Timer(LOAD_WAIT_TICK_INTERVAL)
        // The listener is attached before start so that the first tick is counted.
        waitTimer.tickEvent.addListener(onWaitTimerTick)
        waitTimer.start()
        this.waitTimer = waitTimer
    }

    private fun stopTimer() {
        log("stopTimer")
        val timer = waitTimer
        if (timer != null) {
            timer.tickEvent.removeListener(onWaitTimerTick)
            timer.stop()
        }
        waitedTime = 0
        waitTimer = null
    }

    private fun unRegisterListeners() {
        rewardedVideoOwner.onAdLoadError.removeListener(onVideoAdLoadError)
        rewardedVideoOwner.onRewarded.removeListener(onVideoAdRewarded)
        rewardedVideoOwner.onAdClosed.removeListener(onVideoAdClosed)
        rewardedVideoOwner.onAdLoaded.removeListener(onVideoAdLoaded)
        interstitialOwner.onClosed.removeListener(onInterstitialClosed)
    }

    fun cancel() {
        // Stops the wait without firing onFinish; listeners stay attached until finish or dispose.
        stopTimer()
        isShowing = false
    }

    fun pause() {
        rewardedVideoOwner.pause()
    }

    fun resume() {
        rewardedVideoOwner.resume()
    }

    fun show() {
        // Listeners must be attached before showAd requests loads, so load events reach
        // onVideoLoadFinished.
        registerListeners()
        showAd()
    }

    fun getWaitedSeconds(): Int {
        // Integer division, e.g. 3000 ms gives 3.
        return (waitedTime / 1000L).toInt()
    }

    companion object {
        const val LOG_TAG = "RewardedAdsController"
        const val LOAD_WAIT_TIME = 10_000L
        const val LOAD_WAIT_TICK_INTERVAL = 1_000L

        /**
         * Preloads both ads ahead of a show, only for free-license users when ads may be
         * requested; each owner loads on its own if it is neither loading nor loaded.
         */
        fun requestAdOwnersToLoad() {
            if (!YoModel.licenseManager.isFree) return
            val ad = YoModel.ad
            if (!ad.canRequestAds) return
            val videoOwner = ad.rewardedVideoOwner
            if (!videoOwner.isLoading && !videoOwner.isLoaded) {
                videoOwner.load()
            }
            val interstitialOwner = ad.interstitialOwner
            if (!interstitialOwner.isLoading && !interstitialOwner.isLoaded) {
                interstitialOwner.load()
            }
        }
    }

    class Finish(var result: RewardedVideoResult): Event(Event.defaultType())
}
