/*
 * shouldShow adds up the won counts of game types 0 to 3 from GameStatsTracker and allows the
 * dialog from three wins on, until the DONE flag is set in the RATE_ME preferences. createDialog
 * builds the question: the positive and negative buttons set that flag, while the neutral one
 * leaves it, so a later shouldShow can ask again. Each button logs an analytics event when
 * analytics is not null.
 */
package com.talleno.minesweeper.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.talleno.minesweeper.R

/**
 * Asks the player to rate the game once a few games were won, until the player rated or refused.
 */
class RateDialogHelper(private val activity: Activity, private val analytics: FirebaseAnalytics?) {

    private val prefs = activity.getSharedPreferences("RATE_ME", Context.MODE_PRIVATE)

    fun shouldShow(): Boolean {
        val stats = GameStatsTracker(activity)
        // For example, one beginner win and two expert wins sum to 3, which is enough to ask.
        val won = (0..3).sumOf { stats.won(it) }
        return won >= wonGamesBeforeAsking && !prefs.getBoolean(doneKey, false)
    }

    fun createDialog(): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                analytics?.logEvent("rate_yes", null)
                prefs.edit().putBoolean(doneKey, true).apply()
                // The flag is saved before the store page is opened by package name through a
                // market: URI.
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.packageName)))
            }
            .setNeutralButton(R.string.rate_later) { _, _ ->
                analytics?.logEvent("rate_later", null)
            }
            .setNegativeButton(R.string.rate_never) { _, _ ->
                analytics?.logEvent("rate_never", null)
                prefs.edit().putBoolean(doneKey, true).apply()
            }
            .create()
    }

    private companion object {
        const val wonGamesBeforeAsking = 3
        const val doneKey = "DONE"
    }
}
