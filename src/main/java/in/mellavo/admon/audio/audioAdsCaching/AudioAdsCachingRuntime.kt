/*
 * Parses audio caching settings from sets separated by '#'. Each set is a ':'-separated record of
 * at least seven fields, and each field is an '_'-separated list. loadRuntimes keeps the first set
 * whose variant list contains the user's "admon_audio_psg" experiment variant, stores its fields
 * and returns true. AudioAdsCaching then reads the stored values through the getters. Fields 3 to
 * 5 hold one value per payer status, and the user's status picks which one is used.
 */
package `in`.mellavo.admon.audio.audioAdsCaching

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AudioAdsCachingRuntime {
    private var eligibleVariants: List<Int> = listOf()
    var soundLimitForSkippable: List<Int> = listOf()
        private set
    /**
     * -1 stays in place unless a set is accepted, and AudioAdsCaching reads -1 as a threshold that
     * is never reached.
     */
    private var skippableMinDiff: Int = -1
    private var rewardedInAudioMinDiff: Int = -1
    private var rewardedMultiplier: Double = 1.0
    var eligibleAudioPlacements: List<String> = listOf()
        private set
    private var soundLimitForRewardedAd: List<Int> = listOf()

    val skippableMinDiffRuntime: Int get() = skippableMinDiff
    val rewardedInSkippableMinDiffRuntime: Int get() = rewardedInAudioMinDiff
    val rewardedMultiplierRuntime: Double get() = rewardedMultiplier
    val soundLimitForRewarded: List<Int> get() = soundLimitForRewardedAd

    fun loadRuntimes(runtimeString: String): Boolean {
        var payerIndex = 0
        Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: runtimeString = $runtimeString")

        if (!MediationUtil.isStringValid(runtimeString)) {
            Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: string not valid runtimeString = $runtimeString")
            return false
        }

        try {
            // Sets are tried in order, and the first one that matches wins.
            val runtimes = runtimeString.split("#")
            for (s in runtimes) {
                if (!MediationUtil.isStringValid(runtimeString)) continue

                val runtimeData = s.split(":")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: runtimeData = $runtimeData")

                // Records with fewer than seven fields are skipped, and fields past the seventh
                // are ignored.
                if (runtimeData.size < 7) continue

                // per-user values come as payer_nonPayer pairs
                payerIndex = if (AdmonMediation.getInstance().featureController.historicClient.getUserPayerStatus() == false) 1 else 0
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: payerStatus = ${AdmonMediation.getInstance().featureController.historicClient.getUserPayerStatus()}")

                // eligibleVariants is overwritten even when this set is then skipped. A value that
                // is not an integer throws, which the catch below handles.
                eligibleVariants = runtimeData[0].split("_").map { it.toInt() }
                val variant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_audio_psg")
                if (!eligibleVariants.contains(variant)) continue

                eligibleAudioPlacements = runtimeData[1].split("_")
                if (eligibleAudioPlacements.isEmpty()) return false

                soundLimitForSkippable = runtimeData[2].split("_").map { it.toInt() }
                // Example: "3_7" gives 3 for a payer and 7 otherwise. A single value "3" for a
                // non-payer throws an IndexOutOfBoundsException, which is caught below and returns
                // false.
                skippableMinDiff = runtimeData[3].split("_").map { it.toInt() }[payerIndex]
                rewardedInAudioMinDiff = runtimeData[4].split("_").map { it.toInt() }[payerIndex]
                rewardedMultiplier = runtimeData[5].split("_").map { it.toDouble() }[payerIndex]
                soundLimitForRewardedAd = runtimeData[6].split("_").map { it.toInt() }

                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: eligibleVariants = $eligibleVariants")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: eligibleAudioPlacements = $eligibleAudioPlacements")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: soundLimitForSkippable = $soundLimitForSkippable")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: skippableMinDiff = $skippableMinDiff")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: rewardedInSkippableMinDiff = $rewardedInAudioMinDiff")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: rewardedMultiplier = $rewardedMultiplier")
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: soundLimitForRewardedAd = $soundLimitForRewardedAd")
                return true
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: error in runtime loaded error = $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }
}
