/*
 * Holds an app's bundle ID and version as one immutable value.
 */
package com.evtavio.sdk.data.requests

internal data class App(
    val bundleId: String,
    val version: String
)
