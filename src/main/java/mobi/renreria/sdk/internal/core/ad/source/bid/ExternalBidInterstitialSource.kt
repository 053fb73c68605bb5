package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitialFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.core.ad.AdNetwork2
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAd2
import mobi.renreria.sdk.internal.core.ad.suspendable.buildSuspendableAd
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals2
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

/**
 * Builds a bid source whose trailing lambda turns each loaded external-bid interstitial into a
 * SuspendableAd2 carrying contextual signals, adapter logging, ILRD and load-timing decorations.
 */
fun ExternalBidInterstitialSource(
    activity: Activity,
    factories: Map<BidAdNetwork, ExternalBidInterstitialFactory>,
    externalBidderId: String,
    externalBidderNetwork: BidAdNetwork,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals2,
): BidAdSource<SuspendableAd2> = ExternalBidInterstitialAdSourceImpl(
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
    // Fixed to Interstitial and reused by ILRD data, adapter logging and load timing, so all three
    // report the same placement type.
    val placementType = PlacementType.Interstitial
    val ilrdInfo = IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(
        network = sdkNetworkBidderName,
        networkSdkVersion = loadedAdSdkVersion
    )

    // Built once and shared by the ad and ilrdDecoration, so both carry the same impression data;
    // adId doubles as the ILRD id.
    val impressionData = ILRDImpl.createImpressionData(
        data = ilrdAdSourceData,
        type = placementType,
        network = ilrdInfo,
        ilrdId = adId,
        abTestInfo = abTestInfo
    )
    // Taken from the ILRD data so the ad and the load-timing report use the same load time.
    val adLoadTime = ilrdAdSourceData.loadTime
    // The ad is tagged with the serving network, while reporting uses the bidder name;
    // loadStartTime serves as our own event id in adapter logging.
    val ad = buildSuspendableAd(
        adLoadTime,
        AdNetwork2.NetworkInfo.RenreriaNetwork(sdkNetwork, loadedAdSdkVersion),
        adId,
        impressionData,
    ) { listener -> interstitial.attachListener(listener) }.decorateInterstitial(
        decoration = contextualSignalsDecoration(
            adPlacementTypeSignals = adPlacementTypeContextualSignals,
            appSessionSignals = appSessionContextualSignals,
        )
            .plus(
                adapterLoggingDecoration(
                    adNetworkEventId = adId,
                    adNetworkVersion = sdkNetworkBidderName.value,
                    ourEventId = loadStartTime,
                    placementType = placementType,
                    eventLoggingEnabled = true,
                )
            )
            .plus(ilrdDecoration(impressionData))
            .plus(
                loadTimingDecoration(
                    placement = AdPlacement(
                        placementId = placementId,
                        adEventId = adId,
                        reportNetwork = AdPlacement.ReportMeta.ReportingNetworkInfo(
                            network = sdkNetworkBidderName,
                            networkSdkVersion = loadedAdSdkVersion
                        ),
                        placementType = placementType
                    ),
                    abTestInfo = abTestInfo,
                    adLoadTime = adLoadTime,
                    loadStartTime = loadStartTime,
                )
            )
    )
    ad
}
