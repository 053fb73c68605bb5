package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.PlatformName
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.Settings
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.services.VolumeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The SessionRequestBuilder class is responsible for creating a session request for the Evtavio SDK.
 * It implements the ISessionRequestBuilder interface and the IAdvertisingIdClientCallback interface.
 */
internal class SessionRequestBuilder(
    private val deviceUtility: IDeviceUtility,
    private val regulatoryService: IRegulatoryService,
    private val evtavioSettings: EvtavioSettings,
    private val sdkVersion: String,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val volumeService: VolumeService,
    private val deviceId: String,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionRequestBuilder, IAdvertisingIdClientCallback {

    private var context: Context? = null
    private var sessionManager: SessionManager? = null
    /**
     * Empty until onAdvertisingIdRetrieve stores a value.
     */
    private var advertisingId = ""
    private var sessionRequested = false

    /**
     * Creates a device object for the session request.
     *
     * @param context The context to be used for device creation.
     * @param platform The platform to be used for device creation.
     * @return A device object created from the provided context and platform.
     */
    private suspend fun createDevice(context: Context, platform: Platform): Device {
        // Passes the stored field, which is still "" until onAdvertisingIdRetrieve runs. The local
        // name shadows that field.
        val advertisingId = advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId)
        val deviceVolume = volumeService.getCurrentVolume()
        val isDeviceIdAvailable = evtavioSettings.isDeviceIdAvailable
        return deviceUtility.createDevice(context, platform, advertisingId, deviceId, deviceVolume, isDeviceIdAvailable)
    }

    /**
     * Creates a regs object for tracking user consent.
     *
     * @return A regs object containing information about user consent.
     */
    private fun createRegs(): Regs {
        // Consent values are read on each call, so every request reflects the regulatory state at
        // that moment.
        return Regs(
            gdprApplies = regulatoryService.gdprApplies,
            coppaApplies = regulatoryService.coppaApplies,
            gpp = regulatoryService.gppString,
            tc = regulatoryService.tcString,
            usPrivacy = regulatoryService.usPrivacyString
        )
    }

    /**
     * Creates an SDK object for the session request.
     *
     * @return An SDK object containing information about the SDK.
     */
    private fun createSdk(): Sdk {
        return Sdk(
            name = "ANDROID",
            version = sdkVersion,
            settings = Settings(
                backgroundMode = evtavioSettings.backgroundModeEnabled,
                sendGeoLocation = evtavioSettings.sendGeoLocation,
                sendConsentStrings = regulatoryService.sendConsentStrings,
                trackingPreference = evtavioSettings.trackingPreference
            )
        )
    }

    /**
     * Creates a session request.
     *
     * @param context The context to be used for session request creation.
     * @return An EvtavioSessionRequest object.
     */
    override suspend fun createSessionRequest(context: Context): EvtavioSessionRequest {
        // A null bundleId becomes an empty string. The app name is resolved through the caller's
        // context resources.
        val app = App(evtavioSettings.bundleId ?: "", context.resources.getString(R.string.app_name))
        val sdk = createSdk()
        val platform = Platform(PlatformName.ANDROID, sdkVersion)
        val device = createDevice(context, platform)
        val regs = createRegs()

        return EvtavioSessionRequest(app, device, sdk, regs)
    }

    /**
     * Called when the Advertising ID is retrieved. It updates the advertising ID,
     * fetches the advertising ID, and requests a session if one has not been requested yet.
     *
     * @param advertisingId The retrieved Advertising ID.
     */
    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        this.advertisingId = advertisingId
        // Runs on coroutineScope (IO by default) so the callback is not blocked. The session
        // request below does not wait for this fetch.
        coroutineScope.launch {
            advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId)
        }

        // A session is requested at most once per builder, and only when setSessionManager has
        // already supplied a context. If the ID arrives first, nothing is requested and the flag
        // stays false, so a later callback can still trigger it.
        if (!sessionRequested) {
            context?.let {
                // The flag is set before requestSession runs, so a re-entrant callback during that
                // call will not request a second session.
                sessionRequested = true
                sessionManager?.requestSession(it)
            }
        }
    }

    /**
     * Sets the session manager for this builder.
     */
    fun setSessionManager(sessionManager: SessionManager, context: Context) {
        this.sessionManager = sessionManager
        this.context = context
    }
}
