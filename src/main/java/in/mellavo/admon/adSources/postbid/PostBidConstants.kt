package `in`.mellavo.admon.adSources.postbid

/**
 * Names of the post-bid ad units and, per game id, each network's placement id per ad type
 * (1 interstitial, 3 rewarded). The ids are placeholders like the APS ones in ApsConstants.
 */
class PostBidConstants {
    companion object {
        val PB_INTERSTITIAL_AD_UNIT_NAME = "PB_IT"
        val PB_REWARDED_AD_UNIT_NAME = "PB_RV"

        private fun ids(network: String) = listOf(9, 11, 14).associateWith { gid ->
            mapOf(1 to "${network}_PB_INTERSTITIAL_PLACEMENT_ID_$gid", 3 to "${network}_PB_REWARDED_PLACEMENT_ID_$gid")
        }

        val PB_ADMOB_PLACEMENT_ID: Map<Int, Map<Int, String>> = ids("ADMOB")
        val PB_INMOBI_PLACEMENT_ID: Map<Int, Map<Int, String>> = ids("INMOBI")
        val PB_BIDMACHINE_PLACEMENT_ID: Map<Int, Map<Int, String>> = ids("BIDMACHINE")
    }
}
