/*
 * Builds the bid ad source for rewarded interstitials from an external bidder and gives it a
 * createBidAd callback that turns a bid's interstitial into a decorated suspendable ad. The
 * callback looks up the network SDK version and builds impression data. It then wraps the
 * interstitial in a suspendable ad whose listener hookup goes to the interstitial. Finally it
 * combines contextual-signal, adapter-logging, ILRD and load-timing decorations and applies them
 * to that ad.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitial
import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * The factories map is consulted only for the SDK version of the network named in each bid. A
 * network with no entry still yields an ad, reported with an empty version string.
 */
internal fun createExternalRewardedInterstitialSource(
    activity: Activity,
    factories: Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory>,
    externalBidderId: String,
    externalBidderNetwork: BidAdNetwork,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals
): BidAdSource<SuspendableRewardedInterstitial> {
    // Inside the callback, one impressionData instance is passed both to the suspendable ad and to
    // ilrdDecoration, so they share the same impression record. The price from ilrdAdSourceData
    // goes to the suspendable ad and to load timing, next to the separate cpmMicrodollars value.
    // Each decoration is built with the same adId and PlacementType.Rewarded, and the four are
    // joined with + into one decoration. The last expression, the decorated ad, is the callback's
    // result.
    val source = ExternalBidRewardedAdSourceImpl(
        placementId = placementId,
        placementName = placementName,
        country = country,
        activity = activity,
        factories = factories,
        externalBidderId = externalBidderId,
        externalBidderNetwork = externalBidderNetwork,
        createBidAd = {
                adId,
                sdkNetwork,
                sdkNetworkBidderName,
                interstitial,
                cpmMicrodollars,
                ilrdAdSourceData ->

            val sdkVersion = factories[sdkNetwork]?.sdkVersion ?: ""
            val impressionData = ILRDImpl.createImpressionData(
                ilrdAdSourceData,
                PlacementType.Rewarded,
                IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(sdkNetworkBidderName, sdkVersion),
                adId,
                abTestInfo
            )
            val suspendableAd = SuspendableRewardedInterstitialFactory.create(
                ilrdAdSourceData.price,
                Ad.Network.AdNetworkSdkInfo(sdkNetwork, sdkVersion),
                adId,
                impressionData,
            ) { interstitial.attachListener(it) }
            val decoration = contextualSignalsDecoration(
                adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
                appSessionContextualSignals = appSessionContextualSignals
            ) + adapterLoggingDecoration(
                adId,
                sdkNetworkBidderName.value,
                cpmMicrodollars,
                PlacementType.Rewarded,
                true
            ) + ilrdDecoration(impressionData) + loadTimingDecoration(
                AdPlacement(
                    placementId,
                    adId,
                    AdPlacement.ReportMeta.ReportingNetworkInfo(sdkNetworkBidderName, sdkVersion),
                    PlacementType.Rewarded
                ),
                abTestInfo,
                ilrdAdSourceData.price,
                cpmMicrodollars
            )
            suspendableAd.decorateRewardedInterstitial(decoration)
        }
    )
    // The source is returned as built; no ad is created here, only when the source invokes
    // createBidAd.
    return source
}
