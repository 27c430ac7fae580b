package com.talleno.minesweeper.app

/**
 * One finished game of the history.
 *
 * @param won whether the game was won.
 * @param score the time the game took, in seconds.
 * @param game game type (0 custom, 1 to 3 the difficulties).
 * @param timestamp epoch milliseconds when the game ended.
 * @param screenshot the board as MineBoard encodes it, empty when none was stored.
 */
data class GameResult(
    val won: Boolean,
    val score: Int,
    val game: Int,
    val timestamp: Long,
    val screenshot: String
)
