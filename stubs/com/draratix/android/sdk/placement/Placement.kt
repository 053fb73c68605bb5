// Stand-in for the DraraTix ad SDK (an ad network, not served): only the members the project calls.
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors

interface DraraTixLoadAdListener {
    fun onAdLoaded(isAdAvailable: Boolean)
}

interface DraraTixShowListener {
    fun onAdStarted(placement: Placement)
    fun onAdImpression(placement: Placement)
    fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors)
    fun onAdClosed(placement: Placement, finished: Boolean)
}

interface DraraTixRewardedShowListener : DraraTixShowListener {
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
}

/** A full-screen placement: loads when the SDK is initialized; a show plays the ad to its end. */
class Placement(val name: String) {
    var isAdAvailable = false
        private set

    fun loadAd(listener: DraraTixLoadAdListener) {
        isAdAvailable = DraraTix.isInitialized() && name.isNotEmpty()
        listener.onAdLoaded(isAdAvailable)
    }

    fun showAd(listener: DraraTixShowListener) {
        if (!isAdAvailable) {
            listener.onAdDisplayError(this, if (DraraTix.isInitialized()) DraraTixErrors.AD_NOT_AVAILABLE else DraraTixErrors.NOT_INITIALIZED)
            return
        }
        isAdAvailable = false
        listener.onAdStarted(this)
        listener.onAdImpression(this)
        if (listener is DraraTixRewardedShowListener) listener.onAdRewarded(this, "reward", 1)
        listener.onAdClosed(this, true)
    }
}
