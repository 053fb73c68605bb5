/*
 * Keeps only bid network configs flagged as non-SDK demand partners, and runs before the dynamic
 * mapping.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.core.api.config.BidAdNetworkConfig

internal object RenreriaInitializeNonSdkDemandFilter : (BidAdNetworkConfig) -> Boolean {
  override fun invoke(it: BidAdNetworkConfig): Boolean =
    it.isNonSdkDemandPartner
}
