/*
 * Builds and sends post-bid ad tracking counters for interstitial (ad type 1) and rewarded (ad
 * type 3) placements. sendPostBidTracking resolves the post-bid ad unit for the ad type, reads
 * named values from the caller's tracking map, and then picks the counter layout by event type.
 * Some layouts add CPM data from the decision maker's sorted "name:cpm" entries, either as the
 * full list or as the compact summary that getTrackS builds. Every counter is sent through the
 * shared config's trackCounter under "ad_tracking_pb", and exceptions are logged rather than
 * thrown.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.util.MediationUtil

/**
 * Handler for all PostBid ad tracking events.
 */
class PostBidTrackingHandler(
    private val decisionMaker: DecisionMakerInterFace,
) {
    /**
     * Builds the CPM summary used by the load, load_fail, request and destroy counters: the top
     * sorted entry (only if its CPM is above zero), then "@" and the first entry naming a post-bid
     * rewarded or interstitial unit. For example, entries "x:2.5" then a matching "m:1.0" give
     * "x:2.5@m:1.0". A zero top CPM with a matching "m:0" gives "@". With no matching entry, only
     * the top part is kept. A parse failure, such as an entry without ":", is logged and yields
     * "".
     */
    private fun getTrackS(adType: Int): String {
        try {
            val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, true)
            if (sortedCpmArray == null || sortedCpmArray.isEmpty()) return ""

            var trackS = ""
            // Each entry is split on ":" and the part after the first colon is read as the CPM, so
            // each entry must hold a numeric value there.
            if (sortedCpmArray[0].split(":")[1]
                    .toDouble() > 0.toDouble()
            ) {
                trackS = sortedCpmArray[0]
            }
            for (cpmData in sortedCpmArray) {
                // Only the first matching entry is used, because of the break below. If the top
                // entry itself matches, it shows up twice, as in "x:2.5@x:2.5".
                if (cpmData.contains(PostBidConstants.PB_REWARDED_AD_UNIT_NAME) || cpmData.contains(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                ) {
                    if (cpmData.split(":")[1]
                            .toDouble() != 0.toDouble()
                    ) trackS = "$trackS@$cpmData"
                    else trackS = "$trackS@"

                    break
                }
            }
            return trackS
        } catch (e: Exception) {
            AdmonMediation.instance.getAdmonConfig().logException(e)
        }
        return ""
    }

    /**
     * Sends tracking events for PostBid ad lifecycle.
     */
    fun sendPostBidTracking(
        eventType: String?,
        adType: Int,
        trackingData: MutableMap<String, String>
    ) {
        try {
            // Only ad types 1 and 3 map to a post-bid unit. Any other type, or a name the decision
            // maker cannot resolve, makes the method return without tracking anything.
            val adUnitItem = when (adType) {
                1 -> decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                3 -> decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                else -> null
            }

            adUnitItem ?: return

            // Any key missing from trackingData becomes an empty string, so the "@"-joined fields
            // below keep their positions even when values are absent.
            val network = trackingData["network"] ?: ""
            val networkPlacementId = trackingData["networkPlacementID"] ?: ""
            val error = trackingData["error"] ?: ""
            val freshRequestTime = trackingData["freshRequestTime"] ?: ""
            val retryRequestTime = trackingData["retryRequestTime"] ?: ""
            val lastLoadTime = trackingData["lastLoadTime"] ?: ""
            val toBeShownLoadTime = trackingData["toBeShownLoadTime"] ?: ""
            val sessionCount = trackingData["sessionCount"] ?: ""
            val requestId = trackingData["requestId"] ?: ""
            val averageCpm = trackingData["average_cpm"] ?: ""
            val currentUsedCpm = trackingData["current_used_cpm"] ?: ""
            val adDisplayTime = trackingData["adDisplayTime"] ?: ""
            val screen = AdmonMediation.instance.getAdmonConfig().screen

            // A null event type stops here with nothing sent, and so does an event type that no
            // branch below matches.
            eventType ?: return

            when (eventType) {
                "view", "view_fail" -> {

                    val dataCurrent = adUnitItem?.let { unit ->
                        val multiplier = decisionMaker.getCpmComparisonMultiplier(unit)
                        MediationUtil.toNonScientificString(currentUsedCpm.toDouble() * multiplier)
                    }
                    // Defaults to "@@" so the details part keeps its three "@"-separated slots
                    // when there are no sorted entries.
                    val details = MutableList(2) { "@@" }
                    val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, true)
                    sortedCpmArray?.let { sortedCpmArray ->
                        if (sortedCpmArray.isEmpty()) return@let
                        details[0] = sortedCpmArray[0]
                            .split(":".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                            .let {
                                // Looks up the unit named by the top entry and writes
                                // "name:cpm@name@". When that unit's psAdType is 3 while tracking
                                // an interstitial (adType 1), its CPM times the placement's
                                // multiplier is appended. Otherwise the last slot stays empty.
                                val thisTrack = decisionMaker.getAdUnitForAdUnitName(it[0])!!
                                "${thisTrack.let { it.name + ":" + MediationUtil.toNonScientificString(it.cpm) + "@" + it.name + "@" + if (it.psAdType == 3 && adType == 1) MediationUtil.toNonScientificString(it.cpm * decisionMaker.getCpmComparisonMultiplier(adUnitItem)) else "" }}"
                            }
                    }
                    val forceCloseTime = AdmonMediation.instance.getAdmonConfig().forceCloseTime
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        "${screen}@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnitItem)}",
                        toBeShownLoadTime + "@" + adUnitItem.timeFromLastView + "@" + requestId + "@" + sessionCount,
                        network + "@" + currentUsedCpm + "@" + "${adUnitItem.name}" + ":" + dataCurrent + "@" + details[0],
                        adUnitItem.adUnitId + "@" + networkPlacementId + "@" + forceCloseTime
                    )
                }

                "view_request" -> {
                    // The second argument is true here, and false in the caching branch below. An
                    // empty list triggers a non-local return from sendPostBidTracking, so no
                    // counter is sent.
                    val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, true)
                    sortedCpmArray?.let { sortedCpmArray ->
                        if (sortedCpmArray.isEmpty()) return
                        AdmonMediation.instance.getAdmonConfig().trackCounter(
                            "ad_tracking_pb",
                            MediationUtil.getTrackP(adUnitItem),
                            eventType,
                            "${screen}@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnitItem)}",
                            toBeShownLoadTime + "@" + requestId + "@" + sessionCount,
                            sortedCpmArray.size.toString() + "@" + sortedCpmArray.joinToString("^"),
                            "${adUnitItem.adUnitId}@${sortedCpmArray[0]}"
                        )
                    }

                }

                "view_caching_cpm" -> {
                    // Unlike the other branches, this one requests the sorted array with false,
                    // and it also sends nothing when the list is empty.
                    val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, false)
                    sortedCpmArray?.let { sortedCpmArray ->
                        if (sortedCpmArray.isEmpty()) return
                        AdmonMediation.instance.getAdmonConfig().trackCounter(
                            "ad_tracking_pb",
                            MediationUtil.getTrackP(adUnitItem),
                            eventType,
                            "${screen}@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnitItem)}",
                            requestId + "@" + sessionCount,
                            sortedCpmArray.size.toString() + "@" + sortedCpmArray.joinToString("^"),
                            adUnitItem.adUnitId + "@" + networkPlacementId + "@" + adUnitItem.name + ":" + currentUsedCpm
                        )
                    }
                }

                "click" -> {
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        screen,
                        requestId + "@" + sessionCount,
                        network,
                        adUnitItem.adUnitId + "@" + networkPlacementId
                    )
                }

                "close" -> {
                    // The close counter adds the unit's time since the last view to the request
                    // and session fields.
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb", MediationUtil.getTrackP(adUnitItem),
                        eventType, screen, requestId + "@" + sessionCount + "@" + adUnitItem?.timeFromLastView,
                        network, "${adUnitItem?.adUnitId}@${networkPlacementId}"
                    )


                }

                "load" -> {
                    // For load, the unit's rank for this placement goes in the slot that other
                    // events use for the screen.
                    val lastRank = decisionMaker.getAdUnitRankForPlacement(adType, adUnitItem?.name ?: "")
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        lastRank,
                        freshRequestTime + "@" + retryRequestTime + "@" + lastLoadTime + "@" + requestId + "@" + sessionCount + "@" + adUnitItem.retryAttempt,
                        "$network@$currentUsedCpm",
                        getTrackS(adType) + "@" + averageCpm
                    )
                }

                "load_fail" -> {
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        network,
                        freshRequestTime + "@" + retryRequestTime + "@" + lastLoadTime + "@" + requestId + "@" + sessionCount + "@" + adUnitItem.retryAttempt,
                        error,
                        getTrackS(adType) + "@" + averageCpm
                    )
                }

                "grant" -> {
                    // A grant sends two counters with identical fields, first under the original
                    // event name and then as "grant_approved", followed by the unified grant
                    // tracking for the same unit.
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        "${screen}@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnitItem)}",
                        requestId + "@" + sessionCount + "@" + adDisplayTime,
                        network,
                        adUnitItem.adUnitId + "@" + networkPlacementId
                    )
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        "grant_approved",
                        "${screen}@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnitItem)}",
                        requestId + "@" + sessionCount + "@" + adDisplayTime,
                        network,
                        adUnitItem.adUnitId + "@" + networkPlacementId
                    )
                    // Unified ad_tracking
                    AdmonMediation.instance.getFeatureController().getUnifiedTracking().grantTracking(adUnitItem)
                }

                "request" -> {
                    // requestTrackO and requestTrackG default to empty strings like the other map
                    // values and fill the fourth and sixth counter fields.
                    val requestTrackG = trackingData["requestTrackG"] ?: ""
                    val requestTrackO = trackingData["requestTrackO"] ?: ""
                    val requestReason = if (trackingData["requestReason"] != null)
                        trackingData["requestReason"]
                    else ""
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        requestTrackO,
                        requestId + "@" + sessionCount + "@" + adUnitItem.retryAttempt,
                        requestTrackG,
                        getTrackS(adType) + "@" + averageCpm
                    )
                }

                "destroy" -> {
                    // Destroy sends the unit's rank and the total number of loaded units as
                    // "rank@count".
                    val lastRank = decisionMaker.getAdUnitRankForPlacement(adType, adUnitItem?.name ?: "")
                    AdmonMediation.instance.getAdmonConfig().trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnitItem),
                        eventType,
                        lastRank + "@" + decisionMaker.getTotalLoadedAdUnits(adType),
                        requestId + "@" + sessionCount,
                        "$network@$currentUsedCpm",
                        getTrackS(adType) + "@" + averageCpm
                    )
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.getAdmonConfig().logException(e)
        }
    }
}
