/*
 * Starts and ranks cached audio ads. initialize reads the eligible ad unit names from
 * AudioAdsCaching and hands them to initializeAdUnits, which starts each one in turn on a
 * background coroutine, choosing the rewarded or skippable model by whether the name contains "RA"
 * or "SK". Ranking methods keep only units the decision maker reports as loaded and order them by
 * CPM, with rewarded CPM scaled by AudioAdsCaching.rewardedMultiplier. isAnyAdAvailable and
 * showAnyAdAvailable use that ranking, and the first also applies the device-volume check from
 * isSoundCheckPassed. All state except isInitialized lives in AudioAdsCaching and in the mediation
 * singleton.
 */
package `in`.mellavo.admon.audio

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioController {
    /**
     * Becomes true only after initialize has launched the background work, so later calls return
     * at once even though the ad units may still be starting.
     */
    var isInitialized = false
    fun initialize() {
        if (isInitialized)
            return

        Logger.d("mediation log: adsSdk: audioads:  audioController: controller initialize")
        val eligibleAdUnits = AudioAdsCaching.eligibleAdUnits
        // eligibleAdUnits has already been read into a local above, so the list passed on is the
        // one seen before this load.
        AudioInfra.loadJsonAdUnits()

        Logger.d("mediation log: adsSdk: audioads:  eligibleAdUnits to init = ${eligibleAdUnits}")

        // seconds to wait between ad unit initializations
        initializeAdUnits(eligibleAdUnits, 15)

        isInitialized = true
    }

    /**
     * Returns as soon as the coroutine is launched, so callers do not wait for any ad unit. An
     * empty list turns off the whole audio caching feature instead of launching anything.
     */
    fun initializeAdUnits(adUnitsToInitialize: List<String>, timeToInitialize: Int) {
        Logger.d("mediation log: adsSdk: audioads:  audioController: initializing adUnits")

        if (adUnitsToInitialize.size == 0) {
            Logger.d("mediation log: adsSdk: audioads:  audioController: adUnitsToInitialize is empty")
            Logger.d("mediation log: adsSdk: audioads: ")
            AudioAdsCaching.disableAudioAdsCachingFeature()
            return
        }
        Logger.d("mediation log: adsSdk: audioads:  audioController: starting adunit initialization")
        // A fresh scope is made per call and is not kept, so nothing here can cancel the loop
        // later. SupervisorJob stops one failed child from cancelling siblings in the same scope.
        val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        scope.launch {
            for ((index, adUnitName) in adUnitsToInitialize.withIndex()) {
                Logger.d("mediation log: adsSdk: audioads: audioController: Initializing adUnit: ${adUnitName}")
                // The first unit skips the memory wait. Example with three units and 15 seconds:
                // unit 0 starts at once, and every later unit first waits for enough memory,
                // polling every 15 seconds.
                if (index != 0) {
                    Logger.d("mediation log: adsSdk: audioads: audioController: memory check")
                    waitForMinMemoryAvailable(timeToInitialize, adUnitName)
                }
                var initStatus = false
                if (adUnitName.contains("RA")) {
                    Logger.d("mediation log: adsSdk: audioads: audioController: adUnit contains RA so going for rewarded model to init adunit")
                    initStatus = AdmonMediation.getInstance().getDecisionMakerInstance()!!.getAudioAdRewardedModel()
                        .initAdUnit(adUnitName, timeToInitialize)
                }
                // This is a separate if, not an else, so a name holding both tags is started by
                // both models and only the skippable result is kept in initStatus.
                if (adUnitName.contains("SK")) {
                    Logger.d("mediation log: adsSdk: audioads: audioController: adUnit contains SK so going for skippable model to init adunit")
                    initStatus = AdmonMediation.getInstance().getDecisionMakerInstance()!!.getAudioAdSkippableModel()
                        .initAdUnit(adUnitName, timeToInitialize)
                }
                Logger.d("mediation log: adsSdk: audioads: audioController: initStatus = ${initStatus}")

                // The pause comes only after a success, so a failed or untagged unit lets the next
                // one start without the extra wait.
                if (initStatus) {
                    delay((timeToInitialize) * 1000L)
                }

            }
        }
    }

    /**
     * Only mediation sources 2 and 7 have limits, so any other source, or a name without "RA" or
     * "SK", leaves soundLimit null and fails the check.
     */
    fun isSoundCheckPassed(adUnit: AdUnit): Boolean {
        var soundLimit: Int? = null
        val deviceVolume = AdmonMediation.getInstance().getAdmonConfig().deviceVolumePercentage.toInt()
        var source = adUnit.mediationSource
        var adName = adUnit.name
        Logger.d("mediation log: adsSdk: audioads: source = ${source}")
        Logger.d("mediation log: adsSdk: audioads: adName${adName}")
        // sound limit lists hold one entry per mediation source: index 0 for source 2, index 1 for source 7
        when (source) {
            2 -> {
                if (adName.contains("RA")) {
                    soundLimit = AudioAdsCaching.soundLimitForRewardedAds[0]
                } else if (adName.contains("SK")) {
                    soundLimit = AudioAdsCaching.soundLimitForSkippableAds[0]
                }
            }
            7 -> {
                if (adName.contains("RA")) {
                    soundLimit = AudioAdsCaching.soundLimitForRewardedAds[1]
                } else if (adName.contains("SK")) {
                    soundLimit = AudioAdsCaching.soundLimitForSkippableAds[1]
                }
            }
        }
        Logger.d("mediation log: adsSdk: audioads: device volume = ${deviceVolume}")
        Logger.d("mediation log: adsSdk: audioads: soundLimit required = ${soundLimit}")
        // The volume must be strictly above the limit. Example: with volume 50 and limit 50 this
        // returns false, and with 51 it returns true.
        if (soundLimit != null && deviceVolume > soundLimit!!.toInt()) {
            return true
        }
        return false
    }

    fun getSortedAdUnitNames(): MutableList<String> {
        var eligibleAdUnitNames = AudioAdsCaching.eligibleAdUnits.toMutableList()
        Logger.d("mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames eligibleAdUnitNames = ${eligibleAdUnitNames}")
        // Drops every unit the network has not loaded, so the list may come back empty.
        eligibleAdUnitNames.removeAll {
            !AdmonMediation.getInstance().getDecisionMakerInstance()!!.getIsAdUnitLoadedOnNetwork(it)
        }

        Logger.d("mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames eligibleAdUnitNames 2 = ${eligibleAdUnitNames}")
        Logger.d("mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames rewarded Multiplier = ${AudioAdsCaching.rewardedMultiplier}")

        if (eligibleAdUnitNames.size > 1) {
            // The tag match here ignores case, unlike the other checks in this class. Example: an
            // RA unit with CPM 2.0 and a multiplier of 1.5 scores 3.0 and sorts ahead of an SK
            // unit at 2.5. The sort is stable, so equal scores keep their eligible-list order.
            eligibleAdUnitNames.sortByDescending { adUnitName ->
                val adUnit = AdmonMediation.getInstance().getDecisionMakerInstance()!!.getAdUnitForAdUnitName(adUnitName)
                when {
                    adUnitName.contains("RA", ignoreCase = true) -> adUnit!!.cpm * AudioAdsCaching.rewardedMultiplier
                    adUnitName.contains("SK", ignoreCase = true) -> adUnit!!.cpm
                    else -> 0.0 // Default case
                }
            }
        }
        Logger.d("mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames eligibleAdUnitNames 3 = ${eligibleAdUnitNames}")
        return eligibleAdUnitNames
    }

    /**
     * Unlike getSortedAdUnitNames, this does not filter out unloaded units. It drops only names
     * with no AdUnit, or all names if there is no decision maker, and returns strings such as
     * "X_RA:3.0".
     */
    fun getSortedAdUnitNamesWithCpm(multiplyCpmByConst: Boolean): MutableList<String> {
        val adUnitList = AudioAdsCaching.eligibleAdUnits
        return adUnitList
            .mapNotNull { adUnitName ->
                val adUnit = AdmonMediation.getInstance().getDecisionMakerInstance()?.getAdUnitForAdUnitName(adUnitName)
                adUnit?.let {
                    val newCpm = if (multiplyCpmByConst) {
                        if (it.name.contains("RA")) it.cpm * AudioAdsCaching.rewardedMultiplier else it.cpm
                    } else {
                        it.cpm
                    }
                    Pair(adUnitName, newCpm)
                }
            }
            .sortedByDescending { it.second }
            .map { "${it.first}:${it.second}" }
            .toMutableList()
    }

    /**
     * Checks the loaded units in ranked order and stops at the first one whose volume check
     * passes.
     */
    fun isAnyAdAvailable(): Boolean {
        val sortedAdUnitNames = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) {
            return false
        }
        val decision = AdmonMediation.getInstance().getDecisionMakerInstance() ?: return false
        return sortedAdUnitNames.any { adUnitName ->
            decision.getAdUnitForAdUnitName(adUnitName)?.let { isSoundCheckPassed(it) } == true
        }
    }

    /**
     * Passes the whole ranked list and leaves the choice of unit to the decision maker. The volume
     * check is not applied here.
     */
    fun showAnyAdAvailable(): Boolean {
        val sortedAdUnitNames = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) {
            Logger.d("mediation log: adsSdk: audioads:  audioController: showAnyAdAvailable: no ad unit is available to show ad")
            return false
        }
        // 6 is the audio ad type
        return AdmonMediation.getInstance().getDecisionMakerInstance()!!.showAnyAdUnitAvailable(
            sortedAdUnitNames.toTypedArray(),
            6
        )
    }

    fun forceCloseAd() {
        Logger.d("mediation log: adsSdk: audioads:  AudioController: ForceClosead")
        AdmonMediation.getInstance().getDecisionMakerInstance()!!.forceCloseAudioAd()
    }

    /**
     * Returns only once available memory reaches 1000 for "RA" names or 500 for "SK" names, and at
     * once for names with neither tag. Until then it polls every timeToInitialize seconds.
     */
    suspend fun waitForMinMemoryAvailable(timeToInitialize: Int, adUnitName: String) {
        while (true) {
            var currMemoryAvailable = AdmonMediation.getInstance().getAdmonConfig().availableMemory
            Logger.d("mediation log: adsSdk: audioads: audioController: currMemoryAvailable  = ${currMemoryAvailable}")
            // RA is checked first, so a name with both tags must reach the 1000 threshold. The
            // loop has no limit, so it keeps polling for as long as memory stays low.
            if (adUnitName.contains("RA")) {
                if (currMemoryAvailable >= 1000L) {
                    Logger.d("mediation log: adsSdk: audioads: audioController: waitForMinMemoryAvailable adUnitContains RA and memeory >=1000 so returning")
                    return
                }
            } else if (adUnitName.contains("SK")) {
                if (currMemoryAvailable >= 500L) {
                    Logger.d("mediation log: adsSdk: audioads: audioController: waitForMinMemoryAvailable adUnitContains SK and memeory >=500 so returning")
                    return
                }
            } else {
                return
            }

            Logger.d("mediation log: adsSdk: audioads: audioController: currMemoryAvailable  is not sufficient waiting for timeToInitialize = ${timeToInitialize}")
            delay((timeToInitialize) * 1000L)
        }
    }

    fun getEligibleAdUnitNames(): String {
        // Example: units "A_RA" and "B_SK" give "A_RA:B_SK", and an empty list gives an empty
        // string.
        return AudioAdsCaching.eligibleAdUnits.joinToString(":")
    }

    /**
     * Uses a case-sensitive substring match, so "RA" selects only names that contain those capital
     * letters.
     */
    fun getEligibleAdUnitNamesOnAdType(adType: String): List<String> {
        return AudioAdsCaching.eligibleAdUnits
            .filter { it ->
                it.contains(adType)
            }
    }
}
