/*
 * Serializable wrapper holding a mutable map from Int keys to AdInfo values.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class GameRequestDayData(
    val dayDataMap: MutableMap<Int, AdInfo>
)
