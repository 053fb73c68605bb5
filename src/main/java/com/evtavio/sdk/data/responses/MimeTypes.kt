/*
 * Keeps separate lists of MIME type strings for audio and for companion banners.
 */
package com.evtavio.sdk.data.responses

data class MimeTypes(val audio: List<String>, val companionBanner: List<String>)
