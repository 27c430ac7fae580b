/*
 * Shows a form for a custom board's width, height and mine count, filled in from saved
 * preferences, with each value defaulting to 10. On play, the form's numbers are parsed and
 * checked, saved back to the same preferences, and passed as intent extras to the game activity,
 * and then this screen closes. Cancel just closes it.
 */
package com.talleno.minesweeper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CustomGameDialogActivity extends Activity {

    /**
     * Preference file name used by both onCreate and fPlay, so values saved on play are the ones
     * shown next time.
     */
    public static final String PREFS_NAME = "com.example.minesweeper.SETTINGS";

    /**
     * Used only to fill the text fields; fPlay reads the fields again rather than these.
     */
    private int _GameWidth = 0;
    private int _GameHeight = 0;
    private int _GameMines = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_game_dialog);

        // get settings
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        _GameWidth = settings.getInt("_GameWidth", 10);
        _GameHeight = settings.getInt("_GameHeight", 10);
        _GameMines = settings.getInt("_GameMines", 10);

        EditText txtW = (EditText)findViewById(R.id.editTextWidth);
        EditText txtH = (EditText)findViewById(R.id.editTextHeight);
        EditText txtM = (EditText)findViewById(R.id.editTextMines);

        txtW.setText(""+_GameWidth);
        txtH.setText(""+_GameHeight);
        txtM.setText(""+_GameMines);


    }

    public void fCancel(View v) {
        finish();
    }
    public void fPlay(View v) {

        EditText txtW = (EditText)findViewById(R.id.editTextWidth);
        EditText txtH = (EditText)findViewById(R.id.editTextHeight);
        EditText txtM = (EditText)findViewById(R.id.editTextMines);

        int intW,intH,intM;

        // Any field that does not parse as an int, such as empty text, ends play here with nothing
        // saved.
        try {
            intW = Integer.parseInt(txtW.getText().toString());
            intH = Integer.parseInt(txtH.getText().toString());
            intM = Integer.parseInt(txtM.getText().toString());

        } catch (Exception e) {
            Toast.makeText(this, "Number is too small",Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in order and only the first failure shows a message. Example: width 6, height
        // 6 and 36 mines fail the last check since 36 >= 6*6, while 35 mines pass.
        boolean isError = false;

        if (intM <=0) {
            isError = true;
            Toast.makeText(this, "You should put more mines",Toast.LENGTH_SHORT).show();
        }
        else if (intW <= 5) {
            isError = true;
            Toast.makeText(this, "Width too small",Toast.LENGTH_SHORT).show();
        }
        else if (intH <= 5) {
            isError = true;
            Toast.makeText(this, "Height too small",Toast.LENGTH_SHORT).show();
        }
        else if (intM >= intW*intH) {
            isError = true;
            Toast.makeText(this, "Too much mines",Toast.LENGTH_SHORT).show();
        }

        // Settings are written only after every check passed, so the form reopens with the last
        // accepted values.
        if (!isError) {

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt("_GameWidth",intW);
            editor.putInt("_GameHeight",intH);
            editor.putInt("_GameMines", intM);

            // Commit the edits!
            editor.commit();

            StartGame(intW,intH,intM);

            // Finishing after the start removes this form from the back stack, so going back from
            // the game skips it.
            finish();
        }

    }

    public void StartGame(int x, int y, int mines) { // start game

        Intent intent = new Intent(this, com.talleno.minesweeper.app.GameActivity.class);
        intent.putExtra("com.talleno.minesweeper.X",x);
        intent.putExtra("com.talleno.minesweeper.Y",y);
        intent.putExtra("com.talleno.minesweeper.MINES",mines);
        // TYPE is always 0 from this screen.
        intent.putExtra("com.talleno.minesweeper.TYPE",0);

        startActivity(intent);
    }

}
