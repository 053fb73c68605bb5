/*
 * Describes a companion banner by its size, accepted MIME types and markup permission.
 */
package com.evtavio.sdk.data.requests

internal data class CompanionBanner(
  val size: Size,
  val mimeTypes: List<String>,
  val allowMarkup: Boolean
)
