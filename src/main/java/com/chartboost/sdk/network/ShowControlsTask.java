/*
 * Runnable that makes the owner's video surface visible when the handler runs it.
 */
package com.chartboost.sdk.network;

import android.view.View;

class ShowControlsTask implements Runnable {
    final VideoPlayerView owner;

    ShowControlsTask(VideoPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.player.setVisibility(View.VISIBLE);
    }
}
