/*
 * Turns one colon-separated runtime string into the per-user settings of a variable-reward
 * feature, and reports why when it can't. loadRuntimes is the entry point: it splits the string,
 * finds the user's cohort from the calendar day, and keeps only that cohort's imps and
 * wallet-balance thresholds. It then checks every reward-probability segment, and uses historic
 * impression data to choose one of them. The order matters, because getRvImpsBucketNumber reads
 * lookBackPeriodRuntime and rvImpsPerDauBucket, which loadRuntimes sets first. On failure a reason
 * and a key are stored through updateInvalidRuntimeReasonAndKey, and false is returned; the
 * getters expose whatever was assigned.
 */
package `in`.mellavo.admon.features.w2eVariableReward

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class W2eVariableRewardRuntimes(private val historicClient: HistoricClient) {
    /**
     * Stays -1 until loadRuntimes parses segment 1. An early failure return can leave some fields
     * set and others at their defaults.
     */
    internal var lookBackPeriodRuntime = -1
    private var rvImpsPerDauBucket: List<Double> = emptyList()
    private var walletBalancePerDauBucket: List<Int> = emptyList()
    private var rewardValueProbability: List<String> = emptyList()

    internal var higherRewardFirst = -1
    internal var resurfacePopMinDiff = -1
    internal var flowsToRunFeatureRuntime: List<String> = emptyList()
    private var isUserInExcludeMindiff = false
    /**
     * The catch block in loadRuntimes never rewrites this field or issueCausingKey. A thrown parse
     * error therefore reports this default, or whatever an earlier call stored.
     */
    internal var inValidRuntimeReason = "Exception While loading runtimes"
    internal var issueCausingKey = ""

    private var cohortBuckets: List<Int> = emptyList()
    private var rvImpsBucketNumber = -1


    /**
     * Scans from the last threshold down and returns the highest index whose threshold is at or
     * below the user's calendar day. This assumes ascending thresholds. Example: buckets [0,7,30]
     * and day 10 give index 1; a day below every threshold falls through to 0. The day is read
     * from the featureController's historic client, not the constructor's.
     */
    fun getCohortIndex(cohortBuckets: List<Int>): Int{
        val calendarDay = AdmonMediation.getInstance().featureController.historicClient.getCalenderDayForUser()
        Logger.d("mediation log: adsSdk: w2eVariableReward calendarDay = $calendarDay")
        for(index in cohortBuckets.indices.reversed()){
            if(calendarDay >= cohortBuckets[index])
                return index
        }
        return 0
    }

    fun getLookBackPeriodRuntime(): Int{
        return lookBackPeriodRuntime
    }

    fun getHigherRewardFirst(): Int{
        return higherRewardFirst
    }

    fun getResurfacePopMinDiff(): Int{
        return resurfacePopMinDiff
    }

    fun getFlowsToRunFeatureRuntime(): List<String>{
        return flowsToRunFeatureRuntime
    }

    fun getRvImpsPerDauBucketRuntime(): List<Double>{
        return rvImpsPerDauBucket
    }

    fun getwalletBalancePerDauBucketRuntime(): List<Int>{
        return walletBalancePerDauBucket
    }

    /**
     * The format is "min_max" ranges joined by "^", with both bounds inclusive, and "-1" means no
     * exclusion. Example: "0_3^10_20" with day 12 returns true. A range that doesn't split into
     * exactly two parts is skipped. A non-numeric bound makes !! throw, which loadRuntimes catches
     * and turns into false.
     */
    fun getIsUserInExcludeMinDiff(excludeBucket: String): Boolean{
        if(excludeBucket == "-1")
            return false
        val calendarDay = AdmonMediation.getInstance().featureController.historicClient.getCalenderDayForUser()
        val dateRanges = excludeBucket.split("^")
        for(dateStringRange in dateRanges){
            val minAndMaxdate = dateStringRange.split("_")
            if(minAndMaxdate.size == 2) {
                val min = minAndMaxdate[0].toIntOrNull()!!
                val max = minAndMaxdate[1].toIntOrNull()!!

                if(calendarDay <= max &&  min <= calendarDay){
                    return true
                }
            }
        }
        return false
    }

    fun  getRewardValueProbabilityRuntime(): List<String>{
        return rewardValueProbability
    }
    /**
     * The property's default JVM getter name would collide with the explicit
     * getRewardValueProbabilityRuntime() function, so Java sees it under this name.
     */
    @get:JvmName("rewardValueProbabilityRuntimeValue")
    val rewardValueProbabilityRuntime: List<String> get() = getRewardValueProbabilityRuntime()

    fun getInValidRuntimeReason(): String{
        return inValidRuntimeReason
    }

    fun getIssueCausingKey(): String{
        return issueCausingKey
    }

    /**
     * The window runs from the midnight lookBackPeriodRuntime days back to the midnight one day
     * back. The average is impressions divided by DAU days, and zero DAU days give 0.0 rather than
     * a division by zero. The same reversed scan as getCohortIndex picks the bucket. Example: 12
     * impressions over 4 days is 3.0, which with thresholds [0,2,5] gives index 1.
     */
    suspend fun getRvImpsBucketNumber(): Int{
        val calendarMidnightTimestamp = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
        val lookbackPeriodStartTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(lookBackPeriodRuntime)
        val dauDays = historicClient.getDauDaysLastNDays(lookbackPeriodStartTime, calendarMidnightTimestamp)
        val totalRvWatchedInLSATLookBackPeriod =  historicClient.getPlacementImpsLastNDays(3, -1, lookbackPeriodStartTime, calendarMidnightTimestamp).first
        val rvImpsPerDauDayAvg = if(dauDays == 0) 0.0 else (totalRvWatchedInLSATLookBackPeriod!!.toDouble()/dauDays.toDouble())
        Logger.d("mediation log: adsSdk: w2eVariableReward total rv watched in look back days = $totalRvWatchedInLSATLookBackPeriod")
        Logger.d("mediation log: adsSdk: w2eVariableReward dauDays = $dauDays")
        Logger.d("mediation log: adsSdk: w2eVariableReward rvImpsPerDauDayAvg = $rvImpsPerDauDayAvg")
        for(index in rvImpsPerDauBucket.indices.reversed()){
            if(rvImpsPerDauDayAvg >= rvImpsPerDauBucket[index])
                return index
        }
        return 0
    }

    fun updateInvalidRuntimeReasonAndKey(reason: String, key:String){
        inValidRuntimeReason = reason
        issueCausingKey = key
    }

    /**
     * Requires exactly one "@" entry per cohort, each with as many "_" parts as the first entry.
     * This keeps userCohortIndex in range when loadRuntimes indexes the list.
     */
    fun isRvImpsOrWalletBalanceBucketValid(buckets: List<String>, requiredBucketSize: Int): Boolean{
        if(buckets.size != requiredBucketSize)
            return false
        val bucketSize = buckets[0].split("_").size
        for(currentCohort in buckets) {
            if(currentCohort.split("_").size != bucketSize)
                return false
        }
        return true
    }

    /**
     * Each entry must look like "rewards^probabilities" with equal "_" counts, e.g.
     * "10_20_50^50_30_20". Only the counts are checked, not numeric values or sums. The entry
     * count is compared to walletBalancePerDauBucket, so this must run after that list is
     * assigned.
     */
    fun isValidProbabilities(probabilites: List<String>): Boolean{
        if(walletBalancePerDauBucket.size != probabilites.size){
            Logger.d("mediation log: adsSdk: w2eVariableReward not enough probability string based on buckets")
            return false
        }
        for( probability in probabilites){
            val rewardAndProbability = probability.split("^")
            if(rewardAndProbability.size != 2){
                Logger.d("mediation log: adsSdk: w2eVariableReward every probability is not valid parts = $rewardAndProbability")
                return false
            }
            val rewardValueBucket = rewardAndProbability[0].split("_")
            val probabilitySplit = rewardAndProbability[1].split("_")
            if(rewardValueBucket.size != probabilitySplit.size) {
                Logger.d("mediation log: adsSdk: w2eVariableReward in this probabiliity reward and proabability is not valid = $rewardAndProbability")
                return false
            }
        }
        return true
    }

    /**
     * Expected layout by ":" index: 0 cohort thresholds, 1 look-back days, 2 higher-reward-first,
     * 3 resurface min diff, 4 flows, 5 exclude ranges, 6 imps buckets, 7 wallet buckets, 8 onward
     * probability segments. That is at least nine segments in all.
     */
    suspend fun loadRuntimes(runtimeData: String): Boolean{
        if(!MediationUtil.isStringValid(runtimeData)){
            updateInvalidRuntimeReasonAndKey("runtimes not loaded from v3 properly", "no specific key")
            return false
        }
        try{
            val splitRuntimeData = runtimeData.split(":")
            Logger.d("mediation log: adsSdk: w2eVariableReward: runtimeData length = ${splitRuntimeData.size}")
            if(splitRuntimeData.size < 8 + 1){
                updateInvalidRuntimeReasonAndKey("runtimes missing invalid length", "no specific key")
                return false
            }

            historicClient.getUserPayerStatus()

            //cohort bucket
            cohortBuckets = splitRuntimeData[0].split("_").map{ it.toInt() }

            // A single "-1" cohort value switches the feature off for this load.
            if(cohortBuckets == listOf(-1)) {
                updateInvalidRuntimeReasonAndKey("cohort Bucket is set to -1", "cohortBucket")
                return false
            }

            // Computed before the bucket segments, because this index selects which "@" entry of
            // segments 6 and 7 is kept.
            val userCohortIndex = getCohortIndex(cohortBuckets)

            //look back period
            lookBackPeriodRuntime = splitRuntimeData[1].toInt()

            //higher value first
            higherRewardFirst = splitRuntimeData[2].toInt()

            //resurface popup min diff
            resurfacePopMinDiff = splitRuntimeData[3].toInt()

            //flows to run Feature
            flowsToRunFeatureRuntime = splitRuntimeData[4].split("@")

            //user is in exclude min diff
            isUserInExcludeMindiff = getIsUserInExcludeMinDiff(splitRuntimeData[5])

            if(isUserInExcludeMindiff) {
                updateInvalidRuntimeReasonAndKey("userInExcludeMinDiff", "isUserInExcludeMindiff")
                return false
            }

            //rv imps per dau bucket
            val allRvImpsPerDauBucket = splitRuntimeData[6].split("@")
            if(!isRvImpsOrWalletBalanceBucketValid(allRvImpsPerDauBucket, cohortBuckets.size)){
                updateInvalidRuntimeReasonAndKey("InValid RvImpsPerDauBucket", "rvImpsPerDauBucket")
                return false
            }
            rvImpsPerDauBucket = allRvImpsPerDauBucket[userCohortIndex].split("_").map{
                it.toDouble()
            }

            //wallet balance per Dau bucket
            val allWalletBalancePerDauBucket = splitRuntimeData[7].split("@")
            if(!isRvImpsOrWalletBalanceBucketValid(allWalletBalancePerDauBucket, cohortBuckets.size)){
                updateInvalidRuntimeReasonAndKey("InValid WalletBalanceBucket", "walletBalanceBucket")
                return false
            }
            walletBalancePerDauBucket = allWalletBalancePerDauBucket[userCohortIndex].split("_").map{
                it.toInt()
            }

            //reward value probabilities buckets
            for(rvProb in 8 until splitRuntimeData.size){
                val rewardProbabilitiesBucket = splitRuntimeData[rvProb].split("@")
                if(!isValidProbabilities(rewardProbabilitiesBucket)){
                    updateInvalidRuntimeReasonAndKey("Invalid rewardbucket", "Reward_value_Bucket$rvProb")
                    return false
                }
            }

            //reward value probabilities
            rvImpsBucketNumber = getRvImpsBucketNumber()
            rewardValueProbability = if(8 + rvImpsBucketNumber < splitRuntimeData.size)
                splitRuntimeData[8 + rvImpsBucketNumber].split("@")
            else
                splitRuntimeData[8].split("@")

            //cohortBucket
            Logger.d("mediation log: adsSdk: w2eVariableReward: cohortBuckets = $cohortBuckets")
            //lookBackPeriodRuntime
            Logger.d("mediation log: adsSdk: w2eVariableReward: lookBackPeriod = $lookBackPeriodRuntime")
            //higherRewardFirst
            Logger.d("mediation log: adsSdk: w2eVariableReward: higherRewardFirst = $higherRewardFirst")
            //resurfacePopMinDiff
            Logger.d("mediation log: adsSdk: w2eVariableReward: resurfacePopUpMinDiff = $resurfacePopMinDiff")
            //flowsToRunFeatureRuntime
            Logger.d("mediation log: adsSdk: w2eVariableReward: flowsToRunFeature = $flowsToRunFeatureRuntime")
            //isUserInExcludeMindiffRuntime
            Logger.d("mediation log: adsSdk: w2eVariableReward: isUserInExcludeMindiffRuntime = ${splitRuntimeData[5]}")
            //userIsInExcludeMindiff
            Logger.d("mediation log: adsSdk: w2eVariableReward: isUserInExcludeMindiff = $isUserInExcludeMindiff")
            //rewardValueProbability
            Logger.d("mediation log: adsSdk: w2eVariableReward: rewardValueProbability = $rewardValueProbability")

            return true
        }catch (e: java.lang.Exception){
            Logger.d("mediation log: adsSdk: w2eVariableReward exception while parsing the data e = $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }
}
