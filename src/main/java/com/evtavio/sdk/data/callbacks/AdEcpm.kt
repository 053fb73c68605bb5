package com.evtavio.sdk.data.callbacks

/**
 * The eCPM of an ad unit, already divided by one million.
 */
data class AdEcpm(val value: Float, val currency: String)
