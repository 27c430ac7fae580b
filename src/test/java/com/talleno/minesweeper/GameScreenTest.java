/*
 * Robolectric tests that play a 9 by 9 game on GameActivity by tapping, long-pressing and clearing
 * its BoardView, then check cells, counters, dialogs, stored results and started intents. Settings
 * are written to the default shared preferences before the activity starts, and time moves only
 * when the main looper is idled. The win helper returns the winner dialog. The tests use its
 * positive button for a new game, neutral for saving the score and negative for sharing.
 */
package com.talleno.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.talleno.minesweeper.app.GameActivity;
import com.talleno.minesweeper.app.GameResult;
import com.talleno.minesweeper.app.GameStatsTracker;
import com.talleno.minesweeper.app.HistoryDatabase;
import com.talleno.minesweeper.app.RateDialogHelper;
import com.talleno.minesweeper.app.ScoreDatabase;
import com.talleno.minesweeper.app.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The game screen, app/GameActivity, played through taps on its board. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every game here has 9 columns, 9 rows, 10 mines and TYPE 1, and is resumed and focused.
     */
    private ActivityController<GameActivity> start() {
        Intent intent = new Intent(context, GameActivity.class)
                .putExtra("com.talleno.minesweeper.X", 9)
                .putExtra("com.talleno.minesweeper.Y", 9)
                .putExtra("com.talleno.minesweeper.MINES", 10)
                .putExtra("com.talleno.minesweeper.TYPE", 1);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().windowFocusChanged(true);
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Stores a boolean under the key held in the string resource. commit writes it before
     * returning, so an activity started next reads the new value.
     */
    private static void setting(int key, boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), on).commit();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wins a game that took the given seconds; @return the winner dialog. */
    private static AlertDialog win(BoardView view, int seconds) {
        // Tapping the middle cell starts the clock, and the given seconds then pass before the
        // board is cleared. Finish state 1 marks the win, and the newest dialog is taken as the
        // winner dialog.
        Touch.tap(view, 4, 4);
        wait(seconds);
        Touch.clearBoard(view);
        assertEquals(1, view.getFinishState());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theFirstTapIsSafeAndOpensAZeroArea() {
        // The first tap keeps the game running and all 10 mines. The tapped cell has no
        // neighbouring mine, and all nine cells of the 3 by 3 block around it reach state 6.
        BoardView view = start().get().getGameBoard();
        Touch.tap(view, 4, 4);
        assertEquals(0, view.getFinishState());
        assertEquals(10, view.board.countMines());
        assertEquals(0, view.board.getNeighborCount(4, 4));
        for (int x = 3; x <= 5; x++) {
            for (int y = 3; y <= 5; y++) {
                assertEquals(6, view.board.getCellState(x, y));
            }
        }
    }

    @Test
    public void aLongPressOrATapInFlagModeFlagsAndTheCountersFollow() {
        GameActivity game = start().get();
        BoardView view = game.getGameBoard();
        DigitalView mines = game.findViewById(R.id.digitalViewBombs);
        Touch.tap(view, 4, 4);
        int[] mine = Touch.mine(view);
        // A long press gives the mine cell state 1 and drops the counter from 10 to 9. In flag
        // mode (click style 1), a tap on the same cell sets it back to 0 and the counter back to
        // 10. The clock keeps counting throughout.
        Touch.longPress(view, mine[0], mine[1]);
        assertEquals(1, view.board.getCellState(mine[0], mine[1]));
        assertEquals(9, mines.getNumber());

        game.findViewById(R.id.imageButtonClick).performClick();
        assertEquals(1, view.getClickStyle());
        Touch.tap(view, mine[0], mine[1]);
        assertEquals(0, view.board.getCellState(mine[0], mine[1]));
        assertEquals(10, mines.getNumber());

        int time = view.getTime();
        wait(3);
        assertEquals(time + 3, view.getTime());
        assertEquals(time + 3, ((DigitalView) game.findViewById(R.id.digitalViewTime)).getNumber());
    }

    @Test
    public void aWinShowsTheTimeAndStoresScoreHistoryAndStatsOnce() {
        BoardView view = start().get().getGameBoard();
        // With no earlier score, the best-time line stays GONE. A tap after the win records
        // nothing more: one score with minimum 5, one won history entry, and one won game in the
        // type 1 stats.
        AlertDialog dialog = win(view, 5);
        assertEquals("Your time: 5 s", ((TextView) dialog.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.textViewBestScore).getVisibility());
        Touch.tap(view, 0, 0);
        ScoreDatabase scores = new ScoreDatabase(context);
        assertEquals(1, scores.getAllScores().size());
        assertEquals(5, scores.getMinScore(1));
        GameResult[] history = new HistoryDatabase(context).loadGames(1);
        assertEquals(1, history.length);
        assertTrue(history[0].getWon());
        assertEquals(1, new GameStatsTracker(context).won(1));

        // Positive starts the next game. Winning it in 7 seconds shows the first game's 5 as best
        // time, and with autosave left at its default the second score is stored too.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = win(view, 7);
        TextView best = dialog.findViewById(R.id.textViewBestScore);
        assertEquals(View.VISIBLE, best.getVisibility());
        assertEquals("Best time: 5 s", best.getText().toString());
        assertEquals(2, scores.getAllScores().size());
    }

    @Test
    public void withoutAutosaveSaveScoreStoresTheScore() {
        // With autosave off, a win stores no score until the neutral button stores its 4 seconds.
        setting(R.string.pref_autosave, false);
        AlertDialog dialog = win(start().get().getGameBoard(), 4);
        ScoreDatabase scores = new ScoreDatabase(context);
        assertEquals(0, scores.getAllScores().size());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(4, scores.getMinScore(1));
    }

    @Test
    public void shareSendsAPngThroughTheFileProviderToAChooser() throws Exception {
        GameActivity game = start().get();
        // Negative shares. The chooser wraps an ACTION_SEND whose stream is a content URI from the
        // file provider, and the cached file behind it starts with the PNG signature, whose bytes
        // 1 to 3 read PNG.
        click(win(game.getGameBoard(), 2), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.talleno.minesweeper.provider/shared/MinesweeperMyLastGame.png", picture.toString());
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(context.getCacheDir(), "MinesweeperMyLastGame.png"))) {
            assertEquals(4, in.read(header));
        }
        assertEquals("PNG", new String(header, 1, 3, "US-ASCII"));
    }

    @Test
    public void aLossRevealsTheMinesWithNoticeAndAnInterstitialAtMostOnceAMinute() {
        // With the notice setting on, tapping a mine gives finish state 2, state 3 for that mine,
        // state 5 for every other mine, and a toast. The loss enters the history with an empty
        // screenshot, and nothing was cached before it.
        setting(R.string.pref_game_over_notification, true);
        GameActivity game = start().get();
        BoardView view = game.getGameBoard();
        Touch.tap(view, 4, 4);
        int[] mine = Touch.mine(view);
        Touch.tap(view, mine[0], mine[1]);
        assertEquals(2, view.getFinishState());
        assertEquals(3, view.board.getCellState(mine[0], mine[1]));
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (view.board.isMine(x, y) && (x != mine[0] || y != mine[1])) {
                    assertEquals(5, view.board.getCellState(x, y));
                }
            }
        }
        assertEquals("Game over", ShadowToast.getTextOfLatestToast());
        assertFalse(Chartboost.hasInterstitial("Default"));
        GameResult lost = new HistoryDatabase(context).loadGames(1)[0];
        assertFalse(lost.getWon());
        assertEquals("", lost.getScreenshot());

        // Refresh on a finished game restarts at once, without the question. After an interstitial
        // is cached, a second loss within the same minute leaves it cached.
        game.findViewById(R.id.imageButtonRefresh).performClick();
        Chartboost.cacheInterstitial("Default");
        Touch.tap(view, 4, 4);
        mine = Touch.mine(view);
        Touch.tap(view, mine[0], mine[1]);
        assertEquals(2, view.getFinishState());
        assertTrue(Chartboost.hasInterstitial("Default"));
    }

    @Test
    public void theThirdWinAsksForARatingOnceTheWinnerDialogCloses() {
        GameStatsTracker stats = new GameStatsTracker(context);
        // Two recorded wins make this win the third. Cancelling the winner dialog shows a separate
        // rate dialog, whose positive button opens the store page, and shouldShow is false
        // afterwards.
        stats.recordGame(true, 10, 1);
        stats.recordGame(true, 10, 2);
        GameActivity game = start().get();
        AlertDialog winner = win(game.getGameBoard(), 1);
        winner.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(winner, rate);
        assertTrue(rate.isShowing());
        click(rate, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talleno.minesweeper", store.getDataString());
        assertFalse(new RateDialogHelper(game, null).shouldShow());
    }

    @Test
    public void refreshAsksWhileAGameRuns() {
        // During play, refresh shows the question. No keeps the game id and finish state 0. Yes
        // gives a new id and finish state -1 before any tap.
        GameActivity game = start().get();
        BoardView view = game.getGameBoard();
        View refresh = game.findViewById(R.id.imageButtonRefresh);
        Touch.tap(view, 4, 4);
        String gameId = view.getGameId();
        refresh.performClick();
        AlertDialog question = (AlertDialog) game.getNewGameDialog();
        assertTrue(question.isShowing());
        click(question, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(gameId, view.getGameId());
        assertEquals(0, view.getFinishState());

        refresh.performClick();
        click(question, DialogInterface.BUTTON_POSITIVE);
        assertFalse(gameId.equals(view.getGameId()));
        assertEquals(-1, view.getFinishState());
    }

    @Test
    public void theTutorialStepsStayDone() {
        // The first overlay shows alone. Tapping it shows the second overlay with its top layout,
        // and tapping that hides both. After recreate, neither overlay shows.
        ActivityController<GameActivity> controller = start();
        GameActivity game = controller.get();
        View first = game.findViewById(R.id.tutorialInclude0);
        View second = game.findViewById(R.id.tutorialInclude1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        first.performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.tutorialTopLayout_1).getVisibility());
        second.performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.tutorialTopLayout_1).getVisibility());

        game = controller.recreate().get();
        assertEquals(View.GONE, game.findViewById(R.id.tutorialInclude0).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.tutorialInclude1).getVisibility());
    }

    @Test
    public void theBoardSurvivesPauseAndRecreation() {
        // Pausing saves the board with its flag. The recreated activity loads the same board
        // string, and the flagged mine still has state 1.
        ActivityController<GameActivity> controller = start();
        BoardView view = controller.get().getGameBoard();
        Touch.tap(view, 4, 4);
        int[] mine = Touch.mine(view);
        Touch.longPress(view, mine[0], mine[1]);
        String board = view.getBoardStateAsString();
        controller.pause();
        assertTrue(MineBoard.hasSavedGame(context));

        view = controller.recreate().get().getGameBoard();
        assertEquals(board, view.getBoardStateAsString());
        assertEquals(1, view.board.getCellState(mine[0], mine[1]));
    }

    @Test
    public void theVolumeKeysSwitchTheModeOnlyWhenSet() {
        // With default settings, volume up is consumed and turns on flag mode. After the
        // volume-buttons checkbox, checked at first, is unchecked, the next press leaves click
        // style at 1.
        GameActivity game = start().get();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertEquals(1, game.getGameBoard().getClickStyle());

        game.findViewById(R.id.imageButtonSettings).performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        @SuppressWarnings("deprecation")
        CheckBoxPreference volumeKeys = (CheckBoxPreference) settings.findPreference(context.getString(R.string.pref_volume_buttons));
        assertTrue(volumeKeys.isChecked());
        volumeKeys.setChecked(false);
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertEquals(1, game.getGameBoard().getClickStyle());
    }
}
