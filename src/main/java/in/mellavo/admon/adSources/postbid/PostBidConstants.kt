package `in`.mellavo.admon.adSources.postbid

/**
 * Names of the post-bid ad units and, per game id, each network's placement id per ad type
 * (1 interstitial, 3 rewarded). The ids are placeholders like the APS ones in ApsConstants.
 */
class PostBidConstants {
    companion object {
        val PB_INTERSTITIAL_AD_UNIT_NAME = "PB_IT"
        val PB_REWARDED_AD_UNIT_NAME = "PB_RV"

        private fun ids(name: (gid: Int, adType: Int) -> String) = listOf(9, 11, 14).associateWith { gid ->
            mapOf(1 to name(gid, 1), 3 to name(gid, 3))
        }

        val PB_ADMOB_PLACEMENT_ID: Map<Int, Map<Int, String>> = ids { gid, adType -> "ADMOB_PB_PLACEMENT_ID_${gid}_$adType" }
        // InMobi placement ids are numbers
        val PB_INMOBI_PLACEMENT_ID: Map<Int, Map<Int, String>> = ids { gid, adType -> "100000${gid}0$adType" }
        val PB_BIDMACHINE_PLACEMENT_ID: Map<Int, Map<Int, String>> = ids { gid, adType -> "BIDMACHINE_PB_PLACEMENT_ID_${gid}_$adType" }
    }
}
