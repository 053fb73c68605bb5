/*
 * Wraps the post-bid interstitial and rewarded formats behind one gate and forwards their ad
 * events to a shared decision maker. initialize must run first. It checks the feature flag and the
 * user phase, builds both formats, and sets isInitialized only when at least one format is
 * eligible. Until then, every other public method and each callback returns early or returns
 * false. Events flow from each format through PostBidAdsCallback, which maps the ad unit id to an
 * ad unit and reports to the decision maker by that unit's name.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.adFormats.PbInterstitial
import `in`.mellavo.admon.adSources.postbid.adFormats.PbRewarded
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class PostBidAds {

    /**
     * Inner, so each callback reads the outer instance's isInitialized. Any event whose ad unit id
     * the decision maker does not map to an ad unit is dropped without a report.
     */
    inner class PostBidAdsCallback : CallbackInterface {
        override fun onAdLoaded(
            adUnitId: String,
            revenue: Double,
            networkKey: String,
            networkPlacement: String,
            countryCode: String?,
            adType: String?
        ) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdLoaded(3, adUnit.name, revenue)
        }

        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdLoadFailed(3, adUnit.name, errorMessage)
        }

        override fun onAdDisplayed(
            adUnitId: String,
            revenue: Double,
            network: String,
            networkPlacement: String,
            adType: Int,
            adPriority: Double
        ) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            // Display is reported before revenue. The revenue goes both as a Double and as its
            // string form from MediationUtil.toNonScientificString.
            decisionMaker.onAdDisplayed(3, adUnit.name, adPriority)
            decisionMaker.onRevenuePaid(
                3,
                adUnit.name,
                revenue,
                true,
                MediationUtil.toNonScientificString(revenue),
                "",
                "",
                network
            )
        }

        override fun onAdDisplayFailed(
            adUnitId: String,
            networkPlacement: String,
            adType: Int,
            errorMessage: String
        ) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdDisplayFailed(3, adUnit.name, errorMessage)
            // The reset comes after the failure is reported, in the same order as in onAdHidden.
            adUnit.resetCurrentlyUsedAs()
        }

        override fun onAdClicked(adUnitId: String, networkPlacement: String, adType: Int) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdClicked(3, adUnit.name)
        }

        override fun onAdHidden(adUnitId: String, networkPlacement: String, adType: Int) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdHidden(3, adUnit.name)
            adUnit.resetCurrentlyUsedAs()
        }

        override fun onUserRewarded(adUnitId: String, networkPlacement: String, adType: Int) {
            if (!isInitialized) {
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onUserRewarded(adUnit.name)
        }

        /**
         * Left empty, so SDK start-up is not forwarded to the decision maker.
         */
        override fun onSdkInitialized(network: String) {
        }
    }

    /**
     * Set true only near the end of a successful initialize and set back to false if initialize
     * throws. Every public entry point and callback checks it.
     */
    private var isInitialized: Boolean = false
    private lateinit var pbInterstitial: PbInterstitial
    private lateinit var pbRewarded: PbRewarded

    companion object {
        /**
         * Lives in the companion object, so all instances share it. It is assigned in initialize
         * after the feature flag check, and callbacks reach it only once isInitialized is true.
         */
        private lateinit var decisionMaker: DecisionMakerInterFace
        /**
         * Stays null until initialize passes the feature flag check, so sendPostBidTracking does
         * nothing before then.
         */
        private var postBidTracking: PostBidTrackingHandler? = null

        fun sendPostBidTracking(
            trackC: String,
            adType: Int,
            trackingData: Map<String, String>
        ) {
            // The tracking data is handed over as a mutable copy of the given map.
            postBidTracking?.sendPostBidTracking(trackC, adType, trackingData.toMutableMap())
        }
    }

    fun getIsInitialized(): Boolean {
        return isInitialized
    }

    /**
     * Marks that another source loaded an ad of this type in the current session. adType values
     * other than 1 and 3 are ignored.
     */
    fun adLoadedOtherSourcesCallback(adType: Int) {
        if (!isInitialized) {
            return
        }
        // 1 is interstitial, 3 is rewarded
        if (adType == 1 && ::pbInterstitial.isInitialized) {
            pbInterstitial.sessionAdLoadOtherSources = true
        } else if (adType == 3 && ::pbRewarded.isInitialized) {
            pbRewarded.sessionAdLoadOtherSources = true
        }
    }

    fun checkReloadRequired() {
        // Returns at once. The initialization check runs inside the coroutine, so it sees the
        // state when the coroutine runs, not when this method was called.
        CoroutineManager.launchDefault {
            if (!isInitialized) {
                return@launchDefault
            }
            if (::pbInterstitial.isInitialized) pbInterstitial.checkReloadRequired()
            if (::pbRewarded.isInitialized) pbRewarded.checkReloadRequired()
        }
    }

    suspend fun initialize(decisionMakerObj: DecisionMakerInterFace, client: HistoricClient) {
        try {
            val isFeatureFlagEnabled =
                AdmonMediation.instance.admonConfig.featureFlags["postBid"]
            // Compared with true, so a missing flag (null) counts as disabled.
            if (isFeatureFlagEnabled != true) {
                Logger.d("mediation log: adsSdk: postBid:  Feature not enabled in game, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid:  starting initialization.")

            // Set before the phase check, so tracking works even when the phase limit stops
            // initialization.
            decisionMaker = decisionMakerObj
            postBidTracking = PostBidTrackingHandler(decisionMaker)

            if (decisionMaker.getUserPhaseLimitedAdTypes() > 0) {
                Logger.d("mediation log: adsSdk: postBid:  limited adTypes phase greater than 0, returning..")
                return
            }

            val postBidAdsCallback = PostBidAdsCallback()
            // Each format is built in its own try, so a failure in one leaves the other usable. A
            // constructor that throws leaves its lateinit unset, which the isInitialized property
            // checks below guard against.
            try {
                pbInterstitial = PbInterstitial(postBidAdsCallback, client, decisionMaker)
                pbInterstitial.initialize()
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
            try {
                pbRewarded = PbRewarded(postBidAdsCallback, client, decisionMaker)
                pbRewarded.initialize()
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
            // Goes on only if at least one format is set up and eligible. For example, with the
            // interstitial eligible and the rewarded constructor failed, this is !(true) &&
            // !(false), which is false, so initialization continues.
            if (!(::pbInterstitial.isInitialized && pbInterstitial.isUserEligible()) &&
                !(::pbRewarded.isInitialized && pbRewarded.isUserEligible())
            ) {
                Logger.d("mediation log: adsSdk: postBid:  user not eligible for any adType, returning..")
                return
            }
            // Set before tracking and postBidInitComplete. If either of those throws, the outer
            // catch sets it back to false.
            isInitialized = true
            Logger.d("mediation log: adsSdk: postBid:  marking initialization complete")
            AdmonMediation.instance.admonConfig.trackCounter(
                "ad_tracking_pb",
                "",
                "code_init_callback",
                "",
                client.getUserCurrDaySessionCount().toString(),
                "",
                ""
            )
            decisionMaker.postBidInitComplete()
        } catch (e: Exception) {
            isInitialized = false
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun isAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!isInitialized) {
            return false
        }
        // Any name other than the two constants gives false.
        if (adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) {
            return ::pbInterstitial.isInitialized && pbInterstitial.isAdAvailable()
        } else if (adUnitName == PostBidConstants.PB_REWARDED_AD_UNIT_NAME) {
            return ::pbRewarded.isInitialized && pbRewarded.isAdAvailable()
        }
        return false
    }

    fun isItEnabledForUser(): Boolean {
        // Gives false before initialization or if the interstitial failed to construct; otherwise
        // the answer is the interstitial's own eligibility.
        return if (!isInitialized || !::pbInterstitial.isInitialized) {
            false
        } else pbInterstitial.isUserEligible()
    }

    fun isRvEnabledForUser(): Boolean {
        return if (!isInitialized || !::pbRewarded.isInitialized) {
            false
        } else pbRewarded.isUserEligible()
    }

    fun onAppPause() {
        if (!isInitialized) {
            return
        }
        // Only formats that were set up and are eligible receive pause and resume events.
        if (::pbInterstitial.isInitialized && pbInterstitial.isUserEligible()) {
            pbInterstitial.onAppPaused()
        }
        if (::pbRewarded.isInitialized && pbRewarded.isUserEligible()) {
            pbRewarded.onAppPaused()
        }
    }

    fun onAppResume() {
        if (!isInitialized) {
            return
        }
        if (::pbInterstitial.isInitialized && pbInterstitial.isUserEligible()) {
            pbInterstitial.onAppResume()
        }
        if (::pbRewarded.isInitialized && pbRewarded.isUserEligible()) {
            pbRewarded.onAppResume()
        }
    }

    fun showAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!isInitialized) {
            return false
        }
        // Logged before the name is checked, so unknown names are logged too and then return
        // false.
        Logger.d("mediation log: adsSdk: postBid: sending show request to $adUnitName")
        if (adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) {
            return ::pbInterstitial.isInitialized && pbInterstitial.showRequest()
        } else if (adUnitName == PostBidConstants.PB_REWARDED_AD_UNIT_NAME) {
            return ::pbRewarded.isInitialized && pbRewarded.showRequest()
        }
        return false
    }
}
