package mobi.renreria.sdk.publisher

/**
 * Access key, read from Renreria each time this is invoked.
 */
private object XmlBannerAccessKey : () -> String {
  override fun invoke(): String =
    Renreria.accessKey
}
