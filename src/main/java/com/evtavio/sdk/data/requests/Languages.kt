/*
 * Pairs one required primary language with a list of secondary ones.
 */
package com.evtavio.sdk.data.requests

internal data class Languages(
    val primary: String,
    val secondary: List<String>,
)
