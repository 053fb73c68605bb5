package com.evtavio.sdk.data.enums

/**
 * Reasons an ad is paused; it resumes when none is left.
 */
enum class PauseAdEnum { PauseMethodCalled, AppInBackground, PhoneVolumeLowered }
