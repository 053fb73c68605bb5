/*
 * Handles a closed ad: tracks "close", and for units whose interstitial is shown as rewarded video
 * also tracks "grant" with the display time, then notifies the callback and resets the loaded-ad
 * state before checking for a reload.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.MediationUtil

internal suspend fun PbAdModel.handleAdHidden(
    networkReqId: Int, networkPlacement: String,
    adUnitId: String
) {
    val prop = commonTrackingValues
    prop.put("requestId", networkReqId.toString())
    prop.put("network", loadedNetwork)
    prop.put("networkPlacementID", networkPlacement)
    PostBidAds.sendPostBidTracking("close", mediationAdType, prop)
    val adUnitDetailsObj: AdUnit? = adUnitId.let {
        decisionMaker.getAdUnitForAdUnitId(
            it
        )
    }
    // An ad unit id with no matching unit is treated as not rewarded.
    val isRV = adUnitDetailsObj?.isInterstitialShownAsRewardedVideo() ?: false
    if (isRV) {
        var adDisplaySecs = ""
        // A zero start time sends an empty value; otherwise elapsed milliseconds are truncated to
        // seconds, e.g. 12900 ms gives "12".
        if (adDisplayTime != 0L) {
            val timeMillis: Long = MediationUtil.currentTimestampMs - adDisplayTime
            adDisplaySecs = (timeMillis / 1000).toInt().toString()
        }
        prop.put("adDisplayTime", adDisplaySecs)
        PostBidAds.sendPostBidTracking("grant", mediationAdType, prop)
    }
    postBidAdsCallback.onAdHidden(adUnitId, networkPlacement, networkReqId)
    loadedNetwork = ""
    loadedRevenue = 0.0
    loadedAdUnitDetails = null
    adShowCompleted = true
    sendingFreshRequest = true
    // Reset so a later close without a new start time sends an empty value.
    adDisplayTime = 0
    checkReloadRequired()
}
