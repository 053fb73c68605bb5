package `in`.mellavo.admon.adSources.postbid

/**
 * Post-bid ad events: PbAdModel.NetworkCallbacks receives them from the networks (the last Int is
 * the network request id) and hands them on to PostBidAds.PostBidAdsCallback.
 */
interface CallbackInterface {
    fun onSdkInitialized(network: String)
    fun onAdLoaded(adUnitId: String, revenue: Double, networkKey: String, networkPlacement: String, creativeId: String?, networkNameOverride: String? = null)
    fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String)
    fun onAdDisplayed(adUnitId: String, adRevenue: Double, network: String, networkPlacement: String, requestId: Int) {}
    fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String, adType: Int, adPriority: Double) {}
    fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, adType: Int, errorMessage: String)
    fun onAdClicked(adUnitId: String, networkPlacement: String, adType: Int)
    fun onAdHidden(adUnitId: String, networkPlacement: String, adType: Int)
    fun onUserRewarded(adUnitId: String, networkPlacement: String, adType: Int)
}
