package com.evtavio.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioPluginManager
import com.evtavio.sdk.managers.ExoPlayerView
import com.evtavio.sdk.utility.AMDebug
import com.evtavio.sdk.utility.PermissionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * EvtavioPlugin is the primary SDK interface for managing audio ads in your app.
 * It offers control over ad playback, testing features, data collection, and user consent.
 *
 * To get started, initialize the plugin with `initialize()` and use `getInstance()` for further operations.
 */
class EvtavioPlugin private constructor(
    private var pluginManager: EvtavioPluginManager? = null,
    private val amDebug: IAMDebug = AMDebug(),
    private val context: Context = Application(),
) {
    companion object {
        /**
         * Volatile lets the unlocked read on the fast path see an instance fully published by
         * another thread.
         */
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: EvtavioPlugin? = null

        /** Initializes the EvtavioPlugin singleton instance. */
        fun initialize(
            context: Context,
            apiKey: String,
            bundleId: String,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig? = null,
        ): EvtavioPlugin = instance ?: synchronized(this) {
            // Second check inside the lock stops two threads that both saw null on the fast path
            // from each building an instance.
            instance ?: run {
                val debug = AMDebug()

                try {
                    // Only the application context is kept, because it outlives any Activity and
                    // the instance is held in a static field.
                    val applicationContext = when (context) {
                        is Application -> context
                        else -> (context.applicationContext ?: throw IllegalArgumentException("Invalid Context: Unable to get Application Context"))
                    }

                    // The instance is stored as soon as the coroutine is launched, before the
                    // manager exists, so calls made right after this returns get fallbacks until
                    // awaitInitialization completes.
                    EvtavioPlugin(null, debug, applicationContext).apply {
                        startInitialization(apiKey, bundleId, backgroundModeEnabled, config)
                    }.also { instance = it }
                } catch (e: Exception) {
                    debug.print("Failed to initialize EvtavioPlugin: ${e.message}")
                    // On failure an unregistered instance is returned, so a later call may retry.
                    EvtavioPlugin(null, debug, context)
                }
            }
        }

        /** Gets the current singleton instance of EvtavioPlugin. */
        fun getInstance(): EvtavioPlugin = instance ?: EvtavioPlugin()
    }

    private var _isInitialized: Boolean = false
    private var pendingCallback: IEvtavioCallback? = null
    private var initializationJob: Job? = null

    /** Checks if the plugin is initialized and ready for use. */
    private val isInitialized: Boolean
        get() = _isInitialized && pluginManager != null

    /** Executes a block on the plugin manager if initialized, or returns a fallback on failure. */
    private fun <T> safePluginManagerCall(block: (EvtavioPluginManager.() -> T), fallback: T): T {
        return try {
            // Not-ready is thrown so that it is logged and answered with the fallback the same way
            // as a failing manager call.
            if (!isInitialized) throw Exception("Plugin not initialized.")
            pluginManager!!.block()
        } catch (e: Exception) {
            // Exceptions thrown by the manager call itself are also swallowed here, so callers
            // never see them, only the fallback.
            amDebug.print("Failed to call plugin manager function: ${e.message}")
            fallback
        }
    }

    /** Starts the asynchronous initialization of the plugin. */
    private fun startInitialization(
        apiKey: String,
        bundleId: String,
        backgroundModeEnabled: Boolean,
        config: EvtavioConfig?,
    ) {
        // Runs on the main thread because ExoPlayerView and the main-looper Handler are built
        // here; launch returns at once without waiting.
        initializationJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val exoPlayerView = ExoPlayerView(context)
                val handler = Handler(Looper.getMainLooper())
                val permissionUtility = PermissionUtility()

                pluginManager = EvtavioPluginManager.getInstance(
                    context = context,
                    exoPlayerView = exoPlayerView,
                    handler = handler,
                    amDebug = amDebug,
                    permissionUtility = permissionUtility,
                    apiKey = apiKey,
                    bundleId = bundleId,
                    backgroundModeEnabled = backgroundModeEnabled,
                    config = config
                )
                // Set only after pluginManager is assigned, so isInitialized never reports ready
                // while the manager is still null.
                _isInitialized = true
                // Only the last observer passed to setCallbacks before initialization finished is
                // held here and registered now.
                pendingCallback?.let {
                    setCallbacks(it)
                    pendingCallback = null
                }
            } catch (e: Exception) {
                // On failure _isInitialized stays false, so every public call on this instance keeps
                // returning its fallback, and the singleton is cleared so a later initialize can
                // retry; the job still completes, so awaitInitialization does not hang.
                amDebug.print("Failed to initialize EvtavioPlugin: ${e.message}")
                synchronized(EvtavioPlugin) {
                    if (instance === this@EvtavioPlugin) instance = null
                }
            }
        }
    }

    /** Waits for the initialization process to complete before proceeding. */
    suspend fun awaitInitialization() {
        // The job is null for instances from getInstance() with no singleton or from a failed
        // initialize, so this returns immediately.
        initializationJob?.join()
    }

    /** Retrieves the eCPM for the specified ad unit. */
    fun getAdEcpm(adUnitId: String): AdEcpm =
        safePluginManagerCall({ getAdCPM(adUnitId) }, AdEcpm(0f, "USD"))

    /** Checks if an ad is currently available for the specified ad unit. */
    fun isAdAvailable(adUnit: String): Boolean =
        safePluginManagerCall({ this.getAdAvailability(adUnit) }, false)

    /** Retrieves the current status of the ad. */
    fun getAdStatus(): AdStatus = safePluginManagerCall({ getAdStatus() }, AdStatus.IDLE)

    /** Indicates whether we should not send ANY device ids for unconsented users. */
    var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
        get() = safePluginManagerCall({ doNotSendAnyDeviceIdsForNonConsentedUsers }, false)
        set(value) = safePluginManagerCall({ doNotSendAnyDeviceIdsForNonConsentedUsers = value }, Unit)

    /** Enables or disables forced test ads. */
    var forceTestAds: Boolean
        get() = safePluginManagerCall({ forceTestAds }, false)
        set(value) = safePluginManagerCall({ forceTestAds = value }, Unit)

    /** Indicates whether we should only send contextual signals for unconsented users. */
    var onlySendContextualSignals: Boolean
        get() = safePluginManagerCall({ onlySendContextualSignals }, false)
        set(value) = safePluginManagerCall({ onlySendContextualSignals = value }, Unit)

    /** Controls whether the device's advertising ID is sent during ad requests. */
    var sendAdvertisingId: Boolean
        get() = safePluginManagerCall({ sendAdvertisingId }, false)
        set(value) = safePluginManagerCall({ sendAdvertisingId = value }, Unit)

    /** Enables or disables the use of Android ID as a fallback for ad tracking. */
    var sendAndroidIdAsAFallback: Boolean
        get() = safePluginManagerCall({ sendAndroidIdAsAFallback }, false)
        set(value) = safePluginManagerCall({ sendAndroidIdAsAFallback = value }, Unit)

    /** Indicates whether to send consent strings for ad requests. */
    var sendConsentStrings: Boolean
        get() = safePluginManagerCall({ sendConsentStrings }, false)
        set(value) = safePluginManagerCall({ sendConsentStrings = value }, Unit)

    /** Indicates whether user's geolocation data is sent during ad requests. */
    var sendGeoLocation: Boolean
        get() = safePluginManagerCall({ sendGeoLocation }, false)
        set(value) = safePluginManagerCall({ sendGeoLocation = value }, Unit)

    /** Pauses the currently playing ad. */
    fun pauseAd() = safePluginManagerCall({ pauseAd() }, Unit)

    /** Pauses the plugin lifecycle. */
    fun pauseLifeCycle() = safePluginManagerCall({ pauseLifeCycle() }, Unit)

    /** Plays an ad with the specified configuration and moment. */
    fun <T : AdConfiguration> playAd(configuration: T, adUnitId: String, moment: Moment? = null): Unit = safePluginManagerCall(
        { requestAndPlayAd(context, adUnitId, configuration, moment) },
        Unit
    )

    /** Plays a background ad without an ad configuration. */
    fun playBackgroundAd(adUnitId: String, moment: Moment? = null): Unit =
        safePluginManagerCall({ requestAndPlayAd(context, adUnitId, null, moment) }, Unit)

    /** Releases the resources used by the plugin manager. */
    fun release(): Unit = safePluginManagerCall({ release() }, Unit)

    /** Unregisters a callback observer from the plugin. */
    fun removeCallbacks(observer: IEvtavioCallback) =
        safePluginManagerCall({ this.removeCallbacks(observer) }, Unit)

    /** Resumes the plugin lifecycle. */
    fun resumeLifeCycle(): Unit = safePluginManagerCall({ resumeLifeCycle() }, Unit)

    /** Resumes a previously paused ad. */
    fun resumePausedAd(): Unit = safePluginManagerCall({ resumePausedAd() }, Unit)

    /** Registers a callback observer for the plugin. */
    fun setCallbacks(observer: IEvtavioCallback) {
        // Before initialization the observer is parked and handed to the manager when
        // startInitialization completes.
        if (isInitialized) pluginManager?.setCallbacks(observer) else pendingCallback = observer
    }

    /** Skips the currently playing ad. */
    fun skipAd(): Unit = safePluginManagerCall({ skipAd() }, Unit)

    /** Stops the currently playing ad. */
    fun stopAd(): Unit = safePluginManagerCall(
        { stopAd() },
        Unit
    )
}
