package `in`.mellavo.admon.adSources.postbid.networks

/** What a post-bid ad model asks of one network (ad type 1 interstitial, 3 rewarded). */
interface PbNetworkInterface {
    fun isRequestActive(adType: Int): Boolean
    fun sendInterLoadRequest(floor: Double, adType: Int): Boolean
    fun sendRewardedLoadRequest(floor: Double, adType: Int): Boolean
    fun sendInterShowRequest(): Boolean
    fun sendRewardedShowRequest(): Boolean
    fun sendLossNotifAndDestroy(adType: Int, winnerNetwork: String, winnerCpm: Double, trackingData: MutableMap<String, String>): Boolean
    fun terminateRequest(adType: Int, requestId: Int)
}
