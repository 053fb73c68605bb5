/*
 * Describes one impression by ad type, placement, mediation source, revenue, timestamp and
 * multiplier, with every field non-null.
 */
package com.mellaVo.admon

data class ImpressionLevelData(val adType:Long,
                               val gamePlacement:Long,
                               val mediationSource:Long,
                               val revenue:Double,
                               val timeStamp:Long,
                               val multiplier:Double)
