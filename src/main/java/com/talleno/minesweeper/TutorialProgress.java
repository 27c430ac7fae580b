/*
 * Stores one integer tutorial step in a private SharedPreferences file named "Tutorial". The file
 * is looked up again on each call rather than cached, and a missing value reads as 0. setStep
 * writes through apply(), so the disk write happens in the background but a later getStep sees the
 * new step at once.
 */
package com.talleno.minesweeper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holder and provider of tutorial progress.
 */
public final class TutorialProgress {
    private final Context context;
    private final String prefsName = "Tutorial";
    private final String stepKey = "step";

    public TutorialProgress(Context context) {
        super();
        this.context = context;
    }

    public final int getStep() {
        SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(this.stepKey, 0);
    }

    public final void setStep(int step) {
        SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(this.stepKey, step);
        edit.apply();
    }

}
