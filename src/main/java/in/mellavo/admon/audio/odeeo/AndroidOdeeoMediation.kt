/*
 * Holds process-wide Odeeo SDK setup and consent state. initialize registers a listener and then,
 * on an IO coroutine, posts OdeeoSDK.initialize to the UI thread, but only if a consent choice was
 * recorded and the key is valid. The success callback sets isInitialized, passes user identifiers
 * to the SDK and notifies OdeeoAds. So grantConsent or revokeConsent has to come before
 * initialize, or the SDK start is skipped. pauseAd and resumeAd forward lifecycle events.
 */
package `in`.mellavo.admon.audio.odeeo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import io.odeeo.sdk.OdeeoSDK
import io.odeeo.sdk.common.SdkInitializationListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AndroidOdeeoMediation {
    /**
     * Both grantConsent and revokeConsent set this to true, so it records that a choice was made,
     * not which one.
     */
    var consentChecked = false
    /**
     * Set only in the success callback and never reset.
     */
    var isInitialized = false
    private var uiVariant : Int = 0

    fun getIsOdeeoInitialized(): Boolean {
        return isInitialized
    }

    fun grantConsent() {
        consentChecked = true
        OdeeoSDK.setDoNotSell(false)
    }

    fun initialize(key : String, uiVariant : Int) {
        Logger.d("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize")
        // This guard only applies after a successful start; earlier calls register the listener
        // again and retry.
        if (isInitialized){
            Logger.d("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize: already initialized returning")
            return
        }
        this.uiVariant=uiVariant;

        OdeeoSDK.setOnInitializationListener(object : SdkInitializationListener {
            override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
                Logger.d("mediation log: adsSdk: audioads: AndroidOdeeoMediation: Audio Ads initialization failed errorMessage = $errorMessage");
            }

            override fun onInitializationSucceed() {
                isInitialized = true
                Logger.d("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: Odeeo Ads is initialized");
                val uidToken = AdmonMediation.instance.admonConfig.uidToken
                Logger.d("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: uidToken = $uidToken")
                // The token and the sync id are each forwarded only when isStringValid accepts
                // them.
                if (MediationUtil.isStringValid(uidToken)) {
                    OdeeoSDK.addCustomAttribute("uidapi.com", uidToken)
                }
                val syncId = AdmonMediation.instance.admonConfig.userSyncId
                Logger.d("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: syncId = $syncId")
                if (MediationUtil.isStringValid(syncId)) {
                    OdeeoSDK.setPublisherUserID(syncId)
                }
                // OdeeoAds is told last, after the identifiers have been set on the SDK.
                OdeeoAds.onSdkInitialized()
            }

        })
        Logger.d("mediation log: adsSdk: audioads: AndroidOdeeoMediation: initialize: calling to initialize consentChecked = $consentChecked key = $key")
        // Each call starts a new scope, and initialize returns before this block or the posted SDK
        // call runs.
        CoroutineScope(Dispatchers.IO).launch {
            // Without a recorded consent choice or with an invalid key nothing happens and nothing
            // is logged; isInitialized stays false, so a later initialize can try again.
            if(consentChecked && MediationUtil.isStringValid(key)){
                try
                {
                    Logger.d("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize: inside initialization")
                    // A null context throws here and is logged below; the posted block reads
                    // AndroidData.context again when it runs.
                    val context =  AndroidData.context!!
                    context.runOnUiThread{
                        OdeeoSDK.initialize(AndroidData.context!!, key)
                    }
                    // Logged right after posting, not after the SDK finishes; success or failure
                    // arrives only through the listener.
                    Logger.d("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: after initialization")
                }
                catch(e : Exception){
                    Logger.d("mediation log: adsSdk: audioads:  AndroidOdeeoMediation: initialize: error during initialization e= "+e)
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        }
    }


    fun pauseAd() {
        OdeeoSDK.onPause()
    }

    fun resumeAd() {
        OdeeoSDK.onResume()
    }

    fun revokeConsent() {
        // Still marks consent as checked, so initialize can go ahead, but with do-not-sell set to
        // true.
        consentChecked = true
        OdeeoSDK.setDoNotSell(true)
    }
}
