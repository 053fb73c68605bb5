/*
 * Lets a view be handed the ExoPlayer it should hold.
 */
package com.evtavio.sdk.interfaces.managers

import androidx.media3.exoplayer.ExoPlayer

interface IExoPlayerView {
    fun setPlayer(player: ExoPlayer)
}
