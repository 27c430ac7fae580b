/*
 * Holds the full state of one minesweeper game: a grid of cells plus size, mine total, elapsed
 * ticks, finish state and a game ID. The constructor resumes the board stored by SaveState; if
 * that fails, it starts a blank board whose mines are laid out only on the first try_click, away
 * from the clicked cell. Clicks and flags change cell visuals, and check_finish_state then decides
 * a win, while clicking a mine loses at once. Zero-count cells are grouped into labelled regions,
 * so one click can uncover a whole region and its border.
 */
package com.talleno.minesweeper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class BoardClass {

    public static final int VISUAL_DEFAULT = 0;
    public static final int VISUAL_FLAG_BOMB = 1;
    public static final int VISUAL_CLICKED_ON_BOMB = 3;
    public static final int VISUAL_FLAG_BOMB_NOBOMB = 4;
    public static final int VISUAL_NOCLICKED_BOMB = 5;
    public static final int VISUAL_CLICKED_NOBOMB = 6;
    public static final int ACTION_CLICK = 0;
    public static final int ACTION_BOMB = 1;
    public static final int STATE_PLAYING = 0;
    public static final int STATE_WIN = 1;
    public static final int STATE_LOSE = 2;
    public static final int GAME_TYPE_CUSTOM = 0;
    public static final int GAME_TYPE_EASY = 1;
    public static final int GAME_TYPE_MEDIUM = 2;
    public static final int GAME_TYPE_HARD = 3;
    public static final String PREFS_NAME = "com.example.minesweeper.BOARD";
    public static final String PREFS_BOARD_X = "BOARD_X";
    public static final String PREFS_BOARD_Y = "BOARD_Y";
    public static final String PREFS_BOARD_FINISH = "BOARD_FINISH";
    public static final String PREFS_BOARD_MINES = "BOARD_MINES";
    public static final String PREFS_BOARD_VISUAL = "BOARD_VISUAL";
    public static final String PREFS_BOARD_ALL_MINES = "BOARD_GAME_ALL_MINES";
    public static final String PREFS_BOARD_TYPE = "BOARD_GAME_TYPE";
    public static final String PREFS_BOARD_TIME = "BOARD_TIME";
    public static final String PREFS_BOARD_GAME_ID = "BOARD_GAME_ID";
    /**
     * Only stored and returned through its getter and setter; nothing in this class reads it.
     */
    private int ClickStyle = 0;
    /**
     * Holds STATE_PLAYING, STATE_WIN or STATE_LOSE; setBomb and try_click change cells only while
     * it is STATE_PLAYING.
     */
    private int finishState = 0;
    private int maxX = 0;
    private int maxY = 0;
    private int minesCount = 0;
    private int gameTime = 0;
    private int gameType = 1;
    private String gameID;
    /**
     * Set by try_click only when the click visibly changed the board: a mine hit or a newly
     * uncovered cell.
     */
    private boolean allow_beep = false;

    public int getClickStyle() {
        return ClickStyle;
    }

    public void setClickStyle(int clickStyle) {
        ClickStyle = clickStyle;
    }

    private MineClass[][] main_board = null;
    /**
     * Last region label handed out; labels start at 1, so an EMPTY_PLACE_COLOR of 0 means no
     * region.
     */
    private int FILL_COLOR = 0;

    /**
     * Values from a saved game take priority; the arguments are used only when LoadState fails.
     */
    public BoardClass(int new_maxX, int new_maxY, int new_mines, int game_type, Context context) {
        // try load game from pref
        if (!LoadState(context)) {
            // can not load game, generate new
            resetGame(new_maxX, new_maxY, new_mines, game_type);
        }
        // Needed for a loaded board, because saved data holds only mines and visuals; neighbour
        // counts and region labels are rebuilt from the mines.
        generate_neighbours();
        set_empty_place_color();
    }

    public String getGameID() {
        return gameID;
    }

    public int getGameType() {
        return gameType;
    }

    /**
     * Adds one to the elapsed time per call; the count is saved and restored with the board.
     */
    public void Tick() {
        gameTime++;
    }

    public int getTime() {
        return gameTime;
    }

    private int get_new_color() {
        FILL_COLOR++;
        return FILL_COLOR;
    }

    /**
     * Merges two regions by relabelling every zero-count cell that carries label from to label to.
     */
    private void change_color(int from, int to) {
        for (int y = 0; y < maxY; y++) {
            for (int x = 0; x < maxX; x++) {
                if (this.main_board[x][y].NEIGHBOURS == 0 && this.main_board[x][y].EMPTY_PLACE_COLOR == from) {
                    this.main_board[x][y].EMPTY_PLACE_COLOR = to;
                }
            }
        }
    }

    /**
     * A zero-count cell adopts the label of its first already-labelled zero-count neighbour and
     * merges any differently labelled neighbours into that label; with no labelled neighbour it
     * gets a new label. Example: a left neighbour labelled 2 and an upper-right neighbour labelled
     * 5 turn every 5 into 2, and the cell gets 2.
     */
    private int get_color_from_neighbours(int x, int y) {
        int t_x = 0;
        int t_y = 0;
        int one_color = 0;

        for (t_y = -1; t_y < 2; t_y++)
            for (t_x = -1; t_x < 2; t_x++)
                if ((t_x != 0 || t_y != 0))
                    if ((x + t_x) >= 0 && (x + t_x) < maxX)
                        if ((y + t_y) >= 0 && (y + t_y) < maxY)
                            if (this.main_board[x + t_x][y + t_y].NEIGHBOURS == 0 && this.main_board[x + t_x][y + t_y].EMPTY_PLACE_COLOR > 0)
                                if (one_color == 0) {
                                    one_color = this.main_board[x + t_x][y + t_y].EMPTY_PLACE_COLOR;
                                } else if (one_color != this.main_board[x + t_x][y + t_y].EMPTY_PLACE_COLOR) {
                                    change_color(this.main_board[x + t_x][y + t_y].EMPTY_PLACE_COLOR, one_color);
                                }

        if (one_color > 0) {
            return one_color;
        } else {
            return get_new_color();
        }
    }

    /**
     * A single scan, row by row, labels the connected zero-count areas; the merging in
     * get_color_from_neighbours joins parts that meet only later in the scan, such as the two arms
     * of a U shape.
     */
    private void set_empty_place_color() {
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++)
                if (this.main_board[x][y].NEIGHBOURS == 0) {
                    int color = get_color_from_neighbours(x, y);
                    main_board[x][y].EMPTY_PLACE_COLOR = color;
                }
    }

    private void resetGame(int new_maxX, int new_maxY, int new_mines, int game_type) {
        finishState = STATE_PLAYING;
        gameType = game_type;
        gameTime = 0;
        maxX = new_maxX;
        maxY = new_maxY;
        minesCount = new_mines;
        Random r = new Random();
        // A new ID made of the current time and a random int; it is saved with the board, so a
        // resumed game keeps it.
        gameID =  System.currentTimeMillis()+":"+ r.nextInt();

        main_board = new MineClass[maxX][maxY];
        // No mines are placed yet; try_click places them around the first clicked cell, so the
        // first click of a new game cannot hit a mine.
        generate_blank_minefield();
    }

    /**
     * Out-of-range coordinates count as no mine, which lets get_neighbours scan past the board
     * edge without checks.
     */
    public boolean isMine(int x, int y) {
        if (x >= 0 && x < maxX && y >= 0 && y < maxY)
            return this.main_board[x][y].MINE;
        else
            return false;
    }

    public int getSizeX() {
        return this.maxX;
    }

    public int getSizeY() {
        return this.maxY;
    }

    public int getMines() {
        return this.minesCount;
    }

    private void generate_blank_minefield() {

        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++)
                main_board[x][y] = new MineClass();

        generate_neighbours();
        set_empty_place_color();
    }

    /**
     * Places mines on distinct random cells, retrying until it draws a cell that is neither mined
     * nor the clicked cell; minesCount must be below maxX*maxY, or the retry loop never ends.
     */
    private void generate_minefield(int clickedX, int clickedY) {

        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++)
                main_board[x][y] = new MineClass();

        Random r = new Random();
        int tmp_x = 0;
        int tmp_y = 0;
        for (int i = 0; i < minesCount; i++) {
            do {
                tmp_x = r.nextInt(maxX);
                tmp_y = r.nextInt(maxY);
            } while (main_board[tmp_x][tmp_y].MINE || (clickedX == tmp_x && clickedY == tmp_y));
            main_board[tmp_x][tmp_y].MINE = true;
        }

        generate_neighbours();

        set_empty_place_color();
    }

    private void generate_neighbours() {
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++) {
                main_board[x][y].NEIGHBOURS = get_neighbours(x, y);
            }
    }

    private int numberOfSetFlags() {
        int flags = 0;
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++)
                if (main_board[x][y].VISUAL == VISUAL_FLAG_BOMB) flags++;
        return flags;
    }

    /**
     * Removes an existing flag, or places one on a cell whose visual is at most 2, which rules out
     * uncovered cells. Placing stops at minesCount flags: with 10 mines and 10 flags, an eleventh
     * returns false. The result tells whether anything changed.
     */
    public boolean setBomb(int x, int y) {
        boolean ret_value = true;
        if (x >= 0 && x < maxX && y >= 0 && y < maxY) {
            if (finishState == STATE_PLAYING) {

                if (main_board[x][y].VISUAL == VISUAL_FLAG_BOMB) {
                    main_board[x][y].VISUAL = VISUAL_DEFAULT;
                } else if (main_board[x][y].VISUAL <= 2 && numberOfSetFlags() < minesCount) {
                    main_board[x][y].VISUAL = VISUAL_FLAG_BOMB;
                    // A flag can end the game, because check_finish_state also declares a win once
                    // every mine is flagged.
                    check_finish_state();
                } else {
                    ret_value = false;
                }
            } else {
                ret_value = false;
            }
        } else {
            ret_value = false;
        }
        return ret_value;
    }

    /**
     * Reports whether the last try_click changed something worth a beep; it is cleared at the
     * start of every try_click.
     */
    public boolean get_sound_permission() {
        return allow_beep;
    }

    int getNumberOfMinesOnMinefieldForRestartPurpose(){
        int ret_value = 0;
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++)
                if(main_board[x][y].MINE) ret_value++;
        return ret_value;
    }

    public void try_click(int x, int y) {
        allow_beep = false;
        if (x >= 0 && x < maxX && y >= 0 && y < maxY) {
            // While no mine is on the board, as on a new game, this click lays out the mines
            // around the clicked cell.
            if(getNumberOfMinesOnMinefieldForRestartPurpose()<=0)
                generate_minefield(x,y);
            if (finishState == STATE_PLAYING)
                if (main_board[x][y].VISUAL != VISUAL_FLAG_BOMB) {
                    if (isMine(x, y)) {
                        main_board[x][y].VISUAL = VISUAL_CLICKED_ON_BOMB;
                        finishState = STATE_LOSE;
                        fill_all_bombs();
                        allow_beep = true;

                    } else {
                        // Clicking an already uncovered cell changes nothing and gives no beep,
                        // though the finish check below still runs.
                        if (main_board[x][y].VISUAL != VISUAL_CLICKED_NOBOMB) {
                            main_board[x][y].VISUAL = VISUAL_CLICKED_NOBOMB;
                            allow_beep = true;

                            // A zero-count cell opens its whole labelled region together with the
                            // numbered cells around it.
                            if (getNeigbours(x, y) == 0) {
                                fill_zero_place(main_board[x][y].EMPTY_PLACE_COLOR);
                            }
                        }
                        check_finish_state();
                    }
                }
        }
    }

    /**
     * Declares a win when every non-mine cell is uncovered or when flags sit on all minesCount
     * mines. Example: a 9x9 board with 10 mines is won at 71 uncovered cells.
     */
    private void check_finish_state() {
        int clicked_no_bomb = 0;
        int flaged_bomb = 0;
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++) {
                if (main_board[x][y].VISUAL == VISUAL_CLICKED_NOBOMB) clicked_no_bomb++;
                if (main_board[x][y].VISUAL == VISUAL_FLAG_BOMB && main_board[x][y].MINE)
                    flaged_bomb++;
            }

        if (clicked_no_bomb == (maxX * maxY - minesCount) || flaged_bomb == minesCount) {
            finishState = STATE_WIN;
            fill_all_win();
        }
    }

    public int getFinishState() {
        return finishState;
    }

    /**
     * After a loss, untouched mines become VISUAL_NOCLICKED_BOMB and flags on safe cells become
     * VISUAL_FLAG_BOMB_NOBOMB; the clicked mine keeps VISUAL_CLICKED_ON_BOMB.
     */
    public void fill_all_bombs() {
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++) {
                if (main_board[x][y].MINE) {
                    if (main_board[x][y].VISUAL == VISUAL_DEFAULT) {
                        main_board[x][y].VISUAL = VISUAL_NOCLICKED_BOMB;
                    }
                } else {
                    if (main_board[x][y].VISUAL == VISUAL_FLAG_BOMB)
                        main_board[x][y].VISUAL = VISUAL_FLAG_BOMB_NOBOMB;
                }
            }
    }

    /**
     * After a win, every mine is shown flagged, whatever its visual was before.
     */
    public void fill_all_win() {
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++) {
                if (main_board[x][y].MINE) {
                    main_board[x][y].VISUAL = VISUAL_FLAG_BOMB;
                }
            }

    }

    /**
     * Mine counter for display: mines minus flags, never below 0, and 0 once the game has ended.
     */
    public int getUnmarkedBoombs() {
        if (finishState == STATE_PLAYING) {
            int ret_value = 0;
            for (int y = 0; y < maxY; y++)
                for (int x = 0; x < maxX; x++)
                    if (main_board[x][y].VISUAL == VISUAL_FLAG_BOMB) ret_value++;

            return Math.max(0, minesCount - ret_value);
        } else {
            return 0;
        }
    }

    /**
     * True if any of the eight surrounding cells carries the label; the cell itself is not
     * checked.
     */
    private boolean is_neighbour_with_color(int color, int x, int y) {
        int t_x = 0;
        int t_y = 0;
        for (t_y = -1; t_y < 2; t_y++)
            for (t_x = -1; t_x < 2; t_x++)
                if ((t_x != 0 || t_y != 0))
                    if ((x + t_x) >= 0 && (x + t_x) < maxX)
                        if ((y + t_y) >= 0 && (y + t_y) < maxY)
                            if (main_board[x + t_x][y + t_y].EMPTY_PLACE_COLOR == color)
                                return true;
        return false;
    }

    /**
     * Uncovers each non-mine cell that touches a cell of the given region. Region cells touch each
     * other and the numbered border touches them, so both open, including flagged safe cells. A
     * one-cell region is already uncovered, so only its ring opens.
     */
    private void fill_zero_place(int color) {

        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++)
                if (!main_board[x][y].MINE && main_board[x][y].VISUAL != VISUAL_CLICKED_NOBOMB)
                    if (is_neighbour_with_color(color, x, y))
                        main_board[x][y].VISUAL = VISUAL_CLICKED_NOBOMB;

    }

    public int getVisual(int x, int y) {
        if (x >= 0 && x < maxX && y >= 0 && y < maxY)
            return this.main_board[x][y].VISUAL;
        else
            return VISUAL_DEFAULT;
    }

    /**
     * Out-of-range coordinates give 0, the same value as an empty cell.
     */
    public int getNeigbours(int x, int y) {
        if (x >= 0 && x < maxX && y >= 0 && y < maxY)
            return this.main_board[x][y].NEIGHBOURS;
        else
            return 0;
    }

    /**
     * Counts mines in the 3x3 block including the cell itself, so a mine counts at least 1 and a
     * count of 0 always marks a cell without a mine. Example: a mine with two mined neighbours
     * gets 3.
     */
    private int get_neighbours(int x, int y) {
        int x_plus = 0;
        int y_plus = 0;
        int tmp_out = 0;
        for (y_plus = -1; y_plus < 2; y_plus++)
            for (x_plus = -1; x_plus < 2; x_plus++) {
                tmp_out += isMine(x + x_plus, y + y_plus) ? 1 : 0;
            }

        return tmp_out;
    }


    /**
     * Writes cells row by row, with x changing fastest, as semicolon-terminated tokens such as
     * "6;0;1;" for visuals and "true;false;false;" for mines; counts and labels are not stored.
     * commit writes before returning.
     */
    public void SaveState(Context context) {
        SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = storage.edit();
        editor.putInt(PREFS_BOARD_X, maxX);
        editor.putInt(PREFS_BOARD_Y, maxY);
        editor.putInt(PREFS_BOARD_ALL_MINES, minesCount);
        editor.putInt(PREFS_BOARD_TYPE, gameType);
        String visualArrayString = "";
        String minesArrayString = "";
        for (int y = 0; y < maxY; y++)
            for (int x = 0; x < maxX; x++) {
                visualArrayString += main_board[x][y].VISUAL + ";";
                minesArrayString += main_board[x][y].MINE + ";";
            }

        editor.putString(PREFS_BOARD_MINES, minesArrayString);
        editor.putString(PREFS_BOARD_VISUAL, visualArrayString);
        editor.putInt(PREFS_BOARD_FINISH, finishState);
        editor.putInt(PREFS_BOARD_TIME, gameTime);
        editor.putString(PREFS_BOARD_GAME_ID,gameID);

        editor.commit();
    }


    /**
     * Rebuilds the grid from the saved tokens; missing or malformed data, or any parse error,
     * returns false, and the constructor then starts a new game. Unlike readyToLoadState, this
     * also accepts a finished game.
     */
    private boolean LoadState(Context context) {
        if (context == null) return false;

        try {
            SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, 0);
            maxX = storage.getInt(PREFS_BOARD_X, 0);
            maxY = storage.getInt(PREFS_BOARD_Y, 0);
            minesCount = storage.getInt(PREFS_BOARD_ALL_MINES, 0);
            gameType = storage.getInt(PREFS_BOARD_TYPE, GAME_TYPE_EASY);
            String minesArrayString = storage.getString(PREFS_BOARD_MINES, "");
            String visualArrayString = storage.getString(PREFS_BOARD_VISUAL, "");
            finishState = storage.getInt(PREFS_BOARD_FINISH, 0);
            gameTime = storage.getInt(PREFS_BOARD_TIME, 0);
            gameID = storage.getString(PREFS_BOARD_GAME_ID, "");

            // split drops the trailing empty token, so "0;6;" gives two entries, which is what the
            // cell-count check below needs; a 9x9 board needs 81 tokens in each string.
            String[] tmpMinesArray = minesArrayString.split("\\;");
            String[] tmpVisualArray = visualArrayString.split("\\;");

            if (maxX < 0 || maxY <= 0 || minesCount <= 0 || !(tmpMinesArray.length == maxX * maxY && tmpVisualArray.length == maxX * maxY)) {
                return false;
            } else {
                int tmpPointer = 0;
                main_board = new MineClass[maxX][maxY];
                for (int y = 0; y < maxY; y++)
                    for (int x = 0; x < maxX; x++) {
                        main_board[x][y] = new MineClass();
                        main_board[x][y].VISUAL = Integer.parseInt(tmpVisualArray[tmpPointer]);
                        main_board[x][y].MINE = Boolean.parseBoolean(tmpMinesArray[tmpPointer]);
                        tmpPointer++;
                    }
                return true;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * True only for a valid saved game still in play with at least one cell off its default
     * visual, so an untouched or finished board is not offered for resuming.
     */
    public static boolean readyToLoadState(Context context) {
        try {
            SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, 0);
            int maxX = storage.getInt(PREFS_BOARD_X, 0);
            int maxY = storage.getInt(PREFS_BOARD_Y, 0);
            int minesCount = storage.getInt(PREFS_BOARD_ALL_MINES, 0);
            String minesArrayString = storage.getString(PREFS_BOARD_MINES, "");
            String visualArrayString = storage.getString(PREFS_BOARD_VISUAL, "");
            int finishState = storage.getInt(PREFS_BOARD_FINISH, 0);

            String[] tmpMinesArray = minesArrayString.split("\\;");
            String[] tmpVisualArray = visualArrayString.split("\\;");

            if (maxX < 0 || maxY <= 0 || minesCount <= 0 || !(tmpMinesArray.length == maxX * maxY && tmpVisualArray.length == maxX * maxY) || finishState != 0) {
                return false;
            } else {
                for (int i = 0; i < maxX * maxY; i++) {
                    if (Integer.parseInt(tmpVisualArray[i]) != 0)
                        return true;
                }

                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Removes every key in the board preferences file, so the next constructor starts a new game.
     */
    public static void deleteState(Context context) {
        SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = storage.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Per-cell state: VISUAL holds a VISUAL_* code, NEIGHBOURS the 3x3 mine count including the
     * cell, and EMPTY_PLACE_COLOR the region label of a zero-count cell.
     */
    private class MineClass {
        public int VISUAL = 0;
        public boolean MINE = false;
        public int NEIGHBOURS = 0;
        public int EMPTY_PLACE_COLOR = 0;
    }
}
