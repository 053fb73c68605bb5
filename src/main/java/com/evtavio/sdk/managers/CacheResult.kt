/*
 * Cache lookup outcome per ad unit: Success carries a nullable ad list, Failure none.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.models.InternalAudioAd

internal sealed class CacheResult{
    data class Success(val adUnit: String, val audioAds: List<InternalAudioAd>?) : CacheResult()
    data class Failure(val adUnit: String) : CacheResult()
}
