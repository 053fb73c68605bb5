package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.publisher.RenreriaExternalBidder.ExternalBidder

/**
 * Reads Renreria.externalBidder per call, so callers must handle a null result.
 */
private data object InterstitialExternalBidder: () -> ExternalBidder? {

    override fun invoke(): ExternalBidder? = Renreria.externalBidder
}
