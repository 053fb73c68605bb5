/*
 * Holds the SDK's shared services, HTTP client, storage handles and app-wide state in one
 * process-wide object. Most members are built lazily on first read, so nothing is created until it
 * is used. Many of them read appContext, so initialize or setAppContextOnMainThread must run
 * before any of them is touched. Both setters switch to the main dispatcher before assigning. The
 * MutableStateFlow members hold privacy settings, publisher ids and country for the rest of the
 * SDK to read and update.
 */
package mobi.renreria.sdk.internal.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.work.WorkManager
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.common.db.RenreriaDb
import mobi.renreria.sdk.internal.common.service.ActivityLifecycleService
import mobi.renreria.sdk.internal.common.service.AdPrivacyService
import mobi.renreria.sdk.internal.common.service.RenreriaUserRepository
import mobi.renreria.sdk.internal.common.service.RenreriaUserRepositoryImpl
import mobi.renreria.sdk.internal.common.service.AndroidAppLifecycleService
import mobi.renreria.sdk.internal.common.service.AndroidAppSessionDurationService
import mobi.renreria.sdk.internal.common.service.AndroidAppSessionRepository
import mobi.renreria.sdk.internal.common.service.AndroidDeviceInfoService
import mobi.renreria.sdk.internal.common.service.AndroidIPFetchService
import mobi.renreria.sdk.internal.common.service.AndroidScreenService
import mobi.renreria.sdk.internal.common.service.AppInfoService
import mobi.renreria.sdk.internal.common.service.AppInfoServiceImpl
import mobi.renreria.sdk.internal.common.service.AppLifecycleService
import mobi.renreria.sdk.internal.common.service.AppSessionDurationService
import mobi.renreria.sdk.internal.common.service.AppSessionRepository
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusServiceImpl
import mobi.renreria.sdk.internal.common.service.DeviceInfoService
import mobi.renreria.sdk.internal.common.service.DeviceOrientationService
import mobi.renreria.sdk.internal.common.service.DeviceOrientationServiceImpl
import mobi.renreria.sdk.internal.common.service.GoogleAdPrivacyService
import mobi.renreria.sdk.internal.common.service.GoogleLocationService
import mobi.renreria.sdk.internal.common.service.IPFetchService
import mobi.renreria.sdk.internal.common.service.LocationService
import mobi.renreria.sdk.internal.common.service.PersistentHttpRequest
import mobi.renreria.sdk.internal.common.service.PersistentHttpRequestImpl
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.common.service.UserAgentService
import mobi.renreria.sdk.internal.common.service.WebBrowserUserAgentService
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterRepository
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterRepositoryImpl
import mobi.renreria.sdk.internal.core.reporting.api.AdEventApi
import mobi.renreria.sdk.internal.core.reporting.api.AdEventApiImpl

internal object AppServiceLocator {
    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Each lazy
     * member that uses it captures the value once, on first access, so reassigning it later does
     * not change services already created.
     */
    lateinit var appContext: Context

    /**
     * The cast succeeds only when appContext is the Application itself. initialize stores
     * applicationContext, while setAppContextOnMainThread stores whatever Context it is given.
     */
    val app: Application by lazy {
        (appContext as Application)
    }

    /**
     * Built once per process. Building it also creates userAgentService, which supplies the
     * User-Agent header sent on every request.
     */
    val httpClient: HttpClient by lazy {
        HttpClient {
            install(UserAgent) {
                agent = userAgentService()
            }
            // No timeout values are configured here, so a timeout applies only to requests that
            // set their own.
            install(HttpTimeout)
            install(ContentNegotiation) {
                // isLenient and ignoreUnknownKeys let responses that contain extra fields, or
                // loosely formatted JSON, still decode instead of failing.
                json(Json {
                    isLenient = true
                    ignoreUnknownKeys = true
                })
            }
        }
    }
    /**
     * persistentHttpRequest is built on this, so the first read of that member also creates the
     * WorkManager instance.
     */
    val workManager: WorkManager by lazy { WorkManager.getInstance(appContext) }
    val renreriaDb: RenreriaDb by lazy { RenreriaDb.instance }
    val connectionStatusService: ConnectionStatusService by lazy { ConnectionStatusServiceImpl(appContext) }
    val appInfoService: AppInfoService by lazy { AppInfoServiceImpl(appContext) }
    val userAgentService: UserAgentService by lazy { WebBrowserUserAgentService() }
    val adPrivacyService: AdPrivacyService by lazy { GoogleAdPrivacyService() }
    val ipFetchService: IPFetchService by lazy { AndroidIPFetchService() }
    val deviceInfoService: DeviceInfoService by lazy { AndroidDeviceInfoService() }
    /**
     * The right-hand side is an object referenced without a constructor call, so the lazy wrapper
     * only defers the reference. The same holds for the session, reporting and lifecycle members
     * further down.
     */
    val deviceOrientationService: DeviceOrientationService by lazy { DeviceOrientationServiceImpl }
    val locationService: LocationService by lazy { GoogleLocationService() }
    val defaultSharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(app) }
    /**
     * A private "renreria" file keeps SDK keys apart from the app's default preferences.
     */
    val renreriaSharedPreferences: SharedPreferences by lazy { app.getSharedPreferences("renreria", Context.MODE_PRIVATE) }
    val appSessionDurationService: AppSessionDurationService by lazy { AndroidAppSessionDurationService }
    val appSessionRepository: AppSessionRepository by lazy { AndroidAppSessionRepository }
    val adEventReporterRepository: AdEventReporterRepository by lazy { AdEventReporterRepositoryImpl }
    val adEventApi: AdEventApi by lazy { AdEventApiImpl }
    val appLifecycleService: AppLifecycleService by lazy { AndroidAppLifecycleService }
    /**
     * Each call creates a new service for the given activity, and nothing caches it here.
     */
    fun createScreenService(activity: Activity): ScreenService = AndroidScreenService(activity)
    /**
     * Locale.ROOT and UTC keep output independent of the device's language and zone. For example,
     * "yyyy-MM-dd" formats the same instant as the same date on every device. A new instance is
     * returned on each call because SimpleDateFormat is not thread-safe.
     */
    fun createSimpleDateFormat(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

    /**
     * Needs app, so it depends on appContext already being an Application.
     */
    val activityLifecycleService: ActivityLifecycleService by lazy { ActivityLifecycleService(app) }
    val renreriaUserRepository: RenreriaUserRepository by lazy { RenreriaUserRepositoryImpl }
    val persistentHttpRequest: PersistentHttpRequest by lazy { PersistentHttpRequestImpl(workManager) }
    /**
     * These flows start at a default Privacy() and empty strings, and collectors see those values
     * until something sets them.
     */
    val privacy: MutableStateFlow<Privacy> by lazy { MutableStateFlow(Privacy()) }
    val publisherUserId: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    val publisherId: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    val country: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    /**
     * The assignment happens on the main thread, and the caller suspends until it is done.
     */
    suspend fun setAppContextOnMainThread(appContext: Context) = withContext(mainDispatcher) {
        this@AppServiceLocator.appContext = appContext
    }

    /**
     * Stores the application context rather than the Application passed in, so app later casts
     * that context back to an Application.
     */
    suspend fun initialize(application: Application) {
        withContext(mainDispatcher) {
            appContext = application.applicationContext
            // Touching the lazy repository creates it now that the context is set
            appSessionRepository
        }
    }
}
