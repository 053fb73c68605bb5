/*
 * Relays banner ad events from one shared source to either an AppLovin Max adapter listener or
 * AdMob mediation callbacks, whichever was bound last. A caller first binds a target with one of
 * the getBannerAdListener overloads, then reports events through the onAdView* methods. Each of
 * those methods logs, forwards to the Max listener if one is set, and turns the event into AdMob
 * callback calls if those are set. All state lives in the object's fields and is shared by every
 * caller, so a new binding replaces the old one. On the AdMob side, the load event turns the
 * loaded view into the callback that all later display, click and close events go to.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.os.Bundle

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback

object EcaBannerAdListener {

    /**
     * Target for the Max path; it is null while AdMob is bound, which turns every Max forward into
     * a no-op.
     */
    private var maxAdViewListener: MaxAdViewAdapterListener? = null
    /**
     * Called once per load with the loaded view, and its return value becomes
     * admobBannerAdCallback; a null return leaves all later AdMob events unsent.
     */
    private var admobBannerCallback: ((android.view.View) -> MediationBannerAdCallback?)? = null
    /**
     * Used here only to report load failures; a successful load reaches AdMob through
     * admobBannerCallback instead.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>? = null
    /**
     * Set only by the onAdViewAdLoaded overloads; clicks, impressions, opens and closes go to
     * AdMob through it.
     */
    private var admobBannerAdCallback: MediationBannerAdCallback? = null

    /**
     * Binds to Max and clears all three AdMob fields, so events after this call reach only
     * adViewListener, which may itself be null.
     */
    fun getBannerAdListener(adViewListener: MaxAdViewAdapterListener?): EcaBannerAdListener {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: getBannerAdListener for Max mediation")
        maxAdViewListener = adViewListener
        admobBannerCallback = null
        admobLoadCallback = null
        admobBannerAdCallback = null
        return this
    }
    
    /**
     * Binds to AdMob and drops the Max listener. A successful load goes out through admobCallback,
     * whose returned AdMob callback then receives the banner's events, and a failed one through
     * loadCallback.
     */
    fun getBannerAdListener(
        loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        admobCallback: (android.view.View) -> MediationBannerAdCallback?
    ): EcaBannerAdListener {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: getBannerAdListener for AdMob mediation")
        maxAdViewListener = null
        admobLoadCallback = loadCallback
        admobBannerCallback = admobCallback
        return this
    }

    // Max AdViewAdListener methods
    fun onAdViewAdClicked(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdClicked with bundle")
        // On AdMob, one click becomes three calls in this order: reportAdClicked, onAdOpened,
        // onAdLeftApplication.
        maxAdViewListener?.onAdViewAdClicked(bundle)
        // Admob callbacks
        admobBannerAdCallback?.reportAdClicked()
        admobBannerAdCallback?.onAdOpened()
        admobBannerAdCallback?.onAdLeftApplication()
    }

    fun onAdViewAdCollapsed(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdCollapsed with bundle")
        maxAdViewListener?.onAdViewAdCollapsed(bundle)
        // Admob callbacks
        admobBannerAdCallback?.onAdClosed()
    }

    /**
     * Display failures go only to Max, with the Int code wrapped as is in MaxAdapterError; no
     * AdMob callback is told.
     */
    fun onAdViewAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdDisplayFailed with errorCode: $errorCode and bundle")
        maxAdViewListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode), bundle)
    }
    
    fun onAdViewAdDisplayed(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdDisplayed with bundle")
        // A display counts as an AdMob impression; expand maps to onAdOpened, and both collapse
        // and hide map to onAdClosed.
        maxAdViewListener?.onAdViewAdDisplayed(bundle)
        // Admob callbacks
        admobBannerAdCallback?.reportAdImpression()
    }

    fun onAdViewAdExpanded(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdExpanded with bundle")
        maxAdViewListener?.onAdViewAdExpanded(bundle)
        // Admob callbacks
        admobBannerAdCallback?.onAdOpened()
    }
    
    fun onAdViewAdHidden(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdHidden with bundle")
        maxAdViewListener?.onAdViewAdHidden(bundle)
        // Admob callbacks
        admobBannerAdCallback?.onAdClosed()
    }
    
    fun onAdViewAdLoaded(view: android.view.View, bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdLoaded with bundle")
        // The AdMob success path runs here: the view goes to admobBannerCallback and its result
        // replaces admobBannerAdCallback, so events fired before a load are dropped on the AdMob
        // side.
        maxAdViewListener?.onAdViewAdLoaded(view, bundle)
        // Admob callbacks
        admobBannerAdCallback = admobBannerCallback?.invoke(view)
    }

    // Max AdViewAdListener methods (version without bundle)
    fun onAdViewAdClicked() {
        // These overloads mirror the Bundle versions above with the same AdMob mapping and differ
        // only in which Max listener method they call.
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdClicked")
        maxAdViewListener?.onAdViewAdClicked()
        // Admob callbacks
        admobBannerAdCallback?.reportAdClicked()
        admobBannerAdCallback?.onAdOpened()
        admobBannerAdCallback?.onAdLeftApplication()
    }

    fun onAdViewAdCollapsed() {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdCollapsed")
        maxAdViewListener?.onAdViewAdCollapsed()
        // Admob callbacks
        admobBannerAdCallback?.onAdClosed()
    }

    fun onAdViewAdDisplayFailed(errorCode: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdDisplayFailed with errorCode: $errorCode")
        maxAdViewListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode))
    }

    fun onAdViewAdDisplayed() {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdDisplayed")
        maxAdViewListener?.onAdViewAdDisplayed()
        // Admob callbacks
        admobBannerAdCallback?.reportAdImpression()
    }

    fun onAdViewAdExpanded() {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdExpanded")
        maxAdViewListener?.onAdViewAdExpanded()
        // Admob callbacks
        admobBannerAdCallback?.onAdOpened()
    }
    
    fun onAdViewAdHidden() {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdHidden")
        maxAdViewListener?.onAdViewAdHidden()
        // Admob callbacks
        admobBannerAdCallback?.onAdClosed()
    }

    fun onAdViewAdLoadFailed(errorCode: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdLoadFailed with errorCode: $errorCode")
        // One code feeds both sides: MaxAdapterError(errorCode) for Max and an AdError with domain
        // "ADMON" for AdMob, so code 3 reaches AdMob as AdError(3, "Failed to load banner ad",
        // "ADMON").
        maxAdViewListener?.onAdViewAdLoadFailed(MaxAdapterError(errorCode))
        // Admob callbacks
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load banner ad", "ADMON"))
    }

    fun onAdViewAdLoaded(view: android.view.View) {
        println("mediation log: adsSdk: multiMediation: ECA: Banner: onAdViewAdLoaded")
        // As in the Bundle overload, with only Max bound admobBannerCallback is null, so the next
        // line sets admobBannerAdCallback to null.
        maxAdViewListener?.onAdViewAdLoaded(view)
        // Admob callbacks
        admobBannerAdCallback = admobBannerCallback?.invoke(view)
    }
}
