/*
 * Picks per-user reveal runtimes from a colon-separated config string by bucketing the user's
 * last-week activity, and exposes them as JSON. loadRuntimes chooses the payer or non-payer half
 * of the string and computes two bucket indices from history: puzzle clears per active day and
 * placement-3 impressions per active day. Those indices and the bucket counts are kept in fields,
 * which getRuntimeValueBasedOnBuckets then reads to pick one cell from each grid string.
 * getJsonObject returns null until a load has stored runtimes, then adds two per-day averages to
 * the serialized runtimes.
 */
package `in`.mellavo.admon.features.w2eLetterRevealV2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Holds state between calls: the bucket fields are written by the two index methods and read by
 * getRuntimeValueBasedOnBuckets, so within one loadRuntimes call the index methods must run first.
 */
class W2eLetterRevealV2Model (private val historicClient: HistoricClient) {
    var w2eLetterRevealV2Runtimes: W2eLetterRevealV2Runtimes? = null
        private set
    /**
     * Indices and sizes start at -1. While a size is -1, every grid fails the size checks, because
     * split always yields at least one row.
     */
    private var clearPerDauDayBucketIndex = -1
    private var w2ePerDauDayBucketIndex = -1
    private var clearsPerDauDayBucketSize = -1
    private var w2ePerDauDayBucketSize = -1
    /**
     * Only ever set to false in this class, by a grid that does not match the bucket counts;
     * loadRuntimes returns it as its result.
     */
    private var runtimesParsedCorrectly = true

    /**
     * An empty list passes; any entry rejected by MediationUtil.isStringValid fails the whole
     * config.
     */
    private fun areRuntimeStringsValid (runtimeStrings: List<String>): Boolean {
        for (runtimeString in runtimeStrings) {
            if (!MediationUtil.isStringValid(runtimeString))
                return false
        }
        return true
    }

    private suspend fun getClearsPerDauDayBucketIndex (clearsPerDauBucketString: String): Int {
        val clearsPerDauBuckets: List<Double> =
            clearsPerDauBucketString.split("_").map(String::toDouble)
        val toDate =
            MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1) // yesterday midnight time
        val fromDate =
            MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7)// 7 days ago midnight time
        // Both counts cover the same window, from seven days ago midnight to yesterday midnight,
        // so today's activity is left out.
        val dauCount: Int = historicClient.getDauDaysLastNDays( fromDate,toDate)
        val (clearsSum) = historicClient.getPuzzleClearCount(
            "main",
            fromDate,
            toDate
        )
        Logger.d("mediation log: adsSdk: dau and clears $dauCount $clearsSum")
        // No active days gives 0.0 instead of dividing by zero. With the thresholds above, 21
        // clears over 7 days gives 3.0, which meets 2.5 but not 5, so the index is 1.
        val clearsPerDau = if (dauCount > 0) clearsSum.toDouble() / dauCount else 0.0
        // highest bucket whose threshold is reached, -1 if none
        var clearsPerDauBucketIndex = -1
        for (i in clearsPerDauBuckets.size - 1 downTo 0) {
            if (clearsPerDau >= clearsPerDauBuckets[i]) {
                clearsPerDauBucketIndex = i
                break
            }
        }
        // The threshold count becomes the required number of rows in every grid string.
        clearsPerDauDayBucketSize = clearsPerDauBuckets.size
        return clearsPerDauBucketIndex
    }

    private fun getRuntimeValueBasedOnBuckets(
        runtimeClearsPerDauDayBucketArrayString: String
    ): Int {
        val runtimePerClearsPerDauDayBucketArray: MutableList<MutableList<Int>> =
            ArrayList()
        // A grid is rows separated by "@" and cells separated by "_". For example, "1_2@3_4@5_6"
        // is three clears rows of two w2e cells; with clears index 2 and w2e index 0, this returns
        // 5.
        val runtimePerClearsPerDauDayBucketString =
            runtimeClearsPerDauDayBucketArrayString.split("@")
        for (runtimePerClearsPerDauBucketString in runtimePerClearsPerDauDayBucketString) {
            val runtimeFinalArray: MutableList<Int> = ArrayList()
            val runtimeArray =
                runtimePerClearsPerDauBucketString.split("_")
            for (runtimeString in runtimeArray) {
                runtimeFinalArray.add(runtimeString.toInt())
            }
            runtimePerClearsPerDauDayBucketArray.add(runtimeFinalArray)
        }
        // Rows must match the clears bucket count and cells the w2e bucket count. On a mismatch
        // the flag is cleared and -1 becomes the value, so loadRuntimes still builds runtimes but
        // returns false.
        if (runtimePerClearsPerDauDayBucketString.size != clearsPerDauDayBucketSize) {
            runtimesParsedCorrectly = false
            return -1
        }
        if (runtimePerClearsPerDauDayBucketArray.size > 0) {
            for (i in runtimePerClearsPerDauDayBucketArray) {
                if (i.size != w2ePerDauDayBucketSize) {
                    runtimesParsedCorrectly = false
                    return -1
                }
            }
        }
        // Both indices are in range here: loadRuntimes rejects -1, and each index is below the
        // bucket count that the row and cell checks just matched.
        return runtimePerClearsPerDauDayBucketArray[clearPerDauDayBucketIndex][w2ePerDauDayBucketIndex]
    }

    private suspend fun getW2ePerDauBucketIndex(w2ePerDauBucketString: String): Int {
        val w2ePerDauBuckets: List<Double> =
            w2ePerDauBucketString.split("_").map(String::toDouble)
        val toDate =
            MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1) // yesterday midnight time
        val fromDate =
            MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7) // 7 days ago midnight time
        val dauCount: Int = historicClient.getDauDaysLastNDays(fromDate,toDate)
        // Counts impressions of game placement 3 from mediation source 1; only the first element
        // of the returned pair is used.
        val w2eSumInLastNDays: Int = historicClient.getPlacementImpsLastNDays(
            gamePlacement = 3,
            mediationSource = 1,
            startTimeStamp = fromDate,
            endTimeStamp = toDate,
        ).first.toInt()
        Logger.d("mediation log: adsSdk: dau and w2e sum $dauCount $w2eSumInLastNDays")
        val w2ePerDau =
            if (dauCount > 0) w2eSumInLastNDays.toDouble() / dauCount else 0.0
        // highest bucket whose threshold is reached, -1 if none
        var w2ePerDauBucketIndex = -1
        for (j in w2ePerDauBuckets.size - 1 downTo 0) {
            if (w2ePerDau >= w2ePerDauBuckets[j]) {
                w2ePerDauBucketIndex = j
                break
            }
        }
        // The threshold count becomes the required number of cells in every grid row.
        w2ePerDauDayBucketSize = w2ePerDauBuckets.size
        return w2ePerDauBucketIndex
    }

    suspend fun getJsonObject(): JsonObject? {
        val toDate =
            MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1) // yesterday midnight time
        val fromDate =
            MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7) // 7 days ago midnight time
        val dauCount: Int = historicClient.getDauDaysLastNDays(fromDate,toDate)
        val sumUserWalletIncreasesLastNDays: Long = historicClient.getWalletBalanceSumLastNDays(fromDate,toDate)
        val w2eSumInLastNDays: Int = historicClient.getPlacementImpsLastNDays(
            gamePlacement = 3,
            mediationSource = 1,
            startTimeStamp = fromDate,
            endTimeStamp = toDate,
        ).first.toInt()
        var averageWalletBalanceSum = 0.0
        var w2ePerDay = 0.0
        // With no active days, both averages stay 0.0.
        if (dauCount > 0) {
            averageWalletBalanceSum =
                sumUserWalletIncreasesLastNDays / dauCount.toDouble()
            w2ePerDay = w2eSumInLastNDays / dauCount.toDouble()
        }
        val map: Map<String, JsonPrimitive> = mapOf(
            "awb" to JsonPrimitive(averageWalletBalanceSum),
            "wpd" to JsonPrimitive(w2ePerDay)
        )
        val privateMetadata = JsonObject(map)
        // Null until a loadRuntimes call has reached its assignment; the history queries above
        // still run in that case.
        val runtimesForLetterReveal = w2eLetterRevealV2Runtimes ?: return null
        // Adding the maps places "awb" and "wpd" after the runtime fields, and they would replace
        // any runtime field with the same key.
        return JsonObject(
            Json.encodeToJsonElement(
                W2eLetterRevealV2Runtimes.serializer(),
                runtimesForLetterReveal
            ).jsonObject + privateMetadata
        )
    }

    suspend fun loadRuntimes(privateRuntimesAsString: String): Boolean {
        if (!MediationUtil.isStringValid(privateRuntimesAsString)) return false
        try {
            val privateRuntimes = privateRuntimesAsString.split(":")
            // The string needs 30 fields: a block of 14 for payers at 0 to 13, another block for
            // non-payers at 14 to 27, and two shared values at 28 and 29.
            if(privateRuntimes.size < 30)
                return false;
            if(!areRuntimeStringsValid(privateRuntimes))
                return false;
            val isUserPayer = historicClient.getUserPayerStatus()
            // Within each block, field 0 is the placement, fields 1 and 2 are the two threshold
            // lists, and fields 3 to 13 are the eleven grids.
            val indexToStart = if(isUserPayer) 0 else 14;
            var pos = indexToStart;

                val dauPerWpdBucketString = privateRuntimes[pos+1]
                // Both index calls must come before any grid lookup, since they set the bucket
                // counts the grids are checked against. The string at pos+1 feeds the clears index
                // and the one at pos+2 feeds the w2e index.
                clearPerDauDayBucketIndex = getClearsPerDauDayBucketIndex(dauPerWpdBucketString)
                val clearPerDauBucketString = privateRuntimes[pos+2]
                w2ePerDauDayBucketIndex = getW2ePerDauBucketIndex(clearPerDauBucketString)
            // A user below the first threshold of either list gets no runtimes, though the
            // computed indices stay stored in the fields.
            if(clearPerDauDayBucketIndex == -1 || w2ePerDauDayBucketIndex == -1)
                return false
            val usePlacement: Int = privateRuntimes[pos].toInt()
                pos+=3;
            val w2eProbabilityForLetterDetection: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val w2eProbabilityForLetterOutPuzzleReveal: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val w2eValueForLetterOutPuzzleReveal: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val w2eValueForLetterDetection: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val w2eValueForImageOutPuzzleReveal: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val w2eProbabilityToRevealNextInImageW2e: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val coolDownAfterAbandonment: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val coolDownToRewardj: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val coolDownToRewardk: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            val coolDownToRewardl: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos++])
            // The last grid sits at offset 13 of the block, so no further increment is needed.
            val coolDownToRewardm: Int = getRuntimeValueBasedOnBuckets(privateRuntimes[pos])

            // shared by payers and non-payers
            val randomIntRange: Int = privateRuntimes[28].toInt()
            val randNByM: Int = privateRuntimes[29].toInt()
            // Stored even when a grid mismatch left -1 in some values; the return value tells the
            // caller.
            w2eLetterRevealV2Runtimes = W2eLetterRevealV2Runtimes(
                usePlacement=usePlacement,
                w2eProbabilityForLetterDetection=w2eProbabilityForLetterDetection,
                w2eProbabilityForLetterOutPuzzleReveal=w2eProbabilityForLetterOutPuzzleReveal,
                w2eValueForLetterOutPuzzleReveal=w2eValueForLetterOutPuzzleReveal,
                w2eValueForLetterDetection=w2eValueForLetterDetection,
                w2eValueForImageOutPuzzleReveal=w2eValueForImageOutPuzzleReveal,
                w2eProbabilityToRevealNextInImageW2e=w2eProbabilityToRevealNextInImageW2e,
                coolDownAfterAbandonment=coolDownAfterAbandonment,
                coolDownToRewardj=coolDownToRewardj,
                coolDownToRewardk=coolDownToRewardk,
                coolDownToRewardl=coolDownToRewardl,
                coolDownToRewardm=coolDownToRewardm,
                randomIntRange=randomIntRange,
                randNByM=randNByM,
            )
            Logger.d("mediation log: adsSdk: w2eLetterRevealV2: runtimes $w2eLetterRevealV2Runtimes")
            return runtimesParsedCorrectly
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
            return false
        }
    }
}
