/*
 * Builds a waterfall ad source for rewarded interstitials. WaterfallLoader.create gets a lambda
 * that maps an id, dynamic ids, network, time and ad source data to one decorated suspendable ad.
 * Inside that lambda, each built ad gets a fresh random cachedAdType, which its impression data
 * and reward decoration share. Its network's SDK version is looked up in the factories map. The
 * adapter is created inside a lambda passed to SuspendableRewardedInterstitialFactory.create, and
 * five decorations are joined around it before it returns to the loader.
 */
package mobi.renreria.sdk.internal.core.ad.source.waterfall

import android.app.Activity
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.source.adapterLoggingDecoration
import mobi.renreria.sdk.internal.core.ad.source.decorateRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.source.ilrdDecoration
import mobi.renreria.sdk.internal.core.ad.source.loadTimingDecoration
import mobi.renreria.sdk.internal.core.ad.source.rewardedAdDecoration
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener.NetworkInfo.IlrdAdNetworkInfo
import mobi.renreria.sdk.internal.core.reporting.AdPlacement

internal fun loadRewardedInterstitial(
  activity: Activity,
  factories: Map<AdNetwork, RewardedInterstitialFactory>,
  rewardUrl: String,
  userId: StateFlow<String?>,
  adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
  appSessionContextualSignals: AppSessionContextualSignals,
  placementId: Int,
  placementName: String,
  country: String,
  abTestInfo: AbTestInfo,
  adUnits: List<WaterfallAdUnit>,
  ip: String,
  accessKey: String
): WaterfallAdSource<SuspendableRewardedInterstitial> {
  val loader = WaterfallLoader.create(
    placementId, placementName, country, adUnits
  ) { id, dynamicIds, network, time, ilrdAdSourceData ->
    val cachedAdType = UUID.randomUUID().toString()
    // A network with no factory gets an empty version string here instead of failing.
    val version = factories[network]?.sdkVersion ?: ""

    val adNetworkInfo = IlrdAdNetworkInfo(network, version)
    val placementType = PlacementType.Rewarded
    // Built once per ad, then shared by the suspendable ad and the ILRD decoration so both carry
    // the same impression data.
    val ilrdImpressionData = ILRDImpl.createImpressionData(
      ilrdAdSourceData, placementType, adNetworkInfo, id, abTestInfo, cachedAdType
    )

    val suspendable = SuspendableRewardedInterstitialFactory.create(
      ilrdAdSourceData.price, Ad.Network.AdNetworkVersion(network, version), id, ilrdImpressionData
    ) { listener ->
      // A missing factory fails here with a NullPointerException
      (factories[network]?.create(activity, id, dynamicIds, listener)
        as Result.Success<RewardedInterstitial, String>).value
    }

    val eventDecoration = WaterfallEventDecoration.create(
      id,
      network,
      ilrdAdSourceData.price,
      adPlacementTypeContextualSignals,
      appSessionContextualSignals,
    )

    val adapterLoggingDecoration = adapterLoggingDecoration(id, network.value, time, placementType)
    val rewardedAdDecoration = rewardedAdDecoration(
      rewardUrl,
      userId.value.orEmpty(),
      country,
      network.value,
      placementName,
      id,
      ilrdAdSourceData.adSourceId,
      ip,
      cachedAdType,
      accessKey
    )
    val ilrdDecoration = ilrdDecoration(ilrdImpressionData)
    val loadTimingDecoration =
      loadTimingDecoration(
        AdPlacement(
          placementId,
          id,
          AdPlacement.ReportMeta.ReportMetaNetwork(network, factories[network]?.sdkVersion ?: ""),
          placementType
        ),
        abTestInfo,
        ilrdAdSourceData.price,
        time
      )

    // The five decorations are combined with plus into one and applied together to the suspendable
    // ad.
    val decoratedAd = suspendable
      .decorateRewardedInterstitial(
        eventDecoration
          .plus(adapterLoggingDecoration)
          .plus(rewardedAdDecoration)
          .plus(ilrdDecoration)
          .plus(loadTimingDecoration)
      )

    // As the lambda's last expression, this decorated ad is the value handed back to the loader
    // for this ad unit.
    decoratedAd
  }
  return loader
}
