/*
 * Bundles a user historic average with average ceiling and floor percentile CPMs.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

data class RevenuePercentileData(
    val userHistoricAvg: Double,
    val avgCeilPercentileCpm: Double,
    val avgFloorPercentileCpm: Double
)
