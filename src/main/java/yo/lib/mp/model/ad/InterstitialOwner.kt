/*
 * Holds at most one loaded interstitial: load() runs one request at a time, and show() clears the
 * ad before showing it, so each ad shows once; onClosed fires when it closes.
 */
package yo.lib.mp.model.ad

import ads.AdNetwork
import rs.core.event.EventLoop

/**
 * Loads and shows the interstitial ad.
 */
class InterstitialOwner {
    val onClosed = EventLoop<Any?>()

    private var ad: AdNetwork.Ad? = null

    var isLoading = false
        private set

    val isLoaded: Boolean
        get() = ad != null

    fun load() {
        if (isLoading) return
        isLoading = true
        AdNetwork.load(AdNetwork.INTERSTITIAL) { ad ->
            isLoading = false
            this.ad = ad
        }
    }

    fun show() {
        val ad = checkNotNull(ad) { "not loaded" }
        this.ad = null
        AdNetwork.show(ad, {}, { onClosed.fire(null) })
    }
}
