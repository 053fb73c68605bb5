/*
 * Adapts one IronSource demand-only rewarded video instance to the rewarded interstitial
 * interface. On construction it registers itself with the manager under its instance id. The
 * manager then sends the SDK's callbacks for that id to the methods here, which turn them into
 * listener events. Load and show go through the manager. Destroy unregisters the ad and drops the
 * activity, after which load does nothing.
 */
package mobi.renreria.adapter.ironsource.rewardedinterstitial

import android.app.Activity
import android.util.Log

import androidx.lifecycle.LifecycleObserver

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

import mobi.renreria.adapter.ironsource.core.IronSourceInitializer
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class IronSourceRewardedInterstitial(
    private var activity: Activity?,
    private val instanceId: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, LifecycleObserver,
    ISDemandOnlyRewardedVideoListener {

    // Only the first ad registered for an instance id may load.
    private var isAdLoadOperationAvailable = IronSourceRewardedInterstitialManager.tryAddListener(
        id = instanceId,
        listener = this
    )
    /**
     * Returns the value fixed at construction: false if another ad already held this id, and false
     * after destroy.
     */
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    val ENABLE_LOGS = IronSourceInitializer.ENABLE_LOGS
    val TAG = IronSourceRewardedInterstitial::class.simpleName

    /**
     * Unregisters first, so SDK events for this id stop reaching this ad, and clears the activity
     * so the ad does not keep it alive.
     */
    override fun destroy() {
        IronSourceRewardedInterstitialManager.removeListener(
            id = instanceId,
            listener = this
        )
        isAdLoadOperationAvailable = false
        activity = null
    }

    override fun load() {
        // After destroy the activity is null, so no load is requested and no listener callback
        // follows.
        activity?.let { activity ->
            IronSourceRewardedInterstitialManager.load(
                activity = activity,
                id = instanceId
            )
        }
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        // The anonymous object's enclosing method is the callback itself, so the log line is the
        // callback's name, e.g. "onRewardedVideoAdClicked".
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onClick()
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onHide()
    }

    /**
     * Load failures call onError with no arguments and drop the IronSource error, while show
     * failures pass ShowFailed.
     */
    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onError()
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onLoad()
    }

    /**
     * The SDK's opened event is reported as both show and impression, in that order.
     */
    override fun onRewardedVideoAdOpened(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onShow()
        listener.onImpression()
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onEligibleForReward()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    /**
     * This ad is recorded as the one on screen; neither this method nor the manager checks that a
     * load succeeded.
     */
    override fun show() {
        IronSourceRewardedInterstitialManager.show(
            id = instanceId,
            currentDisplayingAd = this
        )
    }

}
