/*
 * Tracks banner ad units in two concurrent lookups, one from ad unit id to name and one from name
 * to unit, plus timing state for banner hides and game view requests. A unit is registered by the
 * two update methods, looked up by id through its name, and dropped from both lookups by
 * deInitAdUnit. The elapsed-time getters read the timestamps that setLastBannerHiddenTime and
 * setGameViewRequestTime record, and they report 0 until those have been called.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import io.ktor.util.collections.ConcurrentMap

open class BannerAdModel : AdModelBase() {
    /**
     * Both timestamps start at 0, which the elapsed-time getters treat as never set.
     */
    private var lastBannerHiddenTime: Long = 0
    private var lastGameViewRequestTime: Long = 0
    var bannerHiddenCount = 0
        private set
    val _nameToAdUnitMap: ConcurrentMap<String, AdUnitBanner> = ConcurrentMap<String, AdUnitBanner>()
    val _adUnitIdToNameMap: ConcurrentMap<String, String> = ConcurrentMap<String, String>()
    /**
     * Copies the entries into a fresh HashMap, so callers get a snapshot that later registrations
     * or removals don't alter, and they can't change the model through it.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner> {
        val nameToAdUnitMapNew = HashMap<String, AdUnitBanner>()
        for (key in _nameToAdUnitMap.keys) {
            val adUnitBanner: AdUnitBanner? = _nameToAdUnitMap[key]
            if (adUnitBanner != null) nameToAdUnitMapNew[key] = adUnitBanner
        }
        return nameToAdUnitMapNew
    }

    /**
     * Removes the unit from both maps, unlike removeAdUnitData, which drops only the name entry.
     */
    fun deInitAdUnit(adUnit: AdUnit) {
        _adUnitIdToNameMap.remove(adUnit.adUnitId)
        _nameToAdUnitMap.remove(adUnit.name)
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitBanner? {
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

    fun getAdUnitForName(name: String?): AdUnitBanner? {
        return if (!_nameToAdUnitMap.containsKey(name)) {
            null
        } else _nameToAdUnitMap[name]
    }

    /**
     * Gives the largest timeFromLastLoad over all registered banners, or 0 when none are
     * registered; for example, units at 1200 and 300 give 1200.
     */
    val lastBannerLoadTime: Long
        get() {
            var maxTime: Long = 0
            for (key in _nameToAdUnitMap.keys) {
                val ad = _nameToAdUnitMap[key]
                // Each entry is read again per key and may be gone by then, so a missing unit is
                // skipped.
                if (ad?.timeFromLastLoad != null) {
                    if (ad.timeFromLastLoad > maxTime) {
                        maxTime = ad.timeFromLastLoad
                    }
                }
            }
            return maxTime
        }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            null
        } else _adUnitIdToNameMap[adUnitId]
    }

    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitBanner> {
        val nameToAdUnitMap = HashMap<String, AdUnitBanner>()
        for (name in _nameToAdUnitMap.keys) {
            if (_nameToAdUnitMap[name] != null && _nameToAdUnitMap[name]!!.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = _nameToAdUnitMap[name]!!
            }
        }
        return nameToAdUnitMap
    }

    /**
     * For example, a hide recorded at timestamp 1000 with the current time at 1500 gives 500;
     * before any hide it gives 0.
     */
    val timeFromLastBannerHide: Long
        get() = if (lastBannerHiddenTime == 0L) 0 else MediationUtil.currentTimestamp - lastBannerHiddenTime
    val timeFromLastGameViewRequest: Long
        get() = if (lastGameViewRequestTime == 0L) {
            0
        } else MediationUtil.currentTimestamp - lastGameViewRequestTime

    fun incrementBannerHiddenCount() {
        bannerHiddenCount++
    }

    fun removeAdUnitData(adUnitName: String) {
        _nameToAdUnitMap.remove(adUnitName)
    }

    fun setGameViewRequestTime() {
        lastGameViewRequestTime = MediationUtil.currentTimestamp
    }

    fun setLastBannerHiddenTime() {
        lastBannerHiddenTime = MediationUtil.currentTimestamp
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (adUnitId != null && name != null) {
            _adUnitIdToNameMap[adUnitId] = name
            Logger.d("mediation log: max: multiple banners: updateAdUnitIdToNameMap: $_adUnitIdToNameMap")
        }
    }

    /**
     * A null name or unit stores nothing; the log still prints any entry already held under that
     * name.
     */
    fun updateNameToAdUnitMap(name: String?, adUnit: AdUnitBanner?) {
        if (adUnit != null && name != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        if (_nameToAdUnitMap[name] != null) {
            Logger.d(
                "mediation log: max: multiple banners: updateNameToAdUnitMap: " + _nameToAdUnitMap[name]!!
                    .jSONObject
            )
        }
    }
}
