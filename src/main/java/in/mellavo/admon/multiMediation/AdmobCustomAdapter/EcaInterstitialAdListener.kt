/*
 * Relays interstitial ad events from one shared source to either an AppLovin Max adapter listener
 * or AdMob mediation callbacks. Callers bind a target with one of the getInterstitialAdListener
 * overloads, then report events through the onInterstitialAd* methods. Those methods log, forward
 * to the Max listener when it is set, and turn the event into AdMob calls when those are set. On
 * the AdMob side, the load event passes the stored MediationInterstitialAd to onSuccess, and the
 * callback it returns receives every later click, display, failure to show and close. All fields
 * are shared by every caller, so binding again replaces the previous target.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.os.Bundle

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback

object EcaInterstitialAdListener {

    /**
     * Null while AdMob is bound, so every Max forward becomes a no-op.
     */
    private var maxInterstitialListener: MaxInterstitialAdapterListener? = null
    private var admobLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>? = null
    /**
     * The ad handed to AdMob on a successful load; if it was bound as null, AdMob never hears of a
     * success.
     */
    private var admobMediationInterstitialAd: MediationInterstitialAd? = null
    /**
     * Returned by onSuccess in the onInterstitialAdLoaded overloads and null until then, so events
     * before a load reach only Max.
     */
    private var admobInterstitialAdCallback: MediationInterstitialAdCallback? = null

    /**
     * Binds to Max and clears all AdMob fields, so AdMob receives nothing until it is bound again.
     */
    fun getInterstitialAdListener(listener: MaxInterstitialAdapterListener): EcaInterstitialAdListener {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: getInterstitialAdListener for Max mediation")
        maxInterstitialListener = listener
        admobLoadCallback = null
        admobMediationInterstitialAd = null
        admobInterstitialAdCallback = null
        return this
    }

    /**
     * Binds to AdMob and clears the Max listener, so events reach AdMob only through loadCallback
     * and, after a load, through the callback that onSuccess returned.
     */
    fun getInterstitialAdListener(
        mediationInterstitialAd: MediationInterstitialAd?,
        loadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ): EcaInterstitialAdListener {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: getInterstitialAdListener for AdMob mediation")
        maxInterstitialListener = null
        admobMediationInterstitialAd = mediationInterstitialAd
        admobLoadCallback = loadCallback
        return this
    }

    // Max InterstitialAdListener methods
    fun onInterstitialAdClicked(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdClicked with bundle")
        // Unlike the banner relay, a click maps only to reportAdClicked, with no open or
        // leave-application call.
        maxInterstitialListener?.onInterstitialAdClicked(bundle)
        // Admob callbacks
        admobInterstitialAdCallback?.reportAdClicked()
    }

    fun onInterstitialAdDisplayed(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdDisplayed with bundle")
        // AdMob gets the impression report before onAdOpened.
        maxInterstitialListener?.onInterstitialAdDisplayed(bundle)
        // Admob callbacks
        admobInterstitialAdCallback?.reportAdImpression()
        admobInterstitialAdCallback?.onAdOpened()
    }

    fun onInterstitialAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdDisplayFailed with errorCode: $errorCode and bundle")
        // Show failures reach AdMob through the callback from onSuccess, so a failure before any
        // load reaches only Max.
        maxInterstitialListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode), bundle)
        // Admob callbacks
        admobInterstitialAdCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show interstitial ad", "ADMON"))
    }
    
    fun onInterstitialAdHidden(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdHidden with bundle")
        maxInterstitialListener?.onInterstitialAdHidden(bundle)
        // Admob callbacks
        admobInterstitialAdCallback?.onAdClosed()
    }

    fun onInterstitialAdLoaded(bundle: Bundle?) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdLoaded with bundle")
        maxInterstitialListener?.onInterstitialAdLoaded(bundle)
        // Admob callbacks
        if (admobMediationInterstitialAd != null && admobLoadCallback != null) {
           // Both fields were checked for null on the line above, so onSuccess receives the bound
           // ad, and its return value is kept for later events.
           admobInterstitialAdCallback = admobLoadCallback?.onSuccess(admobMediationInterstitialAd!!)
        }
    }

    // Max InterstitialAdListener methods (version without bundle)
    fun onInterstitialAdClicked() {
        // These overloads repeat the Bundle versions above with the same AdMob mapping and differ
        // only in which Max listener method they call.
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdClicked")
        maxInterstitialListener?.onInterstitialAdClicked()
        // Admob callbacks
        admobInterstitialAdCallback?.reportAdClicked()
    }

    fun onInterstitialAdDisplayed() {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdDisplayed")
        maxInterstitialListener?.onInterstitialAdDisplayed()
        // Admob callbacks
        admobInterstitialAdCallback?.reportAdImpression()
        admobInterstitialAdCallback?.onAdOpened()
    }

    fun onInterstitialAdDisplayFailed(errorCode: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdDisplayFailed with errorCode: $errorCode")
        maxInterstitialListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode))
        // Admob callbacks
        admobInterstitialAdCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show interstitial ad", "ADMON"))
    }
    
    fun onInterstitialAdHidden() {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdHidden")
        maxInterstitialListener?.onInterstitialAdHidden()
        // Admob callbacks
        admobInterstitialAdCallback?.onAdClosed()
    }

    fun onInterstitialAdLoadFailed(errorCode: Int) {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdLoadFailed with errorCode: $errorCode")
        // The same Int code becomes MaxAdapterError for Max and an AdError with domain "ADMON" for
        // AdMob, so code 3 reaches AdMob as AdError(3, "Failed to load interstitial ad", "ADMON").
        maxInterstitialListener?.onInterstitialAdLoadFailed(MaxAdapterError(errorCode))
        // Admob callbacks
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load interstitial ad", "ADMON"))
    }

    fun onInterstitialAdLoaded() {
        println("mediation log: adsSdk: multiMediation: ECA: Interstitial: onInterstitialAdLoaded")
        maxInterstitialListener?.onInterstitialAdLoaded()
        // Admob callbacks
        if (admobMediationInterstitialAd != null && admobLoadCallback != null) {
            // Same guard as the Bundle overload: with only Max bound, admobLoadCallback is null
            // and AdMob is skipped.
            admobInterstitialAdCallback = admobLoadCallback?.onSuccess(admobMediationInterstitialAd!!)
        }
    }
}
