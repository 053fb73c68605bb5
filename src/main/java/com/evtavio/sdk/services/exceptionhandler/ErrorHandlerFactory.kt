/*
 * Builds the error-handling chain: create() makes a new timestamp provider and network reporter
 * from the injected settings, network module and session repository, then wraps them in an
 * ErrorHandlerImpl that logs through the debug logger.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

class ErrorHandlerFactory(
    private val debug: IAMDebug,
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
) {
    fun create(): ErrorHandler{
        val timestampProvider = DefaultTimestampProvider()
        val errorReporter = NetworkErrorReporter(
            evtavioSettings = evtavioSettings,
            networkModule = networkModule,
            sessionRepository = sessionRepository,
            timestampProvider = timestampProvider
        )
        // Each call returns a separate handler with its own empty set of seen errors.
        return ErrorHandlerImpl(debug = debug, errorReporter = errorReporter)
    }
}
