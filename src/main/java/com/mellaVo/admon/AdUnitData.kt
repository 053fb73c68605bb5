/*
 * Immutable record pairing an ad unit name and timestamp with request, load and load-failure
 * counts.
 */
package com.mellaVo.admon

data class AdUnitData (
    val adUnitName: String,
    val midNightTimeStamp: Long,
    val requestCount: Long,
    val loadCount: Long,
    val loadFailCount: Long
)
