/*
 * Callback for mine-counter, elapsed-time and game-state changes, each passed as a plain integer.
 */
package com.talleno.minesweeper;

public interface GameListener {
    void onMinesLeftChanged(int minesLeft);

    void onTimeChanged(int time);

    void onStateChanged(int state);
}
