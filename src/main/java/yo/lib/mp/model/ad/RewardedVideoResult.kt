package yo.lib.mp.model.ad

/**
 * How an ad showing ended: 1 rewarded, 2 no reward, 3 interstitial closed, 4 no ad.
 */
data class RewardedVideoResult(val code: Int)
