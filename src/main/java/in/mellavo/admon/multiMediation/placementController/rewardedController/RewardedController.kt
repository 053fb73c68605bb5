/*
 * Runs rewarded ads for one placement. initialize loads the caching config for the current
 * variant, initializes the rewarded model, then starts ad units one at a time. Load results come
 * back through onAdLoaded and onAdLoadFailed, and failures schedule exponential-backoff reloads
 * shaped by RewardedCaching's bucket caps. Show requests rank loaded units by cpm, may prefer
 * default admob units, and fall back to the pspn flow. updateVariant has to run before initialize,
 * because initialize reads rewardedVariant once and then guards itself against running again.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

// Class to handle ad events for the placement using placement specific configs
class RewardedController(private val decisionMaker: MultiMediationDecisionMaker) {

    // Variants
    private var rewardedVariant = 0
    /**
     * Holds the caching config. When rewardedCachingEnabled is false, the controller works only
     * with the default ad unit for ad type 3.
     */
    private val rewardedCaching = RewardedCaching()

    // Misc
    private var isInitialized = false
    /**
     * Set when an ad is displayed and again after a reward is granted. checkAndGrantReward
     * measures watch time as MediationUtil.currentTimestamp minus this value.
     */
    private var videoStartedTime: Long = 0
    /**
     * Set from outside this class and cleared here only when a reward is granted. A completion
     * flag therefore carries over to the next show if no reward was given.
     */
    private var videoSeenCompletely = false

    fun setVideoSeenCompletely(videoSeenCompletely: Boolean) {
        this.videoSeenCompletely = videoSeenCompletely
    }

    fun isRewardedCachingEnabled(): Boolean {
        return rewardedCaching.rewardedCachingEnabled
    }

    /**
     * toMutableList returns a new list, so callers can change the result without touching
     * rewardedCaching.adUnitsToInit.
     */
    fun getEligibleAdUnitNames(): MutableList<String> {
        return if (rewardedCaching.rewardedCachingEnabled) {
            rewardedCaching.adUnitsToInit.toMutableList()
        } else {
            mutableListOf(
                MultiMediationEligibility.instance.getDefaultAdUnitName(3)
            )
        }
    }

    /**
     * Gives the same contents as getEligibleAdUnitNames. sortedAdUnitNames depends on getting a
     * fresh mutable list, because it removes entries from it.
     */
    fun getEligibleAdUnits(): MutableList<String> {
        // if caching is DISABLED, return list with only default adUnit.
        return if (!rewardedCaching.rewardedCachingEnabled) {
            mutableListOf(
                MultiMediationEligibility.instance.getDefaultAdUnitName(3)
            )
        } else {
            rewardedCaching.adUnitsToInit.toMutableList()
        }
    }

    /**
     * Cpm of the highest-ranked loaded unit. It is 0.0 when nothing is loaded or when that unit's
     * lookup returns null.
     */
    val maxRvPlacementCpm: Double
        get() {
            val adUnitNames = sortedAdUnitNames
            if (adUnitNames.isEmpty()) return 0.0
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[0])
            return adUnit?.cpm ?: 0.0
        }

    private fun setVideoStartTime() {
        videoStartedTime = MediationUtil.currentTimestamp
    }

    /* AdUnit init fn */
    private suspend fun initializeAdUnits(adUnitNames: List<String>, timeToInitialise: Int) {
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: initializing rewarded adUnits."
        )
        if (adUnitNames.isEmpty()) {
            Logger.d(
                "mediation log: adsSdk: multiMediation: rewardedController: adUnits empty, returning. "
            )
            return
        }
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: starting adUnit initialization"
        )
        // Units are started in list order. Type 1 names go to the interstitial model, type 3 names
        // to the rewarded model, and any other type is skipped with no wait.
        for (i in adUnitNames.indices) {
            val adUnitName = adUnitNames[i]
            Logger.d(
                "mediation log: adsSdk: multiMediation: rewardedController: initializing adUnit: $adUnitName"
            )
            // The first unit starts at once. Each later unit first waits on
            // MediationUtil.waitForMinMemoryAvailable.
            if (i != 0) {
                MediationUtil.waitForMinMemoryAvailable(timeToInitialise)
            }
            val shouldInit: Boolean = when (MediationUtil.getAdTypeForAdUnitName(adUnitName)) {
                1 -> decisionMaker.interstitialModel.initAdUnit(
                    adUnitName,
                    timeToInitialise
                )

                3 -> decisionMaker.rewardedModel.initAdUnit(
                    adUnitName,
                    timeToInitialise
                )

                else -> false
            }
            // The pause happens only after initAdUnit returns true. With timeToInitialise 30, the
            // next unit starts after 30000 ms.
            if (shouldInit) {
                delay(1000 * timeToInitialise.toLong())
            }
        }
    }

    /**
     * The backoff exponent starts as the unit's retry attempt. Example with no cap (-1) and
     * attempt 3: exponent 3, wait 8 s. With cap 2 and attempt 5, the exponent drops to 3. With cap
     * 5 and attempt 2, the exponent stays 2, or becomes 0 (a 1 s wait) when immediateReloadSwitch
     * is on.
     */
    private fun scheduleAdUnitReload(adUnit: AdUnit, bucketReloadCap: Int) {
        var retryDelay = adUnit.reloadBucketRetryAttempt
        if (bucketReloadCap != -1) {
            if (bucketReloadCap >= adUnit.reloadBucketRetryAttempt) {
                if (rewardedCaching.immediateReloadSwitch) retryDelay = 0
            } else {
                retryDelay = adUnit.reloadBucketRetryAttempt - bucketReloadCap
            }
        }
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: scheduling reload, bucketReloadCap: " +
                    bucketReloadCap + ", retryAttempt:" + adUnit.reloadBucketRetryAttempt +
                    ", retryDelay:" + retryDelay
        )
        // Capping the exponent at 6 limits the wait to 2^6 = 64 s, however many failures have
        // piled up.
        retryDelay = min(6, retryDelay)
        val delaySec = 2.0.pow(retryDelay.toDouble())
        val adUnitName = adUnit.name

        // The reload runs on a coroutine and does not block the caller. It always goes through
        // rewardedModel and tags the request as "retry_request".
        CoroutineManager.launchDefault {
            delay(delaySec.toLong() * 1000)
            val adModel = decisionMaker.rewardedModel
            adModel.calculateFloorAndLoad(
                adUnitName,
                "retry_request"
            )
        }
    }

    fun getAdmobFloorFixMultiplier(shellCpm: Int): Double {
        // When caching is disabled the multiplier is 1.0, which leaves the floor unchanged.
        if (isRewardedCachingEnabled()) return rewardedCaching.getAdmobFloorFixMultiplier(shellCpm)
        return 1.0
    }

    /**
     * Returns (cap, bucket index). onAdLoadFailed treats an index of -1 as a failed lookup.
     */
    fun getBucketReloadCapValueIndex(shellCpm: Int): Pair<Int, Int> {
        return rewardedCaching.getBucketReloadCapValueIndex(shellCpm)
    }

    fun getFloorMultipliers(shellCpm: Int): Pair<Double, Double> {
        return rewardedCaching.getBucketFloorMultiplier(shellCpm)
    }

    // loaded eligible adUnits, sorted in decreasing order of cpm
    val sortedAdUnitNames: MutableList<String>
        get() {
            // Drops names whose unit is unknown or not loaded, then sorts by cpm from high to low,
            // counting a missing cpm as 0.0. Example: A loaded at 2.0, B loaded at 5.0, C not
            // loaded gives [B, A].
            val adUnitNames = getEligibleAdUnits()
            adUnitNames.removeAll { adUnitName: String ->
                val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(
                    adUnitName
                )
                !(adUnit != null && adUnit.loaded)
            }
            adUnitNames.sortByDescending { adUnitName: String ->
                MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(
                    adUnitName
                )?.cpm ?: 0.0
            }
            return adUnitNames
        }

    /**
     * The multi-mediation override, when set, wins over the w2e experiment variant.
     */
    fun updateVariant() {
        if (MultiMediationEligibility.instance.w2eVarOverrideWithMultiMed) rewardedVariant =
            (MultiMediationEligibility.instance.multiMedExpVariant) else rewardedVariant =
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_w2e_psg")
    }

    fun getVariant(): Int {
        return rewardedVariant
    }
    /**
     * Kotlin would name this property's getter getVariant, which clashes on the JVM with the
     * getVariant() function above. The JvmName gives it the name variantValue instead.
     */
    @get:JvmName("variantValue")
    val variant: Int get() = getVariant()

    /* Event Handlers */
    fun onAdLoaded(adUnitName: String) {
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: onAdLoaded: $adUnitName"
        )
        // Names that don't resolve to a unit are ignored. A successful load resets the retry
        // attempt, so the next failure's backoff starts again from the base.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit.resetReloadBucketRetryAttempt()
    }

    // General Purpose for AdLoadFailed
    fun onAdLoadFailed(adUnitName: String) {
        // Unknown names are ignored. With caching on, the reload cap comes from the bucket;
        // without caching, the backoff uses the plain attempt count.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        if (isRewardedCachingEnabled()) {
            // get bucket-retry-cap
            val adModel = decisionMaker.rewardedModel
            val loadedAdUnitCount = adModel.numberOfLoadedAdUnits
            // The lookup is keyed on the number of loaded rewarded units, passed where a shellCpm
            // parameter is expected.
            val capIndex = getBucketReloadCapValueIndex(loadedAdUnitCount)
            Logger.d(
                "mediation log: adsSdk: multiMediation: rewardedController: onAdLoadFailed: currentBucketReloadCap: " +
                        capIndex.first
            )
            // When the lookup fails, the reload is scheduled with the current attempt, and the
            // attempt is not incremented.
            if (capIndex.second == -1) {
                Logger.d(
                    "mediation log: adsSdk: multiMediation: rewardedController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry"
                )
                scheduleAdUnitReload(adUnit, capIndex.first)
                return
            }
            // When the bucket changes, the attempt count is reset so the backoff starts over for
            // the new bucket. The new index is then stored and the attempt incremented.
            if (capIndex.second != adUnit.loadBucketIndex) {
                Logger.d(
                    "mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:"
                )
                adUnit.resetReloadBucketRetryAttempt()
            }
            adUnit.loadBucketIndex = capIndex.second
            adUnit.incReloadBucketRetryAttempt()
            scheduleAdUnitReload(adUnit, capIndex.first)
        } else {
            Logger.d(
                "mediation log: adsSdk: multiMediation: interstitialController: caching disabled, scheduling exponential retry."
            )
            // The attempt is incremented on each failure on this path, so the delay grows with the
            // adUnit's attempt count.
            adUnit.incReloadBucketRetryAttempt()
            // A cap of -1 makes the exponent equal the attempt count. If the attempt is now 1, the
            // reload comes after 2 s.
            scheduleAdUnitReload(adUnit, -1)
        }
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: onAdDisplayed received for $adUnitName"
        )
        // Starts the watch-time clock that checkAndGrantReward reads.
        setVideoStartTime()
    }

    fun onAdHidden(adUnitName: String) {
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: onAdHidden: $adUnitName"
        )
        // After the ad closes, the top loaded unit is reported as loaded, when button fill is
        // enabled. Nothing is reported if no unit is loaded.
        if (AdmonMediation.instance.admonConfig.getIsRvButtonFillEnabled()) {
            val adUnitNames = sortedAdUnitNames
            if (adUnitNames.isEmpty()) return
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitNames[0])
                ?: return
            AdmonMediation.instance.admonConfig.updateAdUnitLoadStatus(true, adUnit)
        }
    }

    /*General Purpose*/

    fun checkAndGrantReward(adUnit: AdUnit) {
        // && binds tighter than ||. A reward is granted when the video was seen completely with
        // watch time of at least 5, or when watch time is at least 15 whether seen or not, or when
        // it was seen completely and mediationAdType is 1, at any watch time. Example: seen with
        // time 3 and type 3 gets the closed callback.
        val videoWatchTime =
            MediationUtil.currentTimestamp - videoStartedTime
        if (videoSeenCompletely && videoWatchTime >= 5 || videoWatchTime >= 15 || videoSeenCompletely && adUnit.mediationAdType == 1) {
            // The flag is cleared and the clock restarted, so the next reward needs a new
            // completion and a new watch time.
            videoSeenCompletely = false
            setVideoStartTime()
            AdmonMediation.instance.featureController.unifiedTracking.grantTracking(adUnit)
            AdmonMediation.instance.admonConfig.rvGrantRewardCallback()
        } else {
            AdmonMediation.instance.admonConfig.rvClosedCallback()
        }
    }

    suspend fun initialize() {
        // The flag is set before any suspending work. A second call made while the first is still
        // suspended also returns at once.
        if (isInitialized) return
        isInitialized = true
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: controller initialize"
        )
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: rewarded variant is: $rewardedVariant"
        )
        // prepare cached buckets
        rewardedCaching.loadRewardedCaching(rewardedVariant)

        // init AdModel
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: initializing adModel"
        )
        // The model is initialized before any ad units. Without caching, only the default type 3
        // unit is started, with a wait value of 30.
        decisionMaker.rewardedModel.initialize()

        // init AdUnits
        if (rewardedCaching.rewardedCachingEnabled) initializeAdUnits(
            rewardedCaching.adUnitsToInit,
            rewardedCaching.timeToInitialize
        )
        else initializeAdUnits(
            mutableListOf(
                MultiMediationEligibility.instance.getDefaultAdUnitName(
                    3
                )
            ), 30
        )
    }

    fun isAnyAdAvailable(isHardOffer: Boolean): Boolean {

        val loadedAdUnits = sortedAdUnitNames

        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: loadedAdUnits:$loadedAdUnits"
        )
        // Any loaded unit makes an ad available and switches off the pspn rewarded flow. Otherwise
        // availability depends on pspn alone.
        if (loadedAdUnits.isNotEmpty()) {
            AdmonMediation.instance.admonConfig.turnOffPspnRewardedFlow()
            return true
        }
        // check pspn
        return AdmonMediation.instance.admonConfig.canShowPspnAds(isHardOffer)
    }

    suspend fun showAnyAdAvailable(): Boolean {
        val adUnitNames = sortedAdUnitNames
        // When no unit is loaded, the pspn ad is tried directly.
        if (adUnitNames.isEmpty()) return AdmonMediation.instance.admonConfig.checkAndShowPspnAd()
        var showStatus = false
        var admobDefaultAdUnits = decisionMaker.rewardedModel.admobDefaultLoadedAdUnits
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: admobDefaultAdUnits:$admobDefaultAdUnits"
        )
        // check default admob
        if (admobDefaultAdUnits.isNotEmpty()) {
            val avg = decisionMaker.rewardedModel.getAvgHistoricCpm()
            val defaultShowMultiplier = rewardedCaching.admobDefaultShowMultiplier
            val highestCpmAdUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[0])
            val highestLoadedAdCpm = highestCpmAdUnit?.cpm ?: 0.0
            Logger.d(
                "mediation log: adsSdk: multiMediation: rewardedController: historicAvg:" + avg +
                        ", defaultShowMultiplier:" + defaultShowMultiplier +
                        ", highestLoadedAdCpm: " + highestLoadedAdCpm
            )
            // Default admob units are tried first when the historic average times the multiplier
            // reaches the top loaded cpm. Example: avg 1.0 × 1.5 = 1.5 ≥ 1.2, so defaults go
            // first.
            if (avg * defaultShowMultiplier >= highestLoadedAdCpm) {
                for (adUnitName in admobDefaultAdUnits) {
                    Logger.d(
                        "mediation log: adsSdk: multiMediation: rewardedController: sending showCall default: " +
                                adUnitName
                    )
                    showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                        adUnitName,
                        3
                    )
                    if (showStatus) break
                }
            }
        }

        // Runs when no default unit showed. Units are tried in cpm order, and the first successful
        // show stops the loop.
        if (!showStatus) {
            Logger.d(
                "mediation log: adsSdk: multiMediation: rewardedController: sending showCall: " + adUnitNames
            )
            for (adUnitName in adUnitNames) {
                Logger.d(
                    "mediation log: adsSdk: multiMediation: rewardedController: sending showCall Normal: " +
                            adUnitName
                )
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                    adUnitName,
                    3
                )
                if (showStatus) break
            }
        }
        Logger.d(
            "mediation log: adsSdk: multiMediation: rewardedController: showStatus: $showStatus"
        )

        // When every show attempt fails, the pspn ad is the last fallback.
        if (!showStatus) {
            return AdmonMediation.instance.admonConfig.checkAndShowPspnAd()
        }
        return true
    }
}
