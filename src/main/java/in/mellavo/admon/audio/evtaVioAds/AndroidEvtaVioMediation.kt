/*
 * Connects the Evtavio SDK to EvtaVioAds. initialize starts the SDK once, registers a callback
 * object and starts a main-thread poll. The callback object turns SDK events into EvtaVioAds
 * calls, and the poll reports changes in ad availability for the "skippable_320x50" placement
 * every 10 seconds. Every report uses the name AMSK1, whatever ad unit id the SDK passes. State
 * shared across calls is the init flag, the last reported availability and the main-looper
 * handler. pauseAd, resumeAd and forceCloseAd forward directly to the SDK instance.
 */
package `in`.mellavo.admon.audio.evtaVioAds

import android.os.Handler
import android.os.Looper

import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

object AndroidEvtaVioMediation {

        /**
         * Set only after a full initialize and never reset, so later calls return early.
         */
        private var _isInitialized: Boolean = false

    private const val POLL_INTERVAL = 10000L // 10 seconds in milliseconds
    /**
     * Starts false, so the first poll reports onAdLoaded if an ad is available and reports nothing
     * if none is.
     */
    private var isAdAvailableForTracking = false
    /**
     * Bound to the main looper, so each poll runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each callback reports to EvtaVioAds under AMSK1; the adUnitId argument is only logged.
     */
    private fun setupCallbacksForAdLifecycle():IEvtavioCallback{
        return object : IEvtavioCallback {

            override fun onAdClicked(adUnitId: String) {
                Logger.d("mediation log: AndroidEvtaVioMediation: : audioads: onAdClicked - AdUnitId: $adUnitId")
                EvtaVioAds.onAdClicked("AMSK1")
            }

            override fun onAdDataAvailable(adData: EvtavioAdData) {
                Logger.d("mediation log: AndroidEvtaVioMediation: : audioads: onAdDataAvailable - AdData: $adData")
            }

            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
                // Only PLAYBACK_FAILED is told apart; every other reason is reported as
                // REQUEST_FAILED.
                if(failureReason == FailureReason.PLAYBACK_FAILED)
                {
                    Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: playback failed")
                    EvtaVioAds.onAdViewFailed("AMSK1", "PLAYBACK_FAILED")
                }
                else
                {
                    Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: request failed")
                    EvtaVioAds.onAdViewFailed("AMSK1", "REQUEST_FAILED")
                }
                Logger.d("mediation log: audioads: AndroidEvtaVioMediation: : onAdFailed - AdUnitId: $adUnitId, Reason: $failureReason")
            }

            override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) {
                EvtaVioAds.onAdRevenuePaid("AMSK1", evtavioAdEcpm.ecpm)
                Logger.d("mediation log: audioads: AndroidEvtaVioMediation: : onAdPaid - eCPM: ${evtavioAdEcpm.ecpm}")
            }

            override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
                Logger.d("mediation log: audioads: AndroidEvtaVioMediation: : evtavio: onAdPlaybackPaused - Reason: $pauseReason")
            }

            override fun onAdPlaybackStatusChanged(sequence: EvtavioAdSequence?, status: AdPlaybackStatus) {
                Logger.d("mediation log: audioads: AndroidEvtaVioMediation: : onAdPlaybackStatusChanged - Status: $status, Sequence: $sequence")

                // FINISHED, SKIPPED, CANCELED and STOPPED all become onAdClosed. RESUMED and
                // FAILED are only logged, and STARTED passes the current eCPM from getExpectedCPM.
                when (status) {
                    AdPlaybackStatus.STARTED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - STARTED")
                        EvtaVioAds.onAdStarted("AMSK1", getExpectedCPM())
                    }
                    AdPlaybackStatus.PAUSED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - PAUSED")
                        EvtaVioAds.onAdPaused("AMSK1", "")
                    }
                    AdPlaybackStatus.RESUMED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - RESUMED")
                    }
                    AdPlaybackStatus.FINISHED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - FINISHED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.SKIPPED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - SKIPPED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.CANCELED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - CANCELED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.STOPPED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - STOPPED")
                        EvtaVioAds.onAdClosed("AMSK1")
                    }
                    AdPlaybackStatus.FAILED -> {
                        Logger.d("mediation log: AndroidEvtaVioMediation: : evtavio: onAdPlaybackStatusChanged - FAILED")
                    }
                }
            }

            override fun onSDKInitialized(status: InitializationStatus) {
                Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: evtaVio: initialized status = $status")
                // Reported as initialized only for SUCCESS; any other status is passed as false.
                EvtaVioAds.onSdkInitialized(status == InitializationStatus.SUCCESS)
            }
        }
    }

    /**
     * Reports only transitions: false to true fires onAdLoaded, true to false fires onAdLoadFail,
     * and an unchanged state fires nothing. The runnable then reposts itself, so the chain
     * continues after initialize with no stop in this object.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            // Check if ad is available
            val adStatus = EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")
            Logger.d("mediation log: audioads: AndroidEvtaVioMediation: adStatus = $adStatus")
            // If adStatus differs from isAdAvailableForTracking, fire tracking
            if (adStatus != isAdAvailableForTracking) {
                Logger.d("mediation log: audioads: AndroidEvtaVioMediation: adStatus changed now firing tracking")
                if(adStatus){
                    EvtaVioAds.onAdLoaded("AMSK1", getExpectedCPM())

                }else{
                    EvtaVioAds.onAdLoadFail("AMSK1")
                }
                // Update the state for the next comparison
                isAdAvailableForTracking = adStatus
            }

            // Schedule the next check
            handler.postDelayed(this, POLL_INTERVAL)
        }
    }

    fun initialize(key: String, testMode: Boolean) {
        Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: " +
                "Initialize evtavio ads")
        if (_isInitialized) {
            Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: " +
                    "Initialize already initialized returning")
            return
        }
        // An invalid key returns before the flag is set, so a later call with a valid key can
        // still initialize.
        if(!MediationUtil.isStringValid(key)) {
            Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: " +
                    "Initialize key is not valid returning")
            return
        }
        Logger.d("mediation log: adsSdk: audioads: AndroidEvtaVioMediation: " +
                "Initialize calling to initialize")
        // AndroidData.context must be non-null here; otherwise the !! throws before the flag is
        // set.
        EvtavioPlugin.initialize(
            AndroidData.context!!,
            key,
            AdmonMediation.getInstance().admonConfig.applicationBundleId,
            false,
            null
        )
        // The flag is set only once EvtavioPlugin.initialize has returned.
        _isInitialized = true
        // Callbacks are registered after initialize returns, and the poll starts once per process
        // because the flag blocks repeat calls.
        EvtavioPlugin.getInstance().setCallbacks(setupCallbacksForAdLifecycle())
        startAdAvailableCheck()


    }


    /**
     * The lifecycle is paused before the ad, and resumeAd reverses both in the same order.
     */
    fun pauseAd() {
           EvtavioPlugin.getInstance().pauseLifeCycle()
        EvtavioPlugin.getInstance().pauseAd()
    }

    fun resumeAd() {
       EvtavioPlugin.getInstance().resumeLifeCycle()
        EvtavioPlugin.getInstance().resumePausedAd()

    }

    fun forceCloseAd() {
        EvtavioPlugin.getInstance().stopAd()
    }

    fun getExpectedCPM(): Float {
        // Uses the same placement the poll checks, so the CPM passed to onAdLoaded and onAdStarted
        // belongs to the ad being tracked.
        val ecpm = EvtavioPlugin.getInstance().getAdEcpm("skippable_320x50") // Get the eCPM
        val expectedCpm = ecpm.value

        return expectedCpm

    }

    /**
     * The first check runs after one interval, not immediately. Each call starts its own repeating
     * chain, which initialize avoids by calling this only once.
     */
    fun startAdAvailableCheck() {
        Logger.d("mediation log: audioads: AndroidEvtaVioMediation: starting adavailablecheck")
        handler.postDelayed(pollRunnable, POLL_INTERVAL)
    }
}
