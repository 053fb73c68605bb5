/*
 * Declares the ad-request contract: one suspend call takes the request options and an ad unit id,
 * and returns a result status paired with the ads it got.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment

//this interface defines all methods and objects which are required in
//adRequestManager
internal interface IAdRequestManager {
    /**
     * Moment defaults to null, so callers may omit it, and the list in the returned pair may be
     * null.
     */
    suspend fun requestAd(
        context: Context,
        bannerSize: InternalBannerSize,
        adFormat: Placement,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?>
}
