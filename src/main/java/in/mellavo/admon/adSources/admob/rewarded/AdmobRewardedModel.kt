/*
 * Wraps one rewarded ad of the Google Mobile Ads SDK for a single ad unit name, loading it,
 * showing it and relaying its SDK events to the controller. Load and show calls are posted to the
 * UI thread of AndroidData.context. The load callback stores the ad and attaches the display and
 * revenue listeners. Failures, dismissals and reloads all go through destroyRewardedAd, which
 * detaches listeners and resets the flags. isLoaded gates showing, and isCurrentlyBeingShown
 * blocks a reload while the ad is on screen.
 */
package `in`.mellavo.admon.adSources.admob.rewarded

import android.annotation.SuppressLint
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class AdmobRewardedModel(private val rewardedController: AdmobRewardedController, private val adUnitName: String) {

    /**
     * Listener objects are built lazily and dropped by destroyRewardedAd, so each load after a
     * destroy gets fresh instances.
     */
    private var loadCallbacks: RewardedAdLoadCallback? = null
    private var displayCallbacks: FullScreenContentCallback? = null
    private var revenueCallbacks: OnPaidEventListener? = null

    @SuppressLint("VisibleForTests")
    private fun getLoadCallbacks(): RewardedAdLoadCallback {
        if (this.loadCallbacks == null) {
            this.loadCallbacks = object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdLoaded")
                    // The ad is stored before the listeners are attached, because the display and
                    // revenue callbacks read rewardedAd for their response info.
                    rewardedAd = ad
                    isLoaded = true
                    isCurrentlyBeingShown = false
                    rewardedAd?.fullScreenContentCallback = getDisplayCallbacks()
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                    rewardedAd?.onPaidEventListener = getRevenueCallbacks()
                    rewardedController.onAdLoaded(adUnitName, adData)
                    System.gc()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdFailedToLoad: $adUnitName error: ${error.message}")
                    // Resets isLoaded, so a show call for this unit is refused until a later load
                    // succeeds.
                    destroyRewardedAd()
                    rewardedController.onAdFailedToLoad(adUnitName, error.message)
                }
            }
        }
        return (this.loadCallbacks as RewardedAdLoadCallback)
    }

    private fun getDisplayCallbacks(): FullScreenContentCallback {
        if (this.displayCallbacks == null) {

            this.displayCallbacks = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdDismissedFullScreenContent")
                    // The ad is released before the controller hears of the close, so anything it
                    // does in response, such as a reload, starts from a cleared model.
                    destroyRewardedAd()
                    rewardedController.onAdClosed(adUnitName)
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdFailedToShowFullScreenContent: ${error.message}")
                    destroyRewardedAd()
                    rewardedController.onAdDisplayFailed(adUnitName, error.message)
                }

                override fun onAdShowedFullScreenContent() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdShowedFullScreenContent")
                    // Set both here and in showRewardedAd; while true, loadRewardedAd refuses to
                    // start a new load.
                    isCurrentlyBeingShown = true
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(
                        rewardedAd?.responseInfo
                    )
                    rewardedController.onAdOpened(adUnitName, adData)
                }

                override fun onAdClicked() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdClicked")
                    rewardedController.onAdClicked(adUnitName)
                }

                override fun onAdImpression() {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: onAdImpression")
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(
                        rewardedAd?.responseInfo
                    )
                    rewardedController.onAdImpression(adUnitName, adData)
                }
            }
        }
        return (this.displayCallbacks as FullScreenContentCallback)
    }

    private fun getRevenueCallbacks(): OnPaidEventListener {
        if (this.revenueCallbacks == null) {
            this.revenueCallbacks = OnPaidEventListener { adValue ->
                Logger.d("mediation log: adsSdk: multiMediation: adRevenueReceived for rewarded")
                val adData =
                    AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                Logger.d("mediation log: adsSdk: multiMediation: adRevenueReceived value:" + adValue.valueMicros + " " + adValue.currencyCode + " " + adValue.precisionType)
                // valueMicros is converted to currency units, so 2500 micros becomes 0.0025.
                rewardedController.onRevenuePaid(adUnitName, adValue.valueMicros / 1000000.0, adData)
            }
        }
        return (this.revenueCallbacks as OnPaidEventListener)
    }


    /**
     * Volatile because it is written inside UI-thread runnables and read directly in
     * showRewardedAd, which may run on another thread.
     */
    @Volatile
    private var rewardedAd: RewardedAd? = null
    /**
     * Unlike rewardedAd, these two flags are plain fields, and destroyRewardedAd resets them
     * together.
     */
    private var isCurrentlyBeingShown = false
    private var isLoaded = false

    fun destroyRewardedAd() {
        Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: destroyRewardedAd")
        
        try {
            val activity = AndroidData.context
            // Clearing the ad is posted to the UI thread, so when called from another thread it
            // happens after this method returns. If the context is null, nothing is posted and the
            // ad reference stays.
            activity?.runOnUiThread {
                rewardedAd?.fullScreenContentCallback = null
                rewardedAd?.onPaidEventListener = null
                rewardedAd = null
            }
        } catch (e: Exception) {
            AdmonMediation.instance!!.admonConfig.logException(e)
            Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: Error during destroy, forcing cleanup: ${e.message}")
            try {
                rewardedAd?.fullScreenContentCallback = null
                rewardedAd?.onPaidEventListener = null
                rewardedAd = null
            } catch (e2: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: Critical cleanup error: ${e2.message}")
            }
        }
        // These resets run at once on the calling thread, ahead of the posted runnable, so any
        // getLoadCallbacks call after this point builds a new listener.
        loadCallbacks = null
        displayCallbacks = null
        revenueCallbacks = null
        isLoaded = false
        isCurrentlyBeingShown = false
        System.gc()
    }

    fun isRewardedAdLoaded(): Boolean {
        return isLoaded
    }

    @SuppressLint("VisibleForTests")
    fun loadRewardedAd(unit: AdUnit?): Boolean {
        try {
            // Without a context there is nothing to post on, so the load is not attempted.
            val activity = AndroidData.context ?: return false
            if (unit == null) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: adUnitId is empty, returning. : $adUnitName")
                return false
            }
            // The destroy below would detach the listeners of an ad still on screen, so its close,
            // click and revenue would be lost. Its close reloads the unit instead.
            if (isCurrentlyBeingShown) return false
            activity.runOnUiThread(Runnable {
                val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(unit.cpmFloor, adUnitName)
                    .build()
                // This runs on the UI thread, where the nested runOnUiThread in destroyRewardedAd
                // executes at once. The old ad and listeners are therefore cleared before the new
                // load callback is created.
                destroyRewardedAd()
                RewardedAd.load(activity, unit.adUnitId, adRequest, getLoadCallbacks())
            })
            // True only reports that the load was posted; success or failure arrives through the
            // load callbacks.
            return true
        } catch (e: Exception) {
            // An exception while posting leaves the model destroyed and returns false.
            destroyRewardedAd()
            Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: error - ${e.message}")
        }
        return false
    }

    fun showRewardedAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: gotShowCall to rewarded: $adUnitName")
        // Refused when no ad is held or the load flag is off, as after a failure, a dismissal or
        // an earlier show.
        if (rewardedAd == null || !isLoaded) return false
        // A rewarded ad can be shown only once, so a second show call is refused from here on.
        isLoaded = false

        try {
            // If the context is null here, isLoaded is already false, so the ad cannot be shown
            // later without a new load.
            val activity = AndroidData.context ?: return false
            activity.runOnUiThread {
                try {
                    System.gc()
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: showing rewarded ad")
                    // rewardedAd is read again inside the runnable, since a destroy may have
                    // cleared it after the check above; in that case nothing is shown.
                    rewardedAd?.let { rewAd ->
                        rewAd.show(activity) { rewardItem ->
                            Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: user earned reward: ${rewardItem.amount} ${rewardItem.type}")
                            // The reward listener passed to show is the only path by which the
                            // controller learns of a reward.
                            rewardedController.onUserEarnedReward(adUnitName, rewardItem.amount, rewardItem.type)
                        }
                    }
                    isCurrentlyBeingShown = true
                } catch (e: Exception) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: gotShowCall to rewarded: exception: $e")
                    destroyRewardedAd()
                }
            }
            // True means the show was posted; display success or failure arrives through the
            // display callbacks.
            return true
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: admob: rewarded: gotShowCall to rewarded: exception $e")
            destroyRewardedAd()
            return false
        }
    }
}
