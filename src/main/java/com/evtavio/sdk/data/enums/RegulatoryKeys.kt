package com.evtavio.sdk.data.enums

/**
 * Contains the keys used for key-value pairs
 * holding regulatory data
 */
internal enum class RegulatoryKeys(val key: String) {
    /**
     * IAB-prefixed names follow IAB consent key naming; EVTAVIO_ keys are SDK-specific.
     */
    GppString("IABGPP_HDR_GppString"),
    TcString("IABTCF_TCString"),
    GdprApplies("IABTCF_gdprApplies"),
    UsPrivacyString("IABUSPrivacy_String"),
    CoppaApplies("EVTAVIO_coppaApplies"),
    ContentRating("EVTAVIO_contentRating")
}
