/*
 * Acts as the AdMob mediation entry point: AdMob calls initialize and then a load method for each
 * banner, interstitial or rewarded request. initialize sets up the shared event manager through
 * the companion. Each load method creates the matching ad object with its configuration and
 * callback and calls its loadAd, which talks to the manager and later reports to the callback. The
 * ad classes also call initializeEventManager themselves when AndroidData has no manager, so a
 * load can proceed without a prior initialize. Exceptions caught at this level become AdError
 * failures with code 0 and the domain "ADMON".
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData

class AdmobCustomAdapter : Adapter() {

    companion object {
        /**
         * Copy of the manager taken from AndroidData during initializeEventManager; the ad classes
         * read AndroidData directly instead.
         */
        private var ecaEventManager: EcaEventManagerInterface? = null

        /**
         * Order matters: admonConfig must create the manager and place it in AndroidData before it
         * is read and given the application context; if none is created, the safe call leaves
         * initialize unrun.
         */
        fun initializeEventManager() {
            println("mediation log: adsSdk: multiMediation: ECA: Initializing event manager")
            val admonMediation = AdmonMediation.getInstance()
            admonMediation.admonConfig.initializeEcaEventManager()
            ecaEventManager = AndroidData.ecaEventManager
            ecaEventManager?.initialize(AndroidData.context)
        }

    }


    /**
     * Both versions are fixed at 1.0.0 rather than read from the underlying SDK.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        try {
            println("mediation log: adsSdk: multiMediation: ECA: Initializing Custom adapter")
            // Runs on every initialize call, even when a manager already exists, so the manager's
            // initialize may run more than once.
            initializeEventManager()

            // Success is reported whenever no exception was thrown above; a missing manager still
            // counts as success.
            initializationCompleteCallback.onInitializationSucceeded()
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            initializationCompleteCallback.onInitializationFailed("Admon SDK initialization failed: ${e.message}")
        }
    }


    override fun loadBannerAd(
        bannerConfig: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        println("mediation log: adsSdk: multiMediation: ECA: AdMob loadBannerAd started")
        println("mediation log: adsSdk: multiMediation: ECA: Server parameters: ${bannerConfig.serverParameters}")
        println("mediation log: adsSdk: multiMediation: ECA: Mediation extras: ${bannerConfig.mediationExtras}")

        // These values are only logged here; AdmobBannerAd reads them again from the same
        // configuration.
        val label = bannerConfig.serverParameters.getString("label") ?: ""
        val parameter = bannerConfig.serverParameters.getString("parameter") ?: ""
        println("mediation log: adsSdk: multiMediation: ECA: Parameter value: $parameter, Label: $label")

        try {
            val bannerAd = AdmobBannerAd(bannerConfig, callback)
            // loadAd catches its own exceptions and reports them through the callback, so this
            // catch handles only what escapes that handler.
            bannerAd.loadAd()
            println("mediation log: adsSdk: multiMediation: ECA: AdMob loadBannerAd initiated successfully")
        } catch (e: Exception) {
            println("mediation log: adsSdk: multiMediation: ECA: AdMob loadBannerAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(AdError(0, "Failed to load banner ad: ${e.message}", "ADMON"))
        }
    }



    override fun loadInterstitialAd(
        interstitialConfig: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        try {
            // Read inside the try, so a failure here also reaches the callback;
            // AdmobInterstitialAd reads the keys again itself.
            val label = interstitialConfig.serverParameters.getString("label") ?: ""

            println("mediation log: adsSdk: multiMediation: ECA: Got Interstitial load call with label: ${label}")
            val interstitialAd = AdmobInterstitialAd(interstitialConfig, callback)
            interstitialAd.loadAd()
            println("mediation log: adsSdk: multiMediation: ECA: AdMob loadInterstitialAd initiated successfully")
        } catch (e: Exception) {
            println("mediation log: adsSdk: multiMediation: ECA: AdMob loadInterstitialAd failed with exception: ${e.message}")
            callback.onFailure(
                AdError(
                    0,
                    "Failed to load interstitial ad: ${e.message}",
                    "ADMON"
                )
            )
        }
    }


    override fun loadRewardedAd(
        rewardedConfig: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        println("mediation log: adsSdk: multiMediation: ECA: AdMob loadRewardedAd started")
        println("mediation log: adsSdk: multiMediation: ECA: Server parameters: ${rewardedConfig.serverParameters}")
        println("mediation log: adsSdk: multiMediation: ECA: Mediation extras: ${rewardedConfig.mediationExtras}")

        // No empty-string fallback here, so missing keys are logged as null; AdmobRewardedAd
        // applies its own fallback.
        val parameter = rewardedConfig.serverParameters.getString("parameter")
        val label = rewardedConfig.serverParameters.getString("label")
        println("mediation log: adsSdk: multiMediation: ECA: Parameter value: $parameter, Label: $label")

        try {
            val rewardedAd = AdmobRewardedAd(rewardedConfig, callback)
            rewardedAd.loadAd()
            println("mediation log: adsSdk: multiMediation: ECA: AdMob loadRewardedAd initiated successfully")
        } catch (e: Exception) {
            println("mediation log: adsSdk: multiMediation: ECA: AdMob loadRewardedAd failed with exception: ${e.message}")
            callback.onFailure(AdError(0, "Failed to load rewarded ad: ${e.message}", "ADMON"))
        }
    }


}
