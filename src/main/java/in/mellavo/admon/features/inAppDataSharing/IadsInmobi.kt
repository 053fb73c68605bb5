/*
 * Builds ten user signals keyed im1 to im10 from historic impression, click, revenue and purchase
 * data, then sends them as network tracking and passes them to setDataToInmobiSdk. A companion map
 * shared by all instances holds per-ad-type lifetime impression adjustments, which
 * calculateInitialAdjustmentValues computes once and then persists in Settings. It should run
 * before calculateData, or the CTR and lifetime counts add and subtract zero. calculateData fills
 * the instance map one field at a time through the private helpers, and sendNetworkTracking needs
 * all ten keys present. Exceptions are logged, not rethrown.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.MediationUtil.toNonScientificString

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IadsInmobi(private val iads: IadsModel,
                 private val historicClient: HistoricClient) {
    /**
     * Reused across calls, and each calculateData overwrites all ten keys before reading them.
     */
    private val inmobiData = mutableMapOf<String, String>()

    companion object{
        // Its first value is added to the lifetime counts in im7, and its second is subtracted
        // from lifetime impressions before the CTR is computed.
        private var lifeTimeImpsAdjustmentValues = mutableMapOf<Int, Pair<Int, Int>>() // Map<adType, Pair<adjustedValue, AdjustedLifeTimeValue>>

        private suspend fun calculateAdjustmentValueForAdType(adType: Int, client: HistoricClient){
            // Together with the 28-day value, this bounds a window from midnight 28 days back to
            // midnight one day back.
            val tMinus1DayStartTimeLocal = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
            val tMinus28DaysStartTimeLocal = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(28)
            val calenderDay = AdmonMediation.getInstance().featureController.historicClient.getCalenderDayForUser()

            val imps26To2DaysBefore = client.getImpsCountLastNDays(adType,
                tMinus28DaysStartTimeLocal,
                tMinus1DayStartTimeLocal)
            val todayMidNightTimeLocal = MediationUtil.getTodayMidNightTimeStampLocalMs()
            val todayMidNightTimeStampLocal = MediationUtil.getTodayMidNightTimeStampLocalMs()
            val impsCountToday = client.getImpsCountLastNDays(adType, todayMidNightTimeLocal, todayMidNightTimeStampLocal)
            // Past day 28 the window total is scaled to the user's age, e.g. 270 impressions on
            // calendar day 41 gives 270 / 27 * 40 = 400.
            var adjustedValue =
                if (calenderDay <= 28)
                    imps26To2DaysBefore
                else
                    (imps26To2DaysBefore.toDouble() / 27 * (calenderDay - 1)).roundToInt()

            adjustedValue += impsCountToday
            // The second value keeps the unscaled window total plus today's count.
            lifeTimeImpsAdjustmentValues[adType] = Pair(adjustedValue, imps26To2DaysBefore + impsCountToday)
        }

        suspend fun calculateInitialAdjustmentValues(client: HistoricClient, settings: Settings){
            try{
                // The flag is written before the computation, so the adjustment is computed at
                // most once per Settings store, and later runs only load the saved JSON.
                val adjustmentFlag = settings.getStringOrNull("IADS_INMOBI_ADJUSTMENT_FLAG_v2")
                if (adjustmentFlag != null) {
                    val impsAdjustmentOldValues = settings.getStringOrNull("IADS_INMOBI_ADJUSTMENT_VALUES")
                    if (impsAdjustmentOldValues != null){
                        // The decoded map replaces the companion map as a whole. If no values were
                        // saved, it stays as it was.
                        lifeTimeImpsAdjustmentValues = Json.decodeFromString<MutableMap<Int, Pair<Int, Int>>>(impsAdjustmentOldValues)
                    }
                } else{
                    settings.putString("IADS_INMOBI_ADJUSTMENT_FLAG_v2", "1")
                    calculateAdjustmentValueForAdType(2, client)
                    calculateAdjustmentValueForAdType(1, client)
                    calculateAdjustmentValueForAdType(3, client)
                    settings.putString("IADS_INMOBI_ADJUSTMENT_VALUES", Json.encodeToString(lifeTimeImpsAdjustmentValues as Map<Int, Pair<Int, Int>>))
                }
                Logger.d("mediation log: adsSdk: iads: inmobi: lifeTimeAdjusted Values: ${lifeTimeImpsAdjustmentValues}")


            } catch (e: Exception){
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

    }

    private suspend fun calculateCtrForAdType(adType: Int): String{
        // Returns empty when the client has no lifetime data for this ad type.
        val data = historicClient.getLifetimeImpsClickForAdType(adType) ?: return ""
        val adProviderThresholdCount = if (adType != 2) 10 else 50
        // Example: with 120 lifetime impressions, an adjustment of 20 and 3 clicks, the count is
        // 100, which meets the threshold and gives "3.0".
        val lifeTimeImpressionsCount = data.first - (lifeTimeImpsAdjustmentValues[adType]?.second ?: 0) // Life Time Impressions Count
        if (lifeTimeImpressionsCount < adProviderThresholdCount){ // If sample size is less then threshold, don't calculate CTR
            return ""
        }
        // scaled to a percentage and capped at 100
        return min(data.second.toDouble()/lifeTimeImpressionsCount.toDouble() * 100, 100.0).toString()
    }

    /**
     * Averages the first n entries. Example: a list of 7 values gives an empty string for n = 10
     * and a value for n = 1 and n = 5.
     */
    private fun getAverageOfFirstNValues(list: List<Double>, n: Int): String{
        if (list.size < n)
            return ""
        var sum = 0.0
        for (i in 0 until n)
            sum += list[i]
        return (sum / n).toNonScientificString()
    }

    /**
     * Each slot of the array is empty when the client returns fewer values than that slot needs.
     */
    private suspend fun getAverageRevenueForAdType(adType: Int): Array<String>{
        val data = historicClient.getRevenueLatestNImps(adType, count = 10)
        return arrayOf(
            getAverageOfFirstNValues(data, 1),
            getAverageOfFirstNValues(data, 5),
            getAverageOfFirstNValues(data, 10)
        )
    }

    private fun getUserIAAType(totalImpressionUntilNow: Int): String{
        // Example: 12 impressions give "shark", and 26 or more give "whale".
        return when (totalImpressionUntilNow) {
            in Int.MIN_VALUE..5 -> "minnow"
            in 6..10 -> "dolphin"
            in 11..25 -> "shark"
            else -> "whale"
        }
    }

    private fun getUserIAPType(): String{
        try{
            if (!historicClient.getUserPayerStatus())
                return ""
            val totalIapRevenue =  historicClient.getTotalIapRevForUser()
            // toInt truncates, so any positive revenue below 1.0, such as 0.5, also returns empty.
            // 3.2 gives "minnow" and 7.0 gives "dolphin".
            if (totalIapRevenue.toInt() == 0)
                return ""
            return when {
                totalIapRevenue > 5.0 && totalIapRevenue <= 10.0 -> "dolphin"
                totalIapRevenue > 10.0 && totalIapRevenue <= 50.0 -> "shark"
                totalIapRevenue > 50.0 -> "whale"
                else -> "minnow"
            }
        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return ""
    }

    private fun sendNetworkTracking(){
        try {
            val imArray = mutableListOf<String>()
            for (i in 1..10)
                // If any of im1 to im10 is missing, !! throws, the catch logs it, and nothing is
                // sent.
                imArray += inmobiData["im$i"]!!

            // Fields are joined with "@", and fields such as im2 already contain "@" between their
            // ad-type parts.
            iads.sendNetworkTracking("inmobi", imArray.joinToString("@"))
        } catch (e: Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    suspend fun calculateData(sdkKey: String){
        try{
            Logger.d("mediation log: adsSdk: iads: Inmobi: Calculating data.")
            // Assigning data
            // im1
            inmobiData["im1"] = if (historicClient.getUserPayerStatus()) "1" else "0"

            // im2,im3,im4
            val bannerRevenue = getAverageRevenueForAdType(2)
            val interstitialRevenue = getAverageRevenueForAdType(1)
            val rewardedRevenue = getAverageRevenueForAdType(3)
            inmobiData["im2"] = "${bannerRevenue[0]}@${interstitialRevenue[0]}@${rewardedRevenue[0]}"
            inmobiData["im3"] = "${bannerRevenue[1]}@${interstitialRevenue[1]}@${rewardedRevenue[1]}"
            inmobiData["im4"] = "${bannerRevenue[2]}@${interstitialRevenue[2]}@${rewardedRevenue[2]}"

            // im5
            val userType = AdmonMediation.getInstance().admonConfig.userInstallSource.lowercase()
            // Any install source other than "organic", whatever its case, counts as paid.
            inmobiData["im5"] = if (userType == "organic") "organic" else "paid"

            // im6
            val bannerImps = historicClient.getImpsCountForPlacement(2)
            // Placements 1 and 5 are counted together as interstitial.
            val interImps =
                historicClient.getImpsCountForPlacement(1) + historicClient.getImpsCountForPlacement(
                    5)
            val nativeImps = historicClient.getImpsCountForPlacement(3)
            inmobiData["im6"] = "$bannerImps@$interImps@$nativeImps"

            // im7
            val lifeTimeBannerImps =
                (lifeTimeImpsAdjustmentValues[2]?.first ?: 0) + historicClient.getLifetimeImpsCountForPlacement(
                    2)
            val lifeTimeInterImps =
                (lifeTimeImpsAdjustmentValues[1]?.first ?: 0) + historicClient.getLifetimeImpsCountForPlacement(
                    1) + historicClient.getLifetimeImpsCountForPlacement(5)
            val lifeTimeNativeImps =
                (lifeTimeImpsAdjustmentValues[3]?.first ?: 0) + historicClient.getLifetimeImpsCountForPlacement(
                    3)
            inmobiData["im7"] = "$lifeTimeBannerImps@$lifeTimeInterImps@$lifeTimeNativeImps"


            // im8
            val bannerCtr = calculateCtrForAdType(2)
            val interCtr = calculateCtrForAdType(1)
            val nativeCtr = calculateCtrForAdType(3)
            inmobiData["im8"] = "$bannerCtr@$interCtr@$nativeCtr"

            // im9
            inmobiData["im9"] = getUserIAPType()

            // im10
            inmobiData["im10"] = getUserIAAType(lifeTimeInterImps + lifeTimeNativeImps)
            Logger.d("mediation log: adsSdk: iads: Inmobi: Calculated data for inmobi : $inmobiData")
            // Tracking is sent before the SDK call, and both read the same completed map.
            sendNetworkTracking()
            setDataToInmobiSdk(inmobiData, sdkKey)
        } catch (e: Exception){
            Logger.e("mediation log: adsSdk: Inmobi: calculateData: Exception: ", e)
        }
    }
}
