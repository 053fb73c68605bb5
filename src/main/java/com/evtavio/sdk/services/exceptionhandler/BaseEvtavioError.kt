package com.evtavio.sdk.services.exceptionhandler

/**
 * An EvtavioError that can be thrown.
 */
abstract class BaseEvtavioError : Exception(), EvtavioError {
    abstract override val code: Int
    abstract override val message: String?
}
