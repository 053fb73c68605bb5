package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Centralized storage for cached ad sequences.
 */
internal class AdStorageService(private val amDebug: IAMDebug) : IAdStorageService {

    /**
     * Map ad unit IDs → last cached ad sequences.
     */
    @Volatile
    private var _cachedAdSequences: MutableMap<String, List<InternalAudioAd>>? = null


    /**
     * Returns true if the given ad unit ID has an entry in the cache.
     */
    override fun cachedAdSequenceExists(adUnitId: String): Boolean {
        // False until setCachedAdUnits has installed a map, and while the unit's sequence is empty.
        return !_cachedAdSequences?.get(adUnitId).isNullOrEmpty()
    }

    /**
     * Retrieves the cached ad sequence for the given ad unit ID and clears its entry.
     *
     * Returns null if no sequence is cached for that ID.
     */
    override fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>? {
        // Reading does not remove the key: the entry is replaced with an empty list, so the unit is
        // cached again and cachedAdSequenceExists is false until then. A second read returns an
        // empty list, not null. Null means the ID is unknown or no map exists yet.
        val adSequence = _cachedAdSequences?.get(adUnitId)
        _cachedAdSequences?.set(adUnitId, emptyList())
        return adSequence
    }

    /**
     * Returns the entire cached ad map.
     */
    override fun getCachedAdSequences(): Map<String, List<InternalAudioAd>> = _cachedAdSequences ?: mapOf()

    /**
     * Initializes cached ad units storage with server provided configuration.
     */
    override fun setCachedAdUnits(cachedAdUnits: List<String>) {

        // An empty list leaves any existing map and its sequences untouched.
        if (cachedAdUnits.isEmpty()) {
            amDebug.log("AdStorageService: Failure to set cached ad units: No cached ad units provided.")
            return
        }

        val initialCachedAdsMap: MutableMap<String, List<InternalAudioAd>> = mutableMapOf()
        cachedAdUnits.forEach { adUnitId ->
            initialCachedAdsMap[adUnitId] = mutableListOf()
        }
        // Replaces the whole map, dropping every previously cached sequence. It is assigned only
        // once fully built.
        _cachedAdSequences = initialCachedAdsMap
    }

    /**
     * Updates (or inserts) the cached ad sequence for the given ad unit ID.
     */
    override fun updateCachedAdUnit(adUnitId: String, adSequence: List<InternalAudioAd>) {
        // Does nothing before setCachedAdUnits runs. Afterwards it adds IDs that were not in the
        // configured list.
        _cachedAdSequences?.set(adUnitId, adSequence)
    }

    companion object {
        private const val TAG = "AdStorageService"
    }
}
