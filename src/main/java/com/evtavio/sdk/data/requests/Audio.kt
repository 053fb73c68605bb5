/*
 * Groups audio state: silent mode, volume and headphone connection.
 */
package com.evtavio.sdk.data.requests

internal data class Audio(
  val silent: Boolean?,
  val volume: Double,
  val headphonesConnected: Boolean
)
