/*
 * Fetches an ad through safeApiCall, so failures come back as Resource.Failed rather than
 * exceptions.
 */
package com.evtavio.sdk.data.repository

import com.evtavio.sdk.data.network.apis.EvtavioApi
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import javax.inject.Inject

internal class EvtavioAdRepository @Inject constructor(private val api: EvtavioApi) :
    BaseRepository() {

    /**
     * apiuser becomes the x-api-key header value.
     */
    suspend fun getAds(params: EvtavioAdRequest, apiuser: String) = safeApiCall {
        api.getAd(params, apiuser)
    }

}
