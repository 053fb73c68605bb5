/*
 * Turns ad lifecycle callbacks (init, request, load, view, click, grant, close, destroy, banner
 * show and hide, failures) into counter events with seven string fields, sent through
 * admonConfig.trackCounter. Each tracker builds '@', '#' and '.' joined field groups from the
 * AdUnit, the HistoricClient counters and the decision maker's sorted 'name:cpm' arrays. It then
 * hands them to sendUnifiedTracking, which turns every ':' into '~'. Most trackers first check
 * that initialize has supplied both collaborators. Most also catch exceptions and pass them to
 * logException, so a failing event stops there. Shared helpers filter the sorted arrays down to
 * loaded units and lay out one '@' slot per placement, so positions stay fixed even when a slot is
 * empty.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * One instance holds the decision maker and historic client; every event leaves through
 * AdmonMediation.getInstance().admonConfig.
 */
class UnifiedTracking {
    /**
     * Set only by initialize. Every tracker that reads decisionMaker or historicClient checks this
     * first and returns after a debug log while it is false, so the lateinit fields are not read
     * before they are assigned.
     */
    private var isInitialized: Boolean = false

    /**
     * Source of the eligibility strings, sorted 'name:cpm' arrays, ad unit lookups, ranks and
     * banner timings used by the builders below. Reading it before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var decisionMaker: DecisionMakerInterFace
    /**
     * Supplies the daily session count found in nearly every event, plus per-placement game
     * request counts and impression counts since a timestamp. It is also lateinit.
     */
    lateinit var historicClient: HistoricClient

    /**
     * Common exit for the events built here; only trackDeviceVolumePercentage calls trackCounter
     * directly. All seven fields pass through filterInvalidCharacters and go out in a fixed order:
     * name, placement, action, screen, then the three values. Builders can put ':' inside fields,
     * but it arrives as '~'.
     */
    private fun sendUnifiedTracking(
        trackName: String,
        placement: String,
        action: String,
        screen: String,
        valueA: String,
        valueB: String,
        valueC: String
    ) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            filterInvalidCharacters(trackName),
            filterInvalidCharacters(placement),
            filterInvalidCharacters(action),
            filterInvalidCharacters(screen),
            filterInvalidCharacters(valueA),
            filterInvalidCharacters(valueB),
            filterInvalidCharacters(valueC)
        )
    }

    /**
     * Replaces every ':' with '~' and changes nothing else, so the '@', '#' and '.' separators
     * survive. Example: 'MAX:true@IS:false' becomes 'MAX~true@IS~false'. An empty string stays
     * empty.
     */
    private fun filterInvalidCharacters(string: String): String {
        return string.replace(":", "~")
    }

    /**
     * Groups per-placement eligibility by ad type. Each placement's eligible-name string has ':'
     * turned into '#'. Then, for each ad type, the distinct placement strings that contain that
     * type's identifier (ignoring case) are kept whole and joined with '#'. A placement string
     * that names units of two types is listed under both. A type with no match yields
     * 'identifier:'.
     */
    private fun getEligibleAdUnitsForAllAdTypes(): List<String> {
        val list = mutableListOf<String>()
        val placementEligStringList: MutableList<String> = mutableListOf()

        AdsSdkConstants.placementArray.forEach { placement ->
            val eligibleAdNames =
                decisionMaker.getEligibleAdUnitNamesForPlacement(placementName = placement)
                    .replace(":","#")
            list.add(eligibleAdNames)
        }


        AdsSdkConstants.adTypeArray.forEach { adType ->
            val adTypeIdentifier = MediationUtil.getIdentifierForAdType(adType)
            // distinct drops repeated eligibility strings, so two placements with the same
            // eligible set add it once.
            val adTypeList = list.distinct().filter { it.contains(adTypeIdentifier, ignoreCase = true) }
            // The kept strings already use '#' inside, so joining them with '#' gives one flat
            // list after 'identifier:'.
            placementEligStringList.add (MediationUtil.getIdentifierForAdType(adType) + ":" + adTypeList.joinToString("#"))
        }

        return placementEligStringList
    }

    /**
     * Gives one 'placementName:true/false' entry per placement, in placementArray order. A
     * placement counts as enabled when its eligible-name string is not blank.
     */
    private fun getPlacementEnabledStatus(isVariantBPlacementEnabled: Boolean): List<String> {
        val placementEnabledList = mutableListOf<String>()
        AdsSdkConstants.placementArray.forEach { placementName ->
            var status: Boolean =
                decisionMaker.getEligibleAdUnitNamesForPlacement(placementName = placementName).isNotBlank()
            // The eligibility string is fetched a second time here only for the log text.
            Logger.d("mediation log: adsSdk: audioads: Unified: placementName = $placementName" + "eligibileAdUnitNamesForPlacement = " + decisionMaker.getEligibleAdUnitNamesForPlacement(placementName = placementName))
            // placement 6 reports the variant flag instead of its eligibility
            if (placementName == 6) {
                status = isVariantBPlacementEnabled
            }

            placementEnabledList.add(
                "${
                    MediationUtil.getNameForGamePlacement(
                        placementName
                    )
                }:$status"
            )
        }
        return placementEnabledList
    }

    /**
     * Does two jobs in one pass. It returns one 'identifier:u1#u2' entry per ad type, and it fills
     * the caller's sdkMap with unit names grouped by each unit's mediationSource. Names the
     * decision maker cannot resolve still appear in the returned entry but stay out of sdkMap.
     * Splitting an empty string yields one empty element, so a type with no units gives
     * 'identifier:'.
     */
    private fun getAdTypeUnitsInfo(sdkMap: HashMap<Int, ArrayList<String>>): List<String> {
        val placementAdTypeList: MutableList<String> = mutableListOf()
        AdsSdkConstants.adTypeArray.forEach { adType ->
            val unitNames = decisionMaker.getAdUnitsForAdType(adType).replace(":","#")
            val unitArray = unitNames.split("#")
            unitArray.forEach { unitAdName ->
                val adUnit = decisionMaker.getAdUnitForAdUnitName(unitAdName)
                adUnit?.let {
                    var unitList = sdkMap[it.mediationSource]
                    // The list for a mediation source is created and stored the first time that
                    // source is seen. Later units of the same source, from any ad type, append to
                    // that same list.
                    if (unitList == null) {
                        unitList = arrayListOf()
                        sdkMap[it.mediationSource] = unitList
                    }
                    unitList.add(unitAdName)
                }
            }
            placementAdTypeList.add(MediationUtil.getIdentifierForAdType(adType) + ":" + unitArray.joinToString("#"))
        }
        return placementAdTypeList
    }

    /**
     * Builds valueB of a view event as
     * networkServed@ratio@unitName:ratio×multiplier@topName:topCurrentCpm@topEntry. topEntry is
     * sortedList[0] as given, while topName:topCurrentCpm re-reads that unit's cpm from the
     * decision maker, so the two can differ. With an empty list both top parts are empty. Example:
     * ratio 0.5 and multiplier 2 put 1.0 after the unit name.
     */
    private fun buildViewTrackingG(unit: AdUnit, sortedList: List<String>, ratio: Double): String {
        var topCpmUnitNCpm: String? = ""
        var topCpmNUnitCpm: String? = ""

        if (sortedList.isNotEmpty()) {
            val topLevelAdUnitNCpm = sortedList[0]
            topCpmUnitNCpm = topLevelAdUnitNCpm
            // Only the text before the first ':' is used as the unit name.
            val topLevelAdUnitNameArr = topLevelAdUnitNCpm.split(":")
            val topCpmUnitName = topLevelAdUnitNameArr[0]
            val adUnit = decisionMaker.getAdUnitForAdUnitName(topCpmUnitName)
            // An unknown top unit leaves topCpmNUnitCpm empty, while topCpmUnitNCpm still carries
            // the raw entry.
            if (adUnit != null) {
                topCpmNUnitCpm = topCpmUnitName + ":" + adUnit.cpm
            }
        }

        val cpmMultiplier = decisionMaker.getCpmComparisonMultiplier(unit)
        val cpmComparisonCpmValueAtRequest = (ratio * cpmMultiplier)
        val cpmComparisonCpmValueAtRequestFormatted: String =
            MediationUtil.toNonScientificString(cpmComparisonCpmValueAtRequest)

        val cpmCpmGroup =
            unit.networkServed + "@" + MediationUtil.toNonScientificString(ratio) + "@" + unit.name + ":" + cpmComparisonCpmValueAtRequestFormatted + "@" + topCpmNUnitCpm
        return "$cpmCpmGroup@${topCpmUnitNCpm}"
    }

    /**
     * Must run before any tracker that reads the decision maker or history, or those trackers
     * return early. Calling it again swaps in the new collaborators, and the flag stays true.
     */
    fun initialize(dm: DecisionMakerInterFace, historic: HistoricClient) {
        decisionMaker = dm
        historicClient = historic

        isInitialized = true
    }

    /**
     * Sends one init_callback event. valueA is today's session count, valueB the per-source init
     * statuses and valueC the network statuses. Both buckets are built before sending, so an
     * exception in either skips the event and is logged instead.
     */
    fun initCallback() {
        if (!isInitialized) {
            Logger.d("mediation log: adsSdk: unified: notInitialized: initCallback:")
            return
        }

        try {
            Logger.d("mediation log: adsSdk: unified: initCallback: sending..")


            val firstBucket = buildMediationSourceStatus()
            val secondBucket = buildNetworkStatus()

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon",
                placement = "",
                action = "init_callback",
                screen = "",
                valueA = historicClient.getUserCurrDaySessionCount().toString(),
                valueB = firstBucket,
                valueC = secondBucket
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }


    private fun buildMediationSourceStatus(): String {
        return listOf(
            1 to "MAX",
            4 to "IS",
            5 to "ADMOB",
            3 to "POST",
            6 to "PRE",
            2 to "ODEEO",
            7 to "EVTAVIO"
        ).joinToString("@") { (sourceCode, label) ->
            val status = decisionMaker.getInitStatusOfSource(sourceCode)
            "$label:$status"
        }
    }


    /**
     * Reports exactly two fixed entries, INM first and then BID, each as 'TAG:isInitialized()'.
     */
    private fun buildNetworkStatus(): String {
        return listOf(
            "INM:${InmobiNet.isInitialized()}",
            "BID:${BidmachineNet.isInitialized()}"
        ).joinToString("@")
    }

    /**
     * Sends a view event for a unit that is being shown. The placement field is the name of the
     * game placement the unit currently serves. valueA joins eight timing and counter fields.
     * valueB comes from buildViewTrackingG over the loaded units of that placement. valueC holds
     * the unit identity, network placement, optional time since the last view and the creative id.
     * The timeFromLastView argument is separate from unit.timeFromLastView, which goes into
     * valueA.
     */
    fun viewTracking(unit: AdUnit?, ratio: Double, timeFromLastView: Long) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: viewTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: viewTracking: sending..")

            val adFlow = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val source = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen = AdmonMediation.getInstance().admonConfig.screen
            val sortedAdUnitsCpmInfoList =
                getLoadedAdUnitNameCpmArray(decisionMaker.getSortedCpmArray(unit.currentlyUsedAs, isLoadCheckNeeded = true))

            // The fields are positional, so keep this order: timeFromLastLoad, timeFromLastView,
            // adUnitRequestId, adTypeRequestId, session count, retryCountAtRequest, game request
            // count for the placement, preloadAdCountAtRequest.
            val adTrackingPayload =
                unit.timeFromLastLoad.toString() + "@" + unit.timeFromLastView.toString() + "@" +
                        unit.adUnitRequestId + "@" + unit.adTypeRequestId + "@" + historicClient.getUserCurrDaySessionCount()
                    .toString() + "@" + unit.retryCountAtRequest + "@" +
                        historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "@" + unit.preloadAdCountAtRequest

            val cpmCpmGroup = buildViewTrackingG(unit, sortedAdUnitsCpmInfoList, ratio)

            val timeFromLastViewGroup = buildString {
                append(unit.adUnitId + "." + unit.name + "@" + unit.networkPlacement + "@")
                // The time slot stays empty when mediationAdType is 2 or the caller passes -1. The
                // '@' on both sides remain, so positions do not shift. Example: 1200 with type 1
                // gives 'id.name@np@1200@cr', while -1 gives 'id.name@np@@cr'.
                if (unit.mediationAdType != 2 && timeFromLastView != -1L) {
                    append(timeFromLastView)
                }
                append("@" + unit.creativeId)
            }

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$source",
                placement = adFlow,
                action = "view",
                screen = screen,
                valueA = adTrackingPayload,
                valueB = cpmCpmGroup,
                valueC = timeFromLastViewGroup
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a creative event with the creative id as the action, the network served in the screen
     * field and the cpm multiplied by the caller in valueC. This method has no try/catch, so
     * exceptions from the lookups reach the caller.
     */
    fun creativeTracking(unit: AdUnit?, creativeCpmMultiplied: Double) {
        if (!isInitialized || unit == null) {
            Logger.d("mediation log: adsSdk: unified: notInitialized/null: creativeTracking")
            return
        }

        val source = MediationUtil.getMediationSourceName(unit.mediationSource)
        val adTypeName = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)

        this.sendUnifiedTracking(
            trackName = "ad_tracking_creative_$source",
            placement = adTypeName,
            action = unit.creativeId,
            screen = unit.networkServed,
            valueA = unit.networkPlacement,
            valueB = "",
            valueC = MediationUtil.toNonScientificString(creativeCpmMultiplied)
        )
    }

    /**
     * Records a show request from the game at a placement, before any unit is picked. valueB is
     * 'count@e1#e2…' over the loaded entries of that placement's sorted list, and valueC is the
     * top entry or empty. Example: loaded 'a:1.5' and 'b:1.2' give '2@a:1.5#b:1.2', which
     * trackCounter receives as '2@a~1.5#b~1.2'.
     */
    fun gameViewRequest(gamePlacement: Int) {
        try {
            if (!isInitialized) {
                Logger.d("mediation log: adsSdk: unified: notInitialized: gameViewRequest:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: gameViewRequest: sending..")

            val placementName = MediationUtil.getNameForGamePlacement(gamePlacement)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val historyStringValue: String =
                historicClient.getUserCurrDaySessionCount()
                    .toString() + "@" + historicClient.getGameRequestCountForPlacement(gamePlacement)

            val sortedAdUnitsCpmInfoList: List<String> =
                getLoadedAdUnitNameCpmArray(decisionMaker.getSortedCpmArray(gamePlacement, isLoadCheckNeeded = true))
            val sortedAdUnitNamesCpm: String = sortedAdUnitsCpmInfoList.joinToString("#")
            val adUnitsBeforePlacement: String =
                "${sortedAdUnitsCpmInfoList.size}@$sortedAdUnitNamesCpm"

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon",
                placement = placementName,
                action = "game_view_request",
                screen = screen,
                valueA = historyStringValue,
                valueB = adUnitsBeforePlacement,
                valueC = if (sortedAdUnitsCpmInfoList.isNotEmpty()) sortedAdUnitsCpmInfoList[0] else ""
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends game_show for a banner, with the time since the last banner hide and the session count
     * in valueA; valueB is left empty.
     */
    fun bannerShow(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: bannerShow:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: bannerShow: sending..")

            val historyBucket =
                decisionMaker.getTimeFromLastBannerHide()
                    .toString() + "@" + historicClient.getUserCurrDaySessionCount()
                    .toString()
            val screenTag = AdmonMediation.getInstance().admonConfig.screen
            val adTypeIdentifier = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_${MediationUtil.getMediationSourceName(unit.mediationSource)}",
                placement = adTypeIdentifier,
                action = "game_show",
                screen = screenTag,
                valueA = historyBucket,
                valueB = "",
                valueC = unit.adUnitId + "." + unit.name
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends hidden for a banner. valueA holds the time since the last banner view request, the
     * last banner load time and the session count. valueB holds the decision maker's banner hidden
     * count.
     */
    fun bannerHidden(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: bannerHidden:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: bannerHidden: sending..")

            val historyBucket = decisionMaker.getTimeFromLastBannerViewRequest()
                .toString() + "@" + decisionMaker.getLastBannerLoadTime()
                .toString() + "@" + historicClient.getUserCurrDaySessionCount()
                .toString()

            val screenTag = AdmonMediation.getInstance().admonConfig.screen
            val adTypeIdentifier = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_${MediationUtil.getMediationSourceName(unit.mediationSource)}",
                placement = adTypeIdentifier,
                action = "hidden",
                screen = screenTag,
                valueA = historyBucket,
                valueB = decisionMaker.getBannerHiddenCount().toString(),
                valueC = unit.adUnitId + "." + unit.name
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends view_fail with the same eight-field valueA as viewTracking. valueB is the network
     * served plus the error message cut to its first 50 characters; a shorter message is kept
     * whole.
     */
    fun viewFailTracking(unit: AdUnit?, errorMessage: String) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: viewFailTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: viewFailTracking: sending..")

            val adFlowName: String = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val adTrackingValueA: String =
                unit.timeFromLastLoad.toString() + "@" +
                        unit.timeFromLastView.toString() + "@" +
                        unit.adUnitRequestId + "@" + unit.adTypeRequestId + "@" +
                        historicClient.getUserCurrDaySessionCount().toString() + "@" +
                        unit.retryCountAtRequest + "@" +
                        historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "@" +
                        unit.preloadAdCountAtRequest

            val adTrackingValueB: String =
                unit.networkServed + "@" + errorMessage.take(50)

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = adFlowName,
                action = "view_fail",
                screen = screen,
                valueA = adTrackingValueA,
                valueB = adTrackingValueB,
                valueC = unit.adUnitId + "." + unit.name
            )



        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Records logo_position with the UI variant in valueA. It takes a non-null unit and reads
     * neither lateinit field, so unlike the other trackers it does not wait for initialize.
     */
    fun toasterTracking(adUnit: AdUnit, uiVariant: String) {
        try {
            val mediationSrc: String = MediationUtil.getMediationSourceName(adUnit.mediationSource)
            val adFlowName: String = MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = adFlowName,
                action = "logo_position",
                screen = screen,
                valueA = uiVariant,
                valueB = "",
                valueC = adUnit.adUnitId + "." + adUnit.name
            )

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Sends load_fail with an empty screen field. Its eight-field valueA starts with the request
     * and retry timings instead of the view timings. valueB is the error cut to 50 characters,
     * then '@' and the post-bid network name, which is empty by default.
     */
    fun loadFail(unit: AdUnit?, error: String, postBidNetworkName: String = "") {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: loadFail:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: loadFail: sending..")

            val precedingMetrics: String =
                unit.timeFromLastRequest.toString() + "@" +
                        unit.timeFromLastRetry.toString() + "@" +
                        unit.timeFromLastLoad.toString() + "@" +
                        unit.adUnitRequestId + "@" + unit.adTypeRequestId + "@" +
                        historicClient.getUserCurrDaySessionCount().toString() + "@" +
                        unit.retryCountAtRequest + "@" + unit.preloadAdCountAtRequest

            val adTypeIdentifier: String = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)
            val sourceIdentifier: String =
                MediationUtil.getMediationSourceName(unit.mediationSource)

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$sourceIdentifier",
                placement = adTypeIdentifier,
                action = "load_fail",
                screen = "",
                valueA = precedingMetrics,
                valueB = error.take(50) + "@" + postBidNetworkName,
                valueC = unit.adUnitId + "." + unit.name
            )

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Sends a request event. Banner units (psAdType 2) and full-screen units build different
     * context and feature strings, which go into the screen field and valueC. valueA holds the
     * request ids and counters. valueB holds the reason, the multiplier and floor settings, the
     * effective floor, the ceiling settings and the post-bid network.
     */
    fun requestTracking(
        unit: AdUnit?,
        requestReason: String,
        postBidNetworkName: String = "",
        postBidFloorCpm: String = ""
    ) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: requestTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: requestTracking: sending..")

            val (contextMetrics, currentFeatureMetrics) = if (unit.psAdType == 2) {
                buildBannerRequestTrackingInfo(unit)
            } else {
                buildFullScreenRequestTrackingInfo(unit)
            }

            // A non-empty post-bid floor replaces the unit's own cpmFloor in the event; the
            // default '' reports unit.cpmFloor.
            val floorForTracking = postBidFloorCpm.ifEmpty {
                unit.cpmFloor
            }
            val adTypeIdentifier = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)

            val metricsFirst =
                unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId + "@" + historicClient.getUserCurrDaySessionCount() + "@" + unit.retryCountAtRequest + "@" + unit.preloadAdCountAtRequest
            val metricsSecond =
                requestReason + "@" + unit.multiplierType + "@" + unit.floorType + "@" + unit.cpmFloorMultiplier + "@" + floorForTracking + "@" + unit.ceilType + "@" + unit.cpmCeilMultiplier + "@" + unit.cpmCeil + "@" + postBidNetworkName

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_${MediationUtil.getMediationSourceName(unit.mediationSource)}",
                placement = adTypeIdentifier,
                action = "request",
                screen = contextMetrics,
                valueA = metricsFirst,
                valueB = metricsSecond,
                valueC = currentFeatureMetrics
            )

            // Logged only after trackCounter returns without throwing.
            Logger.d("mediation log: adsSdk: unified: requestTracking: sent success")
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    private fun buildFullScreenRequestTrackingInfo(unit: AdUnit): Pair<String, String> {
        val placementLoadedCounts = mutableListOf<String>()
        val metricsFourth = StringBuilder(unit.adUnitId + "." + unit.name)
        metricsFourth.append("@")
        var postBidKey = ""
        AdsSdkConstants.placementArray.forEach { placement ->
            if (placement == 2) {
                placementLoadedCounts.add("")
                metricsFourth.append("@")
                return@forEach
            }
            val sorted =
                decisionMaker.getSortedCpmArray(placement, isLoadCheckNeeded = true)
            val loadedSorted = getLoadedAdUnitNameCpmArray(sorted)
            if (loadedSorted.isNotEmpty()) {
                val topUnit = loadedSorted[0]
                metricsFourth.append(topUnit)
                placementLoadedCounts.add(loadedSorted.size.toString())
            } else {
                placementLoadedCounts.add("")
            }

            metricsFourth.append("@")
        }

        // Only psAdType 1 and 3 add a post-bid suffix '@PostBid:r1#r3'. It holds the rank at
        // placements 1 and 3 of PB_INTERSTITIAL_AD_UNIT_NAME for type 1, or of
        // PB_REWARDED_AD_UNIT_NAME for type 3. Any other type leaves postBidKey empty.
        when (unit.psAdType) {
            1 -> {
                val interRank =
                    decisionMaker.getAdUnitRankForPlacement(
                        1,
                        PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME
                    )
                val reRank =
                    decisionMaker.getAdUnitRankForPlacement(
                        3,
                        PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME
                    )
                postBidKey = "@PostBid:$interRank#$reRank"
            }

            3 -> {
                val interRank =
                    decisionMaker.getAdUnitRankForPlacement(
                        1,
                        PostBidConstants.PB_REWARDED_AD_UNIT_NAME
                    )
                val reRank =
                    decisionMaker.getAdUnitRankForPlacement(
                        3,
                        PostBidConstants.PB_REWARDED_AD_UNIT_NAME
                    )
                postBidKey = "@PostBid:$interRank#$reRank"
            }
        }

        metricsFourth.append(unit.userAvgCpmAtRequest)
        // The suffix goes after the joined counts, so it follows the last placement slot.
        return Pair(placementLoadedCounts.joinToString("@") + postBidKey, metricsFourth.toString())
    }

    /**
     * Banner version of the request info. The context is the loaded count at placement 2 followed
     * by six empty slots, e.g. '3@@@@@@' for three loaded banners. The features are the unit
     * identity, the top loaded banner entry (empty when none), six empty slots and the average
     * cpm.
     */
    private fun buildBannerRequestTrackingInfo(unit: AdUnit): Pair<String, String> {
        val (topBannerUnit, bannerCountData) = getLoadedAdUnitsForPlacement(2)

        val metricsBanner = "$bannerCountData@@@@@@"
        val metricsBanner2 = unit.adUnitId + "." + unit.name + "@" + (if (bannerCountData <= 0) "" else topBannerUnit) + "@@@@@@" + unit.userAvgCpmAtRequest

        return Pair(metricsBanner, metricsBanner2)
    }

    /**
     * Builds the view_caching_cpm fields. The first is the request ids and counters. The second is
     * each listed unit's current cpm, re-read from the decision maker as 'name:cpm' and joined by
     * '#'. The third is the unit identity with network placement, the top entry and the unit's own
     * 'name~cpm'.
     */
    private fun buildViewCachingCpmTrackingInfo(unit: AdUnit, sortedList: List<String>): Triple<String, String, String> {
        val metricsFirst: String =
            unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId.toString() +
                "@" + historicClient.getUserCurrDaySessionCount().toString() +
                "@" + unit.retryCountAtRequest.toString() + "@" +
                historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs).toString() +
                "@" + unit.preloadAdCountAtRequest.toString()

        // mapNotNull drops entries that do not split into exactly two parts and entries whose unit
        // is unknown, instead of leaving empty slots. So the '#' list can be shorter than
        // sortedList.
        val metricsSecond = sortedList.mapNotNull {
            val unitDataArray = it.split(":")
            if (unitDataArray.size == 2) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(unitDataArray[0])
                if (adUnit != null) "${adUnit.name}:${MediationUtil.toNonScientificString(adUnit.cpm)}" else null
            } else {
                null
            }
        }.joinToString("#")

        val topCpmName = if (sortedList.isNotEmpty()) sortedList[0] else ""
        val currentCpmName = "${unit.name}~${MediationUtil.toNonScientificString(unit.cpm)}"
        val cpmCpmGroup = "${unit.adUnitId}.${unit.name}@${unit.networkPlacement}@$topCpmName@$currentCpmName"

        return Triple(metricsFirst, metricsSecond, cpmCpmGroup)
    }

    /**
     * Walks mediationSourceArray in order and writes 'SourceName:u1#u2@' for each source from the
     * map filled by getAdTypeUnitsInfo. A source with no units gives 'SourceName:@'. The string
     * always ends with '@'.
     */
    private fun buildMediationSourceTrackingInfo(sdkMap: HashMap<Int, ArrayList<String>>): String {
        val unitListWithMediationSrc = StringBuilder()
        AdsSdkConstants.mediationSourceArray.forEach { source ->
            val sourceName = MediationUtil.getMediationSourceName(source)
            unitListWithMediationSrc.append("$sourceName:${sdkMap[source]?.joinToString("#") ?: ""}@")
        }
        return unitListWithMediationSrc.toString()
    }

    /**
     * Sends only the ad_unit_initialize event. getAdTypeUnitsInfo is called to fill sdkMap, and
     * its return value is discarded. There is no try/catch, so exceptions reach the caller, and
     * the early return writes no debug log.
     */
    fun multiMedAdUnitInit(unit: AdUnit?) {
        if (!isInitialized || unit == null) return

        val sdkMap = hashMapOf<Int, ArrayList<String>>()
        getAdTypeUnitsInfo(sdkMap)
        this.sendUnifiedTracking(
            "ad_tracking_admon",
            "",
            "ad_unit_initialize",
            "",
            historicClient.getUserCurrDaySessionCount().toString(),
            buildMediationSourceTrackingInfo(sdkMap),
            ""
        )

    }

    /**
     * Sends placement_type_info and then ad_unit_initialize. The screen field carries each
     * placement's enabled flag. valueB carries the phase-limited ad types and the two SDK flags.
     * valueC comes from getEligibleAdUnitsForAllAdTypes, whereas placementTypeInfo puts the full
     * ad-type unit lists there.
     */
    fun multiMedPlacementTypeInfo(
        isPrebidSdkInitialised: Boolean,
        isPostbidSdkInitialised: Boolean,
        isVariantBPlacementEnabled: Boolean
    ) {
        try {
            if (!isInitialized) {
                Logger.d("mediation log: adsSdk: unified: notInitialized: placementTypeInfo:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: placementTypeInfo: sending..")

            val sdkMap = hashMapOf<Int, ArrayList<String>>()
            // fills sdkMap for the ad_unit_initialize event below
            getAdTypeUnitsInfo(sdkMap)
            val placementEligString = getEligibleAdUnitsForAllAdTypes()
            val placementEnabledList = getPlacementEnabledStatus(isVariantBPlacementEnabled)

            val historyStringValue: String =
                    historicClient.getUserCurrDaySessionCount().toString()

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon",
                placement = "",
                action = "placement_type_info",
                screen = placementEnabledList.joinToString("@"),
                valueA = historyStringValue,
                valueB = decisionMaker.getUserPhaseLimitedAdTypes().toString() + "@" + isPrebidSdkInitialised + "@" + isPostbidSdkInitialised,
                valueC = placementEligString.joinToString("@")
            )

            // Reuses the sdkMap filled before the first event instead of querying the units again.
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon",
                placement = "",
                action = "ad_unit_initialize",
                screen = "",
                valueA = historyStringValue,
                valueB = buildMediationSourceTrackingInfo(sdkMap),
                valueC = ""
            )

        } catch (ex: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends the same two events as multiMedPlacementTypeInfo, but one getAdTypeUnitsInfo pass
     * supplies both the placement_type_info valueC (all units per ad type, not eligibility) and
     * the sdkMap for ad_unit_initialize.
     */
    fun placementTypeInfo(
        isPrebidSdkInitialised: Boolean,
        isPostbidSdkInitialised: Boolean,
        isVariantBPlacementEnabled: Boolean
    ) {
        try {
            if (!isInitialized) {
                Logger.d("mediation log: adsSdk: unified: notInitialized: placementTypeInfo:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: placementTypeInfo: sending..")

            val sdkMap = hashMapOf<Int, ArrayList<String>>()
            val placementEligString = getAdTypeUnitsInfo(sdkMap)
            val placementEnabledList = getPlacementEnabledStatus(isVariantBPlacementEnabled)

            val historyStringValue: String =
                    historicClient.getUserCurrDaySessionCount().toString()

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon",
                placement = "",
                action = "placement_type_info",
                screen = placementEnabledList.joinToString("@"),
                valueA = historyStringValue,
                valueB = decisionMaker.getUserPhaseLimitedAdTypes().toString() + "@" + isPrebidSdkInitialised + "@" + isPostbidSdkInitialised,
                valueC = placementEligString.joinToString("@") 
            )

            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon",
                placement = "",
                action = "ad_unit_initialize",
                screen = "",
                valueA = historyStringValue,
                valueB = buildMediationSourceTrackingInfo(sdkMap),
                valueC = ""
            )

        } catch (ex: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a load event. Banner and full-screen units use different builders. The first result
     * goes in the screen field as rank context and the second in valueC as features. valueA is the
     * same eight-field request timing layout as loadFail. valueB is network served, cpm and
     * creative id.
     */
    fun loadTracking(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: loadTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: loadTracking: sending..")

            val (metricsContext, currentFeatureMetrices) = if (unit.psAdType == 2) {
                buildBannerLoadTrackingInfo(unit)
            } else {
                buildFullScreenLoadTrackingInfo(unit)
            }

            val adTypeIdentifier: String = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)
            val metricsFirst: String =
                    unit.timeFromLastRequest.toString() + "@" +
                            unit.timeFromLastRetry.toString() + "@" +
                            unit.timeFromLastLoad.toString() + "@" +
                            unit.adUnitRequestId.toString() + "@" +
                            unit.adTypeRequestId.toString() + "@" +
                            historicClient.getUserCurrDaySessionCount()
                                .toString() + "@" + unit.retryCountAtRequest + "@" +
                            unit.preloadAdCountAtRequest

            // networkServed@cpm@creativeId
            val cpmCpmGroup = (unit.networkServed.toString() + "@" + MediationUtil.toNonScientificString(unit.cpm) + "@" + unit.creativeId.toString())
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_${MediationUtil.getMediationSourceName(unit.mediationSource)}",
                placement = adTypeIdentifier,
                action = "load",
                screen = metricsContext,
                valueA = metricsFirst,
                valueB = cpmCpmGroup,
                valueC = currentFeatureMetrices
            )
        } catch (ex: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Returns (positions, features), with secondString first in the pair. The features are the
     * unit identity, the network placement, then the top loaded entry per placement, then the
     * average cpm at request. The positions are, per placement, the 1-based index of the first
     * loaded entry whose text contains the unit name, or empty. Example: loaded ['x:3', 'me:2']
     * for unit 'me' gives position 2.
     */
    private fun buildFullScreenLoadTrackingInfo(unit: AdUnit): Pair<String, String> {
        var firstString = ""
        var secondString = ""
        val firstStringBuilder = StringBuilder()
        val secondStringList = mutableListOf<String>()

        firstStringBuilder.append(unit.adUnitId + "." + unit.name)
        firstStringBuilder.append("@")
        firstStringBuilder.append(unit.networkPlacement)
        firstStringBuilder.append("@")

        AdsSdkConstants.placementArray.forEach { placement ->
            if (placement == 2) {
                secondStringList.add("")
                firstStringBuilder.append("@")
                return@forEach
            } else {
                val loadedCpmArray = decisionMaker.getSortedCpmArray(placement, isLoadCheckNeeded = true)
                val filteredLoadedCpmArray = getLoadedAdUnitNameCpmArray(loadedCpmArray)
                if (filteredLoadedCpmArray.isNotEmpty()) {
                    firstStringBuilder.append("${filteredLoadedCpmArray[0]}")
                    // This is a substring test on the whole 'name:cpm' text, so the first entry
                    // whose text includes the unit name counts.
                    val adPosition = filteredLoadedCpmArray.indexOfFirst { cpmString -> cpmString.contains(unit.name) }
                    if (adPosition != -1) {
                        secondStringList.add("${adPosition + 1}")
                    } else {
                        secondStringList.add("")
                    }
                } else {
                    secondStringList.add("")
                }
            }
            firstStringBuilder.append("@")
        }
        firstStringBuilder.append(unit.userAvgCpmAtRequest)
        firstString = firstStringBuilder.toString()
        secondString = secondStringList.joinToString("@")
        return Pair(secondString, firstString)
    }

    /**
     * Sends click with the request ids and counters in valueA, the network served in valueB and
     * the identity plus creative id in valueC.
     */
    fun clickTracking(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: clickTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: clickTracking: sending..")

            val adFlowName: String = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val metricsFirst: String =
                (unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId.toString() + "@" + historicClient.getUserCurrDaySessionCount()
                    .toString() + "@" + unit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "@" + unit.preloadAdCountAtRequest)

            // adUnitId.name@name@creativeId
            val metricsThird: String =
                (unit.adUnitId.toString() + "." + unit.name + "@" + unit.name + "@" + unit.creativeId)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = adFlowName,
                action = "click",
                screen = screen,
                valueA = metricsFirst,
                valueB = unit.networkServed,
                valueC = metricsThird
            )


        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Sends grant. Its valueA ends with unit.timeFromLastView instead of preloadAdCountAtRequest,
     * and its valueC carries the network placement instead of the creative id.
     */
    fun grantTracking(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: grantTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: grantTracking: sending..")

            val placementNameForTracking: String =
                MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val metricsFirst: String =
                (unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId.toString() + "@" + historicClient.getUserCurrDaySessionCount()
                    .toString() + "@" + unit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "@" + unit.timeFromLastView)

            // adUnitId.name@networkPlacement
            val metricsThird: String =
                (unit.adUnitId.toString() + "." + unit.name + "@" + unit.networkPlacement)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = placementNameForTracking,
                action = "grant",
                screen = screen,
                valueA = metricsFirst,
                valueB = unit.networkServed,
                valueC = metricsThird
            )


        } catch (ex: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends the same payload as grantTracking under the grant_approved action.
     */
    fun grantApprovedTracking(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: grantApprovedTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: grantApprovedTracking: sending..")

            val placementNameForTracking: String =
                MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val metricsFirst: String =
                (unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId.toString() + "@" + historicClient.getUserCurrDaySessionCount()
                    .toString() + "@" + unit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "@" + unit.timeFromLastView)

            // adUnitId.name@networkPlacement
            val metricsThird: String =
                (unit.adUnitId.toString() + "." + unit.name + "@" + unit.networkPlacement)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = placementNameForTracking,
                action = "grant_approved",
                screen = screen,
                valueA = metricsFirst,
                valueB = unit.networkServed,
                valueC = metricsThird
            )
        } catch (ex: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    fun closeTracking(unit: AdUnit?, isAdReward: Boolean) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: closeTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: closeTracking: sending..")

            val adFlowName: String = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val metricsFirst: String =
                (unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId.toString() + "@" + historicClient.getUserCurrDaySessionCount()
                    .toString() + "@" + unit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "#" + isAdReward + "@" + unit.timeFromLastView + "@" + unit.preloadAdCountAtRequest)

            // adUnitId.name@name@creativeId
            val metricsThird: String =
                (unit.adUnitId.toString() + "." + unit.name + "@" + unit.name + "@" + unit.creativeId)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = adFlowName,
                action = "close",
                screen = screen,
                valueA = metricsFirst,
                valueB = unit.networkServed,
                valueC = metricsThird
            )


        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Sends two events from one filtered list: view_request, then view_caching_cpm. Both read the
     * same loaded 'name:cpm' list for the unit's current placement. If the second builder throws,
     * the first event has already been sent.
     */
    fun viewRequest(unit: AdUnit?) {
        try {
            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: viewRequest:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: viewRequest: sending..")

            val gamePlacementName = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val source: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            val sortedAdUnitsCpmInfoList: List<String> =
                getLoadedAdUnitNameCpmArray(decisionMaker.getSortedCpmArray(unit.currentlyUsedAs, isLoadCheckNeeded = true))
            val (currentFeatureMetrices, sessionMetrices, screenBasedMetrices) = buildViewRequestTrackingInfo(
                unit,
                sortedAdUnitsCpmInfoList
            )
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$source",
                placement = gamePlacementName,
                action = "view_request",
                screen = screen,
                valueA = currentFeatureMetrices,
                valueB = sessionMetrices,
                valueC = screenBasedMetrices
            )

            val (adTypeMetrices, cpmValueMetrices, screenBasedStringData) = buildViewCachingCpmTrackingInfo(unit, sortedAdUnitsCpmInfoList)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$source",
                placement = gamePlacementName,
                action = "view_caching_cpm",
                screen = screen,
                valueA = adTypeMetrices,
                valueB = cpmValueMetrices,
                valueC = screenBasedStringData
            )

        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Returns three fields: the eight timing and counter fields; 'count@entries', which is just
     * '@' when nothing is loaded so the two slots remain; and the unit identity with the top
     * entry.
     */
    private fun buildViewRequestTrackingInfo(unit: AdUnit, sortedList: List<String>): Triple<String, String, String> {
        val metricsSecond = unit.timeFromLastLoad.toString() + "@" +
            unit.timeFromLastView.toString() + "@" +
            unit.adUnitRequestId.toString() + "@" +
            unit.adTypeRequestId.toString() + "@" +
            historicClient.getUserCurrDaySessionCount().toString() + "@" +
            unit.retryCountAtRequest + "@" +
            historicClient.getGameRequestCountForPlacement(unit.currentlyUsedAs) + "@" +
            unit.preloadAdCountAtRequest

        val metricsThird = if (sortedList.isNotEmpty()) {
            "${sortedList.size}@${sortedList.joinToString("#")}"
        } else "@"
        val metricsFour = "${unit.adUnitId}.${unit.name}@${if (sortedList.isNotEmpty()) sortedList[0] else ""}"

        return Triple(metricsSecond, metricsThird, metricsFour)
    }

    /**
     * Builds and sends the destroy event inside the block given to CoroutineManager.launchDefault.
     * The unit fields and counters are read inside that block, and the init and null check sits
     * there too.
     */
    fun destroyTracking(unit: AdUnit?, featureName: String, destroyReason: String, destroyGamePlacement: Int) {
        CoroutineManager.launchDefault {
            try {
                if (!isInitialized || unit == null) {
                    Logger.d("mediation log: adsSdk: unified: notInitialized/null: destroyTracking")
                    return@launchDefault
                }
                Logger.d("mediation log: adsSdk: unified: destroyTracking: sending..")

                val adTypeIdentifier: String = MediationUtil.getAdTypeTrackingNameForAdUnit(unit)
                val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)

                // The screen field is featureName~reason, then the impressions for the unit's ad
                // type since its lastLoadTime (passed through convertUtcToLocalSeconds, result
                // truncated to Int), then the unit's rank at destroyGamePlacement.
                val destroyScreen: String =
                    featureName + "~" + destroyReason + "@" + (historicClient.getImpsSinceTimeStampForAdType(unit.psAdType, MediationUtil.convertUtcToLocalSeconds(unit.lastLoadTime))).toInt() + "@" + decisionMaker.getAdUnitRankForPlacement(
                        destroyGamePlacement,
                        unit.name
                    )

                val metricsFirst: String =
                        (unit.timeFromLastRequest.toString() + "@" + unit.timeFromLastRetry.toString() + "@" + unit.timeFromLastLoad.toString() + "@" + unit.adUnitRequestId.toString() + "@" + unit.adTypeRequestId.toString() + "@" + historicClient.getUserCurrDaySessionCount()
                            .toString() + "@" + unit.retryCountAtRequest + "@" + unit.preloadAdCountAtRequest)

                // networkServed@cpm
                val metricsSeconds: String =
                        (unit.networkServed + "@" + MediationUtil.toNonScientificString(unit.cpm))

                // buildDestroyTrackingS ends with '@', so the average cpm appended in valueC lands
                // in its own slot.
                val placementInfo = buildDestroyTrackingS(unit)

                this@UnifiedTracking.sendUnifiedTracking(
                    trackName = "ad_tracking_admon_$mediationSrc",
                    placement = adTypeIdentifier,
                    action = "destroy",
                    screen = destroyScreen,
                    valueA = metricsFirst,
                    valueB = metricsSeconds,
                    valueC = placementInfo + unit.userAvgCpmAtRequest
                )
            } catch (e: java.lang.Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    /**
     * Banner units get the identity, the top loaded banner entry and six empty slots. Other units
     * get one slot per placement, with placement 2 always empty. A slot holds the top loaded entry
     * only when this unit is among that placement's loaded entries. Example: a unit loaded at
     * placement 1 but not at 3 fills only placement 1's slot.
     */
    private fun buildDestroyTrackingS(unit: AdUnit): String {
        val metricsThird = StringBuilder()
        metricsThird.append(unit.adUnitId + "." + unit.name + "@")

        if (unit.psAdType == 2) {

            val sortedLoadedBannerList = getLoadedAdUnitNameCpmArray(decisionMaker.getSortedCpmArray(2, isLoadCheckNeeded = true))
            val bannerValue = if (sortedLoadedBannerList.isNotEmpty()) {
                sortedLoadedBannerList[0]
            } else ""

            metricsThird.append(bannerValue + "@@@@@@")
        } else {
            AdsSdkConstants.placementArray.forEach { placementId ->
                if (placementId == 2) {
                    metricsThird.append("@")
                    return@forEach
                }
                val preSortedNames = decisionMaker.getSortedCpmArray(placementId, isLoadCheckNeeded = true)
                val sortedNames = getLoadedAdUnitNameCpmArray(preSortedNames)
                if (sortedNames.isNotEmpty()) {
                    // The index serves only as a presence test; the slot gets the top entry, not
                    // this unit's entry.
                    val index = sortedNames.indexOfFirst { item -> item.contains(unit.name) }
                    val placementValue = sortedNames.get(0)
                    if (index != -1) metricsThird.append(placementValue)
                }
                metricsThird.append("@")
            }
        }
        return metricsThird.toString()
    }

    /**
     * Sends pause with the reason in valueA, the network served in valueB and 'id.name@name' in
     * valueC.
     */
    fun pauseTracking(unit: AdUnit?, pauseReason: String) {
        try {

            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: pauseTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: pauseTracking: sending..")

            val adFlowName: String = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            // adUnitId.name@name
            val metricsThird: String =
                (unit.adUnitId.toString() + "." + unit.name + "@" + unit.name)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = adFlowName,
                action = "pause",
                screen = screen,
                valueA = pauseReason,
                valueB = unit.networkServed,
                valueC = metricsThird
            )


        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Sends the same close action as closeTracking, but with an empty valueA and a valueC without
     * creative id, so the two close variants differ only in payload.
     */
    fun audioForceClose(unit: AdUnit?) {
        try {

            if (!isInitialized || unit == null) {
                Logger.d("mediation log: adsSdk: unified: notInitialized/null: pauseTracking:")
                return
            }
            Logger.d("mediation log: adsSdk: unified: pauseTracking: sending..")

            val adFlowName: String = MediationUtil.getNameForGamePlacement(unit.currentlyUsedAs)
            val mediationSrc: String = MediationUtil.getMediationSourceName(unit.mediationSource)
            val screen: String = AdmonMediation.getInstance().admonConfig.screen

            // adUnitId.name@name
            val metricsThird: String =
                (unit.adUnitId.toString() + "." + unit.name + "@" + unit.name)
            this.sendUnifiedTracking(
                trackName = "ad_tracking_admon_$mediationSrc",
                placement = adFlowName,
                action = "close",
                screen = screen,
                valueA = "",
                valueB = unit.networkServed,
                valueC = metricsThird
            )


        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * For two-argument calls Kotlin picks this overload over the defaulted one. It forwards all
     * three arguments explicitly, so it does not call itself.
     */
    fun loadFail(unit: AdUnit?, error: String) {
        return this.loadFail(unit,error,"")
    }

    /**
     * Chosen for two-argument calls; it forwards all four arguments to the defaulted version.
     */
    fun requestTracking(unit: AdUnit?, requestReason: String) {
        return this.requestTracking(unit,requestReason,"","")
    }

    /**
     * The context is the 1-based position of the unit among the loaded placement-2 entries, found
     * by substring match, followed by five empty slots. indexOfFirst gives -1 when the unit is
     * absent, so the position then reads 0. Example: second in the list gives '2@@@@@'. The
     * features are the identity, the network placement, the top banner entry, six empty slots and
     * the average cpm.
     */
    private fun buildBannerLoadTrackingInfo(unit: AdUnit): Pair<String, String> {
        val tempSortedValues = getLoadedAdUnitNameCpmArray(decisionMaker.getSortedCpmArray(2, isLoadCheckNeeded = true))
        val reverseIndex = tempSortedValues.indexOfFirst {
            it.contains(unit.name)
        }
        val metricsContext = "${reverseIndex + 1}@@@@@"
        val metricsBanner2 = unit.adUnitId + "." + unit.name + "@" + unit.networkPlacement +
                "@" + (if (tempSortedValues.isEmpty()) "" else tempSortedValues[0]) +
                "@@@@@@" + unit.userAvgCpmAtRequest
        return Pair(metricsContext, metricsBanner2)
    }

    /**
     * Filters a sorted 'name:cpm' array down to entries whose unit is loaded, keeping their order,
     * so index 0 is the top loaded entry. Null or empty input, entries that do not split into
     * exactly two parts, and unknown names all contribute nothing. The result is never null.
     */
    private fun getLoadedAdUnitNameCpmArray(unsortedList: Array<String>?): MutableList<String> {
        val loadedSortedList = mutableListOf<String>()
        if (!unsortedList.isNullOrEmpty()) {
            unsortedList.forEach { nameCpmEntry ->
                val sortedNames = nameCpmEntry.split(":")
                if (sortedNames.size == 2) {
                    val adUnits = decisionMaker.getAdUnitForAdUnitName(sortedNames[0])
                    adUnits?.let {
                        if (it.loaded) {
                            loadedSortedList.add(nameCpmEntry)
                        }
                    }
                }
            }
        }
        return loadedSortedList
    }

    /**
     * Returns the top loaded entry and the loaded count, or ('', 0) when nothing is loaded.
     */
    private fun getLoadedAdUnitsForPlacement(placementId: Int): Pair<String, Int> {
        val style = decisionMaker.getSortedCpmArray(placementId, isLoadCheckNeeded = true)
        val loadedStyle = getLoadedAdUnitNameCpmArray(style)
        return if (loadedStyle.isNotEmpty()) {
            val topUnit = loadedStyle[0]
            Pair(topUnit, loadedStyle.size)
        } else {
            Pair("", 0)
        }
    }

    /**
     * Sends the device volume at an ad's start or end, as the Java layer's TrackingHandler does.
     */
    fun trackDeviceVolumePercentage(trackP: String, trackG: String) {
        val config = AdmonMediation.getInstance().admonConfig
        // Calls trackCounter directly, so there is no ':' to '~' filtering and no initialize
        // check. config.deviceVolumePercentage goes in the fifth position.
        config.trackCounter("ad_tracking_max", trackP, "sound_tracking", trackG, config.deviceVolumePercentage, "", "")
    }
}
