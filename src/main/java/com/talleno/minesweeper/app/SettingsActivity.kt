package com.talleno.minesweeper.app

import android.os.Bundle
import android.preference.PreferenceActivity
import com.talleno.minesweeper.R

/**
 * The settings that GameSettings reads, under the same keys.
 */
class SettingsActivity : PreferenceActivity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
