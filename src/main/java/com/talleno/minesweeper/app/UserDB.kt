package com.talleno.minesweeper.app

/**
 * One row of the scoreboard.
 *
 * @param name player name.
 * @param score recorded score for [gameType].
 * @param gameType game mode the score belongs to.
 * @param screenshot screenshot data, or null when there is none.
 * @param timeStamp epoch milliseconds when the score was recorded.
 * @param id database row id (0 for records not yet persisted).
 */
data class UserDB @JvmOverloads constructor(
    val name: String,
    val score: Int,
    val gameType: Int,
    val screenshot: String? = null,
    val timeStamp: Long = System.currentTimeMillis(),
    val id: Int = 0
)
