package mobi.renreria.sdk.publisher

interface InterstitialListener {
    fun onAdLoadSuccess(renreriaAd: RenreriaAd)
    fun onAdLoadFailed(renreriaAdError: RenreriaAdError)
    fun onAdShowSuccess(renreriaAd: RenreriaAd)
    fun onAdShowFailed(renreriaAdError: RenreriaAdError)
    fun onAdHidden(renreriaAd: RenreriaAd)
    fun onAdClicked(renreriaAd: RenreriaAd)
}

interface RewardedInterstitialListener : InterstitialListener {
    fun onRewardedVideoStarted(renreriaAd: RenreriaAd)
    fun onRewardedVideoCompleted(renreriaAd: RenreriaAd)
    fun onUserRewarded(renreriaAd: RenreriaAd)
}

interface BannerListener {
    fun onAdLoadSuccess(renreriaAd: RenreriaAd)
    fun onAdLoadFailed(renreriaAdError: RenreriaAdError)
    fun onAdShowSuccess(renreriaAd: RenreriaAd)
    fun onAdShowFailed(renreriaAdError: RenreriaAdError)
    fun onAdHidden(renreriaAd: RenreriaAd)
    fun onAdClicked(renreriaAd: RenreriaAd)
}

/** Impression-level revenue data of every ad as it loads and as it shows. */
interface RenreriaILRDListener {
    fun onRenreriaILRDImpressionLoad(renreriaImpressionData: RenreriaImpressionData)
    fun onRenreriaILRDImpressionShow(renreriaImpressionData: RenreriaImpressionData)
}

fun interface RenreriaInitializationListener {
    fun onRenreriaInitializationStatus(isSuccess: Boolean, initLog: String)
}
