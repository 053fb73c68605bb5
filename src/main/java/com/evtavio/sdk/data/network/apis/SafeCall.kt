/*
 * Runs a suspend call on the IO dispatcher and wraps its result in Resource.Success. Any throwable
 * it raises is caught and returned as Resource.Failed, so callers branch on the Resource instead
 * of catching.
 */
package com.evtavio.sdk.data.network.apis

import com.evtavio.sdk.data.network.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal interface SafeCall {

    /**
     * HttpException yields Failed with false; every other throwable, such as an I/O error, yields
     * Failed with true.
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> {
        return withContext(Dispatchers.IO) {
            try {
                Resource.Success(apiCall.invoke())
            } catch (throwable: Throwable) {
                when (throwable) {
                    is HttpException -> {
                        Resource.Failed(false, throwable)
                    }
                    else -> {
                        Resource.Failed(true, throwable)
                    }
                }
            }
        }
    }

    /**
     * Unlike safeApiCall, every failure is reported with false, whatever its type.
     */
    suspend fun <T> safeCall(apiCall: suspend () -> T): Resource<T> {
        return withContext(Dispatchers.IO) {
            try {
                Resource.Success(apiCall.invoke())
            } catch (throwable: Throwable) {
                Resource.Failed(false, throwable)
            }
        }
    }

}
