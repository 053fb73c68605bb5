/*
 * Records one received ad impression. It builds an ImpressionData stamped with the current local
 * time and bumps the per-placement count for this session. It then routes the record by ad type:
 * type 2 and type 6 go to different model updates. Every other type becomes
 * fullScreenImpressionData and is persisted, and adClickTracking later adds clicks to it.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

internal suspend fun HistoricClient.impressionReceivedTracking(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    revenue: Double,
    adUnitName: String,
    multiplierValue: Double
) {
    try {
        val impData = ImpressionData(
            adType = adType.toLong(),
            gamePlacement = gamePlacement.toLong(),
            mediationSource = mediationSource.toLong(),
            revenue = revenue,
            timeStamp = MediationUtil.getLocalTimestampMs(),
            clicks = 0,
            adUnitName = adUnitName,
            multiplier = multiplierValue)

        //increment impression count for the placement in the current session
        val currentImps = placementImpsCurrSession.get(gamePlacement) ?: 0
        // A placement's first impression stores 1. For example, a third impression on placement 4
        // stores 3. This runs for every ad type, before the routing below.
        placementImpsCurrSession[gamePlacement] = currentImps + 1

        if(adType == 2) {
            historicClientModel!!.updateForAdImpression(impData)
        } else if (adType == 6) {
            historicClientModel!!.updateImpressionLevelData(impData)
        } else {
            // This replaces the previous full-screen record, so later clicks count only toward
            // this newest impression, starting from 0.
            fullScreenImpressionData = impData
            // Only placement 1 also marks an interstitial as seen on puzzle clear.
            if(gamePlacement == 1) {
                historicClientModel!!.updateInterstitialSeenOnPuzzleClear()
            }
            // The value was just assigned, so it is non-null here even though the nullable
            // serializer is used.
            settings!!.putString("FULL_SCREEN_IMPRESSION_DATA_STORE", Json.encodeToString(ImpressionData.serializer().nullable,fullScreenImpressionData))
        }
    } catch (e: Exception) {
        // A failure after the count step leaves the session count already incremented.
        AdmonMediation.getInstance().admonConfig.logException(e)
    }

}
