/*
 * Deduplicates recorded errors in memory and reports each newly seen one in the background.
 * recordError turns the exception into an EvtavioError and adds it to the set that getUniqueErrors
 * reads. Only when the add succeeds does it launch a coroutine on the main dispatcher, which
 * switches to the IO dispatcher for the reporter call and then logs the outcome.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ErrorHandlerImpl(
    private val debug: IAMDebug,
    private val errorReporter: ErrorReporter,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : ErrorHandler {
    /**
     * Only ever grows, so each distinct error is reported at most once for the life of this
     * handler.
     */
    private val _uniqueErrors = mutableSetOf<EvtavioError>()

    /**
     * Returns a copy, so callers cannot change the internal set.
     */
    override fun getUniqueErrors(): Set<EvtavioError> = _uniqueErrors.toSet()

    /**
     * Deduplication relies on EvtavioError equality; UnknownError is a data class, so unknown
     * errors with the same message are reported once.
     */
    override fun recordError(error: Exception, adId: String?) {
        // Convert the incoming exception to EvtavioError if it isn't already one
        val evtavioError = error as? EvtavioError
            ?: UnknownError(message = error.message ?: "Unknown error occurred")

        // Only report if error is unique
        if (_uniqueErrors.add(evtavioError)) {
            debug.log("New error recorded: ${evtavioError.code} - ${evtavioError.message}")

            // A new scope per error that no caller lifecycle owns, so the report continues after
            // the caller returns.
            CoroutineScope(mainDispatcher).launch {
                try {
                    when(val result = withContext(ioDispatcher) {
                        errorReporter.reportError(evtavioError, adId)
                    }){
                        is Resource.Failed ->  debug.log("Failed to report Error: ${result.message}")
                        is Resource.Success ->  debug.log("Error successfully reported: ${result.value}")
                        else -> debug.log("Error reporting failed")
                    }
                } catch (e: Exception) {
                    // Exceptions from the report are logged here instead of escaping the
                    // coroutine.
                    debug.log("Exception while reporting error: ${e.message}")
                }
            }
        }
    }
}
