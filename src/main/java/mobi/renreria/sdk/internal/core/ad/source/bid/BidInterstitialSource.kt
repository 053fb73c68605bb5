/*
 * Builds an ad source for interstitial placements served through bidding. It hands the shared bid
 * flow a callback that turns each winning bid into a decorated interstitial. The callback builds
 * the impression-level revenue data once and shares that object between the suspendable ad and the
 * ILRD decoration. The adapter is created inside a lambda that takes an InterstitialListener, so
 * the network factory builds the interstitial with whatever listener SuspendableAdBuilder passes
 * in. Every decoration reuses the same ad id, network, SDK version and interstitial placement
 * type, so signals, logging and timing all describe the same ad.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.burlDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdBuilder
import mobi.renreria.sdk.internal.core.api.bid.BidApi
import mobi.renreria.sdk.internal.core.api.bid.BidRequestGenerator
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Placement identity, country, the bid request generator and the bid API go straight into
 * createBidAdSource. Everything specific to interstitials lives in the createBidAd lambda, which
 * receives the bid's ad id, bid id, markup, extra params, burl, network and ILRD data. The SDK
 * version is looked up from the factory for that network and is shared by the impression data, the
 * suspendable ad's network info and the reporting network info. Decorations are combined in a
 * fixed order: contextual signals, burl, adapter logging and ILRD, with load timing appended last.
 * bidAdLoadTimeoutMillis feeds both the logging and load-timing decorations.
 */
internal fun createBidInterstitialSource(
    activity: Activity,
    factories: Map<BidAdNetwork, BidInterstitialFactory>,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals,
    requestBid: BidApi,
    generateBidRequest: BidRequestGenerator,
    bidAdLoadTimeoutMillis: Long,
) = createBidAdSource(
    placementId = placementId,
    placementName = placementName,
    country = country,
    generateBidRequest = generateBidRequest,
    requestBid = requestBid,
    createBidAd = { adId, bidId, adm, extra, burl, network, ilrdData ->
        val ilrdSdkVersion = factories[network]?.sdkVersion.orEmpty()
        val placementType = PlacementType.Interstitial
        val impressionData = ILRDImpl.createImpressionData(
            ilrdData,
            placementType,
            IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(network, ilrdSdkVersion),
            adId,
            abTestInfo
        )
        val suspendableAd = SuspendableAdBuilder.build(
            loadTime = ilrdData.price,
            network = Ad.Network.AdNetworkSdkInfo(network, ilrdSdkVersion),
            adUnitId = adId,
            ilrd = impressionData
        ) { adListener: InterstitialListener ->
            (factories[network]?.create(
                activity = activity,
                adId = adId,
                bidId = bidId,
                adm = adm,
                params = extra,
                listener = adListener,
            ) as Result.Success<Interstitial, String>).value
        }
        val decoration = contextualSignalsDecoration(adPlacementTypeContextualSignals, appSessionContextualSignals)
            .plus(burlDecoration(burl))
            .plus(adapterLoggingDecoration(adId, network.value, bidAdLoadTimeoutMillis, placementType, true))
            .plus(ilrdDecoration(impressionData))
        suspendableAd.decorateInterstitial(
            decoration.plus(
                loadTimingDecoration(
                    AdPlacement(
                        placementId,
                        adId,
                        AdPlacement.ReportMeta.ReportingNetworkInfo(network, ilrdSdkVersion),
                        placementType
                    ),
                    abTestInfo,
                    ilrdData.price,
                    bidAdLoadTimeoutMillis
                )
            )
        )
    }
)
