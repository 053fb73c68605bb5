/*
 * Decides whether a variable reward for rewarded videos is active for this user, picks a
 * payer-aware runtime config per experiment variant, and draws a reward value by weighted random
 * choice. initialize must run first: it stores the historic client, checks the feature flag and
 * experiment variant, loads runtimes, places the user in a wallet-balance bucket, parses that
 * bucket's reward and probability lists, and only then marks the feature eligible. Later calls for
 * rewards and tracking read the same shared fields. Results reach the game as small JSON payloads
 * through makeGameCall, and tracking goes through trackCounter.
 */
package `in`.mellavo.admon.features.w2eVariableReward

import `in`.mellavo.admon.AdmonMediation.Companion.instance
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.random.Random
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class W2eVariableReward
{
    // Stays false unless initialize passes every check; sendUpdatedRewardToGameOnVideoStarted does
    // nothing while it is false.
    private var isFeatureEligible=false
    // Set at the start of initialize; methods dereference it with !!, so they throw if called
    // before initialize.
    private var historicClient: HistoricClient?=null
    // Created only once the flag and variant checks pass, so it stays null on the flag-off and
    // control paths.
    private var w2eVariableRewardRuntimes: W2eVariableRewardRuntimes?=null
    // Parallel to probabilityBucket: index i pairs a reward value with its weight.
    private var rewardBucket= listOf<Int>()
    // Weights as whole percentages; after a successful parse in initialize they sum to exactly
    // 100.
    private var probabilityBucket= listOf<Int>()
    /**
     * this function will load the runtime keys required by the module and update the historic client
     * @param historicClient historic client used to read the user's history
     */
    suspend fun initialize(historicClient: HistoricClient)
    {
        this.historicClient=historicClient
        val isFeatureOnViaFeatureFlag=
            instance.admonConfig.featureFlags["w2evrw"]
        // A missing flag counts the same as a flag set to false.
        if((isFeatureOnViaFeatureFlag==null) || (!isFeatureOnViaFeatureFlag))
        {
            Logger.d("mediation log: adsSdk: w2eVariableReward: Feature not enabled from game")
            return
        }
        val experimentVariant=
            instance.admonConfig.getExperimentVariant("w2e_variable_reward")
        // Variant 0 is control: it tracks the first session with a fixed 7-day lookback, loads no
        // runtimes and leaves the feature ineligible.
        if(experimentVariant==0)
        {
            sendTrackingForFirstSessionOfDay(7)
            Logger.d("mediation log: adsSdk: w2eVariableReward: Experiment in control")
            return
        }

        val runtime=getRuntimeString(experimentVariant)

        w2eVariableRewardRuntimes=W2eVariableRewardRuntimes(historicClient)

        // On load failure, the error and first-session tracking are sent and eligibility stays
        // false.
        if(!w2eVariableRewardRuntimes!!.loadRuntimes(runtime))
        {
            Logger.d("mediation log: adsSdk: w2eVariableReward: runtimes are not loaded")
            sendTrackingForInvalidRuntime()
            sendTrackingForFirstSessionOfDay(7)
            return
        }
        // Unlike the load-failure path, this path sends no first-session tracking.
        if(!updateRewardBucketAndProbabilityBuckets())
        {
            w2eVariableRewardRuntimes!!.updateInvalidRuntimeReasonAndKey("sum of total probability is not 1",
                "probabilityBucket")
            sendTrackingForInvalidRuntime()
            return
        }
        // Set before tracking so the eligibility counter reports true.
        isFeatureEligible=true
        val lookBackPeriod=w2eVariableRewardRuntimes!!.lookBackPeriodRuntime
        sendTrackingForFirstSessionOfDay(lookBackPeriod)
        // send data to game
        sendDataToGame()
    }

    // Variants 1 to 3 map to a payer or non-payer runtime key; any other variant yields an empty
    // string, which is passed to loadRuntimes.
    fun getRuntimeString(experimentVariant: Int) : String
    {
        val userIsPayer=historicClient!!.getUserPayerStatus()

        return when (experimentVariant)
        {
            1-> instance.admonConfig.getRuntime(
                if(userIsPayer) "admon_payer_var_reward_set1" else "admon_non_payer_var_reward_set1")
            2-> instance.admonConfig.getRuntime(
                if(userIsPayer) "admon_payer_var_reward_set2" else "admon_non_payer_var_reward_set2")
            3-> instance.admonConfig.getRuntime(
                if(userIsPayer) "admon_payer_var_reward_set3" else "admon_non_payer_var_reward_set3")
            else-> ""
        }
    }

    // Returns the same keys getRuntimeString reads, used as a label in error tracking.
    fun getRuntimeName(experimentVariant: Int) : String
    {
        val userIsPayer=historicClient!!.getUserPayerStatus()

        return when (experimentVariant)
        {
            1-> if(userIsPayer) "admon_payer_var_reward_set1" else "admon_non_payer_var_reward_set1"
            2-> if(userIsPayer) "admon_payer_var_reward_set2" else "admon_non_payer_var_reward_set2"
            3-> if(userIsPayer) "admon_payer_var_reward_set3" else "admon_non_payer_var_reward_set3"
            else-> ""
        }
    }

    // Only the first value of the returned pair is used, counted from today's local midnight up to
    // now.
    suspend fun getTotalRvPlacementToday(): Int
    {
        // count from today's midnight up to now
        val currentTimestampMs = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(0)
        val currentTimeStamp= MediationUtil.getCurrentTimestamp()
        val pair=historicClient!!.getPlacementImpsLastNDays(3, -1, currentTimestampMs,currentTimeStamp)
        return pair.first
    }

    // Averages wallet balance per active day over the window between the lookback midnight and the
    // D-1 midnight; zero active days give an average of 0. The thresholds are scanned from last to
    // first and the highest index whose threshold is at or below the average is returned. For
    // example, thresholds [0, 50, 200] and an average of 120 give bucket 1, and an average below
    // every threshold gives 0.
    suspend fun getWalletBalanceImpsBucketNumber() : Int
    {
        val endTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
        val startTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(w2eVariableRewardRuntimes!!.lookBackPeriodRuntime)
        var dauDays= historicClient!!.getDauDaysLastNDays(startTime, endTime)
        val balanceUpperLimitCriteria= w2eVariableRewardRuntimes!!.getwalletBalancePerDauBucketRuntime()
        var averageWalletBalanceInImps=0.0
        if(dauDays==0)
        {
            averageWalletBalanceInImps=0.0
        }
        else
            averageWalletBalanceInImps=
                historicClient!!.getWalletBalanceSumLastNDays(startTime, endTime).toDouble()/dauDays
        Logger.d("mediation log: w2eVariableReward: daydays in walletbalance = $dauDays")
        for(i in balanceUpperLimitCriteria.indices.reversed())
        {
            if(averageWalletBalanceInImps>=balanceUpperLimitCriteria[i])
            {
                return i
            }
        }
        return 0
    }

    suspend fun updateRewardBucketAndProbabilityBuckets() : Boolean
    {
        val walletBalanceImpsBucket=getWalletBalanceImpsBucketNumber()
        // Each entry has the form rewards^probabilities, each part separated by underscores. For
        // example, "10_20_50^0.5_0.3_0.2" gives rewards [10, 20, 50] and weights [50, 30, 20].
        val rewardProbabilityString=w2eVariableRewardRuntimes!!.rewardValueProbabilityRuntime[walletBalanceImpsBucket]
        val probabilityString=rewardProbabilityString.split("^")
        Logger.d("mediation log: adsSdk: w2eVariableReward: final probabilityString = $probabilityString")
        rewardBucket= probabilityString[0].split("_").map { it.toInt() }
        probabilityBucket= probabilityString[1].split("_").map { Math.round(it.toDouble() * 100).toInt() }
        Logger.d("mediation log: adsSdk: w2eVariableReward: probability sum  = ${probabilityBucket.sum()}")
        // Weights are rounded one by one, so three entries of 0.333 round to 33 each and sum to
        // 99, which fails this check.
        if(probabilityBucket.sum()!=100) return false
        return true
    }

    suspend fun getRewardBasedOnProbability() : Int
    {
        val totalRvPlacementToday=getTotalRvPlacementToday()
        Logger.d("mediation log: w2eVariableReward: total rv watched today = $totalRvPlacementToday")
        // Until today's rewarded count reaches higherRewardFirst, the largest reward is returned
        // with no randomness.
        if(getTotalRvPlacementToday()<w2eVariableRewardRuntimes!!.higherRewardFirst)
        {
            return rewardBucket.maxOrNull() ?: 0
        }
        // rand lies in [0, sum). Each index owns a half-open range as wide as its weight: with
        // weights [50, 30, 20], values 0–49 pick index 0, 50–79 pick index 1 and 80–99 pick index
        // 2.
        val rand = Random.nextInt(probabilityBucket.sum())
        var randomRewardVal=0
        var numberFound=false

        var start=0
        for (i in rewardBucket.indices)
        {
            val end=start+probabilityBucket[i]
            if(rand in start until end)
            {
                randomRewardVal= rewardBucket[i]
                numberFound=true
                break
            }
            else start=end
        }
        // If no range matched, for example because the lists differ in length, the last reward is
        // used.
        if(numberFound.not())
        {
            randomRewardVal=rewardBucket.last()
        }

        return randomRewardVal
    }

    // Sends w2efs as true and reSurP as whether the user's calendar-day count has reached
    // resurfacePopMinDiff. The count comes from the feature controller's historic client, not the
    // stored field. Any exception, including a null runtimes object, is logged instead of thrown.
    fun sendDataToGame()
    {
        try {
            val calenderDayForUser=instance.featureController.historicClient.getCalenderDayForUser()
            instance.run {
                val data=Json.encodeToString(buildJsonObject {
                    put("w2efs", true)
                    put("reSurP", calenderDayForUser>=w2eVariableRewardRuntimes!!.resurfacePopMinDiff)
                })
                Logger.d("mediation log: adsSdk: w2eVariableReward: data sent from kotlin data = $data")
                admonConfig.makeGameCall(
                    "mediationObj", "updateW2eVariableReward",
                    data
                )

            }
        }
        catch (e:Exception)
        {
            instance.admonConfig.logException(e)
        }
    }

    // Runs only when the current-day session count is exactly 1. It sends per-active-day averages
    // of ad impressions and wallet balance over the lookback window, with activeDays@lookBack as a
    // label.
    suspend fun sendTrackingForFirstSessionOfDay(lookBackPeriod: Int)
    {
        if(historicClient!!.getUserCurrDaySessionCount()!=1) return
        Logger.d("mediation log: adsSdk: w2eVariableReward first session of the day " +
                "sending the tracking")
        val endTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
        val startTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(lookBackPeriod)
        val dauDays=historicClient!!.getDauDaysLastNDays(startTime, endTime)
        val pair= historicClient!!.getPlacementImpsLastNDays(3, -1, startTime, endTime)
        val walletBalanceImpsAvg=if(dauDays==0){
            0.0
        } else {
            historicClient!!.getWalletBalanceSumLastNDays(startTime, endTime).toDouble() / dauDays
        }
        val adImpsAvg= if(dauDays==0) 0.0 else pair.first.toDouble()/dauDays
        instance.admonConfig.trackCounter(
            "ad_tracking_max",
            "w2e_variable_reward",
            "eligibility",
            isFeatureEligible.toString(),
            "$dauDays@$lookBackPeriod",
            adImpsAvg.toString(),
            walletBalanceImpsAvg.toString()
        )
    }

    // Requires runtimes to be loaded; it reads the experiment variant again to name the failing
    // runtime.
    fun sendTrackingForInvalidRuntime()
    {
        val issueCausingKey=w2eVariableRewardRuntimes!!.issueCausingKey
        Logger.d("mediation log: adsSdk: w2eVariableReward " +
                "key = $issueCausingKey reason = ${w2eVariableRewardRuntimes!!.inValidRuntimeReason}")
        val experimentVariant=
            instance.admonConfig.getExperimentVariant("w2e_variable_reward")
        instance.admonConfig.trackCounter(
            "admon_error",
            "runtime_error",
            "w2e_variable_reward",
            getRuntimeName(experimentVariant),
            w2eVariableRewardRuntimes!!.issueCausingKey,
            w2eVariableRewardRuntimes!!.inValidRuntimeReason,
            ""
        )
    }

    // Runs on a default-dispatcher coroutine, so the caller does not wait. The reward is drawn
    // before the screen check, and an invalid screen sends an empty rC string.
    fun sendUpdatedRewardToGameOnVideoStarted(screen: String) {
        CoroutineManager.launchDefault {
            try {
                if(!isFeatureEligible) return@launchDefault
                val rewardCount = getRewardBasedOnProbability()
                instance.run {
                    val finalRewardCount =
                    if(admonConfig.getIsScreenValidForW2eVariableGrant(screen,w2eVariableRewardRuntimes!!.flowsToRunFeatureRuntime))
                        rewardCount.toString()
                    else ""
                    val data=Json.encodeToString(buildJsonObject { put("rC", finalRewardCount) })
                    Logger.d("mediation log: adsSdk: w2eVariableReward: sending coins data to js data  = $data")
                    admonConfig.makeGameCall(
                        "mediationObj", "updateW2eVariableReward",
                        data)
                }
            }
            catch (e:Exception)
            {
                instance.admonConfig.logException(e)
            }
        }
    }

    // Before a successful initialize, both buckets are empty and join to empty strings.
    fun sendTrackingForCashGranted(cashGrant:String)
    {
        instance.admonConfig.trackCounter(
            "ad_tracking_max",
            "w2e_variable_reward",
            "cash",
            rewardBucket.joinToString("@"),
            probabilityBucket.joinToString("@"),
            cashGrant,
            ""
        )
    }

}
