/*
 * Connects the AppLovin MAX mediation adapter interfaces to the DraraTix SDK, so that MAX can
 * start DraraTix and load and show banner, MREC, leaderboard, interstitial and rewarded ads
 * through it. MAX calls initialize first. It sets the mediation provider and consent, then starts
 * the SDK once per process. Each load call refreshes consent, picks a placement id (a fixed test
 * id when test mode is on) and keeps the banner view or placement in an instance field. The show
 * calls read those fields, and three inner listener classes turn DraraTix callbacks into MAX
 * listener calls. Test mode, initialization status and the once-only flag live in the companion
 * and are shared by every adapter instance.
 */
package com.draratix.android

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.Keep
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.draratix.android.sdk.banner.DraraTixBannerListener
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

@Keep
class DraraTixMaxAdapter(appLovinSdk: AppLovinSdk) : MediationAdapterBase(appLovinSdk), MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Everything here is per process, not per adapter instance, so test mode and the
     * initialization outcome carry over to every adapter instance that MAX creates.
     */
    companion object {

        /**
         * These ids are used instead of the server-provided ones only after enableTestMode has
         * been called. The distributor id replaces app_id, and each unit id replaces the placement
         * id for one ad kind.
         */
        private const val TEST_DIST_ID = "1000201301"
        private const val TEST_BANNER_UNIT_ID = "Test_Android_320x50"
        private const val TEST_INTERSTITIAL_UNIT_ID = "Interstitial_POS1"
        private const val TEST_REWARDED_UNIT_ID = "Rewarded_POS1"

        /**
         * No shown code resets this. Initialize reads it once to pick the distributor id, so
         * enableTestMode must run before initialize for that swap to happen. Each load call reads
         * it again.
         */
        private var enableTestMode: Boolean = false

        /**
         * Null until the first initialize call. Callers who arrive while the first start is still
         * running get INITIALIZING. Later callers get the final success or failure.
         */
        internal var initializationStatus: MaxAdapter.InitializationStatus? = null
        /**
         * Flipped by compareAndSet in initialize, so DraraTix.initialize is reached at most once
         * per process. The flag stays true after a failed attempt, including a null distributor
         * id, so later calls report the stored failure rather than trying again.
         */
        private val initialized = AtomicBoolean()

        @JvmStatic
        fun enableTestMode() {
            enableTestMode = true
        }

        /**
         * Any opt-out signal wins. CONSENT_GIVEN needs both flags set explicitly in the positive
         * direction. For example, (hasUserConsent=true, isDoNotSell=false) gives GIVEN, (null,
         * true) gives DECLINED, (false, null) gives DECLINED, and (true, null) gives UNKNOWN
         * because the do-not-sell flag is missing.
         */
        internal fun getConsentStatus(hasUserConsent: Boolean?, isDoNotSell: Boolean?) : ConsentStatus {
            val userConsent = when {
                isDoNotSell == true || hasUserConsent == false -> ConsentStatus.CONSENT_DECLINED
                isDoNotSell == false && hasUserConsent == true -> ConsentStatus.CONSENT_GIVEN
                else -> ConsentStatus.CONSENT_STATUS_UNKNOWN
            }
            DraraTixLog.d("Consent status: $userConsent hasUserConsent: $hasUserConsent, isDoNotSell: $isDoNotSell")
            return userConsent
        }
    }

    /**
     * Each holds the placement from the most recent load of its kind. A new load replaces it and
     * onDestroy clears it. The show methods act only on this stored placement.
     */
    private var interstitialAd: Placement? = null
    private var rewardedAd: Placement? = null
    /**
     * Assigned inside the UI-thread runnable of loadAdViewAd, right after loading starts and
     * before the load result arrives.
     */
    internal var adView: DraraTixBannerView? = null

    /**
     * Pulls the two consent flags out of the MAX request parameters and delegates to the companion
     * mapping.
     */
    private fun getConsentStatus(parameters: MaxAdapterParameters): ConsentStatus {
        return getConsentStatus(parameters.hasUserConsent(), parameters.isDoNotSell)
    }

    /**
     * Only these three banner formats have a DraraTix size.
     */
    private fun toAdSize(adFormat: MaxAdFormat): DraraTixBannerSize {
        // Only these three formats get a DraraTix size. Any other format throws here, inside
        // loadAdViewAd's UI-thread runnable, so no MAX listener callback is made for that request.
        return when (adFormat) {
            MaxAdFormat.BANNER -> DraraTixBannerSize.DraraTixAdSizeBanner
            MaxAdFormat.MREC -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
            MaxAdFormat.LEADER -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
            else -> throw IllegalArgumentException("Unsupported ad format: $adFormat")
        }
    }

    /**
     * Sets the SDK-wide consent status. It runs at initialize and again at the start of every
     * load, so a consent change between requests reaches the SDK before the next request goes out.
     */
    private fun updateUserConsent(parameters: MaxAdapterParameters) {
        DraraTix.setConsentStatus(getConsentStatus(parameters))
    }

    /**
     * This value also appears in the initialize log and, with "b5" appended, as the version passed
     * to setMediationProvider.
     */
    override fun getAdapterVersion(): String {
        return "6.4.2.0"
    }

    override fun getSdkVersion(): String {
        return "6.4.2"
    }

    /**
     * Reports its outcome only through onCompletionListener. Success or failure from the SDK
     * arrives later, through the DraraTix initialization callback.
     */
    override fun initialize(parameters: MaxAdapterInitializationParameters, activity: Activity?, onCompletionListener: MaxAdapter.OnCompletionListener) {
        DraraTixLog.i("Initializing DraraTix SDK with adapter version: $adapterVersion and SDK version: $sdkVersion and build number 5")

        // A null activity fails only if no start has happened yet. The flag is left untouched in
        // that case, so a later call that does carry an activity can still start the SDK.
        if (activity == null) {
            if (initialized.get()) {
                onCompletionListener.onCompletion(initializationStatus, null)
                return
            }
            DraraTixLog.d("DraraTix SDK failed to initialize.  Activity is null")
            initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
            onCompletionListener.onCompletion(initializationStatus, "DraraTix SDK failed to initialize.  Activity is null")
            return
        }

        // Only the first caller that has an activity gets past this check. All other callers fall
        // through to the else branch and receive whatever status is stored at that moment.
        if (initialized.compareAndSet(false, true)) {
            initializationStatus = MaxAdapter.InitializationStatus.INITIALIZING

            // The elvis after this if/else applies to the whole expression. In practice only a
            // missing "app_id" server parameter reaches the failure block, because the test id is
            // a constant.
            val distId = if (enableTestMode) {
                DraraTixLog.enableDebugLogs(true)
                DraraTixLog.d("Test mode is enabled. Replacing distributorId with test one $TEST_DIST_ID")
                TEST_DIST_ID
            } else {
                parameters.serverParameters.getString("app_id")
            } ?: run {
                DraraTixLog.d("DraraTix SDK failed to initialize.  distributorId is null")
                initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
                onCompletionListener.onCompletion(initializationStatus, "DraraTix SDK failed to initialize.  distributorId is null")
                return
            }

            DraraTixLog.d("Initializing DraraTix SDK with distributor id: $distId")
            // The mediation provider and consent are set before DraraTix.initialize so they are
            // already in place when the SDK starts.
            DraraTix.setMediationProvider("applovin_max", AppLovinSdk.VERSION, "$adapterVersion" + "b5")
            updateUserConsent(parameters)
            // The application context is passed rather than the activity, so the SDK is not tied
            // to the activity's lifecycle.
            DraraTix.initialize(activity.applicationContext, distId, object : DraraTixIf.DraraTixInitializationListener {
                override fun onInitialized(result: InitResult) {
                    if (result.isSuccess()) {
                        DraraTixLog.d("DraraTix SDK initialized for distributorId: $distId")
                        initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
                        onCompletionListener.onCompletion(initializationStatus, null)
                    } else {
                        DraraTixLog.d("DraraTix SDK failed to initialize for distributorId: $distId")
                        initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
                        onCompletionListener.onCompletion(initializationStatus, result.message)
                    }
                }
            })
        } else {
            onCompletionListener.onCompletion(initializationStatus, null)
        }
    }

    /**
     * A null activity is reported as NO_FILL. Consent is still pushed first, so the SDK receives
     * the update even when nothing loads.
     */
    override fun loadAdViewAd(parameters: MaxAdapterResponseParameters, adFormat: MaxAdFormat, activity: Activity?, listener: MaxAdViewAdapterListener) {
        val placementId = if (enableTestMode) TEST_BANNER_UNIT_ID.apply { DraraTixLog.d("Test mode is enabled. Replacing placementId with test one $this") } else parameters.thirdPartyAdPlacementId
        DraraTixLog.d("Loading ${adFormat.label} AdView ad for placement: $placementId...")
        updateUserConsent(parameters)

        if (activity == null) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL)
            return
        }

        // The banner view is built, sized and loaded on the UI thread, because Android views must
        // be created and touched there.
        activity.runOnUiThread {
            val adSize = toAdSize(adFormat)
            // The second argument is the attribute set, which is null because the view is built in
            // code rather than inflated from XML.
            val loadedAdView = DraraTixBannerView(activity, null, placementId, adSize)
            loadedAdView.setListener(AdViewListener(listener))
            val dm = DisplayMetrics()
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(dm)
            // The MAX format size in dp is scaled by the display density. For example, a 320x50
            // banner at density 2.75 gives 880.0 x 137.5, which Math.round turns into 880 x 138
            // pixels.
            val sizeInPixels = adFormat.size.let { Pair(it.width * dm.density, it.height * dm.density) }
            loadedAdView.layoutParams = LinearLayout.LayoutParams(Math.round(sizeInPixels.first), Math.round(sizeInPixels.second))
            loadedAdView.loadAd(object : DraraTixLoadAdListener {
                override fun onAdLoaded(isAdAvailable: Boolean) {
                    // MAX receives the view only when the SDK reports an available ad. Otherwise
                    // it gets NO_FILL.
                    if (isAdAvailable) {
                        DraraTixLog.d("AdView loaded for placement: $placementId")
                        listener.onAdViewAdLoaded(loadedAdView)
                    } else {
                        DraraTixLog.d("AdView failed to load for placement: $placementId")
                        listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL)
                    }
                }
            })
            // Stored while the load is still pending, so onDestroy can destroy a view whose load
            // has not finished.
            adView = loadedAdView
        }
    }

    override fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxInterstitialAdapterListener) {
        val placementId = if (enableTestMode) TEST_INTERSTITIAL_UNIT_ID.apply { DraraTixLog.d("Test mode is enabled. Replacing placementId with test one $this") } else parameters.thirdPartyAdPlacementId
        DraraTixLog.d("Loading interstitial ad for placement: $placementId")
        updateUserConsent(parameters)

        // No activity is needed here. The placement is looked up by id, and the load outcome goes
        // to MAX only through the listener.
        val interstitialPlacement = DraraTix.getPlacement(placementId)
        interstitialPlacement.loadAd(object : DraraTixLoadAdListener {
            override fun onAdLoaded(isAdAvailable: Boolean) {
                if (isAdAvailable) {
                    DraraTixLog.d("Interstitial ad loaded for placement: $placementId")
                    listener.onInterstitialAdLoaded()
                } else {
                    DraraTixLog.d("Interstitial failed to load for placement: $placementId")
                    listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL)
                }
            }
        })
        // Stored whether or not the load succeeds. showInterstitialAd therefore checks
        // isAdAvailable rather than relying on the load result.
        interstitialAd = interstitialPlacement
    }

    override fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxRewardedAdapterListener) {
        val placementId = if (enableTestMode) TEST_REWARDED_UNIT_ID.apply { DraraTixLog.d("Test mode is enabled. Replacing placementId with test one $this") } else parameters.thirdPartyAdPlacementId
        DraraTixLog.d("Loading rewarded ad for placement: $placementId")
        updateUserConsent(parameters)

        // Same flow as the interstitial load. The placement is fetched by id, the outcome is
        // reported as loaded or NO_FILL, and the placement is stored immediately.
        val rewardedPlacement = DraraTix.getPlacement(placementId)
        rewardedPlacement.loadAd(object : DraraTixLoadAdListener {
            override fun onAdLoaded(isAdAvailable: Boolean) {
                if (isAdAvailable) {
                    DraraTixLog.d("Rewarded ad loaded for placement: $placementId")
                    listener.onRewardedAdLoaded()
                } else {
                    DraraTixLog.d("Rewarded ad failed to load for placement: $placementId")
                    listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL)
                }
            }
        })
        rewardedAd = rewardedPlacement
    }

    /**
     * Releases the banner view and drops both placements. A show call after this finds null fields
     * and reports a display failure.
     */
    override fun onDestroy() {
        adView?.destroy()
        adView?.setListener(null)
        adView = null
        interstitialAd = null
        rewardedAd = null
    }

    /**
     * Unlike the load calls, this reads the placement id from the parameters only for logging. The
     * ad that gets shown is whatever placement was stored by the last load.
     */
    override fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxInterstitialAdapterListener) {
        val placementId = parameters.thirdPartyAdPlacementId
        DraraTixLog.d("Showing interstitial ad for placement: $placementId")

        // A null placement and an unavailable ad both lead to the same failure, with mediated code
        // 0 and the message "Interstitial ad not ready".
        if (interstitialAd?.isAdAvailable == true) {
            interstitialAd?.showAd(InterstitialListener(listener))
        } else {
            DraraTixLog.d("Interstitial ad not ready for placement: $placementId")
            listener.onInterstitialAdDisplayFailed(
                MaxAdapterError(
                    MaxAdapterError.UNSPECIFIED.errorCode,
                    "Ad Display Failed",
                    0,
                    "Interstitial ad not ready"
                )
            )
        }
    }

    /**
     * Keeps two failure cases apart. A stored but unavailable placement reports "not ready", and a
     * missing placement reports "is null". Both use mediated code 0.
     */
    override fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxRewardedAdapterListener) {
        DraraTixLog.d("Showing rewarded ad for placement: ${parameters.thirdPartyAdPlacementId}")

        rewardedAd?.let {
            if (it.isAdAvailable) {
                // configureReward runs before showAd, so the getReward() call in
                // RewardedAdListener.onAdClosed reads the reward set up from these parameters.
                configureReward(parameters)
                it.showAd(RewardedAdListener(listener))
            } else {
                val adapterError = MaxAdapterError(
                    MaxAdapterError.UNSPECIFIED.errorCode,
                    "Ad Display Failed",
                    0,
                    "Rewarded ad not ready"
                )
                DraraTixLog.d("Rewarded ad failed to display with error: $adapterError")
                listener.onRewardedAdDisplayFailed(adapterError)
            }
        } ?: listener.onRewardedAdDisplayFailed(
            MaxAdapterError(
                MaxAdapterError.UNSPECIFIED.errorCode,
                "Ad Display Failed",
                0,
                "Rewarded ad is null"
            )
        )
    }

    /**
     * Turns banner callbacks into MAX calls. An impression becomes displayed, opened becomes
     * expanded and closed becomes collapsed. Leaving the application is only logged.
     */
    private inner class AdViewListener(val listener: MaxAdViewAdapterListener) : DraraTixBannerListener {
        override fun onAdImpression(bannerView: DraraTixBannerView) {
            DraraTixLog.d("AdView tracked impression for placement: ${bannerView.placementName}")
            listener.onAdViewAdDisplayed()
        }

        override fun onAdClicked(bannerView: DraraTixBannerView) {
            DraraTixLog.d("AdView clicked for placement: ${bannerView.placementName}")
            listener.onAdViewAdClicked()
        }

        override fun onAdOpened(bannerView: DraraTixBannerView) {
            DraraTixLog.d("AdView expanded for placement: ${bannerView.placementName}")
            listener.onAdViewAdExpanded()
        }

        override fun onAdClosed(bannerView: DraraTixBannerView) {
            DraraTixLog.d("AdView collapsed for placement: ${bannerView.placementName}")
            listener.onAdViewAdCollapsed()
        }

        override fun onAdLeftApplication(bannerView: DraraTixBannerView) {
            DraraTixLog.d("AdView will leave application for placement: ${bannerView.placementName}")
        }
    }

    /**
     * MAX learns that the ad was displayed from onAdImpression, not from onAdStarted, which only
     * logs.
     */
    private inner class InterstitialListener(val listener: MaxInterstitialAdapterListener) : DraraTixShowListener {
        override fun onAdStarted(placement: Placement) {
            DraraTixLog.d("Interstitial did show: ${placement.name}")
        }

        override fun onAdImpression(placement: Placement) {
            DraraTixLog.d("Interstitial did track impression: ${placement.name}")
            listener.onInterstitialAdDisplayed()
        }

        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
            // The mediated error code is the enum ordinal, so reordering DraraTixErrors changes the
            // codes reported to MAX.
            val adapterError = MaxAdapterError(MaxAdapterError.UNSPECIFIED.errorCode, "Ad Display Failed", draraTixError.ordinal, draraTixError.name)
            DraraTixLog.d("Interstitial failed to display with error: $adapterError, for placement: ${placement.name}")
            listener.onInterstitialAdDisplayFailed(adapterError)
        }

        /**
         * Hidden is reported whatever the value of finished is.
         */
        override fun onAdClosed(placement: Placement, finished: Boolean) {
            DraraTixLog.d("Interstitial ad hidden with finished state: $finished for placement: ${placement.name}")
            listener.onInterstitialAdHidden()
        }
    }

    /**
     * A new instance is created for each show, so hasGrantedReward starts false every time.
     */
    private inner class RewardedAdListener(val listener: MaxRewardedAdapterListener) : DraraTixRewardedShowListener {
        private var hasGrantedReward = false
        override fun onAdStarted(placement: Placement) {
            DraraTixLog.d("Rewarded ad did show: ${placement.name}")
        }

        override fun onAdImpression(placement: Placement) {
            DraraTixLog.d("Rewarded ad did track impression: ${placement.name}")
            listener.onRewardedAdDisplayed()
        }

        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
            // The same ordinal-based mediated code as in InterstitialListener.
            val adapterError = MaxAdapterError(MaxAdapterError.UNSPECIFIED.errorCode, "Ad Display Failed", draraTixError.ordinal, draraTixError.name)
            DraraTixLog.d("Rewarded ad failed to display with error: $adapterError, for placement: ${placement.name}")
            listener.onRewardedAdDisplayFailed(adapterError)
        }

        /**
         * The reward goes to MAX before the hidden event. It is granted if onAdRewarded fired
         * during this show or the base class's shouldAlwaysRewardUser() returns true. The finished
         * flag plays no part in this.
         */
        override fun onAdClosed(placement: Placement, finished: Boolean) {
            if (hasGrantedReward || shouldAlwaysRewardUser()) {
                val reward = getReward()
                DraraTixLog.d("Rewarded user with reward: $reward for placement: ${placement.name}")
                listener.onUserRewarded(reward)
            }

            DraraTixLog.d("Rewarded ad hidden with finished state: $finished for placement: ${placement.name}")
            listener.onRewardedAdHidden()
        }

        /**
         * The name and value from DraraTix are only logged. The reward reported to MAX comes from
         * getReward(), and this callback only sets the flag checked in onAdClosed.
         */
        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
            DraraTixLog.d("Rewarded ad for placement: ${placement.name} granted reward with rewardName: $rewardName rewardValue: $rewardValue")
            hasGrantedReward = true
        }

    }
}
