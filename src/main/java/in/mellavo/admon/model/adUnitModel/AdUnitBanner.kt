/*
 * Banner ad unit that forwards its arguments to AdUnit and tags itself as type 2.
 */
package `in`.mellavo.admon.model.adUnitModel

//typeOfAd -> 2
class AdUnitBanner(
    id: Int,
    name: String,
    group: Int,
    adUnitId: String,
    trackP: String,
    trackG: String, rank: Int, limit: Int
) : AdUnit(id, name, group, adUnitId, trackP, trackG,rank,limit) {
    init {
        currentlyUsedAs = 2
    }

    /**
     * These start unset; nothing in this class reads or changes them.
     */
    var loadScheduled = false
    var showScheduled = false
    var position = ""

}
