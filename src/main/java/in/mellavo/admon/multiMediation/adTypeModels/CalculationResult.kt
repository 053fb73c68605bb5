/*
 * Holds the result of a ceiling and floor calculation: final values, type labels, effective
 * multipliers and two intermediate values each.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

data class CalculationResult(
    val finalCeil: Double,
    val finalFloor: Double,
    val ceilType: String,
    val floorType: String,
    val effectiveCeilMultiplier: Double,
    val effectiveFloorMultiplier: Double,
    val ceilCalc1: Double,
    val ceilCalc2: Double,
    val floorCalc1: Double,
    val floorCalc2: Double
)
