/*
 * Builds the bidding banner ad source for one external bidder by passing the inputs to
 * ExternalBidBannerAdSourceImpl, together with a lambda that converts a loaded raw banner into a
 * SuspendableBanner. The lambda looks up the SDK version of the network that served the ad. It
 * then builds one impression-data record and wraps the banner with its price, network info and
 * that record. Finally it layers contextual-signal, adapter-logging, ILRD and load-timing
 * decorations on top, and the decorated banner is the lambda's result.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.ExternalBidBannerFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateBanner
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdFactory
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * abTestInfo and adPlacementTypeContextualSignals are not given to the source itself; only the
 * conversion lambda captures them.
 */
@Suppress("FunctionName")
internal fun createExternalBidBannerSource(
    activity: Activity,
    bannerContainer: BannerContainer,
    factories: Map<BidAdNetwork, ExternalBidBannerFactory>,
    externalBidderId: String,
    externalBidderNetwork: BidAdNetwork,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
): BidAdSource<SuspendableBanner> {
    // The lambda's parameters are the ad id, the serving SDK network, its bidder name, the raw
    // banner, the load time in milliseconds and the ILRD source data that also carries the price.
    return ExternalBidBannerAdSourceImpl(
        bannerContainer,
        placementId,
        placementName,
        country,
        activity,
        factories,
        externalBidderId = externalBidderId,
        externalBidderNetwork = externalBidderNetwork,
        { adId, sdkNetwork, sdkNetworkBidderName, banner, loadTimeMs, ilrdAdSourceData ->
            val placementType = PlacementType.Banner
            // If the serving network has no entry in factories, the version becomes an empty
            // string and the banner is still built. The same lookup is repeated for the
            // load-timing report below.
            val sdkVersion = factories[sdkNetwork]?.sdkVersion ?: ""
            // This single impression record is shared by the suspendable banner and
            // ilrdDecoration, so both report identical data.
            val impressionData = ILRDImpl.createImpressionData(
                ilrdAdSourceData,
                placementType,
                IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(sdkNetworkBidderName, sdkVersion),
                adId,
                abTestInfo
            )
            // The final lambda lets the wrapper attach its own listener to the raw banner, so the
            // banner's events reach the suspendable layer.
            val suspendableBanner: SuspendableBanner = SuspendableAdFactory.create(
                ilrdAdSourceData.price,
                Ad.Network.AdNetworkSdkInfo(sdkNetwork, sdkVersion),
                adId,
                impressionData,
                { listener -> banner.attachListener(listener) },
            )
            // The decorations are chained with plus in this order, and the load-timing one reuses
            // the same price and load time given to logging.
            suspendableBanner.decorateBanner(
                contextualSignalsDecoration(
                    adPlacementTypeContextualSignals
                )
                    .plus(
                        adapterLoggingDecoration(
                            adId,
                            sdkNetworkBidderName.value,
                            loadTimeMs,
                            placementType,
                            true
                        )
                    )
                    .plus(ilrdDecoration(impressionData))
                    .plus(
                        loadTimingDecoration(
                            AdPlacement(
                                placementId = placementId,
                                adUnitId = adId,
                                reportMetaNetwork = AdPlacement.ReportMeta.ReportingNetworkInfo(
                                    network = sdkNetworkBidderName,
                                    version = factories[sdkNetwork]?.sdkVersion ?: ""
                                ),
                                placementType = placementType
                            ),
                            abTestInfo,
                            ilrdAdSourceData.price,
                            loadTimeMs,
                        )
                    )
            )
        }
    )
}
