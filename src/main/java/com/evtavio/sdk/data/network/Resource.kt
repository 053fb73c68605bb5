package com.evtavio.sdk.data.network

/**
 * Result of a network call made through ISafeCall.
 */
sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failed(val errorType: Int, val error: Throwable, val message: String?) : Resource<Nothing>()
    object Loading : Resource<Nothing>()
}
