package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad2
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
import mobi.renreria.sdk.internal.core.ilrd.IlrdAdInfo
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Builds a bidding banner source. The winning bid's network selects the factory in the map, and a
 * network without a factory reports an empty SDK version.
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
    ) { adId: String, bidId: String, adm: String, extData: Map<String, String>?, typeHint: String?, network: BidAdNetwork, ilrdAdSourceData: IlrdAdSourceData ->
        val impressionData = ILRDImpl.createImpressionData(
            sourceData = ilrdAdSourceData,
            placementType = PlacementType.Banner,
            adNetworkSdkInfo = IlrdAdInfo.AdNetwork.IlrdNetworkSdkInfo(
                network = network,
                sdkVersion = factories[network]?.sdkVersion.orEmpty(),
            ),
            mediationNetworkAdUnitId = adId,
            abTestInfo = abTestInfo,
        )

        // The same impression data goes into the ad and into the ILRD decoration, so both carry
        // the bid's network, ad id, price and A/B test info.
        SuspendableAdFactory.create<Banner>(
            price = ilrdAdSourceData.price,
            adNetworkSdkInfo = Ad2.AdNetwork2.AdNetworkSdkInfo(
                network = network,
                sdkVersion = factories[network]?.sdkVersion.orEmpty(),
            ),
            adId = adId,
            impressionData = impressionData,
        ) { callback ->
            // wrap the internal implementation into Ad<Banner>
            (factories[network]?.create(
                activity = activity,
                bannerContainer = bannerContainer,
                refreshSeconds = refreshSeconds,
                adId = adId,
                bidId = bidId,
                adm = adm,
                extData = extData,
                miscParams = miscParams,
                listener = callback,
            ) as Result.Success<Banner, String>).value
        }.let {
            // The bid's typeHint is passed as the BUrl for the burl decoration. Logging and load
            // timing use the bid ad load timeout, and load timing reports the price set by
            // requestBid, where a missing price is 0.
            it.decorateBanner(
                adDecoration = contextualSignalsDecoration(adPlacementTypeContextualSignals) +
                        burlDecoration(BUrl = typeHint) +
                        adapterLoggingDecoration(
                            adId = adId,
                            adapter = network.value,
                            adapterLoadTimeoutMillis = bidAdLoadTimeoutMillis,
                            placementType = PlacementType.Banner,
                            bidAd = true,
                        ) +
                        ilrdDecoration(impressionData = impressionData) +
                        loadTimingDecoration(
                            adPlacement = AdPlacement(
                                id = placementId,
                                adId = adId,
                                reportMeta = AdPlacement.Source.ReportMeta(
                                    network = network,
                                    sdkVersion = factories[network]?.sdkVersion.orEmpty(),
                                ),
                                placementType = PlacementType.Banner,
                            ),
                            abTestInfo = abTestInfo,
                            priceEcpm = ilrdAdSourceData.price,
                            adapterLoadTimeoutMillis = bidAdLoadTimeoutMillis,
                        )
            )
        }
    }
