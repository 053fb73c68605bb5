/*
 * Holds interstitial ad units in id-to-name and name-to-unit lookups and derives figures from them
 * using the decision maker passed in. Units are registered through the update methods or, for
 * post-bid, by initPostBidAdUnits; lookups by id go through the name. maxLoadedCpmForInterstitial
 * and numberOfLoadedAdUnits apply one filter, set partly by setOtherSourcesBucketChangeEligible.
 * The multiple-caching switch decides both the first unit's name and whether the plain
 * INTERSTITIAL name may be stored.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger

open class InterstitialAdModel(private val decisionMaker: DecisionMakerInterFace) : AdModelBase() {
    private val _nameToAdUnitMap: HashMap<String, AdUnitIt> = HashMap()
    private val _adUnitIdToNameMap: HashMap<String, String> = HashMap()
    /**
     * Returns the live map, so the derived getters below and any caller see the same entries.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitIt> {
        return _nameToAdUnitMap
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitIt? {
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

    fun getAdUnitForName(name: String?): AdUnitIt? {
        return if (!_nameToAdUnitMap.containsKey(name)) {
            null
        } else _nameToAdUnitMap[name]
    }

    /**
     * Joins the names of units whose psAdType isn't 3 with colons, for example "a:b", or returns
     * an empty string; the order follows HashMap iteration, not insertion.
     */
    fun getDefaultInterstitialAdUnitNames(): String {
        val names = ArrayList<String>()
        for ((key, value) in getNameToAdUnitMap()) {
            if (value.psAdType == 3) continue
            names.add(key)
        }
        return names.joinToString(":")
    }

    val firstInterstitialName: String
        get() {
            var key = "INTERSTITIAL"
            // With multiple caching on, this yields "interstitial_0".
            if (decisionMaker.isCachingMultipleItEnabledForUser()) key = "INTERSTITIAL".lowercase() + "_0"
            return key
        }

    /**
     * Gives the maximum cpm among loaded units that pass the filter, or 0.0 if none do; for
     * example, loaded units of source 1 at 2.5 and source 2 at 4.0 give 2.5 while the flag is
     * false and 4.0 once it is true.
     */
    val maxLoadedCpmForInterstitial: Double
        get() {
            var maxLoadCpmForInterstitial = 0.0
            var adUnitIt: AdUnitIt?
            for ((_, value) in getNameToAdUnitMap()) {
                adUnitIt = value
                if (adUnitIt.loaded) {
                    if (otherSourcesBucketChangeEligible || adUnitIt.mediationSource == 1) {
                        if (adUnitIt.psAdType != 3) {
                            maxLoadCpmForInterstitial = Math.max(maxLoadCpmForInterstitial, adUnitIt.cpm)
                        }
                    }
                }
            }
            return maxLoadCpmForInterstitial
        }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            null
        } else _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Counts the units that pass the same filter as maxLoadedCpmForInterstitial, so the two stay
     * consistent only if their conditions are changed together.
     */
    val numberOfLoadedAdUnits: Int
        get() {
            var countLoadedAdUnits = 0
            var adUnitIt: AdUnitIt?
            for ((_, value) in getNameToAdUnitMap()) {
                adUnitIt = value
                if (adUnitIt.loaded) {
                    if (otherSourcesBucketChangeEligible || adUnitIt.mediationSource == 1) {
                        if (adUnitIt.psAdType != 3) {
                            countLoadedAdUnits++
                        }
                    }
                }
            }
            return countLoadedAdUnits
        }

    /**
     * Registers one fixed post-bid unit in both maps when post-bid interstitials are enabled for
     * the user; calling again replaces the same entries, and exceptions are logged.
     */
    fun initPostBidAdUnits() {
        try {
            if (AdmonMediation.getInstance().posBidAds.isItEnabledForUser()) {
                val adUnitIt = AdUnitIt(
                    6,
                    PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                    1,
                    "pb_it_adUnit",
                    "interstitial",
                    "postBid_vi",
                    1,
                    3
                )
                _nameToAdUnitMap[PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME] = adUnitIt
                _adUnitIdToNameMap["pb_it_adUnit"] = PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun removeAdUnitData(adUnitName: String) {
        _nameToAdUnitMap.remove(adUnitName)
    }

    fun setOtherSourcesBucketChangeEligible(otherSourcesBucketChangeEligible: Boolean) {
        this.otherSourcesBucketChangeEligible = otherSourcesBucketChangeEligible
    }

    fun updateAdUnitIdToNameMap(adUnitId: String?, name: String?) {
        if (name != null && adUnitId != null) {
            _adUnitIdToNameMap[adUnitId] = name
            Logger.d(
                "mediation log: max: multiple interstitials: updateAdUnitIdToNameMap: $_adUnitIdToNameMap"
            )
        }
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt?) {
        // The plain name is skipped in this mode, because firstInterstitialName then points at
        // "interstitial_0" instead.
        if (name == "INTERSTITIAL" && decisionMaker.isCachingMultipleItEnabledForUser()) {
            // No need to update
            return
        }
        // A null unit keeps any existing entry, which the log below then prints.
        if (adUnit != null) {
            _nameToAdUnitMap[name] = adUnit
        }
        if (_nameToAdUnitMap[name] != null) {
            Logger.d(
                "mediation log: max: multiple interstitials: updateNameToAdUnitMap: " + _nameToAdUnitMap[name]!!
                    .jSONObject
            )
        }
    }

    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitIt> {
        val nameToAdUnitMap = HashMap<String, AdUnitIt>()
        for (name in _nameToAdUnitMap.keys) {
            if (_nameToAdUnitMap[name] != null && _nameToAdUnitMap[name]!!.mediationSource == mediationSource) {
                nameToAdUnitMap[name] = _nameToAdUnitMap[name]!!
            }
        }
        return nameToAdUnitMap
    }

    /**
     * Starts false, so by default only units with mediationSource 1 count in the loaded figures.
     */
    private var otherSourcesBucketChangeEligible = false

}
