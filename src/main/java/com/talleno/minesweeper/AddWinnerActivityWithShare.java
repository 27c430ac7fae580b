/*
 * Winner screen that also shows a screenshot taken from the intent's data URI and reveals a share
 * button. Save inserts a score row and remembers the name. Save and Share does the same, then
 * opens a chooser that sends the screenshot as an image stream with a line of text.
 */
package com.talleno.minesweeper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.talleno.minesweeper.app.ScoreDatabase;
import com.talleno.minesweeper.app.UserDB;

public class AddWinnerActivityWithShare extends AppCompatActivity {

    EditText t_name;
    int score = 0;
    int GameType = 0;
    private static String PREFS_NAME = "PREFS_SCORE";
    private static String PREF_ID = "ID_NAME";
    SharedPreferences storage;
    Uri screenshotPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_winner);

        TextView t_score = (TextView) findViewById(R.id.textViewScore);

        Intent intent = getIntent();
        screenshotPath = intent.getData();
        // These extras use the com.example.minesweeper prefix; when they are absent, the score
        // falls back to 0 and the type to 1.
        score = intent.getIntExtra("com.example.minesweeper.SCORE", 0);
        GameType = intent.getIntExtra("com.example.minesweeper.TYPE", 1);


        t_score.setText(getString(R.string.Time) + " " + score + " " + getString(R.string.sec));

        t_name = (EditText) findViewById(R.id.editTextName);
        // Makes the share button visible; AddWinnerActivity inflates the same layout without this
        // call.
        findViewById(R.id.buttonSaveAndShare).setVisibility(View.VISIBLE);

        storage = getSharedPreferences(PREFS_NAME, 0);
        t_name.setText(storage.getString(PREF_ID, ""));


        // Without a data URI the image view stays as the layout defines it; a failed load only
        // prints the stack trace, and the screen still opens.
        if (screenshotPath != null) {
            ImageView screenshotImage = (ImageView) findViewById(R.id.imageViewScreenshot);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), screenshotPath);
                screenshotImage.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void fCancel(View v) {
        finish();
    }

    /**
     * Unlike AddWinnerActivity, there is no game-ID check here, so every press inserts a new row.
     */
    public void fSave(View v) {
        ScoreDatabase db = new ScoreDatabase(this);
        db.insertScore(new UserDB(t_name.getText().toString(), score, GameType));
        storage.edit().putString(PREF_ID, t_name.getText().toString()).apply();
        finish();
    }

    public void fSaveAndShare(View v) {
        // fSave has already called finish, but finish only schedules the close, so the chooser
        // below still starts from this activity.
        fSave(v);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, screenshotPath);
        share.putExtra(Intent.EXTRA_TEXT, "Play MinesweeperClassic for Android");

        startActivity(Intent.createChooser(share, "Share Your Score"));
    }


}
