/*
 * Keeps at most one external bidder configuration in a singleton field. The field stays null until
 * enableAppovinMaxBidder runs. Module code can then read which bid network to use, its three ad
 * keys, and which plain and bidding networks are listed as ignored.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

object RenreriaExternalBidder {
    internal var externalBidder: ExternalBidder? = null

    @JvmStatic
    fun enableAppovinMaxBidder(bannerKey: String, interstitialKey: String, rewardedKey: String) {
        // Each call replaces any earlier bidder. The three keys are stored as given, with no
        // checks.
        externalBidder = ApplovinMaxBidder(bannerKey, interstitialKey, rewardedKey)
    }

    internal interface ExternalBidder {
        val bidAdNetwork: BidAdNetwork
        val ignoredAdNetworks: List<AdNetwork>
        val ignoredBidAdNetworks: List<BidAdNetwork>
        val bannerKey: String
        val interstitialKey: String
        val rewardedKey: String
    }

    private class ApplovinMaxBidder(
        override val bannerKey: String,
        override val interstitialKey: String,
        override val rewardedKey: String,
    ) : ExternalBidder {
        override val bidAdNetwork = BidAdNetwork.AppLovinMax
        /**
         * These lists are fixed for every instance, whatever keys were passed.
         */
        override val ignoredAdNetworks = listOf(AdNetwork.AppLovin, AdNetwork.Facebook)
        override val ignoredBidAdNetworks = listOf(BidAdNetwork.Facebook)
    }
}
