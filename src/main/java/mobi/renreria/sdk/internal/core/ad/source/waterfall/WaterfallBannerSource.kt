/*
 * Builds a waterfall source of banner ads. createBannerSource hands the placement data and ad
 * units to a WaterfallLoader, whose lambda turns one ad unit's id, dynamic ids, network, index and
 * ILRD source data into a decorated SuspendableBanner. Inside that lambda, the network's
 * BannerFactory supplies the SDK version for impression data. Through the SuspendableAdFactory
 * callback, the same factory also creates the actual banner with the listener it is given. The
 * unit's price, id and network feed the impression data, the decorations and the load timing
 * report, so all of them describe the same ad unit.
 */
package mobi.renreria.sdk.internal.core.ad.source.waterfall

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateBanner
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdFactory
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Activity, container, refresh interval and misc params are captured by the lambda and passed
 * unchanged to whichever factory matches the unit's network; refreshSeconds may be null and is
 * forwarded as is.
 */
internal fun createBannerSource(
    activity: Activity,
    bannerContainer: BannerContainer,
    refreshSeconds: Int?,
    factories: Map<AdNetwork, BannerFactory>,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adUnits: List<WaterfallAdUnit>,
    miscParams: BannerFactoryMiscParams,
): WaterfallAdSource<SuspendableBanner> {
    return WaterfallLoader(
        placementId = placementId,
        placementName = placementName,
        country,
        adUnits = adUnits
    ) { id, dynamicIds, network, adIndex, ilrdAdSourceData ->
        val placementType = PlacementType.Banner
        // With no factory registered for the network, the version falls back to an empty string
        // rather than failing here, so impression data and reports can still be built.
        val sdkVersion = factories[network]?.sdkVersion ?: ""
        val ilrdNetworkInfo =
            IlrdEventListener.NetworkInfo.IlrdAdNetworkInfo(network, sdkVersion)
        // Impression data is built once per unit and shared by the suspendable ad and the ILRD
        // decoration, so both carry the same values.
        val ilrdImpressionData = ILRDImpl.createImpressionData(
            ilrdAdSourceData,
            placementType,
            ilrdNetworkInfo,
            id,
            abTestInfo
        )

        // The trailing lambda runs only when SuspendableAdFactory invokes it with a
        // BannerListener, so the network factory is not called while the wrapper is being set up.
        val suspendableAd: SuspendableBanner = SuspendableAdFactory.create(
            ilrdAdSourceData.price,
            Ad.Network.AdNetworkVersion(network, sdkVersion),
            id,
            ilrdImpressionData
        ) { listener: BannerListener ->
            with(factories[network]) {
                // A missing factory yields null here, and both null and a non-Success result make
                // the cast on the next line throw, so a banner is only produced from a successful
                // create.
                val result = this?.create(
                    activity,
                    bannerContainer,
                    refreshSeconds,
                    id,
                    dynamicIds,
                    miscParams,
                    listener,
                )
                (result as Result.Success).value
            }
        }

        // Four decorations are joined with plus in this order: waterfall events with the placement
        // type signals, adapter logging with the unit index, ILRD impressions, and load timing
        // keyed by an AdPlacement built from the same id, network and version.
        suspendableAd
            .decorateBanner(
                WaterfallEventDecoration.create(
                    adId = id,
                    adNetwork = network,
                    impression = ilrdAdSourceData.price,
                    adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
                )
                    .plus(
                        adapterLoggingDecoration(
                            id,
                            network.value,
                            adIndex,
                            placementType
                        )
                    ).plus(ilrdDecoration(ilrdImpressionData))
                    .plus(
                        loadTimingDecoration(
                            placement = AdPlacement(
                                placementId = placementId,
                                adUnitId = id,
                                reportMetaNetwork = AdPlacement.ReportMeta.ReportMetaNetwork(
                                    network,
                                    sdkVersion
                                ),
                                placementType = placementType
                            ),
                            abTestInfo = abTestInfo,
                            priceMicroDollars = ilrdAdSourceData.price,
                            networkTimeoutMillis = adIndex
                        )
                    )
            )
    }
}
