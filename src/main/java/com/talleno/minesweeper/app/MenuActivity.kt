/*
 * Builds a vertical column of buttons in code, each running its own lambda: the three difficulties
 * start GameActivity with columns, rows, mines and a type number as extras, Custom opens the
 * custom-game dialog, and the last two open ScoresActivity in best-scores or history mode. Each of
 * the four game buttons first clears the saved board through MineBoard.clearSave.
 */
package com.talleno.minesweeper.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.talleno.minesweeper.BaseActivity
import com.talleno.minesweeper.CustomGameDialogActivity
import com.talleno.minesweeper.MineBoard
import com.talleno.minesweeper.R

/**
 * The start: a game of each difficulty, a custom game, the best scores and the history.
 */
class MenuActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val menu = LinearLayout(this)
        menu.orientation = LinearLayout.VERTICAL
        // Types 1 to 3 line up with ScoresActivity's tabs, which ask for position + 1; Expert
        // passes 16 as columns and 30 as rows, as startGame names its parameters.
        addButton(menu, R.string.Beginner) { startGame(9, 9, 10, 1) }
        addButton(menu, R.string.Intermediate) { startGame(16, 16, 40, 2) }
        addButton(menu, R.string.Expert) { startGame(16, 30, 99, 3) }
        addButton(menu, R.string.Custom) {
            MineBoard.clearSave(this)
            startActivity(Intent(this, CustomGameDialogActivity::class.java))
        }
        addButton(menu, R.string.Best_scores) { startScores(false) }
        addButton(menu, R.string.History) { startScores(true) }
        setContentView(menu)
    }

    private fun addButton(menu: LinearLayout, text: Int, action: () -> Unit) {
        val button = Button(this)
        button.setText(text)
        // The stored lambda runs on each click, so a button can start its activity again on every
        // tap.
        button.setOnClickListener { action() }
        menu.addView(button)
    }

    private fun startGame(columns: Int, rows: Int, mines: Int, type: Int) {
        MineBoard.clearSave(this)
        startActivity(Intent(this, GameActivity::class.java)
            .putExtra("com.talleno.minesweeper.X", columns)
            .putExtra("com.talleno.minesweeper.Y", rows)
            .putExtra("com.talleno.minesweeper.MINES", mines)
            .putExtra("com.talleno.minesweeper.TYPE", type))
    }

    private fun startScores(history: Boolean) {
        startActivity(Intent(this, ScoresActivity::class.java).putExtra(ScoresActivity.HISTORY, history))
    }
}
