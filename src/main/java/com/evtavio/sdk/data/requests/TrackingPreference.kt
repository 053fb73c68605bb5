package com.evtavio.sdk.data.requests

/**
 * Which device ids the app lets the SDK send, from its granular settings.
 */
enum class TrackingPreference {
    NO_ADVERTISING_ID,
    ADVERTISING_ID,
    ADVERTISING_ID_WITH_ANDROID_ID_FALLBACK,
    NO_DEVICE_IDS_FOR_NON_CONSENTED_USERS,
    CONTEXTUAL_SIGNALS_ONLY
}
