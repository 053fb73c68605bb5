/*
 * Lets code call ad listener callbacks without null checks, for banner, interstitial and rewarded
 * interstitial listeners. Each extension returns its receiver when one is set, and otherwise an
 * object whose callbacks do nothing.
 */
package mobi.renreria.sdk.publisher

/**
 * When the receiver is null, each call builds a new no-op object, so two decorations of a null
 * listener are distinct instances.
 */
fun BannerListener?.decorate(): BannerListener = this ?: object : BannerListener {
    override fun onAdLoadSuccess(renreriaAd: RenreriaAd) {}
    override fun onAdLoadFailed(renreriaAdError: RenreriaAdError) {}
    override fun onAdShowSuccess(renreriaAd: RenreriaAd) {}
    override fun onAdShowFailed(renreriaAdError: RenreriaAdError) {}
    override fun onAdHidden(renreriaAd: RenreriaAd) {}
    override fun onAdClicked(renreriaAd: RenreriaAd) {}
}

/**
 * A non-null receiver is returned as is, not wrapped, so its callbacks are called directly.
 */
fun InterstitialListener?.decorate(): InterstitialListener = this ?: object : InterstitialListener {
    override fun onAdLoadSuccess(renreriaAd: RenreriaAd) {}
    override fun onAdLoadFailed(renreriaAdError: RenreriaAdError) {}
    override fun onAdShowSuccess(renreriaAd: RenreriaAd) {}
    override fun onAdShowFailed(renreriaAdError: RenreriaAdError) {}
    override fun onAdHidden(renreriaAd: RenreriaAd) {}
    override fun onAdClicked(renreriaAd: RenreriaAd) {}
}

/**
 * With a null receiver, the three reward callbacks are silent as well, so reward events are
 * dropped.
 */
fun RewardedInterstitialListener?.decorate(): RewardedInterstitialListener = this ?: object : RewardedInterstitialListener {
    override fun onAdLoadSuccess(renreriaAd: RenreriaAd) {}
    override fun onAdLoadFailed(renreriaAdError: RenreriaAdError) {}
    override fun onAdShowSuccess(renreriaAd: RenreriaAd) {}
    override fun onAdShowFailed(renreriaAdError: RenreriaAdError) {}
    override fun onAdHidden(renreriaAd: RenreriaAd) {}
    override fun onAdClicked(renreriaAd: RenreriaAd) {}
    override fun onRewardedVideoStarted(renreriaAd: RenreriaAd) {}
    override fun onRewardedVideoCompleted(renreriaAd: RenreriaAd) {}
    override fun onUserRewarded(renreriaAd: RenreriaAd) {}
}
