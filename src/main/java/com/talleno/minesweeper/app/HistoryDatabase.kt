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

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        database?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(database)
    }

    fun saveGame(data: GameResult){
        val db = this.writableDatabase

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
        val mCursor = db.rawQuery("SELECT $columnWin,$columnScore,$columnGame,$columnTimestamp,$columnScreenshot FROM $TABLE_NAME WHERE $columnGame == $gameType ORDER BY $columnTimestamp", null)

        if(mCursor != null && mCursor!!.moveToFirst()){
            val data = arrayOfNulls<GameResult>(mCursor!!.count)

            var index = 0
            do {
                val won = 1 == mCursor.getInt(0)
                val score = mCursor.getInt(1)
                val game = mCursor.getInt(2)
                val timestamp = mCursor.getLong(3)
                val screenshot = mCursor.getString(4)


                data[index] = GameResult(won, score, game, timestamp, screenshot);
                index++
            } while(mCursor!!.moveToNext() && data.size > index)
            mCursor.close()


            @Suppress("UNCHECKED_CAST")
            return data as Array<GameResult>
        }

        mCursor?.close()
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
