/*
 * Pairs the accepted creative MIME types with an optional companion banner.
 */
package com.evtavio.sdk.data.requests

internal data class Creative(
  val mimeTypes: List<String>,
  val companionBanner: CompanionBanner?
)
