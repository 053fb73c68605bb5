/*
 * Holds an advertising id string with its limit-ad-tracking flag.
 */
package mobi.renreria.sdk.internal.common.service

internal class AdPrivacyData(
    val id: String,
    val isLimitAdTrackingEnabled: Boolean,
)
