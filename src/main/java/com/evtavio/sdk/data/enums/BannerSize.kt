package com.evtavio.sdk.data.enums

/**
 * Represents the options for companion banner
 */
enum class BannerSize {
    /**
     * Displays the banner with `300x250` (`w x h`) dimensions
     */
    MEDIUM_RECTANGLE,

    /**
     * Displays the banner with `320x50` (`w x h`) dimensions
     */
    MOBILE_LEADERBOARD;

    /**
     * Utility method used to map between this enum and an internal banner size enum
     * by using their equivalent values
     */
    internal fun toInternal() = InternalBannerSize.values().first {
        // first throws if no entry matches; NO_BANNER never matches, since its bannerSize is null.
        it.bannerSize == this
    }
}
