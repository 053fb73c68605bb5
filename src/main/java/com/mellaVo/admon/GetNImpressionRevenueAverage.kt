/*
 * Holds one nullable average revenue value that callers must check for null before use.
 */
package com.mellaVo.admon

data class GetNImpressionRevenueAverage(val average_revenue:Double?)
