package com.evtavio.sdk.data.responses

/**
 * An extra header the session configuration asks ad requests to carry.
 */
data class Header(val key: String, val value: String)
