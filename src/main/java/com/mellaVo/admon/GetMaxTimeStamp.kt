/*
 * Wraps a single nullable Long named MAX; read it with a null check.
 */
package com.mellaVo.admon

data class GetMaxTimeStamp(val MAX:Long?)
