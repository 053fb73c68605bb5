package mobi.renreria.sdk.publisher

/**
 * API key for XML banners, read from Renreria on each call.
 */
private object XmlBannerApiKey : () -> String {
  override fun invoke(): String =
    Renreria.apiKey
}
