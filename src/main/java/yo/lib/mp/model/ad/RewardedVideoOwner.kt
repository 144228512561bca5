/*
 * Loads one rewarded ad through AdNetwork, shows it and reports each step through its event loops.
 * load() stores the ad, or null when loading fails. show() needs a loaded ad and throws
 * IllegalStateException without one. pause() and resume() act on whichever ad AdNetwork is
 * showing, and do nothing when none is.
 */
package yo.lib.mp.model.ad

import ads.AdNetwork
import rs.core.event.EventLoop

/**
 * Loads and shows the rewarded video ad, and tells whether the user earned the reward.
 */
class RewardedVideoOwner {
    val onRewarded = EventLoop<Any?>()
    val onAdClosed = EventLoop<Any?>()
    val onAdLoaded = EventLoop<Any?>()
    val onAdLoadError = EventLoop<Any?>()

    var rewardedAd: AdNetwork.Ad? = null
        private set
    var isLoading = false
        private set
    var isRewarded = false
        private set

    val isLoaded: Boolean
        get() = rewardedAd != null

    fun load() {
        // A call while a load runs is ignored, so only one request is out at a time; the callback
        // clears the flag.
        if (isLoading) return
        isLoading = true
        AdNetwork.load(AdNetwork.REWARDED) { ad ->
            isLoading = false
            rewardedAd = ad
            if (ad != null) onAdLoaded.fire(null) else onAdLoadError.fire(null)
        }
    }

    fun show() {
        val ad = checkNotNull(rewardedAd) { "not loaded" }
        // Cleared before showing, so each loaded ad is shown once and load() must run again before
        // the next show().
        rewardedAd = null
        isRewarded = false
        AdNetwork.show(ad, {
            isRewarded = true
            onRewarded.fire(null)
        }, { onAdClosed.fire(null) })
    }

    fun pause() {
        AdNetwork.showing?.let { AdNetwork.pause(it) }
    }

    fun resume() {
        AdNetwork.showing?.let { AdNetwork.resume(it) }
    }
}
