/*
 * Serializable wrapper holding a mutable map from string keys to AdInfo entries.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class AdUnitDayData(
    val dayDataMap: MutableMap<String,AdInfo>
)
