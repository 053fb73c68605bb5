/*
 * Builds a waterfall source of interstitial ads through a WaterfallLoader, whose lambda maps one
 * ad unit to a decorated SuspendableInterstitial. The lambda looks up the network's
 * InterstitialFactory twice. The first lookup supplies the SDK version used in impression data and
 * reporting. The second runs inside the SuspendableAdBuilder callback, where the factory creates
 * the interstitial with the listener supplied by the builder. Creation needs only the activity,
 * ids and listener, and the event decoration also records into the app session signals.
 */
package mobi.renreria.sdk.internal.core.ad.source.waterfall

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdBuilder
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Only activity is forwarded to the factory; placement id, name, country and A/B test info go to
 * the loader and reporting, and appSessionContextualSignals is used only by the event decoration.
 */
internal fun createInterstitialSource(
    activity: Activity,
    factories: Map<AdNetwork, InterstitialFactory>,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adUnits: List<WaterfallAdUnit>
): WaterfallAdSource<SuspendableInterstitial> {
    return WaterfallLoader(
        placementId = placementId,
        placementName = placementName,
        country,
        adUnits = adUnits
    ) { id, dynamicIds, network, adIndex, ilrdAdSourceData ->
        val placementType = PlacementType.Interstitial
        // An unregistered network gives an empty version string here instead of an error, so the
        // impression data and AdPlacement below are still built.
        val sdkVersion = factories[network]?.sdkVersion ?: ""
        val ilrdNetworkInfo =
            IlrdEventListener.NetworkInfo.IlrdAdNetworkInfo(network, sdkVersion)

        // Impression data is built once per unit and shared by the builder and the ILRD
        // decoration, so both report the same values.
        val ilrdImpressionData = ILRDImpl.createImpressionData(
            ilrdAdSourceData,
            placementType,
            ilrdNetworkInfo,
            id,
            abTestInfo,
        )

        // The price is passed as the impression value, and the same number is reused as
        // priceMicroDollars in the load timing decoration below.
        val suspendableInterstitial: SuspendableInterstitial =
            SuspendableAdBuilder.create(
                impression = ilrdAdSourceData.price,
                adNetworkVersion = Ad.Network.AdNetworkVersion(network, sdkVersion),
                adUnitId = id,
                ilrdImpressionData = ilrdImpressionData
            ) { listener: InterstitialListener ->
                with(factories[network]) {
                    // A null factory or a non-Success result makes the cast on the next line
                    // throw, so the builder receives an interstitial only from a successful
                    // create.
                    val result = this?.create(
                        activity,
                        id,
                        dynamicIds,
                        listener,
                    )
                    (result as Result.Success).value
                }
            }

        // Decorations are chained as events, adapter logging, ILRD and load timing; the event
        // decoration here additionally takes appSessionContextualSignals as its
        // appSessionEventRecorder.
        suspendableInterstitial
            .decorateInterstitial(
                WaterfallEventDecoration.create(
                    adId = id,
                    adNetwork = network,
                    impression = ilrdAdSourceData.price,
                    adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
                    appSessionEventRecorder = appSessionContextualSignals
                )
                    .plus(
                        adapterLoggingDecoration(
                            id,
                            network.value,
                            adIndex,
                            placementType
                        )
                    ).plus(
                        ilrdDecoration(
                            ilrdImpressionData
                        )
                    )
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
