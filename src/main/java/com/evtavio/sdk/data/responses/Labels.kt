/*
 * Groups five text labels, of which only reportAd may be null.
 */
package com.evtavio.sdk.data.responses

data class Labels(
        val raiseVolumeNotice: String, val unmuteNotice: String, val raiseVolumeButton: String, val closeAdButton: String, val reportAd: String?)
