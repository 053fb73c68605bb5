/*
 * One network entry from config: an id, the network decoded from "adapterName", and the string
 * settings under "adapterNetworkConfig".
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class AdNetworkConfig(
        val id: Int,
        @SerialName("adapterName")
        val network: AdNetwork,
        @SerialName("adapterNetworkConfig")
        val config: Map<String, String>,
)
