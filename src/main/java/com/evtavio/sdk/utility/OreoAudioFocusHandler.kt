/*
 * Builds a media and music AudioFocusRequest around the caller's listener and keeps it, because on
 * API 26 and later focus is abandoned by passing the same request object, not the listener.
 */
package com.evtavio.sdk.utility

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

/**
 * Audio focus through AudioFocusRequest (API 26 on); the request is kept to abandon it.
 */
@RequiresApi(Build.VERSION_CODES.O)
class OreoAudioFocusHandler(
    private val audioManager: AudioManager?,
    private val audioFocusRequestBuilder: IAudioFocusRequestBuilder
) : IAudioFocusHandler {
    private var request: AudioFocusRequest? = null

    override fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener, streamType: Int, focusGain: Int): Int {
        val focusRequest = audioFocusRequestBuilder.setOnAudioFocusChangeListener(listener)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            .build()
        // The request is stored before focus is asked for, so it can be abandoned even when the
        // request fails; each call replaces any request stored before.
        request = focusRequest
        // With no AudioManager, the result is AUDIOFOCUS_REQUEST_FAILED.
        return audioManager?.requestAudioFocus(focusRequest) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
    }

    override fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener?): Int {
        // With no stored request there is nothing to abandon, so FAILED is returned; because the
        // stored request is cleared first, a second abandon call also returns FAILED.
        val focusRequest = request ?: return AudioManager.AUDIOFOCUS_REQUEST_FAILED
        request = null
        return audioManager?.abandonAudioFocusRequest(focusRequest) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
    }
}
