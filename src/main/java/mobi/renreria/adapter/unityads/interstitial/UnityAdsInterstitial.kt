/*
 * Adapts one Unity Ads placement to the SDK's Interstitial contract. On construction it offers
 * itself to UnityAdsInterstitialManager.tryAddListener for its placement and keeps the Boolean
 * answer. load and show are passed to that manager, and the IUnityAdsListener callbacks are turned
 * into InterstitialListener events. destroy removes the listener and clears the stored answer.
 */
package mobi.renreria.adapter.unityads.interstitial

import android.app.Activity
import android.util.Log

import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

import mobi.renreria.adapter.unityads.core.UnityAdsInitializer
import mobi.renreria.adapter.unityads.core.UnityAdsInterstitialManager
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

class UnityAdsInterstitial(
    private val activity: Activity, placementId: String, private val listener: InterstitialListener
) : Interstitial, IUnityAdsListener {

    /**
     * Holds the result of tryAddListener from init and is reset to false by destroy. Nothing sets
     * it back to true, so a destroyed instance stays unavailable.
     */
    private var isAdLoadOperationAvailable = false
    private val placementId = placementId
    private val TAG = UnityAdsInterstitial::class.simpleName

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
        // Logs the name of the method this line is in, found through an anonymous object's
        // enclosingMethod. The appended empty string turns a null name into the text "null".
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // Only starts loading. Readiness comes back later through onUnityAdsReady, which reports
        // onLoad.
        UnityAdsInterstitialManager.load(placementId)
    }

    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        when (error) {
            // Only SHOW_ERROR becomes a ShowFailed error. Any other code, including a null error,
            // calls onError with no argument.
            UnityAds.UnityAdsError.SHOW_ERROR -> listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
            else -> listener.onError()
        }
    }

    override fun onUnityAdsFinish(placementId: String?, showResult: UnityAds.FinishState?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // A null showResult skips all three outcome events, but onHide below still fires.
        showResult?.let {
            when (it) {
                UnityAds.FinishState.COMPLETED -> listener.onComplete()
                UnityAds.FinishState.SKIPPED -> listener.onSkip()
                UnityAds.FinishState.ERROR -> listener.onError()
            }
        }
        // Runs after every finish, whatever the result, so the listener always sees the ad close
        // after any outcome event.
        listener.onHide()
    }

    override fun onUnityAdsReady(placementId: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onLoad()
    }

    override fun onUnityAdsStart(placementId: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        listener.onShow()
        // The impression is counted when playback starts, not when it completes.
        listener.onImpression()
    }

    override fun show() {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod?.name + "")
        // A false return from the manager is reported as ShowFailed right away. When it returns
        // true, the outcome arrives later through the Unity callbacks.
        if (!UnityAdsInterstitialManager.show(activity, placementId, this)) {
            listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
        }
    }

}
