/*
 * Keeps per-day counters for an ad unit, covering requests, loads and failed loads. It adds the
 * given amounts to today's row for that unit, or creates the row with them as starting values.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

suspend fun HistoricClientModel.upsertAdUnitDataWork(
    adUnitName: String,
    adRequest: Long,
    adLoadedCount: Long,
    adLoadFailedCount: Long
) {

    // The day is today's local midnight at call time, not the time of any event, and it serves as
    // the lookup key and the stored key.
    val todayMidNightTimeStampLocalMs =
        MediationUtil.getTodayMidNightTimeStampLocalMs()

    val adUnit = database.aggregatedAdUnitDataQueries.getData(
        adUnitName,
        todayMidNightTimeStampLocalMs
    ).executeAsOneOrNull()

    if (adUnit != null) {
        database.aggregatedAdUnitDataQueries.incrementData(
            adRequest,
            adLoadedCount,
            adLoadFailedCount,
            adUnitName,
            todayMidNightTimeStampLocalMs
        )
    } else {
        database.aggregatedAdUnitDataQueries.insert(
            adUnitName,
            todayMidNightTimeStampLocalMs,
            adRequest,
            adLoadedCount,
            adLoadFailedCount
        )
    }
}
