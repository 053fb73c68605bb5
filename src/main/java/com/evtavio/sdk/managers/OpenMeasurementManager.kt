/*
 * Connects the SDK's tracking events and banner display to an Open Measurement service.
 * Construction subscribes to tracking events and banner-displayed notifications, then starts the
 * service on the main thread. When a banner view is shown for an ad with verification entries, the
 * verification nodes are registered and a measurement session starts. OM events that arrive before
 * measuring begins are queued and replayed once it does; later events are sent immediately. The
 * isOMStarted and isOMMeasuring flags gate each step, service calls run on the main looper, and
 * failures are logged and recorded rather than thrown.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.exceptions.EvtavioOpenMeasurementException
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService

internal class OpenMeasurementManager(
    private var context: Context,
    private var logger: IAMDebug,
    private val trackingEventManager: TrackingEventManager,
    private val openMeasurementService: OpenMeasurementService = OpenMeasurementService(context),
    private val sessionRepository: SessionRepository,
    private val uiManager: UiManager,
    private val errorHandler: ErrorHandler,
    private val sdkVersion: String
) {
    private val evtavioExceptions = "Evtavio Exception Manager:"
    /**
     * Only initializeOM sets this flag. While it is false, recording, queueing, starting and
     * stopping measurement are all skipped.
     */
    private var isOMStarted = false
    /**
     * This is true between a successful startMeasurement and a successful stopMeasurement. While
     * it is false, OM events are queued instead of sent.
     */
    private var isOMMeasuring = false
    /**
     * Holds the last ad passed to startMeasurement, and is set even when measuring is refused. It
     * is used to tag recorded errors with the ad id.
     */
    private var audioAd: InternalAudioAd? = null
    /**
     * Holds the current ad's OM events that arrive after OM has started but before measurement
     * begins. They are replayed in arrival order once startMeasurement succeeds.
     */
    private val pendingEvents: MutableList<TrackingEvent> = mutableListOf()

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Kept in a property so the same function instance can be removed later in
     * unsubscribeCallbacks.
     */
    private var initiateEventRecording: (TrackingEvent) -> Unit = { trackingEvent ->
        recordEvents(trackingEvent)
    }

    /**
     * The listener ignores the banner argument and uses the view, the ad and the five control
     * views. An ad with a null or empty verification list never starts measurement.
     */
    private val bannerDisplayedListener: (CompanionBanner?, View?, InternalAudioAd?, View?, View?, View?, View?, View?) -> Unit = 
        { _, view, ad, skipButton, countdownText, adProgressBar, reportButton, infoIcon ->
            if (view != null && ad != null && !ad.verification.isNullOrEmpty()) {
                startMeasurement(ad, view, skipButton, countdownText, adProgressBar, reportButton, infoIcon)
            }
        }

    init {
        trackingEventManager.onTrackingEventFired.add(initiateEventRecording)
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        // This runs after both listeners are added. Off the main thread, the start is posted, so
        // isOMStarted stays false and events are dropped, not queued, until the post runs.
        initializeOM()
    }

    private fun initializeOM() {

        runOnMainThread {
            try {
                // A false return becomes an exception, so it follows the same log-and-record path
                // as thrown errors.
                isOMStarted = openMeasurementService.start(sdkVersion)

                if (!isOMStarted) {
                    val errorMessage = "Failed to start Evtavio Open Measurement due to an error."
                    logger.log(errorMessage)
                    throw EvtavioOpenMeasurementException(errorMessage)
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(UnknownError(message="Failed to initialize OM ${e.message}"))
            }
        }
    }

    //Events that are forwarded to Open Measurement
    private fun isOMEvent(event: TrackingEvent): Boolean {
        return when (event) {
            TrackingEvent.Impression,
            TrackingEvent.Start,
            TrackingEvent.FirstQuartile,
            TrackingEvent.Midpoint,
            TrackingEvent.ThirdQuartile,
            TrackingEvent.Complete,
            TrackingEvent.Pause,
            TrackingEvent.Resume,
            TrackingEvent.Skip,
            TrackingEvent.Clickthrough -> true
            else -> false
        }
    }

    private fun processPendingEvents() {
        if (pendingEvents.isEmpty()) return

        // The queue is copied and cleared before any service call. Each event has its own try, so
        // one failure does not skip the rest.
        val eventsToProcess = pendingEvents.toList()
        pendingEvents.clear()

        eventsToProcess.forEach { event ->
            try {
                // A false return is only logged here, while an exception is also recorded against
                // the current ad id.
                if (!openMeasurementService.recordEvent(event.intValue)) {
                    val errorMessage =  "Failed to record queued event: $event"
                    logger.log(errorMessage)
                }
            } catch (e: Exception) {
                errorHandler.recordError(error = UnknownError(message="Failed to stop OM measuring ${e.message}"), adId = audioAd?.id)
                logger.log("$evtavioExceptions ${e.message}")
            }
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs inline, so flags such as isOMMeasuring are updated
        // before the caller continues. Otherwise the action runs later through the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    private fun startMeasurement(ad: InternalAudioAd, view: View, skipButton: View?, countdownText: View?, adProgressBar: View?, reportButton: View?, infoIcon: View?) {
        runOnMainThread {
            val duration = ad.duration
            audioAd = ad
            // A second banner shown while measuring is ignored. stopMeasurement must succeed
            // before another ad can start measuring.
            if (isOMMeasuring) {
                logger.log("Can't start OM measurement, measurement already in progress.")
                return@runOnMainThread
            }

            if (!isOMStarted) {
                return@runOnMainThread
            }

            try {
                ad.verification.forEach { verification ->
                    openMeasurementService.registerVerificationNode(verification.vendor, verification.resource, verification.parameters)
                }

                val isBackupBanner = ad.companionBanner?.backupBanner ?: false

                isOMMeasuring = openMeasurementService.startMeasurement(
                    duration = duration,
                    adFormatInt = if (ad.placement == Placement.SKIPPABLE) 1 else 0,
                    skipOffset = sessionRepository.timeUntilSkipAppears / 1000f,
                    minDurationToShowSkipButton = sessionRepository.minAdDurationForSkipButtonToAppear / 1000f,
                    view,
                    sessionRepository.omImpressionDelay(),
                    skipButton,
                    countdownText,
                    adProgressBar,
                    reportButton,
                    infoIcon = infoIcon,
                    isBackupBanner
                )

                if (!isOMMeasuring) {
                    val errorMessage = "Failed to start Evtavio Open Measurement measuring due to an error."
                    throw EvtavioOpenMeasurementException(errorMessage)
                } else {
                    // Queued events are replayed only after a successful start, in the order they
                    // were queued.
                    processPendingEvents()
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(UnknownError(message="Failed to start OM measuring ${e.message}"), ad.id)
            }
        }
    }

    internal fun recordEvents(event: TrackingEvent) {
        if (!isOMStarted) return
        if (!isOMEvent(event)) return

        if (!isOMMeasuring) {
            // Queued directly on the caller's thread, while the queue is drained on the main
            // thread. Each ad's Start drops the events of the ads before it.
            if (event == TrackingEvent.Start) pendingEvents.clear()
            pendingEvents.add(event)
            return
        }

        // For example, Midpoint fired while measuring is sent at once, but fired before measuring
        // it waits in pendingEvents.
        runOnMainThread {
            try {
                if (!openMeasurementService.recordEvent(event.intValue)) {
                    throw EvtavioOpenMeasurementException("Failed to record Evtavio Open Measurement event $event due to an error.")
                }
            } catch (e: Exception) {
                errorHandler.recordError(error = UnknownError(message="Failed to record OM measuring ${e.message}"), adId = audioAd?.id)
                logger.log("$evtavioExceptions ${e.message}")
            }
        }

    }

    internal fun stopMeasurement() {
        if (!isOMStarted) return

        if (!isOMMeasuring) return

        runOnMainThread {
            try {
                // The service returns true on success, so the result is inverted. A successful
                // stop clears isOMMeasuring and lets the next ad start measuring.
                isOMMeasuring = !openMeasurementService.stopMeasurement()

                if (isOMMeasuring) {
                    val errorMessage = "Failed to stop Evtavio Open Measurement measuring due to an error."
                    throw EvtavioOpenMeasurementException(errorMessage)
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(error = UnknownError(message="Failed to stop Evtavio Open Measurement measuring  ${e.message}"), adId = audioAd?.id)
            }
        }
    }

    /**
     * Removes the tracking-event listener and the banner listener registered on uiManager.
     */
    fun unsubscribeCallbacks() {
        // This does not stop measurement or clear queued events; an active session still needs
        // stopMeasurement.
        trackingEventManager.onTrackingEventFired.remove(initiateEventRecording)
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
    }

}
