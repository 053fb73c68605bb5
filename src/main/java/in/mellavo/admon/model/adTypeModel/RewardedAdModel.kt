/*
 * Keeps rewarded ad units in id-to-name and name-to-unit HashMaps, resolving an ad unit id to its
 * unit through the name. Units arrive through the update methods or initPostBidAdUnits and leave
 * through deInitAdUnit, which clears both lookups.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.Logger

open class RewardedAdModel : AdModelBase() {
    private val _nameToAdUnitMap: HashMap<String, AdUnitRv> = HashMap()
    private val _adUnitIdToNameMap: HashMap<String, String> = HashMap()
    /**
     * Returns the live map, not a copy, so caller edits change this model.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitRv> {
        return _nameToAdUnitMap
    }

    fun deInitAdUnit(adUnit: AdUnit) {
        _adUnitIdToNameMap.remove(adUnit.adUnitId)
        _nameToAdUnitMap.remove(adUnit.name)
    }

    /**
     * Returns null if the id or its name is unknown; any exception is logged and also gives null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitRv? {
        try {
            val name = getNameForAdUnitId(adUnitId)
            if (name != null) {
                return getAdUnitForName(name)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return null
    }

    fun getAdUnitForName(name: String?): AdUnitRv? {
        return if (!_nameToAdUnitMap.containsKey(name)) {
            null
        } else _nameToAdUnitMap[name]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            null
        } else _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Adds the fixed post-bid rewarded unit under its constant name and the id "pb_rv_adUnit" only
     * when post-bid rewarded ads are enabled for the user; a repeat call overwrites those entries.
     */
    fun initPostBidAdUnits() {
        try {
            if (AdmonMediation.getInstance().posBidAds.isRvEnabledForUser()) {
                val adUnitRv = AdUnitRv(
                    7,
                    PostBidConstants.PB_REWARDED_AD_UNIT_NAME,
                    3,
                    "pb_rv_adUnit",
                    "w2e",
                    "postBid_rv",
                    3,
                    3
                )
                _nameToAdUnitMap[PostBidConstants.PB_REWARDED_AD_UNIT_NAME] = adUnitRv
                _adUnitIdToNameMap["pb_rv_adUnit"] = PostBidConstants.PB_REWARDED_AD_UNIT_NAME
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (adUnitId != null && name != null) {
            _adUnitIdToNameMap[adUnitId] = name
        }
        // The log runs even when a null argument leaves the map unchanged.
        Logger.d("mediation log: max: rewarded: updateAdUnitIdToNameMap: $_adUnitIdToNameMap")
    }

    /**
     * Stores nothing on a null name or unit, and logs only if the name already maps to a unit.
     */
    fun updateNameToAdUnitMap(name: String?, adUnit: AdUnitRv?) {
        if (adUnit != null && name != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        if (_nameToAdUnitMap[name] != null) {
            Logger.d(
                "mediation log: max: rewarded: updateNameToAdUnitMap: " + _nameToAdUnitMap[name]!!
                    .jSONObject
            )
        }
    }

    /**
     * Builds a new map of just the units whose mediationSource equals the argument; it is empty
     * when none match.
     */
    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitRv> {
        val nameToAdUnitMap = HashMap<String, AdUnitRv>()
        for (name in _nameToAdUnitMap.keys) {
            if (_nameToAdUnitMap[name] != null && _nameToAdUnitMap[name]!!.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = _nameToAdUnitMap[name]!!
            }
        }
        return nameToAdUnitMap
    }
}
