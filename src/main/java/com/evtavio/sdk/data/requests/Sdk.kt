/*
 * Identifies the SDK by name and version and attaches its non-null settings.
 */
package com.evtavio.sdk.data.requests

internal data class Sdk(
    val name: String,
    val version: String,
    val settings: Settings,
)
