/*
 * Routes Unity Ads interstitial events for many placements through one object that is itself the
 * listener registered with the UnityAds SDK. Callers claim a placement with tryAddListener, then
 * call load to get an immediate ready or error answer, then call show to display the ad. Start and
 * finish callbacks from the SDK go only to the listener passed to the most recent successful show.
 */
package mobi.renreria.adapter.unityads.core

import android.app.Activity
import android.util.Log
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import mobi.renreria.sdk.internal.common.AutoSubscribeListener

internal object UnityAdsInterstitialManager : IUnityAdsListener {

    /**
     * Target for start and finish callbacks. It is set by show, and cleared on finish or when that
     * same listener is removed.
     */
    private var currentDisplayingAd: IUnityAdsListener? = null

    // Registers this manager with UnityAds only while at least one placement listener exists
    private val listener = AutoSubscribeListener<String, IUnityAdsListener>(
        onSubscribe = { UnityAds.addListener(this) },
        onUnsubscribe = { UnityAds.removeListener(this) }
    )

    /**
     * Nothing is requested from the SDK here. The placement's current readiness is reported
     * straight back to its registered listener.
     */
    fun load(placementId: String) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        if (UnityAds.isReady(placementId)) {
            listener.invoke(placementId) { it.onUnityAdsReady(placementId) }
        } else {
            listener.invoke(placementId) { it.onUnityAdsError(UnityAds.UnityAdsError.INTERNAL_ERROR, "Ad is not ready") }
        }
    }

    fun removeListener(placementId: String, listener: IUnityAdsListener) {
        this.listener.removeListener(placementId, listener)
        // Clearing this means a listener removed mid-show gets no later start or finish callback.
        if (currentDisplayingAd == listener) {
            currentDisplayingAd = null
        }
    }

    /**
     * Allows at most one listener per placement. A second caller gets false and is not registered.
     */
    fun tryAddListener(placementId: String, listener: IUnityAdsListener): Boolean {
        return if (this.listener.hasListeners(placementId)) {
            false
        } else {
            this.listener.addListener(placementId, listener)
            true
        }
    }

    /**
     * When the ad is not ready, this returns false and leaves the stored listener unchanged.
     */
    fun show(activity: Activity, placementId: String, currentDisplayingAd: IUnityAdsListener): Boolean {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        val isReady = UnityAds.isReady(placementId)
        if (isReady) {
            this.currentDisplayingAd = currentDisplayingAd
            UnityAds.show(activity, placementId)
        }
        return isReady
    }

    override fun onUnityAdsReady(placementId: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
    }

    override fun onUnityAdsStart(placementId: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        currentDisplayingAd?.onUnityAdsStart(placementId)
    }

    /**
     * Clearing after forwarding stops later SDK callbacks from reaching this listener until the
     * next show.
     */
    override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}")
        currentDisplayingAd?.onUnityAdsFinish(placementId, finishState)
        currentDisplayingAd = null
    }

    /**
     * SDK errors are only logged and never forwarded to any placement listener.
     */
    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        if (UnityAdsInitializer.ENABLE_LOGS) Log.i(TAG, "${object {}.javaClass.enclosingMethod?.name}" + "error  $error $message")
    }

    private val TAG = UnityAdsInterstitialManager::class.simpleName
}
