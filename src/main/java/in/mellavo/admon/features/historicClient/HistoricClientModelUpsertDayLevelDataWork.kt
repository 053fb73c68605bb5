/*
 * Records a single impression in its day row, keyed by UTC midnight, ad type, placement, mediation
 * source and ad unit name. The row is created or incremented, and lifetime totals are not touched
 * here.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

suspend fun HistoricClientModel.upsertDayLevelDataWork(impressionData: ImpressionData) {

    // The local timestamp is converted to UTC and cut to midnight, giving the same day key as
    // updateAggregatedValuesForImpressionWork.
    val midNightTimeStampUtcMs =
        MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.convertLocalToUtcInMs(impressionData.timeStamp))

    val isPresent = database.aggregatedImpressionDataQueries.getData(
        midNightTimeStampUtcMs,
        impressionData.adType,
        impressionData.gamePlacement,
        impressionData.mediationSource,
        impressionData.adUnitName
    ).executeAsOneOrNull() != null

    if (isPresent) {
        // Each call counts exactly one impression and adds this impression's revenue and clicks.
        database.aggregatedImpressionDataQueries.incrementData(
            impressionData.revenue,
            1,
            impressionData.clicks,
            midNightTimeStampUtcMs,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.adUnitName
        )
    } else {
        database.aggregatedImpressionDataQueries.insert(
            impressionData.revenue,
            1,
            impressionData.clicks,
            midNightTimeStampUtcMs,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.adUnitName
        )
    }
}
