/*
 * Turns ad lifecycle calls from the SDK into stored analytics events and schedules their upload.
 * Each public report method launches a coroutine that builds one event from shared snapshots
 * (publisher context, device, privacy flags, A/B test, session, user identity, country, app
 * version, timestamp). It writes the event through the reporter repository and then enqueues a
 * network-bound WorkManager job to send it. Session start also closes the previous session's row
 * and opens a new one, which impression events later add to. Device data is looked up once and
 * kept for later events.
 */
package mobi.renreria.sdk.internal.core.reporting

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.AdPrivacyService
import mobi.renreria.sdk.internal.common.service.RenreriaUserRepository
import mobi.renreria.sdk.internal.common.service.AppSessionRepository
import mobi.renreria.sdk.internal.common.service.DeviceInfoService
import mobi.renreria.sdk.internal.core.api.config.Placement
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal object AdEventReporterImpl : AdEventReporter {

    /**
     * All report coroutines run on the main dispatcher, so the public methods return at once.
     * Separately launched events can interleave wherever one of them suspends.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val workManager: WorkManager = AppServiceLocator.workManager
    /**
     * The lazy services are resolved on first use. The plain fields are read from the locator when
     * the object is first initialised.
     */
    private val adEventReporterRepository by lazy { AppServiceLocator.adEventReporterRepository }
    private val publisherId: StateFlow<String> = AppServiceLocator.publisherId
    private val renreriaUserRepository: RenreriaUserRepository = AppServiceLocator.renreriaUserRepository
    private val adPrivacyService: AdPrivacyService by lazy { AppServiceLocator.adPrivacyService }
    private val privacy: StateFlow<Privacy> = AppServiceLocator.privacy
    private val country: StateFlow<String> = AppServiceLocator.country
    internal val appSessionRepository: AppSessionRepository = AppServiceLocator.appSessionRepository
    private val deviceInfoService: DeviceInfoService by lazy { AppServiceLocator.deviceInfoService }
    private val publisherUserId: StateFlow<String> = AppServiceLocator.publisherUserId
    /**
     * The getter builds a new CurrentSessionProvider on every access, so each event gets its own
     * instance.
     */
    private val currentSession get() = CurrentSessionProvider()

    private fun enqueueReport() {
        // Every stored event enqueues a job under the same unique name. APPEND_OR_REPLACE chains
        // the new worker after any unfinished one, or replaces the chain if it has failed or been
        // cancelled. The job waits for a connected network.
        workManager.enqueueUniqueWork(
            "RENRERIA_DCR",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<AdEventReporterWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
        )
    }

    /**
     * Events launched before the first lookup finishes can each call deviceInfoService, and the
     * last result is the one kept.
     */
    private var cachedDeviceInfo: Device? = null

    private suspend fun getOrCreateDevice(): Device {
        cachedDeviceInfo?.let { return it }
        val info = deviceInfoService.invoke()
        val device = Device(info.os, info.osVersion, info.model, info.manufacturer)
        cachedDeviceInfo = device
        return device
    }

    /**
     * Only session events pass a placement A/B string. Every other event sends null alongside the
     * publisher id current at build time.
     */
    private fun createAbTestPerPlacement(abTestPerPlacement: String? = null): AdContext {
        return AdContext(publisherId.value, abTestPerPlacement)
    }

    private fun createSdkInfo(abTestInfo: AbTestInfo): AbTestSnapshot {
        // The SDK version is fixed in this string, and a missing A/B test id is sent as an empty
        // string rather than null.
        return AbTestSnapshot("1.5.3", abTestInfo.id?.toString() ?: "", abTestInfo.groupName)
    }

    private suspend fun createApp(): AppVersionInfo {
        val version = AppServiceLocator.appInfoService.invoke().version
        return AppVersionInfo(version)
    }

    private suspend fun createUser(): UserIdentity {
        val userId = renreriaUserRepository.userId
        val adPrivacyData = adPrivacyService.invoke()
        val limitAdTrackingEnabled = adPrivacyData.isLimitAdTrackingEnabled
        val advertisingId = adPrivacyData.id
        val publisherUserIdValue = publisherUserId.value
        // With ad tracking limited, the publisher's user id is preferred over the SDK's own user id
        val id = if (!limitAdTrackingEnabled) {
            advertisingId
        } else if (publisherUserIdValue.isNotEmpty()) {
            publisherUserIdValue
        } else {
            userId
        }
        return UserIdentity(renreriaUserRepository.registeredUtcMillis, id, advertisingId, publisherUserIdValue, userId)
    }

    private suspend fun createPrivacy(): PrivacySnapshot {
        // adPrivacyService is invoked here and again in createUser, so each event queries it
        // twice. Privacy flags that were never set are reported as false.
        val limitAdTrackingEnabled = adPrivacyService.invoke().isLimitAdTrackingEnabled
        val privacyValue = privacy.value
        return PrivacySnapshot(
            limitAdTrackingEnabled,
            privacyValue.gdprConsent ?: false,
            privacyValue.ccpaDoNotSell ?: false,
            privacyValue.underAgeOfConsent ?: false
        )
    }

    override fun reportAdRequest(placement: AdPlacement, abTestInfo: AbTestInfo) {
        // The calling thread never sees failures here, because event building and storage happen
        // inside the launched coroutine.
        scope.launch { adRequest(placement, abTestInfo) }
    }

    override fun reportAdResponse(latencyMillis: Long, placement: AdPlacement, abTestInfo: AbTestInfo) {
        scope.launch { adResponse(latencyMillis, placement, abTestInfo) }
    }

    override fun reportSessionStart(placements: Collection<Placement>) {
        scope.launch { sessionStart(placements) }
    }

    override fun reportImpression(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo, impressionLatencyMillis: Long) {
        scope.launch { impression(price, placement, abTestInfo, impressionLatencyMillis) }
    }

    override fun reportClick(placement: AdPlacement, abTestInfo: AbTestInfo) {
        scope.launch { click(placement, abTestInfo) }
    }

    override fun reportNetworkRequest(placement: AdPlacement, abTestInfo: AbTestInfo) {
        scope.launch { networkRequest(placement, abTestInfo) }
    }

    override fun reportNetworkResponse(latencyMillis: Long, price: Long, placement: AdPlacement, abTestInfo: AbTestInfo) {
        scope.launch { networkResponse(latencyMillis, price, placement, abTestInfo) }
    }

    override fun reportNetworkTimeout(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo, networkTimeoutMillis: Long) {
        scope.launch { networkTimeout(price, placement, abTestInfo, networkTimeoutMillis) }
    }

    override fun reportVideoCompletion(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo) {
        scope.launch { videoCompletion(price, placement, abTestInfo) }
    }

    private suspend fun adRequest(placement: AdPlacement, abTestInfo: AbTestInfo) {
        // Country, privacy, user and timestamp are read when this coroutine runs, not when the
        // report method was called.
        adEventReporterRepository.insertAdRequest(AdRequestEvent2(createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        enqueueReport()
    }

    private suspend fun adResponse(latencyMillis: Long, placement: AdPlacement, abTestInfo: AbTestInfo) {
        adEventReporterRepository.insertAdResponse(AdResponseEvent2(latencyMillis, createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        enqueueReport()
    }

    /** Records the start of this session and opens its session row; the previous session's row is closed with its length. */
    private suspend fun sessionStart(placements: Collection<Placement>) {
        // Example: placements A (abTestId 7), B (null) and C (9) give "A:7,C:9". If no placement
        // has an A/B test id, null is sent.
        val abTests = placements.filter { it.abTestId != null }.joinToString(",") { "${it.id}:${it.abTestId}" }.ifEmpty { null }
        // Session events belong to no single A/B test, so an empty AbTestInfo is used for both
        // records below.
        val noAbTest = createSdkInfo(AbTestInfo(null, null))
        adEventReporterRepository.insertSessionStart(SessionInitEvent(createAbTestPerPlacement(abTests), getOrCreateDevice(), createPrivacy(), noAbTest, currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        // The start event is stored before the previous row is closed, and closing happens before
        // the new row is inserted. When there is no previous session, only the new row is written.
        appSessionRepository.previousAppSession?.let {
            adEventReporterRepository.closeSessionIfOpen(it.id, it.durationSeconds)
        }
        // The new row is keyed by the current session id, and its leading numeric fields start at
        // zero. Impression events then increase it through incrementSessionImpressions under the
        // same id.
        adEventReporterRepository.insertSession(
            appSessionRepository.currentAppSessionId,
            SessionEvent2(0L, 0, 0L, createAbTestPerPlacement(abTests), getOrCreateDevice(), createPrivacy(), noAbTest, currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()),
        )
        enqueueReport()
    }

    private suspend fun impression(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo, impressionLatencyMillis: Long) {
        adEventReporterRepository.insertImpression(ImpressionEvent2(price, createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis(), impressionLatencyMillis))
        // This adds the impression price to the current session's row, so it depends on
        // sessionStart having inserted that row under the same id.
        adEventReporterRepository.incrementSessionImpressions(appSessionRepository.currentAppSessionId, price)
        enqueueReport()
    }

    private suspend fun click(placement: AdPlacement, abTestInfo: AbTestInfo) {
        adEventReporterRepository.insertClick(AdClickEvent(createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        enqueueReport()
    }

    private suspend fun networkRequest(placement: AdPlacement, abTestInfo: AbTestInfo) {
        adEventReporterRepository.insertNetworkRequest(NetworkRequestEvent2(createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        enqueueReport()
    }

    private suspend fun networkResponse(latencyMillis: Long, price: Long, placement: AdPlacement, abTestInfo: AbTestInfo) {
        // Unlike adResponse, this event carries the network's price as well as its latency.
        adEventReporterRepository.insertNetworkResponse(NetworkResponseEvent2(latencyMillis, price, createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        enqueueReport()
    }

    private suspend fun networkTimeout(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo, networkTimeoutMillis: Long) {
        // The timeout event stores the price together with the timeout length, and its timeout
        // argument comes last, after the timestamp.
        adEventReporterRepository.insertNetworkTimeout(NetworkTimeoutEvent2(price, createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis(), networkTimeoutMillis))
        enqueueReport()
    }

    private suspend fun videoCompletion(price: Long, placement: AdPlacement, abTestInfo: AbTestInfo) {
        // A video completion records its price but no latency, and like every other event it
        // enqueues an upload right after storing.
        adEventReporterRepository.insertVideoCompletion(VideoCompletionEvent2(price, createAbTestPerPlacement(), placement, getOrCreateDevice(), createPrivacy(), createSdkInfo(abTestInfo), currentSession, createUser(), country.value, createApp(), utcNowEpochMillis()))
        enqueueReport()
    }
}
