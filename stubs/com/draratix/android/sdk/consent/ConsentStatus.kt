// Stand-in for the DraraTix ad SDK (an ad network, not served): only the members the project calls.
package com.draratix.android.sdk.consent

enum class ConsentStatus { CONSENT_GIVEN, CONSENT_DECLINED, CONSENT_STATUS_UNKNOWN }
