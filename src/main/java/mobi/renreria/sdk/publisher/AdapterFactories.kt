package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer
import mobi.renreria.sdk.internal.adapter.BannerFactory
import mobi.renreria.sdk.internal.adapter.BidBannerFactory
import mobi.renreria.sdk.internal.adapter.BidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.BidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.adapter.ExternalBidBannerFactory
import mobi.renreria.sdk.internal.adapter.ExternalBidInterstitialFactory
import mobi.renreria.sdk.internal.adapter.ExternalBidRewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork

/**
 * The network adapters are plug-ins: each is looked up by its class name
 * (mobi.renreria.adapter.<network>.<kind>.<Prefix><Kind>), and a network whose adapter is not in
 * the app is skipped.
 */
internal object AdapterLookup {
    fun <T> find(pkg: String, kind: String, name: String): T? = try {
        @Suppress("UNCHECKED_CAST")
        Class.forName("mobi.renreria.adapter.$pkg.$kind.$name").getField("INSTANCE").get(null) as T
    } catch (e: ReflectiveOperationException) {
        null
    } catch (e: LinkageError) {
        RenreriaLogger.error(msg = "Adapter $name cannot be loaded: $e")
        null
    }

    /** Package and class-name prefix of each waterfall network's adapter. */
    val waterfall: Map<AdNetwork, Pair<String, String>> = mapOf(
        AdNetwork.Facebook to ("fb" to "FB"),
        AdNetwork.AdMob to ("admob" to "AdMob"),
        AdNetwork.AdManager to ("admob" to "AdManager"),
        AdNetwork.IronSource to ("ironsource" to "IronSource"),
        AdNetwork.AdColony to ("adcolony" to "AdColony"),
        AdNetwork.UnityAds to ("unityads" to "UnityAds"),
        AdNetwork.Mintegral to ("mintegral" to "Mintegral"),
        AdNetwork.Chartboost to ("chartboost" to "Chartboost"),
        AdNetwork.InMobi to ("inmobi" to "InMobi"),
        AdNetwork.Vungle to ("vungle" to "Vungle"),
        AdNetwork.Tapjoy to ("tapjoy" to "Tapjoy"),
        AdNetwork.Fyber to ("fyber" to "Fyber"),
        AdNetwork.AppLovin to ("applovin" to "AppLovin"),
    )

    /** Package and prefix of each bidder's adapter; a Dynamic bidder (non-SDK demand) renders through the Renreria adapter. */
    fun bidder(network: BidAdNetwork): Pair<String, String>? = when (network) {
        BidAdNetwork.Facebook -> "fb" to "FB"
        BidAdNetwork.Vungle -> "vungle" to "Vungle"
        BidAdNetwork.AdColony -> "adcolony" to "AdColony"
        BidAdNetwork.Mintegral -> "mintegral" to "Mintegral"
        is BidAdNetwork.Dynamic -> "renreria" to "Renreria"
        else -> null
    }
}

/** The adapter of each network whose (package, class-name prefix) is given, as a map by network. */
private fun <K, T> List<Pair<K, Pair<String, String>>>.findAdapters(kind: String, suffix: String): Map<K, T> =
    mapNotNull { (n, p) -> AdapterLookup.find<T>(p.first, kind, p.second + suffix)?.let { n to it } }.toMap()

/** The adapters of the waterfall networks that the config names. */
internal class AdNetworkFactories(networks: Collection<AdNetwork>) {
    private val entries = networks.mapNotNull { n -> AdapterLookup.waterfall[n]?.let { n to it } }

    fun initializers(): Map<AdNetwork, AdNetworkInitializer> = entries.findAdapters("core", "Initializer")
    fun interstitialFactories(): Map<AdNetwork, InterstitialFactory> = entries.findAdapters("interstitial", "InterstitialFactory")
    fun rewardedInterstitialFactories(): Map<AdNetwork, RewardedInterstitialFactory> = entries.findAdapters("rewardedinterstitial", "RewardedInterstitialFactory")
    fun bannerFactories(): Map<AdNetwork, BannerFactory> = entries.findAdapters("banner", "BannerFactory")
}

/** The adapters of the bidders that the config names. */
internal class BidAdNetworkFactories(networks: Collection<BidAdNetwork>) {
    private val entries = networks.mapNotNull { n -> AdapterLookup.bidder(n)?.let { n to it } }

    fun initializers(): Map<BidAdNetwork, AdNetworkInitializer> = entries.findAdapters("core", "BidInitializer")
    fun interstitialFactories(): Map<BidAdNetwork, BidInterstitialFactory> = entries.findAdapters("interstitial", "BidInterstitialFactory")
    fun rewardedInterstitialFactories(): Map<BidAdNetwork, BidRewardedInterstitialFactory> = entries.findAdapters("rewardedinterstitial", "BidRewardedInterstitialFactory")
    fun bannerFactories(): Map<BidAdNetwork, BidBannerFactory> = entries.findAdapters("banner", "BidBannerFactory")
    fun tokenSources(): Map<BidAdNetwork, BidTokenSource> = entries.findAdapters("core", "BidTokenSource")
    fun bidTokenSources(): Map<BidAdNetwork, BidTokenSource> = tokenSources()
}

/** Adapters of an outside bidder (e.g. AppLovin MAX); none is part of this app, so the maps are empty unless one is. */
internal class ExternalBidAdNetworkFactories(networks: Collection<BidAdNetwork>) {
    private val entries = networks.map { it to (it.value.lowercase() to it.value) }

    fun interstitialFactories(): Map<BidAdNetwork, ExternalBidInterstitialFactory> = entries.findAdapters("interstitial", "ExternalBidInterstitialFactory")
    fun rewardedInterstitialFactories(): Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory> = entries.findAdapters("rewardedinterstitial", "ExternalBidRewardedInterstitialFactory")
    fun bannerFactories(): Map<BidAdNetwork, ExternalBidBannerFactory> = entries.findAdapters("banner", "ExternalBidBannerFactory")
}
