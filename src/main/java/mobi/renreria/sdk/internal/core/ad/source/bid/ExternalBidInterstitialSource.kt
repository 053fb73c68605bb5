/*
 * Wraps an external-bid interstitial source so that each ad it loads comes out as a decorated
 * SuspendableInterstitial. The factory function passes placement, country, activity, factories and
 * bidder identity to ExternalBidInterstitialAdSourceImpl. It also supplies the conversion lambda,
 * which receives the ad id, serving network, bidder name, raw interstitial, load start time and
 * ILRD source data. Inside that lambda, one impression-data object and one price feed both the
 * built ad and its decorations, so ILRD and load-timing reporting see the same values. The
 * abTestInfo and contextual-signal objects are captured once and shared by every ad this source
 * builds.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitialFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdBuilder
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Builds a bid source whose trailing lambda turns each loaded external-bid interstitial into a
 * SuspendableInterstitial carrying contextual signals, adapter logging, ILRD and load-timing decorations.
 */
internal fun ExternalBidInterstitialSource(
    activity: Activity,
    factories: Map<BidAdNetwork, ExternalBidInterstitialFactory>,
    externalBidderId: String,
    externalBidderNetwork: BidAdNetwork,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals,
): BidAdSource<SuspendableInterstitial> = ExternalBidInterstitialAdSourceImpl(
    placementId,
    placementName,
    country,
    activity,
    factories,
    externalBidderId,
    externalBidderNetwork,
) { adId, sdkNetwork, sdkNetworkBidderName, interstitial, loadStartTime, ilrdAdSourceData ->
    // The SDK version comes from the factory of the serving network, while ILRD and
    // reporting are attributed to the bidder network.
    val loadedAdSdkVersion = factories[sdkNetwork]?.sdkVersion ?: ""
    // The placement type is fixed to Interstitial and the same value goes to impression data,
    // adapter logging and the AdPlacement used for load timing, so all three report one placement
    // type.
    val placementType = PlacementType.Interstitial
    val ilrdInfo = IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(sdkNetworkBidderName, loadedAdSdkVersion)
    // The impression data is created once and reused, both as the built ad's impression data and
    // inside ilrdDecoration.
    val impressionData = ILRDImpl.createImpressionData(ilrdAdSourceData, placementType, ilrdInfo, adId, abTestInfo)
    // This bid price from the ILRD source data sets both the ad's price and the price given to
    // load-timing reporting.
    val price = ilrdAdSourceData.price
    // The builder gets a lambda that hooks a listener into the raw interstitial through
    // attachListener, and decorateInterstitial then applies the decorations chained together with
    // plus.
    val ad = SuspendableAdBuilder.create(
        price,
        Ad.Network.AdNetworkSdkInfo(sdkNetwork, loadedAdSdkVersion),
        adId,
        impressionData,
    ) { listener -> interstitial.attachListener(listener) }.decorateInterstitial(
        contextualSignalsDecoration(adPlacementTypeContextualSignals, appSessionContextualSignals)
            .plus(adapterLoggingDecoration(adId, sdkNetworkBidderName.value, loadStartTime, placementType, true))
            .plus(ilrdDecoration(impressionData))
            .plus(
                loadTimingDecoration(
                    AdPlacement(
                        placementId,
                        adId,
                        AdPlacement.ReportMeta.ReportingNetworkInfo(sdkNetworkBidderName, loadedAdSdkVersion),
                        placementType
                    ),
                    abTestInfo,
                    price,
                    loadStartTime,
                )
            )
    )
    // The decorated ad is the lambda's result, which goes back to the source implementation.
    ad
}
