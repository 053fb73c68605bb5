/*
 * Passes audio focus requests and releases straight to the stream-based AudioManager calls.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

/**
 * Audio focus through the stream-based calls of API levels below 26.
 */
@Suppress("DEPRECATION")
class PreOreoAudioFocusHandler(private val audioManager: AudioManager?) : IAudioFocusHandler {
    /**
     * With no AudioManager, both calls return AUDIOFOCUS_REQUEST_FAILED without contacting the
     * system, so callers must treat that as no focus.
     */
    override fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener, streamType: Int, focusGain: Int): Int =
        audioManager?.requestAudioFocus(listener, streamType, focusGain) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED

    override fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener?): Int =
        audioManager?.abandonAudioFocus(listener) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
}
