/*
 * Maps the TelephonyManager data network type to a Bandwidth value by grouping the platform's
 * network constants into 2G, 3G, 4G and 5G.
 */
package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.telephony.TelephonyManager
import com.evtavio.sdk.data.requests.Bandwidth

/**
 * Names the generation of the cellular network the device is on.
 */
class NetworkUtility {
    /**
     * Reading dataNetworkType needs READ_PHONE_STATE on newer Android versions, and the lint check
     * is suppressed here, so a caller must hold that permission or expect a SecurityException.
     */
    @SuppressLint("MissingPermission")
    fun getNetworkTypeName(telephonyManager: TelephonyManager): Bandwidth =
        when (telephonyManager.dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> Bandwidth.CELLULAR_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Bandwidth.CELLULAR_3G
            // IWLAN is grouped with LTE as 4G; NETWORK_TYPE_UNKNOWN and any type not listed give
            // CELLULAR_UNKNOWN, and WIFI is never returned here.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> Bandwidth.CELLULAR_4G
            TelephonyManager.NETWORK_TYPE_NR -> Bandwidth.CELLULAR_5G
            else -> Bandwidth.CELLULAR_UNKNOWN
        }
}
