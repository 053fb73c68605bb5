package com.evtavio.sdk.services.exceptionhandler

/**
 * An error the SDK reports to the error URL.
 */
interface EvtavioError {
    val code: Int
    val message: String?
}
