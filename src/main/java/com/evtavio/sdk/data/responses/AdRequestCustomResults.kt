/*
 * Plain result record with no Gson annotations; every field defaults to null, so an instance can
 * carry any subset of request result, playback result, ad, pause reason and failure text.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.enums.AdPlaybackResult
import com.evtavio.sdk.enums.AdRequestResult
import com.evtavio.sdk.enums.PauseAdEnum

data class AdRequestCustomResults(

    val requestResult: AdRequestResult? = null,

    val playBackResult: AdPlaybackResult? = null,

    val evtavioAd: AudioAd? = null,

    val pausedReason: PauseAdEnum? = null,

    val failureReason: String? = null

)
