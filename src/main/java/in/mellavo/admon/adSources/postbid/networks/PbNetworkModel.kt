/*
 * Wraps one post-bid ad network, chosen by a short key, and drives interstitial (ad type 1) and
 * rewarded (ad type 3) loads, shows, loss notices and destroys for it. Each model holds a primary
 * network object and, when the primary already holds a loaded ad of the requested type, a lazily
 * created second object, so up to two ads of one type can be held at once. Placement ids come from
 * per-network tables in PostBidConstants, looked up first by the config's gid and then by ad type.
 * Every network call receives the shared PbNetworkCallbacks, and tracking is keyed by each
 * object's requestId.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.networks.AdmobNet
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.networks.NetworkInterface
import `in`.mellavo.admon.networks.requestId
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class PbNetworkModel : PbNetworkInterface {

    /**
     * Factory state shared by every model: each create call replaces the shared callbacks, so the
     * companion field always refers to the most recently created model's callbacks.
     */
    companion object {
        /**
         * Accessing this before the first create call throws, because it is lateinit.
         */
        lateinit var callbacks : PbNetworkCallbacks

        /**
         * Order matters: the callbacks are built first because the constructor needs them, and
         * only then is the finished model handed back to the callbacks under the same key.
         */
        fun create(callbackInterface : PbAdModel.NetworkCallbacks, networkKey: String): PbNetworkModel {
            callbacks = PbNetworkCallbacks(callbackInterface)
            val networkModel = PbNetworkModel(callbacks, networkKey)
            callbacks.setNetworkInstance(networkModel, networkKey)
            return networkModel
        }
    }

    // network key
    private var networkKey = ""

    // instance for the primary network
    private var primaryNetworkInstance : NetworkInterface? = null
    /**
     * Created only on a load request made while the primary already holds a loaded ad of that
     * type; nothing in this class resets it to null.
     */
    private var secondNetworkInstance : NetworkInterface? = null

    // is interstitial request active
    private var isItReqActive = false
    private var isRvReqActive = false

    /**
     * Set only through setSdkInitialized; it is public, so other code can also read or reset it.
     */
    var sdkInitCallbackSent = false
    private var pbNetworkCallbacks: PbNetworkCallbacks

    /**
     * Private, so instances come only from create; the primary object is built at once from the
     * key, and stays null for an unknown key.
     */
    private constructor(callbackInterface: PbNetworkCallbacks, key : String) {
        networkKey = key
        pbNetworkCallbacks = callbackInterface
        primaryNetworkInstance = getNetworkObjectForKey()
    }



    /**
     * These setters are the only way the active flags go back to false, since the load methods
     * only ever set them to true.
     */
    var itReqActive: Boolean
        get() = isItReqActive
        set(active) {
            isItReqActive = active
        }

    var rvReqActive: Boolean
        get() = isRvReqActive
        set(active) {
            isRvReqActive = active
        }

    fun setSdkInitialized() {
        sdkInitCallbackSent = true
    }





    /**
     * Maps "am", "im" and "bd" to their network objects; any other key, or an exception while
     * constructing one, yields null.
     */
    private fun getNetworkObjectForKey(): NetworkInterface? {
        try {
            when(networkKey){
                "am" -> {
                    return AdmobNet()
                }
                "im" -> {
                    return InmobiNet()
                }
                "bd" -> {
                    return BidmachineNet()
                }
            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return null
    }


    /**
     * Only the primary object is initialized here, with the callbacks as its listener; for an
     * unknown key nothing happens.
     */
    fun initialize() {
       primaryNetworkInstance?.initialize(pbNetworkCallbacks)
    }

    /**
     * Returns null when the network has no table, the gid has no entry, or the ad type is missing.
     */
    private fun getNetworkPlacementIdForAdType(adType: Int): String? {
        val placementIDMap = getPlacementIdMapForNetwork()
        return placementIDMap?.get(adType)
    }

    /**
     * The gid is read on every call, so a config change is picked up by the next lookup.
     */
    fun getPlacementIdMapForNetwork(): Map<Int, String>? {
        val gid = AdmonMediation.getInstance().admonConfig.gid
        when(networkKey){
            "am" -> {
                return PostBidConstants.PB_ADMOB_PLACEMENT_ID[gid]
            }
            "im" -> {
                return PostBidConstants.PB_INMOBI_PLACEMENT_ID[gid]
            }
            "bd" -> {
                return PostBidConstants.PB_BIDMACHINE_PLACEMENT_ID[gid]
            }
        }
        return null
    }
    /**
     * A renamed JVM getter is needed because the default getter for this property would have the
     * same JVM signature as getPlacementIdMapForNetwork.
     */
    @get:JvmName("placementIdMapForNetworkValue")
    val placementIdMapForNetwork: Map<Int, String>? get() = getPlacementIdMapForNetwork()







    /**
     * Only types 1 and 3 keep a flag; any other ad type reports false.
     */
    override fun isRequestActive(adType: Int): Boolean {
        when (adType) {
            1 -> {
                return isItReqActive
            }

            3 -> {
                return isRvReqActive
            }
        }
        return false
    }


    /**
     * Returns true only when the chosen network object accepted the load. Failures such as a
     * missing object, a blank placement id, or an exception are logged and return false without
     * touching the active flag.
     */
    override fun sendInterLoadRequest(floor: Double, adType: Int): Boolean {
        try {
            if(primaryNetworkInstance == null){
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: load: primary ad object is null, returning..")
                return false
            }

            // The placement id is always looked up for type 1, while the adType argument is only
            // forwarded to the network.
            val placementID = getNetworkPlacementIdForAdType(1)
            if(placementID == null || placementID.isBlank()){
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: load: invalid network placement id, returning..")
                return false
            }

            var sentLoadRequest = false
            // If the primary already holds a loaded interstitial, the new request goes to the
            // second object so the loaded ad is kept. For example, primary loaded leads to the
            // second object being created if needed, and it gets the load.
            if(primaryNetworkInstance!!.isAdLoaded(1)){

                // create second network instance if not already exist and send ad load request to it
                if(secondNetworkInstance == null){
                    Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: Creating second instance.")
                    secondNetworkInstance = getNetworkObjectForKey()
                }
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: Sending load request to second instance.")
                sentLoadRequest = secondNetworkInstance!!.loadInterstitialAd(placementID, floor, adType, pbNetworkCallbacks)
            }
            else{
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: sending load request on primary instance")
                sentLoadRequest = primaryNetworkInstance!!.loadInterstitialAd(placementID, floor, adType, pbNetworkCallbacks)
            }

            // The active flag is set only when the network accepted the request. Nothing here
            // clears it except itReqActive.
            if(sentLoadRequest){
                isItReqActive = true
            }
            return sentLoadRequest
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: Exception in sending load request: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }


    /**
     * Same flow as sendInterLoadRequest, but for rewarded type 3: the primary is used unless it
     * already holds a loaded rewarded ad, and isRvReqActive is set only when the load is accepted.
     */
    override fun sendRewardedLoadRequest(floor: Double, adType: Int): Boolean {
        try {
            if(primaryNetworkInstance == null){
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val placementID = getNetworkPlacementIdForAdType(3)
            if(placementID == null || placementID.isBlank()){
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            var sentLoadRequest = false
            // A loaded rewarded ad on the primary sends this load to the second object, which is
            // created on first use.
            if(primaryNetworkInstance!!.isAdLoaded(3)){

                // create second network instance if not already exist and send ad load request to it
                if(secondNetworkInstance == null){
                    Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: Creating second instance.")
                    secondNetworkInstance = getNetworkObjectForKey()
                }
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: Sending load request to second instance.")
                sentLoadRequest = secondNetworkInstance!!.loadRewardedAd(placementID, floor, adType, pbNetworkCallbacks)
            }
            else{
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: sending load request on primary instance")
                sentLoadRequest = primaryNetworkInstance!!.loadRewardedAd(placementID, floor, adType, pbNetworkCallbacks)
            }

             // The active flag is set only when the network accepted the request. Nothing here
             // clears it except rvReqActive.
             if(sentLoadRequest){
                isRvReqActive = true
            }
            return sentLoadRequest
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: Exception in sending load request: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    /**
     * Shows from the primary if it has a loaded interstitial, otherwise from the second object.
     * When neither holds one, it returns false and sends no tracking.
     */
    override fun sendInterShowRequest(): Boolean {
        try {
            if(primaryNetworkInstance == null){
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val placementID = getNetworkPlacementIdForAdType(1)
            if(placementID == null || placementID.isBlank()){
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            var sentShowRequest = false
            // View tracking is sent with the requestId of the object asked to show, whatever the
            // show call returned.
            if(primaryNetworkInstance!!.isAdLoaded(1)){
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: sending request to primary instance.")
                sentShowRequest = primaryNetworkInstance!!.showInterstitialAd(placementID)

                // send ad view request tracking
                pbNetworkCallbacks.sendViewRequestTracking(primaryNetworkInstance!!.requestId, 1, placementID)
            }
            else if(secondNetworkInstance != null && secondNetworkInstance!!.isAdLoaded(1)){
                // ad is loaded on second instance, send show request to it
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: sending request to second instance.")
                sentShowRequest = secondNetworkInstance!!.showInterstitialAd(placementID)

                // send ad view request tracking
                pbNetworkCallbacks.sendViewRequestTracking(secondNetworkInstance!!.requestId, 1, placementID)
            }

            return sentShowRequest
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }


    /**
     * Mirror of sendInterShowRequest for type 3: the primary is preferred, then the second object,
     * and view tracking goes with the requestId of the object that was asked.
     */
    override fun sendRewardedShowRequest(): Boolean {
        try {
            if(primaryNetworkInstance == null){
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val placementID = getNetworkPlacementIdForAdType(3)
            if(placementID == null || placementID.isBlank()){
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            var sentShowRequest = false
            if(primaryNetworkInstance!!.isAdLoaded(3)){
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: sending request to primary instance.")
                sentShowRequest = primaryNetworkInstance!!.showRewardedAd(placementID)

                // send ad view request tracking
                pbNetworkCallbacks.sendViewRequestTracking(primaryNetworkInstance!!.requestId, 3, placementID)
            }
            else if(secondNetworkInstance != null && secondNetworkInstance!!.isAdLoaded(3)){
                // ad is loaded on second instance, send show request to it
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: sending request to second instance.")
                sentShowRequest = secondNetworkInstance!!.showRewardedAd(placementID)

                // send ad view request tracking
                pbNetworkCallbacks.sendViewRequestTracking(secondNetworkInstance!!.requestId, 3, placementID)
            }

            return sentShowRequest
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }



    /**
     * Picks the loaded object that should be given up. With a single loaded object it is that one.
     * With both loaded, the lower-revenue one is chosen. It returns null when nothing of this type
     * is loaded.
     */
    private fun getInstanceToDestroy(adType: Int) : NetworkInterface? {

        if(primaryNetworkInstance == null) return null
        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: Getting instance to destroy.")
        if(secondNetworkInstance == null){
            if(primaryNetworkInstance!!.isAdLoaded(adType)) return primaryNetworkInstance
            else return null
        }

        val isPrimaryAdLoaded = primaryNetworkInstance!!.isAdLoaded(adType)
        val isSecondaryAdLoaded = secondNetworkInstance!!.isAdLoaded(adType)
        if(isPrimaryAdLoaded && isSecondaryAdLoaded){
            // Example: primary revenue 0.004 and second 0.002 returns the second; equal revenues,
            // such as 0.002 each, return the primary.
            if(primaryNetworkInstance!!.getRevenue(adType) > secondNetworkInstance!!.getRevenue(adType))
                return secondNetworkInstance
            else
                return primaryNetworkInstance
        }
        else if(isPrimaryAdLoaded){
            return primaryNetworkInstance
        }
        else if(isSecondaryAdLoaded){
            return secondNetworkInstance
        }

        return null
    }




    /**
     * Tells the losing object who won, then destroys it with tracking. It returns false when there
     * is no primary, no loaded object, or the destroy fails. trackingData is filled in place by
     * destroyRequest.
     */
    override fun sendLossNotifAndDestroy(
        adType: Int, winnerNetwork: String,
        winnerCpm: Double, trackingData: MutableMap<String, String>
    ): Boolean {
        if(primaryNetworkInstance == null) return false

        println("mediation log: adsSdk: postBid: $adType: $networkKey: sending loss notification to network.")
        val instanceToDestroy = getInstanceToDestroy(adType) ?: return false

        val networkNameForKey = MediationUtil.getNetworkNameForKey(winnerNetwork)
        // When the winning key equals this network's own key, the winner is reported as "applovin"
        // rather than by the name MediationUtil maps it to.
        val finalWinningNetworkKey = if (winnerNetwork == networkKey) "applovin" else networkNameForKey
        instanceToDestroy.sendLossNotif(adType, finalWinningNetworkKey, winnerCpm)

        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: destroying request.")
        // Passing true for secondPriority makes destroyRequest add the network, CPM and requestId
        // to trackingData and send "destroy" tracking.
        return destroyRequest(adType, true, trackingData, instanceToDestroy.requestId)
    }


    /**
     * Destroys nothing itself: it only reports a "request_timeout" load failure for the given
     * requestId through the callbacks, and exits quietly when there is no primary or no placement
     * id.
     */
    override fun terminateRequest(adType: Int, requestId: Int) {
        if(primaryNetworkInstance == null) return

        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: Terminating live request.")
        val placementID = getNetworkPlacementIdForAdType(adType)
        if(placementID == null || placementID.isBlank()) return

        // send ad load failed callback
        pbNetworkCallbacks.onAdLoadFailed(placementID, networkKey, "request_timeout", requestId)
    }


    /**
     * Destroys whichever object's requestId matches, checking the primary first. An unmatched id,
     * a missing primary, or an exception returns false.
     */
    fun destroyRequest(adType: Int, secondPriority: Boolean,
                       errorData: MutableMap<String, String>, requestId: Int): Boolean {
        try {
            if(primaryNetworkInstance == null) return false

            var destroyInstance: NetworkInterface?
            if(primaryNetworkInstance!!.requestId == requestId) destroyInstance = primaryNetworkInstance
            else if(secondNetworkInstance != null && secondNetworkInstance!!.requestId == requestId) destroyInstance = secondNetworkInstance
            else {
                return false
            }
            if(destroyInstance == null) return false

            if(secondPriority){
                errorData["network"] = networkKey
                // Revenue is scaled by 1000 before formatting, so 0.0025 is recorded as 2.5
                // without scientific notation.
                errorData["current_used_cpm"] =
                    MediationUtil.toNonScientificString(destroyInstance.getRevenue(adType) * 1000)
                errorData["requestId"] = destroyInstance.requestId.toString()

                PostBidAds.sendPostBidTracking("destroy", adType, errorData)
            }

            // The object is destroyed for this ad type but stays referenced in its field, so later
            // loads can reuse it.
            destroyInstance.destroy(adType)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
        return true
    }
}
