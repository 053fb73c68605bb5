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
import mobi.renreria.sdk.internal.core.ad.suspendable.RewardedInterstitialAd
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdFactory
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdAd.Network.IlrdNetworkSdkInfo
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Builds a bid source for rewarded interstitials from an external bidder. Each ad it creates is
 * wrapped with contextual-signal, adapter-logging, impression-data and load-timing decorations.
 */
internal fun createRewardedInterstitialSource(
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
): BidAdSource<RewardedInterstitialAd> {
    // For each bid ad, the SDK version comes from the factory registered for that ad's network. If
    // no factory is registered, an empty version is reported instead of failing. One impression
    // data object feeds both the suspendable ad and the ILRD decoration, so both report the same
    // values. Load timing gets the ILRD data's CPM floor as the best-price eCPM and the bid's own
    // CPM as a separate value. The interstitial's listener is attached only when the suspendable
    // ad asks for it.
    val source = ExternalBidRewardedAdSourceImpl<ExternalBidRewardedInterstitialFactory, ExternalBidRewardedInterstitial>(
        placementId = placementId,
        placementName = placementName,
        country = country,
        activity = activity,
        factories = factories,
        externalBidderId = externalBidderId,
        externalBidderNetwork = externalBidderNetwork,
        createRewardedInterstitial = {
                adId,
                sdkNetwork,
                sdkNetworkBidderName,
                interstitial,
                cpmMicrodollars,
                ilrdAdSourceData ->

            val impressionData = ILRDImpl.createImpressionData(
                ilrdNetworkData = ilrdAdSourceData,
                placementType = PlacementType.Rewarded,
                network = IlrdNetworkSdkInfo(
                    network = sdkNetworkBidderName,
                    sdkVersion = factories[sdkNetwork]?.sdkVersion ?: ""),
                adUnitId = adId,
                abTestInfo = abTestInfo
            )

            val suspendableAd = SuspendableAdFactory.create(
                cpmFloorMicrodollars = ilrdAdSourceData.cpmFloorMicrodollars,
                sdkInfo = Ad.AdNetwork.AdNetworkSdkInfo(
                    network = sdkNetwork,
                    sdkVersion = factories[sdkNetwork]?.sdkVersion ?: ""),
                auctionId = adId,
                impressionData = impressionData,
                attachListener = { interstitial.attachListener(it) }
            )

            val decoration = contextualSignalsDecoration(
                adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
                appSessionContextualSignals = appSessionContextualSignals
            ) + adapterLoggingDecoration(
                adUnitId = adId,
                network = sdkNetworkBidderName.value,
                cpmMicrodollars = cpmMicrodollars,
                placementType = PlacementType.Rewarded,
                isRenderedNow = true
            ) + ilrdDecoration(impressionData) + loadTimingDecoration(
                adPlacement = AdPlacement(
                    placementId = placementId,
                    adUnitId = adId,
                    reportingNetwork = AdPlacement.ReportMeta.ReportingNetworkInfo(
                        network = sdkNetworkBidderName,
                        networkVersion = factories[sdkNetwork]?.sdkVersion ?: ""
                    ),
                    placementType = PlacementType.Rewarded
                ),
                abTestInfo = abTestInfo,
                bestPriceEcpmMicrodollars = ilrdAdSourceData.cpmFloorMicrodollars,
                cpmMicrodollars = cpmMicrodollars
            )

            suspendableAd.decorateRewardedInterstitial(decoration = decoration)
        }
    )
    return source
}
