/*
 * Groups an optional bandwidth value with an optional carrier name.
 */
package com.evtavio.sdk.data.requests

internal data class Network(
    val bandwidth: Bandwidth?,
    val carrier: String?
)
