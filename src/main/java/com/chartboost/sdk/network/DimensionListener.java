/*
 * Receives the outcome and load time of a group of tracked tasks.
 */
package com.chartboost.sdk.network;

public interface DimensionListener {
    public void onLayoutChanged(boolean success, int indexFailed, int loadTimeMs);
}
