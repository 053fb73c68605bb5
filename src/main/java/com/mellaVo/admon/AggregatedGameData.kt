package com.mellaVo.admon

/**
 * Aggregated game data
 * @param midNightTimeStamp the midnight timestamp
 * @param puzzleType the type of puzzle
 * @param puzzleCount the number of puzzles
 * @param puzzleClearTime the puzzle clear time
 * @param walletBalance the wallet balance
 */

data class AggregatedGameData(
    val midNightTimeStamp: Long,
    val puzzleType: String,
    val puzzleCount: Long,
    val puzzleClearTime: Long,
    val walletBalance: Long
)
