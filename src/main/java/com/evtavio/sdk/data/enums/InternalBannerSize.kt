/*
 * Mirrors BannerSize internally, with NO_BANNER, which maps to null, standing for no banner.
 */
package com.evtavio.sdk.data.enums

internal enum class InternalBannerSize(val bannerSize: BannerSize?) {
    /**
     * BannerSize.toInternal never returns this entry, because no BannerSize equals null.
     */
    NO_BANNER(null),
    MEDIUM_RECTANGLE(BannerSize.MEDIUM_RECTANGLE),
    MOBILE_LEADERBOARD(BannerSize.MOBILE_LEADERBOARD)
}
