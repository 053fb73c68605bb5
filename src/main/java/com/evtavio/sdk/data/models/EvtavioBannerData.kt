package com.evtavio.sdk.data.models

import android.graphics.Bitmap

/**
 * Companion banner of an ad handed to the app in background mode.
 */
data class EvtavioBannerData(val backupBanner: Boolean?, val image: Bitmap?, val clickThroughUrl: String?)
