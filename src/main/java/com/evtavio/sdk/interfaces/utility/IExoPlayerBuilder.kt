/*
 * Creates an ExoPlayer from a Context; DefaultExoPlayerBuilderWrapper uses the stock builder.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

interface IExoPlayerBuilder {
    fun build(context: Context): ExoPlayer
}
