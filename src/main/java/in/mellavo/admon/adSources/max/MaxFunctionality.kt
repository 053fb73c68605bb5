/*
 * Sets up the AppLovin MAX SDK and hands out the listeners that carry MAX ad events into the
 * mediation layer. initializeMaxSdk applies the user id, debugger and logging settings to the SDK
 * instance for the app context, then starts initialization on an IO coroutine. The completion
 * callback sets the initialized flag and notifies the caller's MaxInitCallback. The companion
 * object holds listener instances shared by every MaxFunctionality, and getAdInfoFromAdObj turns a
 * MaxAd into the AdData passed to the controllers.
 */
package `in`.mellavo.admon.adSources.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.interstitial.MaxInterstitialController
import `in`.mellavo.admon.adSources.max.rewarded.MaxRewardedController
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

class MaxFunctionality {
    /**
     * Set only from the SDK's init-complete callback, so it stays false until initialization has
     * actually finished, not just started.
     */
    private var isMaxInitialized = false

    fun getInitializationStatus(): Boolean {
        return isMaxInitialized
    }
    /**
     * A property named initializationStatus would compile to a JVM getter
     * getInitializationStatus(), clashing with the function above; the JvmName renames that getter
     * so both can exist.
     */
    @get:JvmName("initializationStatusValue")
    val initializationStatus: Boolean get() = getInitializationStatus()

    fun initializeMaxSdk(
        maxInitCallback: MaxInitCallback,
        userId: String
    ): Boolean {
        // Without a context nothing is configured and the callback is never invoked; the false
        // return is the caller's only signal.
        val activity =
            AndroidData.context
                ?: return false

        val sdkConfig = AppLovinSdkInitializationConfiguration.builder(
            "YOUR_APPLOVIN_SDK_KEY"
        )
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .build()

        val sdkSettings = AppLovinSdk.getInstance(activity).settings

        // An empty id leaves any identifier already on the shared settings object unchanged.
        if (userId.isNotEmpty()) {
            sdkSettings.userIdentifier = (userId)
        }

        sdkSettings.setCreativeDebuggerEnabled(false)

        // Only for staging
        if (AdmonMediation.getInstance().admonConfig.getIsStagingBuild()) {
            sdkSettings.setVerboseLogging(true)
        }

        // The settings above are applied first so they are in place when initialize runs; true is
        // returned at once, before initialization completes, so callers must wait for
        // onInitialized.
        CoroutineManager.launchIO {
            AppLovinSdk.getInstance(activity)
                .initialize(
                    sdkConfig
                ) { sdkConfiguration ->
                    isMaxInitialized = true
                    Logger.d("mediation log: adsSdk: multiMediation: AppLovin Max SDK Init complete, sending Init complete callback")
                    Logger.d("mediation log: adsSdk: multiMediation: AppLovin Max SDK Init complete, sdkConfig: $sdkConfiguration")
                    maxInitCallback.onInitialized()
                }
        }
        return true
    }

    /**
     * The two flags move together: consent true sets has-user-consent true and do-not-sell false,
     * and false does the reverse. Any exception is logged and swallowed.
     */
    fun setConsentStatus(consent: Boolean) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: maxFunctionality: setting user consent status to max. ")
            AppLovinPrivacySettings.setHasUserConsent(consent)
            AppLovinPrivacySettings.setDoNotSell(!consent)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

    }

    /**
     * Does nothing when no context is available.
     */
    fun showMediationDebugger() {
        val activity =
            AndroidData.context
                ?: return

        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    /**
     * These fields are static, so every MaxFunctionality instance and every caller share them.
     */
    companion object {
        private var interstitialListener: MaxAdListener? = null
        private var rewardedListener: MaxRewardedAdListener? = null
        private var revenueListener: MaxAdRevenueListener? = null

        /**
         * Builds a fresh listener on every call, unlike the interstitial and revenue getters
         * below.
         */
        fun getRewardedAdListener(rewardedController: MaxRewardedController): MaxRewardedAdListener {
            return MaxRewardedListener(rewardedController)
        }

        fun getInterstitialAdListener(interstitialController: MaxInterstitialController): MaxAdListener {
            // Created once: later calls return the first listener, still bound to the first
            // controller passed in, whatever controller they supply.
            if (interstitialListener == null) {
                interstitialListener =
                    MaxInterstitialListener(interstitialController)
            }
            return interstitialListener!!
        }

        fun getRevenueListener(maxAds: MaxAds): MaxAdRevenueListener {
            // Same caching as the interstitial listener; the first MaxAds passed in receives all
            // revenue events.
            if (revenueListener == null) {
                revenueListener = RevenueListener(maxAds)
            }
            return revenueListener!!
        }

        /**
         * Copies only non-blank fields; a null or blank value, for example a networkName of "  ",
         * leaves that AdData field at its default.
         */
        fun getAdInfoFromAdObj(maxAd: MaxAd): AdData {
            val adData = AdData()
            if (maxAd.networkName != null && !maxAd.networkName.isNullOrBlank()) {
                adData.networkName = maxAd.networkName
            }
            if (maxAd.networkPlacement != null && !maxAd.networkPlacement.isNullOrBlank()) {
                adData.networkPlacement = maxAd.networkPlacement
            }
            if (maxAd.creativeId != null && !maxAd.creativeId.isNullOrBlank()) {
                adData.creativeId = maxAd.creativeId
            }
            if (maxAd.waterfall != null
                && maxAd.waterfall.name != null
                && !maxAd.waterfall.name?.isBlank()!!
            ) {
                adData.waterfallName = maxAd.waterfall.name
            }
            return adData
        }
    }
}
