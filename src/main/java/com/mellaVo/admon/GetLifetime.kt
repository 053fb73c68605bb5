/*
 * Carries nullable revenue, impression and click totals; check each for null before use.
 */
package com.mellaVo.admon

data class GetLifetime(val revenueSum:Double?,val countOfImpressions:Long?,val clicks:Long?)
