package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.responses.SessionResponse
import com.evtavio.sdk.interfaces.managers.ISessionManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.BaseEvtavioError
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * SessionManager is responsible for handling all operations related to the SDK session,
 * such as requesting new sessions, managing session configurations, processing session-related errors,
 * and processing configurations to the SessionRepository instance for persistent session management.
 *
 * @property amDebug Debug log handler utility
 * @property networkModule Module for creating network/API related instances and data sources
 * @property sessionRequestBuilder Builder for constructing session requests
 * @property sessionConfigurationBuilder Builder for constructing session configurations
 * @property apiKey API key for authenticating session requests; a placeholder key is sent when null
 * @property sessionRepository Repository for persisting session-related data
 * @property errorHandler Centralized error handler for processing and tracking exceptions
 * @property coroutineScope Scope in which session requests are launched
 * @constructor Creates a new SessionManager with the specified dependencies
 */
internal class SessionManager(
    private val amDebug: IAMDebug,
    private val networkModule: NetworkModule,
    private val sessionRequestBuilder: ISessionRequestBuilder,
    private val sessionConfigurationBuilder: ISessionConfigurationBuilder,
    private val apiKey: String?,
    private val sessionRepository: SessionRepository,
    private val errorHandler: ErrorHandler,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionManager, ISafeCall {

    /**
     * Listeners run in list order after each successful session update, on the thread running the
     * request coroutine (Dispatchers.IO by default). They run after the session ID and
     * configuration have been stored.
     */
    var  onSessionUpdateSuccess = mutableListOf<() -> Unit>()

    /**
     * Handles session request errors. Reverts critical configuration values to defaults
     * and records errors if they are within the HTTP error code range (400-599).
     *
     * @param error The error that occurred during session request
     */
    private fun handleSessionError(
        error: BaseEvtavioError
    ) {
        // Revert to default session configuration for critical values
        sessionRepository.revertToDefaultConfigurationForCriticalValues()

        // Log the error message
        val errorMessage = error.message ?: "Unknown error."
        // A null error message is logged as "Unknown error." so a log line is written on every
        // failure.
        amDebug.log("Session request failed: $errorMessage")

        // Record the error if it's within the range of HTTP error codes (400-599)
        if (error.code in 400..599) {
            // Only codes in 400..599 are recorded. Errors with any other code still revert the
            // configuration and are logged.
            errorHandler.recordError(error)
        }
    }

    /**
     * Handles the response from a session request, processing it based on its type.
     * Delegates to specific handlers for success or failure cases.
     *
     * @param response Wrapped response containing either a successful session response or error information
     */
    private fun handleSessionResponse(response: Resource<Response<SessionResponse>>) {
        // Any Resource state other than Success or Failed is treated as a failure, so critical
        // values are still reverted.
        when (response) {
            is Resource.Success -> processSuccessfulResponse(response.value)
            is Resource.Failed -> processFailedResponse(response)
            else -> handleSessionError(
                error = UnknownError(message = "Session request failed")
            )
        }
    }

    /**
     * Processes responses that have failed by passing them on as a session error.
     *
     * @param failedResponse Wrapped error response
     */
    private fun processFailedResponse(failedResponse: Resource.Failed) {
        // errorType becomes the error code, so the error is recorded only when that value lies in
        // 400..599.
        handleSessionError(
            error =  UnknownError(
                code = failedResponse.errorType,
                message = "Session request failed: ${failedResponse.message}"
            )
        )
    }

    /**
     * Processes successful session responses. Saves the session ID and creates the new configuration.
     *
     * @param response Successful response containing session data
     */
    private fun processSuccessfulResponse(response: Response<SessionResponse>) {

        // Check if response is successful and session exists, or handle it as an error
        if (response.isSuccessful && response.body() != null && response.body()?.session != null) {
            // Everything is valid, continue normal processing
        }else{

            // The HTTP status code is carried over so that 4xx and 5xx responses fall in the
            // recorded range.
            val errorResponse = UnknownError(
                code = response.code(),
                message = "Session request failed: ${response.message()}"
            )

            handleSessionError(
                error = errorResponse
            )
        }

        // Extract the session object
        val session = response.body()?.session

        // Proceed with session handling if the session exists
        session?.let {
            // From here on, the session is handled only when the body carries a non-null session.
            amDebug.log("Initialisation succeeded.")
            // The ID is saved before the configuration is updated and before listeners are
            // notified, so listeners can read both new values.
            saveSessionID(it.id)
            val newSessionConfig = sessionConfigurationBuilder.createSessionConfiguration(it.configuration)
            sessionRepository.updateConfiguration(newSessionConfig)
            onSessionUpdateSuccess.forEach { listener ->
                listener.invoke()
            }
        }


    }

    /**
     * Saves the session ID to the session repository for persistent storage.
     *
     * @param sessionId The session ID to save
     */
    private fun saveSessionID(sessionId: String) {
        sessionRepository.sessionId = sessionId
    }

    /**
     * Initiates a request to retrieve a new session from the API.
     * Performs a network call with the configured API key and handles the response.
     *
     * @param context Android application context for building session request
     */
    override fun requestSession(context: Context) {
        // Returns at once. Success and failure are handled later inside the coroutine, not
        // reported to the caller.
        coroutineScope.launch {
            // Failures while building the API instance or the request are caught here and go
            // through the same revert-and-log path as network failures.
            try {
                // Get an instance of the API via the networkModule
                val apiInstance = networkModule.provideAdsApi(
                    RemoteDataSource(networkModule.sessionBaseUrl),
                    sessionRepository.requestTimeout
                )

                // Use the sessionRequestBuilder to create the session request
                val sessionRequest: EvtavioSessionRequest =
                    sessionRequestBuilder.createSessionRequest(context)

                // Perform the network call and wrap it in a Resource (success or failure)
                val response: Resource<Response<SessionResponse>> = safeApiCall {
                    // When apiKey is null, a placeholder key is sent, so the request still goes
                    // out and the response decides whether it fails.
                    apiInstance.getSession(sessionRequest = sessionRequest, apiKey = apiKey ?: "invalid_api_key")
                }

                // Handle the response, calling the appropriate processing function based on the success or failure
                handleSessionResponse(response)

            } catch (e: Exception) {
                // In case of an unexpected error, treat it as an unknown session error
                handleSessionError(error =  UnknownError(
                    message = "Session request failed: ${e.message}"
                )
                )
            }
        }
    }

}
