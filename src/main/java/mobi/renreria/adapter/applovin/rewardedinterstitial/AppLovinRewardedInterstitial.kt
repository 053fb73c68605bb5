/*
 * Adapts an AppLovin incentivized interstitial to the SDK's RewardedInterstitial contract. The
 * AppLovin handler is created for the zone at construction. load preloads it with this object as
 * the load listener, and show checks the handler's readiness rather than a stored ad. Display,
 * click and playback callbacks go to the listener, and reward eligibility is decided from the
 * playback-end callback. destroy drops the listener and releases the zone claim.
 */
package mobi.renreria.adapter.applovin.rewardedinterstitial

import android.app.Activity

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk

import mobi.renreria.adapter.applovin.core.tryLock
import mobi.renreria.adapter.applovin.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

internal class AppLovinRewardedInterstitial(
    private val activity: Activity,
    private val zoneId: String,
    listener: RewardedInterstitialListener,
    applovinSdk: AppLovinSdk
) : RewardedInterstitial, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
    AppLovinAdVideoPlaybackListener {

    /**
     * Result of tryLock at construction; isAdLoadOperationAvailable reports it, and destroy forces
     * it to false.
     */
    private var isAdLoadOperationAvailable = tryLock(zoneId, this)
    private var _listener: RewardedInterstitialListener? = listener
    private val adHandler = AppLovinIncentivizedInterstitial.create(zoneId, applovinSdk)

    // AppLovinAdClickListener
    override fun adClicked(ad: AppLovinAd?) {
        _listener?.onClick()
    }

    // AppLovinAdDisplayListener
    override fun adDisplayed(ad: AppLovinAd?) {
        _listener?.onShow()
        _listener?.onImpression()
    }

    override fun adHidden(ad: AppLovinAd?) {
        _listener?.onHide()
    }

    // AppLovinAdLoadListener
    override fun adReceived(ad: AppLovinAd?) {
        // The ad itself is not kept; show relies on the handler's isAdReadyToDisplay instead.
        _listener?.onLoad()
    }

    override fun destroy() {
        _listener = null
        isAdLoadOperationAvailable = false
        tryRelease(zoneId, this)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        _listener?.onError()
    }

    override fun isAdLoadOperationAvailable(): Boolean {
        return isAdLoadOperationAvailable
    }

    override fun load() {
        adHandler.preload(this)
    }

    override fun show() {
        if (adHandler.isAdReadyToDisplay) {
            // Null fills the reward-listener slot; this object serves as the playback, display and
            // click listener.
            adHandler.show(
                activity,
                null,
                this,
                this,
                this
            )
        } else {
            // If the handler is not ready, for example when show is called before a load
            // completes, a ShowFailed error is reported instead.
            _listener?.onError(RenreriaAdError(AdErrorType.ShowFailed))
        }
    }

    // AppLovinAdVideoPlaybackListener
    override fun videoPlaybackBegan(ad: AppLovinAd?) {
        _listener?.onRewardedVideoStarted()
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, wasFullyViewed: Boolean) {
        // Completion is reported on every playback end, but eligibility only when the ad was fully
        // viewed, so a partial view reports completed without eligible.
        _listener?.onRewardedVideoCompleted()
        if (wasFullyViewed) {
            _listener?.onEligibleForReward()
        }
    }
}
