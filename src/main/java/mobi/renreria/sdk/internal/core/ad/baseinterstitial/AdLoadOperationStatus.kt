/*
 * The four outcomes a full-screen ad load operation can end with.
 */
package mobi.renreria.sdk.internal.core.ad.baseinterstitial

internal enum class AdLoadOperationStatus {
    AdLoadSuccess, AdLoadFailed, AdLoadTimeout, AdLoadOperationUnavailable
}
