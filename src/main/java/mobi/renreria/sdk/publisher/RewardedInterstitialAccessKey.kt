package mobi.renreria.sdk.publisher

/**
 * Supplies the access key, read from Renreria each time this is invoked.
 */
private object RewardedInterstitialAccessKey : () -> String {
  override fun invoke(): String =
    Renreria.accessKey
}
