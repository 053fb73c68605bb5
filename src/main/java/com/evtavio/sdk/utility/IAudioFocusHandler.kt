/*
 * Requests and abandons audio focus for a listener; both calls return an AudioManager request
 * result code.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

interface IAudioFocusHandler {
    fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener, streamType: Int, focusGain: Int): Int
    fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener?): Int
}
