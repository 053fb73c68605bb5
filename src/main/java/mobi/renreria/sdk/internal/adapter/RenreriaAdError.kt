package mobi.renreria.sdk.internal.adapter

/**
 * Both fields default, so RenreriaAdError() means General with an empty description.
 */
data class RenreriaAdError(val code: AdErrorType = AdErrorType.General, val description: String = "")
