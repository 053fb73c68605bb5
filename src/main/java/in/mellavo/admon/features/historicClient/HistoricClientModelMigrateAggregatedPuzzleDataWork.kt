/*
 * Copies older puzzle-clear totals into the aggregated game table, inserting one row per key with
 * an empty puzzle-clear type.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

suspend fun HistoricClientModel.migrateAggregatedPuzzleDataWork(migrationData: HistoricClientMigration) {

    // The key becomes a timestamp through MediationUtil.convertToMilliSeconds; the pair holds
    // total clear time first and level count second, and a key whose pair or either half is null
    // is skipped.
    for (aggregatedGameDataKey in migrationData.timeToPuzzleClearNCount.keys) {

        val totalClearTime = migrationData.timeToPuzzleClearNCount[aggregatedGameDataKey]?.first?.toLong()
        val countOfGameLevels =  migrationData.timeToPuzzleClearNCount[aggregatedGameDataKey]?.second?.toLong()
        if (totalClearTime != null && countOfGameLevels != null) {
            database.aggregatedGameDataQueries.insert(
                MediationUtil.convertToMilliSeconds(aggregatedGameDataKey), "", countOfGameLevels, totalClearTime,
                0
            )
        }

    }
}
