/*
 * Serializable payload parts for the SDK's version and A/B test group, and for the host app's
 * version.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Sdk(
    @SerialName("ver") val version: String,
    @SerialName("abid") val abId: String,
    @SerialName("abgroup") val abGroupName: String?,
)

@Serializable
internal class App(@SerialName("ver") val version: String)
