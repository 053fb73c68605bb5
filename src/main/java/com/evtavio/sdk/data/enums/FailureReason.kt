package com.evtavio.sdk.data.enums

/**
 * Why an ad of an ad unit failed.
 */
enum class FailureReason { REQUEST_FAILED, PLAYBACK_FAILED }
