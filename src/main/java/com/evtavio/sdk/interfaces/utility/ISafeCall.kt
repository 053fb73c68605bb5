package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.enums.RequestResult
import com.evtavio.sdk.data.network.Resource
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

//this interface handles a safe API call

// This interface provides a method, safeApiCall, to make safe API calls. It wraps the API
// call in a try-catch block to handle different types of exceptions. If the API call is
// successful, it returns a Resource.Success object containing the result. If an exception
// is caught, it returns a Resource.Failed object with information about the error. The
// function is executed on an IO dispatcher for efficient I/O operations.
internal interface ISafeCall {
    /**
     * Every Throwable from apiCall is caught and returned as Resource.Failed, so this call does
     * not throw for API failures.
     */
    suspend fun <T> safeApiCall(
        apiCall: suspend () -> T
    ): Resource<T> {
        // Runs on the IO dispatcher, so callers may invoke it from the main thread.
        return withContext(Dispatchers.IO) {
            // The withContext function is executed on the IO Dispatcher and the result of
            // the coroutine block is returned when the block completes.
            try {
                Resource.Success(value = apiCall.invoke())
            } catch (throwable: Throwable) {
                // HttpException maps to code 0; timeouts and other errors use RequestResult
                // ordinals, so reordering that enum changes these codes.
                when (throwable) {
                    is HttpException -> Resource.Failed(
                        0,
                        throwable,
                        throwable.message
                    ) // When HTTP error occurs returns 0 as the code
                    is SocketTimeoutException -> Resource.Failed(
                        RequestResult.Timeout.ordinal,
                        throwable,
                        throwable.message
                    ) // RequestResult.Timeout.ordinal returns index of enum constant timeout
                    else -> Resource.Failed(
                        RequestResult.Failed.ordinal,
                        throwable,
                        throwable.message
                    ) // RequestResult.Failed.ordinal returns index of enum constant failed
                }
            }
        }
    }
}
