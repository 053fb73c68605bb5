/*
 * The two device form factors a request can name.
 */
package com.evtavio.sdk.data.requests

enum class DeviceType { MOBILE, TABLET }
