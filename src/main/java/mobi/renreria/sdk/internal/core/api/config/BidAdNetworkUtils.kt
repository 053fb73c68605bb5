/*
 * Resolves a nullable network name to a BidAdNetwork by comparing it with each known network's
 * value in turn. A null name gives Unknown, and any other unmatched string is wrapped in Dynamic.
 * Java callers see this function on a class named BidAdNetworkKt.
 */
@file:JvmName("BidAdNetworkKt")

package mobi.renreria.sdk.internal.core.api.config

/**
 * Convert [String] value to [BidAdNetwork].
 */
internal fun String?.toBidAdNetwork(): BidAdNetwork {
    return when (this) {
        BidAdNetwork.Facebook.value -> BidAdNetwork.Facebook
        BidAdNetwork.Vungle.value -> BidAdNetwork.Vungle
        BidAdNetwork.AdColony.value -> BidAdNetwork.AdColony
        BidAdNetwork.Mintegral.value -> BidAdNetwork.Mintegral
        BidAdNetwork.MyTarget.value -> BidAdNetwork.MyTarget
        BidAdNetwork.AppLovinMax.value -> BidAdNetwork.AppLovinMax
        BidAdNetwork.FacebookMax.value -> BidAdNetwork.FacebookMax
        null -> BidAdNetwork.Unknown
        else -> BidAdNetwork.Dynamic(this)
    }
}
