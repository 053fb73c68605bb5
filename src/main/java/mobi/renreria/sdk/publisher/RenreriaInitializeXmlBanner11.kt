package mobi.renreria.sdk.publisher

/**
 * Null when no external bidder is set, so callers must handle its absence.
 */
private object RenreriaInitializeXmlBanner11 : () -> RenreriaExternalBidder.ExternalBidder? {
  override fun invoke(): RenreriaExternalBidder.ExternalBidder? =
    Renreria.externalBidder
}
