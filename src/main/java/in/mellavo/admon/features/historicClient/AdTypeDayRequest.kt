/*
 * Serializable wrapper holding a mutable map from integer keys to AdInfo entries.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class AdTypeDayRequest(
    val dayDataMap: MutableMap<Int,AdInfo>
)
