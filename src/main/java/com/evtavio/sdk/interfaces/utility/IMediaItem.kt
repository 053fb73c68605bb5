/*
 * Builds a MediaItem from a URI, clipped to a duration in milliseconds.
 */
package com.evtavio.sdk.interfaces.utility

import androidx.media3.common.MediaItem

interface IMediaItem {
    fun fromUriWithDuration(uri: String, duration: Long): MediaItem
}
