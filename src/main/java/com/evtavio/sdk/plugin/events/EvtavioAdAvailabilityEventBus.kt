/*
 * Hot bus for nullable availability results with no replay or buffer: emit suspends until every
 * current collector takes the value, and the value is dropped if there are none.
 */
package com.evtavio.sdk.plugin.events

import com.evtavio.sdk.data.responses.ADAvailability
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object EvtavioAdAvailabilityEventBus {
    private val _events = MutableSharedFlow<ADAvailability?>()
    val events = _events.asSharedFlow() // Expose as read-only flow

    suspend fun invokeEvent(event: ADAvailability?) {
        _events.emit(event)
    }
}
