/*
 * Holds one ad type's post-bid tuning values, each starting at a default. The values are
 * overwritten in place from the first applicable set of a runtime string. loadRuntimes returns
 * true only when the chosen set leaves a non-empty network list.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

/**
 * Post-bid settings of one ad type, parsed from its runtime string. Sets are separated by '#',
 * fields by ':', lists by '_'. Field 0 says whom the set is for: "1" payers, "0" non-payers,
 * "-1" everyone; the first matching set is used. Empty fields keep the defaults.
 * Fields: 1 networks, 2 admobMinMemory, 3 initialRequestWaitTimeMs, 4 initDelay (s), 5 userMinDiff,
 * 6 countries ("-1" all), 7 historicImps (days), 8 requestInterval (s), 9-10 requestCpmMultiplier1/2,
 * 11 sessionStartRequestCpmMultiplier, 12-13 reloadCpmMultiplier1/2, 14 admobRequestFloorMultiplier,
 * 15 admobLoadedRevenueMultiplier, 16 showOnlyAdmob ("1").
 */
class PostBidRuntimes {
    /**
     * This stays null on a fresh instance until a set supplies field 1, so an empty field 1 makes
     * loadRuntimes return false.
     */
    var eligibleNetworks: MutableList<String>? = null
    var admobMinMemory = 0L
    var initialRequestWaitTimeMs = 5000L
    var initDelay = 5
    var userMinDiff = -1
    var countries: List<String> = emptyList()
    var historicImps = 7
    var requestInterval = 30
    var requestCpmMultiplier1 = 1.0
    var requestCpmMultiplier2 = 1.0
    var sessionStartRequestCpmMultiplier = 1.0
    var reloadCpmMultiplier1 = 1.0
    var reloadCpmMultiplier2 = 1.0
    var admobRequestFloorMultiplier = 1.0
    var admobLoadedRevenueMultiplier = 1.0
    var showOnlyAdmob = false

    fun loadRuntimes(runtimeString: String, isPayer: Boolean, adType: Int): Boolean {
        try {
            val payerCode = if (isPayer) "1" else "0"
            for (set in runtimeString.split("#")) {
                val rt = set.split(":")
                // Sets with fewer than 17 fields are skipped even when their audience matches, and
                // fields past index 16 are ignored. For a payer, "0:…#1:admob_inmobi:…" skips the
                // first set and uses the second.
                if (rt.size < 17 || (rt[0] != "-1" && rt[0] != payerCode)) continue
                if (rt[1].isNotEmpty()) eligibleNetworks = rt[1].split("_").toMutableList()
                if (rt[2].isNotEmpty()) admobMinMemory = rt[2].toLong()
                if (rt[3].isNotEmpty()) initialRequestWaitTimeMs = rt[3].toLong()
                if (rt[4].isNotEmpty()) initDelay = rt[4].toInt()
                if (rt[5].isNotEmpty()) userMinDiff = rt[5].toInt()
                // Country codes are lowercased, so a field of "US_IN" becomes ["us", "in"].
                if (rt[6].isNotEmpty()) countries = rt[6].lowercase().split("_")
                if (rt[7].isNotEmpty()) historicImps = rt[7].toInt()
                if (rt[8].isNotEmpty()) requestInterval = rt[8].toInt()
                if (rt[9].isNotEmpty()) requestCpmMultiplier1 = rt[9].toDouble()
                if (rt[10].isNotEmpty()) requestCpmMultiplier2 = rt[10].toDouble()
                if (rt[11].isNotEmpty()) sessionStartRequestCpmMultiplier = rt[11].toDouble()
                if (rt[12].isNotEmpty()) reloadCpmMultiplier1 = rt[12].toDouble()
                if (rt[13].isNotEmpty()) reloadCpmMultiplier2 = rt[13].toDouble()
                if (rt[14].isNotEmpty()) admobRequestFloorMultiplier = rt[14].toDouble()
                if (rt[15].isNotEmpty()) admobLoadedRevenueMultiplier = rt[15].toDouble()
                // Any non-empty value other than "1" turns this off.
                if (rt[16].isNotEmpty()) showOnlyAdmob = rt[16] == "1"
                Logger.d("mediation log: adsSdk: postBid: $adType: loadRuntimes: networks: $eligibleNetworks, minDiff: $userMinDiff, countries: $countries")
                // Returns on the first matching set, so later sets are never read, even if this
                // one has no networks.
                return !eligibleNetworks.isNullOrEmpty()
            }
            Logger.d("mediation log: adsSdk: postBid: $adType: loadRuntimes: no set for payer status $payerCode")
        } catch (e: Exception) {
            // If a value fails to parse, the exception lands here and the method returns false.
            // Fields read before the bad value keep their new values.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }
}
