/*
 * Models a bid request whose properties serialize under the short names given.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every key is present.
 */
@Serializable
internal class BidRequest(
    @SerialName("id") val id: String,
    @SerialName("imp") val imp: List<Impression>,
    @SerialName("app") val app: Application,
    @SerialName("device") val device: Device,
    @SerialName("user") val user: User,
    @SerialName("regs") val regs: Regulations,
    @SerialName("ext") val ext: BidRequestExt
)
