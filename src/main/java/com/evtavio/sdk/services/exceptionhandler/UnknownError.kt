package com.evtavio.sdk.services.exceptionhandler

/**
 * An unknown error.
 *
 * This class extends the BaseEvtavioError and represents an unknown error.
 *
 * @property code The error code (default: 600).
 * @property message The optional error message.
 */
data class UnknownError(
    override val code: Int = 600,
    override var message: String? = null
) : BaseEvtavioError()
