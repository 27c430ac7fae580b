/*
 * Draws a Minesweeper board held in a MineBoard and turns touches into game moves and view
 * changes. One finger pans the board, two fingers pinch-zoom it, and a short tap reveals or flags
 * the cell under the finger, depending on the click style. All drawing happens in board space,
 * where a cell is cellSize pixels and the grid sits borderOffset pixels in; the transform matrix
 * maps board space to screen, and its inverse maps touches back to cells. startGame must create
 * the board before drawing, touches or most getters can work. Game-state and mines-left changes go
 * to the hosting Activity as a GameListener, and the running clock is driven by a GameTimer posted
 * on the handler.
 */
package com.talleno.minesweeper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * This View implements a Mine Sweeper board. Through various methods its state
 * can be modified.
 */
public class BoardView extends AppCompatImageView {

    /** Cell state constants */
    private final int stateEmpty = 0;
    /**
     * These values match the first six indices of boardTiles, which onDraw indexes directly by
     * cell state.
     */
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private final int stateFive = 5;
    
    /** Offset of the grid in pixels */
    private final int borderOffset = 15;
    
    /** Game's business logic */
    MineBoard board;
    /** Bitmap with complete numbers font as custom image sources */
    Bitmap numbersBitmap;
    /** Bitmap with one number per cell */
    Bitmap[] numberTiles;
    /** Cell bitmaps cut from a horizontal strip */
    Bitmap[] boardTiles;
    /** Border pieces cut from a horizontal strip */
    Bitmap[] borderTiles;
    /** Paint with bitmap filtering */
    Paint bitmapPaint;
    /** Red paint */
    Paint markPaint;
    /** Set once the board can be drawn */
    boolean needsRedraw = false;
    /** Size of one cell in bitmap pixels */
    int cellSize = 24;
    /** Sound of ticking when user tap on valid field */
    MediaPlayer tickSound = null;
    
    /** Handler for delayed execution of the timer */
    Handler handler = new Handler();
    /** Set while the game is paused */
    boolean paused = false;
    /** Set once the timer has been started */
    public boolean timerRunning = false;
    /** User can enable vibrations */
    boolean vibrateOnBoom = true;
    /** User can enable vibrations on tap to flag mine */
    boolean vibrateOnTap = true;
    /** This setting determines to how long user must hold finger to activate tap command as opposite to flag command */
    int longPressDelay = 500;
    
    /** Sound when touched correct section */
    boolean soundEnabled = true;
    
    /** Current transformation matrix for pan and zoom */
    Matrix transform = new Matrix();
    /** Saved transformation matrix for pan and zoom */
    Matrix savedTransform = new Matrix();
    
    /**
     * 0 means idle, 1 means a one-finger drag and 2 means a two-finger pinch; ACTION_MOVE acts
     * only in modes 1 and 2.
     */
    private int touchMode = 0;
    /**
     * Screen position of the last ACTION_DOWN. It is the origin of the pan delta and the point the
     * release distance is measured from when deciding whether the gesture was a tap.
     */
    PointF touchStart = new PointF(0, 0);
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    private float pinchStartDistance = 0;
    /**
     * Zoom pivot in screen coordinates, fixed for the whole pinch.
     */
    private PointF pinchMidpoint = new PointF(0, 0);
    PointF lastTouch = new PointF(0, 0);
    /** Indicates that minimal time is reached and long press action would be triggered */
    boolean longPressTriggered = false;
    
    /** Indicates we don't have one finger, so can't perform normal finger move */
    boolean multiTouched = false;
    
    /** Last touch column */
    int touchColumn;
    /** Last touch row */
    int touchRow;
    /** Time in milliseconds of the touch start */
    long touchStartTime;
    /** Game state at the touch start */
    int touchStartState;
    
    boolean pendingRefresh = false;
    
    /** Context the view was created with */
    private Context context;
    
	/**
	 * Bitmaps and the sound are loaded at once, but board stays null until startGame, so onDraw
	 * draws nothing until needsRedraw is set.
	 */
	public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("BoardView", "BoardView #2 context:" + context);
        this.context = context;
        loadBitmaps();
	}
	
	/** Sets the pause mode */
	public void setPauseMode(boolean paused) {
	    this.paused = paused;
	}
	
	/**
	 * Cuts sprite strips into tiles: 9 number tiles and 6 cell tiles, each 24×24 at x = i * 24,
	 * plus border pieces. In the layout editor it also sets needsRedraw, so the preview draws a
	 * 10×10 placeholder grid.
	 */
	public void loadBitmaps() {
		if (isInEditMode()) {
			needsRedraw = true;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the resource at its pixel size, so the fixed crop
		// offsets land on tile boundaries.
		options.inScaled = false;
        numbersBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.numbers, options);
        numberTiles = new Bitmap[9];
        borderTiles = new Bitmap[6];
        boardTiles = new Bitmap[6];
        
        
        for (int i = 0; i < 9; i++) {
        	numberTiles[i] = Bitmap.createBitmap(numbersBitmap, i * cellSize, 0, cellSize, cellSize);
        }
        for (int i = 0; i < 6; i++) {
        	boardTiles[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.board_visuals, options), i * cellSize, 0, cellSize, cellSize);
        }
        for (int i = 0; i < 4; i++) {
        	borderTiles[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.borders, options), i * borderOffset, 0, borderOffset, borderOffset);
        }
        // Slots 0–3 are the 15×15 corners at x = 0, 15, 30 and 45. onDraw uses them as top-left,
        // top-right, bottom-left and bottom-right. Slot 4 is a 24×15 horizontal edge at x = 60,
        // just past the corners, and slot 5 is a 15×24 vertical edge at x = 84 = 60 + 24.
        borderTiles[4] = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.borders, options), 60, 0, cellSize, borderOffset);
        borderTiles[5] = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.borders, options), 84, 0, borderOffset, cellSize);
        bitmapPaint = new Paint();
        // Filtering smooths the tiles when the matrix scales them up or down.
        bitmapPaint.setFilterBitmap(true);
        markPaint = new Paint();
        markPaint.setColor(Color.RED);
        // The player is released in onDetachedFromWindow, which is why playTickSound checks it for
        // null.
        tickSound = MediaPlayer.create(context, R.raw.effecttick);
	}
	
    /** @return current board encoded for persistence. */
	public String getBoardStateAsString() {
		// Delegates to board, so startGame must have run first.
		return board.encode();
	}
    
    public void saveBoard() {
        board.save(context);
    }
    
	/**
	 * Does nothing before a board exists.
	 */
	public void tick() {
	    if (board != null) {
	        board.incrementTime();
        }
	}
	
	public int getTime() {
	    return board != null ? board.getTime() : 0;
	}
	
	public String getGameId() {
	    return board != null ? board.getGameId() : "";
	}
	
    /**
     * While timerRunning is true, later calls return at once, so repeated taps never post a second
     * timer. The listener gets the current time right away, and the first GameTimer runs one
     * second later.
     */
    public void startTimer() {
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        // A found Activity that does not implement GameListener makes this cast throw; no Activity
        // gives null.
        GameListener activity = (GameListener) getActivity();
        if (activity != null) {
            activity.onTimeChanged(getTime());
        }
        GameTimer timer = new GameTimer(this, activity);
        handler.postDelayed(timer, 1000);
    }

	public void newGame() {
        // Clears the saved game, then reuses the current board's size, mine count and game type,
        // so a board must already exist.
        MineBoard.clearSave(context);
		board = new MineBoard(board.getWidth(), board.getHeight(), board.getMineCount(), board.getGameType(), context);
		needsRedraw = true;
		invalidate();
	}
	
	public int getMines() {
	    return board.getMineCount();
	}
	
	public void loadSettings() {
	    // Copies preferences into fields. A new longPressDelay takes effect from the next
	    // finger-down.
	    GameSettings settingsRecord = new GameSettings(context);
	    vibrateOnBoom = settingsRecord.isVibration();
	    vibrateOnTap = settingsRecord.isLongVibration();
	    longPressDelay = settingsRecord.getLongPressDelay();
	    soundEnabled = settingsRecord.isSound();
	}
	
    /**
     * The timer starts here only when the new board reports state 0; otherwise it starts on the
     * first revealing tap.
     */
    public void startGame(int cols, int rows, int mines, int gameType) {
	    Log.d("BoardView", "setParams, viewContext:" + context);
        board = new MineBoard(cols, rows, mines, gameType, context);
        if (board.getState() == 0) {
            startTimer();
        }
        needsRedraw = true;
        invalidate();
	}
	
	public int getGameType() {
	    return board.getGameType();
	}

	/** @param style 0 reveals cells on tap, other values flag them */
	public void setClickStyle(int style) {
		board.setClickStyle(style);
	}
	
	public int getClickStyle() {
	    return board.getClickStyle();
	}

    /** Updates transform matrix to never exceed screen boundaries. */
    private void clampTransform() {
        // The layout editor has no board, so the matrix is left as is there.
        if (isInEditMode()) {
            return;
        }
        float[] values = new float[9];
        transform.getValues(values);
    	// minZoom fits the whole board with both borders; maxZoom shows at least five cells across
    	// the narrower side. For a 1080×1920 view and a 10×10 board (240 + 30 = 270 px), min =
    	// min(4, 7.1) = 4 and max = min(9, 16) = 9. The max is applied last, so it wins when the
    	// bounds cross: a 3×3 board (102 px) gives min 10.6, and the scale becomes 9.
    	float minZoomWidth = Math.min(getWidth() / (board.getWidth() * cellSize + borderOffset * 2f), getHeight() / (board.getHeight() * cellSize + borderOffset * 2f));
    	float maxZoomWidth = Math.min(getWidth() / (cellSize * 5f), getHeight() / (cellSize * 5f));
    	values[Matrix.MSCALE_X] = Math.min(Math.max(minZoomWidth, values[Matrix.MSCALE_X]), maxZoomWidth);
        values[Matrix.MSCALE_Y] = Math.min(Math.max(minZoomWidth, values[Matrix.MSCALE_Y]), maxZoomWidth);
         
    	float boardWidth = values[Matrix.MSCALE_X] * (board.getWidth() * cellSize + borderOffset * 2f);
    	float boardHeight = values[Matrix.MSCALE_X] * (board.getHeight() * cellSize + borderOffset * 2f);

         // Translation stays between viewSize − boardSize and 0, so the board covers the view
         // wherever it is larger. When the board is smaller, this bound pins it to 0.
         values[Matrix.MTRANS_X] = Math.min(Math.max(getWidth() - boardWidth, values[Matrix.MTRANS_X]), 0);
         values[Matrix.MTRANS_Y] = Math.min(Math.max(getHeight() - boardHeight, values[Matrix.MTRANS_Y]), 0);
         
         // A board narrower than the view is centred horizontally: 900 px wide in a 1080 px view
         // gives tx = (1080 − 900) / 2 = 90. Vertically it stays at the top.
         if (getWidth() > (board.getWidth() * cellSize + borderOffset * 2f) * values[Matrix.MSCALE_X]) {
         values[Matrix.MTRANS_X] = (getWidth() - (board.getWidth() * cellSize + borderOffset * 2f) * values[Matrix.MSCALE_X]) / 2;
         }
         transform.setValues(values);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	// super.onDraw is not called, so only the tiles drawn here appear.
    	if (needsRedraw) {
        	// Clamping before concat applies the limits to the view's current size.
        	clampTransform();
    		// The 10×10 default is used only in the layout editor preview.
    		int rows = 10, cols = 10;
    		if (!isInEditMode()) {
        	rows = board.getHeight();
    		cols = board.getWidth();
    		}

	    	canvas.concat(transform);

	    	// draw border
	    	canvas.drawBitmap(borderTiles[0], 0, 0, bitmapPaint);
	    	// Right and bottom edges start after the grid: for 10 columns the right corner is at x
	    	// = 15 + 24 * 10 = 255.
	    	canvas.drawBitmap(borderTiles[2], 0, borderOffset + cellSize * rows, bitmapPaint);
	    	canvas.drawBitmap(borderTiles[1], borderOffset + cellSize * cols, 0, bitmapPaint);
	    	canvas.drawBitmap(borderTiles[3], borderOffset + cellSize * cols, borderOffset + cellSize * rows, bitmapPaint);
	    	for (int i = 0; i < rows; i++) {
	    		canvas.drawBitmap(borderTiles[5], 0, (i * cellSize + borderOffset), bitmapPaint);
	    		canvas.drawBitmap(borderTiles[5], borderOffset + cellSize * cols, (i * cellSize + borderOffset), bitmapPaint);
	    	}
	    	for (int i = 0; i < cols; i++) {
	    		canvas.drawBitmap(borderTiles[4], (i * cellSize + borderOffset), 0, bitmapPaint);
	    		canvas.drawBitmap(borderTiles[4], (i * cellSize + borderOffset), (rows * cellSize + borderOffset), bitmapPaint);
	    	}
	    	
	    	//draw board
	    	for (int i = 0; i < rows; i++) {
	            for (int j = 0; j < cols; j++) {
	            	if (isInEditMode()) {
		            	canvas.drawBitmap(boardTiles[0], j * cellSize + borderOffset, i * cellSize + borderOffset, bitmapPaint);
	            	} else {
		                // getCellState takes column then row. States below 6 pick a cell tile
		                // directly; higher states draw a number tile, so getNeighborCount must
		                // stay within 0–8.
		                if (board.getCellState(j, i) < boardTiles.length) {
		            		canvas.drawBitmap(boardTiles[board.getCellState(j, i)], j * cellSize + borderOffset, i * cellSize + borderOffset, bitmapPaint);
		            	} else {
		            		canvas.drawBitmap(numberTiles[board.getNeighborCount(j, i)], j * cellSize + borderOffset, i * cellSize + borderOffset, bitmapPaint);
		            	}
	            	}
	        	}
	        }
    	}
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size the parent offers, whatever the spec mode.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }
 

    /**
     * Walks the ContextWrapper chain to the hosting Activity, and returns null if there is none.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch back to board space through the inverse matrix. At scale 4 with no
        // translation, a touch at (115, 75) gives (28.75, 18.75), so column (28.75 − 15) / 24 → 0
        // and row 0. Casting truncates toward zero, so board points from 0 up to the border also
        // map to column or row 0. The cell is recomputed for every event, including moves.
        float[] f = new float[] {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        inverse.mapPoints(f);
        touchColumn = (int) ((f[0] - borderOffset) / cellSize);
        touchRow = (int) ((f[1] - borderOffset) / cellSize);

        GameListener activity = (GameListener) getActivity();
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The current matrix becomes the base that every drag step restarts from.
                savedTransform.set(transform);
                touchStart.set(event.getX(), event.getY());
                touchMode = 1;
                longPressTriggered = false;
                multiTouched = false;
                touchStartTime = System.currentTimeMillis();
                // Saved so that on release only a state change caused by this gesture is reported.
                touchStartState = board.getState();
                Handler longPressHandler = new Handler();
                // A new long-press task is scheduled 50 ms after the configured delay, for each
                // finger-down.
                longPressHandler.postDelayed(new LongPressTask(this), longPressDelay + 50);
                break;
            case MotionEvent.ACTION_UP:
            	// How far the finger moved since going down. Under 5% of the view diagonal counts
            	// as a tap: for 1080×1920 the diagonal is about 2203 px, so the limit is about 110
            	// px.
            	float diff = (float) Math.sqrt((event.getX() - touchStart.x) * (event.getX() - touchStart.x) + (event.getY() - touchStart.y) * (event.getY() - touchStart.y));

            	if (diff / (float) Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight()) < 0.05) {
					// Only a plain single-finger tap acts: click style 0 reveals the cell and any
					// other style toggles a flag.
					if (!longPressTriggered && !multiTouched) {
						if (getClickStyle() == 0) {
		                    board.reveal(touchColumn, touchRow);
		                    playTickSound();
		                    startTimer();
						} else {
		                    board.toggleFlag(touchColumn, touchRow);
						}
					}

                    // Fires once for each change to a positive state made during this gesture, and
                    // vibrates for every such change, whatever the new state is.
                    if (activity != null && board.getState() > 0 && board.getState() != touchStartState) {
                        activity.onStateChanged(board.getState());
                        vibrateBoom();
                    }
                    touchStartTime = 0;
                    // Mines-left is re-sent after every tap-sized release, even when no move was
                    // made.
                    if (activity != null) {
                        activity.onMinesLeftChanged(board.getMinesLeft());
                    }
            	}
                // Any release ends panning and redraws.
                touchMode = 0;
                invalidate();
                break;

            // Lifting one of two fingers ends the pinch. The remaining finger does not pan until
            // the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
	            // A pinch starts only if the fingers are more than 10 px apart, which keeps the
	            // divisor of the zoom factor away from zero. multiTouched stays set until the next
	            // finger-down, so the final release is never taken as a tap.
	            pinchStartDistance = pinchSpacing(event);
	            if (pinchStartDistance > 10f) {
	                savedTransform.set(transform);
	                setMidpoint(pinchMidpoint, event);
	                touchMode = 2;
	                multiTouched = true;
	            }
                break;
            case MotionEvent.ACTION_MOVE:
            	if (touchMode == 1) { 
                    // Each move rebuilds the matrix from the saved base plus the total offset
                    // since the finger went down, so small steps never add up to drift.
                    transform.set(savedTransform);
                    transform.postTranslate(event.getX() - touchStart.x, event.getY() - touchStart.y);
                    lastTouch.set(event.getX(), event.getY());
                    clampTransform();
                } else if (touchMode == 2) { 
                    float pinchDistance = pinchSpacing(event);
                    if (pinchDistance > 10f) {
	                    transform.set(savedTransform);
	                    // The factor is relative to the pinch start: spacing going from 200 to 300
	                    // px gives 1.5 around the midpoint, after which clampTransform limits it.
	                    float scale = (pinchDistance / pinchStartDistance); 
	                    transform.postScale(scale, scale, pinchMidpoint.x, pinchMidpoint.y);
	                    clampTransform();
                    }
	            }
                break;
        }
        
        // Perform the transformation
        setImageMatrix(transform);
        
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tickSound != null) {
            tickSound.release();
            tickSound = null;
        }
    }

    public int getFinishState() {
        return board.getState();
    }
    
    private void setMidpoint(PointF point, MotionEvent event) {
        // Average of the first two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * Straight-line distance between pointers 0 and 1.
     */
    private float pinchSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

	public int getUnmarkedBoombs() {
	    return board.getMinesLeft();
    }

	/**
	 * Short vibration of the device, unless vibration disabled.
	 */
    void vibrateTap() {
        // Any exception, including one from a null Activity, is caught and logged, so vibration
        // can never break a touch.
        try {
            if (!vibrateOnTap) {
                return;
            }
            // 50 ms pulse.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
        } catch (Exception e) {
            // log and go on, the device may have no vibrator
            Log.e(BoardView.class.getSimpleName(), "Vibration not working!\n" + e.toString());
        }
    }

    /**
     * Long vibration of the device, unless vibration disabled.
     */
    void vibrateBoom() {
        try {
            if (!vibrateOnBoom) {
                return;
            }
            // 300 ms pulse, six times the tap pulse.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
        } catch (Exception e) {
            // log and go on, the device may have no vibrator
            Log.e(BoardView.class.getSimpleName(), "Vibration not working!\n" + e.toString());
        }
    }

    /** Plays tick sound when the board changed */
    void playTickSound() {
        // Plays only when the board reports a change and sound is on.
        if (board.isChanged() && soundEnabled) {
            if (tickSound != null) {
                tickSound.start();
            }
        }
    }

}
