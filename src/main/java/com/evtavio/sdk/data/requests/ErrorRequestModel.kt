/*
 * Describes an error report as optional nested sections, each null by default, so callers supply
 * only the parts they know.
 */
package com.evtavio.sdk.data.requests

data class ErrorRequestModel(
    val ad: ErrorAd? = null,
    val app: ErrorApp? = null,
    val device: ErrorDevice? = null,
    val error: Error? = null,
    val session: ErrorSession? = null

) {
    data class ErrorAd(val id: String)

    /**
     * The only mutable field here, so bundleId can change after construction.
     */
    data class ErrorApp(var bundleId: String)

    data class ErrorDevice(val time: String)

    data class Error(val code: Int, val message: String? = null)

    data class ErrorSession(val id: String? = null)
}
