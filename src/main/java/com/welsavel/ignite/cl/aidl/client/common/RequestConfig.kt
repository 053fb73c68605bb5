package com.welsavel.ignite.cl.aidl.client.common

/** Publisher options of an install request, sent to the service as the "requestConfig" JSON. */
data class RequestConfig(
    val silentInstall: Boolean? = null,
    val attributionUrl: String? = null,
)
