package com.evtavio.sdk.data.models

import android.graphics.Bitmap
import com.evtavio.sdk.data.enums.InternalBannerSize

/**
 * Every property is nullable and mutable, so values can be set after construction; check each for
 * null.
 */
internal interface CompanionBanner {
    /**
     * A value representing the size of the banner
     */
    var bannerSize: InternalBannerSize?

    /**
     * The image that's shown on the banner
     */
    var image: Bitmap?

    /**
     * Indicates whether this banner is a backup banner
     */
    var backupBanner: Boolean?

    /**
     * A URL that's opened whenever a user clicks on the banner
     */
    var clickThroughUrl: String?
}
