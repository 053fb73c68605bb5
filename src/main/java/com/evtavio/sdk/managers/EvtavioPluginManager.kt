package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Handler

import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IPermissionUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.ErrorHandlerFactory
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService
import com.evtavio.sdk.utility.AdUnitUtility
import com.evtavio.sdk.utility.AdvertisingIdUtility
import com.evtavio.sdk.utility.AudioFocusRequestBuilderWrapper
import com.evtavio.sdk.utility.EvtavioAdvertisingIdClient
import com.evtavio.sdk.utility.BuildVersionWrapper
import com.evtavio.sdk.utility.DefaultExoPlayerBuilderWrapper
import com.evtavio.sdk.utility.DeviceUtility
import com.evtavio.sdk.utility.LifecycleOwnerWrapperImpl
import com.evtavio.sdk.utility.MediaItemImp
import com.evtavio.sdk.utility.RegulatoryService
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * EvtavioPluginManager is used to interact with the entire Evtavio sdk.
 */
class EvtavioPluginManager private constructor(
    private val context: Context,
    private val exoPlayerView: IExoPlayerView,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val permissionUtility: IPermissionUtility,
    private val backgroundModeEnabled: Boolean,
    private val regulatoryService: IRegulatoryService,
    private val pauseManager: IAdPauseManager,
    private val deviceId: String,
    private val networkModule: NetworkModule,
    private val sdkVersion: String,
    private val evtavioSettings: EvtavioSettings,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val deviceUtility: IDeviceUtility,
    private val sharedPreferencesUtility: SharedPreferencesUtility,
    private val config: EvtavioConfig?,
    private val sessionRepository: SessionRepository = SessionRepository(sharedPreferencesUtility),
    private val errorHandler: ErrorHandler = ErrorHandlerFactory(
        amDebug,
        evtavioSettings,
        networkModule,
        sessionRepository
    ).create(),
) {

    companion object {
        /**
         * The companion keeps this instance, and with it the context, until release clears it.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: EvtavioPluginManager? = null

        /**
         * @hide
         *
         * Public method to access to the EvtavioPluginManager.
         *
         */
        internal fun getInstance(
            context: Context,
            exoPlayerView: IExoPlayerView,
            handler: Handler,
            amDebug: IAMDebug,
            permissionUtility: IPermissionUtility,
            apiKey: String,
            bundleId: String,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig?,
            regulatoryService: IRegulatoryService = RegulatoryService(context),
            pauseManager: IAdPauseManager = AdPauseManager(),
            deviceId: String = DeviceSettingsUtils().getDeviceId(context, amDebug) ?: "",
            networkModule: NetworkModule = NetworkModule(context, amDebug),
            sdkVersion: String = "10.0.0",
            evtavioSettings: EvtavioSettings = EvtavioSettings().apply {
                // Inside apply, the left-hand names are EvtavioSettings properties, while the
                // right-hand names resolve to the getInstance parameters.
                this.bundleId = bundleId
                this.apiKey = apiKey
                this.backgroundModeEnabled = backgroundModeEnabled
            },
            advertisingIdUtility: IAdvertisingIdUtility = AdvertisingIdUtility(evtavioSettings, amDebug),
            deviceUtility: IDeviceUtility = DeviceUtility(evtavioSettings, amDebug),
            sharedPreferencesUtility: SharedPreferencesUtility = SharedPreferencesUtility(context)
        ): EvtavioPluginManager {
            // Double-checked locking. Once an instance exists, every later call returns it and
            // ignores all of its own arguments. Kotlin still evaluates the default arguments on
            // each call (for example a new NetworkModule), even when they end up unused.
            return instance ?: synchronized(this) {
                instance ?: EvtavioPluginManager(
                    context,
                    exoPlayerView,
                    handler,
                    amDebug,
                    permissionUtility,
                    backgroundModeEnabled,
                    regulatoryService,
                    pauseManager,
                    deviceId,
                    networkModule,
                    sdkVersion,
                    evtavioSettings,
                    advertisingIdUtility,
                    deviceUtility,
                    sharedPreferencesUtility,
                    config
                ).also { instance = it }
            }
        }
    }

    private var isTestAds: Boolean = false
    private lateinit var locationManager: EvtavioLocationManager
    private lateinit var deviceManager: DeviceManager
    private lateinit var adManager: AdManager
    private lateinit var playbackProgressTracker: PlaybackProgressTracker
    private lateinit var playbackManager: PlaybackManager
    private lateinit var adUiManager: UiManager
    private lateinit var granularControlManager: IOutGoingSignalsGranularControlManager
    private lateinit var clickthroughManager: ClickthroughManager
    private lateinit var trackingEventManager: TrackingEventManager
    private lateinit var cacheManager: AdCachingManager
    private lateinit var callbackManager: CallbackManager
    private lateinit var openMeasurementManager: OpenMeasurementManager
    private lateinit var adRequestManager: AdRequestManager
    private lateinit var frequencyCapService: FrequencyCapService
    private lateinit var sessionBuilder: SessionRequestBuilder
    private lateinit var adRetrievalService: AdRetrievalService
    private lateinit var adStorageService: AdStorageService
    private lateinit var volumeService: VolumeService

    /**
     * @hide
     * Initialize the EvtavioPluginManager
     */
    private fun initialize() {
        // This exception is caught by the init block, so getInstance still returns an instance,
        // reporting FAILED instead of SUCCESS.
        if (backgroundModeEnabled && !hasBackgroundPermission(context)) {
            throw Exception("Your app's Gradle settings do not have the android.permission.FOREGROUND_SERVICE permission enabled.")
        }

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volumeService = VolumeService(audioManager, amDebug, sessionRepository)
        adRequestManager = AdRequestManager(
            amDebug = amDebug,
            deviceId = deviceId,
            sdkVersion = sdkVersion,
            networkModule = networkModule,
            advertisingIdUtility = advertisingIdUtility,
            deviceUtility = deviceUtility,
            evtavioSettings = evtavioSettings,
            regulatoryService = regulatoryService,
            sessionRepository = sessionRepository,
            volumeService = volumeService,
            errorHandler = errorHandler
        )
        val lifecycleOwnerWrapper = LifecycleOwnerWrapperImpl()
        val defaultExoPlayerBuilderWrapper = DefaultExoPlayerBuilderWrapper()
        val mediaItemUtility = MediaItemImp()
        playbackManager = PlaybackManager(
            exoPlayerView = exoPlayerView,
            amDebug = amDebug,
            lifecycleOwnerWrapper = lifecycleOwnerWrapper,
            exoPlayerBuilderWrapper = defaultExoPlayerBuilderWrapper,
            mediaItem = mediaItemUtility,
            pauseManager = pauseManager,
            evtavioSettings = evtavioSettings,
            sessionRepository = sessionRepository,
            volumeService = volumeService,
            errorHandler = errorHandler
        )
        // The tracker polls playback through the shared handler and is subscribed to the UI
        // manager further down, once that manager exists.
        playbackProgressTracker = PlaybackProgressTracker(playbackManager, handler, amDebug, volumeService)
        clickthroughManager = ClickthroughManager(amDebug, errorHandler)
        adUiManager = UiManager(
            context,
            playbackManager,
            amDebug,
            clickthroughManager,
            pauseManager,
            sessionRepository,
            volumeService,
            errorHandler
        )
        trackingEventManager = TrackingEventManager(
            evtavioSettings, clickthroughManager,
            playbackProgressTracker, networkModule, playbackManager, adUiManager, sessionRepository
        )
        val openMeasurementService = OpenMeasurementService(context)
        openMeasurementManager = OpenMeasurementManager(
            context,
            amDebug,
            trackingEventManager,
            openMeasurementService,
            sessionRepository,
            adUiManager,
            errorHandler, sdkVersion
        )
        // The UI manager must exist before this subscription, so this line stays after its
        // construction.
        playbackProgressTracker.subscribePlaybackProgressTracker(adUiManager)
        granularControlManager = OutGoingSignalsGranularControlManager(evtavioSettings)
        locationManager = EvtavioLocationManager(evtavioSettings)
        frequencyCapService = FrequencyCapService(sessionRepository)
        adStorageService = AdStorageService(amDebug)
        adRetrievalService = AdRetrievalService(adStorageService, adRequestManager)
        deviceManager = DeviceManager(
            context,
            handler,
            amDebug,
            BuildVersionWrapper(),
            AudioFocusRequestBuilderWrapper(),
            playbackManager,
            pauseManager,
            evtavioSettings,
            errorHandler
        )
        adManager = AdManager(
            deviceManager,
            playbackManager,
            adUiManager,
            openMeasurementManager,
            frequencyCapService,
            evtavioSettings,
            amDebug,
            adRetrievalService,
            volumeService
        )
        callbackManager = CallbackManager(amDebug, playbackManager, adManager, evtavioSettings, clickthroughManager)
        // SUCCESS is reported at this point, before config, session and caching are set up.
        callbackManager.fireOnSDKInitializedCallback(InitializationStatus.SUCCESS)
        // This must come after granularControlManager, locationManager and regulatoryService
        // exist, because the property setters it calls write straight into them. It must also come
        // before AdCachingManager is built, because isTestAds is passed there as a plain Boolean
        // value.
        applyConfig(config)
        sessionBuilder = SessionRequestBuilder(
            deviceUtility, regulatoryService, evtavioSettings,
            sdkVersion, advertisingIdUtility, volumeService, deviceId
        )
        val sessionManager = SessionManager(
            amDebug, networkModule, sessionBuilder, SessionConfigurationBuilder(),
            evtavioSettings.apiKey, sessionRepository, errorHandler
        )
        sessionBuilder.setSessionManager(sessionManager, context)
        // This must follow setSessionManager: an advertising id that arrives before the session
        // manager is set requests no session.
        determineAdvertisingInfo()
        // AdCachingManager needs the session manager and the already-applied test-ads flag, so it
        // is built last.
        cacheManager = AdCachingManager(
            adRequestManager, sessionRepository, adStorageService, context,
            adManager, sessionManager, isTestAds
        )
    }

    init {
        try {
            initialize()
        } catch (e: Exception) {
            amDebug.log("[ERROR] Failed to initialize sdk: " + e.message)

            // This runs if initialize throws at any step, possibly before its own callbackManager
            // was built. A fresh manager with no playback, ad or clickthrough manager is created
            // so the FAILED callback can fire and setCallbacks and removeCallbacks still work. The
            // other lateinit managers may be unset after this path.
            callbackManager = CallbackManager(amDebug, null, null, evtavioSettings, null)
            callbackManager.fireOnSDKInitializedCallback(InitializationStatus.FAILED)

            errorHandler.recordError(
                UnknownError(
                    message = "Failed to initialize sdk: " + e.message
                )
            )
        }
    }

    /**
     * @hide
     * Method to subscribe callbacks from the application.
     * @param observer callback implementation.
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        callbackManager.subscribePublicCallback(observer)
    }

    /**
     * @hide
     * Method to unsubscribe callbacks from the application.
     * @param observer callback implementation.
     */
    fun removeCallbacks(observer: IEvtavioCallback) {
        callbackManager.unsubscribeCallbacks(observer)
    }

    /**
     * @hide
     * Method to request and play ad from the sdk.
     * @param context The context of the application.
     * @param adUnitId Identifier token that indicates the type of ad requested.
     * @param configuration: This is not a required field
     * @param moment: This is not a required field
     */
    internal fun <T : AdConfiguration?> requestAndPlayAd(
        context: Context,
        adUnitId: String,
        configuration: T?,
        moment: Moment?
    ) {
        try {
            // A failure to read the advertising id is only logged, so it never blocks the ad
            // request.
            determineAdvertisingInfo()
        } catch (e: java.lang.Exception) {
            amDebug.log("Failed to get Advertising id: " + e.message)
        }
        // Background mode accepts only a null configuration, and foreground mode requires a
        // non-null one. Any other combination logs a hint and returns without requesting an ad.
        if (backgroundModeEnabled && configuration != null) {
            amDebug.print("To play an ad in background mode, please use the following function: playBackgroundAd(adUnit: String).")
            return
        }
        if (configuration == null && !backgroundModeEnabled) {
            amDebug.print("To play an ad, please use the following function: playAd.")
            return
        }
        val (bannerType, placement) = AdUnitUtility.adUnitToConfig(adUnitId)
        // Background placements never show a banner, whatever size the ad unit names.
        val correctedBannerType = when (placement) {
            Placement.BACKGROUND -> InternalBannerSize.NO_BANNER
            else -> bannerType
        }
        adManager.requestAndPlayAdSegment(
            context,
            configuration,
            isTestAds,
            adUnitId,
            correctedBannerType,
            placement,
            moment
        )
    }

    /**
     * @hide
     * Stop the current ad playback immediately.
     */
    internal fun stopAd() {
        adManager.stopAd()
    }

    /**
     * @hide
     * Trigger skipping the current ad.
     */
    internal fun skipAd() {
        val audioAd: InternalAudioAd? = playbackManager.audioAd
        // A null audioAd means nothing is loaded. The skip is then still forwarded, and it is only
        // refused for a loaded ad whose skip button is not yet shown.
        if (audioAd != null && !audioAd.showSkipBtn) {
            amDebug.log("Skip request denied: Ad not yet eligible for skipping.")
            return
        }
        adManager.skipAd()
    }

    /**
     * @hide
     * Method to pause the ongoing ad (if any).
     */
    internal fun pauseAd() {
        // Pausing is reason-based. The ad stays paused while any reason remains, so a manual pause
        // stays in effect after the app returns from the background, and vice versa.
        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * @hide
     * Method to resume the ongoing paused ad (if any).
     */
    internal fun resumePausedAd() {
        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * @hide
     * Method called when the application returns from the background.
     * Does nothing when background mode is enabled.
     */
    internal fun resumeLifeCycle() {
        // In background mode app lifecycle changes are ignored so playback keeps going while the
        // app is not visible.
        if (evtavioSettings.backgroundModeEnabled) return
        deviceManager.onApplicationFocusRestored()
        pauseManager.removePauseReason(PauseAdEnum.AppInBackground)
    }

    /**
     * @hide
     * Method to begin transitioning the application to the background state.
     * This is called when the application is going to the background.
     */
    internal fun pauseLifeCycle() {
        if (evtavioSettings.backgroundModeEnabled) return
        playbackManager.isLifeCyclePaused = true
        pauseManager.addPauseReason(PauseAdEnum.AppInBackground)
    }

    /**
     * @hide
     * Clear the sdk instance.
     */
    fun release() {
        callbackManager.unsubscribeInternalCallbacks()
        playbackManager.unsubscribeCallbacks()
        deviceManager.unsubscribeCallbacks()
        adUiManager.unsubscribeCallbacks()
        trackingEventManager.unsubscribeCallbacks()
        playbackProgressTracker.unsubscribeCallbacks()
        openMeasurementManager.unsubscribeCallbacks()
        adManager.unsubscribeCallback()
        cacheManager.cleanup()

        // Clearing the singleton lets the next getInstance build a new manager with fresh
        // arguments.
        instance = null
    }

    /**
     * @hide
     * applyConfig
     *
     * Applies configuration settings to the SDK.
     *
     * Each setting that is present in the configuration is forwarded to the matching property;
     * settings left null are not changed.
     *
     * @param config An optional `EvtavioConfig` instance containing the configuration settings to be applied.
     */
    private fun applyConfig(config: EvtavioConfig?) {
        // Settings left null in the config keep their current value. A null config changes
        // nothing.
        config?.forceTestAds?.let { value -> forceTestAds = value }
        // Order matters here because sendGeoLocation and onlySendContextualSignals clear each
        // other. If a config sets both to true, geolocation is enabled first and then switched off
        // by the onlySendContextualSignals setter, so contextual-only wins.
        config?.sendGeoLocation?.let { value -> sendGeoLocation = value }
        config?.sendAdvertisingId?.let { value -> sendAdvertisingId = value }
        config?.sendAndroidIdAsAFallback?.let { value -> sendAndroidIdAsAFallback = value }
        config?.doNotSendAnyDeviceIdsForNonConsentedUsers?.let { value -> doNotSendAnyDeviceIdsForNonConsentedUsers = value }
        config?.onlySendContextualSignals?.let { value -> onlySendContextualSignals = value }
        config?.sendConsentStrings?.let { value -> sendConsentStrings = value }
    }

    /**
     * @hide
     * Checks whether the app holds the permission needed to play in background mode.
     * Always true below Android P.
     *
     * @param context context of the application.
     *
     * @return the result of the check, whether the app has been granted background permission.
     */
    private fun hasBackgroundPermission(context: Context): Boolean {
        // FOREGROUND_SERVICE only has to be declared from Android 9 (API 28, P) onward, so older
        // devices pass without asking permissionUtility.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || permissionUtility.hasBackgroundPermission(
            context
        )
    }

    /**
     * @hide
     * Returns true if an ad sequence is cached for the ad unit or its placement is available.
     *
     * @param adUnit Identifier string that indicates the type of ad requested.
     *
     */
    internal fun getAdAvailability(adUnit: String): Boolean {
        val (_, placement) = AdUnitUtility.adUnitToConfig(adUnit)
        // A cached ad sequence for this exact ad unit takes priority. Otherwise availability falls
        // back to the session's country data for the placement.
        return adStorageService.cachedAdSequenceExists(adUnit) || requestAdAvailability(placement)
    }

    /**
     * @hide
     * Looks up the availability of the placement in the session's country data.
     * Returns true when no entry for the placement is found.
     *
     * @param placement Identifier enum that indicates the type of ad requested.
     * @return the result of the check of ad availability, whether the ad is available.
     */
    private fun requestAdAvailability(placement: Placement): Boolean {
        // The placement is matched by name, case-insensitively.
        val countryAd = sessionRepository.country?.ads
            ?.find { ad ->
                ad.placement.name.lowercase() == placement.name.lowercase()
            }
        if (countryAd == null) {
            amDebug.log("Ad availability not found for placement: $placement")
            // Missing data counts as available, including when no country is stored in the session
            // yet.
            return true
        }
        return countryAd.available
    }

    /**
     * @hide
     * Retrieves the ad eCPM for the specified ad unit.
     *
     * @param adUnitId Identifier string that indicates the type of ad requested.
     * @return The ad eCPM.
     */
    fun getAdCPM(adUnitId: String): AdEcpm {
        val (_, placement) = AdUnitUtility.adUnitToConfig(adUnitId)
        val eCPM = sessionRepository.country?.ads
            ?.find { ad ->
                ad.placement == placement
            }?.ecpm
        // The stored value is divided by one million, so 2,500,000 becomes 2.5. With no matching
        // entry the result is 0.0 in USD.
        return AdEcpm(
            value = (eCPM?.value?.toFloat() ?: 0.0f) / 1_000_000f,
            currency = eCPM?.currency?.name ?: "USD"
        )
    }

    /**
    * @hide
    * Retrieves the current status of the ad.
    *
    * @return The current ad status, which can be [AdStatus.IDLE], [AdStatus.PAUSED], or [AdStatus.PLAYING].
    */
    fun getAdStatus(): AdStatus {
        // Check order matters: a segment that has not started reports IDLE even if pause reasons
        // are pending.
        return  when {
            !adManager.adSegmentStarted -> AdStatus.IDLE
            pauseManager.hasPauseReasons -> AdStatus.PAUSED
            else -> AdStatus.PLAYING
        }
    }

    /**
     * Set or not the sdk to send the advertising id.
     */
    internal var sendAdvertisingId: Boolean
        get() = granularControlManager.sendAdvertisingId
        set(value) {
            granularControlManager.sendAdvertisingId = value
        }

    /**
     * Set or not the sdk to send the android id as a fallback
     */
    internal var sendAndroidIdAsAFallback: Boolean
        get() = granularControlManager.sendAndroidIdAsAFallback
        set(value) {
            granularControlManager.sendAndroidIdAsAFallback = value
        }

    /**
     * Set or not the sdk to send the device location.
     */
    internal var sendGeoLocation: Boolean
        get() = locationManager.sendGeoLocation
        set(value) {
            locationManager.sendGeoLocation = value
            // Enabling geolocation turns contextual-only mode off. Setting false leaves the other
            // flag untouched.
            if (value) granularControlManager.onlySendContextualSignals = false
        }

    /**
     * Set or not the sdk to send any device IDs for non-consented users.
     */
    internal var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
        get() = granularControlManager.doNotSendAnyDeviceIdsForNonConsentedUsers
        set(value) {
            granularControlManager.doNotSendAnyDeviceIdsForNonConsentedUsers = value
        }

    /**
     * Set or not the sdk to only send contextual signals.
     */
    internal var onlySendContextualSignals: Boolean
        get() = granularControlManager.onlySendContextualSignals
        set(value) {
            granularControlManager.onlySendContextualSignals = value
            // Contextual-only mode turns geolocation off, mirroring the sendGeoLocation setter.
            if (value) locationManager.sendGeoLocation = false
        }

    /**
     * Set or not the sdk to force test ads.
     */
    internal var forceTestAds: Boolean
        get() = isTestAds
        set(value) {
            isTestAds = value
        }

    /**
     * Set or not the sdk to send the consent strings.
     */
    internal var sendConsentStrings: Boolean
        get() = regulatoryService.sendConsentStrings
        set(value) {
            regulatoryService.sendConsentStrings = value
        }

    private fun determineAdvertisingInfo() {
        // A new client is created and started on every call, and it delivers the advertising id to
        // both the request manager and the session builder.
        EvtavioAdvertisingIdClient(context, amDebug).apply {
            subscribeAdvertisingIdClient(adRequestManager)
            subscribeAdvertisingIdClient(sessionBuilder)
        }.start()
    }
}
