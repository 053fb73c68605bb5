/*
 * Decides whether the letter reveal v2 feature is enabled for this user and reports the result to
 * the game. initialize is the entry point: it stores the HistoricClient, stops early on a missing
 * or false feature flag or on experiment variant 0, and picks a runtime key by variant and
 * platform. The key goes into a new W2eLetterRevealV2Model. Only when its runtimes load does it
 * run the eligibility check and send a JSON payload from a background coroutine. The other two
 * methods dereference the model with !!, so they depend on initialize having set it first.
 */
package `in`.mellavo.admon.features.w2eLetterRevealV2

import `in`.mellavo.admon.AdmonMediation.Companion.instance
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class W2eLetterRevealV2 {
    /**
     * Set at the start of initialize and read with !! in checkFeatureEligibility.
     */
    private var historicClient: HistoricClient? = null
    private var w2eLetterRevealV2Model: W2eLetterRevealV2Model? = null

    private suspend fun checkFeatureEligibility(): Boolean {
        val dateCount = instance.featureController.historicClient.getCalenderDayForUser()
        if (w2eLetterRevealV2Model!!.w2eLetterRevealV2Runtimes == null) {
            return false
        }
        val minDiff = w2eLetterRevealV2Model!!.w2eLetterRevealV2Runtimes!!.minDiff
        // A minDiff of -1 turns the feature off, and otherwise the user needs at least minDiff
        // calendar days.
        if (minDiff == -1 || dateCount < minDiff) {
            return false
        }

        // The window runs from midnight seven days back to midnight yesterday, so today is never
        // counted.
        val d1ts = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
        val d7ts = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7)
        val dauDaysLast7Days = historicClient!!.getDauDaysLastNDays(d7ts, d1ts)
        val walletBalanceSumLast7Days =
            historicClient!!.getWalletBalanceSumLastNDays(d7ts, d1ts)
        Logger.d("mediation log: adsSdk: dau and wallet balance sum $dauDaysLast7Days $walletBalanceSumLast7Days")

        val walletBalanceCap = w2eLetterRevealV2Model!!.w2eLetterRevealV2Runtimes!!.walletBalanceCap
        // Average wallet balance per active day over the last week
        val walletBalanceMean =
            if (dauDaysLast7Days > 0) (walletBalanceSumLast7Days.toDouble() / dauDaysLast7Days) else 0.0
        // A cap of -1 means no cap. For example, a sum of 700 over 5 active days gives a mean of
        // 140, which fails a cap of 100.
        if (walletBalanceCap != -1 && walletBalanceMean > walletBalanceCap) {
            return false
        }
        return true
    }

    private fun sendDataToGame(isFeatureEnabled: Boolean) {
        CoroutineManager.launchDefault {
            try {
                val resultJson = buildJsonObject {
                    // The "fe" key is always sent. The model's entries are merged only when the
                    // feature is enabled, and a model key named "fe" would replace this value.
                    put("fe", JsonPrimitive(isFeatureEnabled))
                    if (isFeatureEnabled) {
                        w2eLetterRevealV2Model!!.getJsonObject()?.let { mapData ->
                            mapData.forEach {
                                put(it.key, it.value)
                            }
                        }
                    }
                }
                val data = Json.encodeToString(resultJson)
                instance.admonConfig.makeGameCall(
                    "mediationObj",
                    "updateW2eLetterRevealV2Values",
                    data
                )
            } catch (e: Exception) {
                // Failures while building the payload or making the game call are logged and not
                // rethrown.
                instance.admonConfig.logException(e)
            }
        }
    }

    suspend fun initialize(historicClient: HistoricClient) {
        this.historicClient = historicClient
        val featureFlagValue = instance.admonConfig.featureFlags["w2elrv2"]
        // A missing flag counts the same as false.
        if (featureFlagValue != true) {
            Logger.d("mediation log: adsSdk: w2eLetterRevealV2: Feature not enabled in game")
            return
        }

        val variant = instance.admonConfig.getExperimentVariant("w2e_letter_reveal_v2")
        if (variant == 0) {
            Logger.d("mediation log: adsSdk: w2eLetterRevealV2: Feature in control")
            return
        }

        val runtime = when (variant) {
            1 -> instance.admonConfig.getRuntime(
                if (instance.currentPlatform == "Android") "w2e_letter_reveal2_var1" else "w2e_letter_reveal2_ios_var1"
            )
            2 -> instance.admonConfig.getRuntime(
                if (instance.currentPlatform == "Android") "w2e_letter_reveal2_var2" else "w2e_letter_reveal2_ios_var2"
            )
            3 -> instance.admonConfig.getRuntime(
                if (instance.currentPlatform == "Android") "w2e_letter_reveal2_var3" else "w2e_letter_reveal2_ios_var3"
            )
            else -> ""
        }

        w2eLetterRevealV2Model = W2eLetterRevealV2Model(historicClient)
        val runtimeLoaded = w2eLetterRevealV2Model!!.loadRuntimes(runtime)
        if (runtimeLoaded) {
            // The result is sent even when it is false, so the game is told the feature is off.
            sendDataToGame(checkFeatureEligibility())
        } else {
            Logger.d("mediation log: adsSdk: w2eLetterRevealV2: Runtimes not parsed correctly")
        }
    }
}
