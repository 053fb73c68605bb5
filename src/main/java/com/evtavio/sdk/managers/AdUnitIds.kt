package com.evtavio.sdk.managers

/**
 * Ad unit identifiers for how EvtaVio names certain ad units
 */
// For how EvtaVio names certain ad sizes
class AdUnitIds {
    /**
     * The IDs take the form "<mode>_<width>x<height>", for example "rewarded_320x50".
     */
    companion object {
        const val MOBILE_LEADERBOARD_REWARDED = "rewarded_320x50"
        const val MEDIUM_RECTANGLE_REWARDED = "rewarded_300x250"
        const val MOBILE_LEADERBOARD_SKIPPABLE = "skippable_320x50"
        const val MEDIUM_RECTANGLE_SKIPPABLE = "skippable_300x250"
        /**
         * Background has only the 300x250 size.
         */
        const val BACKGROUND = "background_300x250"
    }
}
