/*
 * Adapts a bid-based Mintegral rewarded video handler to the SDK's RewardedInterstitial contract.
 * The handler is built at construction with this object as its listener. Load and show go through
 * the bid entry points, and each SDK callback is forwarded to the RewardedInterstitialListener. A
 * per-unit lock is taken on construction and released in destroy.
 */
package mobi.renreria.adapter.mintegral.rewardedinterstitial

import android.app.Activity

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

import mobi.renreria.adapter.mintegral.core.tryLock
import mobi.renreria.adapter.mintegral.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.AdLoadOperationAvailability
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AlwaysReadyToLoadAd
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

internal class MintegralBidRewardedInterstitial(
    activity: Activity,
    private val adm: String,
    private val unitId: String,
    placementId: String,
    private val listener: RewardedInterstitialListener,
) : RewardedInterstitial, RewardVideoListener, AdLoadOperationAvailability by AlwaysReadyToLoadAd {

    /**
     * Available only while this ad holds the request lock for its unit id.
     */
    private var isAdLoadOperationAvailable = tryLock(unitId, this)
    /**
     * This explicit override takes precedence over the AlwaysReadyToLoadAd delegate, so
     * availability follows the lock result rather than the delegate.
     */
    override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

    private val ad = MBBidRewardVideoHandler(activity, placementId, unitId).also {
        it.setRewardVideoListener(this)
    }

    override fun load() {
        // The markup given at construction selects the ad, and the outcome arrives through
        // onVideoLoadSuccess or onVideoLoadFail.
        ad.loadFromBid(adm)
    }

    override fun show() {
        ad.showFromBid("1", "")
    }

    override fun destroy() {
        // The listener is detached and the flag cleared before the lock is released, so
        // isAdLoadOperationAvailable reports false after destroy.
        ad.setRewardVideoListener(null)
        isAdLoadOperationAvailable = false

        tryRelease(unitId, this)
    }

    override fun onAdShow(id: MBridgeIds) {
        listener.onShow()
        listener.onImpression()
    }

    override fun onAdClose(id: MBridgeIds, rewardedInfo: RewardInfo) {
        // The reward signal goes out before onHide, and only when the close info marks the view
        // complete.
        if (rewardedInfo.isCompleteView) {
            listener.onEligibleForReward()
        }
        listener.onHide()
    }

    override fun onVideoLoadSuccess(id: MBridgeIds) {
        listener.onLoad()
    }

    override fun onVideoLoadFail(id: MBridgeIds, reason: String?) {
        // The failure reason is dropped, so the listener gets an error with no details.
        listener.onError()
    }

    override fun onVideoAdClicked(id: MBridgeIds) {
        listener.onClick()
    }

    override fun onVideoComplete(id: MBridgeIds) {
        listener.onRewardedVideoCompleted()
    }

    override fun onShowFail(id: MBridgeIds, reason: String?) {
        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun onLoadSuccess(id: MBridgeIds) {

    }

    override fun onEndcardShow(id: MBridgeIds) {

    }
}
