/*
 * Turns Chartboost rewarded-video callbacks for one location into calls on a
 * RewardedInterstitialListener. It registers with ChartboostFullscreenAdManager when constructed
 * and unregisters in destroy. A call to load reports a cached ad at once, or sets a one-shot flag
 * so that only the next cache or load-failure callback is forwarded. Unlike the interstitial, it
 * does not track completion for skips; a completion instead reports both the finished video and
 * eligibility for the reward.
 */
package mobi.renreria.adapter.chartboost.rewardedinterstitial

import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError

import mobi.renreria.adapter.chartboost.core.ChartboostFullscreenAdManager
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

class ChartboostRewardedInterstitial(
	private val location: String,
	private val listener: RewardedInterstitialListener
) : ChartboostDelegate(), RewardedInterstitial {

	private var isLoaded = false
	/**
	 * This is set by load and cleared after the first load result is forwarded, so unrequested
	 * cache or failure events stay silent.
	 */
	private var notifyWhenAdLoadStatusAvailable = false
	private var isAdLoadOperationAvailable: Boolean = false
	override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

	init {
		// The registration result is stored, is readable through isAdLoadOperationAvailable, and
		// is reset to false by destroy.
		isAdLoadOperationAvailable = ChartboostFullscreenAdManager.tryAddRewardedListener(location, this)
	}

	override fun destroy() {
		ChartboostFullscreenAdManager.removeRewardedListener(location, this)
		isAdLoadOperationAvailable = false
	}

	// ad load events

	override fun didCacheRewardedVideo(location: String?) {
		super.didCacheRewardedVideo(location)

		isLoaded = true
		if (notifyWhenAdLoadStatusAvailable) {
			listener.onLoad()
			notifyWhenAdLoadStatusAvailable = false
		}
	}

	override fun didFailToLoadRewardedVideo(location: String?, error: CBError.CBImpressionError?) {
		super.didFailToLoadRewardedVideo(location, error)

		if (notifyWhenAdLoadStatusAvailable) {
			listener.onError()
			notifyWhenAdLoadStatusAvailable = false
		}
	}

	// ad lifecycle events

	override fun didClickRewardedVideo(location: String?) {
		super.didClickRewardedVideo(location)

		listener.onClick()
	}

	/**
	 * The reward amount passed in is not forwarded; the listener gets both callbacks, in this
	 * order.
	 */
	override fun didCompleteRewardedVideo(location: String?, reward: Int) {
		super.didCompleteRewardedVideo(location, reward)

		listener.onRewardedVideoCompleted()
		listener.onEligibleForReward()
	}

	override fun didDismissRewardedVideo(location: String?) {
		super.didDismissRewardedVideo(location)

		listener.onHide()
	}

	override fun didDisplayRewardedVideo(location: String?) {
		super.didDisplayRewardedVideo(location)

		// A displayed ad is used up, so the next load must request a new one.
		isLoaded = false
		listener.onShow()
		listener.onImpression()
	}

	// ad operations

	override fun load() {
		if (isLoaded) {
			listener.onLoad()
			return
		}

		notifyWhenAdLoadStatusAvailable = true
		ChartboostFullscreenAdManager.loadRewarded(location)
	}

	override fun show() {
		// When the manager returns false, the listener gets a ShowFailed error.
		if (!ChartboostFullscreenAdManager.showRewarded(location, this)) {
			listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
		}
	}

}
