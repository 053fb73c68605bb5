/*
 * Counts an ad click against stored impression data. Clicks on ad type 2 go straight into the
 * model's aggregates. Clicks on any other type add to the in-memory full-screen record that
 * impressionReceivedTracking last set, and the record is then persisted again.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json

internal suspend fun HistoricClient.adClickTracking(
    adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String
) {
    try {
        if (adType == 2) {
            val nowMidnight = MediationUtil.getTodayMidNightTimeStampLocalMs()
            val impData = ImpressionData(
                adType = adType.toLong(),
                gamePlacement = gamePlacement.toLong(),
                mediationSource = mediationSource.toLong(),
                revenue = 0.0,
                timeStamp = nowMidnight,
                clicks = 0,
                adUnitName = adUnitName
            )
            // The record is stamped with today's local midnight, not the click time, and carries
            // zero revenue and zero clicks. The click is passed only through the trailing
            // arguments.
            historicClientModel!!.updateAggregatedValuesForImpression(impData,0.0,0,1)
        } else {
            // If no full-screen impression has been recorded yet, the click is dropped without any
            // effect.
            fullScreenImpressionData?.let { impData ->
                impData.clicks = impData.clicks + 1
                settings!!.putString("FULL_SCREEN_IMPRESSION_DATA_STORE", Json.encodeToString(ImpressionData.serializer(),impData))
            }
        }

    } catch (e: Exception) {
        // Any exception is logged and swallowed, so the caller never sees a failure. This includes
        // the NullPointerException that the !! on historicClientModel or settings throws when
        // either is null.
        AdmonMediation.getInstance().admonConfig.logException(e)
    }
}
