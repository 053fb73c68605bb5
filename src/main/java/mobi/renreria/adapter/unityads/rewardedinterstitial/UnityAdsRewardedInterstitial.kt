/*
 * Adapts one Unity Ads placement to the SDK's RewardedInterstitial contract. It follows the same
 * path as the plain interstitial: it registers with UnityAdsInterstitialManager in init, forwards
 * load and show, and maps Unity callbacks to listener events. The difference is that the
 * impression and reward eligibility are reported only when playback finishes as COMPLETED.
 */
package mobi.renreria.adapter.unityads.rewardedinterstitial

import android.app.Activity
import android.util.Log

import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

import mobi.renreria.adapter.unityads.core.UnityAdsInitializer
import mobi.renreria.adapter.unityads.core.UnityAdsInterstitialManager
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class UnityAdsRewardedInterstitial(
    private val activity: Activity, private val placementId: String,
    private val listener: RewardedInterstitialListener
) : RewardedInterstitial, IUnityAdsListener {

    /**
     * Set from tryAddListener in init and cleared by destroy. It never becomes true again
     * afterwards.
     */
    private var isAdLoadOperationAvailable = false
    private val TAG = UnityAdsRewardedInterstitial::class.simpleName

    init {
        isAdLoadOperationAvailable = UnityAdsInterstitialManager.tryAddListener(placementId, this)
    }

    override fun destroy() {
        UnityAdsInterstitialManager.removeListener(placementId, this)
        isAdLoadOperationAvailable = false
    }

    override fun isAdLoadOperationAvailable(): Boolean {
        return isAdLoadOperationAvailable
    }

    override fun load() {
        // Logs the enclosing method's name, or "null" if reflection finds none.
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        UnityAdsInterstitialManager.load(placementId)
    }

    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        when (error) {
            // SHOW_ERROR maps to ShowFailed. Any other or null error gives a plain onError.
            UnityAds.UnityAdsError.SHOW_ERROR -> listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
            else -> listener.onError()
        }
    }

    override fun onUnityAdsFinish(placementId: String?, showResult: UnityAds.FinishState?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Only a COMPLETED finish counts the impression and makes the user eligible for the
        // reward. A SKIPPED or null result reports neither.
        if (showResult == UnityAds.FinishState.COMPLETED) {
            listener.onImpression()
            listener.onEligibleForReward()
        } else if (showResult == UnityAds.FinishState.ERROR) {
            listener.onError()
        }
        // Fires for every finish result, after any outcome event above.
        listener.onHide()
    }

    override fun onUnityAdsReady(placementId: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onLoad()
    }

    override fun onUnityAdsStart(placementId: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Unlike the plain interstitial, no impression is reported at start. That waits for a
        // completed finish.
        listener.onShow()
    }

    override fun show() {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // A false return is reported immediately as ShowFailed. Otherwise the result arrives
        // through the Unity callbacks.
        if (!UnityAdsInterstitialManager.show(activity, placementId, this)) {
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
        }
    }

}
