/*
 * Parses a colon-delimited runtime string into the mutable settings held by this class. Each field
 * starts with a default and is overwritten in place by loadRuntimes. loadRuntimes reads at least
 * 18 positional segments, some of which are split further on "_", "@" or "^". It hands the
 * eligible-screens segment and the app-open reload segment to two private helpers. It returns
 * false on a short segment or a parse error, and assignments made before that point are not rolled
 * back.
 */
package `in`.mellavo.admon.features.screenTransitionAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Holds the screen transition ads runtime values.
 * Parses a colon-separated runtime string into the individual settings.
 */
class ScreenTransitionAdsRuntime {
    var payerMinDiff = -1
    var nonPayerMinDiff = 14
    var minPuzzle = 50
    var transitionFreqThreshold = 3
    var screenTransitionAdsCooldown = 180
    var appOpenAdsCooldown = 180
    var audioAdsCooldown = -1
    var itAdsCooldown = 120
    var rvAdsCooldown = 60
    var midPuzzleAdsCooldown = -1
    var puzzleGap = 0
    var maxScreenTransitionAds = 0
    /**
     * Keeps its previous contents when the runtime segment for it is "-1".
     */
    var popUpConsiderationVals: MutableList<String> = ArrayList()
    var puzzleTransitionSwitch = true
    var otherScreensTransitionSwitch = false
    /**
     * Replaced as a whole by loadEligibleScreensData on each successful pass through segment 8.
     */
    var eligibleScreensData: MutableMap<String, Int> = mutableMapOf()
    var itComparePayerMinDiff = -1
    var itCompareNonPayerMinDiff = 14
    var itCompareMultiplier1 = 1.5
    var itCompareMultiplier2 = 1.2
    var appOpenReloadAdUnits: List<String> = ArrayList()
    var appOpenReloadCount = 0
    var appOpenReloadCpmThreshold = 0.0
    var rewardFlow = false
    var rewardValue = 0
    var splashScreenSwitch = false
    var showCallDelay = 0

    /**
     * Splits on "_" and keeps only parts that start with "AO" and have more than two characters,
     * turning the rest into "app_open_N". For example, "AO1_AO02_X3_AOx" yields app_open_1 and
     * app_open_2, since toInt drops the leading zero. "AOx" fails toInt, is logged and skipped.
     * With no matches the list is empty.
     */
    private fun getAdUnitNamesFromAbbreviation(abbreviation: String): List<String> {
        val result = mutableListOf<String>()
        for (part in abbreviation.split("_")) {
            if (part.startsWith("AO") && part.length > 2) {
                var adUnit = ""
                try {
                    adUnit = "app_open_${part.substring(2).toInt()}"
                } catch (e: NumberFormatException) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
                if (adUnit.isNotEmpty()) result.add(adUnit)
            }
        }
        return result
    }

    /**
     * Entries are separated by "^" and each must be "screen@number". Entries without exactly one
     * "@" or with a non-integer number are dropped. If two names sanitize to the same key, toMap
     * keeps the later value.
     */
    private fun loadEligibleScreensData(screensData: String) {
        eligibleScreensData = screensData.split("^")
            .mapNotNull { item ->
                val parts = item.split("@")
                if (parts.size == 2) {
                    val screen = MediationUtil.sanitizeToLowercaseAlphabets(parts[0])
                    val pgld = parts[1].toIntOrNull()
                    if (pgld != null) screen to pgld else null
                } else null
            }.toMap() as MutableMap<String, Int>
    }

    fun loadRuntimes(runtimeString: String): Boolean {
        // Rejecting here happens before any field is touched.
        if (!MediationUtil.isStringValid(runtimeString)) return false
        return try {
            val rtParts = runtimeString.split(":")
            // Segments past index 17 are ignored.
            if (rtParts.size < 18) return false

            // Segment 0 holds the payer and non-payer values as "payer_nonPayer", for example
            // "-1_14".
            val minDiffData = rtParts[0].split("_")
            if (minDiffData.size < 2) return false
            payerMinDiff = minDiffData[0].toInt()
            nonPayerMinDiff = minDiffData[1].toInt()

            minPuzzle = rtParts[1].toInt()
            transitionFreqThreshold = rtParts[2].toInt()

            // Segment 3 carries six cooldowns in the fixed order assigned below. Fewer than six
            // aborts the load after segments 0 to 2 have already been applied.
            val cooldownData = rtParts[3].split("_")
            if (cooldownData.size < 6) return false
            screenTransitionAdsCooldown = cooldownData[0].toInt()
            appOpenAdsCooldown = cooldownData[1].toInt()
            audioAdsCooldown = cooldownData[2].toInt()
            itAdsCooldown = cooldownData[3].toInt()
            rvAdsCooldown = cooldownData[4].toInt()
            midPuzzleAdsCooldown = cooldownData[5].toInt()

            puzzleGap = rtParts[4].toInt()
            maxScreenTransitionAds = rtParts[5].toInt()

            // The literal "-1" means keep the current list. Any other value is split on "@" and
            // each entry is sanitized in place.
            if (rtParts[6] != "-1") {
                popUpConsiderationVals = rtParts[6].split("@").toMutableList().also { vals ->
                    for (i in vals.indices) vals[i] = MediationUtil.sanitizeToLowercaseAlphabets(vals[i])
                }
            }

            val transitionData = rtParts[7].split("_")
            if (transitionData.size < 2) return false
            // Only the exact string "1" turns a switch on, so "true" or "01" reads as off.
            puzzleTransitionSwitch = transitionData[0] == "1"
            otherScreensTransitionSwitch = transitionData[1] == "1"

            // A "-1" here fails the whole load, unlike segment 6 where "-1" is accepted.
            if (rtParts[8] == "-1") return false
            loadEligibleScreensData(rtParts[8])

            val itCompareMinDiffData = rtParts[9].split("_")
            if (itCompareMinDiffData.size < 2) return false
            itComparePayerMinDiff = itCompareMinDiffData[0].toInt()
            itCompareNonPayerMinDiff = itCompareMinDiffData[1].toInt()

            val itCompareMultiplierData = rtParts[10].split("_")
            if (itCompareMultiplierData.size < 2) return false
            itCompareMultiplier1 = itCompareMultiplierData[0].toDouble()
            itCompareMultiplier2 = itCompareMultiplierData[1].toDouble()

            // Segment 11 uses the AO abbreviation format, for example "AO1_AO3".
            appOpenReloadAdUnits = getAdUnitNamesFromAbbreviation(rtParts[11])
            appOpenReloadCount = rtParts[12].toInt()
            appOpenReloadCpmThreshold = rtParts[13].toDouble()
            // As with the transition switches, only "1" enables these flags.
            rewardFlow = rtParts[14] == "1"
            rewardValue = rtParts[15].toInt()
            splashScreenSwitch = rtParts[16] == "1"
            showCallDelay = rtParts[17].toInt()

            Logger.d("mediation log: adsSdk: sta: runtime: payerMinDiff: $payerMinDiff")
            Logger.d("mediation log: adsSdk: sta: runtime: nonPayerMinDiff: $nonPayerMinDiff")
            Logger.d("mediation log: adsSdk: sta: runtime: minPuzzle: $minPuzzle")
            Logger.d("mediation log: adsSdk: sta: runtime: transitionFreqThreshold: $transitionFreqThreshold")
            // Logs the raw split strings rather than the parsed integers.
            Logger.d("mediation log: adsSdk: sta: runtime: placement cooldowns: $cooldownData")
            Logger.d("mediation log: adsSdk: sta: runtime: puzzleGap: $puzzleGap")
            Logger.d("mediation log: adsSdk: sta: runtime: maxScreenTransitionAds: $maxScreenTransitionAds")
            Logger.d("mediation log: adsSdk: sta: runtime: popUpConsiderationVals: $popUpConsiderationVals")
            Logger.d("mediation log: adsSdk: sta: runtime: transitionSwitches: $transitionData")
            Logger.d("mediation log: adsSdk: sta: runtime: eligibleScreensData: $eligibleScreensData")
            Logger.d("mediation log: adsSdk: sta: runtime: it compare min diffs: $itCompareMinDiffData")
            Logger.d("mediation log: adsSdk: sta: runtime: itCompareMultipliersData: $itCompareMultiplierData")
            Logger.d("mediation log: adsSdk: sta: runtime: appOpenReloadAdUnits: $appOpenReloadAdUnits")
            Logger.d("mediation log: adsSdk: sta: runtime: appOpenReloadCount: $appOpenReloadCount")
            Logger.d("mediation log: adsSdk: sta: runtime: appOpenReloadCpmThreshold: $appOpenReloadCpmThreshold")
            Logger.d("mediation log: adsSdk: sta: runtime: rewardFlow: $rewardFlow")
            Logger.d("mediation log: adsSdk: sta: runtime: rewardValue: $rewardValue")
            Logger.d("mediation log: adsSdk: sta: runtime: splashScreenSwitch: $splashScreenSwitch")
            Logger.d("mediation log: adsSdk: sta: runtime: showCallDelay: $showCallDelay")

            // Reached only after all 18 segments parsed.
            true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }
}
