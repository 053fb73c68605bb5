/*
 * Declares a serializable AdUnit subclass with no fields of its own, whose public constructor
 * passes all eight arguments unchanged, in order, to AdUnit.
 */
package `in`.mellavo.admon.model.adUnitModel

import kotlinx.serialization.Serializable

@Serializable
class AdUnitRv : AdUnit {
    private constructor() : super()

    constructor(
        seq: Int,
        name: String,
        mediationAdType: Int,
        adUnitId: String,
        trackP: String,
        trackG: String,
        mSource: Int,
        currentlyUsedAs: Int
    ) : super(seq, name, mediationAdType, adUnitId, trackP, trackG, mSource, currentlyUsedAs)
}
