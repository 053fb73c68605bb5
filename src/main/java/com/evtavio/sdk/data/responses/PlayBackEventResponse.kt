package com.evtavio.sdk.data.responses

/**
 * Body of a tracking beacon answer; the SDK reads nothing from it.
 */
class PlayBackEventResponse
