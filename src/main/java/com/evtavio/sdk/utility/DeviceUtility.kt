/*
 * Builds the Device request object from an Android Context by combining the stored geo location
 * (when enabled), locale tags, a tablet resource flag, ringer mode and volume with network, model
 * and orientation values from AndroidDeviceInformationCollector, an ID from DeviceIdUtility and a
 * timestamp. createDevice is the public entry point and suspends because gathering the location
 * suspends, including a fixed 80 ms delay. The location, device-type and silence helpers catch
 * exceptions, log them and carry on with a fallback, so a Device is still built when one of those
 * lookups fails.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.media.AudioManager
import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Audio
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.DeviceType
import com.evtavio.sdk.data.requests.Languages
import com.evtavio.sdk.data.requests.Location
import com.evtavio.sdk.data.requests.Network
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.managers.EvtavioLocationManager
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.DeviceManager
import kotlinx.coroutines.delay

internal class DeviceUtility(
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,
) : IDeviceUtility {
    // Creates the location object from the stored geo location, if sending it is enabled.
    private suspend fun createLocation(context: Context): Location? {
        val geoLocationManager = EvtavioLocationManager(evtavioSettings)
        // When geo location sending is off, this returns null before any fetch or delay, so the
        // Device carries no location.
        if (!evtavioSettings.sendGeoLocation) return null

        // A failed fetch is only logged; the method still goes on to read whatever geo location is
        // already stored in the settings.
        try {
            geoLocationManager.getGeoLocations(context)
        } catch (e: Exception) {
            amDebug.log("An error occurred while fetching geo points.")
        }

        // Short pause before reading the stored geo location
        delay(80)

        // The result comes from evtavioSettings.geoLocation, not from the fetch call, and is null
        // when nothing is stored there.
        return evtavioSettings.geoLocation?.let {
            Location(it.latitude, it.longitude)
        }
    }

    // Get the language configuration information from the user’s device.
    private fun getDeviceLanguages(context: Context): Languages {
        val localeList = context.resources.configuration.locales
        val mainLanguage = localeList[0].toLanguageTag()
        // With locales [en-US, de-DE, fr-FR], the main language is "en-US" and the others are
        // ["de-DE", "fr-FR"]; a single locale gives the empty range 1 until 1 and so an empty
        // list.
        val otherLanguages =
            (1 until localeList.size()).map { index -> localeList[index].toLanguageTag() }

        return Languages(mainLanguage, otherLanguages)
    }

    // Determine whether the device is mobile or tablet.
    private fun getDeviceType(context: Context): DeviceType {
        val amDebug = AMDebug()
        val deviceType = DeviceType.MOBILE
        try {
            // The value comes from the is_tablet boolean resource; if reading it throws, the catch
            // below falls back to MOBILE.
            val isTablet = context.resources.getBoolean(R.bool.is_tablet)

            return if (isTablet) {
                DeviceType.TABLET
            } else {
                deviceType
            }
        } catch (exception: Exception) {
            amDebug.log("Failed to fetch device type: ${exception.message}")
            return deviceType
        }
    }

    // Returns whether the device is in silent ringer mode.
    private fun isDeviceSilent(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return try {
            val ringerMode = audioManager.ringerMode
            // Only RINGER_MODE_SILENT counts as silent, so vibrate mode gives false.
            ringerMode == AudioManager.RINGER_MODE_SILENT
        } catch (e: Exception) {
            amDebug.log("An error occurred while checking if the device is silent: ${e.message}")
            return false
        }
    }

    // Creates the device object.
    override suspend fun createDevice(
        // Used to access system services and resources.
        context: Context,
        platform: Platform,
        advertisingId: ThirdPartyDeviceID?,
        deviceId: String?,
        currentVolume: Float,
        isDeviceIdAvailable: Boolean,
    ): Device {
        // The location is gathered first, so each call waits at least the 80 ms delay when geo
        // location sending is enabled.
        val location = createLocation(context)
        val info =
            AndroidDeviceInformationCollector(context, AMDebug(), NetworkUtility())
        val networkType: Bandwidth? = info.networkType
        val carrierName = info.carrierName
        val deviceModel = info.deviceModel
        val orientation = info.deviceOrientation
        val network = Network(networkType, carrierName)
        val deviceIdUtility = DeviceIdUtility(amDebug)
        val audio =
            Audio(
                silent = isDeviceSilent(context),
                volume = currentVolume.toDouble(),
                headphonesConnected = DeviceManager.isHeadphonesConnected,
            )

        // The arguments are positional, so their order must match the parameter order of the
        // Device constructor; the timestamp is taken when the object is built.
        return Device(
            deviceIdUtility.getDeviceId(deviceId, evtavioSettings, advertisingId),
            advertisingId,
            platform,
            getDeviceType(context),
            deviceModel,
            orientation,
            ApplicationUtility.getCurrentIso8601Timestamp(),
            getDeviceLanguages(context),
            location,
            audio,
            network,
        )
    }
}
