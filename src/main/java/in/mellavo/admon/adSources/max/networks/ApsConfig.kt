/*
 * Groups one APS app id with four ad slot ids (phone and tablet banner, video interstitial,
 * rewarded video) as one value.
 */
package `in`.mellavo.admon.adSources.max.networks

internal data class ApsConfig(
    val appId: String,
    val bannerPhoneSlotId: String,
    val bannerTabletSlotId: String,
    val videoInterstitialSlotId: String,
    val rewardedVideoSlotId: String
)
