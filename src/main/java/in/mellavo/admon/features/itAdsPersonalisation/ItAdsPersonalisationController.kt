/*
 * Decides whether an interstitial ad may be shown by counting main-puzzle clears since the last
 * one and the time since it was shown, using limits that ItAdsPersonalisationModel loads from a
 * runtime file. initialize must run first: it checks the game flag, the inorganic-runtime state
 * and the experiment variant, loads the runtime, notifies the game, computes 7-day averages and
 * only then sets isFeatureEnabled. Until that happens, canUserViewItAd returns false and
 * onPuzzleClear and resetParameters do nothing. The clear counter and the last show time persist
 * across sessions through getSessionData and loadData. onPuzzleClear and resetParameters change
 * them under the instance's lock.
 */
package `in`.mellavo.admon.features.itAdsPersonalisation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.floor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class ItAdsPersonalisationController {

    internal val itAdsPersonalisationModel = ItAdsPersonalisationModel()
    /**
     * Becomes true only at the end of a fully successful initialize, and nothing in this class
     * sets it back to false.
     */
    private var isFeatureEnabled = false

    // common parameters for triggering
    internal var numPuzzleCompleteSinceInterstitial = 0
    /**
     * While this is 0, the elapsed time in canUserViewItAd equals the current timestamp, so any
     * smaller cooldown passes until loadData or resetParameters sets a real time.
     */
    private var lastItPlacementShowTime = 0L

    private var isAnyInorganicItRuntimesActive = false

    /**
     * Only read by initialize, so it must be called before initialize to block the feature.
     */
    fun setIsAnyInorganicItRuntimesActive(isAnyInorganicItRuntimesActive: Boolean) {
        this.isAnyInorganicItRuntimesActive = isAnyInorganicItRuntimesActive
    }

    //limit logic parameters
    internal var totalPuzzleClearLast7Days = 0L
    private var avgClearTimeLast7Days = 0.0
    internal var avgPuzClearsLast7Days = 0.0
    internal var isAvgPuzzleLimitReached = false
    internal var dauDaysInLast7Days = 0

    /**
     * Set from outside before a show; resetParameters acts only when it is true and then consumes
     * it.
     */
    private var itViewCallFromMainPuzzle = false


    /**
     * Fills the 7-day fields from history. Example: 35 clears on 5 active days gives an average of
     * 7.0, and 8 clears today then set isAvgPuzzleLimitReached.
     */
    private suspend fun prepareCalculationData() {


        val todayMidnight = MediationUtil.getTodayMidNightTimeStampLocalMs()
        val dMinus1stDayMidnight = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
        val dMinusNthDayMidnight = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7)


        // window of the last 7 days, excluding today
        val clearDetailsLast7Days = AdmonMediation.instance.featureController.historicClient
            .getPuzzleClearDetailsLastNDays(dMinusNthDayMidnight, dMinus1stDayMidnight, "main")

        // Today's midnight is given as both bounds to get today's main-puzzle clears.
        val clearDetailsToday = AdmonMediation.instance.featureController.historicClient
            .getPuzzleClearDetailsLastNDays(todayMidnight, todayMidnight, "main")

        val numPuzClearsAfterCurrPuzzle = clearDetailsToday.first.toLong()
        totalPuzzleClearLast7Days = clearDetailsLast7Days.first.toLong()

        val countDauLastNDays = AdmonMediation.instance.featureController.historicClient
            .getDauDaysLastNDays(dMinusNthDayMidnight, dMinus1stDayMidnight)

        dauDaysInLast7Days = countDauLastNDays
            // Both divisions fall back to 0.0 when the divisor is zero, so a user with no history
            // gets zero averages instead of NaN.
            avgPuzClearsLast7Days =
                if (dauDaysInLast7Days != 0) totalPuzzleClearLast7Days.toDouble() / dauDaysInLast7Days else 0.0
            avgClearTimeLast7Days =
                if (totalPuzzleClearLast7Days != 0L) clearDetailsLast7Days.second.toDouble() / totalPuzzleClearLast7Days else 0.0

            // The average is floored first, so an average of 6.6 becomes 6 and a seventh clear
            // today trips the limit. This path only ever sets the flag to true.
            if (numPuzClearsAfterCurrPuzzle > floor(avgPuzClearsLast7Days)) {
                isAvgPuzzleLimitReached = true
            }


    }


    /**
     * Sends no payload. It only tells the game, after the runtimes have parsed, to refresh its ad
     * personalisation state.
     */
    private fun sendFeatureEligibility() {
        AdmonMediation.instance.admonConfig.makeGameCall(
            "mediationObj",
            "updateItAdPersonalisationStatus",
            ""
        )
    }

    fun canUserViewItAd(): Boolean {
        if (!isFeatureEnabled) {
            Logger.d("mediation log: itAdPersonalisation: feature not eligible")
            return false
        }
        // With the increase switch on, a user past their daily average skips the interval and
        // cooldown checks entirely.
        if (itAdsPersonalisationModel.frequencyIncSwitch) {
            if (isAvgPuzzleLimitReached) {
                Logger.d("mediation log: itAdPersonalisation: frequency inc switch is on and user cleared more puzzles than average")
                return true
            }
        }
        val currTimeStamp = MediationUtil.getCurrentTimestamp()

        Logger.d("mediation log: itAdPersonalisation: num puzzle cleared since IT: ${numPuzzleCompleteSinceInterstitial} last IT show time: $lastItPlacementShowTime current time: $currTimeStamp")
        // frequency logic switch on: either condition suffices; off: both are required
        if (itAdsPersonalisationModel.frequencyLogicSwitch) {
            when {
                numPuzzleCompleteSinceInterstitial >= itAdsPersonalisationModel.puzzleInterval -> {
                    return true
                }

                currTimeStamp - lastItPlacementShowTime >= itAdsPersonalisationModel.coolDownTime -> {
                    return true
                }
            }
        } else {
            if (numPuzzleCompleteSinceInterstitial >= itAdsPersonalisationModel.puzzleInterval && currTimeStamp - lastItPlacementShowTime >= itAdsPersonalisationModel.coolDownTime) {
                return true
            }
        }
        return false
    }

    /**
     * Produces the JSON that loadData reads back, with the same two keys.
     */
    fun getSessionData(): String {
        val jsonObject = buildJsonObject {
            put(
                "numPuzzleCompleteSinceInterstitial",
                JsonPrimitive(numPuzzleCompleteSinceInterstitial)
            )
            put("lastItPlacementShowTime", JsonPrimitive(lastItPlacementShowTime))
        }

        return jsonObject.toString()
    }
    /**
     * The property's getter would otherwise have the same JVM signature as getSessionData(), so it
     * is renamed to sessionDataValue.
     */
    @get:JvmName("sessionDataValue")
    val sessionData: String get() = getSessionData()

    suspend fun initialize() {

        val isFeatureEnabledForGame =
            AdmonMediation.instance.admonConfig.featureFlags["itAdsPer"]
        // A missing flag counts the same as false.
        if (isFeatureEnabledForGame == null || isFeatureEnabledForGame == false) {
            Logger.d("mediation log: itAdPersonalisation: Feature not enabled in game")
            return
        }

        if (isAnyInorganicItRuntimesActive) {
            Logger.d("mediation log: itAdPersonalisation: user is eligible for any inorganic IT runtimes, do not start the feature")
            return
        }

        val experimentVariant =
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_it_personalization")
        // Variant 0 is the control group and keeps the feature off.
        if (experimentVariant == 0) {
            Logger.d("mediation log: itAdPersonalisation: Feature in control")
            return
        }

        // Variants 1 to 3 pick a payer or non-payer runtime name. Any other variant gives an empty
        // name, which still goes on to getRuntime and loadRuntimes.
        val filePath = when (experimentVariant) {
            1 -> {
                if (AdmonMediation.instance.featureController.historicClient.getUserPayerStatus()) "admon_it_personalisation_payer_var1" else "admon_it_personalisation_non_payer_var1"
            }
            2 -> {
                if (AdmonMediation.instance.featureController.historicClient.getUserPayerStatus()) "admon_it_personalisation_payer_var2" else "admon_it_personalisation_non_payer_var2"
            }
            3 -> {
                if (AdmonMediation.instance.featureController.historicClient.getUserPayerStatus()) "admon_it_personalisation_payer_var3" else "admon_it_personalisation_non_payer_var3"
            }
            else -> {
                ""
            }
        }

        val result = AdmonMediation.instance.admonConfig.getRuntime(filePath)

        val parsingSuccessful = itAdsPersonalisationModel.loadRuntimes(result)
        if (!parsingSuccessful) {
            Logger.d("mediation log: itAdPersonalisation: Runtimes not parsed correctly")
            return
        }

        // The game is notified before the averages are computed, but isFeatureEnabled is set only
        // after both, so no check runs on limits that are half loaded.
        sendFeatureEligibility()

        prepareCalculationData()

        // Logged only on the first session of the day, with paired values joined by '@'.
        if (AdmonMediation.instance.featureController.historicClient.getUserCurrDaySessionCount() == 1) {
            AdmonMediation.instance.admonConfig.trackCounter(
                "ad_tracking_max",
                "it_personalization",
                "user_eligibility",
                "$avgClearTimeLast7Days@$totalPuzzleClearLast7Days",
                "$dauDaysInLast7Days",
                "${itAdsPersonalisationModel.puzzleInterval}@${itAdsPersonalisationModel.coolDownTime}",
                "${itAdsPersonalisationModel.frequencyLogicSwitch}@${itAdsPersonalisationModel.frequencyIncSwitch}"
            )
        }

        isFeatureEnabled = true
    }

    fun loadData(sessionData: String?) {
        // An invalid string leaves the counters at their current in-memory values.
        if (!MediationUtil.isStringValid(sessionData)) return

        val jsonElement = Json.parseToJsonElement(sessionData ?: "")
        val jsonObject = jsonElement.jsonObject

        // A missing key falls back to 0, the same state as a fresh install.
        numPuzzleCompleteSinceInterstitial =
            jsonObject["numPuzzleCompleteSinceInterstitial"]?.jsonPrimitive?.int ?: 0
        lastItPlacementShowTime = jsonObject["lastItPlacementShowTime"]?.jsonPrimitive?.long ?: 0
        Logger.d("mediation log: itAdPersonalisation: last session data num puzzle cleared: $numPuzzleCompleteSinceInterstitial last IT show time: $lastItPlacementShowTime")
    }

    fun onPuzzleClear(puzzleType: String) {
        if (!isFeatureEnabled) return
        CoroutineManager.launchDefault {

            // Lowercases and drops every non-letter, so "Main_Puzzle-2" becomes "mainpuzzle". Any
            // type containing "main", such as "dailymain", counts.
            val cleanedString = puzzleType.lowercase().replace("[^a-z]".toRegex(), "")
            if (!cleanedString.contains("main")){
                return@launchDefault
            }

            // This runs on a background coroutine and can race with resetParameters, which takes
            // the same lock.
            synchronized(this@ItAdsPersonalisationController) { numPuzzleCompleteSinceInterstitial++ }
            val todayMidnight = MediationUtil.getTodayMidNightTimeStampLocalMs()
            val clearDetails = AdmonMediation.instance.featureController.historicClient
                .getPuzzleClearDetailsLastNDays(todayMidnight, todayMidnight, "main")
            val numPuzClearsLastNDays = clearDetails.first.toLong()
            // Compares today's clears with the floored average from initialize. Checking the flag
            // first means the tracking event fires at most once while the flag stays set.
            if (itAdsPersonalisationModel.frequencyIncSwitch && numPuzClearsLastNDays > floor(
                    avgPuzClearsLast7Days
                ) && !isAvgPuzzleLimitReached
            ) {
                isAvgPuzzleLimitReached = true
                AdmonMediation.instance.admonConfig.trackCounter(
                    "ad_tracking_max",
                    "it_personalization",
                    "user_frequency_increase",
                    "$totalPuzzleClearLast7Days",
                    "$dauDaysInLast7Days",
                    "${numPuzClearsLastNDays}",
                    ""
                )
            }
        }
    }


    fun resetParameters() {
        if (!isFeatureEnabled) return

        // Only an ad view marked as coming from the main puzzle restarts the interval and
        // cooldown.
        if (!itViewCallFromMainPuzzle) return

        synchronized(this) {
            numPuzzleCompleteSinceInterstitial = 0
            // Resetting the count and stamping the show time together starts a new interval and
            // cooldown window.
            lastItPlacementShowTime = MediationUtil.getCurrentTimestamp()
        }
        itViewCallFromMainPuzzle = false
    }

    fun setItViewCallFromMainPuzzle(itViewCallFromMainPuzzle: Boolean) {
        this.itViewCallFromMainPuzzle = itViewCallFromMainPuzzle
    }

}
