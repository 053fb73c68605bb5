/*
 * Translates between string ad unit ids and the pair of banner size and placement that describes
 * an audio ad. adUnitToConfig parses an id into that pair and throws for unknown ids.
 * internalAudioAdToAdUnit builds the id back from an ad's companion banner size and placement, so
 * the five known ids round-trip through both methods.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd

internal class AdUnitUtility {
    companion object {
        /**
         * Checks which type of audio ad is configured for an ad unit id
         */
        fun adUnitToConfig(adUnitId: String): Pair<InternalBannerSize, Placement> =
            when (adUnitId) {
                "skippable_320x50" ->
                    Pair(InternalBannerSize.MOBILE_LEADERBOARD, Placement.SKIPPABLE)
                "skippable_300x250" ->
                    Pair(InternalBannerSize.MEDIUM_RECTANGLE, Placement.SKIPPABLE)
                "rewarded_320x50" ->
                    Pair(InternalBannerSize.MOBILE_LEADERBOARD, Placement.REWARDED)
                "rewarded_300x250" ->
                    Pair(InternalBannerSize.MEDIUM_RECTANGLE, Placement.REWARDED)
                "background_300x250" ->
                    Pair(InternalBannerSize.NO_BANNER, Placement.BACKGROUND)
                else -> throw IllegalArgumentException(
                    "Invalid ad unit id: $adUnitId"
                )
            }

        /**
         * Matches the banner size first and the placement second. For example, a MEDIUM_RECTANGLE
         * banner with REWARDED placement gives "rewarded_300x250", which adUnitToConfig maps back
         * to the same pair.
         */
        fun internalAudioAdToAdUnit(ad: InternalAudioAd): String {
            // The safe call turns an ad with no companion banner into a null size, which falls
            // through to the final else branch.
            return when (ad.companionBanner?.bannerSize) {
                InternalBannerSize.MOBILE_LEADERBOARD -> {
                    when (ad.placement) {
                        Placement.SKIPPABLE -> "skippable_320x50"
                        Placement.REWARDED -> "rewarded_320x50"
                        else -> "Invalid placement: ${ad.placement}"
                    }
                }
                InternalBannerSize.MEDIUM_RECTANGLE -> {
                    when (ad.placement) {
                        Placement.SKIPPABLE -> "skippable_300x250"
                        Placement.REWARDED -> "rewarded_300x250"
                        else -> "Invalid placement: ${ad.placement}"
                    }
                }
                // Placement is not checked here: any ad whose banner size is NO_BANNER maps to the
                // background id.
                InternalBannerSize.NO_BANNER -> "background_300x250"
                else -> "Invalid placement: ${ad.placement}"
            }
        }
    }
}
