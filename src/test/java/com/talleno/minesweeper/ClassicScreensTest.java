/*
 * Robolectric tests that drive GameActivity, AddWinnerActivity, AddWinnerActivityWithShare and
 * WinnersListActivity through intents, touches, dialog buttons and menu items. They then check the
 * board, the digital counters, the stored scores and the HTML tables. Time moves only when the
 * main looper is idled for whole seconds, so the game clock can be checked exactly. Scores are
 * read back through a new ScoreDatabase, and each list table is read from the data last loaded
 * into its WebView.
 */
package com.talleno.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleno.minesweeper.app.ScoreDatabase;
import com.talleno.minesweeper.app.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The screens of the older version: the classic game, adding a winner and the winners list. */
@RunWith(RobolectricTestRunner.class)
public class ClassicScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens a game of the given size with TYPE 2. setup drives the activity to resumed, and the
     * window then gains focus, as on a screen the player sees.
     */
    private ActivityController<GameActivity> start(int columns, int rows, int mines) {
        Intent intent = new Intent(context, GameActivity.class)
                .putExtra("com.talleno.minesweeper.X", columns)
                .putExtra("com.talleno.minesweeper.Y", rows)
                .putExtra("com.talleno.minesweeper.MINES", mines)
                .putExtra("com.talleno.minesweeper.TYPE", 2);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().windowFocusChanged(true);
    }

    /**
     * Moves the main looper's clock ahead by whole seconds and runs every task that falls due on
     * the way, which is what advances the game clock in these tests.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Clicks a button of the newest AlertDialog, then runs the queued main-thread work so the
     * dialog's listener has acted before the next assertion.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the HTML the list screen last handed to this WebView through loadDataWithBaseURL.
     */
    private static String table(WinnersListActivity list, int webView) {
        return shadowOf((WebView) list.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theClassicGameOpensWithASizePlaysAndItsClockCountsOncePerSecondOfPlay() {
        ActivityController<GameActivity> controller = start(10, 12, 15);
        GameActivity game = controller.get();
        BoardView view = game.findViewById(R.id.idGameBoard);
        // The board and the mine counter take their sizes from the intent (10 columns, 12 rows, 15
        // mines), and after the first tap the clock counts one per idled second: 3 after wait(3).
        assertEquals(10, view.board.getWidth());
        assertEquals(12, view.board.getHeight());
        assertEquals(15, view.getMines());
        assertEquals(15, game.dw_bombs.getNumber());
        Touch.tap(view, 4, 4);
        assertEquals(6, view.board.getCellState(4, 4));
        wait(3);
        assertEquals(3, view.getTime());
        assertEquals(3, game.dw_time.getNumber());

        // Only a touch down is sent to refresh, and the test then expects a dialog to answer.
        // While it is up, the clock holds at 3. After No, it runs on to 3 + 2 = 5. The two seconds
        // idled while paused are not counted, so one second after resume shows 6, not 8.
        game.b_refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        wait(3);
        assertEquals(3, view.getTime());
        answer(DialogInterface.BUTTON_NEGATIVE);
        wait(2);
        assertEquals(5, game.dw_time.getNumber());
        controller.pause();
        wait(2);
        controller.resume();
        wait(1);
        assertEquals(6, game.dw_time.getNumber());
    }

    @Test
    public void aWinOpensAddWinnerWithTheTimeAndTheDifficulty() {
        // A win after four idled seconds starts AddWinnerActivity with GAME_SCORE 4, the TYPE 2
        // the game was opened with, and the board's game id as GAME_ID.
        GameActivity game = start(9, 9, 10).get();
        BoardView view = game.findViewById(R.id.idGameBoard);
        Touch.tap(view, 4, 4);
        wait(4);
        Touch.clearBoard(view);
        Intent winner = shadowOf(game).getNextStartedActivity();
        assertEquals(AddWinnerActivity.class.getName(), winner.getComponent().getClassName());
        assertEquals(4, winner.getIntExtra(GameActivity.GAME_SCORE, 0));
        assertEquals(2, winner.getIntExtra("com.talleno.minesweeper.TYPE", 0));
        assertEquals(view.getGameId(), winner.getStringExtra(GameActivity.GAME_ID));
    }

    @Test
    public void aSavedWinnerIsRememberedListedForItsDifficultyAndClearedAfterTheQuestion() {
        // The intent carries no data URI, and for it the test expects the save-and-share button to
        // be GONE.
        Intent intent = new Intent(context, AddWinnerActivity.class)
                .putExtra(GameActivity.GAME_SCORE, 41)
                .putExtra("com.talleno.minesweeper.TYPE", 2)
                .putExtra(GameActivity.GAME_ID, "game-1");
        AddWinnerActivity winner = Robolectric.buildActivity(AddWinnerActivity.class, intent).setup().get();
        assertEquals("Time: 41 s", ((TextView) winner.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals(View.GONE, winner.findViewById(R.id.buttonSaveAndShare).getVisibility());
        ((EditText) winner.findViewById(R.id.editTextName)).setText("Ann");
        winner.findViewById(R.id.buttonSave).performClick();
        assertTrue(winner.isFinishing());

        // A second opening with the same intent fills in Ann, and a second save with the same
        // GAME_ID still leaves one stored score.
        winner = Robolectric.buildActivity(AddWinnerActivity.class, intent).setup().get();
        assertEquals("Ann", ((EditText) winner.findViewById(R.id.editTextName)).getText().toString());
        winner.findViewById(R.id.buttonSave).performClick();
        assertEquals(1, new ScoreDatabase(context).getAllScores().size());

        // Type 2 lands in the medium table as rank 1 with name and time. The easy table does not
        // list it. Clear all asks first: No keeps the row, while Yes empties both the table and
        // the database.
        WinnersListActivity list = Robolectric.buildActivity(WinnersListActivity.class).setup().get();
        assertTrue(table(list, R.id.webViewMedium).contains("<Td>1</Td><Td>Ann</Td><Td>41</Td>"));
        assertFalse(table(list, R.id.webViewEasy).contains("Ann"));
        shadowOf(list).clickMenuItem(R.id.menu_clear_all);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(table(list, R.id.webViewMedium).contains("Ann"));
        shadowOf(list).clickMenuItem(R.id.menu_clear_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(table(list, R.id.webViewMedium).contains("Ann"));
        assertEquals(0, new ScoreDatabase(context).getAllScores().size());
    }

    @Test
    public void addWinnerWithShareShowsThePictureSavesAndOffersTheShareChooser() throws Exception {
        // A real 30 by 20 PNG in the cache folder gives the share screen a picture behind the data
        // URI. Save and share stores Bo with 12 and type 3, and the chooser's wrapped intent
        // streams that same URI.
        File file = new File(context.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picture = Uri.fromFile(file);
        Intent intent = new Intent(context, AddWinnerActivityWithShare.class).setData(picture)
                .putExtra("com.example.minesweeper.SCORE", 12)
                .putExtra("com.example.minesweeper.TYPE", 3);
        AddWinnerActivityWithShare winner = Robolectric.buildActivity(AddWinnerActivityWithShare.class, intent).setup().get();
        assertTrue(((ImageView) winner.findViewById(R.id.imageViewScreenshot)).getDrawable() instanceof BitmapDrawable);
        ((EditText) winner.findViewById(R.id.editTextName)).setText("Bo");
        winner.findViewById(R.id.buttonSaveAndShare).performClick();

        UserDB saved = new ScoreDatabase(context).getAllScores().get(0);
        assertEquals("Bo", saved.getName());
        assertEquals(12, saved.getScore());
        assertEquals(3, saved.getGameType());
        Intent chooser = shadowOf(winner).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theSettingsDialogAndTheMenuStoreWhatGameSettingsReads() {
        // After the dialog's item 0, sound is off and vibration on. The menu shows the same values
        // as check marks, and each item flips its own setting, so sound, picked after the dialog
        // turned it off, ends on.
        GameActivity game = start(9, 9, 10).get();
        assertNotNull(game.getActionBar());
        game.fSettings(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new GameSettings(context).isSound());
        assertTrue(new GameSettings(context).isVibration());

        RoboMenu menu = new RoboMenu(context);
        game.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_sound).isChecked());
        assertTrue(menu.findItem(R.id.menu_vibration).isChecked());
        game.onOptionsItemSelected(menu.findItem(R.id.menu_vibration));
        game.onOptionsItemSelected(menu.findItem(R.id.menu_fullscreen));
        assertFalse(new GameSettings(context).isVibration());
        assertFalse(new GameSettings(context).isFullscreen());
        game.onOptionsItemSelected(menu.findItem(R.id.menu_sound));
        assertTrue(new GameSettings(context).isSound());
    }
}
