/*
 * Suspending entry points that publish ad lifecycle events. Every method except getGeosObject
 * emits its ad result unchanged onto the single EvtavioEventBus, so a collector cannot tell from
 * the bus which method fired and has to read the payload. getGeosObject goes to
 * EvtavioAdAvailabilityEventBus instead. Each call suspends until the bus hands the value to its
 * current collectors.
 */
package com.evtavio.sdk.plugin.events

import com.evtavio.sdk.data.responses.ADAvailability
import com.evtavio.sdk.data.responses.AdRequestCustomResults

object EventManager {
    suspend fun adPlaybackCompleted(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun adPlaybackFailed(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun adPlaybackPaused(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun adPlaybackResumed(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun adPlaybackSkipped(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun adPlaybackStarted(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun adRequestStarted(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    /**
     * Like frequencyCapReached, this requires a non-null result; the other ad methods accept null
     * and forward it as a null event.
     */
    suspend fun failed(evtavioAd: AdRequestCustomResults) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun finished(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun frequencyCapReached(evtavioAd: AdRequestCustomResults) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }

    suspend fun getGeosObject(geos: ADAvailability) {
        EvtavioAdAvailabilityEventBus.invokeEvent(geos)
    }

    suspend fun noAdAvailable(evtavioAd: AdRequestCustomResults?) {
        EvtavioEventBus.invokeEvent(evtavioAd)
    }
}
