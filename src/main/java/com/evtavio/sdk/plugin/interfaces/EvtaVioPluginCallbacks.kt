/*
 * Single callback that receives a context, an ad response and an audio ad when pre-playback
 * starts.
 */
package com.evtavio.sdk.plugin.interfaces

import android.content.Context
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.data.responses.EvtavioAd

interface EvtaVioPluginCallbacks {
    fun onAdPrePlaybackStarted(context: Context,adResponse: EvtavioAd, audioAd: AudioAd)
}
