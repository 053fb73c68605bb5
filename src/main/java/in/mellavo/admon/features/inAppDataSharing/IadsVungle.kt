/*
 * Builds seven string values, vn1 to vn7, from payer and subscriber status, PLTV and in-app
 * revenue over recent windows, and total revenue. It then reports them joined with "@" through
 * iads.sendNetworkTracking and passes them to the Vungle SDK with the caller's key list. The vn7
 * total is shifted by a pair held in the companion object and shared by every instance.
 * calculateInitialAdjustmentValues computes that pair once, stores it in Settings and reloads it
 * on later runs, so it must run before calculateData or vn7 goes unadjusted.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IadsVungle(private val iads: IadsModel, private val historicClient: HistoricClient) {

    /**
     * Refilled on each calculateData call; keys are overwritten rather than cleared, and
     * sendNetworkTracking reads them.
     */
    private val vungleData = mutableMapOf<String, String>()

    suspend fun calculateData(vungleKeys: String) {
        try {
            Logger.d("mediation log: adsSdk: iads: Vungle: Calculating data.")
            //Vungle cumulative.
            vungleData["vn1"] = if (historicClient.getUserPayerStatus()) "1" else "0"
            vungleData["vn2"] = if (historicClient.getUserSubscriptionStatus()) "1" else "0"
            vungleData["vn3"] = MediationUtil.toNonScientificString(iads.getLastNDaysPLTV(7).toDouble())
            vungleData["vn4"] = MediationUtil.toNonScientificString(iads.getLastNDaysPLTV(27).toDouble())
            vungleData["vn5"] = MediationUtil.toNonScientificString(iads.getLastNDaysIapRevenue(7))
            vungleData["vn6"] = MediationUtil.toNonScientificString(iads.getLastNDaysIapRevenue(30))
            var totalRev = historicClient.getTotalRevForUser().toDouble()
            // Adds the adjusted lifetime ad earnings and removes the 28-day ad revenue they came
            // from: a total of 1000 with the pair (560, 270) gives 1290. A null pair leaves the
            // total unchanged.
            lifeTimeEarningsAdjustmentValues?.let {
                totalRev = totalRev + it.first - it.second
            }
            vungleData["vn7"] = MediationUtil.toNonScientificString(totalRev)
            Logger.d("mediation log: adsSdk: iads: Vungle: data calculated : $vungleData")
            // sendNetworkTracking catches its own errors, so a failed report still lets the SDK
            // call run.
            sendNetworkTracking()
            setDataToVungleSdk(vungleData, vungleKeys)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    private fun sendNetworkTracking() {
        try {
            val vungleAdvataise = arrayListOf<String>()
            for (i in 1..7) {
                // Needs all of vn1 to vn7; a missing key throws and no tracking is sent.
                vungleAdvataise.add(vungleData["vn$i"]!!)
            }
            iads.sendNetworkTracking("vungle", vungleAdvataise.joinToString("@"))
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    companion object {
        // Adjusted lifetime ad earnings and the last days' ad revenue they were derived from.
        private var lifeTimeEarningsAdjustmentValues: Pair<Double, Double>? = null
        suspend fun calculateInitialAdjustmentValues(client: HistoricClient, settings: Settings) {
            try {
                val adjustmentAlreadyCalculated =
                    settings.getStringOrNull("IADS_VUNGLE_ADJUSTMENT_FLAG_v2")
                // The flag is written before the calculation, so every later run only reads the
                // stored values.
                if (adjustmentAlreadyCalculated == null) {
                    settings.putString("IADS_VUNGLE_ADJUSTMENT_FLAG_v2", "1")
                    // do the calculation for the first time
                    val day1 = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
                    val day28 = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(28)
                    val gran = AdmonMediation.instance.featureController.historicClient.getCalenderDayForUser()
                    val last28DaysAdRev = client.getAdRevenueLastNDays(day28, day1).toDouble()
                    lifeTimeEarningsAdjustmentValues =
                        Pair(if (gran > 28) last28DaysAdRev / 27 * gran else last28DaysAdRev, last28DaysAdRev)
                    settings.putString(
                        "IADS_VUNGLE_ADJUSTMENT_VALUES",
                        Json.encodeToString(lifeTimeEarningsAdjustmentValues)
                    )
                } else {
                    // read the saved value from settings
                    val adjustmentValueString =
                        settings.getStringOrNull("IADS_VUNGLE_ADJUSTMENT_VALUES")
                    // If no values were stored, the pair stays null and no adjustment applies.
                    if (adjustmentValueString != null) {
                        lifeTimeEarningsAdjustmentValues =
                            Json.decodeFromString<Pair<Double, Double>?>(adjustmentValueString)
                    }
                }
                Logger.d("mediation log: adsSdk: iads: vungle: lifeTimeAdjusted Values: $lifeTimeEarningsAdjustmentValues")
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }
    }
}
