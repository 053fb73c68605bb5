package mobi.renreria.sdk.publisher

/**
 * Supplies the API key, read from Renreria on every call.
 */
private object RenreriaCreateRewardedInterstitial1 : () -> String {
  override fun invoke(): String =
    Renreria.apiKey
}
