/*
 * Keeps app-open ad units in two HashMaps, one from ad unit id to name and one from name to unit,
 * so a unit known only by its id is found in two lookups. Units are added through the update
 * methods, which skip null arguments, and dropped by name through removeAdUnitData.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.util.Logger

class AppOpenAdModel : AdModelBase() {
    val _nameToAdUnitMap: HashMap<String, AdUnitAo> = HashMap()
    val _adUnitIdToNameMap: HashMap<String, String> = HashMap()
    /**
     * Returns the live map rather than a copy, so a caller's edits change this model.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAo> {
        return _nameToAdUnitMap
    }

    /**
     * Returns null when the id has no name or the name has no unit; any exception is logged and
     * also gives null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAo? {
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

    fun getAdUnitForName(name: String?): AdUnitAo? {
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
     * Only the name entry is removed, so the id still resolves to this name, but
     * getAdUnitForAdUnitId then returns null.
     */
    fun removeAdUnitData(adUnitName: String) {
        _nameToAdUnitMap.remove(adUnitName)
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (adUnitId != null && name != null) {
            _adUnitIdToNameMap[adUnitId] = name
        }
    }

    fun updateNameToAdUnitMap(name: String?, adUnit: AdUnitAo?) {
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
    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitAo> {
        val nameToAdUnitMap = HashMap<String, AdUnitAo>()
        for (name in _nameToAdUnitMap.keys) {
            if (_nameToAdUnitMap[name] != null && _nameToAdUnitMap[name]!!.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = _nameToAdUnitMap[name]!!
            }
        }
        return nameToAdUnitMap
    }
}
