/*
 * Runs the post-bid rewarded format (type code 3 passed to PbAdModel) on the same pattern as the
 * interstitial. It reads its runtime config from the "admon_postbid" experiment variant, sends a
 * rewarded load request to each entry in networkObj, and shows the network stored in
 * loadedNetwork. Neither the request path nor the show path acts unless the user is eligible and
 * networkInitCompleted is true. One tracking map is reused and mutated across all networks in a
 * request round.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.adSources.postbid.networks.PbNetworkModel
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class PbInterstitial(
    postBidAdsCallback: PostBidAds.PostBidAdsCallback, historicClient: HistoricClient, decisionMaker: DecisionMakerInterFace
) : PbAdModel(1, historicClient, postBidAdsCallback, decisionMaker) {

    override val runtimeString: String
        get() {
            try {
                val variant = AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_postbid")
                if (variant == 0) {
                    Logger.d("mediation log: adsSdk: postBid: 1: experiment in control, Returning..")
                    return ""
                } else if (variant == 1) {
                    return AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_pb_it_var1")
                } else if (variant == 2) {
                    return AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_pb_it_var2")
                }
            } catch (e: Exception) {
                AdmonMediation.getInstance().getAdmonConfig().logException(e)
            }
            return ""
        }

    init {
        Logger.d("mediation log: adsSdk: postBid: 1: starting IT initialization")
    }

    override suspend fun initialize() {
        super.initialize()
    }

    override suspend fun sendRequestToNetworks() {
        if (!isUserEligible() || !networkInitCompleted) {
            return
        }
        Logger.d("mediation log: adsSdk: 1: sending request to networks")
        super.sendRequestToNetworks()
        val trackValues = commonTrackingValues
        trackValues["requestId"] = requestId.toString()
        trackValues["requestTrackG"] = requestTrackG
        trackValues["requestReason"] = requestReason
        for (vendorName in networkObj.keys) {
            Logger.d("mediation log: adsSdk: 1: sending request to $vendorName")
            trackValues["requestTrackO"] = "$requestTrackO@$vendorName"
            var floorValue: Double
            if (vendorName == "am") {
                floorValue = requestFloor * (runtimes!!.admobRequestFloorMultiplier)
            } else {
                floorValue = requestFloor
            }
            PostBidAds.sendPostBidTracking("request", 1, trackValues)
            val adUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
            AdmonMediation.getInstance().getFeatureController().getUnifiedTracking().requestTracking(adUnit, requestReason, MediationUtil.getNetworkNameForKey(vendorName), MediationUtil.toNonScientificString(floorValue * 1000))
            val netWorkInstanceObj = networkObj[vendorName]!! as PbNetworkModel
            val requestSentStatus = netWorkInstanceObj.sendInterLoadRequest(floorValue, requestId)
            if (requestSentStatus) {
                liveRequestCount++
            } else {
                trackValues["error"] = "sdk_not_initialized"
                trackValues["network"] = vendorName
                PostBidAds.sendPostBidTracking("load_fail", 1, trackValues)
                trackValues.remove("error")
                trackValues.remove("network")
            }
        }
    }

    override fun showRequest(): Boolean {
        if (!isUserEligible() || !networkInitCompleted) {
            return false
        }
        try {
            var showStatus = false
            if (loadedNetwork.isNotEmpty()) {
                Logger.d("mediation log: adsSdk: postBid:  1: sending show request to $loadedNetwork")
                if (liveRequestCount > 0) {
                    terminateAllLiveRequests()
                }
                showStatus = (networkObj[loadedNetwork]!! as PbNetworkModel).sendInterShowRequest()
            }
            Logger.d("mediation log: adsSdk: postBid:  1: final inter show status returning to game $showStatus")
            if (showStatus) {
                adShowCompleted = false
                val adUnit = decisionMaker.getAdUnitForAdUnitId("pb_it_adUnit")
                if (adUnit != null) {
                    AdmonMediation.getInstance().getFeatureController().getUnifiedTracking().viewRequest(adUnit)
                    adUnit.isLoaded = false
                    adUnit.cpm = 0.0
                }
            }
            return showStatus
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
            return false
        }
    }


}
