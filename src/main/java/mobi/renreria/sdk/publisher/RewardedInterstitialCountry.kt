/*
 * Supplies the country from Renreria's config, read on every call.
 */
package mobi.renreria.sdk.publisher

private object RewardedInterstitialCountry : () -> String {
  override fun invoke(): String =
    Renreria.config.country
}
