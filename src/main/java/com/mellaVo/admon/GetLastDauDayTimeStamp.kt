/*
 * Wraps one nullable Long named MAX, so callers must check for null.
 */
package com.mellaVo.admon

data class GetLastDauDayTimeStamp(
    val MAX:Long?
)
