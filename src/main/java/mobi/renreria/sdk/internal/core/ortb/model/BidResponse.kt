/*
 * Decodes a bid response, and because neither field has a default, a missing key makes decoding
 * fail.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class BidResponse(
    @SerialName("id") val id: String,
    @SerialName("seatbid") val seatBid: List<SeatBid>
       )
