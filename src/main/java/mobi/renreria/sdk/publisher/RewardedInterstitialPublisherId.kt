package mobi.renreria.sdk.publisher

/**
 * Supplies the publisher ID, read from Renreria on every call.
 */
private object RewardedInterstitialPublisherId : () -> String {
  override fun invoke(): String =
    Renreria.publisherId
}
