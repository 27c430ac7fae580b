/*
 * Reads and writes user preferences in the app's default SharedPreferences, resolving every
 * preference key from string resources once, in the constructor. Each getter reads the stored
 * value on every call and falls back to a fixed default when the key is absent, so a change
 * written elsewhere shows up at once. The static getSettings and saveSetting helpers build a
 * throwaway instance and both map positions 0, 1 and 2 to sound, vibration and fullscreen, so the
 * two must keep the same order. The setters write through apply().
 */
package com.talleno.minesweeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holder and provider of game settings.
 */
public final class GameSettings {
    private final Context context;
    private final SharedPreferences prefs;

    private final String fullscreenKey;
    private final String soundKey;
    private final String vibrationKey;
    private final String longVibrationKey;
    private final String longPressKey;
    private final String winnerScreenshotKey;
    private final String autosaveKey;
    private final String gameOverNotificationKey;
    private final String volumeButtonsKey;

    public GameSettings(Context context) {
        super();
        this.context = context;
        // Keys are resolved once here, so each getter costs only a map lookup; the context must be
        // non-null before any of these calls.
        this.fullscreenKey = this.context.getString(R.string.pref_fullscreen);
        this.soundKey = this.context.getString(R.string.pref_sound);
        this.vibrationKey = this.context.getString(R.string.pref_vibration);
        this.longVibrationKey = this.context.getString(R.string.pref_long_vibration);
        this.longPressKey = this.context.getString(R.string.pref_longpress);
        this.winnerScreenshotKey = this.context.getString(R.string.pref_winner_screenshot);
        this.autosaveKey = this.context.getString(R.string.pref_autosave);
        this.gameOverNotificationKey = this.context.getString(R.string.pref_game_over_notification);
        this.volumeButtonsKey = this.context.getString(R.string.pref_volume_buttons);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public final boolean isFullscreen() {
        return this.prefs.getBoolean(this.fullscreenKey, true);
    }

    public final int getLongPressDelay() {
        // The stored integer n becomes milliseconds as n*100+100, so the default 4 gives 500 ms
        // and a stored 0 gives 100 ms.
        return this.prefs.getInt(this.longPressKey, 4) * 100 + 100;
    }

    public final boolean isLongVibration() {
        return this.prefs.getBoolean(this.longVibrationKey, true);
    }

    public final boolean isSound() {
        return this.prefs.getBoolean(this.soundKey, true);
    }

    public final boolean isVibration() {
        return this.prefs.getBoolean(this.vibrationKey, true);
    }

    public final boolean isGameOverNotification() {
        // Off by default, unlike most toggles in this class, which default to true.
        return this.prefs.getBoolean(this.gameOverNotificationKey, false);
    }

    public final boolean isVolumeButtons() {
        return this.prefs.getBoolean(this.volumeButtonsKey, true);
    }

    public final boolean isWinnerScreenshot() {
        // Also off by default.
        return this.prefs.getBoolean(this.winnerScreenshotKey, false);
    }

    public final boolean isAutosave() {
        return this.prefs.getBoolean(this.autosaveKey, true);
    }

    /** @return sound, vibration and fullscreen, in the order of R.array.settings_array. */
    public static boolean[] getSettings(Context context) {
        // A new instance per call means the helper needs no prior setup, at the cost of resolving
        // the keys again.
        GameSettings settings = new GameSettings(context);
        return new boolean[] {settings.isSound(), settings.isVibration(), settings.isFullscreen()};
    }

    /** Stores the setting at index {@code which} of R.array.settings_array. */
    public static void saveSetting(Context context, int which, boolean checked) {
        GameSettings settings = new GameSettings(context);
        // Any index other than 0, 1 or 2 is ignored and nothing is written.
        if (which == 0) {
            settings.setSound(checked);
        } else if (which == 1) {
            settings.setVibration(checked);
        } else if (which == 2) {
            settings.setFullscreen(checked);
        }
    }

    public final void setSound(boolean enabled) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.soundKey, enabled);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        edit.apply();
    }


    public final void setVibration(boolean enabled) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.vibrationKey, enabled);
        edit.apply();
    }

    public final void setFullscreen(boolean enabled) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.fullscreenKey, enabled);
        edit.apply();
    }

}
