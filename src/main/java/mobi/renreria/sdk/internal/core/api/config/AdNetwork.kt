/*
 * Defines the fixed set of ad networks a config entry can name, each paired with the exact string
 * used in serialized data. AdNetworkSerializer writes a constant as its value and reads a string
 * back through toAdNetwork, so an unrecognized name decodes to Unknown instead of failing.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.Serializable

@Serializable(with = AdNetworkSerializer::class)
internal enum class AdNetwork(val value: String) {
    Facebook("Facebook"),
    AdMob("AdMob"),
    AdManager("AdManager"),
    /**
     * Here the stored string differs in case from the constant name, as it also does for AdColony,
     * InMobi, IQzone, AppLovin, Yandex and MyTarget.
     */
    IronSource("Ironsource"),
    AdColony("Adcolony"),
    UnityAds("UnityAds"),
    Mintegral("Mintegral"),
    Chartboost("Chartboost"),
    InMobi("inMobi"),
    IQzone("Iqzone"),
    Vungle("Vungle"),
    Tapjoy("Tapjoy"),
    MoPub("MoPub"),
    Smaato("Smaato"),
    Ogury("Ogury"),
    Fyber("Fyber"),
    Pangle("Pangle"),
    AppLovin("Applovin"),
    Yandex("yandex"),
    MyTarget("myTarget"),
    Mockery("Mockery"),
    Unknown("Unknown");
}

/**
 * Matching is exact and case-sensitive: "Ironsource" gives IronSource, while "IronSource" or
 * "ironsource" gives Unknown. Null, and the string "Unknown" itself, also reach Unknown through
 * the else branch.
 */
internal fun String?.toAdNetwork() =
        when (this) {
            AdNetwork.Facebook.value -> AdNetwork.Facebook
            AdNetwork.AdMob.value -> AdNetwork.AdMob
            AdNetwork.AdManager.value -> AdNetwork.AdManager
            AdNetwork.IronSource.value -> AdNetwork.IronSource
            AdNetwork.AdColony.value -> AdNetwork.AdColony
            AdNetwork.UnityAds.value -> AdNetwork.UnityAds
            AdNetwork.Mintegral.value -> AdNetwork.Mintegral
            AdNetwork.Chartboost.value -> AdNetwork.Chartboost
            AdNetwork.InMobi.value -> AdNetwork.InMobi
            AdNetwork.IQzone.value -> AdNetwork.IQzone
            AdNetwork.Vungle.value -> AdNetwork.Vungle
            AdNetwork.Tapjoy.value -> AdNetwork.Tapjoy
            AdNetwork.MoPub.value -> AdNetwork.MoPub
            AdNetwork.Smaato.value -> AdNetwork.Smaato
            AdNetwork.Ogury.value -> AdNetwork.Ogury
            AdNetwork.Fyber.value -> AdNetwork.Fyber
            AdNetwork.Pangle.value -> AdNetwork.Pangle
            AdNetwork.AppLovin.value -> AdNetwork.AppLovin
            AdNetwork.Yandex.value -> AdNetwork.Yandex
            AdNetwork.MyTarget.value -> AdNetwork.MyTarget
            AdNetwork.Mockery.value -> AdNetwork.Mockery
            else -> AdNetwork.Unknown
        }
