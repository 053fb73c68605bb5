package mobi.renreria.sdk.publisher

/**
 * Supplies the access key, read from Renreria each time this is invoked.
 */
private object RenreriaCreateRewardedInterstitial2 : () -> String {
  override fun invoke(): String =
    Renreria.accessKey
}
