package com.talleno.minesweeper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

/** Taps and long presses on cells of a BoardView, as a finger gives them. */
final class Touch {
    private Touch() {
    }

    static void tap(BoardView view, int column, int row) {
        float[] point = point(view, column, row);
        touch(view, point, MotionEvent.ACTION_DOWN);
        touch(view, point, MotionEvent.ACTION_UP);
    }

    /** Holds the finger down for longer than the long-press delay, which the board measures in wall-clock time. */
    static void longPress(BoardView view, int column, int row) {
        Duration delay = Duration.ofMillis(view.longPressDelay + 100);
        shadowOf(Looper.getMainLooper()).idleFor(delay); // the long-press checks of earlier taps
        float[] point = point(view, column, row);
        touch(view, point, MotionEvent.ACTION_DOWN);
        touch(view, point, MotionEvent.ACTION_MOVE);
        try {
            // Idling the looper alone would not pass wall-clock time, so the thread really sleeps.
            Thread.sleep(delay.toMillis());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Lets the long-press check posted at the down event run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        touch(view, point, MotionEvent.ACTION_UP);
    }

    /** Reveals every cell without a mine. */
    static void clearBoard(BoardView view) {
        for (int x = 0; x < view.board.getWidth(); x++) {
            for (int y = 0; y < view.board.getHeight(); y++) {
                // Tapping a mine would lose the game, and cells in state 6 are skipped.
                if (!view.board.isMine(x, y) && view.board.getCellState(x, y) != 6) {
                    tap(view, x, y);
                }
            }
        }
    }

    /** @return a cell with a mine, once the first tap placed them. */
    static int[] mine(BoardView view) {
        for (int x = 0; x < view.board.getWidth(); x++) {
            for (int y = 0; y < view.board.getHeight(); y++) {
                if (view.board.isMine(x, y)) {
                    return new int[] {x, y};
                }
            }
        }
        // Mines are placed only by the first tap, so asking earlier ends here.
        throw new AssertionError("no mine");
    }

    /** @return where the middle of a cell is on the screen. */
    private static float[] point(BoardView view, int column, int row) {
        // Cells are 24 pixels from a 15 pixel margin, plus 12 to their middle: column 2 gives 75.
        // The view's transform then maps this to the screen.
        float[] point = {15 + 24 * column + 12, 15 + 24 * row + 12};
        view.transform.mapPoints(point);
        return point;
    }

    private static void touch(BoardView view, float[] point, int action) {
        // Down time and event time are the same instant, as for a fresh touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
    }
}
