/*
 * Wraps an AppLovin interstitial behind the SDK's Interstitial contract and relays AppLovin
 * callbacks to an InterstitialListener. load requests the zone's next ad, and adReceived keeps
 * that ad and reports onLoad. show attaches this object's display, click and playback callbacks to
 * a dialog and renders the kept ad, so show renders only after a successful load. destroy drops
 * the listener and the ad, detaches the callbacks and releases the zone claim.
 */
package mobi.renreria.adapter.applovin.interstitial

import android.app.Activity

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk

import mobi.renreria.adapter.applovin.core.tryLock
import mobi.renreria.adapter.applovin.core.tryRelease
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener

internal class AppLovinInterstitial(
    private val activity: Activity,
    private val zoneId: String,
    listener: InterstitialListener,
    private val applovinSdk: AppLovinSdk
) : Interstitial, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
    AppLovinAdVideoPlaybackListener {

    /**
     * Nullable so that destroy can drop it; every callback calls it with ?. and does nothing after
     * destroy.
     */
    private var _listener: InterstitialListener? = listener
    /**
     * Set once from tryLock at construction and forced to false by destroy;
     * isAdLoadOperationAvailable returns it.
     */
    private var isAdLoadOperationAvailable = tryLock(zoneId, this)

    private var ad: AppLovinAd? = null
    /**
     * The dialog is first built in show, because tryDetachShowListeners touches it only after
     * attachShowListeners has run.
     */
    private val adHandler: AppLovinInterstitialAdDialog by lazy {
        AppLovinInterstitialAd.create(applovinSdk, activity)
    }
    private var needDetachShowListeners = false

    private fun attachShowListeners() {
        needDetachShowListeners = true
        adHandler.setAdDisplayListener(this)
        adHandler.setAdClickListener(this)
        adHandler.setAdVideoPlaybackListener(this)
    }

    private fun tryDetachShowListeners() {
        // This guard keeps destroy from creating the lazy dialog when show was never called.
        if (!needDetachShowListeners) return
        needDetachShowListeners = false
        adHandler.setAdDisplayListener(null)
        adHandler.setAdClickListener(null)
        adHandler.setAdVideoPlaybackListener(null)
    }

    // AppLovinAdClickListener
    override fun adClicked(ad: AppLovinAd?) {
        _listener?.onClick()
    }

    // AppLovinAdDisplayListener
    override fun adDisplayed(ad: AppLovinAd?) {
        _listener?.onShow()
        // Each display reports both a show and an impression.
        _listener?.onImpression()
    }

    override fun adHidden(ad: AppLovinAd?) {
        _listener?.onHide()
    }

    // AppLovinAdLoadListener
    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        _listener?.onLoad()
    }

    // Interstitial
    override fun destroy() {
        _listener = null
        this.ad = null
        tryDetachShowListeners()
        // Cleared before tryRelease, so the availability flag is already false when the claim is
        // released.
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
        applovinSdk.adService.loadNextAdForZoneId(zoneId, this)
    }

    override fun show() {
        attachShowListeners()
        // The local copy lets the mutable property be smart-cast; if no ad is stored, nothing is
        // rendered.
        val ad = this.ad
        if (ad != null) adHandler.showAndRender(ad)
    }

    // AppLovinAdVideoPlaybackListener
    override fun videoPlaybackBegan(ad: AppLovinAd?) {}

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
        if (fullyWatched) {
            _listener?.onComplete()
        } else {
            _listener?.onSkip()
        }
    }
}
