package com.talleno.minesweeper.app

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps the screen of an activity on while the player wants it.
 */
object KeepScreenOn {
    fun update(activity: Activity, on: Boolean) {
        if (on) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
