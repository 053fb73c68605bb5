package com.evtavio.sdk.services.exceptionhandler

/**
 * Interface for handling errors in the Evtavio SDK.
 *
 * This interface defines methods for recording errors and retrieving unique errors that have been recorded.
 */
interface ErrorHandler {

    /**
     * Returns a set of unique EvtavioErrors that have been recorded.
     *
     * @return A set of EvtavioErrors.
     */
    fun getUniqueErrors(): Set<EvtavioError>

    /**
     * Records an error and reports it if it has not been recorded before.
     *
     * @param error The exception to be recorded.
     * @param adId The optional id of the ad the error relates to.
     */
    fun recordError(error: Exception, adId: String? = null)
}
