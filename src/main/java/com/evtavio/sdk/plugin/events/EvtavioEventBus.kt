/*
 * Same unbuffered, non-replaying bus, here for ad results; late collectors miss earlier events,
 * and emit waits for every active collector.
 */
package com.evtavio.sdk.plugin.events

import com.evtavio.sdk.data.responses.AdRequestCustomResults
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object EvtavioEventBus {
    private val _events = MutableSharedFlow<AdRequestCustomResults?>()
    val events = _events.asSharedFlow() // Expose as read-only flow

    suspend fun invokeEvent(event: AdRequestCustomResults?) {
        _events.emit(event)
    }
}
