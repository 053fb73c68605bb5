package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

import androidx.annotation.RequiresApi

import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

/**
 * A wrapper class for building audio focus requests.
 * This class implements the IAudioFocusRequestBuilder interface to provide a simplified API
 * for creating audio focus requests with specific configurations.
 */
class AudioFocusRequestBuilderWrapper : IAudioFocusRequestBuilder {

    /**
     * Sets the audio focus change listener for the audio focus request.
     * This method returns an AudioFocusRequest.Builder configured with the specified listener
     * and requesting transient audio focus.
     *
     * @param listener The listener to handle audio focus changes.
     * @return An instance of AudioFocusRequest.Builder configured with the given listener.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setOnAudioFocusChangeListener(
        listener: AudioManager.OnAudioFocusChangeListener
    ): AudioFocusRequest.Builder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .setOnAudioFocusChangeListener(listener)
}
