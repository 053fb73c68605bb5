package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.services.IAdStorageService

/**
 * Handles ad retrieval logic - checking cache and requesting from network
 * 
 * Cached sequences are looked up per ad unit ID
 */
internal class AdRetrievalService(
    private val adStorageService: IAdStorageService,
    private val adRequestManager: AdRequestManager
) {

    /**
     * Retrieves an ad sequence for the given ad unit ID
     * Checks cache first, then requests from network if needed
     * 
     * @param context Android context
     * @param bannerSize Banner size
     * @param placement Ad placement type
     * @param isTestAds Whether test ads are requested
     * @param adUnitId Ad unit ID used as the cache key
     * @param moment Optional moment passed on to the ad request
     */
    suspend fun retrieveAd(
        context: Context,
        bannerSize: InternalBannerSize,
        placement: Placement,
        isTestAds: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Check cache first using adUnitId as the key
        val storedAds = adStorageService.getCachedAdSequence(adUnitId)

        // A null or empty cached list counts as a miss and falls through to the network, so a
        // cache hit never returns an empty sequence.
        if (!storedAds.isNullOrEmpty()) {
            // Found cached sequence for this ad unit
            return Pair(AdRequestResult.FINISHED, storedAds)
        }

        // No cached sequence, request from network
        val (result, ads) = adRequestManager.requestAd(context, bannerSize, placement, isTestAds, false, adUnitId, moment)
        // The network result is passed through unchanged, and its ad list may be null.
        return Pair(result, ads)
    }
}
