package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * Centralized storage for cached ad sequences.
 */
internal interface IAdStorageService {

    /**
     * Returns true if the given ad unit ID has an entry in the cache.
     */
    fun cachedAdSequenceExists(adUnitId: String): Boolean

    /**
     * Retrieves the cached ad sequence for the given ad unit ID and clears its entry.
     *
     * Returns null if no sequence is cached for that ID.
     */
    fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>?

    /**
     * Returns the entire cached ad map.
     */
    fun getCachedAdSequences(): Map<String, List<InternalAudioAd>>

    /**
     * Initializes cached ad units storage with server provided configuration.
     */
    fun setCachedAdUnits(cachedAdUnits: List<String>)

    /**
     * Updates (or inserts) the cached ad sequence for the given ad unit ID.
     */
    fun updateCachedAdUnit(adUnitId: String, adSequence: List<InternalAudioAd>)

}
