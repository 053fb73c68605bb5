package com.evtavio.sdk.data.enums

/**
 * Result of the SDK initialization.
 */
enum class InitializationStatus { SUCCESS, FAILED }
