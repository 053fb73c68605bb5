/*
 * Keeps a per-ad-unit cache of ad responses filled in the background. Each session update and each
 * completed ad cycle starts a caching pass. A mutex lets only one pass run at a time. A pass
 * requests ads in parallel for units whose cached sequence is empty and whose impression budget is
 * left, then stores the results and lowers the budgets. If any request failed, a timer retries
 * after the session's cache interval until the attempt limit is reached, and cleanup stops the
 * timer and scope.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.utility.AdUnitUtility
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdCachingManager(
    private val adRequestManager: AdRequestManager,
    private val sessionRepository: SessionRepository,
    private val adStorageService: AdStorageService,
    private val context: Context,
    adManager: AdManager,
    sessionManager: SessionManager,
    private val isTestAd: Boolean = false,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val scope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
) : CacheManagerProtocol {
    /**
     * Remaining impression budget per ad unit. It is reset on each session update and lowered by
     * one for each successful fill.
     */
    private var impressionCounts: Map<String, Int> = emptyMap()
    private var failedToRetrieveAd: Boolean = false
    private var currentAttempts: Int = 0
    private var timerJob: Job? = null
    private val cachingMutex = Mutex()

    init {
        sessionManager.onSessionUpdateSuccess.add { onSessionUpdateFinished() }

        adManager.onAdCycleCompleted.add { onAdCycleCompleted() }
    }

    private fun assignImpressionForAdUnits() {
        // A null adCacheMaxImpressions gives every unit a budget of 0, so
        // impressionsHaveBeenReached excludes all of them and no pass requests anything.
        impressionCounts = adStorageService.getCachedAdSequences().keys.associateWith { 
            sessionRepository.adCacheMaxImpressions ?: 0 
        }
    }

    private suspend fun cacheAdUnit(adUnit: String): CacheResult {
        return try {
            val (size, placement) = AdUnitUtility.adUnitToConfig(adUnit)
            val requestResult = adRequestManager.requestAd(
                context,
                size,
                placement,
                isTestAd,
                true,
                adUnit
            )
            
            // A null result from requestAd still becomes Success with null ads, and
            // processCachingResults counts that as a failure.
            CacheResult.Success(adUnit, requestResult?.second)
        } catch (e: Exception) {
            CacheResult.Failure(adUnit)
        }
    }

    private fun processCachingResults(results: List<CacheResult>): Pair<Map<String, Int>, Boolean> {
        val updatedCounts = impressionCounts.toMutableMap()
        var anyFailed = false
        
        results.forEach { result ->
            when (result) {
                is CacheResult.Success -> {
                    if (!result.audioAds.isNullOrEmpty()) {
                        // With a budget of 3, one fill leaves 2, and at 0 the unit is filtered out
                        // of later passes.
                        updatedCounts[result.adUnit] = (updatedCounts[result.adUnit] ?: 0) - 1
                        adStorageService.updateCachedAdUnit(result.adUnit, result.audioAds)
                    } else {
                        anyFailed = true
                    }
                }
                is CacheResult.Failure -> anyFailed = true
            }
        }
        
        return updatedCounts to anyFailed
    }

    private fun getAdUnits() = adStorageService.getCachedAdSequences().keys.toList()
    
    private fun attemptsHaveBeenReached(): Boolean {
        val maxAttempts = sessionRepository.maxAdCacheAttempts
        // A null maxAdCacheAttempts means 0, so the check is already true and no retry timer
        // starts.
        return currentAttempts >= (maxAttempts?.toInt() ?: 0)
    }

    private fun impressionsHaveBeenReached(adUnit: String) = 
        (impressionCounts[adUnit] ?: 0).let { it <= 0 }

    private fun onAdCycleCompleted() {
        startCaching()
    }

    private fun onSessionUpdateFinished() {
        // The stored unit list is replaced only by a non-empty list, so an empty or null session
        // value keeps the previous units.
        sessionRepository.cachedAdUnits?.takeIf { it.isNotEmpty() }?.let { 
            adStorageService.setCachedAdUnits(it) 
        }
        adStorageService.getCachedAdSequences()
        assignImpressionForAdUnits()
        startCaching()
    }

    private fun startCaching() {
        // A pending retry is cancelled so a fresh trigger does not cause a second pass shortly
        // after.
        timerJob?.cancel()
        
        scope.launch { cachingMutex.withLock {
            // The comparison with false treats a missing sequence the same as an empty one, so the
            // unit is selected.
            val adUnits = getAdUnits().filter { adUnit ->
                (!impressionsHaveBeenReached(adUnit) && 
                (adStorageService.getCachedAdSequences()[adUnit]?.isEmpty() != false))
            }
            
            // With nothing to cache, the failure flag left by earlier passes still decides whether
            // a retry is scheduled.
            if (adUnits.isEmpty()) {
                handleCachingComplete()
                return@launch
            }
            
            // Cache all ad units in parallel
            val results = adUnits.map { adUnit ->
                async { cacheAdUnit(adUnit) }
            }.awaitAll()
            
            // Process results and update state
            val (updatedCounts, anyFailed) = processCachingResults(results)
            impressionCounts = updatedCounts
            failedToRetrieveAd = anyFailed
            
            handleCachingComplete()
        } }
    }
    
    private fun handleCachingComplete() {
        if (failedToRetrieveAd) {
            // The interval is in seconds, so a value of 5 becomes a 5000 ms delay in startTimer.
            sessionRepository.adCacheInterval?.toDouble()?.let { interval ->
                if (!attemptsHaveBeenReached()) {
                    startTimer(interval)
                }
            }
        }
    }
    
    private fun startTimer(interval: Double) {
        // A zero or negative interval turns retries off, and the failure flag stays set.
        if (interval <= 0) return
        
        failedToRetrieveAd = false
        timerJob?.cancel()
        
        // Retry caching after the interval (given in seconds)
        timerJob = scope.launch {
            delay((interval * 1000).toLong())
            startCaching()
            // attemptsHaveBeenReached compares this counter with maxAdCacheAttempts before each
            // new timer is scheduled.
            currentAttempts++
        }
    }
    
    override fun cleanup() {
        timerJob?.cancel()
        // Once the scope is cancelled, later triggers from the listeners launch nothing.
        scope.cancel()
        impressionCounts = emptyMap()
    }
}
