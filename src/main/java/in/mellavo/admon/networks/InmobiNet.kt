/*
 * Adapts the InMobi SDK to the mediation layer's NetworkInterface for interstitial and rewarded
 * ads, where adType 1 drives the interstitial fields and 3 the rewarded ones. initialize starts
 * the SDK, the load methods build an InMobiInterstitial on the UI thread while blocking the caller
 * until it is built, and the show methods likewise wait for the UI thread to show a ready ad. Each
 * load records its request id both in the shared instanceRequestId and in that type's own id. Each
 * load also creates a fresh listener that carries the caller's NetworkCallbackInterface, and
 * destroy detaches it so later SDK events stop reaching those callbacks. Banners are not served:
 * both banner methods return false.
 */
package `in`.mellavo.admon.networks

import android.util.Log
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

class InmobiNet: NetworkInterface {

    /**
     * Volatile because these ads are assigned inside runOnUiThread blocks but read back on
     * whichever thread calls isAdActive or isAdLoaded.
     */
    @Volatile
    internal var interstitialAd: InMobiInterstitial? = null
    @Volatile
    internal var rewardedAd: InMobiInterstitial? = null

    /**
     * Kept so that destroy can null the callbacks of the listener attached to the current ad.
     */
    private var interstitialListener: ImInterstitialListener? = null
    private var rewardedListener: ImRewardedListener? = null

    /**
     * Only reset to 0.0 here, in destroy; getRevenue reports these values by ad type.
     */
    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0

    /**
     * Shared by both ad types and returned by getRequestId, so it holds the id of whichever load
     * ran last, interstitial or rewarded.
     */
    var instanceRequestId: Int = -1

    /**
     * Each ad type's own request id, which its listener reports; -1 after that type's destroy.
     */
    var itRequestId: Int = -1
    var rvRequestId: Int = -1

    companion object {
        fun isInitialized(): Boolean {
            return InMobiSdk.isSDKInitialized()
        }
    }

    /**
     * Builds the consent JSON from the stored userConsentStatus and, as a side effect on every
     * call, sets InMobi's do-not-sell flag to its negation, so false consent turns do-not-sell on;
     * a JSONException is only logged and the object returned may then be empty.
     */
    private fun getConsentObject(): JSONObject {

        val consentObject = JSONObject()

        try {
            val userConsentStatus = AdmonMediation.getInstance().admonConfig.userConsentStatus
            consentObject.put(
                "partner_gdpr_consent_available",
                userConsentStatus
            )
            InMobiPrivacyCompliance.setDoNotSell(!userConsentStatus)
        } catch (e: JSONException) {
            Log.d("mediation log: adsSdk: ", "mediation log: max: customAdapter: external inmobi: failed to create consent JSON object: $e")
        }
        return consentObject

    }

    /**
     * Replaces the stored listener on every load, so only the newest listener is the one destroy
     * can detach.
     */
    internal fun getInterstitialListener(impressionId: String, nci: NetworkCallbackInterface): ImInterstitialListener{
        interstitialListener = ImInterstitialListener(this, impressionId)
        interstitialListener!!.setCallbacks(nci)
        return interstitialListener!!
    }

    internal fun getRewardedListener(impressionId: String, nci: NetworkCallbackInterface): ImRewardedListener{
        rewardedListener = ImRewardedListener(this, impressionId)
        rewardedListener!!.setCallbacks(nci)
        return rewardedListener!!
    }

    /**
     * Types other than 1 or 3 clear nothing type-specific but still reset instanceRequestId.
     */
    override fun destroy(adType: Int){
        try {
            when(adType){
                1 -> {
                    Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: Destroying Ad.")
                    interstitialListener?.setCallbacks(null)
                    interstitialListener = null
                    interstitialAd = null
                    itLoadedRevenue = 0.0
                    itRequestId = -1
                }
                3 -> {
                    Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: Destroying Ad.")
                    rewardedListener?.setCallbacks(null)
                    rewardedListener = null
                    rewardedAd = null
                    rvLoadedRevenue = 0.0
                    rvRequestId = -1
                }
            }
            // This runs for either ad type, so destroying one type also clears the shared request
            // id; the other type's own id, which its listener reports, stays.
            instanceRequestId = -1
        }catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun getRequestId(): Int{
        return instanceRequestId
    }

    override fun getRevenue(adType: Int): Double{
        return when(adType){
            1 -> itLoadedRevenue
            3 -> rvLoadedRevenue
            else -> 0.0
        }
    }

    /**
     * Returns true once init has been started, not once it has finished; onSdkInitialized fires
     * later from the listener on success, and on failure only a log line is written, so the caller
     * receives no callback at all.
     */
    override fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            // When the SDK is already up, the callback fires synchronously before returning.
            if(InMobiSdk.isSDKInitialized()){
                Logger.d("mediation log: adsSdk: postBid: Inmobi: already initialized")
                networkCallbacks.onSdkInitialized("im")
                return true
            }

            Logger.d("mediation log: adsSdk: postBid: Inmobi: initializing now")

            InMobiSdk.init(
                AndroidData.getContext(),
                "YOUR_INMOBI_ACCOUNT_ID",
                getConsentObject(),
                object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        when {
                            error != null -> {
                                Logger.d("mediation log: adsSdk: postBid: Inmobi: Initializing failed")
                            }
                            else -> {
                                Logger.d("mediation log: adsSdk: postBid: Inmobi: Initializing success")
                                networkCallbacks.onSdkInitialized("im")
                            }
                        }
                    }
                }
            )

            return true

        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }

    /**
     * Reports only that an ad object exists for the type (a load was issued and destroy has not
     * run since), whereas isAdLoaded also requires isReady.
     */
    override fun isAdActive(adType: Int): Boolean{
        when(adType){
            1 -> {
                if(interstitialAd != null) return true
            }
            3 -> {
                if(rewardedAd != null) return true
            }
        }
        return false
    }

    override fun isAdLoaded(adType: Int): Boolean{
        try {
            when(adType){
                1 -> {
                    return interstitialAd != null && interstitialAd!!.isReady()
                }
                3 -> {
                    return rewardedAd != null && rewardedAd!!.isReady()
                }
            }
        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    override fun loadBannerAd(networkPlacementId: String): Boolean{
        return false
    }

    /**
     * Returns true as soon as the load call has been issued on the UI thread; whether an ad
     * actually arrives is reported through the listener and checked later with isAdLoaded.
     */
    override fun loadInterstitialAd(networkPlacementId: String, floor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean{

        try {

            if(!InMobiSdk.isSDKInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: load: SDK not initialized, returning")
                return false
            }

            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: load: sending load call.")
            instanceRequestId = requestId
            itRequestId = requestId

            // Consent is sent again on each load, so a change to userConsentStatus after init is
            // passed to the SDK before this request.
            InMobiSdk.setPartnerGDPRConsent(getConsentObject())

            val extras = HashMap<String, String>()
            // The floor is scaled by 1000 before formatting; for example a floor of 0.0025 becomes
            // 2.5.
            extras["floor_price"] = MediationUtil.toNonScientificString(floor * 1000)
            extras["auction_type"] = "2"

            // runBlocking holds the calling thread until the UI block resumes the continuation, so
            // the ad object and listener exist when this method returns; Activity.runOnUiThread
            // runs the block at once when already on the UI thread.
            runBlocking {

                suspendCancellableCoroutine<Unit> { continuation ->

                    AndroidData.getContext()?.runOnUiThread {

                        try {
                            // A non-numeric placement id makes toLong throw here, which is
                            // rethrown through the continuation, logged by the outer catch, and
                            // turns into a false return.
                            interstitialAd = InMobiInterstitial(
                                AndroidData.getContext()!!,
                                networkPlacementId.toLong(),
                                getInterstitialListener(networkPlacementId, networkCallbacks)
                            )

                            interstitialAd!!.setExtras(extras)
                            interstitialAd!!.load()

                            continuation.resume(Unit)
                        } catch (e: Exception) {
                            continuation.resumeWithException(e)
                        }
                    } ?: continuation.resumeWithException(IllegalStateException("No activity context"))
                }
            }

            return true

        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }

    /**
     * Mirrors loadInterstitialAd but fills the rewarded fields and listener; InMobi uses the same
     * InMobiInterstitial class for rewarded placements.
     */
    override fun loadRewardedAd(networkPlacementId: String, floor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean{
        try {

            if(!InMobiSdk.isSDKInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: load: SDK not initialized, returning")
                return false
            }

            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: load: sending load call. with request floor $floor")
            instanceRequestId = requestId
            rvRequestId = requestId

            InMobiSdk.setPartnerGDPRConsent(getConsentObject())


            val extras = HashMap<String, String>()
            extras["floor_price"] = MediationUtil.toNonScientificString(floor * 1000)
            extras["auction_type"] = "2"

            runBlocking {

                suspendCancellableCoroutine<Unit> { continuation ->

                    AndroidData.getContext()?.runOnUiThread {

                        try {
                            rewardedAd = InMobiInterstitial (
                                AndroidData.getContext()!!,
                                networkPlacementId.toLong(),
                                getRewardedListener(networkPlacementId, networkCallbacks)
                            )

                            rewardedAd!!.setExtras(extras)
                            rewardedAd!!.load()

                            continuation.resume(Unit)
                        } catch (e: Exception) {
                            continuation.resumeWithException(e)
                        }
                    } ?: continuation.resumeWithException(IllegalStateException("No activity context"))
                }
            }

            return true

        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }

    /**
     * Only logs; nothing is reported to InMobi about the winning network or CPM.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, winnerCpm: Double){
        Logger.d("mediation log: adsSdk: postBid: Inmobi: sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")
        return
    }

    override fun showBannerAd(networkPlacementId: String): Boolean{
        return false
    }

    /**
     * Blocks until the UI thread has checked readiness and called show; false means the SDK was
     * not initialized, no Activity was available, or the ad was missing or not ready.
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean{

        try {

            if(!InMobiSdk.isSDKInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: show: SDK not initialized, returning")
                return false
            }

            Logger.d("mediation log: adsSdk: postBid: Inmobi: interstitial: show: sending show call.")

            var success = false

            runBlocking {

                suspendCancellableCoroutine<Unit> { continuation ->

                    AndroidData.getContext()?.runOnUiThread {

                        if(interstitialAd != null && interstitialAd!!.isReady()){
                            interstitialAd!!.show()
                            // Written on the UI thread and read after runBlocking returns;
                            // resuming the continuation makes this write visible to the waiting
                            // thread.
                            success = true
                        }

                        continuation.resume(Unit)
                    } ?: continuation.resume(Unit)
                }
            }

            if(success) return true

        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }

    /**
     * Same flow as showInterstitialAd, applied to rewardedAd.
     */
    override fun showRewardedAd(networkPlacementId: String): Boolean{

        try {

            if(!InMobiSdk.isSDKInitialized()) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: show: SDK not initialized, returning")
                return false
            }

            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: show: sending show call.")

            var success = false

            runBlocking {

                suspendCancellableCoroutine<Unit> { continuation ->

                    AndroidData.getContext()?.runOnUiThread {

                        if(rewardedAd != null && rewardedAd!!.isReady()){
                            rewardedAd!!.show()
                            success = true
                        }

                        continuation.resume(Unit)
                    } ?: continuation.resume(Unit)
                }
            }
            if(success) return true

        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }
}
