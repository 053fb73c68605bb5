/*
 * Adapts a Mintegral interstitial video handler to the Renreria Interstitial contract and turns
 * SDK callbacks into InterstitialListener events. The class drives the handler through load, show
 * and destroy, and is also its InterstitialVideoListener, so SDK events come back here and are
 * forwarded. The expected order is load, then show after onLoad, then destroy. Construction calls
 * tryLock with unitId, and destroy calls tryRelease with the same arguments.
 */
package mobi.renreria.adapter.mintegral.interstitial

import android.app.Activity
import android.util.Log

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

import mobi.renreria.adapter.mintegral.core.MintegralInitializer
import mobi.renreria.adapter.mintegral.core.tryLock
import mobi.renreria.adapter.mintegral.core.tryRelease
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class MintegralInterstitial(
    private val activity: Activity,
    private val placementId: String,
    private val unitId: String,
    private val listener: InterstitialListener,
) : Interstitial, InterstitialVideoListener {

    private var ad: MBInterstitialVideoHandler? = null
    private val TAG = MintegralInterstitial::class.java.simpleName
    /**
     * Set once at construction from the result of tryLock(unitId, this); afterwards only destroy
     * changes it, setting it to false.
     */
    private var isAdLoadOperationAvailable: Boolean = tryLock(unitId, this)
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    override fun destroy() {
        // Detaching the listener first keeps SDK callbacks that arrive after destroy from reaching
        // the app listener; the release then passes the same unitId and instance that were given
        // to tryLock.
        ad?.setInterstitialVideoListener(null)
        isAdLoadOperationAvailable = false
        tryRelease(unitId, this)
    }

    override fun load() {
        // The anonymous object's enclosing method gives the name of the current callback for the log
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // Each call builds a new handler and replaces any earlier one, so show acts on the most
        // recent load.
        ad = MBInterstitialVideoHandler(activity, placementId, unitId)
            .also {
                // The listener is attached before load so that the load result callbacks reach
                // this object.
                it.setInterstitialVideoListener(this)
                it.load()
            }
    }

    override fun onAdClose(id: MBridgeIds, rewardedInfo: RewardInfo) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // A full view reports onComplete and anything else reports onSkip; onHide follows in both
        // cases, so the app gets the outcome before the close.
        if (rewardedInfo.isCompleteView) listener.onComplete() else listener.onSkip()
        listener.onHide()
    }

    override fun onAdCloseWithIVReward(id: MBridgeIds, rewardedInfo: RewardInfo) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    }

    override fun onAdShow(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // Shown and impression are both reported on this single SDK event.
        listener.onShow()
        listener.onImpression()
    }

    override fun onEndcardShow(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    }

    override fun onLoadSuccess(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    }

    override fun onShowFail(id: MBridgeIds, message: String?) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun onVideoAdClicked(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onClick()
    }

    override fun onVideoComplete(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    }

    override fun onVideoLoadFail(id: MBridgeIds, message: String?) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        listener.onError()
    }

    override fun onVideoLoadSuccess(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // Only this load callback forwards onLoad; onLoadSuccess above just logs.
        listener.onLoad()
    }

    override fun show() {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // Does nothing if load was never called, because ad is still null.
        ad?.show()
    }
}
