package mobi.renreria.sdk.publisher

/**
 * Reads Renreria.apiKey on each invoke instead of capturing it once.
 */
private data object BannerApiKey: () -> String {

    override fun invoke(): String = Renreria.apiKey
}
