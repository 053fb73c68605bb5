package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation
import com.evtavio.sdk.interfaces.utility.DeviceInformationCollector
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * A class that provides functionality to retrieve device information such as carrier name, device model, and device orientation.
 */
class AndroidDeviceInformationCollector(
    private val context: Context,
    private val amDebug: IAMDebug,
    private val networkUtility: NetworkUtility
) : DeviceInformationCollector {

    /**
     * Indicates whether the device is connected to a Wi-Fi network; when set, the carrier name is not looked up.
     */
    private var isConnectionWiFi: Boolean = false

    /**
     * Value returned when a piece of device information cannot be retrieved.
     */
    private val unKnownValue = "Unknown"

    /**
     * Retrieves the carrier name of the device. Returns "Unknown" if retrieval fails or the carrier name is empty.
     *
     * @return The carrier name as a string.
     */
    override val carrierName: String
        get() {
            try {
                // When on Wi-Fi, the lookup is skipped and Unknown is reported.
                if (isConnectionWiFi) {
                    return unKnownValue
                }

                // The nullable cast lets a missing telephony service skip straight to Unknown.
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                telephonyManager?.let {
                    // A null operator name throws here and is caught below, so it yields Unknown,
                    // as an empty name does.
                    val networkOperatorName = it.networkOperatorName!!
                    if (networkOperatorName.isNotEmpty()) return networkOperatorName
                }
            } catch (e: Exception) {
                amDebug.log("Failed to retrieve the carrier name: ${e.message}")
            }
            return unKnownValue
        }

    /**
     * Retrieves the model name of the device. Returns "Unknown" if retrieval fails.
     *
     * @return The device model name as a string.
     */
    override val deviceModel: String
        get() = try {
            Build.MODEL
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device model: ${e.message}")
            unKnownValue
        }

    /**
     * Retrieves the orientation of the device. Returns Orientation.PORTRAIT if retrieval fails.
     *
     * @return The device orientation as an Orientation enum value.
     */
    override val deviceOrientation: Orientation
        get() = try {
            // Read from a resource boolean, so the result follows the resource configuration
            // currently loaded rather than sensor data.
            if (this.context.resources.getBoolean(R.bool.is_landscape)) {
                Orientation.LANDSCAPE
            } else {
                Orientation.PORTRAIT
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device orientation: ${e.message}")
            // Portrait is the fallback for any failure, including a missing resource.
            Orientation.PORTRAIT
        }

    /**
     * Retrieves the network type of the device.
     *
     * @return The network type as a Bandwidth enum value, or null if an error occurs.
     */
    @get:SuppressLint("MissingPermission")
    override val networkType: Bandwidth?
        get() {
            try {
                // A missing service or no active network leaves the capabilities null, which gives
                // null without throwing.
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val activeNetwork: Network? = connectivityManager?.activeNetwork
                val networkCapabilities = connectivityManager?.getNetworkCapabilities(activeNetwork)
                // Unlike in carrierName, this cast is non-null. A missing telephony service throws
                // here, so the result is null even on Wi-Fi.
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                return when {
                    // Wi-Fi is checked first, so a network with both transports reports WIFI.
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> {
                        Bandwidth.WIFI
                    }
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> {
                        networkUtility.getNetworkTypeName(telephonyManager)
                    }
                    else -> null
                }
            } catch (e: Exception) {
                amDebug.log("Failed to retrieve the carrier name: ${e.message}")
            }
            return null
        }
}
