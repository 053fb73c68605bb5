package mobi.renreria.sdk.publisher

/**
 * Reads Renreria.accessKey on each invoke instead of capturing it once.
 */
private data object InterstitialAccessKey: () -> String {

    override fun invoke(): String = Renreria.accessKey
}
