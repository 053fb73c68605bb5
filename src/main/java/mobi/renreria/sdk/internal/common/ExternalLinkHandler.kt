package mobi.renreria.sdk.internal.common

/** Opens a click-through link outside the ad; true if something opened it. */
fun interface ExternalLinkHandler {
    operator fun invoke(uri: String): Boolean
}
