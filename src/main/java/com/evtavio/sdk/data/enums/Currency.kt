package com.evtavio.sdk.data.enums

/**
 * Currency of a cpm value sent by the ad server.
 */
enum class Currency { USD, EUR, GBP }
