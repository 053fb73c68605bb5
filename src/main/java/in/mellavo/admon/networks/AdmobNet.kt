/*
 * Adapts the Google Mobile Ads SDK to the NetworkInterface mediation contract for two full-screen
 * slots, interstitial (adType 1) and rewarded (adType 3). A load call first records the request id
 * and floor. On the UI thread it then drops the slot's old ad and asks the SDK to load, returning
 * true before any result. The load callback stores the ad, attaches display and paid-event
 * listeners, and reports onAdLoaded with the floor as revenue. Clicks, paid events, dismissals and
 * show failures are relayed to NetworkCallbackInterface with the slot's current request id. Loads
 * and shows both check that the SDK is initialized first, so initialize must have finished before
 * either can succeed.
 */
package `in`.mellavo.admon.networks

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.adSources.admob.MediationInitCallback
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

/**
 * One instance holds at most one interstitial and one rewarded ad at a time, and a new load of a
 * slot drops that slot's previous ad.
 */
class AdmobNet() : NetworkInterface {
    /**
     * Non-null only between a successful onAdLoaded and the next dismissal, show failure, load
     * failure, reload or destroy. isAdLoaded, isAdActive and showInterstitialAd all test this
     * field as the slot's loaded flag.
     */
    internal var interstitialAd: InterstitialAd? = null
    /**
     * Rewarded counterpart of interstitialAd, set in the rewarded onAdLoaded and cleared by
     * destroyRewardedAd.
     */
    internal var rewardedAd: RewardedAd? = null

    /**
     * Set to the load's floor before the request is sent, and reported unchanged as the revenue in
     * onAdLoaded and by getRevenue. destroy resets it to 0.0, while destroyInterstitialAd leaves
     * it as it is.
     */
    internal var itLoadedRevenue = 0.0
    internal var rvLoadedRevenue = 0.0

    /**
     * Reset to false when a rewarded show is queued and set true only by the SDK's reward
     * listener. It is read at dismissal to decide whether onUserRewarded fires before onAdHidden.
     */
    internal var shouldGrantReward = false

    /**
     * Holds the request id of the most recent load and -1 after destroy; getRequestId returns it.
     */
    var instanceRequestId = -1

    /**
     * The request id of each slot's latest load, -1 after that slot's destroy. Callbacks read
     * their own slot's id when they fire, so events report the latest load of that slot.
     */
    private var itRequestId = -1
    private var rvRequestId = -1

    /**
     * Any adType other than 1 reads the rewarded id, so an unknown type such as 2 reports
     * rvRequestId.
     */
    private fun requestIdFor(adType: Int) = if (adType == 1) itRequestId else rvRequestId

    /**
     * These hold only the most recently built listener objects. The SDK ads keep their own
     * references, so nulling these fields in destroy does not detach listeners already set on an
     * ad.
     */
    private var displayCallbacks: FullScreenContentCallback? = null
    private var interstitialLoadCallbacks: InterstitialAdLoadCallback? = null
    private var rewardedLoadCallbacks: RewardedAdLoadCallback? = null
    private var revenueCallbacks: OnPaidEventListener? = null

    /**
     * Capturing the ad in heldAd lets the queued cleanup detach the old ad's listeners even if a
     * new ad is stored in the field before the UI task runs. It also makes isAdLoaded false from
     * the moment of the call.
     */
    internal fun destroyInterstitialAd() {
        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: destroyInterstitialAd")
        try {
            // The field is cleared at once. runOnUiThread runs the listener cleanup at once on the
            // UI thread and queues it from any other thread.
            val heldAd = interstitialAd
            interstitialAd = null
            AndroidData.context?.runOnUiThread {
                heldAd?.let { ad ->
                    // CRITICAL: Clean up all callbacks before nullifying
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
            }
        } catch (e: Exception) {
            // Any failure during cleanup is logged and never thrown to the caller.
            AdmonMediation.getInstance().admonConfig.logException(e)
            try {
                interstitialAd?.let { ad ->
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
                interstitialAd = null
            } catch (ex: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: Critical cleanup error: ${ex.message}")
            }
        }
    }

    /**
     * Same steps as destroyInterstitialAd for the rewarded slot: the field is cleared at once,
     * listener cleanup runs on the UI thread on the captured ad, and exceptions are logged rather
     * than thrown.
     */
    internal fun destroyRewardedAd() {
        Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: destroyRewardedAd")
        try {
            val heldAd = rewardedAd
            rewardedAd = null
            AndroidData.context?.runOnUiThread {
                heldAd?.let { ad ->
                    // CRITICAL: Clean up all callbacks before nullifying
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            try {
                rewardedAd?.let { ad ->
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
                rewardedAd = null
            } catch (ex: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: Critical cleanup error: ${ex.message}")
            }
        }
    }

    /**
     * Called from each slot's onAdLoaded with adType 1 or 3. The result becomes that ad's
     * fullScreenContentCallback, and displayCallbacks keeps only the latest one built.
     */
    internal fun getDisplayCallbacks(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface, adType: Int): FullScreenContentCallback {
        Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: ${if(adType==1) "interstitial" else "rewarded"}: getDisplayCallbacks: creating display callbacks for placement: $networkPlacementId")
        // Built again on every call, so each ad captures the placement id, networkCallbacks and
        // adType of its own load.
        run {
            displayCallbacks = object : FullScreenContentCallback() {
                override fun onAdImpression() {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: ${if(adType==1) "interstitial" else "rewarded"}: onAdImpression: ad impression recorded for placement: $networkPlacementId")
                }

                override fun onAdClicked() {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: ${if(adType==1) "interstitial" else "rewarded"}: onAdClicked: ad clicked for placement: $networkPlacementId")
                    // The slot's request id is read when the event fires, not when the callback
                    // was built.
                    networkCallbacks.onAdClicked(networkPlacementId, requestIdFor(adType))
                }

                override fun onAdDismissedFullScreenContent() {
                    // Dismissal work runs on a default coroutine, off the SDK's callback thread.
                    // The order is fixed: reward first, then the slot's ad is dropped, then
                    // onAdHidden, so listeners already see the ad as gone when told it is hidden.
                    CoroutineManager.launchDefault {
                        Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: ${if(adType==1) "interstitial" else "rewarded"}: onAdDismissedFullScreenContent: ad dismissed for placement: $networkPlacementId")

                        // Example: if the reward listener set shouldGrantReward before the user
                        // closed a rewarded ad, the sequence is onUserRewarded, destroyRewardedAd,
                        // onAdHidden. A user who closes early gets only the last two.
                        if(adType==3 && shouldGrantReward){
                            networkCallbacks.onUserRewarded(networkPlacementId, requestIdFor(adType))
                        }

                        if (adType == 1) {
                            destroyInterstitialAd()
                        } else {
                            destroyRewardedAd()
                        }
                        networkCallbacks.onAdHidden(networkPlacementId, requestIdFor(adType))
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: ${if(adType==1) "interstitial" else "rewarded"}: onAdFailedToShowFullScreenContent: placement: $networkPlacementId, errorCode: ${adError.code}, errorMessage: ${adError.message}")
                    // A show failure drops the ad before reporting, so isAdLoaded already returns
                    // false when onAdDisplayFailed reaches the mediation layer.
                    if (adType == 1) {
                        destroyInterstitialAd()
                    } else {
                        destroyRewardedAd()
                    }

                    networkCallbacks.onAdDisplayFailed(networkPlacementId, requestIdFor(adType), adError.message)
                }

                // Showing itself is not reported here; onAdDisplayed is sent from the paid-event
                // listener built in getRevenueCallbacks.
                override fun onAdShowedFullScreenContent() {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: ${if(adType==1) "interstitial" else "rewarded"}: onAdShowedFullScreenContent: ad shown successfully for placement: $networkPlacementId")
                }
            }
        }
        return displayCallbacks!!
    }

    /**
     * Rebuilt on every interstitial load, so each load's result is reported with that load's
     * placement id and networkCallbacks.
     */
    private fun getInterstitialLoadCallbacks(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface): InterstitialAdLoadCallback {
        Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: getInterstitialLoadCallbacks: creating callbacks for placement: $networkPlacementId")
        run {
            interstitialLoadCallbacks = object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: onAdFailedToLoad: placement: $networkPlacementId, errorCode: ${adError.code}, errorMessage: ${adError.message}")
                    // A failed load clears the slot before reporting, so it reads as not loaded.
                    // itRequestId is read at failure time.
                    destroyInterstitialAd()
                    networkCallbacks.onAdLoadFailed(networkPlacementId, "am", adError.message, itRequestId)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: onAdLoaded: ad loaded successfully for placement: $networkPlacementId")
                    // The ad is stored before listeners are attached and before onAdLoaded is
                    // sent, so a show requested from inside onAdLoaded finds it.
                    this@AdmobNet.interstitialAd = interstitialAd
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: onAdLoaded: ad instance assigned")

                    // Now set callbacks AFTER ad is stored
                    this@AdmobNet.interstitialAd?.fullScreenContentCallback =
                        getDisplayCallbacks(networkPlacementId, networkCallbacks, 1)
                    this@AdmobNet.interstitialAd?.onPaidEventListener =
                        getRevenueCallbacks(networkPlacementId, networkCallbacks, 1)
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: onAdLoaded: display callbacks attached")

                    // Creative id and network name come from the ad's response info. The revenue
                    // passed is the floor stored at load time, not a value returned by the SDK.
                    val adInfo = AdmobFunctionality.getAdInfoFromAdObj(this@AdmobNet.interstitialAd?.responseInfo)
                    networkCallbacks.onAdLoaded(networkPlacementId, itLoadedRevenue, "am", adInfo.creativeId, adInfo.networkName)
                }
            }
        }
        return interstitialLoadCallbacks!!
    }

    /**
     * Used for both slots; the listener converts the SDK's micro-unit value to whole units and
     * reports it as a display. Example: valueMicros 250000 becomes 0.25 in onAdDisplayed.
     */
    internal fun getRevenueCallbacks(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface, adType: Int): OnPaidEventListener {
        run {
            // Built again on every call, so the adType in the log is the one of this ad.
            revenueCallbacks = OnPaidEventListener { adValue ->
                Logger.d("mediation log: adsSdk: multiMediation: adRevenueReceived for adType: ${adType}")
                Logger.d("mediation log: adsSdk: multiMediation: adRevenueReceived value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}")
                // Each paid event produces one onAdDisplayed; in this class, an ad that gets no
                // paid event gets no display report.
                networkCallbacks.onAdDisplayed(networkPlacementId, adValue.valueMicros.toDouble() / 1000000.0, "am", requestIdFor(adType))
            }
        }
        return revenueCallbacks!!
    }

    /**
     * The listener is created once and reused on later rewarded loads until destroy(3) sets
     * rewardedLoadCallbacks back to null.
     */
    private fun getRewardedLoadCallbacks(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface): RewardedAdLoadCallback {
        if (rewardedLoadCallbacks == null) {
            rewardedLoadCallbacks = object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: onAdFailedToLoad: placement: $networkPlacementId, errorCode: ${adError.code}, errorMessage: ${adError.message}")
                    destroyRewardedAd()
                    networkCallbacks.onAdLoadFailed(networkPlacementId, "am", adError.message, rvRequestId)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: onAdLoaded: ad loaded successfully for placement: $networkPlacementId")
                    // Stored before listeners and onAdLoaded so a show from inside onAdLoaded
                    // finds it. adType 3 makes the dismissal handler check shouldGrantReward.
                    this@AdmobNet.rewardedAd = rewardedAd
                    // Set callbacks immediately after assignment
                    this@AdmobNet.rewardedAd?.fullScreenContentCallback =
                        getDisplayCallbacks(networkPlacementId, networkCallbacks, 3)
                    this@AdmobNet.rewardedAd?.onPaidEventListener =
                        getRevenueCallbacks(networkPlacementId, networkCallbacks, 3)

                    val adInfo = AdmobFunctionality.getAdInfoFromAdObj(this@AdmobNet.rewardedAd?.responseInfo)
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: onAdLoaded: adInfo retrieved - creativeId: ${adInfo.creativeId}:::: ${adInfo.networkName}")
                    networkCallbacks.onAdLoaded(networkPlacementId, rvLoadedRevenue, "am", adInfo.creativeId, adInfo.networkName)
                }
            }
        }
        return rewardedLoadCallbacks!!
    }

    /**
     * Returns the id of whichever slot loaded last, or -1 after any destroy; it is not a per-slot
     * id.
     */
    override fun getRequestId(): Int {
        return instanceRequestId
    }

    /**
     * Clears only the named slot's ad, load listener, floor revenue and request id. Other adType
     * values touch neither slot. Exceptions are logged, never thrown.
     */
    override fun destroy(adType: Int) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: destroy: called for adType: $adType")
            if (adType == 1) {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: destroy: destroying interstitial ad")
                destroyInterstitialAd()
                interstitialLoadCallbacks = null
                itLoadedRevenue = 0.0
                itRequestId = -1
            } else if (adType == 3) {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: destroy: destroying rewarded ad")
                destroyRewardedAd()
                rewardedLoadCallbacks = null
                rvLoadedRevenue = 0.0
                rvRequestId = -1
            }
            displayCallbacks = null //this is common callbacks for interstitial and rewarded so we should clean this in the end only.
            // -1 marks no active request. It is reset for any adType, including unknown ones; the
            // other slot keeps its own id.
            instanceRequestId = -1
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Returns the floor recorded by the slot's latest load, for example 0.5 after
     * loadInterstitialAd with floor 0.5. It returns 0.0 after destroy or for unknown types.
     */
    override fun getRevenue(adType: Int): Double {
        val revenue = when (adType) {
            1 -> {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: getRevenue: interstitial: $itLoadedRevenue")
                itLoadedRevenue
            }
            3 -> {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: getRevenue: rewarded: $rvLoadedRevenue")
                rvLoadedRevenue
            }
            else -> {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: getRevenue: unknown adType: $adType")
                0.0
            }
        }
        return revenue
    }

    override fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            // Returns true both when already initialized and when initialization has only been
            // started. onSdkInitialized("am") fires immediately in the first case and later in the
            // second.
            if (AdmobFunctionality.isAdmobInitialized()) {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: initialize: already initialized")
                // Admob is already initialized.
                networkCallbacks.onSdkInitialized("am")
                return true
            }

            // Consent status from the config is passed on before initialization is started. An
            // exception at any step is logged and makes the method return false.
            AdmobFunctionality.setConsentStatus(AdmonMediation.getInstance().admonConfig.userConsentStatus)
            Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: initialize: initializing now")
            AdmobAds.admobFunctionality.initializeGoogleSdk(object : MediationInitCallback {
                override fun onInitialized() {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: initialize: onInitialized")
                    networkCallbacks.onSdkInitialized("am")
                }
            })

            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    /**
     * Same test as isAdLoaded: the ad field for type 1 or 3 is non-null.
     */
    override fun isAdActive(adType: Int): Boolean {
        var isActive = false
        isActive = when (adType) {
            1 -> interstitialAd != null
            3 -> rewardedAd != null
            else -> {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: isAdActive: unknown adType: $adType")
                false
            }
        }
        return isActive
    }

    /**
     * True only while the slot holds an ad. Because the destroy helpers null the field at once,
     * this turns false as soon as one of them runs.
     */
    override fun isAdLoaded(adType: Int): Boolean {
        try {
            val isLoaded = when (adType) {
                1 -> interstitialAd != null
                3 -> rewardedAd != null
                else -> {
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: isAdLoaded: unknown adType: $adType")
                    false
                }
            }
            return isLoaded
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    override fun loadBannerAd(networkPlacementId: String): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Returns true once the load is queued on the UI thread; the outcome arrives later through
     * onAdLoaded or onAdLoadFailed. It returns false without loading if the SDK is not initialized
     * or no context is set.
     */
    override fun loadInterstitialAd(networkPlacementId: String, floor: Double, instanceRequestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: load: starting with placementId: $networkPlacementId, floor: $floor, requestId: $instanceRequestId")
            if (!AdmobFunctionality.isAdmobInitialized()) {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: load: SDK not initialized, returning")
                return false
            }

            try {
                val context = AndroidData.context ?: return false
                // Both ids are set before the UI task is queued, so callbacks that fire afterwards
                // report this request's id.
                this.instanceRequestId = instanceRequestId
                itRequestId = instanceRequestId
                context.runOnUiThread {
                    // The floor is scaled by 1000 and passed as text; for example, floor 0.5
                    // becomes "500.0".
                    val request = AdmobFunctionality.createAdRequestWithConsentParams((1000 * floor).toString(), networkPlacementId).build()

                    // Clean up previous ad
                    destroyInterstitialAd()
                    // Recorded as this load's revenue, which getRevenue returns and onAdLoaded
                    // sends.
                    itLoadedRevenue = floor

                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: load: sending load request to $networkPlacementId")
                    InterstitialAd.load(context, networkPlacementId, request, getInterstitialLoadCallbacks(networkPlacementId, networkCallbacks))
                }
                return true
            } catch (e: Exception) {
                // Reached when queueing the task throws, or, when already on the UI thread, when
                // running the load step throws. The slot is cleared and false returned.
                destroyInterstitialAd()
                AdmonMediation.getInstance().admonConfig.logException(e)
                return false
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    /**
     * Same flow as loadInterstitialAd for the rewarded slot, using rvRequestId, rvLoadedRevenue
     * and RewardedAd.load.
     */
    override fun loadRewardedAd(networkPlacementId: String, floor: Double, instanceRequestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: load: starting with placementId: $networkPlacementId, floor: $floor, requestId: $instanceRequestId")
            if (!AdmobFunctionality.isAdmobInitialized()) {
                return false
            }

            try {
                val context = AndroidData.context ?: return false
                this.instanceRequestId = instanceRequestId
                rvRequestId = instanceRequestId
                context.runOnUiThread {
                    val bidAdRequestBuilder = AdmobFunctionality.createAdRequestWithConsentParams((1000 * floor).toString(), networkPlacementId)
                    val request = bidAdRequestBuilder.build()

                    // Clean up previous ad
                    destroyRewardedAd()

                    rvLoadedRevenue = floor
                    Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: load: sending load request")
                    RewardedAd.load(context, networkPlacementId, request, getRewardedLoadCallbacks(networkPlacementId, networkCallbacks))
                }
                return true
            } catch (e: Exception) {
                destroyRewardedAd()
                AdmonMediation.getInstance().admonConfig.logException(e)
                return false
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }

    }

    /**
     * Only logs; nothing is sent to the SDK.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: sendLossNotif: adType: $adType, winnerNetwork: $winnerNetwork, revenue: $revenue (Loss notification not available for Admob)")
    }

    override fun showBannerAd(networkPlacementId: String): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Returns true once the show is queued. A failure to present is reported later through
     * onAdFailedToShowFullScreenContent, not by this return value.
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: interstitial: show: starting with placementId: $networkPlacementId")
            val isInitialised = AdmobFunctionality.isAdmobInitialized()
            if (!isInitialised) {
                return false
            }

            if (interstitialAd == null) {
                return false
            }

            val context = AndroidData.context ?: return false

            context.runOnUiThread {
                // The ?. re-check covers the field being cleared between the null check above and
                // this UI task running.
                interstitialAd?.show(context)
            }
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }

    }

    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: show: starting with placementId: $networkPlacementId")
            val isInitialised = AdmobFunctionality.isAdmobInitialized()
            if (!isInitialised) {
                return false
            }

            if (rewardedAd == null) {
                Logger.d("mediation log: adsSdk: multiMediation: PbAdmob: rewarded: show: rewardedAd is null, returning")
                return false
            }

            val context = AndroidData.context ?: return false

            shouldGrantReward = false //setting it false so that if user will get reward only if he finishes ad completely.
            context.runOnUiThread {
                // The reward lambda only sets the flag; the reward itself is reported at
                // dismissal, just before onAdHidden.
                rewardedAd?.show(context) { rewardItem ->
                    shouldGrantReward = true
                }
            }
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    /**
     * Lets callers check SDK initialization without an AdmobNet instance.
     */
    companion object {
        fun isInitialized(): Boolean {
            return AdmobFunctionality.isAdmobInitialized()
        }
    }
}
