/*
 * Copies a list of older per-impression revenues into the impression-level table, one row each,
 * with placement -1, mediation source 1, multiplier 1.0 and revenue divided by 1000.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

suspend fun HistoricClientModel.migrateImpsDataWork(
    impsData: MutableList<Double>,
    adType: Long
) {
    // i is both the list position and the millisecond offset subtracted from the shared base time.
    var i = 0
    val localTimestampMs = MediationUtil.getLocalTimestampMs()
    for (imp in impsData) {
        // Each migrated impression is stamped one millisecond earlier than the previous one.
        database.impressionLevelDataQueries.insert(
            adType = adType,
            gamePlacement = -1,
            mediationSource = 1,
            revenue = imp / 1000,
            timeStamp = localTimestampMs - i,
            multiplier = 1.0
        )
        i++
    }
}
