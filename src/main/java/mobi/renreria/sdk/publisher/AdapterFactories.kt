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

/** The adapters of the waterfall networks that the config names. */
internal class AdNetworkFactories(networks: Collection<AdNetwork>) {
    private val entries = networks.mapNotNull { n -> AdapterLookup.waterfall[n]?.let { n to it } }
    private inline fun <T> collect(kind: String, suffix: String): Map<AdNetwork, T> =
        entries.mapNotNull { (n, p) -> AdapterLookup.find<T>(p.first, kind, p.second + suffix)?.let { n to it } }.toMap()

    fun initializers(): Map<AdNetwork, AdNetworkInitializer> = collect("core", "Initializer")
    fun interstitialFactories(): Map<AdNetwork, InterstitialFactory> = collect("interstitial", "InterstitialFactory")
    fun rewardedInterstitialFactories(): Map<AdNetwork, RewardedInterstitialFactory> = collect("rewardedinterstitial", "RewardedInterstitialFactory")
    fun bannerFactories(): Map<AdNetwork, BannerFactory> = collect("banner", "BannerFactory")
}

/** The adapters of the bidders that the config names. */
internal class BidAdNetworkFactories(networks: Collection<BidAdNetwork>) {
    private val entries = networks.mapNotNull { n -> AdapterLookup.bidder(n)?.let { n to it } }
    private inline fun <T> collect(kind: String, suffix: String): Map<BidAdNetwork, T> =
        entries.mapNotNull { (n, p) -> AdapterLookup.find<T>(p.first, kind, p.second + suffix)?.let { n to it } }.toMap()

    fun initializers(): Map<BidAdNetwork, AdNetworkInitializer> = collect("core", "BidInitializer")
    fun interstitialFactories(): Map<BidAdNetwork, BidInterstitialFactory> = collect("interstitial", "BidInterstitialFactory")
    fun rewardedInterstitialFactories(): Map<BidAdNetwork, BidRewardedInterstitialFactory> = collect("rewardedinterstitial", "BidRewardedInterstitialFactory")
    fun bannerFactories(): Map<BidAdNetwork, BidBannerFactory> = collect("banner", "BidBannerFactory")
    fun tokenSources(): Map<BidAdNetwork, BidTokenSource> = collect("core", "BidTokenSource")
    fun bidTokenSources(): Map<BidAdNetwork, BidTokenSource> = tokenSources()
}

/** Adapters of an outside bidder (e.g. AppLovin MAX); none is part of this app, so the maps are empty unless one is. */
internal class ExternalBidAdNetworkFactories(networks: Collection<BidAdNetwork>) {
    private val entries = networks.map { it to it.value.lowercase() }
    private inline fun <T> collect(kind: String, suffix: String): Map<BidAdNetwork, T> =
        entries.mapNotNull { (n, p) -> AdapterLookup.find<T>(p, kind, n.value + suffix)?.let { n to it } }.toMap()

    fun interstitialFactories(): Map<BidAdNetwork, ExternalBidInterstitialFactory> = collect("interstitial", "ExternalBidInterstitialFactory")
    fun rewardedInterstitialFactories(): Map<BidAdNetwork, ExternalBidRewardedInterstitialFactory> = collect("rewardedinterstitial", "ExternalBidRewardedInterstitialFactory")
    fun bannerFactories(): Map<BidAdNetwork, ExternalBidBannerFactory> = collect("banner", "ExternalBidBannerFactory")
}
