package mobi.renreria.sdk.publisher

/**
 * Reads Renreria.publisherId on each invoke instead of capturing it once.
 */
private data object InterstitialPublisherId: () -> String {

    override fun invoke(): String = Renreria.publisherId
}
