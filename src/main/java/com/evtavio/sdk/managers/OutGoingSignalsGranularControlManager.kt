/*
 * Exposes four device-signal switches as a view over the settings. Each get and set goes straight
 * to the matching settings field, so this class keeps no state of its own, and anything that reads
 * the settings sees a change at once.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager

/**
 * Writes the app's choices of outgoing device signals through to the settings the requests read.
 */
class OutGoingSignalsGranularControlManager(private val evtavioSettings: EvtavioSettings) :
    IOutGoingSignalsGranularControlManager {
    override var sendAdvertisingId: Boolean
        get() = evtavioSettings.sendAdvertisingId
        set(value) { evtavioSettings.sendAdvertisingId = value }
    /**
     * The interface's AsAFallback name maps to the settings field sendAndroidIdAsFallback.
     */
    override var sendAndroidIdAsAFallback: Boolean
        get() = evtavioSettings.sendAndroidIdAsFallback
        set(value) { evtavioSettings.sendAndroidIdAsFallback = value }
    override var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
        get() = evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
        set(value) { evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = value }
    override var onlySendContextualSignals: Boolean
        get() = evtavioSettings.onlySendContextualSignals
        set(value) { evtavioSettings.onlySendContextualSignals = value }
}
