package mobi.renreria.sdk.internal.adapter

import android.app.Activity

/** Creates a rewarded ad whose price comes from an outside bidder (null: none for this id). */
internal interface ExternalBidRewardedInterstitialFactory : MetaData {
    fun create(activity: Activity, bidderId: String, listener: RewardedInterstitialListener?): ExternalBidRewardedInterstitial?
}
