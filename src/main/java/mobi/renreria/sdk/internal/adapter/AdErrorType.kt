package mobi.renreria.sdk.internal.adapter

/**
 * Coarse failure category carried by RenreriaAdError; General is the default.
 */
enum class AdErrorType {
    Timeout, ShowFailed, General
}
