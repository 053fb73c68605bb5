/*
 * Ad unit subtype that passes all constructor arguments straight to AdUnit, adding no state or
 * behavior.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitAudio(
    id: Int,
    name: String,
    group: Int,
    adUnitId: String,
    trackP: String,
    trackG: String, rank: Int, limit: Int
) : AdUnit(id, name, group, adUnitId, trackP, trackG,rank,limit) {
}
