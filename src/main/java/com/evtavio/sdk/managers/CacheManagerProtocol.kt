package com.evtavio.sdk.managers

/**
 * A manager that pre-caches ads and can be stopped.
 */
interface CacheManagerProtocol {
    fun cleanup()
}
