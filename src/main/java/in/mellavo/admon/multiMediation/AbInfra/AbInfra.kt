/*
 * Keeps one shared table from placement names such as "AMBN0" to AdUnitPlacementData and answers
 * lookups against it. A caller first awaits loadAdUnitData on instance, which asks
 * AbJsonDownloader for the table matching the configured build number. A non-empty result replaces
 * the table outright, while a null or empty one triggers the hard-coded set for the configured
 * gid. getDefaultAdUnitIdForAdUnit and getPlacementsInfoForAdUnit then read that same
 * companion-level map, so lookups made before loading, or for a name the active set lacks, find
 * nothing.
 */
package `in`.mellavo.admon.multiMediation.AbInfra

import `in`.mellavo.admon.AdmonMediation

class AbInfra {

    /**
     * Fills the shared map with built-in placements for gid 11, 14, 8 or 9, and any other gid adds
     * nothing. Entries overwrite matching keys without clearing the map first. The sets differ in
     * size: gid 11 defines suffixes 0 to 3 for all six prefixes, gid 9 and 14 define fewer, and
     * gid 8 defines only eight keys. So a lookup of "MXBN0" under gid 8, for example, finds no
     * entry.
     */
    private fun loadDefaultAdUnits() {
        if (AdmonMediation.instance.admonConfig.gid == 11) {
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMBN0")
            adUnitPlacements["AMBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMBN1")
            adUnitPlacements["AMBN2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMBN2")
            adUnitPlacements["AMBN3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMBN3")
            adUnitPlacements["AMIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMIT0")
            adUnitPlacements["AMIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMIT1")
            adUnitPlacements["AMIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMIT2")
            adUnitPlacements["AMIT3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMIT3")
            adUnitPlacements["AMRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMRV0")
            adUnitPlacements["AMRV1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMRV1")
            adUnitPlacements["AMRV2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMRV2")
            adUnitPlacements["AMRV3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G11_AMRV3")

            // One flat map holds both prefix families, so the key prefix alone separates the "AM"
            // and "MX" entries.
            adUnitPlacements["MXBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXBN0")
            adUnitPlacements["MXBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXBN1")
            adUnitPlacements["MXBN2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXBN2")
            adUnitPlacements["MXBN3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXBN3")
            adUnitPlacements["MXIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXIT0")
            adUnitPlacements["MXIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXIT1")
            adUnitPlacements["MXIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXIT2")
            adUnitPlacements["MXIT3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXIT3")
            adUnitPlacements["MXRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXRV0")
            adUnitPlacements["MXRV1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXRV1")
            adUnitPlacements["MXRV2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXRV2")
            adUnitPlacements["MXRV3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G11_MXRV3")
        } else if (AdmonMediation.instance.admonConfig.gid == 14) {
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMBN0")
            adUnitPlacements["AMBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMBN1")
            adUnitPlacements["AMBN2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMBN2")
            adUnitPlacements["AMBN3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMBN3")
            adUnitPlacements["AMIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMIT0")
            adUnitPlacements["AMIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMIT1")
            adUnitPlacements["AMIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMIT2")
            adUnitPlacements["AMRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMRV0")
            adUnitPlacements["AMRV1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G14_AMRV1")

            adUnitPlacements["MXBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXBN0")
            adUnitPlacements["MXBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXBN1")
            adUnitPlacements["MXBN2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXBN2")
            adUnitPlacements["MXIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXIT0")
            adUnitPlacements["MXIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXIT1")
            adUnitPlacements["MXIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXIT2")
            adUnitPlacements["MXRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXRV0")
            adUnitPlacements["MXRV1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G14_MXRV1")
        } else if (AdmonMediation.instance.admonConfig.gid == 8) {
            // Only gid 8 fills ceilAdUnits, which maps Double keys to alternate IDs. For example,
            // AMBN0 keeps default ID G8_1 plus entries at 0.02, 0.04 and 0.06, all pointing to
            // G8_2, and mutableMapOf keeps them in that insertion order.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G8_1",
                ceilAdUnits = mutableMapOf(Pair(0.02, "YOUR_ADMOB_AD_UNIT_ID_G8_2"), Pair(0.04, "YOUR_ADMOB_AD_UNIT_ID_G8_2"), Pair(0.06, "YOUR_ADMOB_AD_UNIT_ID_G8_2"))
            )
            adUnitPlacements["AMBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G8_2",
                ceilAdUnits = mutableMapOf(Pair(0.02, "YOUR_ADMOB_AD_UNIT_ID_G8_1"))
            )

            adUnitPlacements["AMIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G8_3",
                ceilAdUnits = mutableMapOf(Pair(0.03, "YOUR_ADMOB_AD_UNIT_ID_G8_4"), Pair(0.05, "YOUR_ADMOB_AD_UNIT_ID_G8_5"))
            )
            adUnitPlacements["AMIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G8_6",
                ceilAdUnits = mutableMapOf(Pair(0.07, "YOUR_ADMOB_AD_UNIT_ID_G8_7"), Pair(0.08, "YOUR_ADMOB_AD_UNIT_ID_G8_8"))
            )
            adUnitPlacements["AMIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G8_3",
                ceilAdUnits = mutableMapOf(Pair(0.02, "YOUR_ADMOB_AD_UNIT_ID_G8_3"), Pair(0.04, "YOUR_ADMOB_AD_UNIT_ID_G8_3"), Pair(0.06, "YOUR_ADMOB_AD_UNIT_ID_G8_3"))
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G8_MXIT0",
                ceilAdUnits = mutableMapOf(Pair(0.02, "YOUR_ADMOB_AD_UNIT_ID_G8_3"), Pair(0.04, "YOUR_ADMOB_AD_UNIT_ID_G8_3"), Pair(0.06, "YOUR_ADMOB_AD_UNIT_ID_G8_3"))
            )

            // MXRV0 passes no ceiling entries, so its ceilAdUnits is the empty default map.
            adUnitPlacements["MXRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G8_MXRV0")
            adUnitPlacements["AMRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G8_6",
                ceilAdUnits = mutableMapOf(Pair(0.07, "YOUR_ADMOB_AD_UNIT_ID_G8_7"), Pair(0.08, "YOUR_ADMOB_AD_UNIT_ID_G8_8"))
            )
        } else if (AdmonMediation.instance.admonConfig.gid == 9) {
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMBN0")
            adUnitPlacements["AMBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMBN1")
            adUnitPlacements["AMBN2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMBN2")
            adUnitPlacements["AMBN3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMBN3")
            adUnitPlacements["AMIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMIT0")
            adUnitPlacements["AMIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMIT1")
            adUnitPlacements["AMIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMIT2")
            adUnitPlacements["AMIT3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMIT3")
            adUnitPlacements["AMRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMRV0")
            adUnitPlacements["AMRV1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMRV1")
            adUnitPlacements["AMRV2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMRV2")
            adUnitPlacements["AMRV3"] = AdUnitPlacementData(defaultAdUnit = "YOUR_ADMOB_AD_UNIT_ID_G9_AMRV3")

            adUnitPlacements["MXBN0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXBN0")
            adUnitPlacements["MXBN1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXBN1")
            adUnitPlacements["MXBN2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXBN2")
            adUnitPlacements["MXIT0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXIT0")
            adUnitPlacements["MXIT1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXIT1")
            adUnitPlacements["MXIT2"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXIT2")
            adUnitPlacements["MXRV0"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXRV0")
            adUnitPlacements["MXRV1"] = AdUnitPlacementData(defaultAdUnit = "YOUR_MAX_AD_UNIT_ID_G9_MXRV1")
        }
    }

    /**
     * Returns the placement's default ID, or an empty string when the name has no entry, including
     * before loadAdUnitData has filled the map. Callers cannot tell a missing placement from a
     * stored empty ID.
     */
    fun getDefaultAdUnitIdForAdUnit(adUnitName: String): String {
        return adUnitPlacements[adUnitName]?.defaultAdUnit ?: ""
    }

    /**
     * Returns the whole entry, including ceilAdUnits, or null for an unknown name. The object and
     * its mutable ceiling map are the ones held in the shared table, so changes made to that map
     * are seen by later callers.
     */
    fun getPlacementsInfoForAdUnit(adUnitName: String): AdUnitPlacementData? {
        return adUnitPlacements[adUnitName]
    }

    /**
     * Suspends while the downloader fetches placements for the configured build number, and it
     * must complete before lookups return anything. Calling it again fetches anew and then either
     * replaces the map or writes the defaults on top of what is already there.
     */
    suspend fun loadAdUnitData() {
        val mediatorData = abInfraJsonDownloader.getAdUnits(AdmonMediation.instance.admonConfig.buildNo)
        // Fall back to the built-in ad units when nothing was downloaded
        if (mediatorData.isNullOrEmpty()) {
            loadDefaultAdUnits()
        } else {
            // The downloaded map itself becomes the shared table, dropping every entry set
            // earlier, including defaults.
            adUnitPlacements = mediatorData
        }
    }

    companion object {
        /**
         * Backs instance and stays null until instance is first read.
         */
        private var abInfra: AbInfra? = null
        /**
         * Shared by all AbInfra objects and starts empty. loadAdUnitData either swaps it for a
         * downloaded map or fills it through loadDefaultAdUnits.
         */
        private var adUnitPlacements: MutableMap<String, AdUnitPlacementData> = mutableMapOf()
        /**
         * A single downloader, created together with the companion object and reused by every
         * load.
         */
        private val abInfraJsonDownloader = AbJsonDownloader()
        /**
         * Creates the AbInfra on first access and returns that same object on every later read.
         */
        val instance: AbInfra
            get() {
                if (abInfra == null) {
                    abInfra = AbInfra()
                }
                return abInfra!!
            }
    }
}
