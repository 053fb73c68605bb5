/*
 * Declares the Retrofit endpoints the SDK calls under the v2 path: geo lookup by bundle id,
 * session creation, ad requests, playback event posting and click-through redirect tokens. Each
 * call is a suspend function that sends the API key in the x-api-key header. Each returns a
 * Retrofit Response, so a non-2xx status arrives inside it for the caller to inspect rather than
 * being thrown.
 */
package com.evtavio.sdk.data.network.apis

import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.EvtavioEventRequest
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.responses.AdsCheckResponse
import com.evtavio.sdk.data.responses.EvtavioAd
import com.evtavio.sdk.data.responses.EvtavioSession
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import com.evtavio.sdk.data.responses.RedirectTokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface EvtavioApi {
    /**
     * The bundle id is sent as a query parameter, since this GET has no body.
     */
    @GET("v2/geos")
    suspend fun getGeos(
        @Query("bundle_id") bundle_id: String,
        @Header("x-api-key") apiKey: String,
    ): Response<AdsCheckResponse>?

    @POST("v2/sessions")
    suspend fun getSession(
        @Body adRequest: EvtavioSessionRequest,
        @Header("x-api-key") apiKey: String,
    )  : Response<EvtavioSession?>

    @POST("v2/adRequests")
    suspend fun getAd(
        @Body adRequest: EvtavioAdRequest,
        @Header("x-api-key") apiKey: String
    ): Response<EvtavioAd?>

    /**
     * The ad id fills the {id} path segment, and the event request is sent as the body.
     */
    @POST("v2/ads/{id}/events")
    suspend fun sendPlaybackIntervalEvents(
        @Path("id") id: String,
        @Body eventRequest: EvtavioEventRequest,
        @Header("x-api-key") apiKey: String
    ): Response<PlayBackEventResponse>

    /**
     * Like getGeos, the declared result is a nullable Response.
     */
    @GET("v2/ads/{id}/clickthrough/redirect-token")
    suspend fun getRedirectToken(@Path("id") id: String, @Header("x-api-key") apiKey: String): Response<RedirectTokenResponse>?
}
