package mobi.renreria.sdk.publisher

/**
 * Publisher ID, read from Renreria every time this runs.
 */
private object RenreriaInitializeXmlBanner4 : () -> String {
  override fun invoke(): String =
    Renreria.publisherId
}
