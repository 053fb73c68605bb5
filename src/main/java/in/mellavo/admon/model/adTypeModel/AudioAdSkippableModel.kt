/*
 * Keeps a registry of skippable audio ad units, indexed both by name and by ad unit id, and sends
 * their first load request through the mediation decision maker. initAdUnit registers a unit and,
 * if its mediation source is not yet initialized, starts that source's init and blocks on a timed
 * wait job. onSdkInitialized ends that wait early and calls checkAndLoadPendingAdUnits, which
 * sends retry requests for units queued after a timeout. The monitor of pendingLoadAdUnits guards
 * both that queue and the set of sources whose init was already handled, so a unit is either
 * queued or requested, never lost between the two.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AudioAdSkippableModel {

    /**
     * Names of units whose wait ended before their source was ready; its monitor also guards
     * mediationInitReceived.
     */
    internal val pendingLoadAdUnits = Collections.synchronizedList(mutableListOf<String>())
    /**
     * The two maps are kept in step by updateNameToAdUnitMap so a unit can be found by name or by
     * id.
     */
    private val _nameToAdUnitMap = HashMap<String, AdUnitAudio>()
    private val _adUnitIdToNameMap = HashMap<String, String>()
    val initializationLock = Mutex()
    @Volatile
    private var waitingForMediationInit: Int = -1
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * Sources already handled by checkAndLoadPendingAdUnits; read and written only while holding
     * the pendingLoadAdUnits monitor.
     */
    private val mediationInitReceived = mutableListOf<Int>()

    fun initialize() {
        Logger.d("mediation log: adsSdk: audioads: Audio Ad Skippable Model is initialized")
    }

    /**
     * Blocks the calling thread on the mutex and, when the source still needs init, for up to
     * timeToInitialize seconds. Returns false for a duplicate name, a name without "SK", an
     * unknown id or a rejected source, and true once the unit is registered and its request is
     * sent or queued.
     */
    fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: initializing skippable AdUnit = $adUnitName")
        val result = runBlocking {
            initializationLock.withLock {
                Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: initializing skippable AdUnit 1 = $adUnitName")

                if (_nameToAdUnitMap.containsKey(adUnitName)) {
                    Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: nameToAdUnitMap contains adUnitName")
                    return@withLock false
                }

                if (!adUnitName.contains("SK")) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: adunitName does not contains SK")
                    return@withLock false
                }
                val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
                if (adUnitId.isEmpty()) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: adUnitID is empty")
                    return@withLock false
                }
                Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: adUnitId = ${adUnitId}")

                val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
                Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel:  mediationSource = $mediationSource")

                if (mediationSource == -1 || mediationSource == 5) {
                    return@withLock false
                }

                val adUnit = AdUnitAudio(
                    5,
                    adUnitName,
                    8,
                    adUnitId,
                    "audioAds",
                    "",
                    8,
                    mediationSource
                )
                // The unit is registered before any request is sent, so lookups by name or id
                // succeed when the response arrives.
                updateNameToAdUnitMap(adUnitName, adUnit)
                if (AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                        adUnitName,
                        "initial_request"
                    )
                } else {
                    AdmonMediation.instance.decisionMakerInstance!!.initMediation(mediationSource)
                    waitingForMediationInit = mediationSource
                    // Any earlier wait job is cancelled so that only one job is tracked at a time.
                    initWaitJob?.cancel()
                    initWaitJob = CoroutineScope(Dispatchers.Default).launch {
                        try {
                            // The delay is in seconds, for example 10 becomes 10000 ms.
                            delay(timeToInitialize.toLong() * 1000)
                            Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: wait timeout reached")
                        } catch (e: CancellationException) {
                            Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: wait cancelled - SDK initialized early")
                        } finally {
                            try {
                                // If the source is still not ready and its init has not been
                                // handled, the unit is queued for checkAndLoadPendingAdUnits.
                                // Otherwise init has already arrived and will not be processed
                                // again, so the request is sent at once.
                                val addedToPending = synchronized(pendingLoadAdUnits) {
                                    val stillWaiting = !AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource) &&
                                        mediationSource !in mediationInitReceived
                                    if (stillWaiting) pendingLoadAdUnits.add(adUnitName)
                                    stillWaiting
                                }
                                if (!addedToPending) {
                                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                                        adUnitName,
                                        "initial_request"
                                    )
                                }
                            } catch (e: Exception) {
                                AdmonMediation.instance.admonConfig.logException(e)
                            }
                        }
                    }

                    // This reads the field after the launch, so if onSdkInitialized has already
                    // set it to null, the join is skipped and the method returns without waiting.
                    initWaitJob?.join()
                }
                true
            }
        }
        return result
    }

    /**
     * Called when a source finishes init. Cancelling the matching wait job makes its finally block
     * run early, which then sends or queues the unit.
     */
    fun onSdkInitialized(mediationSource: Int) {
        Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: onsdkInitialized mediationSource = $mediationSource")
        runBlocking {
            // An init for a different source leaves the current wait untouched but still flushes
            // any units queued for that source.
            if (mediationSource == waitingForMediationInit) {
                initWaitJob?.cancel()
                initWaitJob = null
                waitingForMediationInit = -1
            }
            checkAndLoadPendingAdUnits(mediationSource)
        }
    }

    /**
     * Overwrites existing entries. If the id was already mapped to another name, it now points to
     * the new name, while the old name's entry stays.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
        Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: adunit unit map updated adUnitName = $adUnitName")
        _nameToAdUnitMap[adUnitName] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
        Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: adunit unit map updated _nameToAdUnitMap = $_nameToAdUnitMap")
    }


    /**
     * Resolves the id to a name, then the name to a unit. Returns null for a null or unknown id,
     * and also if an exception is logged.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }

    /**
     * The containsKey check makes a null or unregistered name return null.
     */
    fun getAdUnitForName(adUnitName: String?): AdUnitAudio? {
        if (!_nameToAdUnitMap.containsKey(adUnitName)) {
            return null
        }
        return _nameToAdUnitMap[adUnitName]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            return null
        }
        return _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns a new map holding the same AdUnitAudio objects, so callers can change the map
     * without touching the registry. Null values are dropped.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAudio?> {
        val nameToAdUnitMapCopy = HashMap<String, AdUnitAudio?>()
        for (key in _nameToAdUnitMap.keys) {
            val value = _nameToAdUnitMap[key]
            if (value != null) {
                nameToAdUnitMapCopy[key] = value
            }
        }
        return nameToAdUnitMapCopy
    }

    internal fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits")
            // Each source's init is handled only once. Units that time out after it are requested
            // at once instead of being queued.
            synchronized(pendingLoadAdUnits) {
                if (mediationInitReceived.contains(mediationSource)) {
                    Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits mediationInitReceived.contains(mediationSource)")
                    return
                }
                mediationInitReceived.add(mediationSource)
            }
            // Only the first init of a source reaches this point. With nothing queued there is
            // nothing to retry.
            if (pendingLoadAdUnits.isEmpty()) {
                Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits.isEmpty()")
                return
            }
            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits = $pendingLoadAdUnits")
            // Requests are sent from a background coroutine, so the caller, such as
            // onSdkInitialized, is not held up by them.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    // Iterates over a snapshot, so the removals below and concurrent additions to
                    // the live list do not disturb the loop.
                    val itr: MutableIterator<String> = pendingLoadAdUnits.toMutableList().iterator()
                    while (itr.hasNext()) {
                        run {
                            val adUnitName = itr.next()
                            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnitName = $adUnitName")
                            val adUnit =
                                AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(
                                    adUnitName
                                )
                            if (adUnit == null) {
                                // Acts as a continue. Units the decision maker does not know stay
                                // queued.
                                return@run
                            }
                            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit = $adUnit")
                            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit.getMediationSource() = " + adUnit.mediationSource)
                            // Only units whose source matches the initialized one are requested
                            // and removed. Units from other sources wait for their own init.
                            if (adUnit.mediationSource == mediationSource) {
                                AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                                    adUnitName,
                                    "retry_request"
                                )
                                pendingLoadAdUnits.remove(adUnitName)
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        } catch (e: java.lang.Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
}
