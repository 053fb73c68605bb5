/*
 * Coordinates in-app data sharing by holding per-network keys, computing revenue figures from the
 * historic client and sending a tracking counter at most once per network per local day. The
 * once-per-day record maps a network name to the local-midnight timestamp of its last send. It is
 * read from settings when the model is built and written back only by onAppPause.
 * updateNetworkData passes each stored key to the Vungle or InMobi helper, so loadRuntimes must
 * run first for either helper to be called.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdsSdkConstants
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IadsModel(
    private val historicClient: HistoricClient,
    private val settings: Settings
) {

    private val networkKeys = mutableMapOf<String, String>()

    private val vungle = IadsVungle(this, historicClient)
    private val inmobi = IadsInmobi(this, historicClient)

    private var trackingSentTimeStamp = mutableMapOf<String, Long>()

    /**
     * If the stored JSON cannot be decoded, the exception is logged and the map stays empty, so a
     * network may be tracked again on the same day.
     */
    init {
        try {
            val trackingSentTimeStampString = settings.getStringOrNull("IADS_TRACKING_TIME")
            trackingSentTimeStampString?.let {
                trackingSentTimeStamp = Json.decodeFromString<MutableMap<String, Long>>(it)
            }
        }catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun getLastNDaysIapRevenue(numberOfDays: Int): Double {
        // Window ends at yesterday's local midnight
        val endDate = MediationUtil.todayMidNightTimeStampLocalMs - AdsSdkConstants.MILLISECONDS_IN_DAY
        val startDate = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(numberOfDays)
        return historicClient.getIapRevLastNDays(startDate, endDate)
    }

    /**
     * Annualises recent revenue by dividing it by the days played (capped at numberOfDays) and
     * multiplying by 365. For example, revenue 14 with 7 days requested and 3 days played gives 14
     * / 3 * 365 ≈ 1703.3.
     */
    suspend fun getLastNDaysPLTV(numberOfDays: Int): Double {
        val endDate = MediationUtil.todayMidNightTimeStampLocalMs - AdsSdkConstants.MILLISECONDS_IN_DAY
        val startDate = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(numberOfDays)
        val lastNdayRev = historicClient.getTotalRevLastNDays(startDate, endDate)
        val daysPlayed = AdmonMediation.instance.featureController.historicClient.calenderDayForUser
        if (daysPlayed <= 0) return 0.0
        val daysPlayedAdjusted =
            if (daysPlayed > numberOfDays) numberOfDays else daysPlayed
        return lastNdayRev / daysPlayedAdjusted * 365
    }

    // Expects "vungleKey:inmobiKey"
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isStringValid(runtimeString)) return false
        try {
            val keys = runtimeString.split(':')
            // Parts after the second are ignored. A blank part leaves any earlier key for that
            // network unchanged, and the method still returns true.
            if (keys.size < 2) return false
            if (MediationUtil.isStringValid(keys[0]))
                networkKeys["vungle"] = keys[0]
            if (MediationUtil.isStringValid(keys[1]))
                networkKeys["inmobi"] = keys[1]

            Logger.d("mediation log: adsSdk: iads: keys for vungle: ${networkKeys["vungle"]}")
            Logger.d("mediation log: adsSdk: iads: keys for inmobi: ${networkKeys["inmobi"]}")
            return true
        }catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun onAppPause() {
        // Until this runs, new send timestamps are held only in memory.
        settings.putString("IADS_TRACKING_TIME", Json.encodeToString(trackingSentTimeStamp))
    }

    fun sendNetworkTracking(networkName: String, trackingMetrics: String) {
        try {
            // A stamp equal to today's midnight means already sent today; on a new day the values
            // differ, so sending resumes.
            if (trackingSentTimeStamp[networkName] == MediationUtil.todayMidNightTimeStampLocalMs) return
            Logger.d("mediation log: adsSdk: iads: Sending tracking for $networkName")
            AdmonMediation.instance.admonConfig.trackCounter(
                "ad_tracking",
                "iads",
                "values",
                networkName,
                trackingMetrics,
                "",
                ""
            )
            // Recorded only after trackCounter returns, so a throwing call leaves the stamp
            // unchanged and the next call retries.
            trackingSentTimeStamp[networkName] = MediationUtil.todayMidNightTimeStampLocalMs
        }catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    suspend fun updateNetworkData() {
        // Vungle is processed before InMobi, and each runs only if loadRuntimes stored its key.
        networkKeys["vungle"]?.let {
            vungle.calculateData(it)
        }
        networkKeys["inmobi"]?.let {
            inmobi.calculateData(it)
        }
    }

}
