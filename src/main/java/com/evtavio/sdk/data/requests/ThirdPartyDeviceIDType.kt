/*
 * The two kinds of id a ThirdPartyDeviceID can hold.
 */
package com.evtavio.sdk.data.requests

enum class ThirdPartyDeviceIDType { GAID, ANDROID_ID_MD5 }
