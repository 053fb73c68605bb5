package mobi.renreria.sdk.internal.core.api.bid

import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ortb.model.BidRequest
import mobi.renreria.sdk.internal.core.ortb.model.BidResponse

/** Sends an OpenRTB bid request to the auction. */
internal interface BidApi {
    suspend fun bid(bidRequest: BidRequest): Result<BidResponse, String>
}

/** What a bid request is for; a banner gives its size in dp. */
internal sealed class BidAdType {
    object Interstitial : BidAdType()
    object RewardedInterstitial : BidAdType()
    data class Banner(val widthDp: Int, val heightDp: Int) : BidAdType()
}
