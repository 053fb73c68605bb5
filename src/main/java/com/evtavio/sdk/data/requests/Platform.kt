/*
 * Names the platform and its version, with an optional runtime defaulting to null.
 */
package com.evtavio.sdk.data.requests

internal data class Platform(
    val name: PlatformName,
    val version: String,
    val runtime: String? = null,
)
