package mobi.renreria.sdk.publisher

/** The ad an event is about: the network that served it. */
data class RenreriaAd(val networkName: String)

/** Why a load or show failed. */
data class RenreriaAdError(val description: String) {
    override fun toString(): String = description
}
