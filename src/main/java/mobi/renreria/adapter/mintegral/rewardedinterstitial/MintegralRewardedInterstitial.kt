/*
 * Adapts the non-bid Mintegral rewarded video handler to the SDK's RewardedInterstitial contract.
 * The handler is created only when load is called, so show and destroy must cope with a missing
 * handler. Each SDK callback forwards to the RewardedInterstitialListener and, when
 * MintegralInitializer.ENABLE_LOGS is set, logs its own method name. A per-unit lock is taken on
 * construction and released in destroy.
 */
package mobi.renreria.adapter.mintegral.rewardedinterstitial

import android.app.Activity
import android.util.Log

import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

import mobi.renreria.adapter.mintegral.core.MintegralInitializer
import mobi.renreria.adapter.mintegral.core.tryLock
import mobi.renreria.adapter.mintegral.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

internal class MintegralRewardedInterstitial(
    private val activity: Activity,
    private val placementId: String,
    private val unitId: String,
    private val listener: RewardedInterstitialListener,
) : RewardedInterstitial, RewardVideoListener {

    private val TAG: String = MintegralRewardedInterstitial::class.java.simpleName

    /**
     * Available only while this ad holds the request lock for its unit id.
     */
    private var isAdLoadOperationAvailable = tryLock(unitId, this)
    /**
     * Reports the lock result from construction until destroy sets it to false.
     */
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    private var ad: MBRewardVideoHandler? = null

    override fun load() {
        // The anonymous object's enclosing method is load, so the log names the method it sits in,
        // and each callback below uses the same idiom.
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        // Each call builds a fresh handler and registers this object as its listener before
        // starting the load. It then stores the handler for show and destroy.
        MBRewardVideoHandler(activity, placementId, unitId).also {
            it.setRewardVideoListener(this)
            it.load()
        }.also {
            this.ad = it
        }
    }

    override fun show() {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        // Before any load, ad is null and show does nothing, with no error sent to the listener.
        ad?.show("1", "")
    }

    override fun destroy() {
        // If destroy runs before load, only the availability flag and the lock are affected.
        ad?.setRewardVideoListener(null)
        isAdLoadOperationAvailable = false

        tryRelease(unitId, this)
    }

    override fun onAdShow(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onShow()
        listener.onImpression()
    }

    override fun onAdClose(id: MBridgeIds, rewardedInfo: RewardInfo) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        // onEligibleForReward fires before onHide, and only when the close info marks the view
        // complete; otherwise only onHide is sent.
        if (rewardedInfo.isCompleteView) {
            listener.onEligibleForReward()
        }
        listener.onHide()
    }

    override fun onVideoLoadSuccess(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onLoad()
    }

    override fun onVideoLoadFail(id: MBridgeIds, reason: String?) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        // The reason is dropped and the listener gets an error with no details, unlike onShowFail,
        // which passes ShowFailed.
        listener.onError()
    }

    override fun onVideoAdClicked(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onClick()
    }

    override fun onVideoComplete(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onRewardedVideoCompleted()
    }

    override fun onShowFail(id: MBridgeIds, reason: String?) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun onLoadSuccess(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)


    }

    override fun onEndcardShow(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

    }
}
