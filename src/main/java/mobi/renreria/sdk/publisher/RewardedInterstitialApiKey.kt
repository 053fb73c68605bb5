package mobi.renreria.sdk.publisher

/**
 * Supplies the API key, read from Renreria on every call.
 */
private object RewardedInterstitialApiKey : () -> String {
  override fun invoke(): String =
    Renreria.apiKey
}
