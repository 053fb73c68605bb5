/*
 * Seven hooks through which the SDK reports initialization, clicks, data, revenue, pauses,
 * playback status and failures back to the app.
 */
package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * The app's observer of the SDK, registered with EvtavioPlugin.setCallbacks.
 */
interface IEvtavioCallback {
    fun onAdClicked(adUnitId: String)
    fun onAdDataAvailable(adData: EvtavioAdData)
    /**
     * The failed unit comes as a string named adUnitOrdinal, and the reason says whether the
     * request or the playback failed.
     */
    fun onAdFailed(adUnitOrdinal: String, failureReason: FailureReason)
    fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm)
    fun onAdPlaybackPaused(pauseReason: PauseAdEnum)
    /**
     * The sequence is nullable, so a status can arrive without its ad sequence.
     */
    fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence?, adPlaybackStatus: AdPlaybackStatus)
    fun onSDKInitialized(initializationStatus: InitializationStatus)
}
