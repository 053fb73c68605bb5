/*
 * Turns on an audio ad caching feature only when a config feature flag is set, reads its settings
 * from two runtime config strings joined by '#', and decides which audio placements the current
 * user may use. initialize must run first, because it creates the AudioAdsCachingRuntime that the
 * getters and updateAudioAdsEligibility reach through !!. updateAudioAdsEligibility compares the
 * user's calendar day with the runtime's two day thresholds and sets two flags.
 * filterEligibleAudioPlacements reads those flags and appends placements to a shared list, exposed
 * read-only as eligibleAdUnits.
 */
package `in`.mellavo.admon.audio.audioAdsCaching

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

object AudioAdsCaching {
    private var audioAdsCachingRuntime: AudioAdsCachingRuntime? = null
    private var isFeatureStarted = false
    private var rewardedInSkippableMinDiff = false
    private var skipableMinDiff = false
    private var eligibleAudioAdUnits: MutableList<String> = mutableListOf()
    /**
     * Returns the same list object, not a copy, so callers see placements added later.
     */
    val eligibleAdUnits: List<String> get() = eligibleAudioAdUnits

    fun getIsFeatureEnabled(): Boolean = isFeatureStarted

    /**
     * Throws a NullPointerException if initialize returned before creating the runtime, for
     * example when the feature flag is off.
     */
    val rewardedMultiplier: Double get() = audioAdsCachingRuntime!!.rewardedMultiplierRuntime

    /**
     * The two config values are joined with '#', and loadRuntimes splits them back into separate
     * sets that it tries in order.
     */
    val runtimeString: String get() = AdmonMediation.getInstance().admonConfig.getRuntime("admon_audio_caching_new_set1") + '#' + AdmonMediation.getInstance().admonConfig.getRuntime("admon_audio_caching_new_set2")

    val soundLimitForRewardedAds: List<Int> get() = audioAdsCachingRuntime!!.soundLimitForRewarded

    val soundLimitForSkippableAds: List<Int> get() = audioAdsCachingRuntime!!.soundLimitForSkippable

    fun disableAudioAdsCachingFeature() {
        isFeatureStarted = false
    }
    /**
     * Appends to eligibleAudioAdUnits without clearing it first. Example: given ["A_RA", "B_SK",
     * "C_SK"], with the rewarded flag true and the skippable flag false, it adds A_RA and B_SK.
     */
    fun filterEligibleAudioPlacements(audioPlacements: List<String>) {
        var isSkippableEligible = false
        for (placementName in audioPlacements) {
            val containsRA = placementName.contains("RA")
            val containsSK = placementName.contains("SK")
            // A name with both markers can't be classed as either kind, so it is dropped.
            if (containsRA && containsSK) {
                Logger.d("mediation log: adsSdk: audioads: AudioAdsCaching: invalid placement Name = $placementName")
                continue
            }
            if (containsRA && rewardedInSkippableMinDiff) {
                eligibleAudioAdUnits.add(placementName)
            }
            if (containsSK) {
                if (skipableMinDiff) {
                    eligibleAudioAdUnits.add(placementName)
                } else if (!isSkippableEligible) {
                    // before the min diff is reached only the first skippable placement is used
                    eligibleAudioAdUnits.add(placementName)
                    isSkippableEligible = true
                }
            }
        }
    }

    fun initialize() {
        Logger.d("mediation log: adsSdk: audioads:  AudioAdsCaching: initialize")
        val audioAdsCachingFeatureFlag: Boolean? = AdmonMediation.getInstance().admonConfig.featureFlags["admon_audio_ads_caching"]
        // A missing key counts the same as false.
        if (audioAdsCachingFeatureFlag == null || audioAdsCachingFeatureFlag == false) {
            Logger.d("mediation log: adsSdk: audioads: AudioAdsCaching: audio ads feature flag is turned off")
            return
        }
        val runtimeString = runtimeString
        audioAdsCachingRuntime = AudioAdsCachingRuntime()
        Logger.d("mediation log: adsSdk: audioads:  AudioAdsCaching: runtimeString = $runtimeString")
        // If loading fails, the runtime object stays set with its defaults, but isFeatureStarted
        // stays false.
        val isRuntimeLoaded = audioAdsCachingRuntime!!.loadRuntimes(runtimeString)
        if (!isRuntimeLoaded) {
            Logger.d("mediation log: adsSdk: audioads: AudioAdsCaching: runtime are not loaded properly so returning")
            return
        }
        // This is set before updateAudioAdsEligibility, which needs the runtime created above.
        isFeatureStarted = true
        updateAudioAdsEligibility()
    }

    fun updateAudioAdsEligibility() {
        val hypCalendarDay: Int = AdmonMediation.getInstance().featureController.historicClient.getCalenderDayForUser()
        // -1 means the threshold is switched off. Example: with a threshold of 3, day 5 gives true
        // and day 2 gives false.
        skipableMinDiff = if (audioAdsCachingRuntime!!.skippableMinDiffRuntime != -1) {
            hypCalendarDay >= audioAdsCachingRuntime!!.skippableMinDiffRuntime
        } else {
            false
        }
        rewardedInSkippableMinDiff = if (audioAdsCachingRuntime!!.rewardedInSkippableMinDiffRuntime != -1) {
            hypCalendarDay >= audioAdsCachingRuntime!!.rewardedInSkippableMinDiffRuntime
        } else {
            false
        }
        // Must follow both flag updates, because the filter reads them.
        filterEligibleAudioPlacements(audioAdsCachingRuntime!!.eligibleAudioPlacements)
        Logger.d("mediation log: adsSdk: audioads: AudioAdsCaching: userCalendarDay  = $hypCalendarDay")
        Logger.d("mediation log: adsSdk: audioads: AudioAdsCaching: skipableMinDiff = $skipableMinDiff")
        Logger.d("mediation log: adsSdk: audioads: AudioAdsCaching: rewardedInSkippableMinDiff = $rewardedInSkippableMinDiff")
    }
}
