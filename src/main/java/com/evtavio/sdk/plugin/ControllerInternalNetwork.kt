/*
 * Wraps two ad API calls in safeApiCall, so each returns a Resource. Each call builds a fresh API
 * client with NetworkModule.provideAdsApi(RemoteDataSource()) and passes EvtavioInstance.apiKey.
 * On top of these, the click-through flow first records a clickthrough event through
 * EvtavioPlayer. It then fetches a redirect token for the ad. Finally it opens a browser on the
 * tokenized URL, or reports a failed fetch to an EvtavioPlugin.
 */
package com.evtavio.sdk.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.network.apis.SafeCall
import com.evtavio.sdk.data.requests.EvtavioEventRequest
import com.evtavio.sdk.data.requests.EventDevice
import com.evtavio.sdk.data.requests.Session
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import com.evtavio.sdk.data.responses.RedirectTokenResponse
import com.evtavio.sdk.di.NetworkModule
import com.evtavio.sdk.init.EvtavioInstance
import com.evtavio.sdk.utils.Util
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

class ControllerInternalNetwork: SafeCall {

    suspend fun sendEvents(
        device: EventDevice,
        eventType: String,
        id: String,
        session: Session
    ): Resource<Response<PlayBackEventResponse>> {
        // The event name is sent in the request's url field, next to session and device, while the
        // ad id is passed separately.
        return safeApiCall {
            NetworkModule
                .provideAdsApi(RemoteDataSource())
                .sendPlaybackIntervalEvents(
                    adId = id,
                    request = EvtavioEventRequest(
                        session = session,
                        url = eventType,
                        device = device
                    ),
                    apikey = EvtavioInstance.apiKey
                )
        }
    }

    suspend fun getRedirectToken(adId: String): Resource<Response<RedirectTokenResponse>> {
        return safeApiCall {
            NetworkModule
                .provideAdsApi(RemoteDataSource())
                .getRedirectToken(
                    ad_id = adId,
                    apikey = EvtavioInstance.apiKey
                )
        }
    }

    /*
        * Send Request for Redirect URL
        */
    suspend fun getRedirectTokenResponse(context:Context,adId: String) {
        // Clickthrough Event
        EvtavioPlayer.sendEvents("clickthrough")
        // coroutineScope suspends until the launched child finishes, so the caller resumes only
        // after the browser is opened or the error is reported.
        coroutineScope {
            launch() {
                val evtavioPlugin = EvtavioPlugin()
                var tokenResponse = getRedirectToken(adId)

                if (tokenResponse is Resource.Success) {
                    // A successful response whose body has no token falls through, and nothing is
                    // opened or reported.
                    if(tokenResponse.value.body()?.redirectToken != null){
                        val token = tokenResponse.value.body()?.redirectToken
                        // For ad id abc and token t, this yields BASE_URL +
                        // "v2/ads/abc/clickthrough?redirect_token=t".
                        val targetUrl = Util.BASE_URL + "v2/ads/" + adId + "/clickthrough?redirect_token=" + token
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))

                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a context that is not an Activity.
                        if (context !is Activity) {
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // If no app can handle the intent, the exception is printed and swallowed.
                        try {
                            context.startActivity(browserIntent)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                } else if (tokenResponse is Resource.Failed) {
                    // The failure's errorType is passed as text to the error method of a new
                    // EvtavioPlugin.
                    evtavioPlugin.error(tokenResponse.errorType.toString())
                } else if (tokenResponse is Resource.Loading) {
                }
            }
        }
    }

}
