package com.evtavio.sdk.interfaces.managers

import android.content.Context
import android.media.AudioManager

//this interface defines all methods and objects which are required in
//deviceManager
internal interface IDeviceManager {
    /**
     * Several volume listeners can be registered; each receives the current volume as a Float.
     */
    var onCurrentVolumeUpdated: MutableList<((Float) -> Unit)>
    /**
     * The focus change listener is nullable.
     */
    fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)
    fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)
    fun updateVolumeParameters(context: Context)
    fun onAudioFocusChange(focusChange: Int)
}
