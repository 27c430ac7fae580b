/*
 * Robolectric tests that start MenuActivity, click its buttons by their visible text, and follow
 * the started intents into GameActivity, CustomGameDialogActivity and ScoresActivity. Score and
 * history pages are ScoresActivity fragments told apart by their TYPE argument. Rows are read as
 * the text of one view in each attached RecyclerView child. HistoryImageLoader's background
 * drawing is checked through its private executor.
 */
package com.talleno.minesweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleno.minesweeper.app.GameActivity;
import com.talleno.minesweeper.app.GameResult;
import com.talleno.minesweeper.app.HistoryDatabase;
import com.talleno.minesweeper.app.HistoryImageLoader;
import com.talleno.minesweeper.app.MenuActivity;
import com.talleno.minesweeper.app.ScoreDatabase;
import com.talleno.minesweeper.app.ScoresActivity;
import com.talleno.minesweeper.app.UserDB;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher and the screens it opens: games, the custom game, best scores and history. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** @return what the launcher's button with this text starts. */
    private Intent choose(int text) {
        // Clicks each child of the first view under the content root whose text equals the given
        // string, and returns the next started intent, or null when none was started.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(context.getString(text))) {
                buttons.getChildAt(i).performClick();
            }
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    private void saveBoardInProgress() {
        // Leaves a saved 6 by 7 game of type 0 with one cell opened, so that a saved game exists
        // when the launcher runs.
        MineBoard board = new MineBoard(6, 7, 5, 0, context);
        board.reveal(0, 0);
        board.save(context);
    }

    private static BoardView open(Intent game) {
        return Robolectric.buildActivity(GameActivity.class, game).setup().get().getGameBoard();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(ScoresActivity screen, int type) {
        // Finds the page whose fragment carries the given TYPE argument. A missing page fails the
        // test.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("TYPE") == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for type " + type);
    }

    private static String[] column(View page, int list, int text) {
        // Reads one text view from each child of the list, and a RecyclerView has children only
        // for rows it has laid out.
        RecyclerView rows = page.findViewById(list);
        String[] texts = new String[rows.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) rows.getChildAt(i).findViewById(text)).getText().toString();
        }
        return texts;
    }

    @Test
    public void theLauncherOpensAGameOfEachSize() {
        // Each entry holds the button text, width, height, mines and game type. A saved game
        // exists before every choice, yet the opened board has the chosen values.
        int[][] games = {{R.string.Beginner, 9, 9, 10, 1}, {R.string.Intermediate, 16, 16, 40, 2}, {R.string.Expert, 16, 30, 99, 3}};
        for (int[] game : games) {
            saveBoardInProgress();
            BoardView view = open(choose(game[0]));
            assertEquals(game[1], view.board.getWidth());
            assertEquals(game[2], view.board.getHeight());
            assertEquals(game[3], view.getMines());
            assertEquals(game[4], view.getGameType());
        }
    }

    @Test
    public void theCustomGameRefusesBadInputRemembersGoodInputAndOpensThatGame() {
        saveBoardInProgress();
        // Choosing Custom drops the saved game.
        Intent open = choose(R.string.Custom);
        assertFalse(MineBoard.hasSavedGame(context));
        CustomGameDialogActivity custom = Robolectric.buildActivity(CustomGameDialogActivity.class, open).setup().get();
        // Each row holds width, height, mines and the expected toast. A width that is not a number
        // gets the same message as one that is too small. Only the last row passes, with no toast,
        // and it starts exactly one game.
        String[][] inputs = {
                {"x", "10", "10", "Number is too small"},
                {"10", "10", "0", "You should put more mines"},
                {"5", "10", "10", "Width too small"},
                {"10", "5", "10", "Height too small"},
                {"6", "6", "36", "Too much mines"},
                {"12", "8", "20", null}};
        int[] fields = {R.id.editTextWidth, R.id.editTextHeight, R.id.editTextMines};
        for (String[] input : inputs) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) custom.findViewById(fields[i])).setText(input[i]);
            }
            ShadowToast.reset();
            custom.findViewById(R.id.buttonPlay).performClick();
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        Intent game = shadowOf(custom).getNextStartedActivity();
        assertNull(shadowOf(custom).getNextStartedActivity());

        // A new dialog fills in the last accepted values. The game it started is 12 by 8 with 20
        // mines and type 0.
        custom = Robolectric.buildActivity(CustomGameDialogActivity.class, open).setup().get();
        assertEquals("12", ((EditText) custom.findViewById(R.id.editTextWidth)).getText().toString());
        assertEquals("20", ((EditText) custom.findViewById(R.id.editTextMines)).getText().toString());
        BoardView view = open(game);
        assertEquals(12, view.board.getWidth());
        assertEquals(8, view.board.getHeight());
        assertEquals(20, view.getMines());
        assertEquals(0, view.getGameType());
    }

    @Test
    public void bestScoresListBestFirstDeleteWithUndoAndShowTheEmptyView() {
        // The store holds three beginner scores and one expert score. The beginner page lists them
        // fastest first with ranks 1 to 3. Removing the item animator lets rows change as soon as
        // the looper idles.
        ScoreDatabase scores = new ScoreDatabase(context);
        scores.insertScore(new UserDB("Bea", 50, 1));
        scores.insertScore(new UserDB("Al", 30, 1));
        scores.insertScore(new UserDB("Cy", 70, 1));
        scores.insertScore(new UserDB("Di", 20, 3));
        ScoresActivity screen = Robolectric.buildActivity(ScoresActivity.class, choose(R.string.Best_scores)).setup().get();
        idle();
        View beginner = page(screen, 1);
        ((RecyclerView) beginner.findViewById(R.id.recyclerViewWinners)).setItemAnimator(null);
        assertArrayEquals(new String[] {"Al", "Bea", "Cy"}, column(beginner, R.id.recyclerViewWinners, R.id.textViewName));
        assertArrayEquals(new String[] {"1", "2", "3"}, column(beginner, R.id.recyclerViewWinners, R.id.textViewRank));
        assertArrayEquals(new String[] {"30", "50", "70"}, column(beginner, R.id.recyclerViewWinners, R.id.textViewTime));

        ((RecyclerView) beginner.findViewById(R.id.recyclerViewWinners)).getChildAt(0).findViewById(R.id.imageButtonDelete).performClick();
        // Delete drops Al from the list while the database still holds three scores, and the
        // snackbar action brings Al back. The empty view shows only on the intermediate page,
        // which has no scores.
        idle();
        assertArrayEquals(new String[] {"Bea", "Cy"}, column(beginner, R.id.recyclerViewWinners, R.id.textViewName));
        assertEquals(3, scores.getAllScores().size());
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertArrayEquals(new String[] {"Al", "Bea", "Cy"}, column(beginner, R.id.recyclerViewWinners, R.id.textViewName));
        assertEquals(View.GONE, beginner.findViewById(R.id.layoutEmptyWinnerList).getVisibility());
        assertEquals(View.VISIBLE, page(screen, 2).findViewById(R.id.layoutEmptyWinnerList).getVisibility());
    }

    @Test
    public void historyListsWonAndLostGamesWithAThumbnailOfTheWonOnes() throws Exception {
        // A 9 by 9 board, with one cell opened and then all shown, is encoded as the screenshot.
        // The beginner page lists only its two games: the win at 42 seconds, then the loss.
        MineBoard.clearSave(context);
        MineBoard board = new MineBoard(9, 9, 10, 1, context);
        board.reveal(4, 4);
        board.showAllCells();
        HistoryDatabase history = new HistoryDatabase(context);
        history.saveGame(new GameResult(true, 42, 1, 1000L, board.encode()));
        history.saveGame(new GameResult(false, 7, 1, 2000L, ""));
        history.saveGame(new GameResult(true, 9, 2, 3000L, board.encode()));
        ScoresActivity screen = Robolectric.buildActivity(ScoresActivity.class, choose(R.string.History)).setup().get();
        idle();
        View beginner = page(screen, 1);
        assertArrayEquals(new String[] {"Won Your time: 42 s", "Lost Your time: 7 s"},
                column(beginner, R.id.recyclerViewFavourite, R.id.textViewResult));
        assertEquals(View.GONE, beginner.findViewById(R.id.layoutEmptyFavList).getVisibility());

        RecyclerView rows = beginner.findViewById(R.id.recyclerViewFavourite);
        ImageView won = rows.getChildAt(0).findViewById(R.id.imageViewThumbnail);
        // The thumbnail arrives later. The test polls up to 100 times, 50 ms apart with looper
        // idles, until the 9 * 24 + 30 = 246 pixel wide picture is set. The lost row has no image.
        for (int i = 0; i < 100 && !isBoardPicture(won.getDrawable()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(9 * 24 + 30, ((BitmapDrawable) won.getDrawable()).getBitmap().getWidth());
        assertNull(((ImageView) rows.getChildAt(1).findViewById(R.id.imageViewThumbnail)).getDrawable());

        // the loader draws in the background and hands the picture to the UI thread
        HistoryImageLoader loader = new HistoryImageLoader();
        ImageView thumbnail = new ImageView(context);
        loader.loadThumbnail(history.loadGames(1)[0], thumbnail);
        // Shutting down the loader's private executor and waiting lets the background drawing
        // finish, but the picture reaches the view only when the main looper runs.
        ExecutorService worker = (ExecutorService) field(loader, "executor");
        worker.shutdown();
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
        assertFalse("the picture is set outside the UI thread", isBoardPicture(thumbnail.getDrawable()));
        idle();
        assertTrue(isBoardPicture(thumbnail.getDrawable()));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared by the object's own class, and setAccessible
        // allows reading a private one.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * A board picture is recognized by its width: 246 pixels for nine columns.
     */
    private static boolean isBoardPicture(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 9 * 24 + 30;
    }
}
