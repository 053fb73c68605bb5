/*
 * Adapts one Fyber full-screen ad spot to the RewardedInterstitial contract and relays request,
 * display and reward callbacks to the given listener. The constructor builds a fullscreen unit
 * controller and registers this object as its events and rewarded listener. It then attaches the
 * controller to a new spot that also reports request results here. load either reports a spot that
 * is already ready or sends a request, and show plays the ad through the controller in the
 * activity. destroy tears the spot down and releases the claim taken on the spot id at
 * construction.
 */
package mobi.renreria.adapter.fyber.rewardedinterstitial

import android.app.Activity

import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import mobi.renreria.adapter.fyber.core.tryLock
import mobi.renreria.adapter.fyber.core.tryRelease
import mobi.renreria.sdk.internal.adapter.AdErrorType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener

internal class FyberRewardedInterstitial(
  private val activity: Activity,
  private val adSpotId: String,
  private val listener: RewardedInterstitialListener,
) : RewardedInterstitial, InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListener, InneractiveFullScreenAdRewardedListener {

  private val ad: InneractiveAdSpot
  private val controller: InneractiveFullscreenUnitController

  /**
   * Holds the result of tryLock for this spot id and instance, taken once when the object is
   * built; destroy sets it to false and calls tryRelease with the same pair.
   */
  private var isAdLoadOperationAvailable = tryLock(adSpotId, this)
  override fun isAdLoadOperationAvailable() = isAdLoadOperationAvailable

  init {
    controller = InneractiveFullscreenUnitController()
    controller.setEventsListener(this)
    controller.setRewardedListener(this)

    ad = InneractiveAdSpotManager.get().createSpot()
    ad.addUnitController(controller)
    ad.setRequestListener(this)
  }

  override fun destroy() {
    ad.destroy()
    isAdLoadOperationAvailable = false
    tryRelease(adSpotId, this)
  }

  override fun load() {
    // A spot that is already ready is reported at once without a new request; otherwise the
    // outcome arrives later through onInneractiveSuccessfulAdRequest or
    // onInneractiveFailedAdRequest.
    if (ad.isReady) {
      listener.onLoad()
    } else {
      val adRequest = InneractiveAdRequest(adSpotId)
      ad.requestAd(adRequest)
    }
  }

  override fun onAdClicked(spot: InneractiveAdSpot?) {
    listener.onClick()
  }

  override fun onAdDismissed(spot: InneractiveAdSpot?) {
    listener.onHide()
  }

  override fun onAdEnteredErrorState(spot: InneractiveAdSpot?, error: InneractiveUnitController.AdDisplayError?) {
    listener.onError()
  }

  override fun onAdImpression(spot: InneractiveAdSpot?) {
    // The impression is Fyber's only sign that the ad is on screen.
    listener.onShow()
    listener.onImpression()
  }

  override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {}

  override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {}

  override fun onAdRewarded(spot: InneractiveAdSpot?) {
    listener.onEligibleForReward()
  }

  override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot?, errorCode: InneractiveErrorCode?) {
    listener.onError()
  }

  override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
    listener.onLoad()
  }

  override fun show() {
    // A failed show is reported with a ShowFailed error, whereas the SDK's own failure callbacks
    // call onError with no argument.
    if (controller.isAvailable) {
      controller.show(activity)
    } else {
      listener.onError(RenreriaAdError(AdErrorType.ShowFailed))
    }
  }
}
