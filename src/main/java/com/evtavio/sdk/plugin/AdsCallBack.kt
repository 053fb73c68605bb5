/*
 * Declares the callbacks the SDK uses to report ad availability checks, ad request progress and
 * failure, and each stage of ad playback.
 */
package com.evtavio.sdk.plugin

import android.content.Context
import com.evtavio.sdk.data.responses.ADAvailability
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.enums.PauseAdEnum

interface AdsCallBack {
    fun onAdAvailabilityRequestCompleted(result: ADAvailability)
    fun onAdRequestStarted()
    fun onAdRequestCompleted(context: Context, result: AudioAd)
    fun onAdRequestFailed(error: String)
    fun onAdPlaybackStarted(audioAd: AudioAd)
    /**
     * The reason is a PauseAdEnum, the same type AdPauseManager collects.
     */
    fun onAdPlaybackPaused(pauseReason: PauseAdEnum)
    fun onAdPlaybackResumed()
    fun onAdPlaybackStopped()
    fun onAdPlaybackCompleted()
    fun onAdPlaybackSkipped()
    fun error(error: String)
}
