/*
 * Wraps one OM ad session, together with the media and ad event objects built for it at
 * construction, and maps the SDK's tracking events to OM calls. OpenMeasurementService calls
 * startAdSession, then adEventsLoaded, then recordEvent once per event, and finally
 * finishAdSession when the session is replaced or stopped.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.os.Handler
import android.os.Looper

import com.evtavio.sdk.data.enums.TrackingEvent
import com.iab.omid.library.audiomob.adsession.AdEvents
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.media.InteractionType
import com.iab.omid.library.audiomob.adsession.media.MediaEvents
import com.iab.omid.library.audiomob.adsession.media.VastProperties

internal class MeasurementSession(
    private val adSession: AdSession,
    private val adDuration: Float,
    private val delayInMills: Long
) {
    private val mediaEvents = MediaEvents.createMediaEvents(adSession)
    private val adEvents = AdEvents.createAdEvents(adSession)
    private val TAG = "Evtavio"

    fun adEventsLoaded(vastProps: VastProperties) {
        adEvents.loaded(vastProps)
    }

    fun finishAdSession() {
        adSession.finish()
    }

    fun recordEvent(trackingEvent: TrackingEvent) {
        when (trackingEvent) {
            TrackingEvent.Impression -> {
                // The impression is posted to the main looper after delayInMills, so recordEvent
                // returns before it is sent. Any failure in the delayed call is dropped.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        adEvents.impressionOccurred()
                    } catch (e: Exception) {}
                }, delayInMills)
            }
            TrackingEvent.Start -> {
                if (adDuration <= 0) {
                    throw Exception("Invalid ad duration: ${adDuration}")
                }
                // The volume argument is fixed at 1f, full player volume.
                mediaEvents.start(adDuration, 1f)
            }
            TrackingEvent.FirstQuartile -> mediaEvents.firstQuartile()
            TrackingEvent.Midpoint -> mediaEvents.midpoint()
            TrackingEvent.ThirdQuartile -> mediaEvents.thirdQuartile()
            TrackingEvent.Complete -> mediaEvents.complete()

            TrackingEvent.Pause -> mediaEvents.pause()
            TrackingEvent.Resume -> mediaEvents.resume()
            TrackingEvent.Skip -> mediaEvents.skipped()
            TrackingEvent.Clickthrough -> mediaEvents.adUserInteraction(InteractionType.CLICK)

            else -> {
                // Any other TrackingEvent value throws, which OpenMeasurementService.recordEvent
                // reports as false.
                throw Exception("Invalid tracking event: $trackingEvent")
            }
        }
    }

    fun startAdSession() {
        adSession.start()
    }
}
