/*
 * Platform names for requests; Android is the only value defined.
 */
package com.evtavio.sdk.data.requests

enum class PlatformName { ANDROID }
