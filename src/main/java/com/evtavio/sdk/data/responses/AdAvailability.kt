/*
 * Availability summary whose nullable fields fall back to false, zero or "UNKNOWN" when omitted.
 */
package com.evtavio.sdk.data.responses

data class AdAvailability(
    val adsAvailable: Boolean? = false,
    val estimatedCpm: Float? = 0.0f,
    val geo: String? = "UNKNOWN",
    val estimatedRevenue: Float? = 0.0f)
