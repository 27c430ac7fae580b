/*
 * Each count lives in private shared preferences under a prefix plus the type number, so type 2
 * uses "played_2" and "won_2"; a count never written reads as zero.
 */
package com.talleno.minesweeper.app

import android.content.Context

/**
 * Counts the played and the won games of each game type.
 */
class GameStatsTracker(context: Context) {

    private val prefs = context.getSharedPreferences("GAME_STATS", Context.MODE_PRIVATE)

    fun recordGame(won: Boolean, time: Int, type: Int) {
        // Both increments are staged in one editor and written by a single apply.
        val editor = prefs.edit().putInt(playedKey + type, played(type) + 1)
        if (won) {
            editor.putInt(wonKey + type, won(type) + 1)
        }
        editor.apply()
    }

    fun played(type: Int): Int = prefs.getInt(playedKey + type, 0)

    fun won(type: Int): Int = prefs.getInt(wonKey + type, 0)

    private companion object {
        const val playedKey = "played_"
        const val wonKey = "won_"
    }
}
