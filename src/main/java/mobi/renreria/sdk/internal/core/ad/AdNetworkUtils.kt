package mobi.renreria.sdk.internal.core.ad

/** The network name shown to the publisher for an ad ("" when there is none). */
internal object AdNetworkUtils {
    fun networkName(ad: Ad?): String = ad?.network?.name ?: ""
    fun getNetworkName(ad: Ad?): String = networkName(ad)
}
