/*
 * Keeps a registry of rewarded audio ad units, keyed by name and by ad unit id, and gets each unit
 * its first ad request once its mediation source is initialized. initAdUnit checks the name,
 * builds an AdUnitAudio and records it in both maps. It then either sends the request at once, if
 * the source is already initialized, or starts the source and waits up to timeToInitialize
 * seconds. When that wait ends, the unit is either requested or parked in pendingLoadAdUnits.
 * onSdkInitialized cuts the wait short and drains parked units for that source, and
 * mediationInitReceived records which sources have reported so that a repeated report does
 * nothing.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Collections

class AudioAdRewardedModel{

    /**
     * Maps ad unit id to name, so getAdUnitForAdUnitId resolves id, then name, then unit. Only
     * updateNameToAdUnitMap writes to it.
     */
    private val _adUnitIdToNameMap = HashMap<String ,String >()
    private val _nameToAdUnitMap = HashMap<String, AdUnitAudio>()
    /**
     * Holds names whose source was not ready when their wait ended. Its monitor also guards
     * mediationInitReceived, so both lists change together.
     */
    private val pendingLoadAdUnits = Collections.synchronizedList(mutableListOf<String>())

    // Track which mediation sources have received init dispatcher
    private val mediationInitReceived = mutableListOf<Int>()

    // Mutex and state for rewarded audio ad initialization
    val initializationLock = Mutex()

    /**
     * The source that the current initWaitJob waits on; -1 means none. onSdkInitialized cancels
     * the job only when the reported source matches this value.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1
    /**
     * Only one wait job is tracked at a time, and each initAdUnit call that waits replaces it.
     */
    @Volatile
    private var initWaitJob: Job? = null

    fun initialize() {
        Logger.d("mediation log: adsSdk: audioads: Audio Ad Rewarded Model is initialized")
    }

    /**
     * Marks the source under the pendingLoadAdUnits monitor, so a second report for the same
     * source returns here without work. It then sends a request, off the caller's thread, for each
     * parked unit of this source and leaves units of other sources parked.
     */
    private fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            // Check if we have already received init for this mediation source
            synchronized(pendingLoadAdUnits) {
                if (mediationSource in mediationInitReceived) {
                    return
                }

                mediationInitReceived.add(mediationSource)
            }

            if (pendingLoadAdUnits.isNotEmpty()) {
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        // Iterates over a snapshot because the loop removes entries, and removing
                        // from the list it is walking would break iteration.
                        val adUnitsToLoad = pendingLoadAdUnits.toMutableList()

                        adUnitsToLoad.forEach { adUnitName ->
                            val adUnit =
                                AdmonMediation.getInstance().decisionMakerInstance!!
                                    .getAdUnitForAdUnitName(adUnitName)

                            // An unknown name yields null, which never equals a source number, so
                            // that name stays parked.
                            if (adUnit?.mediationSource == mediationSource) {
                                // Remove from pending list
                                pendingLoadAdUnits.remove(adUnitName)

                                // Now actually load the ad
                                AdmonMediation.getInstance().decisionMakerInstance!!.sendRequestForAdUnit(
                                    adUnitName,
                                    "initial_request"
                                )
                            }
                        }
                    }catch (e: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(e)
                    }
                }
            }
        }catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Returns null when the id has no name, or when the lookup throws, after the exception is
     * logged.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            adUnitName?.let {
                return getAdUnitForName(adUnitName)
            }
        }catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return null
    }

    /**
     * A null or unregistered name gives null.
     */
    fun getAdUnitForName(adUnitName: String?): AdUnitAudio? {
        if (adUnitName !in _nameToAdUnitMap) {
            return null
        } else {
            return _nameToAdUnitMap[adUnitName]
        }
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (adUnitId !in _adUnitIdToNameMap) {
            return null
        }
        return _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns a new map, so callers can iterate it while the model keeps changing; the AdUnitAudio
     * objects are the same instances, not copies.
     */
    fun getNameToAdUnitMap(): HashMap<String,AdUnitAudio> {
        val adUnitsCopy = HashMap<String, AdUnitAudio>()
        for (key: String in _nameToAdUnitMap.keys){
            val adUnit = _nameToAdUnitMap[key]
            adUnit?.let {
                adUnitsCopy[key] = adUnit
            }
        }
        return  adUnitsCopy
    }

    /**
     * Helper function to update both name-to-adUnit and adUnitId-to-name maps
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
        // If two names share an adUnitId, the later call overwrites the id entry, and id lookups
        // then return the later name.
        _nameToAdUnitMap[adUnitName] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    /**
     * Initialize a specific rewarded audio ad unit.
     * Builds ad unit info, adds it to the maps and requests an ad once its mediation source is initialized.
     */
    fun initAdUnit(adUnitName: String,timeToInitialize:Int): Boolean {
        // runBlocking holds the calling thread until the mutex is free and, on the wait path,
        // until the wait job ends. The call can therefore block for about timeToInitialize
        // seconds. The mutex lets only one initAdUnit run at a time.
        val result = runBlocking {
        initializationLock.withLock {

            Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitName = $adUnitName")

            // Check if ad unit already exists
            if (_nameToAdUnitMap.containsKey(adUnitName)) {
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit already initialized returning")
                // A name that is already registered is not rebuilt and not requested again.
                return@withLock false
            }

            // A name that lacks the substring "RA" is rejected before any lookup.
            if (!adUnitName.contains("RA")){
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit doesn't contains RA returning")
                return@withLock false
            }

            val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)

            Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitId = $adUnitId")

            if (adUnitId.isEmpty()){
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitId is Empty so returning")
                return@withLock false
            }


            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)

            // Both -1 and 5 are rejected here, before either map gets an entry.
            if (mediationSource == -1 || mediationSource == 5) {
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediationSource is -1 so returning")
                return@withLock false
            }

            val adUnitAudioAdRewarded = AdUnitAudio(
                4,
                adUnitName,
                7,
                adUnitId,
                "audioAds",
                "",
                7,
                mediationSource
            )

            Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitMap updated adUnitName = $adUnitName adUnit = $adUnitAudioAdRewarded")

            // Registration comes before any request, so a repeat initAdUnit for this name returns
            // false even if the request below fails.
            updateNameToAdUnitMap(adUnitName,adUnitAudioAdRewarded)

            if (AdmonMediation.getInstance().decisionMakerInstance!!.getInitStatusOfSource(mediationSource)){
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediation Already Init so sending request for adunit")
                // On this path, the result is whatever sendRequestForAdUnit reports.
                return@withLock AdmonMediation.getInstance().decisionMakerInstance!!
                    .sendRequestForAdUnit(adUnitName,"initial_request")
            }

            Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediation not init already")

            AdmonMediation.getInstance().decisionMakerInstance!!.initMediation(mediationSource)

            // Set up a timeout to continue with fallback after a reasonable wait time
            waitingForMediationInit = mediationSource
            // The cancelled job's finally block still runs, so its unit is still requested or
            // parked.
            initWaitJob?.cancel() // Cancel any previous wait job

            initWaitJob = CoroutineScope(Dispatchers.Default).launch {
                try {
                    // Wait for onSdkInitialized callback, but time out after timeToInitialize seconds
                    delay(timeToInitialize.toLong() * 1000)
                    Logger.d("mediation log: adsSdk: audioads: rewardedModel: wait timeout reached")
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // Job was cancelled - SDK initialized early
                    Logger.d("mediation log: adsSdk: audioads: rewardedModel: wait cancelled - SDK initialized early")
                } finally {
                    // Either timeout or cancelled
                    try {
                        // This check runs under the same monitor that checkAndLoadPendingAdUnits
                        // uses to mark a source. If the unit is parked first, the drain that
                        // follows the marking finds it. If the source is marked first,
                        // stillWaiting is false and the unit is requested here. Either way, the
                        // unit is not left parked.
                        val addedToPending = synchronized(pendingLoadAdUnits) {
                            val stillWaiting = !AdmonMediation.getInstance().decisionMakerInstance!!.getInitStatusOfSource(mediationSource) &&
                                mediationSource !in mediationInitReceived
                            if (stillWaiting) {
                                // SDK still not initialized, add to pending
                                pendingLoadAdUnits.add(adUnitName)
                            }
                            stillWaiting
                        }
                        if (!addedToPending) {
                            // SDK initialized (either quickly or we missed it), proceed with load
                            AdmonMediation.getInstance().decisionMakerInstance!!.sendRequestForAdUnit(
                                adUnitName,
                                "initial_request"
                            )
                        }
                    } catch (e: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(e)
                    }
                }
            }
            // Waiting here keeps the mutex held until the unit is requested or parked, so a cancel
            // from onSdkInitialized lets the call return early.
            initWaitJob?.join()
            // True means the wait path finished; it does not mean an ad was loaded.
            true
        }}
        return result
    }

    fun onSdkInitialized(mediationSource: Int) {
        runBlocking {
        // Cancel the wait timeout coroutine since SDK initialized early
        if (mediationSource == waitingForMediationInit) {
            // Cancelling wakes the delay early. If the finally block runs before the source is
            // marked below, the unit is parked and then picked up by the drain.
            initWaitJob?.cancel()
            initWaitJob = null
            // Resetting to -1 keeps a later report for the same source from cancelling a wait set
            // up for another source.
            waitingForMediationInit = -1
        }
        // Check and load any pending ad units for this mediation source
        checkAndLoadPendingAdUnits(mediationSource)
    }
    }

}
