/*
 * Runs post-bid ad loading for one mediation ad type. It reads a runtime configuration, checks
 * whether the user qualifies, creates network instances and then keeps a loop that re-requests ads
 * and keeps only the highest-revenue loaded result. initialize parses the runtimes and checks
 * eligibility, then initializeNetworks creates networks whose onSdkInitialized callbacks feed
 * networkInitSuccess; that method, or a fallback timer, triggers the first
 * checkAndSendPostBidRequest. Each check re-arms a timer that runs the check again after
 * requestInterval seconds. The inner NetworkCallbacks changes the shared state (loadedNetwork,
 * loadedRevenue, liveRequestCount, loadedAdUnitDetails) as loads succeed or fail, and forwards
 * events with tracking to postBidAdsCallback.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.CallbackInterface
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.adSources.postbid.PostBidRuntimes
import `in`.mellavo.admon.adSources.postbid.networks.PbNetworkModel
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

/**
 * Abstract base for one post-bid ad type. Subclasses supply runtimeString and showRequest, and may
 * override initialize and sendRequestToNetworks. mediationAdType picks the ad unit names: 1 uses
 * PB_INTERSTITIAL_AD_UNIT_NAME, and any other value uses PB_REWARDED_AD_UNIT_NAME. Many methods
 * return at once while isUserEligible is false.
 */
abstract class PbAdModel(internal val mediationAdType: Int, val historicClient: HistoricClient, val postBidAdsCallback: PostBidAds.PostBidAdsCallback, internal val decisionMaker: DecisionMakerInterFace) {
    /**
     * Set to true only at the end of initialize, after the runtimes load and every eligibility
     * check passes. Because of that, a true value also means runtimes is non-null.
     */
    var isUserEligible = false

    /**
     * The property getter for isUserEligible already compiles to a JVM method named
     * isUserEligible, so this function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("isUserEligibleNow")
    fun isUserEligible(): Boolean = isUserEligible

    /**
     * Stays true until the first sendRequestToNetworks finishes. While true it selects the
     * "initial_request" reason and the session-start floor, and it lets networkInitSuccess and the
     * initial wait timer fire the first request.
     */
    internal var isSessionFirstRequest = true
    /**
     * checkAndSendPostBidRequest sends nothing while this is false. It starts as true.
     */
    internal var isAdShowCompleted = true
    /**
     * Alias of isAdShowCompleted, with both accessors renamed for the JVM, so reads and writes
     * through either name change the same flag.
     */
    @get:JvmName("adShowCompletedValue") @set:JvmName("adShowCompletedValue")
    internal var adShowCompleted: Boolean
        get() = isAdShowCompleted
        set(value) {
            isAdShowCompleted = value
        }

    /**
     * Key of the network holding the best loaded ad. Empty means nothing is loaded; isAdAvailable
     * and checkAndSendPostBidRequest branch on this.
     */
    var loadedNetwork = ""

    /**
     * Revenue of the current best ad, after the "am" multiplier where one applies. A new load
     * replaces it when its revenue is greater than or equal to this value.
     */
    var loadedRevenue = 0.0

    /**
     * Incremented before each new request round, so the first round uses 2. onAppPaused stores it
     * under "PB_RID_<type>".
     */
    var requestId = 1

    /**
     * Lowered by one on each load or fail callback, and the round is finalised when it reaches 0.
     * terminateAllLiveRequests forces it to 0, and the check timer calls that when the value is
     * still above 0.
     */
    internal var liveRequestCount = 0

    /**
     * Counts onSdkInitialized callbacks. At least one is needed before any request is sent, and
     * reaching the eligibleNetworks size triggers the first request.
     */
    private var networkInitSuccessCount = 0
    internal var networkInitCompleted = false
    private var isAppPaused = false
    /**
     * Null until initialize loads it. Later code dereferences it with !!, so those paths rely on
     * initialize having run first.
     */
    internal var runtimes: PostBidRuntimes? = null

    /**
     * One instance per network key, kept in the order of runtimes.eligibleNetworks.
     */
    internal var networkObj: MutableMap<String, PbNetworkModel> = LinkedHashMap()

    /**
     * When true, the next round is a fresh request ("view_or_not_highest") rather than a retry.
     * The first-request paths and every successful load set it; sendRequestToNetworks clears it.
     */
    internal var sendingFreshRequest = false

    /**
     * Historic revenue per impression. It keeps the default 1.0 until history has at least one
     * impression.
     */
    private var userAverageRevenue = 1.0
    /**
     * Revenue floor for the next request. It is written to the ad unit multiplied by 1000 as
     * cpmFloor.
     */
    internal var requestFloor = 0.0

    /**
     * lastRequestSentTime gates checkReloadRequired. The fresh and retry stamps and
     * maxRevenueLoadTime only feed the elapsed-second values in getCommonTrackingValues.
     */
    private var lastRequestSentTime: Long = 0
    private var lastFreshRequestTime: Long = 0
    private var lastRetryRequestTime: Long = 0
    private var maxRevenueLoadTime: Long = 0

    /**
     * Holds the single pending check timer. scheduleCheckTimer cancels the previous job before
     * starting a new one, so only one loop runs.
     */
    private var checkTimerJob: Job? = null

    /**
     * Set from outside this class. When true, every request after the first uses the after-load
     * floor multipliers in calculateRequestFloor.
     */
    var sessionAdLoadOtherSources = false

    /**
     * Fallback timer for the first request. networkInitSuccess cancels it once every eligible
     * network has initialised.
     */
    internal var initialRequestWaitJob: Job? = null

    /**
     * Setup in order: read the runtime string, load the runtimes, check eligibility, drop "am" on
     * low memory, mark the user eligible, then start the networks and the wait timer in the
     * background. Any step that fails returns quietly and leaves isUserEligible false. Exceptions
     * are logged, not rethrown.
     */
    open suspend fun initialize() {
        try {
            // A local copy lets the abstract property be null-checked and smart-cast, and makes
            // sure it is read only once.
            val runtimeString = runtimeString
            if (runtimeString != null && runtimeString.isNotEmpty()) {
                Logger.d("mediation log: adsSdk: postBid: $mediationAdType: RuntimeString: $runtimeString")
            } else {
                return
            }
            runtimes = PostBidRuntimes()
            // A false result from loadRuntimes, which receives the payer status and the ad type,
            // stops setup before the eligibility checks.
            if (!runtimes!!.loadRuntimes(runtimeString, historicClient.userPayerStatus, mediationAdType)) {
                Logger.d("mediation log: adsSdk: postBid: $mediationAdType: load runtime failure, returning..")
                return
            }
            if (!checkEligibility()) {
                Logger.d("mediation log: adsSdk: postBid: $mediationAdType: eligibility checking failure, returning..")
                return
            }
            val eligibleNetworks = runtimes!!.eligibleNetworks
            // "am" is removed before any network is created when available memory is below
            // admobMinMemory. This also shrinks the eligibleNetworks size that networkInitSuccess
            // compares against.
            if (eligibleNetworks != null && eligibleNetworks.contains("am")) {
                if (AdmonMediation.getInstance().admonConfig.availableMemory < runtimes!!.admobMinMemory) {
                    runtimes!!.eligibleNetworks?.remove("am")
                }
            }
            isUserEligible = true
            Logger.d("mediation log: adsSdk: postBid: $mediationAdType: user is eligible.")

            // Network creation and the wait timer run on a background coroutine, so initialize
            // returns without waiting for the network SDKs.
            CoroutineManager.launchDefault {
                //initialising all eligible networks instances
                initializeNetworks()

                //setting up request wait timer for initial request
                initialRequestWaitJob = CoroutineManager.launchDefault {
                    run {
                        // If the networks have not all initialised within
                        // initialRequestWaitTimeMs, the first request still goes out. This happens
                        // only if it has not been sent yet and no request is live.
                        // checkAndSendPostBidRequest still needs at least one network to have
                        // succeeded.
                        delay(runtimes!!.initialRequestWaitTimeMs)
                        if (isSessionFirstRequest && liveRequestCount == 0) {
                            networkInitCompleted = true
                            sendingFreshRequest = true
                            checkAndSendPostBidRequest()
                            Logger.d("mediation log: adsSdk: postBid: $mediationAdType: initial request waiting complete. Request sent..")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Method defined independently  by each ad type
     * provides runtime string for each ad type
     * @return String (Runtime String)
     */
    protected abstract val runtimeString: String?

    private suspend fun checkEligibility(): Boolean {
        // Returns true only if all of these hold: userMinDiff is not -1 and is at most the user's
        // calendar day; countries is non-empty and is either the single entry "-1" or contains the
        // user's country; and history has at least 5 impressions. Example: userMinDiff 3 with
        // calendar day 2 returns false. Exceptions are logged and give false.
        try {
            Logger.d("mediation log: adsSdk: postBid: $mediationAdType: Starting Eligibility checks")
            //if user min diff is -1 then post bidding is disabled else check if min diff is less than the user calender day
            if (runtimes!!.userMinDiff == -1) {
                return false
            }
            // The calendar day is read from featureController.historicClient, not from the
            // constructor's historicClient.
            if (!(runtimes!!.userMinDiff <= AdmonMediation.getInstance().featureController.historicClient.calenderDayForUser)) {
                return false
            }
            if (runtimes!!.countries.isEmpty()) {
                return false
            }
            val countries = runtimes!!.countries

            //checking if all country or not
            if (countries.size != 1 || countries[0] != "-1") {
                val userCountry = AdmonMediation.getInstance().admonConfig.userCountry
                if (!countries.contains(userCountry.lowercase(Locale.ROOT))) {
                    return false
                }
            }

            //checking for min impression
            val impressionPair = historicClient.getImpsRevenueSumForAdType(mediationAdType, runtimes!!.historicImps)
            if (impressionPair.first < 5) {
                Logger.d("mediation log: adsSdk: postBid: $mediationAdType: min imps count not satisfied, returning..")
                return false
            }
            Logger.d("mediation log: adsSdk: postBid: $mediationAdType: all checks complete, user eligible..")
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    /**
     * Creates and initialises one instance for each eligible key "im", "bd" or "am", and ignores
     * any other key. "am" is created only when the decisionMaker reports it is not enabled for
     * this type. A skipped or unknown key keeps networkInitSuccessCount below the eligibleNetworks
     * size, so the first request then waits for initialRequestWaitJob.
     */
    internal fun initializeNetworks() {
        if (!isUserEligible) return
        val callbacks = NetworkCallbacks()
        //initialising network instances
        for (network in runtimes!!.eligibleNetworks!!) {
            when (network) {
                "im" -> {
                    networkObj["im"] = PbNetworkModel.create(callbacks, "im")
                    networkObj["im"]?.initialize()
                }
                "bd" -> {
                    networkObj["bd"] = PbNetworkModel.create(callbacks, "bd")
                    networkObj["bd"]?.initialize()
                }
                "am" -> {
                    if (!decisionMaker.admobEnabledForAdType(mediationAdType)) {
                        networkObj["am"] = PbNetworkModel.create(callbacks, "am")
                        networkObj["am"]?.initialize()
                    }
                }
            }
        }
    }

    /**
     * With nothing loaded it always requests. With an ad loaded it requests only if loadedRevenue
     * is below the max loaded revenue for the placement, below userAverageRevenue ×
     * reloadCpmMultiplier1 and below that max × reloadCpmMultiplier2. Example: loaded 0.002, max
     * 0.005, average 0.004, multipliers 1.0 and 0.8 gives 0.002 < 0.004 and 0.002 < 0.004, so it
     * requests. Returning at the top skips the timer, so the loop only starts after network init
     * completes.
     */
    internal suspend fun checkAndSendPostBidRequest() {
        if (!(isUserEligible && networkInitCompleted)) return
        try {
            if (networkInitSuccessCount > 0 && isAdShowCompleted && !isAppPaused) {
                if (loadedNetwork.isEmpty()) {
                    sendRequestToNetworks()
                } else {
                    val maxLoadedRevenueForGamePlacement = decisionMaker.getMaxLoadedRevenueForGamePlacement(mediationAdType)
                    // An ad already at or above the best revenue loaded for the placement is never
                    // re-requested.
                    if (loadedRevenue < maxLoadedRevenueForGamePlacement) {
                        // The average is refreshed first so the multiplier test uses current
                        // history.
                        updateHistoricAverageRevenue()
                        if (loadedRevenue < userAverageRevenue * runtimes!!.reloadCpmMultiplier1 &&
                            loadedRevenue < maxLoadedRevenueForGamePlacement * runtimes!!.reloadCpmMultiplier2) {
                            sendRequestToNetworks()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        // Runs whether or not a request was sent, which keeps the periodic loop alive.
        scheduleCheckTimer()
    }

    /**
     * After requestInterval seconds, it ends any requests still marked live and runs the check
     * again. That check calls this method again, so the loop repeats once per interval until a
     * call is cancelled or rescheduled.
     */
    private fun scheduleCheckTimer() {
        if (!isUserEligible) return
        try {
            if (checkTimerJob != null) {
                checkTimerJob!!.cancel()
            }
            checkTimerJob = CoroutineManager.launchDefault {
                run {
                    delay(runtimes!!.requestInterval * 1000L)
                    Logger.d("mediation log: adsSdk: postBid: $mediationAdType: Request completed, LoadedNetwork: $loadedNetwork, LoadedRevenue: $loadedRevenue")
                    //if request completed but live request count is > 0, then the request is stuck in live state,so terminating it.
                    if (liveRequestCount > 0) {
                        terminateAllLiveRequests()
                    }
                    checkAndSendPostBidRequest()
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * currRequestLoadTime is stamped on every load and moved to lastLoadTime when the next round
     * starts. The requestTrack strings are tracking text built per round.
     */
    private var currRequestLoadTime: Long = 0
    private var lastLoadTime: Long = 0
    internal var requestTrackG = ""
    internal var requestTrackO = ""
    internal var requestReason = ""

    /**
     * Prepares a new round: it ends live requests, moves the last load time, chooses the reason,
     * bumps requestId, stamps the send times, updates the ad unit's pre-request data, computes the
     * floor and builds requestTrackO. Subclasses may override it.
     */
    protected open suspend fun sendRequestToNetworks() {
        terminateAllLiveRequests()
        if (currRequestLoadTime != 0L) {
            lastLoadTime = currRequestLoadTime
            currRequestLoadTime = 0
        }
        // The first request is "initial_request". After that, a pending fresh flag gives
        // "view_or_not_highest", and anything else gives "retry_request".
        requestReason = if (isSessionFirstRequest) {
            "initial_request"
        } else {
            if (sendingFreshRequest) {
                "view_or_not_highest"
            } else {
                "retry_request"
            }
        }
        requestId += 1
        lastRequestSentTime = MediationUtil.getCurrentTimestampMs()
        if (sendingFreshRequest) {
            lastFreshRequestTime = MediationUtil.getCurrentTimestampMs()
        } else {
            lastRetryRequestTime = MediationUtil.getCurrentTimestampMs()
        }
        val adUnitName: String = if (mediationAdType == 1) {
            PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME
        } else {
            PostBidConstants.PB_REWARDED_AD_UNIT_NAME
        }
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)

        //some events updates are required before initiating load with ad_unit_id
        if (adUnit != null) {
            // With nothing loaded, a retry raises the retry attempt, while a fresh or initial
            // request stamps the request time and resets it. With an ad loaded, the same
            // adUnitRequestId as the stored winner gives "force_retry_request" with a reset; a
            // different one counts as a retry. A null loadedAdUnitDetails skips the update.
            if (loadedNetwork.isEmpty()) {
                if (!sendingFreshRequest && !isSessionFirstRequest) {
                    adUnit.incRetryAttempt()
                    adUnit.updateDataBeforeRequest("retry_request")
                } else {
                    adUnit.setAdRequestTime()
                    adUnit.resetRetryAttempt()
                    adUnit.updateDataBeforeRequest(requestReason)
                }
            } else {
                if (loadedAdUnitDetails != null) {
                    if (loadedAdUnitDetails!!.adUnitRequestId == adUnit.adUnitRequestId) {
                        adUnit.setAdRequestTime()
                        adUnit.resetRetryAttempt()
                        adUnit.updateDataBeforeRequest("force_retry_request")
                    } else {
                        //retry request with changed ad_unit_id
                        adUnit.incRetryAttempt()
                        adUnit.updateDataBeforeRequest("retry_request")
                    }
                }
            }
            // This writes the previous floor. calculateRequestFloor below overwrites cpmFloor with
            // the new value.
            adUnit.cpmFloor = (requestFloor * 1000).toString()
        }
        // Cleared before calculateRequestFloor, so the next timer-driven round counts as a retry
        // unless a load sets the flag again.
        sendingFreshRequest = false
        calculateRequestFloor(adUnitName)

        //call decision maker data before ad load
        decisionMaker.sendDataBeforeAdLoad()
        // Format is "<total loaded units>@<rank of this pb unit>@<rank of the other pb unit>" for
        // this ad type.
        requestTrackO = decisionMaker.getTotalLoadedAdUnits(mediationAdType).toString() + "@" + decisionMaker.getAdUnitRankForPlacement(mediationAdType, adUnitName) + "@" + decisionMaker.getAdUnitRankForPlacement(mediationAdType, if (adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) PostBidConstants.PB_REWARDED_AD_UNIT_NAME else PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
        // Cleared last because calculateRequestFloor, just above, still needs to see the first
        // request as first.
        isSessionFirstRequest = false
    }

    /**
     * The first request, or any request while sessionAdLoadOtherSources is false, uses
     * userAverageRevenue × sessionStartRequestCpmMultiplier. Otherwise the floor is the larger of
     * userAverageRevenue × requestCpmMultiplier1 and maxLoadedRevenue × requestCpmMultiplier2.
     * Example: average 0.002, m1 1.2, max 0.003, m2 0.9 gives max(0.0024, 0.0027) = 0.0027, type
     * "fm2", cpm floor 2.7. The choice is recorded in requestTrackG and on the ad unit.
     */
    private suspend fun calculateRequestFloor(adUnitName: String) {
        if (!isUserEligible) return
        try {
            requestTrackG = if (loadedNetwork.isEmpty()) {
                "ad_not_loaded"
            } else {
                "ad_not_highest"
            }
            updateHistoricAverageRevenue()
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            if (sessionAdLoadOtherSources && !isSessionFirstRequest) {
                val fillUpMultiplierType: String
                val fillUpMultiplier: Double
                val maxLoadedRevenue = decisionMaker.getMaxLoadedRevenueForGamePlacement(mediationAdType)
                Logger.d("mediation log: adsSdk: postBid: " + mediationAdType + " maxLoadedRevenue: " + maxLoadedRevenue + " multiplier1:" + runtimes!!.requestCpmMultiplier1 + " userAverage:" + userAverageRevenue + " multiplier2:" + runtimes!!.requestCpmMultiplier2)
                requestFloor = max(userAverageRevenue * runtimes!!.requestCpmMultiplier1, maxLoadedRevenue * runtimes!!.requestCpmMultiplier2)
                // When both products are equal, "fm1" is chosen, because the m1 product is tested
                // first.
                if (requestFloor == userAverageRevenue * runtimes!!.requestCpmMultiplier1) {
                    fillUpMultiplierType = "fm1"
                    fillUpMultiplier = runtimes!!.requestCpmMultiplier1
                } else {
                    fillUpMultiplierType = "fm2"
                    fillUpMultiplier = runtimes!!.requestCpmMultiplier2
                }
                requestTrackG += "@after_load_multiplier@$fillUpMultiplierType@$fillUpMultiplier@" + MediationUtil.toNonScientificString(requestFloor * 1000)
                adUnit?.multiplierType = "after_load_multiplier"
                adUnit?.floorType = fillUpMultiplierType
                adUnit?.cpmFloorMultiplier = MediationUtil.toNonScientificString(fillUpMultiplier)
            } else {
                requestFloor = userAverageRevenue * runtimes!!.sessionStartRequestCpmMultiplier
                val fillUpMultiplierType = "fm1"
                val fillUpMultiplier = runtimes!!.sessionStartRequestCpmMultiplier
                requestTrackG += "@session_start_multiplier@$fillUpMultiplierType@$fillUpMultiplier@" + MediationUtil.toNonScientificString(requestFloor * 1000)
                adUnit?.multiplierType = "session_start_multiplier"
                adUnit?.floorType = fillUpMultiplierType
                adUnit?.cpmFloorMultiplier = MediationUtil.toNonScientificString(runtimes!!.sessionStartRequestCpmMultiplier)
            }
            // Multiplying by 1000 gives the cpm units stored on the ad unit, matching cpm = 1000 ×
            // revenue used in onAdLoaded.
            adUnit?.cpmFloor = MediationUtil.toNonScientificString(requestFloor * 1000)
            adUnit?.userAvgCpmAtRequest = MediationUtil.toNonScientificString(userAverageRevenue * 1000)
            Logger.d("mediation log: adsSdk: postBid: $mediationAdType calculated Request floor is $requestFloor")
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Average revenue per impression over the historicImps window. Example: 20 impressions with
     * 0.04 total gives 0.002. With zero impressions the previous value stays, which avoids
     * dividing by zero.
     */
    private suspend fun updateHistoricAverageRevenue() {
        val impressionPair = historicClient.getImpsRevenueSumForAdType(mediationAdType, runtimes!!.historicImps)
        if (impressionPair.first == 0) return
        userAverageRevenue = impressionPair.second / impressionPair.first.toDouble()
    }

    /**
     * Serialises checkReloadRequired, so two concurrent callers cannot both pass the interval test
     * before the request updates lastRequestSentTime.
     */
    private val reloadCheckLock = Mutex()
    suspend fun checkReloadRequired() {
        if (!isUserEligible) return
        reloadCheckLock.withLock {
            // only reload when no request is live and the request interval has passed
            if (liveRequestCount <= 0) {
                // requestInterval is in seconds. With 30, a reload happens only when at least
                // 30000 ms have passed since the last round began.
                val lastRequestTimeDiff = MediationUtil.getCurrentTimestampMs() - lastRequestSentTime
                if (lastRequestTimeDiff >= runtimes!!.requestInterval * 1000) {
                    checkAndSendPostBidRequest()
                }
            }
        }
    }

    internal var adDisplayTime: Long = 0

    /**
     * Stops new requests until onAppResume and stores requestId, for example under "PB_RID_1" for
     * type 1.
     */
    fun onAppPaused() {
        isAppPaused = true

        //setting request id to local so that it can be fetched next time
        DataBaseHelper.saveToSettings("PB_RID_" + mediationAdType, requestId.toString())
    }

    /**
     * Only acts after a pause. It runs a check in the background at once, which also restarts the
     * timer.
     */
    fun onAppResume() {
        if (!isAppPaused) {
            return
        }
        isAppPaused = false
        CoroutineManager.launchDefault { checkAndSendPostBidRequest() }
    }

    /**
     * Builds a new map of elapsed whole seconds since key events; integer division truncates, so
     * 12900 ms gives "12". The retry, last-load and to-be-shown values are blank while their
     * timestamp is still 0. average_cpm is userAverageRevenue × 1000.
     */
    fun getCommonTrackingValues(): MutableMap<String, String> {
        val commonTrackingValues = mutableMapOf<String, String>()
        val retryRequestTime = if (lastRetryRequestTime == 0L) "" else (((MediationUtil.getCurrentTimestampMs() - lastRetryRequestTime) / 1000).toInt().toString())
        commonTrackingValues["sessionCount"] = historicClient.userCurrDaySessionCount.toString()
        commonTrackingValues["freshRequestTime"] = ((MediationUtil.getCurrentTimestampMs() - lastFreshRequestTime) / 1000).toInt().toString()
        commonTrackingValues["retryRequestTime"] = retryRequestTime
        commonTrackingValues["lastLoadTime"] = if (lastLoadTime == 0L) "" else (((MediationUtil.getCurrentTimestampMs() - lastLoadTime) / 1000).toInt().toString())
        commonTrackingValues["average_cpm"] = MediationUtil.toNonScientificString(userAverageRevenue * 1000)
        commonTrackingValues["toBeShownLoadTime"] = if (maxRevenueLoadTime == 0L) "" else (((MediationUtil.getCurrentTimestampMs() - maxRevenueLoadTime) / 1000).toInt().toString())
        return commonTrackingValues
    }
    /**
     * Java gets this property as commonTrackingValuesNow, because its default getter would clash
     * with getCommonTrackingValues. Each read builds a new map.
     */
    @get:JvmName("commonTrackingValuesNow")
    val commonTrackingValues: MutableMap<String, String> get() = getCommonTrackingValues()

    fun isAdAvailable(): Boolean {
        return loadedNetwork.isNotEmpty()
    }

    /**
     * A JSON round-trip copy of the winning ad unit taken when it loaded. Its adUnitRequestId is
     * compared with the live ad unit to tell whether the winner came from an earlier request.
     */
    internal var loadedAdUnitDetails: AdUnit? = null

    /**
     * Each call adds one. Only the call that brings the count to the eligibleNetworks size, while
     * the first request is still pending, marks init complete, cancels the fallback timer and
     * sends the first fresh request. Example: with 3 eligible networks, the first two calls return
     * early. Later calls return at the first-request check.
     */
    suspend fun networkInitSuccess(network: String) {
        if (!isUserEligible) return
        networkInitSuccessCount += 1

        if (networkInitSuccessCount < runtimes!!.eligibleNetworks!!.size) {
            return
        }

        if (!isSessionFirstRequest) {
            return
        }

        networkInitCompleted = true

        initialRequestWaitJob?.cancel()

        sendingFreshRequest = true
        checkAndSendPostBidRequest()

        Logger.d("mediation log: adsSdk: postBid: $mediationAdType: Initial request sending to network complete.")
    }

    /**
     * A null or blank target, such as an empty loadedNetwork before the first win, does nothing.
     * Destroy tracking with "LOST_FROM_POSTBID_<winner>" is sent only when an ad unit is given and
     * the network returns true.
     */
    fun sendLossNotifAndDestroy(targetNetwork: String?, winnerNetwork: String, winnerPayout: Double, adUnit: AdUnit?) {
        if (!isUserEligible) return
        try {
            if (targetNetwork != null && !targetNetwork.isBlank()) {

                val commonData = getCommonTrackingValues()
                val isTracked = networkObj[targetNetwork]?.sendLossNotifAndDestroy(mediationAdType, winnerNetwork, winnerPayout, commonData)

                //Tracking for same data
                if (adUnit != null && isTracked != null && isTracked) {
                    AdmonMediation.getInstance().featureController.unifiedTracking.destroyTracking(adUnit, "postBid", "LOST_FROM_POSTBID_" + winnerNetwork, mediationAdType)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Sends a "load_fail" event with the common values plus requestId, network and error.
     */
    public fun sendNetworkLoadFailTracking(networkKey: String, errorMessage: String) {
        val trackingData = getCommonTrackingValues().also {
            it["requestId"] = requestId.toString()
            it["network"] = networkKey
            it["error"] = errorMessage
        }
        PostBidAds.sendPostBidTracking("load_fail", mediationAdType, trackingData)
    }

    /**
     * current_used_cpm is the revenue × 1000, after any "am" multiplier applied by onAdLoaded.
     */
    public fun sendNetworkLoadedTracking(networkKey: String, revenue: Double) {
        val trackingData = getCommonTrackingValues().also {
            it["requestId"] = requestId.toString()
            it["network"] = networkKey
            it["current_used_cpm"] = MediationUtil.toNonScientificString(revenue * 1000)
        }
        PostBidAds.sendPostBidTracking("load", mediationAdType, trackingData)
    }

    /**
     * Ends each network's active request for the current requestId, then sets liveRequestCount to
     * 0 whether or not any request was active.
     */
    protected fun terminateAllLiveRequests() {
        if (!isUserEligible) return
        for (networkKey in networkObj.keys) {
            if (networkObj[networkKey]!!.isRequestActive(mediationAdType)) {
                networkObj[networkKey]!!.terminateRequest(mediationAdType, requestId)
            }
        }
        liveRequestCount = 0
    }

    abstract fun showRequest(): Boolean

    /**
     * A single instance, shared by every network created in initializeNetworks, reports all load
     * and show events back into this model's state.
     */
    inner class NetworkCallbacks : CallbackInterface {

        /**
         * Runs on a coroutine because networkInitSuccess suspends. The network key must already be
         * in networkObj, or the !! throws.
         */
        override fun onSdkInitialized(network: String) {
            CoroutineManager.launchDefault {
                run {
                    Logger.d("mediation log: adsSdk: postBid: $mediationAdType onSdkInitialized: $network")
                    networkObj[network]!!.setSdkInitialized()
                    networkInitSuccess(network)
                }
            }
        }

        /**
         * Takes one away from the live count, scales the revenue for "am", and decides the winner.
         * The new ad replaces the current one when it is "am" under showOnlyAdmob, or when its
         * revenue is at least loadedRevenue, unless the current winner is "am" from the same ad
         * unit request under showOnlyAdmob. Example: "im" loaded at 0.003 and "bd" loads at
         * 0.0025, so "bd" loses and gets a loss notice naming "im" at 0.003.
         */
        override fun onAdLoaded(
            adUnitId: String,
            revenue: Double,
            networkKey: String,
            networkPlacement: String,
            creativeId: String?,
            networkNameOverride: String?
        ) {
            Logger.d("mediation log: adsSdk: postBid: $mediationAdType: pbAdModel onAdLoaded: $networkKey")
            liveRequestCount -= 1

            currRequestLoadTime = MediationUtil.getCurrentTimestampMs()

            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)

            // admob revenue is scaled by its runtime multiplier before comparing
            var revenue = revenue
            // Example: 0.004 × a multiplier of 0.8 gives 0.0032. The scaled value is used for
            // comparing, storing and tracking.
            if (networkKey == "am") {
                revenue *= runtimes!!.admobLoadedRevenueMultiplier
            }
            var adMobLoadCondition = false
            var revenueSatisfiedWithAdmob = false
            if (runtimes!!.showOnlyAdmob) {
                if (networkKey == "am") {
                    adMobLoadCondition = true
                } else if (loadedNetwork == "am") {
                    if (loadedAdUnitDetails != null && adUnit != null && loadedAdUnitDetails!!.adUnitRequestId == adUnit.adUnitRequestId) {
                        revenueSatisfiedWithAdmob = true
                    }
                }
            }

            Logger.d("mediation log: adsSdk: postBid: $mediationAdType: pbAdModel onAdLoaded: forceReplace:$adMobLoadCondition ::: preventAdmobReplace:$revenueSatisfiedWithAdmob")

            // Equal revenue replaces the current winner, because the test is >=.
            if (adMobLoadCondition || (!revenueSatisfiedWithAdmob && revenue >= loadedRevenue)) {

                //sending loss tracking for previous loaded src if present
                sendLossNotifAndDestroy(loadedNetwork, networkKey, revenue, loadedAdUnitDetails)
                loadedNetwork = networkKey
                loadedRevenue = revenue
                maxRevenueLoadTime = MediationUtil.getCurrentTimestampMs()
                if (adUnit != null) {
                    val networkName = MediationUtil.getNetworkNameForKey(networkKey)
                    decisionMaker.updateAdInfo(adUnit.name, networkNameOverride ?: networkName, networkPlacement, creativeId, creativeId, null)
                }
                postBidAdsCallback.onAdLoaded(adUnitId, revenue, networkKey, networkPlacement, creativeId)
                try {
                    if (adUnit != null) {
                        // The concrete serializer follows the ad unit's own mediationAdType: 1
                        // casts to AdUnitIt, and anything else to AdUnitRv. A failed cast or
                        // serialization is logged and keeps the previous loadedAdUnitDetails.
                        loadedAdUnitDetails =
                            if (adUnit.mediationAdType == 1){
                                Json.decodeFromString(AdUnitIt.serializer(), Json.encodeToString(AdUnitIt.serializer(), adUnit as AdUnitIt))
                            } else {
                                Json.decodeFromString(AdUnitRv.serializer(), Json.encodeToString(AdUnitRv.serializer(), adUnit as AdUnitRv))
                            }
                    }
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            } else {
                // loss tracking goes on a copy of the ad unit carrying this network's bid
                val lostAdUnit = if (adUnit != null) Json.decodeFromString(AdUnit.serializer(), Json.encodeToString(AdUnit.serializer().nullable, adUnit)) else null
                // Only the copy gets the losing network and its cpm (revenue × 1000), so destroy
                // tracking reports the losing bid while the shared ad unit stays unchanged.
                lostAdUnit?.networkServed = MediationUtil.getNetworkNameForKey(networkKey)
                lostAdUnit?.cpm = 1000 * revenue
                sendLossNotifAndDestroy(networkKey, loadedNetwork, loadedRevenue, lostAdUnit)
            }
            // When the last live response arrives, the round is finalised. If the stored winner
            // came from a different ad unit request, the name-to-ad-unit map points back to that
            // copy (key 1 with the interstitial name for type 1, otherwise 3 with the rewarded
            // name). The ad unit is then marked loaded and history is updated.
            if (liveRequestCount == 0) {
                try {
                    if (loadedAdUnitDetails != null && adUnit != null && loadedAdUnitDetails!!.adUnitRequestId != adUnit.adUnitRequestId) {
                        if (mediationAdType == 1) {
                            decisionMaker.updateNameToAdUnitMap(1, PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME, loadedAdUnitDetails)
                        } else {
                            decisionMaker.updateNameToAdUnitMap(3, PostBidConstants.PB_REWARDED_AD_UNIT_NAME, loadedAdUnitDetails)
                        }
                    }
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
                adUnit?.loaded = true
                // History is updated only for the two literal ids; any other id skips it.
                if (adUnitId == "pb_it_adUnit") {
                    historicClient.onAdLoaded(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                } else if (adUnitId == "pb_rv_adUnit") {
                    historicClient.onAdLoaded(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                }
            }
            sendNetworkLoadedTracking(networkKey, revenue)
            // The next round after a load is a fresh request.
            sendingFreshRequest = true
        }

        /**
         * When this is the last response and nothing is loaded, the whole round is reported as
         * failed to tracking, the callback and history. If an earlier winner exists, the map is
         * restored to it when the request differs, and history records a load, because an ad is
         * still available.
         */
        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {
            liveRequestCount -= 1
            sendNetworkLoadFailTracking(networkKey, errorMessage)
            if (liveRequestCount == 0) {
                if (loadedNetwork.isEmpty()) {
                    AdmonMediation.getInstance().featureController.unifiedTracking.loadFail(decisionMaker.getAdUnitForAdUnitId(adUnitId), errorMessage, MediationUtil.getNetworkNameForKey(networkKey))
                    postBidAdsCallback.onAdLoadFailed(adUnitId, networkKey, errorMessage)
                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoadFailed(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoadFailed(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                    }
                } else {
                    try {
                        val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
                        if (adUnit != null) {
                            if (loadedAdUnitDetails != null && loadedAdUnitDetails!!.adUnitRequestId != adUnit.adUnitRequestId) {
                                AdmonMediation.getInstance().featureController.unifiedTracking.loadFail(adUnit, errorMessage, MediationUtil.getNetworkNameForKey(networkKey))
                                if (mediationAdType == 1) {
                                    decisionMaker.updateNameToAdUnitMap(1, PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME, loadedAdUnitDetails)
                                } else {
                                    decisionMaker.updateNameToAdUnitMap(3, PostBidConstants.PB_REWARDED_AD_UNIT_NAME, loadedAdUnitDetails)
                                }
                            }
                            adUnit.loaded = true
                        }
                    } catch (e: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(e)
                    }
                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoaded(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoaded(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                    }

                }
            }
        }

        /**
         * Records the display time used by the reward tracking. The tracked network is
         * loadedNetwork rather than the callback's network, and loadedRevenue is passed to the
         * callback as the extra value.
         */
        override fun onAdDisplayed(adUnitId: String, adRevenue: Double, network: String, networkPlacement: String, requestId: Int) {
            adDisplayTime = MediationUtil.getCurrentTimestampMs()
            val bundle = getCommonTrackingValues()
            bundle["requestId"] = requestId.toString()
            bundle["network"] = loadedNetwork
            bundle["current_used_cpm"] = MediationUtil.toNonScientificString(adRevenue * 1000)
            bundle["networkPlacementID"] = networkPlacement
            PostBidAds.sendPostBidTracking("view", mediationAdType, bundle)
            postBidAdsCallback.onAdDisplayed(adUnitId, adRevenue, network, networkPlacement, requestId, loadedRevenue)
        }

        /**
         * adDisplayTime is the whole seconds since the last display, or blank if none has been
         * recorded.
         */
        override fun onUserRewarded(adUnitId: String, networkPlacement: String, requestId: Int) {
            val bundle = getCommonTrackingValues()
            bundle["requestId"] = requestId.toString()
            bundle["network"] = loadedNetwork
            bundle["networkPlacementID"] = networkPlacement
            bundle["adDisplayTime"] = if (adDisplayTime == 0L) "" else (((MediationUtil.getCurrentTimestampMs() - adDisplayTime) / 1000).toInt().toString())
            PostBidAds.sendPostBidTracking("grant", mediationAdType, bundle)
            postBidAdsCallback.onUserRewarded(adUnitId, networkPlacement, requestId)
        }

        /**
         * Passes the event to handleAdDisplayFailed on a background coroutine instead of handling
         * it on the caller's thread.
         */
        override fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, requestId: Int, errorMessage: String) {
            CoroutineManager.launchDefault {
                run {
                    handleAdDisplayFailed(requestId, networkPlacement, adUnitId, errorMessage)
                }
            }
        }

        /**
         * Sends "click" tracking with the current loadedNetwork, then forwards the click.
         */
        override fun onAdClicked(adUnitId: String, networkPlacement: String, requestId: Int) {
            val bundle = getCommonTrackingValues()
            bundle["requestId"] = requestId.toString()
            bundle["networkPlacementID"] = networkPlacement
            bundle["network"] = loadedNetwork
            PostBidAds.sendPostBidTracking("click", mediationAdType, bundle)
            postBidAdsCallback.onAdClicked(adUnitId, networkPlacement, requestId)
        }

        /**
         * Passes the event to handleAdHidden on a background coroutine.
         */
        override fun onAdHidden(adUnitId: String, networkPlacement: String, requestId: Int) {
            CoroutineManager.launchDefault {
                run {
                    handleAdHidden(requestId, networkPlacement, adUnitId)
                }
            }
        }

        /**
         * Sends the same bundle as two events. "view_request" uses the mediationAdType parameter,
         * which shadows the outer property, while "view_caching_cpm" uses the outer model's type
         * through this@PbAdModel. current_used_cpm is loadedRevenue × 1000.
         */
        fun sendViewRequestTracking(requestId: Int, mediationAdType: Int, networkPlacement: String) {

            val bundle = getCommonTrackingValues()
            bundle["requestId"] = requestId.toString()
            bundle["networkPlacementID"] = networkPlacement
            bundle["current_used_cpm"] = MediationUtil.toNonScientificString(loadedRevenue * 1000)

            PostBidAds.sendPostBidTracking("view_request", mediationAdType, bundle)
            PostBidAds.sendPostBidTracking("view_caching_cpm", this@PbAdModel.mediationAdType, bundle);
        }

    }
}
