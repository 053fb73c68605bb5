/*
 * Builds a banner bid source by giving the generic bid source a builder that turns a chosen bid
 * into a decorated SuspendableBanner. The builder looks up the BidBannerFactory registered for the
 * bid's network and derives impression-level data from the bid's source data. It then passes the
 * factory call to SuspendableAdFactory as a block that receives a listener callback. The resulting
 * banner is wrapped with decorations for contextual signals, the bid's burl, adapter logging,
 * impression data and load timing. All of them share the same ad id, network, price and timeout.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.burlDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateBanner
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdFactory
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner
import mobi.renreria.sdk.internal.core.api.bid.BidApi
import mobi.renreria.sdk.internal.core.api.bid.BidRequestGenerator
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * The placement identity, request generator and bid API go straight to the generic source.
 * Everything else, including activity and bannerContainer, is captured by the builder closure and
 * kept as long as that closure is referenced. refreshSeconds may be null and is forwarded
 * unchanged to the factory.
 */
internal fun createBidBannerSource(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    factories: Map<BidAdNetwork, BidBannerFactory>,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    requestBid: BidApi,
    generateBidRequest: BidRequestGenerator,
    miscParams: BannerFactoryMiscParams,
    bidAdLoadTimeoutMillis: Long,
): BidAdSource<SuspendableBanner> =
    createBidAdSource(
        placementId = placementId,
        placementName = placementName,
        country = country,
        generateBidRequest = generateBidRequest,
        requestBid = requestBid,
    ) { adId: String, bidId: String, adm: String, extData: Map<String, String>?, burl: String?, network: BidAdNetwork, ilrdAdSourceData: IlrdAdSourceData ->
        val sdkVersion = factories[network]?.sdkVersion.orEmpty()
        // Impression data is created once per built ad and shared by the suspendable ad and the
        // ilrd decoration. The SDK version used here falls back to an empty string when no factory
        // is registered for the network, and the same value is reused for the ad network info and
        // the load timing placement.
        val impressionData = ILRDImpl.createImpressionData(
            ilrdAdSourceData,
            PlacementType.Banner,
            IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(network, sdkVersion),
            adId,
            abTestInfo,
        )
        // The price from the source data feeds both the suspendable ad and the load timing
        // decoration, so a bid without a price reports 0 in both. The block forwards the listener
        // callback, adm and the bid's ext params to the network's factory and then unwraps the
        // banner from its success result. The decorations are joined with + and applied together
        // through decorateBanner.
        SuspendableAdFactory.create(
            ilrdAdSourceData.price,
            Ad.Network.AdNetworkSdkInfo(network, sdkVersion),
            adId,
            impressionData,
        ) { callback ->
            (factories[network]?.create(
                activity = activity,
                bannerContainer = bannerContainer,
                refreshSeconds = refreshSeconds,
                adId = adId,
                bidId = bidId,
                adm = adm,
                params = extData,
                miscParams = miscParams,
                listener = callback,
            ) as Result.Success<Banner, String>).value
        }.decorateBanner(
            contextualSignalsDecoration(adPlacementTypeContextualSignals) +
                burlDecoration(burl) +
                adapterLoggingDecoration(adId, network.value, bidAdLoadTimeoutMillis, PlacementType.Banner, true) +
                ilrdDecoration(impressionData) +
                loadTimingDecoration(
                    AdPlacement(placementId, adId, AdPlacement.ReportMeta.ReportingNetworkInfo(network, sdkVersion), PlacementType.Banner),
                    abTestInfo,
                    ilrdAdSourceData.price,
                    bidAdLoadTimeoutMillis,
                )
        )
    }
