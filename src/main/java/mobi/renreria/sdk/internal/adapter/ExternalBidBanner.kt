/*
 * Banner that can request a bid, publish its bid status as a StateFlow, and take a listener.
 */
package mobi.renreria.sdk.internal.adapter

import kotlinx.coroutines.flow.StateFlow

internal interface ExternalBidBanner : Banner {
    fun requestBid(): ExternalBidBanner
    fun attachListener(listener: BannerListener): Banner
    val hasBid: StateFlow<ExternalBidStatus>
}
