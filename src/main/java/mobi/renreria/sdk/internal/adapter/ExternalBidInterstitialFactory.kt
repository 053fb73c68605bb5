package mobi.renreria.sdk.internal.adapter

import android.app.Activity

/** Creates an interstitial whose price comes from an outside bidder (null: none for this id). */
internal interface ExternalBidInterstitialFactory : MetaData {
    fun create(activity: Activity, bidderId: String, listener: InterstitialListener?): ExternalBidInterstitial?
}
