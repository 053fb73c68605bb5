package com.evtavio.sdk.data.enums

/**
 * The kind of audio ad an ad unit requests.
 */
enum class Placement { REWARDED, SKIPPABLE, BACKGROUND }
