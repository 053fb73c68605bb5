package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.adSources.postbid.networks.PbNetworkModel
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class PbRewarded(
    postBidAdsCallback: PostBidAds.PostBidAdsCallback, historicClient: HistoricClient, decisionMaker: DecisionMakerInterFace
) : PbAdModel(3, historicClient, postBidAdsCallback, decisionMaker) {

    /**
     * Variant 0 is the control group and returns an empty string. Variants 1 and 2 return the
     * runtimes under "admon_pb_rv_var1" and "admon_pb_rv_var2". Any other variant, or a logged
     * exception, falls through to "".
     */
    override val runtimeString: String
        get() {
            try {
                val variant = AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_postbid")
                if (variant == 0) {
                    Logger.d("mediation log: adsSdk: postBid: 3: experiment in control, Returning..")
                    return ""
                } else if (variant == 1) {
                    return AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_pb_rv_var1")
                } else if (variant == 2) {
                    return AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_pb_rv_var2")
                }
            } catch (e: Exception) {
                AdmonMediation.getInstance().getAdmonConfig().logException(e)
            }
            return ""
        }

    init {
        Logger.d("mediation log: adsSdk: postBid: 3: starting RV initialization")
    }

    override suspend fun initialize() {
        super.initialize()
    }

    override suspend fun sendRequestToNetworks() {
        if (!isUserEligible() || !networkInitCompleted) {
            return
        }
        Logger.d("mediation log: adsSdk: postBid: 3: sending request to networks")
        super.sendRequestToNetworks()
        // This single map serves every network in the loop, so per-network entries are overwritten
        // on each pass or removed once sent.
        val trackValues = commonTrackingValues
        trackValues["requestId"] = requestId.toString()
        trackValues["requestTrackG"] = requestTrackG
        trackValues["requestReason"] = requestReason
        for (vendorName in networkObj.keys) {
            Logger.d("mediation log: adsSdk: postBid: 3: sending request to $vendorName")
            var floorValue: Double
            // Only the "am" key multiplies the floor. For example, requestFloor 0.8 with a
            // multiplier of 1.5 yields 1.2, while every other network is sent 0.8. The !! throws
            // if runtimes is null.
            if (vendorName == "am") {
                floorValue = requestFloor * runtimes!!.admobRequestFloorMultiplier
            } else {
                floorValue = requestFloor
            }
            trackValues["requestTrackO"] = "$requestTrackO@$vendorName"
            PostBidAds.sendPostBidTracking("request", 3, trackValues)
            val adUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
            // The floor is reported scaled by 1000 and written without exponent notation, so 1.2
            // is passed as 1200.0 formatted.
            AdmonMediation.getInstance().getFeatureController().getUnifiedTracking().requestTracking(adUnit, requestReason, MediationUtil.getNetworkNameForKey(vendorName), MediationUtil.toNonScientificString(floorValue * 1000))
            val netWorkInstanceObj = networkObj[vendorName]!! as PbNetworkModel
            val requestSentStatus = netWorkInstanceObj.sendRewardedLoadRequest(floorValue, requestId)
            // Each accepted request adds to liveRequestCount. A refused one is tracked as
            // load_fail with error "sdk_not_initialized" and is not counted.
            if (requestSentStatus) {
                liveRequestCount++
            } else {
                trackValues["error"] = "sdk_not_initialized"
                trackValues["network"] = vendorName
                PostBidAds.sendPostBidTracking("load_fail", 3, trackValues)
                // Dropping these keys stops the failure details from being attached to the next
                // network's request tracking.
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
                Logger.d("mediation log: adsSdk: postBid: 3: sending rewarded show request to $loadedNetwork")
                // Unlike the interstitial, live requests are terminated here before every show
                // attempt, whatever liveRequestCount holds.
                terminateAllLiveRequests()
                showStatus = (networkObj[loadedNetwork]!! as PbNetworkModel).sendRewardedShowRequest()
            }
            Logger.d("mediation log: adsSdk: postBid: 3: final rewarded show status returning to game $showStatus")
            // On success, the unit looked up by id "pb_rv_adUnit" gets a view tracked and is reset
            // to unloaded with cpm 0.0. A null lookup skips this but still returns true.
            if (showStatus) {
                adShowCompleted = false
                val adUnit = decisionMaker.getAdUnitForAdUnitId("pb_rv_adUnit")
                if (adUnit != null) {
                    AdmonMediation.getInstance().getFeatureController().getUnifiedTracking().viewRequest(adUnit)
                    adUnit.isLoaded = false
                    adUnit.cpm = 0.0
                }
            }
            return showStatus
        } catch (e: Exception) {
            // Exceptions, including a missing loadedNetwork entry failing the !!, are logged and
            // turned into a false show result.
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
            return false
        }
    }


}
