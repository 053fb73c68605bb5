/*
 * Builds a bid-driven ad source for rewarded interstitials: createBidAdSource gets the placement,
 * country and bid request inputs, and the trailing lambda turns the fields of each bid into a
 * suspendable ad. For each bid the lambda creates one impression id and one impression-data
 * object, which the ad, the reward decoration and the impression-level revenue decoration then
 * share, so all of them report the same impression. The network's own ad is built inside a
 * callback that receives a listener, so it is created only when that callback runs. The finished
 * ad is wrapped in a chain of decorations joined with plus.
 */
package mobi.renreria.sdk.internal.core.ad.source.bid

import android.app.Activity
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.burlDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.source.rewardedAdDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitialFactory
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
 * Only placementId, placementName, country, generateBidRequest and requestBid go straight to
 * createBidAdSource; every other argument is captured by the lambda and used for each ad it
 * builds.
 */
internal fun createRewardedInterstitialSource(
    activity: Activity,
    factories: Map<BidAdNetwork, BidRewardedInterstitialFactory>,
    placementId: Int,
    placementName: String,
    country: String,
    abTestInfo: AbTestInfo,
    rewardUrl: String,
    userId: StateFlow<String?>,
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals,
    ip: String,
    accessKey: String,
    requestBid: BidApi,
    generateBidRequest: BidRequestGenerator,
    bidAdLoadTimeoutMillis: Long
): BidAdSource<SuspendableRewardedInterstitial> = createBidAdSource(
    placementId = placementId,
    placementName = placementName,
    country = country,
    generateBidRequest = generateBidRequest,
    requestBid = requestBid
) { adId, bidId, adm, params, burl, network, ilrdAdSourceData ->
    val impressionId = UUID.randomUUID().toString()
    // A network missing from factories gets an empty version string, which then flows into the
    // impression data, the ad's network info and the load-timing placement.
    val sdkVersion = factories[network]?.sdkVersion.orEmpty()

    // Created once per bid so the same object reaches both the ad and ilrdDecoration; it carries
    // the fresh impressionId along with the A/B test info.
    val impressionData = ILRDImpl.createImpressionData(
        ilrdAdSourceData,
        PlacementType.Rewarded,
        IlrdEventListener.NetworkInfo.IlrdNetworkSdkInfo(network, sdkVersion),
        adId,
        abTestInfo,
        impressionId
    )

    // The bid price from ilrdAdSourceData goes both to the ad here and to the load-timing
    // decoration below. The trailing callback asks the factory for the bid's network to build the
    // adapter ad from the bid's markup and params, handing it the listener, and returns the value
    // held in the Success result.
    val ad = SuspendableRewardedInterstitialFactory.create(
        ilrdAdSourceData.price,
        Ad.Network.AdNetworkSdkInfo(network, sdkVersion),
        adId,
        impressionData
    ) { listener ->
        (factories[network]
            ?.create(
                activity = activity,
                adId = adId,
                bidId = bidId,
                adm = adm,
                params = params,
                listener = listener
            ) as Result.Success<RewardedInterstitial, String>)
            .value
    }

    // userId is read once here, so the reward decoration keeps the value current at build time,
    // with null turned into an empty string. The decorations are joined with plus in this order:
    // contextual signals, burl, reward, adapter logging, impression data and load timing.
    ad.decorateRewardedInterstitial(
        contextualSignalsDecoration(adPlacementTypeContextualSignals, appSessionContextualSignals)
            .plus(burlDecoration(burl))
            .plus(
                rewardedAdDecoration(
                    rewardUrl = rewardUrl,
                    userId = userId.value.orEmpty(),
                    country = country,
                    networkName = network.value,
                    placementName = placementName,
                    adUnitId = adId,
                    adUnitName = ilrdAdSourceData.adSourceId,
                    ip = ip,
                    impressionId = impressionId,
                    accessKey = accessKey
                )
            )
            .plus(adapterLoggingDecoration(adId, network.value, bidAdLoadTimeoutMillis, PlacementType.Rewarded, true))
            .plus(ilrdDecoration(impressionData))
            .plus(
                loadTimingDecoration(
                    AdPlacement(
                        placementId,
                        adId,
                        AdPlacement.ReportMeta.ReportingNetworkInfo(network, sdkVersion),
                        PlacementType.Rewarded
                    ),
                    abTestInfo,
                    ilrdAdSourceData.price,
                    bidAdLoadTimeoutMillis,
                )
            )
    )
}
