/*
 * Four switches for which device ids go out; the implementation stores them in the settings.
 */
package com.evtavio.sdk.interfaces.managers

interface IOutGoingSignalsGranularControlManager {
    var sendAdvertisingId: Boolean
    var sendAndroidIdAsAFallback: Boolean
    var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
    var onlySendContextualSignals: Boolean
}
