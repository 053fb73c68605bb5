/*
 * Declares how a post-bid model drives one network's SDK. The model initializes it with callbacks,
 * then loads interstitial or rewarded ads against a floor under a request id, and the results
 * return through the callbacks it passed. Loaded state, active state and revenue are queried per
 * ad type.
 */
package `in`.mellavo.admon.networks

/** One ad network's SDK as the post-bid models drive it (ad type 1 interstitial, 3 rewarded). */
interface NetworkInterface {
    fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean
    fun getRequestId(): Int
    fun isAdLoaded(adType: Int): Boolean
    fun isAdActive(adType: Int): Boolean
    fun getRevenue(adType: Int): Double
    fun loadBannerAd(networkPlacementId: String): Boolean
    fun showBannerAd(networkPlacementId: String): Boolean
    fun loadInterstitialAd(networkPlacementId: String, floor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean
    fun showInterstitialAd(networkPlacementId: String): Boolean
    fun loadRewardedAd(networkPlacementId: String, floor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean
    fun showRewardedAd(networkPlacementId: String): Boolean
    fun sendLossNotif(adType: Int, winnerNetwork: String, winnerCpm: Double)
    fun destroy(adType: Int)
}

/**
 * Property form of getRequestId for Kotlin callers; each read calls the method again, so nothing
 * is cached.
 */
val NetworkInterface.requestId: Int get() = getRequestId()
