/*
 * Assembles a rewarded interstitial ad for one placement from three ad sources and returns it as a
 * RewardedInterstitialImpl. The waterfall source is always built. A bid source is built only when
 * bidding is enabled, and an external-bid source only when an external bidder is given; otherwise
 * an EmptyBidSource takes its place. Unlike the plain interstitial, the waterfall and bid sources
 * also receive the reward URL, the developer user id flow, the IP and the access key. All sources
 * share the placement, country, A/B test and contextual signals, and the implementation adds cache
 * size, refresh bounds, ad cap, reporter and listener.
 */
package mobi.renreria.sdk.publisher

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.source.bid.EmptyBidSource
import mobi.renreria.sdk.internal.core.ad.source.bid.createExternalRewardedInterstitialSource
import mobi.renreria.sdk.internal.core.ad.source.bid.createRewardedInterstitialSource as createBidRewardedInterstitialSource
import mobi.renreria.sdk.internal.core.ad.source.waterfall.loadRewardedInterstitial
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
 * Builds everything in one call, so the caller must pass inputs for every source even when that
 * source ends up empty. devUserId is a StateFlow and is handed on as is, so later changes to the
 * user id stay visible to the waterfall, the bid source and the bid request generator.
 */
@Suppress("LongParameterList")
internal fun RewardedInterstitial(
    activity: Activity,
    apiKey: String,
    accessKey: String,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    publisherId: String,
    devUserId: StateFlow<String?>,
    rewardUrl: String,
    frameworkName: FrameworkName,
    cacheSize: Int,
    waterfallFactories: Map<AdNetwork, RewardedInterstitialFactory>,
    isBiddingEnabled: Boolean,
    bidFactories: Map<BidAdNetwork, BidRewardedInterstitialFactory>,
    bidTokenSources: Map<BidAdNetwork, BidTokenSource>,
    externalBidFactories: Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory>,
    externalBidder: RenreriaExternalBidder.ExternalBidder?,
    minBidUpdateRateMillis: Long,
    maxBidUpdateRateMillis: Long,
    bidRequestTimeoutMillis: Long,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals,
    adUnits: List<WaterfallAdUnit>,
    adCap: AdCap,
    adEventReporter: AdEventReporter,
    listener: RewardedInterstitialListener,
    ip: String
): RenreriaRewardedAd {
    // Built unconditionally and is the only source that can supply ads when bidding is off and no
    // external bidder exists. It receives the reward URL, the IP, the access key and the user id
    // flow, passed here as userId.
    val waterfall = loadRewardedInterstitial(
        activity = activity,
        factories = waterfallFactories,
        rewardUrl = rewardUrl,
        userId = devUserId,
        adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
        appSessionContextualSignals = appSessionContextualSignals,
        placementId = placementId,
        placementName = placementName,
        country = country,
        abTestInfo = abTestInfo,
        adUnits = adUnits,
        ip = ip,
        accessKey = accessKey
    )
    // When bidding is off, bidFactories, bidTokenSources, apiKey and bidRequestTimeoutMillis are
    // not used, and an EmptyBidSource is passed instead, so RewardedInterstitialImpl always
    // receives a non-null bid source.
    val bids = if(isBiddingEnabled) {
        // Gets the same reward URL, user id, IP and access key as the waterfall. The
        // BidRequestGenerator marks requests as RewardedInterstitial, and adUnitsPerPlacement is
        // the waterfall unit count, so four units give 4. The 5000 ms load timeout is also passed
        // to RewardedInterstitialImpl, so keep the two values in step.
        createBidRewardedInterstitialSource(
            activity = activity,
            factories = bidFactories,
            placementId = placementId,
            placementName = placementName,
            country = country,
            abTestInfo = abTestInfo,
            rewardUrl = rewardUrl,
            userId = devUserId,
            adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
            appSessionContextualSignals = appSessionContextualSignals,
            ip = ip,
            accessKey = accessKey,
            requestBid = BidRequestFactory(
                apiKey = apiKey,
                accessKey = accessKey,
                requestTimeoutMillis = bidRequestTimeoutMillis,
            ),
            generateBidRequest = BidRequestGenerator(
                placementName = placementName,
                bidAdType = BidAdType.RewardedInterstitial,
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

    // Depends only on externalBidder being non-null, not on isBiddingEnabled. It uses the bidder's
    // rewardedKey rather than its interstitial key, and unlike the other two sources it gets no
    // reward URL, user id or IP.
    val externalBids = if(externalBidder != null) {
        createExternalRewardedInterstitialSource(
            activity = activity,
            factories = externalBidFactories,
            externalBidderId = externalBidder.rewardedKey,
            externalBidderNetwork = externalBidder.bidAdNetwork,
            placementId = placementId,
            placementName = placementName,
            country = country,
            abTestInfo = abTestInfo,
            adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
            appSessionContextualSignals = appSessionContextualSignals
        )
    } else EmptyBidSource()
    // The external source goes in as externalBidSource, and bidAdLoadTimeoutMillis repeats the
    // 5000 ms given to the bid source above.
    return RewardedInterstitialImpl(
        adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
        waterfallAdSource = waterfall,
        isBiddingEnabled = isBiddingEnabled,
        bidAdSource = bids,
        externalBidSource = externalBids,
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
