package com.evtavio.sdk.data.callbacks

/**
 * The ads fetched for one request of an ad unit, with their summed duration in seconds.
 */
data class EvtavioAdSequence(val adUnitId: String, val adIds: List<String>, val totalDuration: Float)
