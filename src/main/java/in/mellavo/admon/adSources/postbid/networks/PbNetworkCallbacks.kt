/*
 * Routes ad network events for the post-bid flow into PbAdModel.NetworkCallbacks. Each event's
 * network placement id is looked up in the bound PbNetworkModel's placement map to get an ad type
 * and ad unit key, and events whose id does not resolve are dropped. setNetworkInstance must run
 * first: the load and SDK-init callbacks ignore events until it has, while the display, click,
 * hide and reward callbacks read the model and key without that guard. Load results clear the
 * model's per-type request-active flag, and load failure, display failure and hide also ask the
 * model to destroy that type's request.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.networks.NetworkCallbackInterface
import `in`.mellavo.admon.util.Logger

class PbNetworkCallbacks(private val networkCallbacks: PbAdModel.NetworkCallbacks) : NetworkCallbackInterface {

    /**
     * Used only in log lines of the display, click, hide and reward callbacks; in onAdLoaded and
     * onAdLoadFailed the networkKey parameter shadows it.
     */
    private lateinit var networkKey: String
    private lateinit var pBNetworkModel: PbNetworkModel

    fun setNetworkInstance(instance: PbNetworkModel, network: String) {
        pBNetworkModel = instance
        networkKey = network
    }

    override fun onAdLoaded(networkPlacementId: String, price: Double, networkKey: String, creativeId: String?, creativeInfo: String?) {

        if (!::pBNetworkModel.isInitialized) return

        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdLoaded: $networkPlacementId $networkKey :::: $creativeInfo")
        // An unmapped placement id returns here, so no flag is cleared and nothing is forwarded.
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // Only types 1 and 3 have flags. For example, an id mapped under key 3 clears rvReqActive
        // and forwards "pb_rv_adUnit" as the ad unit.
        when(adType.first) {
            1 -> pBNetworkModel.itReqActive = false
            3 -> pBNetworkModel.rvReqActive = false
        }
        networkCallbacks.onAdLoaded(adType.second, price, networkKey, networkPlacementId, creativeId, creativeInfo)
    }

    override fun onSdkInitialized(network: String) {
        if (!::pBNetworkModel.isInitialized) return

        pBNetworkModel.let {
            // The model-level flag means the listener hears about initialization at most once,
            // carrying the network name from the first call, even if several networks report in.
            if(!it.sdkInitCallbackSent) {
                it.sdkInitCallbackSent = true
                networkCallbacks.onSdkInitialized(network)
            }
        }
    }

    override fun onAdLoadFailed(
        networkPlacementId: String,
        networkKey: String,
        errorMessage: String,
        errorCode: Int
    ) {

        if (!::pBNetworkModel.isInitialized) return

        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdLoadFailed: $networkPlacementId")
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        when(adType.first) {
            1 -> pBNetworkModel.itReqActive = false
            3 -> pBNetworkModel.rvReqActive = false
        }
        // The request for this ad type is destroyed before the failure is forwarded, so the
        // listener sees the model already cleared.
        pBNetworkModel.destroyRequest(adType.first, false, mutableMapOf(), errorCode)
        networkCallbacks.onAdLoadFailed(adType.second, networkKey, errorMessage)
    }

    override fun onAdDisplayed(networkPlacementId: String, price: Double, network: String, errorCode: Int) {
        // Requires setNetworkInstance to have run, because both lateinit fields are read here
        // without the isInitialized check the load callbacks use.
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdDisplayed: $networkPlacementId")
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdDisplayed(adType.second, price, network, networkPlacementId, errorCode)
    }

    override fun onAdDisplayFailed(networkPlacementId: String, errorCode: Int, errorMessage: String) {
        println("mediation log: adsSdk: postBid: $networkKey: onAdDisplayFailed: $networkPlacementId")
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // A failed display ends the request the same way a load failure does, then the listener is
        // told.
        pBNetworkModel.destroyRequest(adType.first, false, mutableMapOf(), errorCode)
        networkCallbacks.onAdDisplayFailed(adType.second, networkPlacementId, errorCode, errorMessage)
    }

    override fun onAdClicked(networkPlacementId: String, errorCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdClicked: $networkPlacementId")
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdClicked(adType.second, networkPlacementId, errorCode)
    }

    override fun onAdHidden(networkPlacementId: String, errorCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdHidden: $networkPlacementId")
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // Hiding the ad also destroys its request, so each shown ad is torn down once it closes.
        pBNetworkModel.destroyRequest(adType.first, false, mutableMapOf(), errorCode)
        networkCallbacks.onAdHidden(adType.second, networkPlacementId, errorCode)
    }

    override fun onUserRewarded(networkPlacementId: String, errorCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onUserRewarded: $networkPlacementId")
        val adType = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onUserRewarded(adType.second, networkPlacementId, errorCode)
    }

    fun sendViewRequestTracking(adtype: Int, priority: Int, networkPlacementId: String) {
        networkCallbacks.sendViewRequestTracking(adtype, priority, networkPlacementId)
    }

    // Maps a network placement id to its ad type (1 interstitial, 3 rewarded) and ad unit key; the last matching entry wins
    private fun getAdUnitIdForNetworkPlacement(networkPlacementId: String) : Pair<Int, String>? {
        // A null map gives null and the event is dropped. If keys 1 and 3 both map to "X", the
        // entry iterated later decides the type.
        val adType = pBNetworkModel.placementIdMapForNetwork?.entries?.findLast {
            it.value == networkPlacementId
        }?.run {
            key
        }
        // Any key other than 1 or 3 yields null, which makes every caller drop the event.
        return when(adType) {
            3 -> Pair(3, "pb_rv_adUnit")
            1 -> Pair(1, "pb_it_adUnit")
            else -> null
        }
    }
}
