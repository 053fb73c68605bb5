/*
 * Adds revenue, impression and click deltas to an existing day row for an impression, and to the
 * matching lifetime row.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

suspend fun HistoricClientModel.updateAggregatedValuesForImpressionWork(
    impressionData: ImpressionData,
    revenue: Double,
    impressionCounts: Long,
    clicks: Long
) {

    // The impression's local timestamp is converted to UTC and cut to that UTC day's midnight,
    // which is the day key of the row.
    val midNightTimeStampUtcMs =
        MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.convertLocalToUtcInMs(impressionData.timeStamp))

    val aggregatedImpressionData = database.aggregatedImpressionDataQueries.getData(
        midNightTimeStampUtcMs,
        impressionData.adType,
        impressionData.gamePlacement,
        impressionData.mediationSource,
        impressionData.adUnitName
    ).executeAsOneOrNull()

    // When no row matches all five fields, nothing is written: neither the day row nor the
    // lifetime totals change, and no row is created.
    aggregatedImpressionData?.let {
        database.aggregatedImpressionDataQueries.incrementData(
            revenue,
            impressionCounts,
            clicks,
            it.midNightTimeStamp,
            it.adType,
            it.gamePlacement,
            it.mediationSource,
            it.adUnitName
        )

        // The lifetime row is keyed only by ad type, placement and mediation source, so rows for
        // every ad unit and day add into the same lifetime totals.
        database.aggregatedImpressionDataQueries.updateLifetime(
            revenue,
            impressionCounts,
            clicks,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource
        )
    }
}
