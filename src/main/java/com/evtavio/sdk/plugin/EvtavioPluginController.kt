/*
 * Requests ads, ad availability and sessions from the ad API and sends each outcome to plugin
 * callbacks, event buses, ErrorManager or stored session state. Each of the three endpoints has
 * three methods: a suspend call wrapped in safeApiCall that returns a Resource; a suspend method
 * that handles that result in a child coroutine of the caller; and a Java-callable variant that
 * starts its own IO scope and returns at once. An ad response with the success code becomes an
 * AudioAd, which goes to request-completed and then pre-playback callbacks. Incomplete ads, other
 * status codes and failed calls clear UtilPlayer's request-in-progress flag before they are
 * reported.
 */
package com.evtavio.sdk.plugin

import android.content.Context
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.network.apis.SafeCall
import com.evtavio.sdk.data.responses.ADAvailability
import com.evtavio.sdk.data.responses.AdsCheckResponse
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.data.responses.EvtavioAd
import com.evtavio.sdk.data.responses.EvtavioSession
import com.evtavio.sdk.di.NetworkModule
import com.evtavio.sdk.enums.AdRequestResult
import com.evtavio.sdk.enums.BannerSize
import com.evtavio.sdk.enums.Placement
import com.evtavio.sdk.init.EvtavioInstance
import com.evtavio.sdk.plugin.events.EvtavioAdAvailabilityEventBus
import com.evtavio.sdk.plugin.events.EventManager
import com.evtavio.sdk.data.responses.AdRequestCustomResults
import com.evtavio.sdk.utils.ApiStatusCodes
import com.evtavio.sdk.utils.Util
import com.evtavio.sdk.utils.UtilPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Implementing SafeCall gives the class safeApiCall, which wraps every network request below.
 */
class EvtavioPluginController(context: Context) : SafeCall {

    /**
     * Kept for the whole life of the controller. It is used to build ad and session requests, is
     * passed to plugin callbacks and is used when saving the session ID.
     */
    private val mContext = context

    /**
     * Turns a null or empty message into an empty string and returns any other text unchanged, so
     * null becomes "" and "Not Found" stays "Not Found". The declared type is nullable, but the
     * result is never null.
     */
    fun errorMessage(message: String?): String? {
        return if (message.isNullOrEmpty()) {
            ""
        } else {
            message
        }
    }

    /**
     * Builds a new ads API from a fresh RemoteDataSource on every call and sends the request built
     * from the context, placement and banner size, together with the API key. Callers split the
     * resulting Resource into Success, Failed and Loading.
     */
    suspend fun getAd(placement: Placement, bannerSize: BannerSize): Resource<Response<EvtavioAd>> {
        return safeApiCall {
            NetworkModule.provideAdsApi(RemoteDataSource()).getAd(
                Util.createAdRequest(mContext, placement, bannerSize),
                EvtavioInstance.getApiKey()
            )
        }
    }

    /**
     * coroutineScope suspends until the launched child finishes, so the caller resumes only after
     * every callback and event below has run. They run on the caller's dispatcher. The order is:
     * started callback, STARTED event, network call, then either completion callbacks or error
     * reporting.
     */
    suspend fun getAdsResponse(placement: Placement, bannerSize: BannerSize) {
        coroutineScope {
            launch {
                val evtavioPlugin = EvtavioPlugin()
                evtavioPlugin.onAdRequestStarted()
                EventManager.adRequestStarted(
                    AdRequestCustomResults(
                        AdRequestResult.STARTED
                    )
                )
                when (val result = getAd(placement, bannerSize)) {
                    is Resource.Success -> {
                        val adResponse = result.value
                        // Only SUCCESS_CODE leads to playback. Any other HTTP code in a Success
                        // result goes to ErrorManager.handleAdErrors.
                        if (adResponse.code() == ApiStatusCodes.SUCCESS_CODE) {
                            val evtavioAd = adResponse.body()
                            val estimation = evtavioAd?.ad?.estimation
                            // A success-code response whose body lacks the ad, its estimation,
                            // revenue, CPM, expiry or duration is reported as an error and clears
                            // the in-progress flag, before any completion callback or event fires.
                            val revenue = estimation?.estimatedRevenue
                            val cpm = estimation?.estimatedCpm
                            val expiry = evtavioAd?.ad?.expiry
                            val duration = evtavioAd?.ad?.duration
                            if (revenue == null || cpm == null || expiry == null || duration == null) {
                                UtilPlayer.setRequestInProgress(false)
                                evtavioPlugin.error("Ad response is incomplete")
                                // return@launch leaves only the launched block, so the surrounding
                                // coroutineScope still finishes normally and the caller is not
                                // told of the failure.
                                return@launch
                            }
                            // The null check above smart-casts all four values, so AudioAd gets
                            // non-null revenue, CPM, expiry and duration.
                            val audioAd = AudioAd(
                                revenue,
                                cpm, expiry,
                                duration
                            )
                            evtavioPlugin.onAdRequestCompleted(
                                mContext,
                                audioAd
                            )
                            // The FINISHED event carries only the AudioAd; its other three fields
                            // are null.
                            EventManager.finished(
                                AdRequestCustomResults(
                                    AdRequestResult.FINISHED,
                                    null, audioAd, null, null
                                )
                            )
                            // body() cannot be null here, because a null body would have made
                            // revenue null and returned early above.
                            evtavioPlugin.onAdPrePlaybackStarted(
                                mContext,
                                adResponse.body()!!,
                                audioAd
                            )
                        } else {
                            // The flag is cleared before the error is handled, so a new ad request
                            // is not blocked by this one.
                            UtilPlayer.setRequestInProgress(false)
                            ErrorManager().handleAdErrors(
                                adResponse.code(),
                                errorMessage(adResponse.message())
                            )
                        }
                    }
                    is Resource.Failed -> {
                        UtilPlayer.setRequestInProgress(false)
                        // Only the string form of errorType reaches the error callback;
                        // result.error is not passed on.
                        evtavioPlugin.error(result.errorType.toString())
                    }
                    is Resource.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * This method is not suspend, so Java can call it. The new IO scope is not tied to any caller,
     * and the method returns before the request runs. Unlike getAdsResponse, it uses the notify
     * callbacks and sends no EventManager events.
     */
    fun getAdsResponseJava(placement: Placement, bannerSize: BannerSize) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            // The inner launch is a child of the outer one, so everything after the request still
            // runs on the IO dispatcher.
            launch {
                val evtavioPlugin = EvtavioPlugin()
                evtavioPlugin.notifyAdRequestStarted()
                when (val result = getAd(placement, bannerSize)) {
                    is Resource.Success -> {
                        val adResponse = result.value
                        if (adResponse.code() == ApiStatusCodes.SUCCESS_CODE) {
                            val evtavioAd = adResponse.body()
                            val estimation = evtavioAd?.ad?.estimation
                            val revenue = estimation?.estimatedRevenue
                            val cpm = estimation?.estimatedCpm
                            val expiry = evtavioAd?.ad?.expiry
                            val duration = evtavioAd?.ad?.duration
                            if (revenue == null || cpm == null || expiry == null || duration == null) {
                                UtilPlayer.setRequestInProgress(false)
                                evtavioPlugin.error("Ad response is incomplete")
                                // This leaves only the inner launch; the outer coroutine then has
                                // nothing left to do and completes.
                                return@launch
                            }
                            val audioAd = AudioAd(
                                revenue,
                                cpm, expiry,
                                duration
                            )
                            evtavioPlugin.notifyAdRequestCompleted(
                                mContext,
                                audioAd
                            )
                            // Pre-playback is moved to the main thread, while
                            // notifyAdRequestCompleted above runs on the IO thread.
                            withContext(Dispatchers.Main) {
                                evtavioPlugin.onAdPrePlaybackStarted(
                                    mContext,
                                    adResponse.body()!!,
                                    audioAd
                                )
                            }
                        } else {
                            UtilPlayer.setRequestInProgress(false)
                            ErrorManager().handleAdErrors(
                                adResponse.code(),
                                errorMessage(adResponse.message())
                            )
                        }
                    }
                    is Resource.Failed -> {
                        UtilPlayer.setRequestInProgress(false)
                        evtavioPlugin.error(result.errorType.toString())
                    }
                    is Resource.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * Unlike the ad and session calls, the availability check sends the bundle ID and API key and
     * has no request body.
     */
    suspend fun getGeos(): Resource<Response<AdsCheckResponse>> {
        return safeApiCall {
            NetworkModule.provideAdsApi(RemoteDataSource()).getGeos(
                EvtavioInstance.getBundleId(),
                EvtavioInstance.getApiKey()
            )
        }
    }

    /**
     * The check runs on Dispatchers.IO and the caller waits for it to finish. It compares against
     * OK_CODE rather than SUCCESS_CODE, uses handleErrors, and never touches the
     * request-in-progress flag.
     */
    suspend fun getGeosResponse() {
        coroutineScope {
            launch(Dispatchers.IO) {
                val evtavioPlugin = EvtavioPlugin()
                when (val result = getGeos()) {
                    is Resource.Success -> {
                        val adResponse = result.value
                        if (adResponse.code() != ApiStatusCodes.OK_CODE) {
                            ErrorManager().handleErrors(
                                adResponse.code(),
                                errorMessage(adResponse.message())
                            )
                        } else {
                            val adGeosResponse = adResponse.body()
                            // Every field is read through safe calls, so a null body still
                            // produces an ADAvailability with all four fields null, and that
                            // object is still published.
                            val adAvailability = ADAvailability(
                                adGeosResponse?.fill, adGeosResponse?.estimation
                                    ?.estimatedCpm, adGeosResponse?.ads, adGeosResponse
                                    ?.estimation?.estimatedRevenue
                            )
                            // Availability is delivered only through this event bus; the Java
                            // variant uses a plugin callback instead.
                            EvtavioAdAvailabilityEventBus.invokeEvent(adAvailability)
                        }
                    }
                    is Resource.Failed -> {
                        // A failed availability call is only logged; no listener is told.
                        Util.debugLogs(
                            "Util.ERROR_LOG_Geos " + result.errorType,
                            result.error.toString()
                        )
                    }
                    is Resource.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * This is the Java-callable form of getGeosResponse. It runs on its own IO scope, returns at
     * once, and reports availability through notifyAdAvailabilityRequestCompleted.
     */
    fun getGeosResponseJava() {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            val evtavioPlugin = EvtavioPlugin()
            when (val result = getGeos()) {
                is Resource.Success -> {
                    val adResponse = result.value
                    if (adResponse.code() != ApiStatusCodes.OK_CODE) {
                        ErrorManager().handleErrors(
                            adResponse.code(),
                            errorMessage(adResponse.message())
                        )
                    } else {
                        val adGeosResponse = adResponse.body()
                        val adAvailability = ADAvailability(
                            adGeosResponse?.fill, adGeosResponse?.estimation
                                ?.estimatedCpm, adGeosResponse?.ads, adGeosResponse
                                ?.estimation?.estimatedRevenue
                        )
                        evtavioPlugin.notifyAdAvailabilityRequestCompleted(adAvailability)
                    }
                }
                is Resource.Failed -> {
                    Util.debugLogs(
                        "Util.ERROR_LOG_Geos " + result.errorType,
                        result.error.toString()
                    )
                }
                is Resource.Loading -> {
                }
            }
        }
    }

    /**
     * The session request is built from the context and sent with the API key through the same
     * safeApiCall wrapper.
     */
    suspend fun getSession(): Resource<Response<EvtavioSession>> {
        return safeApiCall {
            NetworkModule.provideAdsApi(RemoteDataSource()).getSession(
                Util.createSessionRequest(mContext),
                EvtavioInstance.getApiKey()
            )
        }
    }

    /**
     * Any Success result saves body()?.id whatever the HTTP status is, so a response with no body
     * passes a null ID to saveSessionID. The launch inherits the caller's dispatcher.
     */
    suspend fun getSessionResponse() {
        coroutineScope {
            launch {
                when (val result = getSession()) {
                    is Resource.Success -> {
                        val sessionResponse = result.value
                        Util.saveSessionID(sessionResponse.body()?.id, mContext)
                    }
                    is Resource.Failed -> {
                        // A failed session call is only logged, and any session ID saved earlier
                        // is left as it was.
                        Util.debugLogs(
                            "Util.ERROR_LOG_Session " + result.errorType,
                            result.error.toString()
                        )
                    }
                    is Resource.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * This is the Java-callable form of getSessionResponse. It runs on a new IO scope, returns at
     * once, and handles the result the same way.
     */
    fun getSessionResponseJava() {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            launch {
                when (val result = getSession()) {
                    is Resource.Success -> {
                        val sessionResponse = result.value
                        Util.saveSessionID(sessionResponse.body()?.id, mContext)
                    }
                    is Resource.Failed -> {
                         Util.debugLogs(
                            "Util.ERROR_LOG_Session " + result.errorType,
                            result.error.toString()
                        )
                    }
                    is Resource.Loading -> {
                    }
                }
            }
        }
    }

}
