/*
 * Supplies the country from Renreria's config, read on every call.
 */
package mobi.renreria.sdk.publisher

private object XmlBannerCountry : () -> String {
  override fun invoke(): String =
    Renreria.config.country
}
