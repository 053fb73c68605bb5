/*
 * Chooses ad frequency settings for one user from a packed config string. loadRuntimes splits the
 * string on ":" and places the user into a cohort bucket, an average-clear-time bucket and a
 * DAU-days bucket, using data read from the historic client. It then looks up four values in
 * per-bucket tables through getRuntimeForBuckets and stores them in the read-only public fields.
 * Failures travel back as sentinel pairs, a zero result and the shared areRuntimesParsedCorrectly
 * flag rather than as exceptions.
 */
package `in`.mellavo.admon.features.itAdsPersonalisation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ItAdsPersonalisationModel {

    /**
     * Cooldown picked from the table for the user's buckets; 0 when that lookup fails.
     */
    var coolDownTime = 0
        private set

    /**
     * Raw looked-up values behind the two switches below: only exactly 1 turns a switch on, so 0,
     * 2 or a failed lookup all read as false.
     */
    private var frequencyIncSwitchValue = 0
    private var frequencyLogicSwitchValue = 0
    val frequencyIncSwitch: Boolean
        get() = frequencyIncSwitchValue == 1

    val frequencyLogicSwitch: Boolean
        get() = frequencyLogicSwitchValue == 1

    var puzzleInterval = 0
        private set

    /**
     * Each pair is (bucket index, bucket count), and stays (-1, -1) when the bound string is
     * empty, "-1" or unparsable.
     */
    private var cohortBucketInfo = Pair(-1, -1)
    private var avgClearTimeBucketInfo = Pair(-1, -1)
    private var dauDaysBucketInfo = Pair(-1, -1)

    /**
     * Cleared by any failed table lookup; loadRuntimes returns it after its lookups.
     */
    private var areRuntimesParsedCorrectly = true

    /**
     * Reads one value from a two-level table where "@" separates rows and "_" separates values in
     * a row. The first pair picks the row and the second picks the value, and each split must have
     * exactly as many parts as that pair's bucket count. For example, "1_0@0_1" with (1, 2) and
     * (0, 2) picks row "0_1" and returns 0. Any failed check or exception returns 0 and clears
     * areRuntimesParsedCorrectly.
     */
    private fun getRuntimeForBuckets(
        str: String,
        dauDaysBucketInfo: Pair<Int, Int>,
        avgTimeBucketInfo: Pair<Int, Int>
    ): Int {
        return try {
            var runtime = 0;
            if (!MediationUtil.isStringValid(str)) {
                areRuntimesParsedCorrectly = false;
                runtime
            } else {
                var splitBasedOnDaysBuckets = str.split("@");

                // A negative index means the user was not placed in a bucket, so no row can be
                // chosen.
                if (dauDaysBucketInfo.first <= -1) {
                    areRuntimesParsedCorrectly = false;
                    runtime
                } else if (splitBasedOnDaysBuckets.size != dauDaysBucketInfo.second) {
                    areRuntimesParsedCorrectly = false;
                    runtime
                } else {
                    var dauDaysBucketRuntime =
                        splitBasedOnDaysBuckets[dauDaysBucketInfo.first].split("_")
                    if (avgTimeBucketInfo.first <= -1) {
                        areRuntimesParsedCorrectly = false;
                        runtime
                    } else if (dauDaysBucketRuntime.size != avgTimeBucketInfo.second) {
                        areRuntimesParsedCorrectly = false;
                        runtime
                    } else {
                        // toInt throws on a non-integer entry, and the catch below turns that into
                        // 0.
                        runtime = dauDaysBucketRuntime[avgTimeBucketInfo.first].toInt();
                        runtime
                    }
                }
            }
        } catch (e: Exception) {
            areRuntimesParsedCorrectly = false;
            Logger.d("mediation log: itAdPersonalisation: exception while calculating bucket runtimes " + str );
            AdmonMediation.getInstance().admonConfig.logException(e);

            return 0
        }
    }

    /**
     * Places a value among ascending lower bounds written as "_"-separated numbers and returns
     * (bucket index, bucket count). With "0_3_7" and factor 5.0, the scan from the top skips 7,
     * matches 3 and returns (1, 3). A factor below every bound returns (-1, 3).
     */
    private fun getUserBucket(bucketInfoString: String, factor: Double): Pair<Int, Int> {
        if (!MediationUtil.isStringValid(bucketInfoString)) {
            return Pair(-1, -1)
        }

        if (bucketInfoString == "-1") {
            return Pair(-1, -1)
        }

        try {
            var listOfBuckets = bucketInfoString.split("_")
            var listOfBucketsD: MutableList<Double> = mutableListOf<Double>()

            for (i in listOfBuckets) {
                listOfBucketsD.add(i.toDouble())
            }

            var bucketLength = listOfBucketsD.size
            var userBucket = -1
            // Highest bucket whose lower bound the factor reaches; -1 if none
            for (i in listOfBucketsD.size - 1 downTo 0) {
                if (factor >= listOfBucketsD[i]) {
                    userBucket = i
                    return Pair(userBucket, bucketLength)
                }
            }

            return Pair(userBucket, bucketLength)
        } catch (e: Exception) {
            Logger.d("mediation log: itAdPersonalisation: exception while calculating bucket " + bucketInfoString + " " + e)
            AdmonMediation.getInstance().admonConfig.logException(e)
            return Pair(-1, -1)
        }
    }

    /**
     * Returns true only when all three buckets are found, the DAU-days bounds define exactly 4
     * buckets and every table lookup succeeds. Segments 0 to 2 hold bucket bounds, 3 and 4 hold
     * the switch tables, 5 to 8 the cooldown tables and 9 to 12 the puzzle interval tables, one
     * table per DAU-days bucket.
     */
    suspend fun loadRuntimes(strRuntime: String): Boolean {
        if (!MediationUtil.isStringValid(strRuntime)) {
            return false;
        } else {
            try {
                var splitRunTime = strRuntime.split(":")

                // Thirteen segments are needed because index 12 is the puzzle table for the fourth
                // DAU-days bucket.
                if(splitRunTime.size < 13){
                    Logger.d("mediation log: itAdPersonalisation: runtime length less " + splitRunTime.size);
                    return false
                }

                var endTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1);
                var startTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7);

                var calendarDay  = AdmonMediation.getInstance().featureController.historicClient.getCalenderDayForUser()

                var puzzleData = AdmonMediation.getInstance().featureController.historicClient.getPuzzleClearDetailsLastNDays(startTime ,endTime, "main");
                // The second value is divided by the first, and the result is forced to 0.0 when
                // the first is 0 instead of dividing by zero.
                var avgClearTime = if(puzzleData.first == 0L) 0.0 else puzzleData.second.toDouble() / puzzleData.first ;

                var dauDaysInLast7Days = AdmonMediation.getInstance().featureController.historicClient.getDauDaysLastNDays(startTime, endTime);

                Logger.d("mediation log: itAdPersonalisation: calendarDay: " + calendarDay);
                Logger.d("mediation log: itAdPersonalisation: puzzleData: " + puzzleData);
                Logger.d("mediation log: itAdPersonalisation: avgPuzzleClearTime: " + avgClearTime);
                Logger.d("mediation log: itAdPersonalisation: dauDaysInLast7Days: " + dauDaysInLast7Days);

                cohortBucketInfo = getUserBucket(splitRunTime[0],calendarDay.toDouble());
                avgClearTimeBucketInfo = getUserBucket(splitRunTime[1],avgClearTime);
                dauDaysBucketInfo = getUserBucket(splitRunTime[2],dauDaysInLast7Days.toDouble());

                Logger.d("mediation log: itAdPersonalisation: cohortBucket: " + cohortBucketInfo.first + " cohortBucketLength: " + cohortBucketInfo.second);
                Logger.d("mediation log: itAdPersonalisation: avgClearTimeBucket: " + avgClearTimeBucketInfo.first + " avgClearTimeBucketLength: " + avgClearTimeBucketInfo.second);
                Logger.d("mediation log: itAdPersonalisation: dauDaysBucket: " + dauDaysBucketInfo.first + " dauDaysBucketLength: " + dauDaysBucketInfo.second );

                if(cohortBucketInfo.first == -1 || avgClearTimeBucketInfo.first == -1 || dauDaysBucketInfo.first == -1){
                    Logger.d("mediation log: itAdPersonalisation: buckets calculated are not correct");
                    return false
                } else {
                    // The DAU-days bucket chooses one of four cooldown and four puzzle tables, so
                    // any other count would misalign those offsets; for example, bucket 2 reads
                    // segments 7 and 11.
                    if(dauDaysBucketInfo.second != 4){
                        Logger.d("mediation log: itAdPersonalisation: dau days bucket length is wrong, turning off feature");
                        return false;
                    }
                    // The switch tables take their row from the DAU-days bucket, while the two
                    // tables below take their row from the cohort bucket.
                    frequencyLogicSwitchValue = getRuntimeForBuckets(splitRunTime[3],dauDaysBucketInfo,avgClearTimeBucketInfo)
                    frequencyIncSwitchValue = getRuntimeForBuckets(splitRunTime[4],dauDaysBucketInfo,avgClearTimeBucketInfo)
                    coolDownTime = getRuntimeForBuckets(splitRunTime[5 + dauDaysBucketInfo.first],cohortBucketInfo,avgClearTimeBucketInfo)
                    puzzleInterval = getRuntimeForBuckets(splitRunTime[9 + dauDaysBucketInfo.first],cohortBucketInfo,avgClearTimeBucketInfo)

                    Logger.d("mediation log: itAdPersonalisation: frequencyLogicSwitch " + frequencyLogicSwitchValue);
                    Logger.d("mediation log: itAdPersonalisation: frequencyIncSwitch " + frequencyIncSwitchValue);
                    Logger.d("mediation log: itAdPersonalisation: coolDownTime " + coolDownTime);
                    Logger.d("mediation log: itAdPersonalisation: puzzleInterval " + puzzleInterval);

                    // Gives false if any lookup failed, even though that field has already been
                    // set to 0.
                    return areRuntimesParsedCorrectly
                }
            } catch (e: Exception) {
                Logger.d("mediation log: itAdPersonalisation: exception in parsing runtimes " + e);
                AdmonMediation.getInstance().admonConfig.logException(e);
                return false
            }
        }
    }
}
