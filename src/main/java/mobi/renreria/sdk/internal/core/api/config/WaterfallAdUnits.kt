/*
 * Wraps the JSON adUnits array, decoding each of its elements as a WaterfallAdUnit.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class WaterfallAdUnits(
    @SerialName("adUnits")
    public val waterfallAdUnits: List<WaterfallAdUnit>
)
