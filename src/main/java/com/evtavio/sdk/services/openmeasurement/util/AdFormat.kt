package com.evtavio.sdk.services.openmeasurement.util

/**
 * Ad formats as numbered for Open Measurement.
 */
enum class AdFormat { rewarded, skippable, background }
