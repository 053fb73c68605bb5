/*
 * Copies older aggregated impression totals into the aggregated tables. For each key whose pair is
 * fully present, it inserts a day row with placement -1, mediation source 1 and zero clicks. It
 * then updates or creates the lifetime row for the same ad type, placement and source.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

suspend fun HistoricClientModel.migrateAggregatedImpressionDataWork(
    adMigrationData: MutableMap<Long, Pair<Double, Int>>,
    adType: Long
) {

    // Each key becomes a timestamp through MediationUtil.convertToMilliSeconds; the pair holds
    // revenue first and impression count second.
    for (aggregatedImpressionKey in adMigrationData.keys) {

        val revenueValue = adMigrationData[aggregatedImpressionKey]?.first
        val countOfImpressionValue = adMigrationData[aggregatedImpressionKey]?.second?.toLong()

        if (revenueValue != null && countOfImpressionValue != null) {
            try {
                // Revenue is divided by 1000 before it is stored, so 2500.0 is saved as 2.5; the
                // lifetime calls below use the same scaled value.
                database.aggregatedImpressionDataQueries.insert(
                    midNightTimeStamp = MediationUtil.convertToMilliSeconds(aggregatedImpressionKey),
                    revenueSum = revenueValue / 1000,
                    clicks = 0,
                    countOfImpressions = countOfImpressionValue,
                    adType = adType,
                    gamePlacement = -1,
                    mediationSource = (1).toLong(),
                    adUnitName = ""
                )
            } catch (e: Exception) {
                // The exception is logged and swallowed, so the loop goes on and the lifetime row
                // below is still written for this key.
                AdmonMediation.getInstance().getAdmonConfig().logException(e)
            }
            val lifetimeData =
                database.aggregatedImpressionDataQueries.getLifetime(adType, -1, (1).toLong())
                    .executeAsOneOrNull()?.countOfImpressions
            lifetimeData.let {
                if (lifetimeData != null) {
                    database.aggregatedImpressionDataQueries.updateLifetime(
                        revenueValue / 1000,
                        countOfImpressionValue,
                        0,
                        adType,
                        -1,
                        (1).toLong()
                    )
                } else {
                    database.aggregatedImpressionDataQueries.insertLifetime(
                        revenueValue / 1000,
                        countOfImpressionValue,
                        0,
                        adType,
                        -1,
                        (1).toLong()
                    )
                }

            }
        }
    }
}
