/*
 * Supplies Renreria's current external bidder, and callers must handle a null result.
 */
package mobi.renreria.sdk.publisher

private object XmlBannerExternalBidder : () -> RenreriaExternalBidder.ExternalBidder? {
  override fun invoke(): RenreriaExternalBidder.ExternalBidder? =
    Renreria.externalBidder
}
