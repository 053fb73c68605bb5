/*
 * Internal list of listeners called with each TrackingEvent that fires.
 */
package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.TrackingEvent

internal interface ITrackingEventManager {
    var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit>
}
