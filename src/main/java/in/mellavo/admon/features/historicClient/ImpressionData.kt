/*
 * Holds one ad impression record for kotlinx serialization.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

/**
 * Clicks and multiplier are mutable; multiplier defaults to 1.0.
 */
@Serializable
data class ImpressionData(
    val adType : Long,
    val gamePlacement : Long,
    val mediationSource : Long,
    val revenue : Double,
    val timeStamp : Long,
    var clicks: Long,
    val adUnitName: String,
    var multiplier: Double = 1.0
)
