package `in`.mellavo.admon.model.adUnitModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Serializable state of one ad unit. The no-arg constructor leaves identity fields at their
 * defaults (-1 or empty, mediationSource 1); the secondary constructor fills them in.
 */
@Serializable
open class AdUnit() {
    private var sequence: Int = -1
    private var name: String = ""
    private var mediationAdType: Int = -1
    private var psAdType: Int = -1
    private var adUnitId: String = ""
    private var trackP: String = ""
    private var mediationSource: Int = 1
    private var currentlyUsedAs: Int = -1
    private var trackC: String = ""
    private var trackG: String = ""
    private var adRequestTime: Long = 0L
    private var adLoadTime: Long = 0L
    private var lastLoadTime: Long = 0L
    private var lastViewTime: Long = 0L
    private var lastViewRequestTime: Long = 0L
    private var lastClickTime: Long = 0L
    private var lastCloseTime: Long = 0L
    private var lastRevenueReceivedTime: Long = 0L
    private var lastRetryTime: Long = 0L
    private var lastHideRequestTime: Long = 0L
    private var adTypeRequestId: Int = 0
    private var adUnitRequestId: Int = 0
    private var retryCountAtRequest: Int = 0
    private var requestCount: Int = 0
    private var viewCount: Int = 0
    private var retryAttempt: Int = 0
    private var destroyCount: Int = 0
    private var loadInProgress: Boolean = false
    private var isLoaded: Boolean = false
    private var cpm: Double = 0.0
    private var cpmCeil: String = "0.0"
    private var cpmFloor: String = "0.0"
    private var cpmFloorMultiplier: String = "0.0"
    private var cpmCeilMultiplier: String = "0.0"
    private var userAvgCpm: String = "0.0"
    private var networkServed: String = ""
    private var creativeId: String = ""
    private var adReviewCreativeId: String = ""
    private var waterFallName: String = ""
    private var networkPlacement: String = ""
    /**
     * Five separators match the five-field layout read by setDynamicBidTrackingDataForIT. Passing
     * this default to that setter splits into six empty parts, so all five derived fields would
     * become empty strings.
     */
    private var dynamicBidTrackingDataForIT: String = "@@@@@"
    private var requestAdLoadBucket: String = "-1"
    private var multiplierType: String = "other_multiplier"
    private var floorType: String = "no_floor"
    private var ceilType: String = "no_ceil"
    private var reloadBucketRetryAttempt: Int = 0
    private var reloadBucketCapIndex: Int = -1
    /**
     * -1 until setPreloadAdCountAtRequest records a count.
     */
    private var admobPreloadedAdAtRequest: Int = -1
    private var isMaxAutoRetryDisabledChecked: Boolean = false
    private var showMultiplierVal : Double = 1.0

    /**
     * Only identity fields are set here. Counters, timestamps and CPM fields start from their
     * initializers.
     */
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
        this.sequence = sequence
        this.name = name
        this.mediationAdType = mediationAdType
        this.adUnitId = adUnitId
        this.trackP = trackP
        this.trackG = trackG
        this.psAdType = psAdType
        this.mediationSource = mediationSource
    }

    fun getAdLoadTime(): Long {
        return adLoadTime
    }

    fun getAdRequestTime(): Long {
        return adRequestTime
    }

    fun getAdReviewCreativeId(): String {
        return adReviewCreativeId
    }

    /**
     * Unlike the getTimeFromLast* methods, this has no zero guard. Before setAdRequestTime it
     * returns the whole current timestamp.
     */
    fun getAdTimeToLoad(): Long {
        return MediationUtil.getCurrentTimestamp() - adRequestTime
    }

    /**
     * No zero guard either. Before setAdLoadTime this equals the current timestamp.
     */
    fun getAdTimeToShow(): Long {
        return MediationUtil.getCurrentTimestamp() - adLoadTime
    }

    fun getAdTypeRequestId(): Int {
        return adTypeRequestId
    }

    fun getAdUnitId(): String {
        return adUnitId
    }

    fun getAdUnitRequestId(): Int {
        return adUnitRequestId
    }

    fun getCeilType(): String {
        return ceilType
    }

    fun getCpm(): Double {
        return cpm
    }

    fun getCpmCeil(): String {
        return cpmCeil
    }

    fun getCpmCeilMultiplier(): String {
        return cpmCeilMultiplier
    }

    fun getCpmFloor(): String {
        return cpmFloor
    }

    fun getCpmFloorMultiplier(): String {
        return cpmFloorMultiplier
    }

    fun getCreativeId(): String {
        return creativeId
    }

    fun getCurrentlyUsedAs(): Int {
        return currentlyUsedAs
    }

    fun getDestroyCount(): Int {
        return destroyCount
    }

    fun getDynamicBidTrackingDataForIT(): String {
        return dynamicBidTrackingDataForIT
    }

    fun getFloorType(): String {
        return floorType
    }

    fun getIsMaxAutoRetryDisabledCheck(): Boolean {
        return isMaxAutoRetryDisabledChecked
    }

    /**
     * A reduced view for callers; it is not the serialized form of the class.
     */
    fun getJSONObject(): String {
        return buildJsonObject {
            put("sequence", sequence)
            put("name", name)
            put("mediationAdType", mediationAdType)
            put("adUnitId", adUnitId)
            put("trackP", trackP)
            put("trackG", trackG)
            put("psAdType", psAdType)
            // cpm is scaled by 1/1000 as in getRevenue, so 2.5 is written as 0.0025. Zero is
            // written as integer 0 rather than 0.0.
            put("cpm", if (cpm == 0.0) 0 else (cpm / 1000))
            put("loaded", isLoaded)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
            put("loadInProgress", loadInProgress)
        }.toString()
    }

    fun getLastClickTime(): Long {
        return lastClickTime
    }

    fun getLastCloseTime(): Long {
        return lastCloseTime
    }

    fun getLastHideRequestTime(): Long {
        return lastHideRequestTime
    }

    @Deprecated("use getAdLoadTime()")
    fun getLastLoadTime(): Long {
        return lastLoadTime
    }

    fun getLastRevenueReceivedTime(): Long {
        return lastRevenueReceivedTime
    }

    fun getLastViewRequestTime(): Long {
        return lastViewRequestTime
    }

    fun getLastViewTime(): Long {
        return lastViewTime
    }

    /**
     * Returns reloadBucketCapIndex, which is -1 until setLoadBucketIndex is called.
     */
    fun getLoadBucketIndex(): Int {
        return reloadBucketCapIndex
    }

    fun getLoadInProgress(): Boolean {
        return loadInProgress
    }

    fun getLoaded(): Boolean {
        return isLoaded
    }

    fun getMediationAdType(): Int {
        return mediationAdType
    }

    fun getMediationSource(): Int {
        return mediationSource
    }

    fun getMultiplierType(): String {
        return multiplierType
    }

    fun getName(): String {
        return name
    }

    fun getNetworkPlacement(): String {
        return networkPlacement
    }

    fun getNetworkServed(): String {
        return networkServed
    }

    fun getPreloadAdCountAtRequest(): Int {
        return admobPreloadedAdAtRequest
    }

    fun getPsAdType(): Int {
        return psAdType
    }

    fun getReloadBucketRetryAttempt(): Int {
        return reloadBucketRetryAttempt
    }

    fun getRequestAdLoadBucket(): String {
        return requestAdLoadBucket
    }

    fun getRequestCount(): Int {
        return requestCount
    }

    fun getRetryAttempt(): Int {
        return retryAttempt
    }

    fun getRetryCountAtRequest(): Int {
        return retryCountAtRequest
    }

    /**
     * cpm divided by 1000, e.g. a cpm of 3.0 gives 0.003. The result is 0.0 when cpm is unset.
     */
    fun getRevenue(): Double {
        return cpm / 1000
    }

    fun getSequence(): Int {
        return sequence
    }

    fun getShowMultiplier(): Double {
        return showMultiplierVal
    }

    fun getTimeFromLastHideRequest(): Long {
        // A zero timestamp means the event never happened. Returning 0 avoids reporting the full
        // current timestamp as elapsed time.
        if (lastHideRequestTime == 0L) return 0
        return MediationUtil.getCurrentTimestamp() - lastHideRequestTime
    }

    fun getTimeFromLastLoad(): Long {
        if (adLoadTime == 0L) {
            return 0
        }
        return MediationUtil.getCurrentTimestamp() - adLoadTime
    }

    fun getTimeFromLastRequest(): Long {
        if (adRequestTime == 0L) {
            return 0
        }
        return MediationUtil.getCurrentTimestamp() - adRequestTime
    }

    fun getTimeFromLastRetry(): Long {
        if (lastRetryTime == 0L) {
            return 0
        }
        return MediationUtil.getCurrentTimestamp() - lastRetryTime
    }

    fun getTimeFromLastView(): Long {
        if (lastViewTime == 0L) {
            return 0
        }
        return MediationUtil.getCurrentTimestamp() - lastViewTime
    }

    fun getTimeFromLastViewRequest(): Long {
        if (lastViewRequestTime == 0L) {
            return 0
        }
        return MediationUtil.getCurrentTimestamp() - lastViewRequestTime
    }

    fun getTrackC(): String {
        return trackC
    }

    fun getTrackG(): String {
        return trackG
    }

    fun getTrackP(): String {
        return trackP
    }

    fun getViewCount(): Int {
        return viewCount
    }

    fun getWaterFallName(): String {
        return waterFallName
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
     * These checks compare psAdType, mediationAdType and currentlyUsedAs together. A unit that
     * matches on the first two but has a different currentlyUsedAs is not reported.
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
     * Backfill units differ from plain rewarded units only in mediationAdType (1 instead of 3).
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

    fun resetCurrentlyUsedAs() {
        // Units with mediationAdType 2 keep their currentlyUsedAs value across resets.
        if(mediationAdType != 2) currentlyUsedAs = -1
    }

    fun resetReloadBucketRetryAttempt() {
        reloadBucketRetryAttempt = 0
    }

    fun resetRetryAttempt() {
        retryAttempt = 0
        // Clearing lastRetryTime makes getTimeFromLastRetry return 0 until the next retry request.
        lastRetryTime = 0
    }

    fun setAdLoadTime() {
        adLoadTime = MediationUtil.getCurrentTimestamp()
    }

    fun setAdRequestTime() {
        adRequestTime = MediationUtil.getCurrentTimestamp()
    }

    fun setAdReviewCreativeId(value: String) {
        adReviewCreativeId = value
    }

    fun setAdUnitId(value: String) {
        adUnitId = value
    }

    fun setCeilType(type: String) {
        ceilType = type
    }

    fun setCpm(cpm: Double) {
        this.cpm = cpm
    }

    fun setCpmCeil(value: String) {
        cpmCeil = value
    }

    fun setCpmCeilMultiplier(value: String) {
        cpmCeilMultiplier = value
    }

    fun setCpmFloor(value: String) {
        cpmFloor = value
    }

    fun setCpmFloorMultiplier(value: String) {
        cpmFloorMultiplier = value
    }

    fun setCreativeId(value: String) {
        creativeId = value
    }

    fun setCurrentlyUsedAs(currentlyUsedAs: Int) {
        this.currentlyUsedAs = currentlyUsedAs
    }

    // Expected layout: userAvgCpm@floorType@cpmFloorMultiplier@ceilType@cpmCeilMultiplier
    fun setDynamicBidTrackingDataForIT(value: String) {
        dynamicBidTrackingDataForIT = value
        // Fewer than five parts leaves userAvgCpm and the floor/ceil fields unchanged. Parts past
        // the fifth are ignored. The raw string is always kept.
        val bittrackingValues = value.split("@")
        if (bittrackingValues.size >= 5) {
            userAvgCpm = bittrackingValues[0]
            floorType = bittrackingValues[1]
            cpmFloorMultiplier = bittrackingValues[2]
            ceilType = bittrackingValues[3]
            cpmCeilMultiplier = bittrackingValues[4]
        }
    }

    fun setFloorType(type: String) {
        floorType = type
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

    fun setLoadBucketIndex(reloadBucketCapIndex: Int) {
        this.reloadBucketCapIndex = reloadBucketCapIndex
    }

    fun setLoadInProgress(loadInProgress: Boolean) {
        this.loadInProgress = loadInProgress
    }

    fun setLoaded(isLoaded: Boolean) {
        this.isLoaded = isLoaded
    }

    fun setMultiplierType(type: String) {
        multiplierType = type
    }

    fun setNetworkPlacement(value: String) {
        networkPlacement = value
    }

    fun setNetworkServed(value: String) {
        networkServed = value
    }

    /**
     * Restores the same ceil values the fields start with.
     */
    fun setNoCeil(
    ) {
        ceilType = "no_ceil"
        cpmCeilMultiplier = "0.0"
        cpmCeil = "0.0"
    }

    /**
     * Clears the floor but still records the user average, formatted without an exponent so it
     * stays readable in tracking strings.
     */
    fun setNoFloor(
        userAvgCpm: Double
    ) {
        floorType = "no_floor"
        cpmFloorMultiplier = "0.0"
        cpmFloor = "0.0"
        this.userAvgCpm = MediationUtil.toNonScientificString(userAvgCpm)
    }

    fun setPreloadAdCountAtRequest(admobPreloadedAdAtRequest: Int) {
        this.admobPreloadedAdAtRequest = admobPreloadedAdAtRequest
    }

    fun setRequestAdLoadBucket(adLoadBucket: String) {
        requestAdLoadBucket = adLoadBucket
    }

    fun setRequestIDs() {
        // Missing day data yields 0 for either ID instead of failing.
        adUnitRequestId = AdmonMediation.instance.featureController.historicClient.getAdUnitDayData(name)?.requestCount ?: 0
        adTypeRequestId = AdmonMediation.instance.featureController.historicClient.getAdTypeDayData(psAdType)?.requestCount ?: 0
    }

    fun setShowMultiplier(showMultiplierVal: Double) {
        this.showMultiplierVal = showMultiplierVal
    }

    fun setTrackC(value: String) {
        trackC = value
    }

    fun setUserAvgCpmAtRequest(average: String) {
        userAvgCpm = average
    }

    fun setWaterFallName(value: String) {
        waterFallName = value
    }

    /**
     * requestCount and retryCountAtRequest change on every request, including retries.
     * retryCountAtRequest snapshots retryAttempt before any later increment.
     */
    fun updateDataBeforeRequest(requestReason: String) {
        requestCount++
        retryCountAtRequest = retryAttempt
        AdmonMediation.instance.featureController.historicClient.onAdRequest(name)
        // Retries skip incRequestCount and setRequestIDs, so they keep the request IDs of the
        // request they retry and only stamp lastRetryTime.
        if(requestReason != "retry_request"){
            AdmonMediation.instance.featureController.historicClient.incRequestCount(name, psAdType)
            // Called after incRequestCount, so the IDs are read once this request's increment call
            // has run.
            setRequestIDs()
        }else{
            lastRetryTime = MediationUtil.getCurrentTimestamp()
        }
    }

}
