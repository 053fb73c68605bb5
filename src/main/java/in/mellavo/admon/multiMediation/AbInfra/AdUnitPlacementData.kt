/*
 * Holds one placement's default ad unit ID plus optional Double-keyed alternates.
 */
package `in`.mellavo.admon.multiMediation.AbInfra

data class AdUnitPlacementData(
    val defaultAdUnit:String,
    val ceilAdUnits:MutableMap<Double,String> = mutableMapOf()
)
