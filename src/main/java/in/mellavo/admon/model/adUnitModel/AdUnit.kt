/*
 * Holds the state of one ad unit: identity fields set by the constructor, timestamps stamped from
 * MediationUtil.getCurrentTimestamp(), counters and pricing strings. The elapsed-time getters
 * subtract those stamps from the current time, so each reading depends on which setter ran last.
 * updateDataBeforeRequest is the per-request entry point: it bumps counters, reports to the
 * historic client and either refreshes request IDs or stamps the retry time. Several properties
 * are aliases over the same backing fields (loaded/isLoaded, isLoadInProgress/loadInProgress,
 * userAvgCpmAtRequest/userAvgCpm), so a write through one is seen through the other.
 */
package `in`.mellavo.admon.model.adUnitModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The no-arg primary constructor gives the serializer a way to build an instance; body properties
 * with backing fields are serialized, while the computed getters below are not.
 */
@Serializable
open class AdUnit() {
    var sequence: Int = -1
    var name: String = ""
    var mediationAdType: Int = -1
    var psAdType: Int = -1
    var adUnitId: String = ""
    var trackP: String = ""
    var mediationSource: Int = 1
    var currentlyUsedAs: Int = -1
    var trackC: String = ""
    var trackG: String = ""
    var adRequestTime: Long = 0L
    var adLoadTime: Long = 0L
    var lastLoadTime: Long = 0L
    var lastViewTime: Long = 0L
    var lastViewRequestTime: Long = 0L
    var lastClickTime: Long = 0L
    var lastCloseTime: Long = 0L
    var lastRevenueReceivedTime: Long = 0L
    private var lastRetryTime: Long = 0L
    var lastHideRequestTime: Long = 0L
    var adTypeRequestId: Int = 0
    var adUnitRequestId: Int = 0
    var retryCountAtRequest: Int = 0
    var requestCount: Int = 0
    var viewCount: Int = 0
    var retryAttempt: Int = 0
    var destroyCount: Int = 0
    var loadInProgress: Boolean = false
    /**
     * Without this JVM name, this setter and the setter of the `loaded` property would both
     * compile to setLoaded and clash.
     */
    @set:JvmName("setLoadedFlag")
    var isLoaded: Boolean = false
    var cpm: Double = 0.0
    var cpmCeil: String = "0.0"
    var cpmFloor: String = "0.0"
    var cpmFloorMultiplier: String = "0.0"
    var cpmCeilMultiplier: String = "0.0"
    private var userAvgCpm: String = "0.0"
    var networkServed: String = ""
    var creativeId: String = ""
    var adReviewCreativeId: String = ""
    var waterFallName: String = ""
    var networkPlacement: String = ""
    /**
     * The setter is private, so this can only change through setDynamicBidTrackingDataForIT, which
     * also fans the value out into the pricing fields.
     */
    var dynamicBidTrackingDataForIT: String = "@@@@@"
        private set
    var requestAdLoadBucket: String = "-1"
    var multiplierType: String = "other_multiplier"
    var floorType: String = "no_floor"
    var ceilType: String = "no_ceil"
    var reloadBucketRetryAttempt: Int = 0
    private var reloadBucketCapIndex: Int = -1
    private var admobPreloadedAdAtRequest: Int = -1
    private var isMaxAutoRetryDisabledChecked: Boolean = false
    private var showMultiplierVal : Double = 1.0

    constructor(
        sequence: Int,
        name: String,
        mediationAdType: Int,
        adUnitId: String,
        trackP: String,
        trackG: String,
        psAdType: Int,
        mediationSource : Int
    ) : this() {
        // Only these eight fields are taken from the arguments; every other field keeps its
        // default.
        this.sequence = sequence
        this.name = name
        this.mediationAdType = mediationAdType
        this.adUnitId = adUnitId
        this.trackP = trackP
        this.trackG = trackG
        this.psAdType = psAdType
        this.mediationSource = mediationSource
    }




    /**
     * Unlike the timeFromLast getters, this has no zero check, so it returns the raw current
     * timestamp while adRequestTime is still 0.
     */
    val adTimeToLoad: Long
        get() {
            return MediationUtil.getCurrentTimestamp() - adRequestTime
        }

    val adTimeToShow: Long
        get() {
            return MediationUtil.getCurrentTimestamp() - adLoadTime
        }















    fun getIsMaxAutoRetryDisabledCheck(): Boolean {
        return isMaxAutoRetryDisabledChecked
    }

    /**
     * Writes only a subset of the fields as a JSON string; cpm is divided by 1000, so a cpm of
     * 2500.0 appears as 2.5, and a cpm of exactly 0.0 is written as the integer 0.
     */
    val jSONObject: String
        get() {
            return buildJsonObject {
                put("sequence", sequence)
                put("name", name)
                put("mediationAdType", mediationAdType)
                put("adUnitId", adUnitId)
                put("trackP", trackP)
                put("trackG", trackG)
                put("psAdType", psAdType)
                put("cpm", if (cpm == 0.0) 0 else (cpm / 1000))
                put("loaded", isLoaded)
                put("cpmCeil", cpmCeil)
                put("cpmFloor", cpmFloor)
                put("loadInProgress", loadInProgress)
            }.toString()
        }








    /**
     * Exposes the private reloadBucketCapIndex, which defaults to -1 until assigned.
     */
    var loadBucketIndex: Int
        get() {
            return reloadBucketCapIndex
        }
        set(reloadBucketCapIndex) {
            this.reloadBucketCapIndex = reloadBucketCapIndex
        }


    var loaded: Boolean
        get() {
            return isLoaded
        }
        set(isLoaded) {
            this.isLoaded = isLoaded
        }







    var preloadAdCountAtRequest: Int
        get() {
            return admobPreloadedAdAtRequest
        }
        set(admobPreloadedAdAtRequest) {
            this.admobPreloadedAdAtRequest = admobPreloadedAdAtRequest
        }







    /**
     * Per-impression value from cpm, for example 1500.0 / 1000 = 1.5.
     */
    val revenue: Double
        get() {
            return cpm / 1000
        }


    var showMultiplier: Double
        get() {
            return showMultiplierVal
        }
        set(showMultiplierVal) {
            this.showMultiplierVal = showMultiplierVal
        }

    /**
     * Each timeFromLast getter returns 0 while its stamp is unset, so "never happened" and "just
     * happened" both read as 0; otherwise it is the time since the stamp.
     */
    val timeFromLastHideRequest: Long
        get() {
            if (lastHideRequestTime == 0L) return 0
            return MediationUtil.getCurrentTimestamp() - lastHideRequestTime
        }

    val timeFromLastLoad: Long
        get() {
            if (adLoadTime == 0L) {
                return 0
            }
            return MediationUtil.getCurrentTimestamp() - adLoadTime
        }

    val timeFromLastRequest: Long
        get() {
            if (adRequestTime == 0L) {
                return 0
            }
            return MediationUtil.getCurrentTimestamp() - adRequestTime
        }

    /**
     * lastRetryTime is set only by updateDataBeforeRequest on a retry and cleared by
     * resetRetryAttempt, so this reads 0 after a reset.
     */
    val timeFromLastRetry: Long
        get() {
            if (lastRetryTime == 0L) {
                return 0
            }
            return MediationUtil.getCurrentTimestamp() - lastRetryTime
        }

    val timeFromLastView: Long
        get() {
            if (lastViewTime == 0L) {
                return 0
            }
            return MediationUtil.getCurrentTimestamp() - lastViewTime
        }

    val timeFromLastViewRequest: Long
        get() {
            if (lastViewRequestTime == 0L) {
                return 0
            }
            return MediationUtil.getCurrentTimestamp() - lastViewRequestTime
        }






    var userAvgCpmAtRequest: String
        get() = userAvgCpm
        set(average) {
            userAvgCpm = average
        }

    val loadTime: Long get() = adLoadTime

    /**
     * Renamed for the same reason as isLoaded: the default name setLoadInProgress would clash with
     * the setter of loadInProgress.
     */
    @set:JvmName("setIsLoadInProgress")
    var isLoadInProgress: Boolean
        get() = loadInProgress
        set(value) {
            loadInProgress = value
        }

    fun getuserAvgCpmAtRequest(): String {
        return userAvgCpm
    }

    fun incDestroyCount() {
        destroyCount++
    }

    fun incReloadBucketRetryAttempt() {
        reloadBucketRetryAttempt++
    }

    fun incRetryAttempt() {
        retryAttempt++
    }

    fun incViewCount() {
        viewCount++
    }

    /**
     * Each isX check below compares the three type codes with fixed values; they differ only in
     * which psAdType, mediationAdType and currentlyUsedAs combination they match.
     */
    fun isAppOpenShownAsScreenTransitionAd(): Boolean {
        return psAdType == 4
                && mediationAdType == 4
                && currentlyUsedAs == 7
    }

    fun isInterstitialAdUnit(): Boolean {
        return mediationAdType == 1 && psAdType == 1
    }

    fun isInterstitialShownAsAppOpen(): Boolean {
        return psAdType == 1
                && mediationAdType == 1
                && currentlyUsedAs == 4
    }

    fun isInterstitialShownAsMidPuzzleAd(): Boolean {
        return psAdType == 1
                && mediationAdType == 1
                && currentlyUsedAs == 5
    }

    fun isInterstitialShownAsRewardedVideo(): Boolean {
        return psAdType == 1
                && mediationAdType == 1
                && currentlyUsedAs == 3
    }

    fun isInterstitialShownAsScreenTransitionAd(): Boolean {
        return psAdType == 1
                && mediationAdType == 1
                && currentlyUsedAs == 7
    }

    fun isRewardedAdUnit(): Boolean {
        return mediationAdType == 3 && psAdType == 3
    }

    fun isRewardedVideoShownAsInterstitial(): Boolean {
        return psAdType == 3
                && mediationAdType == 3
                && currentlyUsedAs == 1
    }

    /**
     * Here psAdType and mediationAdType differ, unlike the checks that require both to match.
     */
    fun isRvBackFillShownAsMidPuzzleAd(): Boolean {
        return psAdType == 3
                && mediationAdType == 1
                && currentlyUsedAs == 5
    }

    fun isRvBackFillShownAsScreenTransitionAd(): Boolean {
        return psAdType == 3
                && mediationAdType == 1
                && currentlyUsedAs == 7
    }

    fun isRvBackfillAdUnit(): Boolean {
        return mediationAdType == 1 && psAdType == 3
    }

    fun isRvBackfillShownAsAppOpen(): Boolean {
        return psAdType == 3
                && mediationAdType == 1
                && currentlyUsedAs == 4
    }

    fun isRvBackfillShownAsInterstitial(): Boolean {
        return psAdType == 3
                && mediationAdType == 1
                && currentlyUsedAs == 1
    }

    fun isRvBackfillShownAsRewardedVideo(): Boolean {
        return psAdType == 3
                && mediationAdType == 1
                && currentlyUsedAs == 3
    }

    fun isRvShownAsMidPuzzleAd(): Boolean {
        return psAdType == 3
                && mediationAdType == 3
                && currentlyUsedAs == 5
    }

    fun isRvShownAsRewarded(): Boolean {
        return psAdType == 3
                && mediationAdType == 3
                && currentlyUsedAs == 3
    }

    /**
     * currentlyUsedAs is left unchanged when mediationAdType is 2.
     */
    fun resetCurrentlyUsedAs() {
        if(mediationAdType != 2) currentlyUsedAs = -1
    }

    fun resetReloadBucketRetryAttempt() {
        reloadBucketRetryAttempt = 0
    }

    /**
     * Clearing lastRetryTime also makes timeFromLastRetry return 0 until the next retry request.
     */
    fun resetRetryAttempt() {
        retryAttempt = 0
        lastRetryTime = 0
    }

    fun setAdLoadTime() {
        adLoadTime = MediationUtil.getCurrentTimestamp()
    }

    fun setAdRequestTime() {
        adRequestTime = MediationUtil.getCurrentTimestamp()
    }











    // Expected layout: userAvgCpm@floorType@cpmFloorMultiplier@ceilType@cpmCeilMultiplier
    fun setDynamicBidTrackingDataForIT(value: String) {
        // The raw value is stored even when it splits into fewer than five parts; in that case the
        // pricing fields keep their previous values, and parts beyond the fifth are ignored.
        dynamicBidTrackingDataForIT = value
        val bittrackingValues = value.split("@")
        if (bittrackingValues.size >= 5) {
            userAvgCpm = bittrackingValues[0]
            floorType = bittrackingValues[1]
            cpmFloorMultiplier = bittrackingValues[2]
            ceilType = bittrackingValues[3]
            cpmCeilMultiplier = bittrackingValues[4]
        }
    }


    fun setIsMaxAutoRetryDisabledCheck(isMaxAutoRetryDisabledChecked: Boolean) {
        this.isMaxAutoRetryDisabledChecked = isMaxAutoRetryDisabledChecked
    }

    fun setLastClickTime() {
        lastClickTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastCloseTime() {
        lastCloseTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastHideRequestTime() {
        lastHideRequestTime = MediationUtil.getCurrentTimestamp()
    }

    @Deprecated("use setAdLoadTime()")
    fun setLastLoadTime() {
        lastLoadTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastRevenueReceivedTime() {
        lastRevenueReceivedTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastViewRequestTime() {
        lastViewRequestTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastViewTime() {
        lastViewTime = MediationUtil.getCurrentTimestamp()
    }







    /**
     * Resets all three ceil fields together so ceilType and the numeric ceil values stay
     * consistent.
     */
    fun setNoCeil(
    ) {
        ceilType = "no_ceil"
        cpmCeilMultiplier = "0.0"
        cpmCeil = "0.0"
    }

    /**
     * The getter parses userAvgCpm and falls back to 0.0 when it is not a number, for example
     * "abc" reads as 0.0.
     */
    var noFloor: Double
        get() = userAvgCpm.toDoubleOrNull() ?: 0.0
        set(userAvgCpm) {
            // The setter clears every floor field and stores the given value as userAvgCpm,
            // formatted by toNonScientificString.
            floorType = "no_floor"
            cpmFloorMultiplier = "0.0"
            cpmFloor = "0.0"
            this.userAvgCpm = MediationUtil.toNonScientificString(userAvgCpm)
        }



    fun setRequestIDs() {
        // When the historic client has no day data for the unit name or type, the ID falls back to
        // 0.
        adUnitRequestId = AdmonMediation.instance.featureController.historicClient.getAdUnitDayData(name)?.requestCount ?: 0
        adTypeRequestId = AdmonMediation.instance.featureController.historicClient.getAdTypeDayData(psAdType)?.requestCount ?: 0
    }





    /**
     * Must run before each load request; requestCount counts every call, including retries.
     */
    fun updateDataBeforeRequest(requestReason: String) {
        requestCount++
        retryCountAtRequest = retryAttempt
        // Reported for every request, retries included.
        AdmonMediation.instance.featureController.historicClient.onAdRequest(name)
        // Any reason other than "retry_request" counts as a new request.
        if(requestReason != "retry_request"){
            AdmonMediation.instance.featureController.historicClient.incRequestCount(name, psAdType)
            // Runs after incRequestCount, so the IDs are read from the historic client after this
            // request has been counted there.
            setRequestIDs()
        }else{
            // Retries are not counted by incRequestCount and do not refresh the request IDs; they
            // only stamp the time read by timeFromLastRetry.
            lastRetryTime = MediationUtil.getCurrentTimestamp()
        }
    }

}
