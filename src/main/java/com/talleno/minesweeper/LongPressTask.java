/*
 * Delayed check that turns a held, nearly still touch on a BoardView into a flag toggle.
 */
package com.talleno.minesweeper;

class LongPressTask implements Runnable {
    final BoardView view;

    LongPressTask(BoardView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Bails out when no touch is active, when the hold has not yet lasted longer than
        // longPressDelay, or when a second finger is down.
        if (view.touchStartTime <= 0 ||
                System.currentTimeMillis() - view.touchStartTime <= view.longPressDelay ||
                view.multiTouched) {
            return;
        }
        float distance = (float) Math.sqrt((view.lastTouch.x - view.touchStart.x) * (view.lastTouch.x - view.touchStart.x) +
                (view.lastTouch.y - view.touchStart.y) * (view.lastTouch.y - view.touchStart.y));
        // Movement as a fraction of the view's diagonal: 20 px on a 600 px diagonal is about 3%,
        // under the 5% limit, so it counts as holding still.
        float distancePerc = distance / (float) Math.sqrt(view.getWidth() * view.getWidth() + view.getHeight() * view.getHeight());
        if (distancePerc < 0.05) {
            if (view.board.toggleFlag(view.touchColumn, view.touchRow)) {
                view.vibrateTap();
            }
            // Set on both branches, so the touch is treated as a consumed long press even when the
            // finger moved too far to flag.
            view.longPressTriggered = true;
        } else {
            view.longPressTriggered = true;
        }
    }
}
