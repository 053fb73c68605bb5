package com.evtavio.sdk.utility

import android.media.AudioManager
import android.os.Build

import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

/**
 * A factory object responsible for creating the appropriate AudioFocusHandler based on the device's SDK version.
 */
object AudioFocusHandlerFactory {

    /**
     * Creates an IAudioFocusHandler instance based on the device's SDK version.
     * If the SDK version is greater than or equal to Oreo (API level 26), it returns an OreoAudioFocusHandler.
     * Otherwise, it returns a PreOreoAudioFocusHandler.
     *
     * @param audioManager The AudioManager instance to use for managing audio focus.
     * @param audioFocusRequestBuilder The IAudioFocusRequestBuilder instance to build the audio focus request.
     * @return An instance of IAudioFocusHandler.
     */
    fun createHandler(
        audioManager: AudioManager?,
        audioFocusRequestBuilder: IAudioFocusRequestBuilder
    ): IAudioFocusHandler {
        // AudioFocusRequest exists only from API 26, so older devices get a handler without the
        // request builder. A null audioManager is passed through unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            OreoAudioFocusHandler(audioManager, audioFocusRequestBuilder)
        else
            PreOreoAudioFocusHandler(audioManager)
    }
}
