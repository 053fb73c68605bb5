package com.evtavio.sdk.data.enums

/**
 * Whether an ad is playing, paused or none.
 */
enum class AdStatus { IDLE, PAUSED, PLAYING }
