/*
 * Starts an AudioFocusRequest.Builder with the change listener set; OreoAudioFocusHandler finishes
 * and builds it.
 */
package com.evtavio.sdk.interfaces.utility

import android.media.AudioFocusRequest
import android.media.AudioManager

interface IAudioFocusRequestBuilder {
    fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder
}
