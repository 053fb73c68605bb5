/*
 * Pairs an integer impressions count with a floating-point duration.
 */
package com.evtavio.sdk.data.responses

data class FrequencyCap(val impressions: Int, val duration: Float)
