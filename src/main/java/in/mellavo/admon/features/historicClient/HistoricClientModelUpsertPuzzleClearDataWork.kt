/*
 * Records a single puzzle clear in the game table, keyed by a midnight timestamp given by the
 * caller and the clear type. The row is created with count 1, or its count is raised by 1, and the
 * clear time is added either way.
 */
package `in`.mellavo.admon.features.historicClient

suspend fun HistoricClientModel.upsertPuzzleClearDataWork(
    todayMidNightTimeStampLocalMs: Long,
    puzzleClearData: PuzzleClearData
) {

    // Because the caller passes the day key, two calls on different days still share a row if the
    // caller passes the same midnight.
    val data = database.aggregatedGameDataQueries.getData(todayMidNightTimeStampLocalMs, puzzleClearData.puzzleClearType).executeAsOneOrNull()

    if (data == null) {
        database.aggregatedGameDataQueries.insert(
            todayMidNightTimeStampLocalMs,
            puzzleClearData.puzzleClearType,
            1,
            puzzleClearData.puzzleClearTime.toLong(),
            0,
        )
    } else {
        database.aggregatedGameDataQueries.incrementData(
            1,
            puzzleClearData.puzzleClearTime.toLong(),
            0,
            todayMidNightTimeStampLocalMs,
            puzzleClearData.puzzleClearType
        )
    }
}
