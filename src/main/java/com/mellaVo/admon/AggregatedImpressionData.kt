/*
 * Holds one row of summed revenue, impression count and clicks for its grouping keys.
 */
package com.mellaVo.admon

data class AggregatedImpressionData(
    val midNightTimeStamp:Long,
    val adType: Long,
    val gamePlacement:Long,
    val mediationSource:Long,
    val adUnitName:String,
    val revenueSum:Double,
    val countOfImpressions:Long,
    val clicks:Long
)
