/*
 * Bridges one InMobi interstitial placement to the SDK's rewarded-interstitial contract.
 * Construction registers this object with InMobiInterstitialManager under adId. load and show go
 * through the manager by that id, and InMobi's callbacks come back here to be turned into listener
 * events. destroy unregisters the object and clears the availability flag.
 */
package mobi.renreria.adapter.inmobi.rewardedinterstitial

import android.app.Activity
import android.util.Log

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

import mobi.renreria.adapter.inmobi.core.InMobiInitializer
import mobi.renreria.adapter.inmobi.core.InMobiInterstitialManager
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class InMobiRewardedInterstitial(
    activity: Activity,
    private val adId: Long,
    private val listener: RewardedInterstitialListener
) : InterstitialAdEventListener(), RewardedInterstitial {
    /**
     * Holds the result of registering this object during construction. Only destroy changes it
     * afterwards, setting it to false.
     */
    private var adLoadOperationAvailable = InMobiInterstitialManager.tryAddListener(activity, adId, this)
    private val TAG = InMobiRewardedInterstitial::class.simpleName

    override fun destroy() {
        // Logs the name of the enclosing method
        if (InMobiInitializer.ENABLE_LOGS && isAdLoadOperationAvailable()) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        InMobiInterstitialManager.removeListener(adId, this)
        adLoadOperationAvailable = false
    }

    override fun isAdLoadOperationAvailable() = adLoadOperationAvailable

    override fun load() {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Only the id is passed here; the load result reaches this object through the listener it
        // registered at construction.
        InMobiInterstitialManager.load(adId)
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onHide()
    }

    override fun onAdDisplayFailed(ad: InMobiInterstitial) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // A display failure carries the ShowFailed type, while fetch and load failures call
        // onError with no argument.
        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun onAdDisplayed(ad: InMobiInterstitial, metaInfo: AdMetaInfo) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // One display callback produces two events, onShow then onImpression.
        listener.onShow()
        listener.onImpression()
    }

    override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onError()
    }

    override fun onRewardsUnlocked(
        ad: InMobiInterstitial,
        rewards: MutableMap<Any, Any>?
    ) {
        // The rewards map is not passed on; the listener only learns that a reward is due.
        super.onRewardsUnlocked(ad, rewards)
        listener.onEligibleForReward()
    }

    override fun show() {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Unlike load, show also passes this object along with the id.
        InMobiInterstitialManager.show(adId, this)
    }

    override fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any, Any>?) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onClick()
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        // Only this callback adds status.message to its log line.
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + " ${status.message}")
        listener.onError()
    }

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, metaInfo: AdMetaInfo) {
        if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onLoad()
    }
}
