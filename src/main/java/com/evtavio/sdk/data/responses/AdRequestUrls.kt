package com.evtavio.sdk.data.responses

/**
 * AdRequestUrls is a class that holds the ad request URLs for when tracking is enabled or disabled
 */
data class AdRequestUrls(
    val trackingEnabled: String,
    val trackingDisabled: String
)
