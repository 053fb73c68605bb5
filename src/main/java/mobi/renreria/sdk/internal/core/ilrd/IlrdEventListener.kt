package mobi.renreria.sdk.internal.core.ilrd

import kotlinx.coroutines.flow.SharedFlow
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.publisher.RenreriaImpressionData

/** Impression-level revenue data of each ad as it loads and shows. */
internal interface IlrdEventListener {
    val loadFlow: SharedFlow<RenreriaImpressionData>
    val showFlow: SharedFlow<RenreriaImpressionData>
    fun onAdLoad(renreriaImpressionData: RenreriaImpressionData)
    fun onAdShow(renreriaImpressionData: RenreriaImpressionData)

    /** Where an ad comes from: a bidder or a waterfall network, with its SDK version. */
    sealed class NetworkInfo {
        abstract val sdkVersion: String

        data class IlrdNetworkSdkInfo(val bidAdNetwork: BidAdNetwork, override val sdkVersion: String) : NetworkInfo()
        data class IlrdAdNetworkInfo(val network: AdNetwork, override val sdkVersion: String) : NetworkInfo()
    }
}
