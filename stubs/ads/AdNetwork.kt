// Stand-in for the ad network SDK. It serves no ad unless a test or a run tells it to: a load is
// answered "no ad" unless an ad of that kind was stocked (stock()); a shown ad grants its reward and
// closes only when told (finishShowing()). Loads are answered on the main looper after loadDelayMs.
package ads

import android.os.Handler
import android.os.Looper

object AdNetwork {
    const val REWARDED = "rewarded"
    const val INTERSTITIAL = "interstitial"

    class Ad(val kind: String) {
        var isPaused = false
            internal set
        internal var onReward: (() -> Unit)? = null
        internal var onClosed: (() -> Unit)? = null
    }

    private val stocked = HashMap<String, Int>()
    private val loadDelays = HashMap<String, Long>()

    /** Ads of each kind requested so far. */
    val loadRequests = HashMap<String, Int>()

    /** The ad on screen, if any. */
    var showing: Ad? = null
        private set

    /** Whether the user's consent lets ads be requested; a test or a run sets it. */
    @JvmStatic
    var canRequestAds = false

    /** The next load of [kind] answers with an ad, after [delayMs]. */
    @JvmStatic
    fun stock(kind: String, delayMs: Long = 0) {
        stocked[kind] = (stocked[kind] ?: 0) + 1
        loadDelays[kind] = delayMs
    }

    @JvmStatic
    fun reset() {
        stocked.clear()
        loadDelays.clear()
        loadRequests.clear()
        showing = null
        canRequestAds = false
    }

    fun load(kind: String, callback: (Ad?) -> Unit) {
        loadRequests[kind] = (loadRequests[kind] ?: 0) + 1
        val count = stocked[kind] ?: 0
        val ad = if (count > 0) Ad(kind) else null
        if (ad != null) stocked[kind] = count - 1
        Handler(Looper.getMainLooper()).postDelayed({ callback(ad) }, loadDelays[kind] ?: 0L)
    }

    fun show(ad: Ad, onReward: () -> Unit, onClosed: () -> Unit) {
        ad.onReward = onReward
        ad.onClosed = onClosed
        showing = ad
    }

    fun pause(ad: Ad) {
        ad.isPaused = true
    }

    fun resume(ad: Ad) {
        ad.isPaused = false
    }

    /** The user closes the ad on screen, after watching it to the end when [watched]. */
    @JvmStatic
    fun finishShowing(watched: Boolean) {
        val ad = checkNotNull(showing) { "no ad on screen" }
        showing = null
        if (watched && ad.kind == REWARDED) ad.onReward?.invoke()
        ad.onClosed?.invoke()
    }
}
