/*
 * Shows the finished game's time and prefills the player name from the last save. On save it
 * writes one score row to ScoreDatabase and stores the game ID, so a second save of the same game
 * writes nothing.
 */
package com.talleno.minesweeper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talleno.minesweeper.app.ScoreDatabase;
import com.talleno.minesweeper.app.UserDB;

public class AddWinnerActivity extends AppCompatActivity {

    EditText t_name;
    int score = 0;
    int GameType = 0;
    private static String PREFS_NAME = "PREFS_SCORE";
    private static String PREF_ID = "ID_NAME";
    private static String LAST_GAME_ID = "LAST_SAVED_GAME_ID";
    SharedPreferences storage;
    String thisGameID;

    /**
     * Returns false unless the last-game ID stored by fSave equals gameID; before any save, the
     * fixed fallback text is what gets compared.
     */
    public static boolean scoreIsSaved(String gameID, Context contex) {
        SharedPreferences storage = contex.getSharedPreferences(PREFS_NAME, 0);
        String lastGameId = storage.getString(LAST_GAME_ID, "unknonw");

        return lastGameId.equals(gameID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_winner);

        TextView t_score = (TextView) findViewById(R.id.textViewScore);

        Intent intent = getIntent();
        score = intent.getIntExtra("com.talleno.minesweeper.SCORE", 0);
        // The type falls back to 1, the value BoardClass uses for GAME_TYPE_EASY, when the extra
        // is missing.
        GameType = intent.getIntExtra("com.talleno.minesweeper.TYPE", 1);


        t_score.setText(getString(R.string.Time) + " " + score + " " + getString(R.string.sec));

        t_name = (EditText) findViewById(R.id.editTextName);
        thisGameID = intent.getStringExtra("com.talleno.minesweeper.GAMEID");

        storage = getSharedPreferences(PREFS_NAME, 0);
        t_name.setText(storage.getString(PREF_ID, ""));
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void fCancel(View v) {
        finish();
    }

    public void fSave(View v) {
        // Skips the insert for a game already saved, for example when the screen is opened again
        // for the same game; Cancel saves nothing and leaves the stored ID as it was.
        if (!scoreIsSaved(thisGameID, this)) {
            ScoreDatabase db = new ScoreDatabase(this);
            db.insertScore(new UserDB(t_name.getText().toString(), score, GameType));
            // The name is kept so onCreate can prefill it next time; both apply calls write
            // asynchronously to the same preferences file.
            storage.edit().putString(PREF_ID, t_name.getText().toString()).apply();
            storage.edit().putString(LAST_GAME_ID, thisGameID).apply();
        }
        finish();
    }
}
