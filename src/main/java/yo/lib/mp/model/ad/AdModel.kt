package yo.lib.mp.model.ad

import ads.AdNetwork

/**
 * The app's ads: the rewarded video and the interstitial, and whether the user's consent lets ads be
 * requested.
 */
class AdModel {
    val rewardedVideoOwner = RewardedVideoOwner()
    val interstitialOwner = InterstitialOwner()

    /**
     * Asked of AdNetwork on each access, not cached.
     */
    val canRequestAds: Boolean
        get() = AdNetwork.canRequestAds
}
