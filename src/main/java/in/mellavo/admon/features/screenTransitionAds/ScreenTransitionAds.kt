/*
 * Decides when to show a full-screen ad on a screen change, and keeps the per-puzzle counters that
 * limit how often such ads appear. initialize first checks the feature flag and the experiment
 * variant, then loads a ScreenTransitionAdsRuntime and decides whether this user is eligible.
 * After that, onScreenChange schedules a show for eligible transitions and passes it to
 * checkTriggerConditions, which checks the cooldowns, the puzzle gap, the per-puzzle cap, the
 * transition count and whether an ad is available. onAdDisplayed and onPuzzleClear move the
 * counters, and loadData, saveData and resetData store puzzleGap and numAdsSeenOnAPuzzle in
 * Settings under the STA_PUZ_GAP and STA_SEEN keys.
 */
package `in`.mellavo.admon.features.screenTransitionAds

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdsSdkConstants
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.util.GameInfo
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ScreenTransitionAds {
    /**
     * Set only after every initialize check passes, so a call that fails a check can be retried
     * later.
     */
    private var initDone : Boolean = false
    /**
     * Gates every public entry point. It becomes true only in checkAndUpdateFeatureEligibility and
     * is cleared in checkTriggerConditions when the user no longer qualifies.
     */
    var featureEligibility : Boolean = false
        private set
    private var decisionMaker : DecisionMakerInterFace? = null
    /**
     * lateinit: it is assigned only when loadRuntimes gets past the control-group check, so any
     * access before that throws.
     */
    private lateinit var screenTransitionAdsRuntime : ScreenTransitionAdsRuntime
    /**
     * Number of further eligible puzzle clears that must happen before another ad is allowed. It
     * is counted down by onPuzzleClear.
     */
    private var puzzleGap : Int = 0
    private var numAdsSeenOnAPuzzle : Int = 0
    /**
     * Qualifying screen changes still needed before an ad may show. It counts down to 0 and is
     * reset to transitionFreqThreshold after each displayed ad.
     */
    private var transitionCount : Int = 0
    private var isShowScheduled : Boolean = false
    /**
     * Last non-popup screen seen. Changes are counted only when the current screen differs from
     * it, so returning from a popup to the same screen does not count.
     */
    private var lastScreenName : String = ""
    private var wasExpectingPopup : Boolean = false
    /**
     * Deadline after which a pending popup expectation no longer keeps a scheduled show alive. It
     * is -1 when no popup is expected.
     */
    private var wasExpectingPopupTimeLimit : Long = -1
    private var dataResetForTheDay : Boolean = false
    /**
     * Stays null until the user becomes eligible. saveData relies on this because it returns early
     * when featureEligibility is false.
     */
    private var settings : Settings? = null

    fun initialize(decisionMakerInterFace: DecisionMakerInterFace, primitiveSettings: Settings){
        // If the feature flag is missing or false, or loadRuntimes fails, initialize returns
        // before setting initDone. The order matters because checkAndUpdateFeatureEligibility
        // reads the runtime that loadRuntimes creates.
        if (initDone) return
        val staEligibility = AdmonMediation.getInstance().admonConfig.featureFlags["sta"]
        if (staEligibility == null || !staEligibility) return
        if (!loadRuntimes()) return
        this.decisionMaker = decisionMakerInterFace
        checkAndUpdateFeatureEligibility(primitiveSettings)
        initDone = true
    }

    private fun loadRuntimes(): Boolean {
        val controlGroup = 0;
        val testGroupOne = 1;
        val testGroupTwo = 2;
        // Variant 0 is the control group and disables the feature. Variants 1 and 2 each pick a
        // different runtime key to pass to ScreenTransitionAdsRuntime.loadRuntimes.
        val experimentVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_screen_transition_ads")
        if (experimentVariant == controlGroup) {
            Logger.d("mediation log: adsSdk: sta: Feature in control, returning")
            return false
        }
        var staSetOne = ""
        when (experimentVariant) {
            testGroupOne -> {
                staSetOne = AdmonMediation.getInstance().admonConfig.getRuntime("admon_sta_set1")
            }
            testGroupTwo -> {
                staSetOne = AdmonMediation.getInstance().admonConfig.getRuntime("admon_sta_set2")
            }
        }
        screenTransitionAdsRuntime = ScreenTransitionAdsRuntime()
        return screenTransitionAdsRuntime.loadRuntimes(staSetOne)
    }


    private fun checkAndUpdateFeatureEligibility(primitiveSettings: Settings) {
        // Each early return leaves featureEligibility false. A minDiff of -1 disables the feature
        // for that payer class.
        if (AdmonMediation.getInstance().featureController.historicClient.userNoAdsPayerStatus)
            return
        val calendarDayForUser = AdmonMediation.getInstance().featureController.historicClient.calenderDayForUser
        val isPayer = AdmonMediation.getInstance().featureController.historicClient.userPayerStatus
        val minDiff = if (isPayer) screenTransitionAdsRuntime.payerMinDiff else screenTransitionAdsRuntime.nonPayerMinDiff
        if (minDiff == -1 || calendarDayForUser < minDiff)
            return
        // The puzzle number must be strictly greater than minPuzzle. For example, with minPuzzle
        // 5, puzzle 5 is rejected and puzzle 6 passes.
        if (AdmonMediation.getInstance().featureController.historicClient.puzzleNumber == -1 ||
            AdmonMediation.getInstance().featureController.historicClient.puzzleNumber <= screenTransitionAdsRuntime.minPuzzle)
            return

        featureEligibility = true
        // Starting at the full threshold means the first ad also needs transitionFreqThreshold
        // qualifying screen changes first.
        transitionCount = screenTransitionAdsRuntime.transitionFreqThreshold
        settings = primitiveSettings
        Logger.d("mediation log: adsSdk: sta: Feature eligible")
        decisionMaker?.checkAndInitAppOpenAds() // if not init then init here
        try {
            // Skips loading once a day reset has zeroed the counters, so older stored values
            // cannot overwrite them. Failures are logged and leave the counters at their current
            // values.
            if (!dataResetForTheDay) loadData(primitiveSettings)
        } catch (e : Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    private fun checkAndFireTransitionFailTrackingForEligibleScreen (eligibilityConditionMet : Boolean, prevScreenName : String) {
        // Tracks only failures, labelled as "prev@current", and only for transitions that reached
        // a status check.
        if (eligibilityConditionMet) return
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "ad_tracking_max", "screen_transition",
            "transition_eligibility_fail",
            prevScreenName + "@" + GameInfo.screenName,
            "screen_switch", "", "")
    }

    // Screen status: 1 = eligible as previous screen, 0 = eligible as current screen, 2 = both, -1 = never as current screen
    private fun isCurTransitionEligibleToShowAd(prevScreenName: String) : Boolean {
        var eligible = false
        // Both names must be valid. Otherwise the result is false and nothing is tracked.
        if (MediationUtil.isStringValid(prevScreenName) && MediationUtil.isStringValid(GameInfo.screenName)) {
            val currentScreenName = GameInfo.screenName
            val isPrevTypePuzzle = prevScreenName in AdsSdkConstants.SCREEN_TRANSITION_JAM_ELIGIBLE_PUZZLE
            val isCurrentTypePuzzle = currentScreenName in AdsSdkConstants.SCREEN_TRANSITION_JAM_ELIGIBLE_PUZZLE

            // A transition counts as a puzzle transition if either side is a puzzle screen, even
            // when the other side is also in eligibleScreensData.
            if (isPrevTypePuzzle || isCurrentTypePuzzle) {
                // SCREEN RANGE - PUZZLE - ANY
                if (!screenTransitionAdsRuntime.puzzleTransitionSwitch) {
                    Logger.d("mediation log: adsSdk: sta: puzzle transition switch is off")
                    return false
                }
                // When leaving a puzzle, the current screen must have status 0 or 2. For example,
                // going from a puzzle to a screen with status 1 fails and is tracked.
                if (isPrevTypePuzzle && screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreenName)) {
                    val status : Int? = screenTransitionAdsRuntime.eligibleScreensData[currentScreenName]
                    eligible = (status != null && status == 0) || (status != null && status == 2)
                    checkAndFireTransitionFailTrackingForEligibleScreen(eligible, prevScreenName)
                } else if (isCurrentTypePuzzle && screenTransitionAdsRuntime.eligibleScreensData.containsKey(prevScreenName)) {
                    val status : Int? = screenTransitionAdsRuntime.eligibleScreensData[prevScreenName]
                    eligible = ((status != null && status == 1) || (status != null && status == 2))
                    checkAndFireTransitionFailTrackingForEligibleScreen(eligible, prevScreenName)
                }
            } else if (screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreenName) && screenTransitionAdsRuntime.eligibleScreensData.containsKey(prevScreenName)) {
                // SCREEN RANGE - SCREEN - SCREEN
                if (!screenTransitionAdsRuntime.otherScreensTransitionSwitch) {
                    Logger.d("mediation log: adsSdk: sta: other screen transition switch is off")
                    return false
                }

                val prevScreenStatus : Int? = screenTransitionAdsRuntime.eligibleScreensData[prevScreenName]
                val currentScreenStatus : Int? = screenTransitionAdsRuntime.eligibleScreensData[currentScreenName]

                // A current status of -1 vetoes the transition no matter what the previous
                // screen's status is.
                if (currentScreenStatus == -1) {
                    checkAndFireTransitionFailTrackingForEligibleScreen(false, prevScreenName)
                    return false
                }

                val prevScreenEligible = (prevScreenStatus != null && prevScreenStatus == 1) || (prevScreenStatus != null && prevScreenStatus == 2)
                val currentScreenEligible = (currentScreenStatus != null && currentScreenStatus == 0) || (currentScreenStatus != null && currentScreenStatus == 2)
                // Either side qualifying is enough. For example, prev 1 and current 0 gives true,
                // while prev 0 and current 1 gives false.
                eligible = prevScreenEligible || currentScreenEligible
                checkAndFireTransitionFailTrackingForEligibleScreen(eligible, prevScreenName)
            }
            Logger.d("mediation log: adsSdk: sta: isCurTransitionEligible: $eligible")
        }
        return eligible
    }


    private fun checkTriggerConditions(prevScreenName : String): Boolean {
        if (!featureEligibility) return false
        if (decisionMaker?.isAnyFullScreenAdPlaying() == true) return false
        // Every check runs, even after one fails, so failState records all failing reasons at
        // once. Each slot is "1" for a failure or "0" otherwise, and the values are joined with
        // "@" for tracking.
        var isEligible = true
        val failState : Array<String> = Array(11) { "0" }
        val failStateTime : Array<String> = Array(11) { "0" }

        val timeSinceLastCloseScreenTransitionAds = AdmonMediation.getInstance().admonConfig.getTimeSinceLastClose(7)
        val screenTransitionAdsCooldown = screenTransitionAdsRuntime.screenTransitionAdsCooldown
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: screen transition cooldown left ${screenTransitionAdsCooldown-timeSinceLastCloseScreenTransitionAds}")
        // Each cooldown block compares one ad kind's time since last close with its runtime
        // cooldown, and -1 turns that check off. For example, with cooldown 30 and 10 elapsed, the
        // slot time records 20.
        if (screenTransitionAdsCooldown != -1 && timeSinceLastCloseScreenTransitionAds <= screenTransitionAdsCooldown) {
            failState[0] = '1'.toString()
            failStateTime[0] = (screenTransitionAdsCooldown - timeSinceLastCloseScreenTransitionAds).toString()
            isEligible = false
        }

        val timeSinceLastCloseAppOpenAds = AdmonMediation.getInstance().admonConfig.getTimeSinceLastClose(4)
        val appOpenAdsCooldown = screenTransitionAdsRuntime.appOpenAdsCooldown
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: app open cooldown left ${appOpenAdsCooldown-timeSinceLastCloseAppOpenAds}")
        if (appOpenAdsCooldown != -1 && timeSinceLastCloseAppOpenAds <= appOpenAdsCooldown) {
            failState[1] = '1'.toString()
            failStateTime[1] = (appOpenAdsCooldown-timeSinceLastCloseAppOpenAds).toString()
            isEligible = false
        }

        val timeSinceLastCloseAudioAds = AdmonMediation.getInstance().admonConfig.getTimeSinceLastClose(6)
        val audioAdsCooldown = screenTransitionAdsRuntime.audioAdsCooldown
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: audio ad cooldown left ${audioAdsCooldown-timeSinceLastCloseAudioAds}")
        if (audioAdsCooldown != -1 && timeSinceLastCloseAudioAds <= audioAdsCooldown) {
            failState[2] = '1'.toString()
            failStateTime[2] = (audioAdsCooldown - timeSinceLastCloseAudioAds).toString()
            isEligible = false
        }

        val timeSinceLastCloseITAds = AdmonMediation.getInstance().admonConfig.getTimeSinceLastClose(1)
        val itAdsCooldown = screenTransitionAdsRuntime.itAdsCooldown
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: it ad cooldown left ${itAdsCooldown-timeSinceLastCloseITAds}")
        if (itAdsCooldown != -1 && timeSinceLastCloseITAds <= itAdsCooldown) {
            failState[3] = '1'.toString()
            failStateTime[3] = (itAdsCooldown - timeSinceLastCloseITAds).toString()
            isEligible = false
        }

        val timeSinceLastCloseRVAds = AdmonMediation.getInstance().admonConfig.getTimeSinceLastClose(3)
        val rvAdsCooldown = screenTransitionAdsRuntime.rvAdsCooldown
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: rv ad cooldown left ${rvAdsCooldown-timeSinceLastCloseRVAds}")
        if (rvAdsCooldown != -1 && timeSinceLastCloseRVAds <= rvAdsCooldown) {
            failState[4] = '1'.toString()
            failStateTime[4] = (rvAdsCooldown - timeSinceLastCloseRVAds).toString()
            isEligible = false
        }

        val timeSinceLastCloseMPAds = AdmonMediation.getInstance().admonConfig.getTimeSinceLastClose(5)
        val midPuzzleAdsCooldown = screenTransitionAdsRuntime.midPuzzleAdsCooldown
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: mid puzzle ad cooldown left ${midPuzzleAdsCooldown-timeSinceLastCloseMPAds}")
        if (midPuzzleAdsCooldown != -1 && timeSinceLastCloseMPAds <= midPuzzleAdsCooldown) {
            failState[5] = '1'.toString()
            failStateTime[5] = (midPuzzleAdsCooldown - timeSinceLastCloseMPAds).toString()
            isEligible = false
        }

        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: puzzle gap $puzzleGap")
        // Blocks the ad while a gap is still pending and no ad has been seen on the current
        // puzzle. Once an ad has shown on a puzzle (seen is 1 or more), only the per-puzzle cap
        // below applies.
        if (puzzleGap > 0 && numAdsSeenOnAPuzzle <= 0) {
            failState[6] = '1'.toString()
            failStateTime[6] = puzzleGap.toString()
            isEligible = false
        }

        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: ads seen $numAdsSeenOnAPuzzle")
        if (numAdsSeenOnAPuzzle >= screenTransitionAdsRuntime.maxScreenTransitionAds) {
            failState[7] = '1'.toString()
            failStateTime[7] = numAdsSeenOnAPuzzle.toString()
            isEligible = false
        }
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: transition count $transitionCount")
        // Any transitions still remaining block the ad. The count has to reach exactly 0.
        if (transitionCount > 0) {
            failState[8] = '1'.toString()
            failStateTime[8] = transitionCount.toString()
            isEligible = false
        }

        val isAnyAdAvailable =
            AdmonMediation.getInstance().admonConfig.isAnyAdAvailableNative(
                7, GameInfo.screenName, false)
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: ad available $isAnyAdAvailable")
        if (!isAnyAdAvailable) {
            failState[9] = '1'.toString()
            failStateTime[9] = 0.toString()
            isEligible = false
        }

        val calendarDayForUser = AdmonMediation.getInstance().featureController.historicClient.calenderDayForUser
        val isPayer = AdmonMediation.getInstance().featureController.historicClient.userPayerStatus
        val minDiff = if (isPayer) screenTransitionAdsRuntime.payerMinDiff else screenTransitionAdsRuntime.nonPayerMinDiff
        val noAdsStatus = AdmonMediation.getInstance().featureController.historicClient.userNoAdsPayerStatus
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: pnp: calendar - minDiff - noAdsStatus $calendarDayForUser - $minDiff - $noAdsStatus")
        // Re-checks the same payer thresholds used at startup, so a user who has become a no-ads
        // payer is dropped here. saveData must run before featureEligibility is cleared, because
        // saveData returns early once the flag is false.
        if (calendarDayForUser < minDiff || noAdsStatus) {
            saveData()
            featureEligibility = false
            isEligible = false
            failState[10] = '1'.toString()
            failStateTime[10] = "${isPayer}_${minDiff}_${calendarDayForUser}_${noAdsStatus}"
        }
        if (isEligible) return true
        Logger.d("mediation log: adsSdk: sta: checkTriggerConditions: not showing ad: trigger fail state ${failState.joinToString("@")}")
        AdmonMediation.getInstance().admonConfig.trackCounter("ad_tracking_max", "screen_transition", "trigger_fail",
            failState.joinToString("@"), failStateTime.joinToString("@"), prevScreenName+"@"+GameInfo.screenName, "")
        return false
    }

    fun onScreenChange(
        isCurScreenPopup: Boolean,
        prevScreenName: String,
        wasExpectingPopup: Boolean,
        isTransitioning: Boolean,
        isPaused: Boolean,
    ) {
        if (!featureEligibility) return
        val currentScreenName = GameInfo.screenName

        // Counted before lastScreenName is updated, so a screen counts only when it differs from
        // the last non-popup screen.
        if (screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreenName) && lastScreenName != currentScreenName) {
            updateTransitionCount(false)
        }

        // If the previous call expected a popup but a non-popup screen arrived, the show scheduled
        // around that popup is dropped.
        if (!isCurScreenPopup && this.wasExpectingPopup && isShowScheduled) {
            Logger.d("mediation log: adsSdk: sta: onScreenChange reset show schedule isCurScreenPopup - wasExpectingPopup: " +
                    "$isCurScreenPopup - ${this.wasExpectingPopup}")
            isShowScheduled = false
        }
        if (!isCurScreenPopup) {
            lastScreenName = currentScreenName
        } else if (isShowScheduled) {
            // On a popup, a scheduled show survives only if the popup was not expected, or if it
            // arrived before the deadline and its name is in popUpConsiderationVals.
            if (this.wasExpectingPopup && wasExpectingPopupTimeLimit < MediationUtil.currentTimestamp) {
                isShowScheduled = false
            } else if (this.wasExpectingPopup) {
                if (currentScreenName !in screenTransitionAdsRuntime.popUpConsiderationVals) {
                    Logger.d("mediation log: adsSdk: sta: onScreenChange reset show schedule unmatched popup: $currentScreenName")
                    isShowScheduled = false
                    AdmonMediation.getInstance().admonConfig.trackCounter("ad_tracking_max", "screen_transition", "transition_eligibility_fail",
                prevScreenName + "@" + GameInfo.screenName, GameInfo.screenName, "", "")
                }
            }
        }
        this.wasExpectingPopup = wasExpectingPopup
        // The deadline is two units of MediationUtil.currentTimestamp past now. It is stored only
        // after this call has used the previous call's values.
        wasExpectingPopupTimeLimit = if (wasExpectingPopup) (MediationUtil.currentTimestamp + 2) else -1
        // Schedules only on a settled, non-popup screen, and only if no show is already pending.
        if (!isShowScheduled && !isTransitioning && !isPaused && !isCurScreenPopup){
            isShowScheduled = isCurTransitionEligibleToShowAd(prevScreenName)
        }
        Logger.d("mediation log: adsSdk: sta: onScreenChange isShowScheduled: $isShowScheduled")

        // The show is held back while a popup is expected or showing. Otherwise the schedule is
        // consumed whether or not the trigger checks pass.
        if (!wasExpectingPopup && !isCurScreenPopup) {
            if (isShowScheduled) {
                checkAndShowAd(prevScreenName)
                isShowScheduled = false
            }
        } else {
            Logger.d("mediation log: adsSdk: sta: onScreenChange expecting popup or current " +
                    "screen is popup, isShowScheduled: $isShowScheduled")
        }
    }

    private fun checkAndShowAd(prevScreenName: String) {
        if (checkTriggerConditions(prevScreenName))
            // Shows only when every check in checkTriggerConditions passes.
            AdmonMediation.getInstance().admonConfig.showAnyAdAvailableNative(
                7, GameInfo.screenName, GameInfo.puzzleInfo)
    }


    fun onAdDisplayed() {
        if (!featureEligibility) return
        AdmonMediation.getInstance().admonConfig.trackCounter("ad_tracking_max", "screen_transition",
            "screen_change",
            GameInfo.lastScreenName + "@" + GameInfo.screenName,
            "", "", "")
        // Resets the transition count to the threshold so that the next ad needs a full run of
        // qualifying screen changes.
        updateTransitionCount(true)
        numAdsSeenOnAPuzzle++
        puzzleGap = screenTransitionAdsRuntime.puzzleGap + 1
        Logger.d("mediation log: adsSdk: sta: onAdDisplayed: puzzleGap - adsSeen ${puzzleGap} - $numAdsSeenOnAPuzzle")
    }

    fun getAppOpenReloadAdUnitCount() : Int {
        // Returns 0 while ineligible. The getters below skip this check and read the runtime
        // directly, so they need loadRuntimes to have run.
        if (!featureEligibility) return 0
        return screenTransitionAdsRuntime.appOpenReloadCount
    }

    fun getAppOpenAsStaReloadCpmThreshold() : Double {
        return screenTransitionAdsRuntime.appOpenReloadCpmThreshold
    }

    fun getAppOpenReloadAdUnits() : MutableList<String> {
        // Returns a new list, so callers can change it without touching the runtime's list.
        return screenTransitionAdsRuntime.appOpenReloadAdUnits.toMutableList()
    }

    fun getShowCallDelayVal() : Int {
        return screenTransitionAdsRuntime.showCallDelay
    }

    fun getRewardValue() : Int {
        return screenTransitionAdsRuntime.rewardValue
    }

    fun getRewardFlowSwitch() : Boolean {
        return screenTransitionAdsRuntime.rewardFlow
    }

    fun getSplashScreenSwitch() : Boolean {
        return screenTransitionAdsRuntime.splashScreenSwitch
    }

    fun getItCompareMultipliers(): DoubleArray {
        // Index 0 holds itCompareMultiplier1 and index 1 holds itCompareMultiplier2.
        return doubleArrayOf(screenTransitionAdsRuntime.itCompareMultiplier1, screenTransitionAdsRuntime.itCompareMultiplier2)
    }

    fun isEligibleForItAds() : Boolean {
        if (!featureEligibility) return false
        val calendarDayForUser = AdmonMediation.getInstance().featureController.historicClient.calenderDayForUser
        val isPayer = AdmonMediation.getInstance().featureController.historicClient.userPayerStatus
        val minDiff = if (isPayer) screenTransitionAdsRuntime.itComparePayerMinDiff else screenTransitionAdsRuntime.itCompareNonPayerMinDiff
        // Uses the IT-compare thresholds, which are separate from the feature thresholds. For
        // example, with a payer threshold of 3, day 3 passes and day 2 fails, and -1 always fails.
        if (calendarDayForUser >= minDiff && minDiff != -1) return true
        return false
    }

    private fun updateTransitionCount(resetToMax : Boolean) {
        if (resetToMax) transitionCount = screenTransitionAdsRuntime.transitionFreqThreshold
        else {
            // Never goes below 0, so extra screen changes after reaching 0 keep the ad allowed.
            if (transitionCount > 0) transitionCount -= 1
            else transitionCount = 0
        }
        Logger.d("mediation log: adsSdk: sta: transition count $transitionCount")
    }

    fun onPuzzleClear(puzzleType : String) {
        if (!featureEligibility) return
        // Only eligible puzzle types reset the per-puzzle ad count and move the gap down by one,
        // stopping at 0.
        if (puzzleType in AdsSdkConstants.SCREEN_TRANSITION_JAM_ELIGIBLE_PUZZLE_TYPE) {
            numAdsSeenOnAPuzzle = 0
            if (puzzleGap > 0) puzzleGap -= 1
            else puzzleGap = 0
            Logger.d("mediation log: adsSdk: sta: onPuzzleClear: puzzleGap - adsSeen ${puzzleGap} - $numAdsSeenOnAPuzzle")
        }
    }

    private fun loadData(settings : Settings) {
        // Missing keys default to 0, which means no pending gap and no ads seen.
        puzzleGap = settings.getInt("STA_PUZ_GAP", 0)
        numAdsSeenOnAPuzzle = settings.getInt("STA_SEEN", 0)
        Logger.d("mediation log: adsSdk: sta: load: puzzleGap ${puzzleGap}")
        Logger.d("mediation log: adsSdk: sta: load: numAdsSeenOnAPuzzle $numAdsSeenOnAPuzzle")
    }

    fun resetData() {
        // Zeroes the counters and saves them. The flag then stops checkAndUpdateFeatureEligibility
        // from reloading stored values over them.
        if (!featureEligibility) return
        puzzleGap = 0
        numAdsSeenOnAPuzzle = 0
        saveData()
        dataResetForTheDay = true
        Logger.d("mediation log: adsSdk: sta: resetting data on day change")
    }

    fun saveData() {
        if (!featureEligibility) return
        try {
            // settings is assigned before featureEligibility can be true, so it is non-null
            // whenever this line is reached. Write failures are logged and do not propagate.
            settings!!.putInt("STA_PUZ_GAP", puzzleGap)
            settings!!.putInt("STA_SEEN", numAdsSeenOnAPuzzle)
            Logger.d("mediation log: adsSdk: sta: data saved: puzzleGap - adsSeen $puzzleGap - $numAdsSeenOnAPuzzle")
        } catch (e : Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

}
