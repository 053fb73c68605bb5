/*
 * Builds an ExoPlayer with the library's default builder settings; each call returns a new player.
 */
package com.evtavio.sdk.utility

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.interfaces.utility.IExoPlayerBuilder

class DefaultExoPlayerBuilderWrapper : IExoPlayerBuilder {
    override fun build(context: Context): ExoPlayer = ExoPlayer.Builder(context).build()
}
