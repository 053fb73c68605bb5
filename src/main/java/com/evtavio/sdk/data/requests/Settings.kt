/*
 * Groups three on/off switches with a tracking preference into one immutable settings value.
 */
package com.evtavio.sdk.data.requests

data class Settings(val backgroundMode: Boolean,
                    val sendGeoLocation: Boolean,
                    val sendConsentStrings: Boolean,
                    val trackingPreference: TrackingPreference)
