/*
 * Declares the callbacks the SDK makes to the app: the load and show results and clicks of
 * interstitial and banner ads, the extra events of rewarded video, impression-level revenue data,
 * and the result of initialization.
 */
package mobi.renreria.sdk.publisher

interface InterstitialListener {
    fun onAdLoadSuccess(ad: RenreriaAd)
    fun onAdLoadFailed(error: RenreriaAdError)
    fun onAdShowSuccess(ad: RenreriaAd)
    fun onAdShowFailed(error: RenreriaAdError)
    fun onAdHidden(ad: RenreriaAd)
    fun onAdClicked(ad: RenreriaAd)
}

/**
 * Extends InterstitialListener, so a rewarded listener also receives every interstitial callback.
 */
interface RewardedInterstitialListener : InterstitialListener {
    fun onRewardedVideoStarted(ad: RenreriaAd)
    fun onRewardedVideoCompleted(ad: RenreriaAd)
    fun onUserRewarded(ad: RenreriaAd)
}

/**
 * Has the same six callbacks as InterstitialListener but does not extend it, so a banner listener
 * cannot be passed where an interstitial one is expected.
 */
interface BannerListener {
    fun onAdLoadSuccess(ad: RenreriaAd)
    fun onAdLoadFailed(error: RenreriaAdError)
    fun onAdShowSuccess(ad: RenreriaAd)
    fun onAdShowFailed(error: RenreriaAdError)
    fun onAdHidden(ad: RenreriaAd)
    fun onAdClicked(ad: RenreriaAd)
}

/** Impression-level revenue data of every ad as it loads and as it shows. */
interface RenreriaILRDListener {
    fun onRenreriaILRDImpressionLoad(renreriaImpressionData: RenreriaImpressionData)
    fun onRenreriaILRDImpressionShow(renreriaImpressionData: RenreriaImpressionData)
}

/**
 * A fun interface, so Kotlin callers can pass a lambda. Renreria.initialize passes the error text
 * as initLog on failure and a config summary on success.
 */
fun interface RenreriaInitializationListener {
    fun onRenreriaInitializationStatus(isSuccess: Boolean, initLog: String)
}
