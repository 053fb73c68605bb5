package mobi.renreria.sdk.internal.core.ad

import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.publisher.RenreriaImpressionData

/** A loaded or loading ad of one network: its price, network, unit and impression data. */
internal interface Ad {
    val priceMicroDollars: Long?
    val network: Network
    val adUnitId: String
    val ilrd: RenreriaImpressionData

    /** The network an ad comes from: a waterfall network or a bidder, with its SDK version. */
    sealed class Network {
        abstract val sdkVersion: String
        abstract val name: String

        data class AdNetworkVersion(val network: AdNetwork, override val sdkVersion: String) : Network() {
            override val name: String get() = network.value
        }

        data class AdNetworkSdkInfo(val network: BidAdNetwork, override val sdkVersion: String) : Network() {
            override val name: String get() = network.value
        }
    }
}
