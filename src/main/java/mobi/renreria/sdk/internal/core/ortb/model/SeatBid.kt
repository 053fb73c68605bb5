/*
 * Serializable model that wraps a required list of Bid entries under the key bid.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.Serializable

@Serializable
internal class SeatBid(
    val bid: List<Bid>
)
