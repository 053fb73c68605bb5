package com.evtavio.sdk.data.models

import android.view.ViewGroup
import com.evtavio.sdk.data.enums.BannerSize

/**
 * Represents the companion banner data
 */
data class BannerConfiguration(

    /**
     * A value representing the size of the banner
     */
    val bannerSize: BannerSize,

    /**
     * A view group used as a container for the banner content
     */
    val bannerContainer: ViewGroup
)
