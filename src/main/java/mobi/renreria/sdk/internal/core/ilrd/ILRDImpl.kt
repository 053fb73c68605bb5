/*
 * Builds impression-level revenue records from ad source data and passes load and show events on
 * to subscribers. createImpressionData assembles one ImpressionData from the ad source, placement
 * type, network info, ad unit id and A/B test info. It adds the app version, the limit-ad-tracking
 * flag and a formatted UTC timestamp from shared services, and routes several fields through
 * private helpers that treat Facebook bidders specially. onAdLoad and onAdShow build nothing; they
 * forward a record that is already built to loadFlow or showFlow from a coroutine on the main
 * dispatcher.
 */
package mobi.renreria.sdk.internal.core.ilrd

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.formatToILRDDateTime
import mobi.renreria.sdk.internal.common.utcNowEpochMillis
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.publisher.RenreriaImpressionData
import mobi.renreria.sdk.publisher.ImpressionData
import mobi.renreria.sdk.internal.core.ilrd.IlrdEventListener.NetworkInfo

internal object ILRDImpl: IlrdEventListener {
	private val appInfoService = AppServiceLocator.appInfoService
	private val adPrivacyService = AppServiceLocator.adPrivacyService
	/**
	 * Nothing in this object cancels this scope, so each launched emission runs to completion
	 * regardless of which caller started it.
	 */
	private val scope = CoroutineScope(Dispatchers.Main)

	/**
	 * With default settings there is no replay and no buffer, so an impression emitted while
	 * nobody collects is dropped, and late subscribers never see earlier ones.
	 */
	private val mutableLoadFlow = MutableSharedFlow<RenreriaImpressionData>()
	override val loadFlow: SharedFlow<RenreriaImpressionData> = mutableLoadFlow
	private val mutableShowFlow = MutableSharedFlow<RenreriaImpressionData>()
	override val showFlow: SharedFlow<RenreriaImpressionData> = mutableShowFlow

	override fun onAdLoad(renreriaImpressionData: RenreriaImpressionData) {
		// Launching lets this non-suspending callback return at once, because emit suspends until
		// every current collector has taken the value.
		scope.launch {
			mutableLoadFlow.emit(renreriaImpressionData)
		}
	}

	override fun onAdShow(renreriaImpressionData: RenreriaImpressionData) {
		scope.launch {
			mutableShowFlow.emit(renreriaImpressionData)
		}
	}

	/**
	 * Each call generates a new random UUID unless impressionId is passed, so load and show
	 * records share an id only if the caller supplies the same one.
	 */
	suspend fun createImpressionData(
		ilrdAdSourceData: IlrdAdSourceData,
		placementType: PlacementType,
		networkInfo: NetworkInfo,
		adUnitId: String,
		abTestInfo: AbTestInfo,
		impressionId: String = UUID.randomUUID().toString(),
	): RenreriaImpressionData {
		return ImpressionData(
			impressionId = impressionId,
			placementId = ilrdAdSourceData.placementId.toString(),
			placementName = ilrdAdSourceData.placementName,
			adFormatId = placementType.value,
			adFormatName = getPlacementDisplayName(placementType),
			currency = "USD",
			publisherRevenue = if (isFacebookNetwork(networkInfo)) {
				null
			} else {
				// Dividing by one million turns a price of 2_500_000 into 2.5 in the USD revenue
				// field.
				ilrdAdSourceData.price / 1_000_000.0
			},
			networkName = getNetworkName(networkInfo),
			networkAdUnitId = adUnitId,
			networkAdUnitName = ilrdAdSourceData.adSourceId,
			appVersion = appInfoService().version,
			adUnitPriority = ilrdAdSourceData.priority ?: 0,
			country = ilrdAdSourceData.country,
			networkType = getNetworkTypeLabel(networkInfo),
			networkSdkVersion = networkInfo.sdkVersion,
			renreriaSdkVersion = "1.5.3",
			timestamp = utcNowEpochMillis().formatToILRDDateTime(),
			precision = getAdUnitPrecision(
				networkInfo = networkInfo,
				adUnitPrecision = ilrdAdSourceData.precision
			),
			lat = adPrivacyService().isLimitAdTrackingEnabled,
			abTestId = abTestInfo.id?.toString(),
			abTestGroup = abTestInfo.groupName,
		)
	}
	/**
	 * The when has no else branch, so every NetworkInfo subtype needs its own branch here; bidders
	 * report their BidAdNetwork value and ad networks their network value.
	 */
	private fun getNetworkName(networkInfo: NetworkInfo): String {
		return if (isFacebookNetwork(networkInfo)) {
			"undisclosed"
		} else when (networkInfo) {
			is NetworkInfo.IlrdNetworkSdkInfo -> networkInfo.bidAdNetwork.value
			is NetworkInfo.IlrdAdNetworkInfo -> networkInfo.network.value
		}
	}

	private fun getNetworkTypeLabel(networkInfo: NetworkInfo): String {
		return when (networkInfo) {
			is NetworkInfo.IlrdNetworkSdkInfo -> "Bidder"
			is NetworkInfo.IlrdAdNetworkInfo -> "Ad Network"
		}
	}

	private fun getAdUnitPrecision(networkInfo: NetworkInfo, adUnitPrecision: String?): String {
		return when {
			// Order matters: Facebook bidders are also IlrdNetworkSdkInfo, so testing the type
			// first would label them exact; for ad networks a null precision becomes an empty
			// string.
			isFacebookNetwork(networkInfo) -> "undisclosed"
			networkInfo is NetworkInfo.IlrdNetworkSdkInfo -> "exact"
			else -> adUnitPrecision ?: ""
		}
	}

	private fun getPlacementLabel(placementType: PlacementType): String {
		return when(placementType) {
			PlacementType.Banner -> "Banner"
			PlacementType.Interstitial -> "Interstitial"
			// This is the only label that differs from the enum constant's name.
			PlacementType.Rewarded -> "Rewarded video"
			PlacementType.Unknown -> "Unknown"
		}
	}

	private fun getPlacementDisplayName(placementType: PlacementType): String {
		return getPlacementLabel(placementType)
	}

	// Facebook bidders get their revenue, network name and precision reported as undisclosed
	private fun isFacebookNetwork(networkInfo: NetworkInfo): Boolean {
		// Only bidder infos can match, so any IlrdAdNetworkInfo yields false.
		return if (networkInfo is NetworkInfo.IlrdNetworkSdkInfo) {
			return networkInfo.bidAdNetwork == BidAdNetwork.Facebook || networkInfo.bidAdNetwork == BidAdNetwork.FacebookMax
		} else {
			false
		}
	}
}
