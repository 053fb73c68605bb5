/*
 * Turns Chartboost interstitial callbacks for one location into calls on an InterstitialListener.
 * It registers itself with ChartboostFullscreenAdManager when constructed and unregisters in
 * destroy. A call to load either reports an already cached ad at once, or sets a one-shot flag so
 * that the next cache or load-failure callback is forwarded and then cleared. Each display resets
 * the loaded and completed state, and dismissal reports a skip only when no completion came after
 * that display.
 */
package mobi.renreria.adapter.chartboost.interstitial

import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError

import mobi.renreria.adapter.chartboost.core.ChartboostFullscreenAdManager
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

class ChartboostInterstitial(
	private val location: String,
	private val listener: InterstitialListener
) : ChartboostDelegate(), Interstitial {

	private var isLoaded = false
	private var isComplete = false
	/**
	 * This is set by load and cleared once one load result is forwarded, so cache or failure
	 * events with no pending load reach no listener.
	 */
	private var notifyWhenAdLoadStatusAvailable = false
	private var isAdLoadOperationAvailable: Boolean = false
	override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

	init {
		// The result of the registration is kept and exposed through isAdLoadOperationAvailable,
		// and destroy sets it back to false.
		isAdLoadOperationAvailable = ChartboostFullscreenAdManager.tryAddInterstitialListener(location, this)
	}

	override fun destroy() {
		ChartboostFullscreenAdManager.removeInterstitialListener(location, this)
		isAdLoadOperationAvailable = false
	}

	// ad load events

	override fun didCacheInterstitial(location: String?) {
		super.didCacheInterstitial(location)

		isLoaded = true
		if (notifyWhenAdLoadStatusAvailable) {
			listener.onLoad()
			notifyWhenAdLoadStatusAvailable = false
		}
	}

	override fun didFailToLoadInterstitial(location: String?, error: CBError.CBImpressionError?) {
		super.didFailToLoadInterstitial(location, error)

		if (notifyWhenAdLoadStatusAvailable) {
			listener.onError()
			notifyWhenAdLoadStatusAvailable = false
		}
	}

	// ad life cycle events

	override fun didClickInterstitial(location: String?) {
		super.didClickInterstitial(location)

		listener.onClick()
	}

	override fun didCompleteInterstitial(location: String?) {
		super.didCompleteInterstitial(location)

		isComplete = true
		listener.onComplete()
	}

	override fun didDismissInterstitial(location: String?) {
		super.didDismissInterstitial(location)

		// isComplete is reset in didDisplayInterstitial, so a dismissal with no completion since
		// the last display counts as a skip, which is reported before onHide.
		if (!isComplete) {
			listener.onSkip()
		}

		listener.onHide()
	}

	override fun didDisplayInterstitial(location: String?) {
		super.didDisplayInterstitial(location)

		isLoaded = false
		isComplete = false
		listener.onShow()
		listener.onImpression()
	}

	// ad operations

	override fun load() {
		// An ad cached by an earlier load is reported at once, without sending another request.
		if (isLoaded) {
			listener.onLoad()
			return
		}

		notifyWhenAdLoadStatusAvailable = true
		ChartboostFullscreenAdManager.loadInterstitial(location)
	}

	override fun show() {
		// When the manager returns false, the listener gets a ShowFailed error.
		if (!ChartboostFullscreenAdManager.showInterstitial(location, this)) {
			listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
		}
	}

}
