/*
 * Records a puzzle clear as PuzzleClearData with isInterstitialShown false, then stores the
 * current puzzle number.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation

internal suspend fun HistoricClient.puzzleClearTracking(puzzleType: String, puzzleClearTime: String, puzzleNum: Int) {
    try {
        // A non-numeric string throws NumberFormatException, which is caught below, so neither
        // value is stored.
        val puzzleClearTimeMs: Long = puzzleClearTime.toLong()
        val puzzleData = PuzzleClearData(puzzleClearType = puzzleType, puzzleClearTime = puzzleClearTimeMs, isInterstitialShown = false)
        historicClientModel!!.upsertPuzzleClearData(puzzleData)
        historicClientModel!!.setPuzzleNumber(puzzleNum)
    } catch (e: Exception) {
        AdmonMediation.getInstance().admonConfig.logException(e)
    }
}
