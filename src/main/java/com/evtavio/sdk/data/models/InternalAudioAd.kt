/*
 * Extends the AudioAd response with the revenue, CPM, clip, placement, verification and tracking
 * data that the SDK uses to play and report an ad.
 */
package com.evtavio.sdk.data.models

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.data.responses.AudioTrackingEvents
import com.evtavio.sdk.data.responses.BannerTrackingEvents
import com.evtavio.sdk.data.responses.CPM
import com.evtavio.sdk.data.responses.OMVerification

/**
 * Duration, id and companion banner are only passed on to AudioAd, and companionBanner defaults to
 * null, so callers can leave it out.
 */
internal class InternalAudioAd(
    val estimatedRevenue: Float,
    val cpm: CPM,
    duration: Float,
    id: String,
    val audioClip: String,
    val placement: Placement,
    companionBanner: CompanionBanner? = null,
    val verification: List<OMVerification>,
    val audioTrackingEvents: AudioTrackingEvents,
    val bannerTrackingEvents: BannerTrackingEvents?,
    val showSkipBtn: Boolean
) : AudioAd(duration, id, companionBanner)
