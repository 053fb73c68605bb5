/*
 * Assembles an interstitial ad for one placement from three ad sources and returns it as an
 * InterstitialImpl. A waterfall source is always built from the configured ad units. A bid source
 * is built only when bidding is enabled, and an external-bid source only when an external bidder
 * is given; otherwise an EmptyBidSource takes its place. All sources share the same placement,
 * country, A/B test and contextual-signal values, and the implementation gets them along with the
 * cache size, bid refresh bounds, ad cap, reporter and listener.
 */
package mobi.renreria.sdk.publisher

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.source.bid.EmptyBidSource
import mobi.renreria.sdk.internal.core.ad.source.bid.createBidInterstitialSource
import mobi.renreria.sdk.internal.core.ad.source.bid.ExternalBidInterstitialSource
import mobi.renreria.sdk.internal.core.ad.source.waterfall.createInterstitialSource
import mobi.renreria.sdk.internal.core.api.bid.BidAdType
import mobi.renreria.sdk.internal.core.api.bid.BidRequestFactory
import mobi.renreria.sdk.internal.core.api.bid.BidRequestGenerator
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.reporting.AdEventReporter

/**
 * Builds everything in one call, so the caller must supply inputs for every source even when that
 * source ends up empty. The activity reaches each source builder and the screen service, and
 * adUnits feeds both the waterfall and the bid request.
 */
internal fun Interstitial(
    activity: Activity,
    apiKey: String,
    accessKey: String,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    publisherId: String,
    devUserId: StateFlow<String?>,
    frameworkName: FrameworkName,
    cacheSize: Int,
    waterfallFactories: Map<AdNetwork, InterstitialFactory>,
    isBiddingEnabled: Boolean,
    bidFactories: Map<BidAdNetwork, BidInterstitialFactory>,
    bidTokenSources: Map<BidAdNetwork, BidTokenSource>,
    externalBidFactories: Map<BidAdNetwork, ExternalBidInterstitialFactory>,
    externalBidder: RenreriaExternalBidder.ExternalBidder?,
    minBidUpdateRateMillis: Long,
    maxBidUpdateRateMillis: Long,
    bidRequestTimeoutMillis: Long,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals,
    adUnits: List<WaterfallAdUnit>,
    adCap: AdCap,
    adEventReporter: AdEventReporter,
    listener: InterstitialListener
): RenreriaInterstitialAd {
    // Built unconditionally. With bidding disabled and no external bidder, this waterfall is the
    // only source that can supply ads, and adUnits is passed through as given.
    val waterfall = createInterstitialSource(
        activity = activity,
        factories = waterfallFactories,
        adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
        appSessionContextualSignals = appSessionContextualSignals,
        placementId = placementId,
        placementName = placementName,
        country = country,
        abTestInfo = abTestInfo,
        adUnits = adUnits
    )
    // When bidding is off, bidFactories, bidTokenSources, apiKey, accessKey and
    // bidRequestTimeoutMillis are not used, and an EmptyBidSource is passed instead, so
    // InterstitialImpl always receives a non-null bid source.
    val bids = if(isBiddingEnabled) {
        // requestBid sends requests with the API and access keys under bidRequestTimeoutMillis,
        // and generateBidRequest builds each request from placement data; adUnitsPerPlacement is
        // the count of waterfall units, so three units give 3. The 5000 ms load timeout is also
        // passed to InterstitialImpl, so keep the two values in step.
        createBidInterstitialSource(
            activity = activity,
            factories = bidFactories,
            placementId = placementId,
            placementName = placementName,
            country = country,
            abTestInfo = abTestInfo,
            adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
            appSessionContextualSignals = appSessionContextualSignals,
            requestBid = BidRequestFactory(
                apiKey = apiKey,
                accessKey = accessKey,
                requestTimeoutMillis = bidRequestTimeoutMillis,
            ),
            generateBidRequest = BidRequestGenerator(
                placementName = placementName,
                bidAdType = BidAdType.Interstitial,
                publisherId = publisherId,
                devUserId = devUserId,
                frameworkName = frameworkName,
                contextualSignals = adPlacementTypeContextualSignals,
                adUnitsPerPlacement = adUnits.size,
                appSessionContextualSignals = appSessionContextualSignals,
                bidTokenSourceMap = bidTokenSources,
                screenService = AppServiceLocator.createScreenService(activity),
                abTestInfo = abTestInfo
            ),
            bidAdLoadTimeoutMillis = 5000L
        )
    } else EmptyBidSource()

    // Depends only on externalBidder being non-null, not on isBiddingEnabled, so external bids can
    // run while regular bidding is off. The bidder's interstitialKey and bidAdNetwork select what
    // this source loads.
    val externalBids = if(externalBidder != null) {
        ExternalBidInterstitialSource(
            activity = activity,
            factories = externalBidFactories,
            externalBidderId = externalBidder.interstitialKey,
            externalBidderNetwork = externalBidder.bidAdNetwork,
            placementId = placementId,
            placementName = placementName,
            country = country,
            abTestInfo = abTestInfo,
            adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
            appSessionContextualSignals = appSessionContextualSignals
        )
    } else EmptyBidSource()
    // isBiddingEnabled is passed again next to bidAdSource, and bidAdLoadTimeoutMillis repeats the
    // 5000 ms given to the bid source above.
    return InterstitialImpl(
        adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
        waterfallAdSource = waterfall,
        isBiddingEnabled = isBiddingEnabled,
        bidAdSource = bids,
        externalBidAdSource = externalBids,
        bidAdLoadTimeoutMillis = 5000L,
        cacheSize = cacheSize,
        minBidUpdateRateMillis = minBidUpdateRateMillis,
        maxBidUpdateRateMillis = maxBidUpdateRateMillis,
        abTestInfo = abTestInfo,
        placementId = placementId,
        adCap = adCap,
        adEventReporter = adEventReporter,
        listener = listener
    )
}
