package com.evtavio.sdk.data.callbacks

import com.evtavio.sdk.data.models.EvtavioBannerData

/**
 * Data of an ad played in background mode, handed to the app to show itself.
 */
data class EvtavioAdData(val adUnit: String, val adId: String, val bannerData: EvtavioBannerData?)
