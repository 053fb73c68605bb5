package mobi.renreria.sdk.publisher

/**
 * Reads Renreria.config.country on each invoke instead of holding a copy.
 */
private data object BannerCountry: () -> String {

    override fun invoke(): String = Renreria.config.country
}
