/*
 * Stores scoreboard rows in one SQLite table and converts them to and from UserDB.
 * SQLiteOpenHelper calls onCreate on the first open and onUpgrade when the stored version is below
 * DATABASE_VERSION, and every query goes through writableDatabase. insertScore and deleteScore
 * close the connection after their write, and the next writableDatabase access reopens it. Reads
 * take columns by position, so the SELECT order in getAllScores must match the indices used to
 * build each UserDB.
 */
package com.talleno.minesweeper.app

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLite store for best scores.
 */
class ScoreDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
        // insertScore does.
        val createTable = ("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID
                + " INTEGER PRIMARY KEY," + COLUMN_NAME + " TEXT,"
                + COLUMN_SCORE + " INTEGER, " + COLUMN_GAME_TYPE + " INTEGER, " + COLUMN_TIME + " INTEGER, " + COLUMN_SCREENSHOT + " TEXT" + ")")
        db.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version 1 table lacks only time and screenshot, so it is altered in place and keeps
        // its rows; any other old version drops the table and recreates it, losing every stored
        // score.
        when (oldVersion) {
            1 -> {
                // Existing rows get NULL in the new columns, which getAllScores turns into a
                // timeStamp of 0.
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $COLUMN_TIME INTEGER")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $COLUMN_SCREENSHOT TEXT")
            }
            else -> {
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                onCreate(db)
            }
        }
    }

    fun deleteAllScores() {
        writableDatabase.delete(TABLE_NAME, null, null)
    }

    /**
     * @return the lowest score stored for the given [gameType], or -1 when none can be read.
     */
    fun getMinScore(gameType: Int): Int {
        val selectQuery = ("SELECT MIN(" + COLUMN_SCORE + ") FROM " + TABLE_NAME
                + " WHERE " + COLUMN_GAME_TYPE + " == " + gameType)
        val cursor = writableDatabase.rawQuery(selectQuery, null)
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // MIN over no matching rows still returns one row holding NULL, which getString
                // gives as null and maps to -1; with scores 120 and 95 stored for the type it
                // returns 95.
                return cursor.getString(0)?.toInt() ?: -1
            } catch (e: NumberFormatException) {
                return -1
            } finally {
                cursor.close()
            }
        }
        return -1
    }

    fun insertScore(record: UserDB) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_NAME, record.name)
            put(COLUMN_SCORE, record.score)
            put(COLUMN_GAME_TYPE, record.gameType)
            put(COLUMN_TIME, record.timeStamp)
            put(COLUMN_SCREENSHOT, record.screenshot)
        }
        db.insert(TABLE_NAME, null, values)
        db.close()
    }

    fun deleteScore(record: UserDB) {
        val db = writableDatabase
        // Only the row id is matched, so the record must carry the id read back by getAllScores.
        db.delete(TABLE_NAME, "$COLUMN_ID = ?", arrayOf(record.id.toString()))
        db.close()
    }

    /**
     * @return all stored score records ordered by score.
     */
    fun getAllScores(): List<UserDB> {
        val scoresList = mutableListOf<UserDB>()
        // ORDER BY without a direction is ascending, so the lowest score comes first.
        val selectQuery = "SELECT $COLUMN_ID, $COLUMN_NAME, $COLUMN_SCORE, $COLUMN_GAME_TYPE, $COLUMN_TIME, $COLUMN_SCREENSHOT " +
                " FROM $TABLE_NAME ORDER BY $COLUMN_SCORE"
        val cursor = writableDatabase.rawQuery(selectQuery, null)

        cursor?.apply {
            if (moveToFirst()) {
                do {
                    // Index 0 is id, 1 name, 2 score, 3 game_type, 4 time and 5 screenshot,
                    // following the SELECT list; the constructor takes screenshot before
                    // timeStamp.
                    val userDB = UserDB(
                        getString(1),
                        getString(2).toInt(),
                        getString(3).toInt(),
                        getString(5),
                        try {
                            // A NULL time makes this call throw, and the catch turns it into 0L
                            // instead of aborting the whole read.
                            getString(4).toLong()
                        } catch (e: Exception) {
                            0L
                        },
                        getString(0).toInt()
                    )
                    scoresList.add(userDB)
                } while (moveToNext())
            }

            close()
        }

        return scoresList;
    }

    companion object {
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "BestScore"

        private const val TABLE_NAME = "score"

        private const val COLUMN_ID = "id"
        private const val COLUMN_NAME = "name"
        private const val COLUMN_SCORE = "score"
        private const val COLUMN_GAME_TYPE = "game_type"
        private const val COLUMN_TIME = "time"
        private const val COLUMN_SCREENSHOT = "screenshot"
    }
}
