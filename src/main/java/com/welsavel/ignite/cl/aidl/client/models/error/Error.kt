package com.welsavel.ignite.cl.aidl.client.models.error

import com.welsavel.ignite.cl.aidl.client.models.Application

/** An error reported by the Ignite platform service or by the client itself (code and message). */
open class Error(
    val code: Int,
    val message: String?,
    val displayErrorMessage: String?,
    val partnerMetadata: String?,
) {
    var taskId: String? = null

    override fun toString() = "Error(code=$code, message=$message, taskId=$taskId)"
}

class InstallationError(
    code: Int,
    message: String?,
    displayErrorMessage: String? = null,
    partnerMetadata: String? = null,
    var application: Application? = null,
    val data: ErrorData? = null,
) : Error(code, message, displayErrorMessage, partnerMetadata) {
    data class ErrorData(val applicationId: String?)
}
