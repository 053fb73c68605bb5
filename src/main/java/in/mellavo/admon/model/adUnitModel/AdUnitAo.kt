/*
 * Ad unit subtype that forwards every constructor argument unchanged to AdUnit and adds nothing.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitAo

//typeOfAd -> 4

    (
    id: Int,
    name: String,
    group: Int,
    adUnitId: String,
    trackP: String,
    trackG: String, rank: Int, limit: Int
) : AdUnit(id, name, group, adUnitId, trackP, trackG, rank, limit) {
}
