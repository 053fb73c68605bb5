/*
 * Wraps one Vungle placement as a rewarded interstitial. load() and show() call into the Vungle
 * SDK with this object as both the load callback and the play callback, and the SDK's callbacks
 * are forwarded to the held listener. The availability flag comes from tryLock at construction and
 * is cleared in destroy(), which also calls tryRelease for the same placement and instance. After
 * destroy() the listener is null, so later SDK callbacks are dropped.
 */
package mobi.renreria.adapter.vungle.rewardedinterstitial

import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import mobi.renreria.adapter.vungle.core.tryLock
import mobi.renreria.adapter.vungle.core.tryRelease
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class VungleRewardedInterstitial constructor(
    private val placementId : String,
    private val adm : String? = null,
    listener: RewardedInterstitialListener
) : RewardedInterstitial, LoadAdCallback, PlayAdCallback {

    /**
     * This is evaluated once, when the object is built, which is before load() can run.
     */
    private var isAdLoadOperationAvailable = tryLock(placementId, this@VungleRewardedInterstitial)
    private var _listener: RewardedInterstitialListener? = listener
    private val vungleConfig = AdConfig()

    override fun destroy() {
        _listener = null
        isAdLoadOperationAvailable = false
        tryRelease(placementId, this@VungleRewardedInterstitial)
    }

    override fun isAdLoadOperationAvailable(): Boolean {
        return isAdLoadOperationAvailable
    }

    override fun load() {
        Vungle.loadAd(
            placementId,
            adm,
            vungleConfig,
            this
        )
    }

    override fun onAdClick(id: String?) {
        _listener?.onClick()
    }

    override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
        // A completed ad reports reward eligibility before hide, so the listener sees the reward
        // first; an ad that did not complete only reports hide.
        if (completed) {
            _listener?.onEligibleForReward()
            _listener?.onHide()
        } else {
            _listener?.onHide()
        }
    }

    override fun onAdEnd(id: String?) {

    }

    override fun onAdLeftApplication(id: String?) {

    }

    override fun onAdRewarded(id: String?) {

    }

    override fun creativeId(creativeId: String?) {

    }

    override fun onAdLoad(id: String?) {
        _listener?.onLoad()
    }

    override fun onAdStart(id: String?) {
        _listener?.onShow()
    }

    override fun onAdViewed(id: String?) {
        _listener?.onImpression()
    }

    override fun onError(id: String?, exception: VungleException?) {
        _listener?.onError()
    }

    override fun show() {
        // canPlayAd guards playAd; when it returns false, the listener gets a ShowFailed error and
        // no play is attempted.
        if (Vungle.canPlayAd(placementId, adm)) {
            Vungle.playAd(
                placementId,
                adm,
                vungleConfig,
                this
            )
        } else {
            _listener?.onError(RenreriaAdError(AdErrorType.ShowFailed))
        }
    }
}
