/*
 * Posts an error to the session's error endpoint. reportError builds an API client from the
 * session repository's error URL and timeout. It then sends a request carrying the ad id, app
 * bundle id, device timestamp, error code and message, and session id. The whole call runs inside
 * safeApiCall, which wraps the result in a Resource.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import retrofit2.Response

class NetworkErrorReporter(
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val timestampProvider: TimestampProvider
) : ErrorReporter, ISafeCall {

    override suspend fun reportError(
        error: EvtavioError,
        adId: String?
    ): Resource<Response<Unit>> {
        return safeApiCall {
            // Rebuilt on every report, so a changed errorURL or requestTimeout applies to the next
            // call.
            val evtavioApi = networkModule.provideAdsApi(
                remoteDataSource = RemoteDataSource(sessionRepository.errorURL),
                timeout = sessionRepository.requestTimeout
            )
            val timestamp = timestampProvider.getIsoFormattedTimestamp()
            val sessionId = sessionRepository.sessionId
            // A null adId leaves out the ad section, and a null bundle id or API key is sent as an
            // empty string.
            evtavioApi.sendErrorEvent(
                url = sessionRepository.errorURL,
                errorRequestModel = ErrorRequestModel(
                    ad = adId?.let { ErrorRequestModel.ErrorAd(adId) },
                    app = ErrorRequestModel.ErrorApp(evtavioSettings.bundleId ?: ""),
                    device = ErrorRequestModel.ErrorDevice(timestamp),
                    error = ErrorRequestModel.Error(error.code, error.message),
                    session = ErrorRequestModel.ErrorSession(sessionId)
                ),
                evtavioSettings.apiKey ?: ""
            )
        }
    }
}
