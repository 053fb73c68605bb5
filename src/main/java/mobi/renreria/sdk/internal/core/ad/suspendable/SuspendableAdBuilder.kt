/*
 * Three factory objects wrap a network adapter in a suspendable ad, passing their arguments
 * unchanged to the matching implementation. The arguments are a nullable first value, the network,
 * the ad unit id, the impression-level revenue data and a function that builds the adapter from a
 * listener. Because the adapter is built from a listener, the implementation can supply its own
 * listener and hear the adapter's callbacks.
 */
package mobi.renreria.sdk.internal.core.ad.suspendable

import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.publisher.RenreriaImpressionData

/** Wraps an interstitial adapter (created with the wrapper's listener) as a SuspendableInterstitial. */
internal object SuspendableAdBuilder {
    /**
     * The first parameter is called impression here, loadTime in build and priceMicroDollars in
     * the other factories, but each passes it as the implementation's first argument and it may be
     * null.
     */
    fun create(
        impression: Long?,
        adNetworkVersion: Ad.Network,
        adUnitId: String,
        ilrdImpressionData: RenreriaImpressionData,
        createInterstitial: (InterstitialListener) -> Interstitial,
    ): SuspendableInterstitial = SuspendableInterstitialImpl(impression, adNetworkVersion, adUnitId, ilrdImpressionData, createInterstitial)

    /**
     * Alias of create with renamed parameters, so both entry points give the same wrapper for the
     * same arguments.
     */
    fun build(
        loadTime: Long?,
        network: Ad.Network,
        adUnitId: String,
        ilrd: RenreriaImpressionData,
        createInterstitial: (InterstitialListener) -> Interstitial,
    ): SuspendableInterstitial = create(loadTime, network, adUnitId, ilrd, createInterstitial)
}

/** Wraps a rewarded adapter as a SuspendableRewardedInterstitial. */
internal object SuspendableRewardedInterstitialFactory {
    /**
     * Same shape as the interstitial factory, but the adapter builder receives a rewarded
     * listener, matching the rewarded wrapper's AdEvent flow with its reward and video events.
     */
    fun create(
        priceMicroDollars: Long?,
        network: Ad.Network,
        adUnitId: String,
        ilrd: RenreriaImpressionData,
        createRewardedInterstitial: (RewardedInterstitialListener) -> RewardedInterstitial,
    ): SuspendableRewardedInterstitial = SuspendableRewardedInterstitialImpl(priceMicroDollars, network, adUnitId, ilrd, createRewardedInterstitial)
}

/** Wraps a banner adapter as a SuspendableBanner. */
internal object SuspendableAdFactory {
    /**
     * The banner wrapper is not a BaseInterstitialAd and has no show(), so callers wait for its
     * Show event on the event flow instead.
     */
    fun create(
        priceMicroDollars: Long?,
        network: Ad.Network,
        adUnitId: String,
        ilrd: RenreriaImpressionData,
        createBanner: (BannerListener) -> Banner,
    ): SuspendableBanner = SuspendableBannerImpl(priceMicroDollars, network, adUnitId, ilrd, createBanner)
}
