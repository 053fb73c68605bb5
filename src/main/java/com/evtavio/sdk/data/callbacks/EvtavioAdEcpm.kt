package com.evtavio.sdk.data.callbacks

/**
 * Revenue of a played ad: its eCPM, already divided by one million.
 */
data class EvtavioAdEcpm(val adUnit: String, val id: String, val ecpm: Float, val currency: String)
