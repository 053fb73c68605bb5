/*
 * Sends one error report, optionally tied to an ad, and returns the wrapped HTTP response.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import retrofit2.Response

interface ErrorReporter {
    suspend fun reportError(error: EvtavioError, adId: String? = null): Resource<Response<Unit>>
}
