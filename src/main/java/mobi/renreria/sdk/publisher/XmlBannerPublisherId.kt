package mobi.renreria.sdk.publisher

/**
 * Publisher ID, read from Renreria every time this runs.
 */
private object XmlBannerPublisherId : () -> String {
  override fun invoke(): String =
    Renreria.publisherId
}
