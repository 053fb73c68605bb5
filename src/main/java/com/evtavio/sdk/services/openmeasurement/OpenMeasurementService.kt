/*
 * Drives Open Measurement tracking for one audio ad at a time through the OM SDK. The caller must
 * first call start with a non-empty version, which activates Omid. It then registers verification
 * nodes, opens a MeasurementSession built by AdSessionFactory with startMeasurement, sends events
 * through recordEvent, and ends with stopMeasurement. The started flag, the stored version, the
 * pending nodes and the single current session are shared across these calls. Each public method
 * except registerVerificationNode turns an Exception from its private execute counterpart into a
 * false return.
 */
package com.evtavio.sdk.services.openmeasurement

import android.content.Context
import android.view.View

import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.VerificationNode
import com.evtavio.sdk.services.openmeasurement.util.AdFormat
import com.evtavio.sdk.services.openmeasurement.util.AdSessionFactory
import com.evtavio.sdk.services.openmeasurement.util.MeasurementSession
import com.iab.omid.library.audiomob.Omid
import com.iab.omid.library.audiomob.adsession.media.Position
import com.iab.omid.library.audiomob.adsession.media.VastProperties

class OpenMeasurementService(context: Context) {
    private var applicationContext: Context = context
    /**
     * Nodes build up across registerVerificationNode calls and are passed to every new session.
     * Only stopMeasurement empties them, so a measurement after a stop needs its nodes registered
     * again.
     */
    private var verificationNodes: MutableList<VerificationNode> = mutableListOf()
    private var measurementSession: MeasurementSession? = null
    /**
     * Set by executeStart and later sent as the partner version of each ad session.
     */
    private var evtavioVersion: String? = null
    private var isStarted = false
    private val TAG = "Evtavio"

    /**
     * Both the local started flag and Omid's own active state must hold before any measurement
     * work.
     */
    private fun checkStarted() {
        if (!isStarted) {
            throw Exception("Not started.")
        }
        if (!Omid.isActive()) {
            throw Exception("Omid is not active.")
        }
    }

    private fun executeRecordEvent(event: Int) {
        try {
            // The Int indexes TrackingEvent.entries; an out-of-range value throws here, before the
            // session is checked.
            val actualEvent = TrackingEvent.entries[event]
            if (measurementSession == null) {
                throw Exception("No active measurement session.")
            }
            measurementSession?.recordEvent(actualEvent)
        } catch (e: Exception) { throw e }
    }

    private fun executeStart(version: String?) {
        try {
            if (isStarted) {
                throw Exception("Already started.")
            }
            if (version == null) {
                throw Exception("Version is null.")
            }
            if (version.length == 0) {
                throw Exception("Version is empty.")
            }
            // The version is stored before activation, so it stays set even if Omid does not
            // activate and isStarted remains false.
            evtavioVersion = version
            Omid.activate(applicationContext)
            if (!Omid.isActive()) {
                throw Exception("Omid didn't activate.")
            }
            this.isStarted = true
        } catch (e: Exception) { throw e }
    }

    private fun executeStartMeasurement(
        duration: Float,
        adFormatInt: Int,
        skipOffset: Float,
        minDurationToShowSkipButton: Float,
        view: View?,
        impressionDelay: Long,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon:View?,
        isBackupBanner:Boolean
    ) {
        try {
            checkStarted()
            // The previous session is finished and dropped before the new arguments are checked. A
            // call that then fails, for example with duration 0f, leaves no active session.
            measurementSession?.finishAdSession()
            measurementSession = null
            // Only exactly zero is rejected here. A negative duration passes and fails later, when
            // a Start event is recorded.
            if (duration == 0f) {
                throw Exception("duration is invalid: $duration.")
            }
            val nativeSession = AdSessionFactory.getNativeAdSession(
                context = applicationContext,
                version = evtavioVersion,
                view = view,
                verificationNodes = verificationNodes,
                skipButton = skipButton,
                countdownText = countdownText,
                adProgressBar = adProgressBar,
                customReferenceData = null,
                reportButton = reportButton,
                infoIcon = infoIcon,
                isBackupBanner = isBackupBanner
            )
            val adSessionHelper = MeasurementSession(nativeSession, duration, impressionDelay)
            adSessionHelper.startAdSession()

            // An out-of-range adFormatInt throws here, and startMeasurement returns false.
            val adFormat = AdFormat.entries[adFormatInt]
            // Skip data is sent only for a skippable format that is long enough. With
            // minDurationToShowSkipButton 5f, a 15f ad gets skipOffset, while a 4f ad is reported
            // as non-skippable. Both branches mark the ad as autoplay and standalone.
            val vastProps =
                if (adFormat == AdFormat.skippable && duration >= minDurationToShowSkipButton) {
                    VastProperties.createVastPropertiesForSkippableMedia(
                        skipOffset,
                        true,
                        Position.STANDALONE
                    )
                } else {
                    VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
                }
            adSessionHelper.adEventsLoaded(vastProps)
            // The field is set only after the session has started and the loaded event has gone
            // out, so a throw in either step leaves it null.
            measurementSession = adSessionHelper
        } catch (e: Exception) { throw e }
    }

    private fun executeStopMeasurement() {
        try {
            if (measurementSession == null) {
                throw Exception("No active measurement session.")
            }
            measurementSession?.finishAdSession()
            measurementSession = null
            verificationNodes.clear()
        } catch (e: Exception) { throw e }
    }

    /**
     * Returns false for an unknown event index, a missing session, or a failure while recording,
     * such as Start with a non-positive duration.
     */
    fun recordEvent(event: Int): Boolean {
        return try {
            executeRecordEvent(event)
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Nodes are only stored here; a bad resource URL shows up later in AdSessionFactory, which
     * skips that node.
     */
    fun registerVerificationNode(vendor: String, resource: String, parameters: String?) {
        try {
            val verificationNode = VerificationNode(vendor, resource, parameters)
            verificationNodes.add(verificationNode)
        } catch (ex: Exception) {
            throw Exception("OM SDK failed to activate: ${ex.message}")
        }
    }

    fun start(version: String?): Boolean {
        // A repeated call reports success without looking at the new version.
        if (isStarted) {
            return true
        }

        try {
            executeStart(version)
            return true
        } catch (ex: Exception) {
        }
        return false
    }

    fun startMeasurement(
        duration: Float,
        adFormatInt: Int,
        skipOffset: Float,
        minDurationToShowSkipButton: Float,
        view: View,
        impressionDelay: Long,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon:View?,
        isBackupBanner: Boolean
    ): Boolean {
        try {
            // Failures inside executeStartMeasurement propagate here and make this method
            // return false.
            checkStarted() // only throws if we are not ready
            executeStartMeasurement(
                duration,
                adFormatInt,
                skipOffset,
                minDurationToShowSkipButton,
                view,
                impressionDelay,
                skipButton,
                countdownText,
                adProgressBar,
                reportButton,
                infoIcon,
                isBackupBanner
            )
            return true
        } catch (ex: Exception) {
        }
        return false
    }

    fun stopMeasurement(): Boolean {
        try {
            // Returns false when there is no current session; on success the registered nodes are
            // cleared as well.
            executeStopMeasurement()
            return true
        } catch (ex: Exception) {
        }
        return false
    }
}
