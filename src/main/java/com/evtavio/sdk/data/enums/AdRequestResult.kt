/*
 * Lists the outcomes an ad request can end with, successful or not.
 */
package com.evtavio.sdk.data.enums

enum class AdRequestResult {
    UNKNOWN,
    FINISHED,
    NO_AD_AVAILABLE,
    FREQUENCY_CAP_REACHED,
    FAILED,
    SKIPPABLE_REQUEST_VOLUME_NOT_AUDIBLE
}
