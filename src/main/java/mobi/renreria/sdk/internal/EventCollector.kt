/*
 * Reports each banner event it receives to the publisher listener as an ad click, whatever the
 * event type. The listener is read on every emit; when it is null, no ad info is built and nothing
 * is sent.
 */
package mobi.renreria.sdk.internal

import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.core.ad.AdNetworkUtils
import mobi.renreria.sdk.internal.core.ad.suspendable.BannerEvent
import mobi.renreria.sdk.publisher.RenreriaAd

class EventCollector(private val bannerImpl: BannerImpl, private val banner: AdBanner) : FlowCollector<BannerEvent> {
    override suspend fun emit(value: BannerEvent) {
        bannerImpl.publisherListener?.onAdClicked(RenreriaAd(AdNetworkUtils.createAdInfo(banner)))
    }
}
