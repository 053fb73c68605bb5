/*
 * Declares the Retrofit endpoints; each is a suspend function returning a Retrofit Response, so
 * HTTP error statuses come back as values that callers must check.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import com.evtavio.sdk.data.responses.SessionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

//this interface is used by the retrofit to hit network requests
internal interface IEvtavioApi {

    @POST("")
    suspend fun getAd(
        @Url pathUrl: String,
        @Body adRequest: EvtavioAdRequest,
        @Header("x-api-key") apiKey: String,
        @HeaderMap headers: Map<String, String>
    ): Response<EvtavioAds>

    /**
     * Only this call has a fixed path, which is resolved against the Retrofit base URL.
     */
    @POST("v1/sessions")
    suspend fun getSession(
        @Body sessionRequest: EvtavioSessionRequest,
        @Header("x-api-key") apiKey: String
    ): Response<SessionResponse>

    /**
     * Sends a GET with no body to a URL the caller builds.
     */
    @GET("")
    suspend fun sendPlaybackIntervalEvents(@Url pathUrl: String): Response<PlayBackEventResponse>

    /**
     * Response<Unit> leaves callers only the status to inspect.
     */
    @POST("")
    suspend fun sendErrorEvent(
        @Url url: String,
        @Body errorRequestModel: ErrorRequestModel,
        @Header("x-api-key") apiKey: String
    ): Response<Unit>
}
