/*
 * Defines a serializable ad-unit subclass with no state or behaviour of its own, passing all eight
 * configuration values unchanged to the AdUnit constructor.
 */
package `in`.mellavo.admon.model.adUnitModel

import kotlinx.serialization.Serializable

@Serializable
class AdUnitIt : AdUnit {
    constructor(
        sequence: Int,
        name: String,
        mediationAdType: Int,
        adUnitId: String,
        trackP: String,
        trackG: String,
        mediationSource: Int,
        currentlyUsedAs: Int
    ) : super(
        sequence,
        name,
        mediationAdType,
        adUnitId,
        trackP,
        trackG,
        mediationSource,
        currentlyUsedAs
    )

    /**
     * Only code inside this class can call this no-argument constructor; outside callers must
     * supply all eight values.
     */
    private constructor()
}
