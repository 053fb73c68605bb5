package com.evtavio.sdk.data.models

/**
 * The moment of the app in which an ad is requested, sent with the ad request.
 */
data class Moment(val amid: String, val customEventName: String?)
