/*
 * Holds a user identifier with its type string; both are required.
 */
package com.evtavio.sdk.data.requests

internal data class CustomUser(
  val type: String,
  val id: String
)
