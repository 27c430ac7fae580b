/*
 * Tests MineBoard's flag, win, loss, save and encoding rules by writing a saved board into the
 * app's shared preferences, so the constructor restores it rather than starting from its
 * arguments. Each test then drives the board with toggleFlag and reveal and checks getState and
 * getCellState; the last one also hands the encoded board to BoardRenderer.
 */
package com.talleno.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.talleno.minesweeper.app.BoardRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MineBoard's rules, on boards whose mines stand where a test puts them. */
@RunWith(RobolectricTestRunner.class)
public class MineBoardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** @return a game in progress, restored from a saved board: '*' a mine, '.' none, 'F' a flag on a safe cell. */
    private MineBoard board(String... rows) {
        StringBuilder mines = new StringBuilder();
        StringBuilder visual = new StringBuilder();
        int count = 0;
        for (String row : rows) {
            for (char cell : row.toCharArray()) {
                // Both strings list cells row by row, each followed by ';': mines holds true or
                // false, visual 1 for a flag and 0 otherwise.
                mines.append(cell == '*').append(';');
                visual.append(cell == 'F' ? 1 : 0).append(';');
                count += cell == '*' ? 1 : 0;
            }
        }
        context.getSharedPreferences("com.talleno.minesweeper.BOARD", Context.MODE_PRIVATE).edit()
                .putInt("BOARD_X", rows[0].length()).putInt("BOARD_Y", rows.length)
                .putInt("BOARD_GAME_ALL_MINES", count).putInt("BOARD_GAME_TYPE", 1)
                .putString("BOARD_MINES", mines.toString()).putString("BOARD_VISUAL", visual.toString())
                .putInt("BOARD_FINISH", 0).commit();
        // With a save present these arguments are not what the board uses: later a 16-by-30
        // request restores as width 9.
        return new MineBoard(9, 9, 10, 1, context);
    }

    @Test
    public void flagsNeedAStartedGameAndStopAtTheMineCount() {
        MineBoard fresh = new MineBoard(9, 9, 10, 1, context);
        assertFalse(fresh.toggleFlag(0, 0));

        MineBoard board = board(
                "*....",
                ".....",
                "....*");
        assertTrue(board.toggleFlag(1, 1));
        assertTrue(board.toggleFlag(2, 2));
        // Two mines allow two flags, so a third is refused and the count left reaches 0.
        assertFalse(board.toggleFlag(3, 1));
        assertEquals(0, board.getMinesLeft());
        assertTrue(board.toggleFlag(1, 1));
        assertEquals(0, board.getCellState(1, 1));
        assertFalse(board.toggleFlag(7, 1));
        board.reveal(1, 1);
        // Once (1, 1) is revealed it can no longer take a flag.
        assertFalse(board.toggleFlag(1, 1));
    }

    @Test
    public void flaggingEveryMineWins() {
        MineBoard board = board(
                "*....",
                ".....",
                "....*");
        assertTrue(board.toggleFlag(0, 0));
        assertEquals(0, board.getState());
        assertTrue(board.toggleFlag(4, 2));
        // The win comes as the second mine is flagged, with no safe cell revealed; state 0 is
        // play, 1 a win.
        assertEquals(1, board.getState());
        assertEquals(6, board.getCellState(2, 1));
        assertEquals(0, board.getMinesLeft());
    }

    @Test
    public void aLossShowsTheMinesAndTheWrongFlags() {
        MineBoard board = board(
                "*F...",
                ".....",
                "....*");
        board.reveal(4, 2);
        assertEquals(2, board.getState());
        // State 2 is a loss; cells then show 3 for the exploded mine, 5 for the other mine and 4
        // for the flag on a safe cell, while an untouched safe cell stays 0.
        assertEquals(3, board.getCellState(4, 2));
        assertEquals(5, board.getCellState(0, 0));
        assertEquals(4, board.getCellState(1, 0));
        assertEquals(0, board.getCellState(3, 1));
        board.reveal(3, 1);
        assertEquals(0, board.getCellState(3, 1));
    }

    @Test
    public void aStartedGameIsSavedRestoredAndCleared() {
        MineBoard.clearSave(context);
        MineBoard board = new MineBoard(9, 9, 10, 2, context);
        board.save(context);
        assertFalse(MineBoard.hasSavedGame(context));

        board.reveal(4, 4);
        board.incrementTime();
        board.save(context);
        assertTrue(MineBoard.hasSavedGame(context));
        // The saved 9-wide board of type 2 overrides these arguments.
        MineBoard restored = new MineBoard(16, 30, 99, 3, context);
        assertEquals(9, restored.getWidth());
        assertEquals(2, restored.getGameType());
        assertEquals(1, restored.getTime());
        assertEquals(board.getGameId(), restored.getGameId());
        assertEquals(board.encode(), restored.encode());

        MineBoard.clearSave(context);
        assertFalse(MineBoard.hasSavedGame(context));
        assertEquals(30, new MineBoard(16, 30, 99, 3, context).getHeight());
    }

    @Test
    public void theEncodedBoardIsWhatBoardRendererDecodes() {
        MineBoard board = board(
                "*F..",
                "....",
                "...*");
        // Worked example: (0, 2) has no mine around, so the reveal spreads and opens six cells,
        // row 1 as 2, 2, 2 (one mine each) and row 2 as 1, 1, 2; revealing the mine at (0, 0) then
        // loses the game.
        board.reveal(0, 2);
        board.reveal(0, 0);
        String code = board.encode();
        assertEquals(6, code.length());
        // BoardRenderer: a cell a nibble, 1 to 9 a revealed cell with 0 to 8 mines around,
        // 10 hidden, 13 the exploded mine, 14 a wrong flag, 15 a mine shown at the end
        int[] expected = {
                13, 14, 10, 10,
                2, 2, 2, 10,
                1, 1, 2, 15};
        for (int i = 0; i < expected.length; i++) {
            // Even indices read a character's high nibble, odd ones its low nibble.
            int cell = i % 2 == 0 ? code.charAt(i / 2) >> 4 : code.charAt(i / 2) & 0x0F;
            assertEquals("cell " + i, expected[i], cell);
        }
        Bitmap picture = new BoardRenderer(code, context, 4, 3, 12).renderBoard(false);
        // 24 pixels a cell plus 15 on each side, the margins Touch.point also adds, gives 126; the
        // height adds 35 more.
        assertEquals(4 * 24 + 30, picture.getWidth());
        assertEquals(3 * 24 + 30 + 35, picture.getHeight());
    }
}
