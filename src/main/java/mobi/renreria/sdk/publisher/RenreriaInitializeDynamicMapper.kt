/*
 * Maps a bid network config to its dynamic bid network, and returns null for any other kind so
 * mapNotNull drops it.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetworkConfig

internal object RenreriaInitializeDynamicMapper : (BidAdNetworkConfig) -> BidAdNetwork.Dynamic? {
  override fun invoke(it: BidAdNetworkConfig): BidAdNetwork.Dynamic? =
    it.bidAdNetwork as? BidAdNetwork.Dynamic
}
