package com.evtavio.sdk.managers

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.interfaces.managers.IExoPlayerView

/**
 * Holds the player of the current ad; audio ads need no video surface.
 */
class ExoPlayerView(private val context: Context) : IExoPlayerView {
    var player: ExoPlayer? = null
        private set

    override fun setPlayer(player: ExoPlayer) {
        this.player = player
    }
}
