/*
 * Collects optional ad lifecycle callbacks into AdEventDecoration values that can be chained with
 * plus and then attached to a suspendable banner, interstitial or rewarded interstitial, each
 * decorate function handing the callbacks to a decorated wrapper around the ad. Factory functions
 * build single-purpose decorations: contextual signal updates, a reward server callback, a burl
 * notification on impression, impression-level revenue data updates, load and impression timing
 * reports, and adapter logging. Several of these can be summed into one decoration, and the order
 * of the sum fixes the order in which each event's callbacks run. Each ad type takes only the
 * callbacks its wrapper accepts; the rest are dropped.
 */
package mobi.renreria.sdk.internal.core.ad.source

import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis
import mobi.renreria.sdk.internal.core.ad.source.bid.notifyBurl
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner
import mobi.renreria.sdk.internal.core.ad.suspendable.decorated.DecoratedSuspendableBanner
import mobi.renreria.sdk.internal.core.ad.suspendable.decorated.DecoratedSuspendableInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.decorated.DecoratedSuspendableRewardedInterstitial
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.internal.core.reporting.AdPlacement
import mobi.renreria.sdk.publisher.RenreriaImpressionData

/**
 * Every callback is optional; a null field means the event gets no extra behavior from this
 * decoration.
 */
internal class AdEventDecoration(
    val onLoad: (() -> Unit)? = null,
    val onShow: (() -> Unit)? = null,
    val onHide: (() -> Unit)? = null,
    val onImpression: (() -> Unit)? = null,
    val onSkip: (() -> Unit)? = null,
    val onComplete: (() -> Unit)? = null,
    val onReward: (() -> Unit)? = null,
    val onClick: ((ClickType?) -> Unit)? = null,
    val onError: ((RenreriaAdError) -> Unit)? = null,
    val onDestroy: (() -> Unit)? = null,
    val onStartLoad: (() -> Unit)? = null,
    val onTimeout: (() -> Unit)? = null,
) {

    /**
     * Returns a decoration whose callbacks each run this decoration's callback first and then the
     * argument's, skipping whichever side is null. Every field of the result is a non-null lambda
     * even when both sides were null, and (a + b) + c fires a, b, then c on each event. Neither
     * operand is changed.
     */
    operator fun plus(adEventDecoration: AdEventDecoration): AdEventDecoration {
        return AdEventDecoration(
            onLoad = {
                onLoad?.invoke()
                adEventDecoration.onLoad?.invoke()
            },
            onShow = {
                onShow?.invoke()
                adEventDecoration.onShow?.invoke()
            },
            onHide = {
                onHide?.invoke()
                adEventDecoration.onHide?.invoke()
            },
            onImpression = {
                onImpression?.invoke()
                adEventDecoration.onImpression?.invoke()
            },
            onSkip = {
                onSkip?.invoke()
                adEventDecoration.onSkip?.invoke()
            },
            onComplete = {
                onComplete?.invoke()
                adEventDecoration.onComplete?.invoke()
            },
            onReward = {
                onReward?.invoke()
                adEventDecoration.onReward?.invoke()
            },
            onClick = {
                onClick?.invoke(it)
                adEventDecoration.onClick?.invoke(it)
            },
            onError = {
                onError?.invoke(it)
                adEventDecoration.onError?.invoke(it)
            },
            onDestroy = {
                onDestroy?.invoke()
                adEventDecoration.onDestroy?.invoke()
            },
            onStartLoad = {
                onStartLoad?.invoke()
                adEventDecoration.onStartLoad?.invoke()
            },
            onTimeout = {
                onTimeout?.invoke()
                adEventDecoration.onTimeout?.invoke()
            },
        )
    }
}

/**
 * onHide, onSkip, onComplete and onReward have no banner slot and are dropped here.
 */
internal fun SuspendableBanner.decorateBanner(adEventDecoration: AdEventDecoration): SuspendableBanner {
    return DecoratedSuspendableBanner(
        onLoad = adEventDecoration.onLoad,
        onShow = adEventDecoration.onShow,
        onImpression = adEventDecoration.onImpression,
        // Banner clicks carry no click type, so the callback is invoked with null
        onClick = adEventDecoration.onClick?.let { onClick -> { onClick.invoke(null) } },
        onError = adEventDecoration.onError,
        onDestroy = adEventDecoration.onDestroy,
        onStartLoad = adEventDecoration.onStartLoad,
        onTimeout = adEventDecoration.onTimeout,
        banner = this@decorateBanner
    )
}

/**
 * Forwards show, impression, hide, complete and skip to the placement-type signals; clicks also
 * reach the app session signals when those are given. Load, error, reward, destroy, start-load and
 * timeout stay null.
 */
private fun buildContextualSignalsDecoration(
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals? = null
): AdEventDecoration {
    return AdEventDecoration(
        onShow = { adPlacementTypeContextualSignals.onShow() },
        onImpression = { adPlacementTypeContextualSignals.onImpression() },
        onHide = { adPlacementTypeContextualSignals.onHide() },
        onComplete = { adPlacementTypeContextualSignals.onComplete() },
        onClick = { type ->
            adPlacementTypeContextualSignals.onClick(type)
            appSessionContextualSignals?.onClick(type)
        },
        onSkip = { adPlacementTypeContextualSignals.onSkip() }
    )
}

/**
 * Interstitials accept every callback except onReward, which is dropped.
 */
internal fun SuspendableInterstitial.decorateInterstitial(adEventDecoration: AdEventDecoration): SuspendableInterstitial {
    return DecoratedSuspendableInterstitial(
        onLoad = adEventDecoration.onLoad,
        onShow = adEventDecoration.onShow,
        onImpression = adEventDecoration.onImpression,
        onSkip = adEventDecoration.onSkip,
        onComplete = adEventDecoration.onComplete,
        onHide = adEventDecoration.onHide,
        onClick = adEventDecoration.onClick,
        onError = adEventDecoration.onError,
        onDestroy = adEventDecoration.onDestroy,
        onStartLoad = adEventDecoration.onStartLoad,
        onTimeout = adEventDecoration.onTimeout,
        interstitial = this
    )
}

/**
 * Calls notifyBurl on each impression event with the burl captured when the decoration is built.
 */
private fun burlCallbackDecoration(burl: String?): AdEventDecoration {
    return AdEventDecoration(
        onImpression = {
            notifyBurl(burl)
        }
    )
}

/**
 * Rewarded interstitials accept onReward and onHide but not onSkip or onComplete, which are
 * dropped.
 */
internal fun SuspendableRewardedInterstitial.decorateRewardedInterstitial(adEventDecoration: AdEventDecoration): SuspendableRewardedInterstitial {
    return DecoratedSuspendableRewardedInterstitial(
        onLoad = adEventDecoration.onLoad,
        onShow = adEventDecoration.onShow,
        onImpression = adEventDecoration.onImpression,
        onReward = adEventDecoration.onReward,
        onHide = adEventDecoration.onHide,
        onClick = adEventDecoration.onClick,
        onError = adEventDecoration.onError,
        onDestroy = adEventDecoration.onDestroy,
        onStartLoad = adEventDecoration.onStartLoad,
        onTimeout = adEventDecoration.onTimeout,
        rewardedInterstitial = this
    )
}

/**
 * Delegates unchanged to the private builder with the same arguments.
 */
internal fun contextualSignalsDecoration(
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    appSessionContextualSignals: AppSessionContextualSignals? = null
): AdEventDecoration = buildContextualSignalsDecoration(
    adPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
    appSessionContextualSignals = appSessionContextualSignals
)

/**
 * Acts only on reward: each reward event calls rewardedServerCallback with the values captured
 * here, so nothing is sent for load, show or impression.
 */
internal fun rewardedAdDecoration(
    rewardUrl: String,
    userId: String,
    country: String,
    networkName: String,
    placementName: String,
    adUnitId: String,
    adUnitName: String,
    ip: String,
    impressionId: String,
    accessKey: String
): AdEventDecoration = AdEventDecoration(
    onReward = {
        rewardedServerCallback(
            url = rewardUrl,
            userId = userId,
            country = country,
            networkName = networkName,
            placementName = placementName,
            adUnitId = adUnitId,
            adUnitName = adUnitName,
            ip = ip,
            impressionId = impressionId,
            accessKey = accessKey
        )
    }
)

/**
 * Delegates unchanged to the private burl builder.
 */
internal fun burlDecoration(burl: String?): AdEventDecoration = burlCallbackDecoration(burl = burl)

/**
 * Updates impression-level revenue data through ILRDImpl on load and again on show, passing the
 * same impression data object both times.
 */
internal fun ilrdDecoration(renreriaImpressionData: RenreriaImpressionData): AdEventDecoration {
    return AdEventDecoration(
        onLoad = { ILRDImpl.onAdLoad(renreriaImpressionData) },
        onShow = { ILRDImpl.onAdShow(renreriaImpressionData) }
    )
}

/**
 * Reports network request, response, impression, completion, click and timeout events through
 * AdEventReporterImpl. The timestamps live in this call's closure, so each returned decoration
 * keeps its own timing and a repeated start overwrites the earlier one. Example: onStartLoad at
 * 1000 ms and onLoad at 1250 ms report 250 ms; an impression at 4250 ms then reports 3000 ms
 * latency. If the earlier event never fired, the elapsed value reported is 0.
 */
internal fun loadTimingDecoration(
    placement: AdPlacement,
    abTestInfo: AbTestInfo,
    priceMicroDollars: Long,
    networkTimeoutMillis: Long
): AdEventDecoration {
    // Timestamps shared between the callbacks to measure load time and time from load to impression
    var loadStartMillis: Long? = null
    var loadMillis: Long? = null
    val adEventReporter = AdEventReporterImpl

    // onComplete and onReward both report a video completion, so an ad that fires both events
    // sends two completion reports.
    return AdEventDecoration(
        onLoad = {
            loadMillis = utcNowEpochMillis()
            val elapsedFromStart = loadStartMillis?.let { utcNowEpochMillis() - it } ?: 0L
            adEventReporter.reportNetworkResponse(elapsedFromStart, priceMicroDollars, placement, abTestInfo)
        },
        onImpression = {
            val elapsedFromLoad = loadMillis?.let { utcNowEpochMillis() - it } ?: 0L
            adEventReporter.reportImpression(priceMicroDollars, placement, abTestInfo, impressionLatencyMillis = elapsedFromLoad)
        },
        onComplete = {
            adEventReporter.reportVideoCompletion(priceMicroDollars, placement, abTestInfo)
        },
        onReward = {
            adEventReporter.reportVideoCompletion(priceMicroDollars, placement, abTestInfo)
        },
        onClick = {
            adEventReporter.reportClick(placement, abTestInfo)
        },
        onStartLoad = {
            loadStartMillis = utcNowEpochMillis()
            adEventReporter.reportNetworkRequest(placement, abTestInfo)
        },
        onTimeout = {
            adEventReporter.reportNetworkTimeout(priceMicroDollars, placement, abTestInfo, networkTimeoutMillis)
        }
    )
}

/**
 * Returns an empty decoration when logging is off at build time; the flag is not checked again per
 * event, so enabling logging later adds no messages to decorations already built.
 */
internal fun adapterLoggingDecoration(
    adUnitId: String,
    network: String,
    networkTimeoutMillis: Long,
    type: PlacementType,
    isBidding: Boolean = false
): AdEventDecoration {
    if (!RenreriaLogger.logEnabled) return AdEventDecoration()

    // The tag uses the type's string form, while typeNetwork appends Bidding to the type's name:
    // Rewarded with isBidding true gives RewardedBidding.
    val logTag = "RenreriaWaterfall$type"
    val typeNetwork = "${type.name}${if (isBidding) "Bidding" else ""}"

    // Only load, show, impression, error and timeout are logged, and every error is logged as a
    // load failure whatever its cause.
    return AdEventDecoration(
        onLoad = {
            RenreriaLogger.info(
                logTag,
                "onLoadSuccess() type: $typeNetwork network: $network, id: $adUnitId"
            )
        },
        onShow = {
            RenreriaLogger.info(
                logTag,
                "onShow() type: $typeNetwork network: $network, id: $adUnitId"
            )
        },
        onImpression = {
            RenreriaLogger.info(
                logTag,
                "onImpression() type: $typeNetwork network: $network, id: $adUnitId"
            )
        },
        onError = {
            RenreriaLogger.info(
                logTag,
                "onLoadFailed() type: $typeNetwork network: $network, id: $adUnitId"
            )
        },
        onTimeout = {
            RenreriaLogger.info(
                logTag,
                "onLoadFailedTimeout() type: $typeNetwork network: $network, id: $adUnitId, " +
                        "networkTimeout: $networkTimeoutMillis"
            )
        }
    )
}
