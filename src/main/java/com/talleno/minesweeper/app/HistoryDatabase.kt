/*
 * Stores finished games in one SQLite table and reads them back by game type. saveGame inserts one
 * row per call and closes the database afterwards. loadGames returns the rows of one type as
 * GameResult objects, oldest first, and closes its cursor before returning.
 */
package com.talleno.minesweeper.app

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class HistoryDatabase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(database: SQLiteDatabase?) {
        database?.execSQL("CREATE TABLE $TABLE_NAME " +
                "($columnId INTEGER PRIMARY KEY, $columnWin INTEGER, $columnScore INTEGER, $columnGame INTEGER, $columnTimestamp INTEGER, $columnScreenshot TEXT)")
    }

    /**
     * Upgrading drops the table and recreates it, so every stored game is lost on a version
     * change.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        database?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(database)
    }

    fun saveGame(data: GameResult){
        val db = this.writableDatabase

        // The id column is left out, so SQLite assigns it as the INTEGER PRIMARY KEY; win is
        // stored as 1 or 0.
        val cv = ContentValues()
        cv.put(columnGame, data.game)
        cv.put(columnScore, data.score)
        cv.put(columnScreenshot, data.screenshot)
        cv.put(columnTimestamp, data.timestamp)
        cv.put(columnWin, if(data.won) 1 else 0)

        db.insert(TABLE_NAME, null, cv)
        db.close()

    }

    fun loadGames(gameType : Int) : Array<GameResult>? {
        val db = this.writableDatabase
        // The getInt, getLong and getString indexes 0 to 4 below rely on this column order, and
        // ascending timestamp order puts the oldest game first.
        val cursor = db.rawQuery("SELECT $columnWin,$columnScore,$columnGame,$columnTimestamp,$columnScreenshot FROM $TABLE_NAME WHERE $columnGame == $gameType ORDER BY $columnTimestamp", null)

        // When no rows match, the method returns null rather than an empty array, so callers must
        // handle null.
        if(cursor != null && cursor.moveToFirst()){
            val data = arrayOfNulls<GameResult>(cursor.count)

            var index = 0
            do {
                val won = 1 == cursor.getInt(0)
                val score = cursor.getInt(1)
                val game = cursor.getInt(2)
                val timestamp = cursor.getLong(3)
                val screenshot = cursor.getString(4)


                data[index] = GameResult(won, score, game, timestamp, screenshot);
                index++
            } while(cursor.moveToNext() && data.size > index)
            cursor.close()


            @Suppress("UNCHECKED_CAST")
            return data as Array<GameResult>
        }

        cursor?.close()
        return null
    }

    companion object {
        private const val DB_NAME = "GameHistory"
        private const val DB_VERSION = 1

        private const val TABLE_NAME = "history"

        private const val columnId = "id"
        private const val columnTimestamp = "timestamp"
        private const val columnGame = "game"
        private const val columnWin = "win"
        private const val columnScore = "score"
        private const val columnScreenshot = "screenshot"
    }
}
