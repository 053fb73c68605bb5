/*
 * Serializable per-ad record holding a request count, defaulting to zero.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class AdInfo(
    var requestCount: Int = 0
)
