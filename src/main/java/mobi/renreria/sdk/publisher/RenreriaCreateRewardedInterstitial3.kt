package mobi.renreria.sdk.publisher

/**
 * Reads the country from the current config on each call.
 */
private object RenreriaCreateRewardedInterstitial3 : () -> String {
  override fun invoke(): String =
    Renreria.config.country
}
