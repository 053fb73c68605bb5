/*
 * Groups lists of tracking strings by playback event, from impression and start through the three
 * quartile points to complete, plus pause, resume, cancel, skip and stop.
 */
package com.evtavio.sdk.data.responses

internal data class AudioTrackingEvents(
    val impression: List<String>,
    val start: List<String>,
    val firstQuartile: List<String>,
    val midpoint: List<String>,
    val thirdQuartile: List<String>,
    val complete: List<String>,
    val pause: List<String>,
    val resume: List<String>,
    val cancel: List<String>,
    val skip: List<String>,
    val stop: List<String>
)
