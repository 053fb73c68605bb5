package com.evtavio.sdk.data.requests

/**
 * The kind of network the device is on.
 */
enum class Bandwidth { WIFI, CELLULAR_2G, CELLULAR_3G, CELLULAR_4G, CELLULAR_5G, CELLULAR_UNKNOWN }
