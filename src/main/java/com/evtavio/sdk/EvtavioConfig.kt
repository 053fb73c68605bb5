package com.evtavio.sdk

/**
 * Optional settings handed to [EvtavioPlugin.initialize]. A null value keeps the SDK's current setting.
 */
data class EvtavioConfig(
    val forceTestAds: Boolean? = null,
    val sendGeoLocation: Boolean? = null,
    val sendAdvertisingId: Boolean? = null,
    val sendAndroidIdAsAFallback: Boolean? = null,
    val doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean? = null,
    val onlySendContextualSignals: Boolean? = null,
    val sendConsentStrings: Boolean? = null,
)
