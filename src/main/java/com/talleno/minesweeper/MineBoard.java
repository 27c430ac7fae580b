/*
 * Holds a minesweeper grid and its rules, with cells stored as cells[x][y]. Mines are placed on
 * the first reveal while the board holds none, keeping the tapped cell (and, when there is room,
 * its neighbors) free. Each reveal or flag then updates cell visual states and the game state.
 * Zero-count cells are grouped into connected region ids, which reveal uses to open a whole blank
 * area plus its numbered border in one pass. The board is saved to and restored from a private
 * SharedPreferences file as semicolon-separated strings, and encode() packs cell codes two per
 * char.
 */
package com.talleno.minesweeper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class MineBoard {
    private int clickStyle =0;
    private int state = -1; //state of game  -1=ready, 0=in progress, 1-win ,2- loose
    private int width=0;
    private int height=0;
    private int mineCount=0;
    private int time=0; //time that player played
    private int gameType = 1; //easy, medium, hard
    /**
     * Set by reveal when some cell's state changed; reset at the start of every reveal call.
     */
    private boolean changed = false;
    /**
     * Built in setup from the current time and a random int, or read back by restore.
     */
    private String gameId;

    public int getClickStyle() {
		return clickStyle;
	}

	public void setClickStyle(int clickStyle) {
		this.clickStyle = clickStyle;
	}

	public String getGameId() {
		return gameId;
	}

	public int getGameType() {
		return gameType;
	}

	public void incrementTime(){
        time++;
    }
    public int getTime(){
        return time;
    }

    /**
     * Last region id handed out; ids start at 1, so region 0 means unlabeled.
     */
    private int idCounter;

    private int nextId() {
        return ++idCounter;
    }

    //one cell class in minesweeper game
    private class MineClass{
        public int state = 0;//visual state of cell (0 -unrevealed,1-flagged,2-question mark,3-revealed mine which exploded, 4-flagged mine + reveal all mines - wrong flag, 5- revealed unflagged mine on game over state, 6- revealed cell)
        public boolean mine = false;//has mine or not
        public int adjacentMines = 0;//count of mines around cell 0-8
        public int region = 0;//id of connected area of cells without adjacent mines
    }
    private MineClass[][] cells = null;

    /**
     * Merges two regions: every zero-count cell labeled oldRegion takes newRegion. Each merge
     * scans the whole grid.
     */
    private void renameRegion(int oldRegion , int newRegion) {
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                if ((cells[x][y].adjacentMines==0) && (cells[x][y].region == oldRegion))
                    cells[x][y].region = newRegion;
            }
        }
    }

    /**
     * Chooses the region for zero-count cell (x,y) from its eight neighbors that are zero-count
     * and already carry an id. The first such id is taken and any other id found is merged into
     * it; with none found, a fresh id is issued. E.g. (0,0) gets id 1 and (1,0) then sees 1 and
     * joins it; a cell touching regions 1 and 2 renames 2 to 1.
     */
    private int labelRegion(int x, int y) {
        final int noRegion = 0;
        int foundRegion = noRegion;
        for (int posY = -1; posY<2; posY++) {
            for (int posX = -1; posX<2; posX++) {
                if ((posY==0)&&(posX==0))
                    continue;//this is not neighbor is start cell
                int newX = x + posX ,newY = y + posY;
                if ((newX>=0) && (newX <this.width)) {
                    if ((newY>=0) && (newY <this.height)) {//check if neighbor is in connectivity area
                        if ((cells[newX][newY].adjacentMines==0) && (cells[newX][newY].region>noRegion)) {//no adjacent mines and some region is filled
                            if (foundRegion == noRegion) {
                                foundRegion = cells[newX][newY].region;
                            } else if (foundRegion!=cells[newX][newY].region) {
                                renameRegion(cells[newX][newY].region, foundRegion);
                            }
                        }
                    }
                }
            }
         }

         if (foundRegion>noRegion)
             return foundRegion;
         return nextId();
    }
    /**
     * Labels zero-count cells in row-major order; it reads adjacentMines, so updateNeighborCounts
     * must run first. Numbered cells are not labeled here.
     */
    private void computeRegions() {
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                if (this.cells[x][y].adjacentMines==0) {
                    int id = labelRegion(x, y);
                    this.cells[x][y].region = id;
                }
            }
        }

    }


    //c'tor
    public MineBoard(int width, int height, int minecount, int gameType, Context context) {
        // A saved game that restore accepts wins over the arguments, which are then ignored.
        // Counts and regions are rebuilt afterwards because restore loads only mine flags and
        // visual states.
        if (!restore(context)) {
            setup(width, height, minecount, gameType);
        }
        updateNeighborCounts();
        computeRegions();
    }

    /**
     * Starts a fresh, mine-free board in ready state -1; mines come later from placeMines.
     */
    private void setup(int width, int height, int minecount, int gameType) {
        this.state = -1;
        this.gameType = gameType;
        this.time = 0;

        this.width =width;
        this.height = height;
        this.mineCount = minecount;

        Random random = new Random();

        this.gameId = System.currentTimeMillis() + ":" + random.nextInt();

        cells = new MineClass[this.width][this.height];         //grid with proper width and height
        createGrid();
    }

    /**
     * Out-of-range coordinates count as no mine, which lets countAdjacentMines probe past the
     * edges.
     */
    public boolean isMine(int x, int y) {
    	if (x < 0 || x >= width || y < 0 || y >= height) {
    		return false;
    	}
         return cells[x][y].mine;    //retuns true if one certain cell is mine
    }

    public int getWidth(){
         return this.width;    //get width of board
         }

    public int getHeight(){
         return this.height;    //get height of board
         }

    public int getMineCount(){
         return this.mineCount;    //get number of mines on board - in number of mines
         }


    /**
     * Fills the grid with blank cells, so before the first reveal every count is 0.
     */
    private void createGrid() {
         for(int i=0; i < height; i++)
         for(int j=0; j < width; j++)
         {
            cells[j][i] = new MineClass();//(x,y])
         }
         this.updateNeighborCounts();
         this.computeRegions();
    }

    /**
     * Clears the grid, then places mineCount mines by rejection sampling around the first tapped
     * cell (x,y). When mineCount is below cells minus 10, the whole 3x3 block around (x,y) stays
     * clear: a 9x9 board with 10 mines (10 < 71) excludes up to nine cells. On denser boards only
     * (x,y) itself is excluded. Ends by setting state 0.
     */
    private void placeMines(int x, int y) {
        for(int i=0; i < this.height; i++)
            for(int j=0; j < this.width; j++)  {
                cells[j][i] = new MineClass();//(x,y])
            }

        // Total number of cells, not a count of mines.
        int countMines = this.width*this.height;
        Random r = new Random();
        for (int i =0; i<this.mineCount;i++) {
            while (true) {
                // Redraws until it hits a cell that holds no mine and is allowed by the rules
                // below.
                int MineX = r.nextInt(this.width), MineY = r.nextInt(this.height);
                if (cells[MineX][MineY].mine == true)
                    continue;
                if ((this.mineCount < countMines - 10) &&
                        (Math.abs(x - MineX) < 2) && (Math.abs(y - MineY) < 2))
                    continue;//keep the first revealed cell and its neighbors free of mines
                if ((this.mineCount >= countMines - 10) &&
                        ((x == MineX) && (y == MineY)))
                    continue;//on crowded boards keep only the first revealed cell free
                //place mine
                cells[MineX][MineY].mine = true;
                break;
            }
        }
        // Counts and regions must be redone because the mines have just been placed.
        this.updateNeighborCounts();
        this.computeRegions();
        this.state = 0;//change state to in progress
    }

    private void updateNeighborCounts(){
        for(int i=0; i < this.height; i++)
            for(int j=0; j < this.width; j++) {
                cells[j][i].adjacentMines = countAdjacentMines(j,i);        
        	}
    }

    private int countFlags() {
    		int count=0;
	    for(int i=0; i < this.height; i++)
	    	for(int j=0; j < this.width; j++) {
	    		if (cells[j][i].state==1)
		    			count++;
	    	}
	    return count;
    }
    
    /**
     * Only while the game is in progress (state 0): unflags a flagged cell, or flags a hidden or
     * question-mark cell. Returns true when the cell changed. A new flag is refused once flags
     * reach mineCount, and states above 2 cannot be flagged. Placing a flag runs checkWin, so
     * flagging every mine wins.
     */
    public boolean toggleFlag(int x, int y) {
    	if ((x<0) || (x>=this.width) || (y<0) || (y>=this.height)) {
    		return false;
    	}
    	
    	if (this.state!=0) {
    		return false;
    	}
    	
    	if (cells[x][y].state==1) {
    		cells[x][y].state=0;
    		return true;
    	} else {
	    	if (cells[x][y].state>2) {				
				return false;
			} else {
				if (countFlags()<this.mineCount) {
					cells[x][y].state=1;
					checkWin();
	    			return true;
				} else {
					return false;
				}
			}
    	}
    }
    
    public boolean isChanged() {
    	return changed;
    }
    
    /**
     * reveal uses a result of 0 to tell that mines have not been placed yet.
     */
    int countMines() {
        int countMinesRet =0;
        for(int i=0; i < this.height; i++)
            for(int j=0; j < this.width; j++)  {
                if (cells[j][i].mine == true) {
                    countMinesRet = countMinesRet + 1;
                }
            }
        return countMinesRet;
    }
    
    /**
     * Handles a tap on (x,y). A mine sets cell state 3 and game state 2 and uncovers the other
     * mines. A safe cell becomes 6, and if its count is 0, its region and border open too.
     */
    public void reveal(int x, int y) {
    	// Reset first so every early return reports no change.
    	changed = false;
         if ((x<0) || (x>=this.width) || (y<0) || (y>=this.height))
        	 return;
        
        if (countMines() <=0) {//First reveal - place of mines depends on its position (little optimized picking)
             this.placeMines(x,y);
         }
        // Also ignores taps after a win or loss, since placeMines is skipped once mines exist.
        if (this.state!=0) 
     	  	return;
        
        if (cells[x][y].state==1) { //in flag state, do nothing
           	return;
        }
        
        if (isMine(x, y)) {//Explode if mine
             cells[x][y].state = 3;
             this.state=2;//loose
             this.revealMines();
             changed = true;
             return;
        } else {
             // Tapping an already revealed cell leaves changed false and skips the region work.
             if (cells[x][y].state!=6) {
   	        	cells[x][y].state = 6;
   	        	changed = true;
   	        	int neighbors = getNeighborCount(x,y);
   	        	if (neighbors==0) {//no adjact bombs, reveal connected
   	        		revealRegion(this.cells[x][y].region);
   	        	}
             }
         }
         checkWin();
    }
    
    /**
     * Wins when every non-mine cell is revealed, or when flags sit on all mines; because
     * toggleFlag caps flags at mineCount, the second case means every flag is correct. E.g. 9x9
     * with 10 mines needs 71 revealed cells.
     */
    private void checkWin() {
    	int revealed =0, flags=0;
        for(int i=0; i < this.height; i++)
            for(int j=0; j < this.width; j++) {
            	if (cells[j][i].state==6) {
            		revealed++;
            	}
            	if ((cells[j][i].state==1) && (cells[j][i].mine)) {
            		flags++;
            	}
            }
        
        if ((revealed==(this.width*this.height-this.mineCount)) || flags==this.mineCount) {
        	this.state =1;
        	showAllCells();
        }
    }

	public int getState() {
		return this.state;
	}

    /**
     * On a loss: untouched mines become 5 and flags on non-mines become 4; flagged or
     * question-marked mines keep their state.
     */
    public void revealMines() {
        for(int i=0; i < this.height; i++)
            for(int j=0; j < this.width; j++) {
                if (cells[j][i].mine==true) {
                    if (cells[j][i].state==0)
                        cells[j][i].state = 5;
                } else if (cells[j][i].state==1) {
                    cells[j][i].state = 4;
                }
            }
    }

    /**
     * On a win: every mine shows as flagged and every other cell as revealed.
     */
    public void showAllCells() {
        for(int i=0; i < this.height; i++)
            for(int j=0; j < this.width; j++) {
                if (cells[j][i].mine==true) {
                    cells[j][i].state = 1;
                } else {
                    cells[j][i].state = 6;
                }
            }
    }

    /**
     * Full count before the first reveal, mines minus flags (never below 0) during play, e.g. 10
     * mines and 3 flags give 7, and 0 after the game ends.
     */
    public int getMinesLeft(){
    	if (state== -1) {
    		return mineCount;
    	} else if (state==0) {
    		int flagged =0;
            for(int i=0; i < this.height; i++)
                for(int j=0; j < this.width; j++) {
                	if (cells[j][i].state==1) {
                		flagged++;
                	}
                }
            return Math.max(0, (this.mineCount - flagged));

    	} else {
    		return 0;
    	}
    }
    
    /**
     * Only zero-count cells receive region ids, so a match means the cell touches the given blank
     * area.
     */
    private boolean hasNeighborInRegion(int region, int x, int y) {
        for (int posY = -1; posY<2; posY++) {
            for (int posX = -1; posX<2; posX++) {
                if ((posY==0)&&(posX==0))
                    continue;//this is not neighbor is start cell
                int newX = x + posX ,newY = y + posY;
                if ((newX>=0) && (newX <this.width)) {
                    if ((newY>=0) && (newY <this.height)) {//check if neighbor is in connectivity area
                        if (cells[newX][newY].region==region) {//neighbor belongs to the region
                            return true;
                        }
                    }
                }
            }
        }
        return  false;
    }
    /**
     * One full-grid scan opens every non-mine, unflagged, unrevealed cell next to the region,
     * which covers the blank cells of the region and their numbered border, since the region was
     * labeled in advance.
     */
    private void revealRegion(int region) {
    	
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
            	if (cells[x][y].mine)
            		continue;//skip mines
            	if (cells[x][y].state==6 || cells[x][y].state==1) {//already revealed or flagged
            		continue;
            	}
            	if (hasNeighborInRegion(region, x,y)) {
            		cells[x][y].state = 6; //reveal cell
            	}
                
            }
        }
    }
    
    public int getCellState(int x, int y) {
    	if ((x<0) || (x>=this.width) || (y<0) || (y>=this.height))
            return 0;
        return (cells[x][y].state);//get visual state of cell
    }
    public int getNeighborCount(int x, int y) {
    	if ((x<0) || (x>=this.width) || (y<0) || (y>=this.height))
            return 0;
        return (cells[x][y].adjacentMines);//get count of neighbors
    }
    
    /**
     * Sums mines over the 3x3 block centered on (x,y); for a non-mine cell that is its eight
     * neighbors, while a mine cell's count includes itself.
     */
    private int countAdjacentMines(int x, int y) {
    int adjMinesCount=0;
    
        for (int posY = -1; posY<2; posY++) {
            for (int posX = -1; posX<2; posX++){
                adjMinesCount = adjMinesCount + (isMine(x + posX, y + posY)==true ? 1 : 0);
            }
        }
    return adjMinesCount;
    }

    /**
     * Writes the board row by row as semicolon-terminated lists, e.g. a 2x1 board with a mine on
     * the right gives mines "false;true;" and visual "0;0;". Region ids and counts are not stored
     * because the constructor rebuilds them. commit() writes synchronously.
     */
    public void save(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.talleno.minesweeper.BOARD", Context.MODE_PRIVATE);

    	SharedPreferences.Editor edit = prefs.edit();

    	edit.putInt("BOARD_X", this.width);
    	edit.putInt("BOARD_Y", this.height);
    	edit.putInt("BOARD_GAME_ALL_MINES", this.mineCount);
    	edit.putInt("BOARD_GAME_TYPE", this.gameType);

    	String mines = "";
    	String visual = "";
		for (int y=0;y<this.height;y++) {
			for (int x=0;x<this.width;x++) {
				visual += cells[x][y].state+";";
				mines += cells[x][y].mine+";";
			}
		}
		edit.putString("BOARD_MINES", mines);
    	edit.putString("BOARD_VISUAL", visual);
    	edit.putInt("BOARD_FINISH", this.state);
    	edit.putInt("BOARD_TIME", this.time);
    	edit.putString("BOARD_GAME_ID", this.gameId);
    	edit.commit();
    }

    /**
     * Maps a cell to a 4-bit code. Hidden cells give 10 without a mine or 12 with one, a flagged
     * mine gives 11, an exploded mine 13, and a flag on a non-mine 14. A leftover mine shown after
     * a loss gives 15, and a revealed cell gives its count plus one, 1 to 9.
     */
    char getCellCode(int x, int y) {
    	char code = 0;
    	if (cells[x][y].state<6) {//not revealed, same code
    		code = (char)14;
    		switch (cells[x][y].state) {
    		case 1: if (cells[x][y].mine) code = (char)11; break;//flag && mine
    		case 3: code = (char)13; break;//exploded mine
    		case 4: break;//wrong flag
    		case 5: code = (char)15;  break;//mine
    		case 0: code = (char)(cells[x][y].mine ? 12 : 10); break;
    		default: code = 0; break;
    		}
    	} else {
    		code = (char)((cells[x][y].adjacentMines+1)%255); //0-8
		}
    	return code;
    }
    
    /**
     * Packs two cell codes per char in row-major order, the first in the high nibble: codes 10
     * then 3 give (10<<4)|3 = 163. With an odd cell count, the last code is appended alone in the
     * high nibble.
     */
    String encode() {

    	StringBuilder code = new StringBuilder((int)(Math.ceil((width * height) / 2.0)+1));
    	char current = 0;
		for (int y=0;y<this.height;y++) {
    		for (int x=0;x<this.width;x++) {
    			char nextCode = getCellCode(x,y);
    			
                if(current==0) {
                    current = (char) (nextCode << 4);
                } else {
                    code.append((char)(current | nextCode));
                    current = 0;
                }
    		}
    	}
    	if (current!=0) {
            code.append(current);
        }
    	
    	return code.toString();
    }

    /**
     * Loads the saved board into the fields. Returns true only when width>=0, height>0 and
     * mineCount>0, and both lists have width*height entries; a null context or any parse error
     * gives false. Fields are overwritten even when it returns false, so setup must follow a
     * failure, as the constructor does.
     */
    private boolean restore(Context context){
        try {
            if(context == null)
                return false;
            // Initialize by loading a previous game.
            SharedPreferences prefs = context.getSharedPreferences("com.talleno.minesweeper.BOARD", Context.MODE_PRIVATE);
            this.width = prefs.getInt("BOARD_X", 0);
            this.height = prefs.getInt("BOARD_Y", 0);
            this.mineCount = prefs.getInt("BOARD_GAME_ALL_MINES", 0);
            this.gameType = prefs.getInt("BOARD_GAME_TYPE", 1);

            String mines = prefs.getString("BOARD_MINES", "");
            String visual = prefs.getString("BOARD_VISUAL", "");
            this.state = prefs.getInt("BOARD_FINISH", 0);
            this.time = prefs.getInt("BOARD_TIME", 0);

            this.gameId = prefs.getString("BOARD_GAME_ID", "");

            // split drops the trailing empty piece after the last ';', so a list saved for n cells
            // yields n parts.
            String[] sMines = mines.split("\\;");
            String[] sVisual = visual.split("\\;");

            if (width>=0 && height>0 && mineCount>0
                    && sMines.length==width*height
                    && sVisual.length == width*height) {

            	cells = new MineClass[this.width][this.height];         //grid with proper width and height

                int id = 0;
                for (int y=0;y<this.height;y++) {
                    for (int x=0;x<this.width;x++) {
                        cells[x][y] = new MineClass();
                        cells[x][y].state = Integer.parseInt(sVisual[id]);
                        cells[x][y].mine = Boolean.parseBoolean(sMines[id]);
                        id++;
                    }
                }
                return true;

        	} else {
                return false;
        	}

    	} catch (Exception e) {
    		return false;
        }
   }

    /**
     * Applies the same checks as restore, and also requires state 0 and at least one cell with a
     * nonzero visual state, so a board with nothing opened or flagged does not count as a saved
     * game.
     */
    public static boolean hasSavedGame(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.talleno.minesweeper.BOARD", Context.MODE_PRIVATE);

            int w = prefs.getInt("BOARD_X", 0);
            int h = prefs.getInt("BOARD_Y", 0);
            int mines = prefs.getInt("BOARD_GAME_ALL_MINES", 0);
            String minesString = prefs.getString("BOARD_MINES", "");
            String visualString = prefs.getString("BOARD_VISUAL", "");
            int state = prefs.getInt("BOARD_FINISH", 0);

            String[] sMines = minesString.split("\\;");
            String[] sVisual = visualString.split("\\;");

            if (w < 0 || h <= 0 || mines <= 0 || sMines.length != w * h || sVisual.length != w * h || state != 0) {
                return false;
            }

            for (int i = 0; i < w * h; i++) {
                if (Integer.parseInt(sVisual[i]) != 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every key in the board file, so hasSavedGame returns false afterwards.
     */
    public static void clearSave(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.talleno.minesweeper.BOARD", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Any type other than 0, 2 or 3, including 1, maps to easy.
     */
    public static String difficultyName(int gameType) {
        String level = "easy";
        if (gameType == 3) {
            level = "hard";
        } else if (gameType == 2) {
            level = "medium";
        } else if (gameType == 0) {
            level = "custom";
        }
        return level;
    }
}
