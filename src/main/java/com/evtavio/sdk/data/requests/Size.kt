package com.evtavio.sdk.data.requests

/**
 * Width and height of a banner in pixels.
 */
data class Size(val width: Int, val height: Int)
