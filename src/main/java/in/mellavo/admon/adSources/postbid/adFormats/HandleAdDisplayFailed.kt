/*
 * Handles a failed ad display. It sends a "view_fail" tracking event with the request, network,
 * CPM and placement, and tells the callback. It then clears the loaded ad, marks a fresh request
 * and checks whether a reload is needed.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.util.MediationUtil

internal suspend fun PbAdModel.handleAdDisplayFailed(
    networkReqId: Int, networkPlacement: String, adUnitId: String,
    errrorMessage: String
) {
    val prop = commonTrackingValues
    prop.put("requestId", networkReqId.toString())
    prop.put("network", loadedNetwork)
    // Revenue times 1000 gives the CPM, e.g. 0.0025 becomes "2.5".
    prop.put("current_used_cpm", MediationUtil.toNonScientificString(loadedRevenue * 1000))
    prop.put("networkPlacementID", networkPlacement)
    PostBidAds.sendPostBidTracking("view_fail", mediationAdType, prop)
    postBidAdsCallback.onAdDisplayFailed(adUnitId, networkPlacement, networkReqId, errrorMessage)
    loadedNetwork = ""
    loadedRevenue = 0.0
    loadedAdUnitDetails = null
    adShowCompleted = true
    sendingFreshRequest = true
    checkReloadRequired()
}
