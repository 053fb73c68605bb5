/*
 * Names networks used for bidding. Fixed objects cover the known names, and Dynamic can carry any
 * other string. The serialized form is handled by BidAdNetworkSerializer.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.Serializable

@Serializable(BidAdNetworkSerializer::class)
internal sealed class BidAdNetwork(open val value: String) {
    object Facebook : BidAdNetwork("Facebook")
    object Vungle : BidAdNetwork("Vungle")
    object AdColony : BidAdNetwork("Adcolony")
    object Mintegral : BidAdNetwork("Mintegral")
    object MyTarget : BidAdNetwork("myTarget")
    object AppLovinMax : BidAdNetwork("AppLovinMax")
    object FacebookMax : BidAdNetwork("FacebookMax")
    object Unknown : BidAdNetwork("Unknown")
    /**
     * Unlike the AdNetwork enum, this case can hold a name outside the fixed list. Because it is a
     * data class, two instances with the same value are equal.
     */
    data class Dynamic(override val value: String) : BidAdNetwork(value)
}
