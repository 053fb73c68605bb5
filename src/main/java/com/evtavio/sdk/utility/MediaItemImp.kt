package com.evtavio.sdk.utility

import androidx.media3.common.MediaItem
import com.evtavio.sdk.interfaces.utility.IMediaItem

/**
 * A media item of the ad's audio clip, clipped to the ad's duration in milliseconds.
 */
class MediaItemImp : IMediaItem {
    override fun fromUriWithDuration(uri: String, duration: Long): MediaItem =
        MediaItem.Builder()
            .setUri(uri)
            .setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder().setEndPositionMs(duration).build()
            )
            .build()
}
