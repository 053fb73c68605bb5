/*
 * Serializable crash tally tied to a midnight timestamp; only crashesCount can change.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class CrashesData(
    val midNightTimeStamp: Long,
    var crashesCount: Int
)
