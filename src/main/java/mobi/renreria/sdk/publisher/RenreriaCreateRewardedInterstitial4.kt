package mobi.renreria.sdk.publisher

/**
 * Supplies the publisher ID, read from Renreria on every call.
 */
private object RenreriaCreateRewardedInterstitial4 : () -> String {
  override fun invoke(): String =
    Renreria.publisherId
}
