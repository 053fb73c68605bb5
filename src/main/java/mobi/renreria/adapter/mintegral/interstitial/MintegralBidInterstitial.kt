/*
 * Wraps Mintegral's bid interstitial video handler. It loads and shows from the bid markup and
 * turns the SDK's video callbacks into InterstitialListener events. On construction it tries to
 * claim unitId in the placement registry, and the result becomes isAdLoadOperationAvailable. A
 * second instance for a unit that is already held therefore reports false. destroy detaches the
 * SDK listener and releases the claim only if this instance holds it.
 */
package mobi.renreria.adapter.mintegral.interstitial

import android.app.Activity
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import mobi.renreria.adapter.mintegral.core.tryLock
import mobi.renreria.adapter.mintegral.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class MintegralBidInterstitial(
    activity: Activity,
    private val adm: String,
    private val unitId: String,
    placementId: String,
    private val listener: InterstitialListener,
) : Interstitial, InterstitialVideoListener {

    /**
     * Evaluated once at construction, so it stays false for an instance created while another one
     * holds this unitId.
     */
    private var adLoadAvailable = tryLock(unitId, this)

    private val ad = MBBidInterstitialVideoHandler(activity, placementId, unitId).apply {
        interstitialVideoListener = this@MintegralBidInterstitial
    }

    override fun destroy() {
        ad.interstitialVideoListener = null
        adLoadAvailable = false
        tryRelease(unitId, this)
    }

    override fun isAdLoadOperationAvailable(): Boolean = adLoadAvailable

    override fun load() {
        ad.loadFromBid(adm)
    }

    override fun show() {
        ad.showFromBid()
    }

    // region InterstitialVideoListener
    override fun onAdShow(id: MBridgeIds) {
        listener.onShow()
        listener.onImpression()
    }

    /**
     * A close after a complete view reports onComplete, otherwise onSkip; onHide follows in both
     * cases.
     */
    override fun onAdClose(id: MBridgeIds, rewardedInfo: RewardInfo) {
        if (rewardedInfo.isCompleteView) {
            listener.onComplete()
        } else {
            listener.onSkip()
        }
        listener.onHide()
    }

    override fun onShowFail(id: MBridgeIds, errorMessage: String?) {
        listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }

    override fun onLoadSuccess(id: MBridgeIds) {
        // Unused
    }

    /**
     * The load is reported from this callback rather than from onLoadSuccess.
     */
    override fun onVideoLoadSuccess(id: MBridgeIds) {
        listener.onLoad()
    }

    override fun onVideoLoadFail(id: MBridgeIds, errorMessage: String?) {
        listener.onError()
    }

    override fun onVideoAdClicked(id: MBridgeIds) {
        listener.onClick()
    }

    override fun onVideoComplete(id: MBridgeIds) {
        // Unused
    }

    override fun onEndcardShow(id: MBridgeIds) {
        // Unused
    }

    override fun onAdCloseWithIVReward(id: MBridgeIds, rewardedInfo: RewardInfo) {
        // Unused
    }
    //endregion
}
