/*
 * Self-rescheduling one-second tick for a BoardView: while the game is unfinished and not paused,
 * each run advances the view's clock and reposts itself on the view's handler. Once the game ends
 * or pauses, it clears timerRunning instead of reposting.
 */
package com.talleno.minesweeper;

class GameTimer implements Runnable {
    final BoardView view;
    final GameListener listener;

    GameTimer(BoardView view, GameListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (view.getFinishState() != 0 || view.paused) {
            view.timerRunning = false;
        } else {
            view.tick();
            view.handler.postDelayed(this, 1000L);
        }
        // Runs on both branches, so the listener also gets the final time.
        if (listener != null) {
            listener.onTimeChanged(view.getTime());
        }
    }
}
