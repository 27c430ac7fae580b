/*
 * Hosts the BoardView minesweeper board next to two DigitalView counters (mines left, seconds) and
 * three image buttons (click style, new game, settings). onCreate reads the board size, mine count
 * and game type from the Intent, starts the game and its timer, and the board reports back through
 * the GameListener callbacks, which update the counters or react to a win or loss. Button icons
 * are slices of sprite sheets scaled to each button's shorter side, and those sizes are only known
 * once the window has focus. Lifecycle methods pause and resume the board timer and the ad views,
 * and onDestroy saves the board. Sound, vibration and full screen are GameSettings indexes 0, 1
 * and 2.
 */
package com.talleno.minesweeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 *
 *Aktivita sluzi ako kontajner pre BoardView, prijme 
 * rozmermi hracieho pola - teda typ hry a v metode setFinishState sa riessi, ci zobrazi 
 *Aktivitu AddWinnerActivity a prida skore do rebricka.
 *Tu je aj spracovanie kliknuti buttonmi akcie pre hru
 *a volanie vibracie a zvuky
 */
public class GameActivity extends Activity implements GameListener {

	/**
	 * Intent extra keys under which setFinishState hands the winning time and the board's game id
	 * to AddWinnerActivity.
	 */
	public static final String GAME_SCORE = "com.talleno.minesweeper.SCORE";
	public static final String GAME_ID = "com.talleno.minesweeper.GAMEID";
	/**
	 * Bundle keys recording which dialog was open when state was saved, so onRestoreInstanceState
	 * can reopen it.
	 */
	private static final String BUNDLE_DIALOG = "DIALOG";
	private static final String BUNDLE_DIALOG_SETTING = "DIALOG_SETTINGS";

	
	ImageButton b_clickStyle;
	ImageButton b_refresh;
	ImageButton b_settings;

	/**
	 * Frames cut from the sprite sheets. Refresh: 0 normal, 1 pressed, 2 won, 3 lost. Click style:
	 * 0 and 1 show the current style, 2 pressed. Settings: 0 normal, 1 pressed.
	 */
	Bitmap[] bmp_refresh;
	Bitmap[] bmp_clickStyle;
	Bitmap[] bmp_settings;
	
	/**
	 * Kept in step with myBoard.setPauseMode: set true when the new-game dialog opens or the
	 * activity pauses, false on resume or when the dialog is answered.
	 */
	public boolean pauseMode = false;
	private BoardView myBoard;

	DigitalView dw_bombs;
	DigitalView dw_time;
	MediaPlayer mp = null;
	
	/**
	 * Side in pixels of each button's square icon, the smaller of its width and height; 0 until
	 * refresh_button_icons runs after layout.
	 */
	int b_clikstyle_min_size;
	int b_refresh_min_size;
	int b_settng_min_size;

	AdView adView;
	private Dialog dialog;
	private Dialog dialogSettings;
	public String SCREENSHOT_TAG = "SCREENSHOT";


	
	/**
	 * 
	 * @param finish_state
	 *            1 - game finished - WIN 2 - game finished - LOST 0 - game is
	 *            running
	 */
	public void setFinishState(int finish_state) {
		// Before the first focus the sizes are 0, and Bitmap.createScaledBitmap throws on a zero
		// size, so nothing is drawn here; a win reported this early also opens no
		// AddWinnerActivity.
		if (b_refresh_min_size <= 0)
			return;

		if ((finish_state) == 1) { //WIN
			// Skusime pridat vysledok - pokial este nie je ulozeny
			
			if(myBoard.getGameType()>0 && !AddWinnerActivity.scoreIsSaved(myBoard.getGameId(), this)){
				Intent intent = new Intent(this, AddWinnerActivity.class);
				intent.putExtra(GameActivity.GAME_SCORE, myBoard.getTime());
				intent.putExtra("com.talleno.minesweeper.TYPE", myBoard.getGameType());
				intent.putExtra(GAME_ID, myBoard.getGameId());
				startActivity(intent);
			}
		} else if (finish_state == 2) { // GAME OVER
			// Shows the lost frame right away; refresh_button_icons picks the same frame from the
			// board's finish state on later redraws.
			b_refresh
					.setImageBitmap(Bitmap.createScaledBitmap(bmp_refresh[3],
							b_refresh_min_size, b_refresh_min_size, false));

			//interstitial ads at most 1 min
			SharedPreferences p = getSharedPreferences("ADS", MODE_PRIVATE);
			// The last ad time lives in private preferences; with the default 0 the first loss
			// always shows one. Later, a loss 30000 ms after the last ad shows none, one after
			// 61000 ms shows one. commit writes before returning.
			long lastTime = p.getLong("adsTime", 0);
			
			if(System.currentTimeMillis() - lastTime > 60000){
				Chartboost.showInterstitial("Default");
				SharedPreferences.Editor editor = p.edit();
				editor.putLong("adsTime", System.currentTimeMillis());
				editor.commit();
			}
			
		
		} 
	}

	/**
	 * 
	 * @param b
	 *            pocet min
	 * 
	 *            nastavi pocet min na DigitalView objekte
	 */
	public void setBombs(int b) {
		// Does nothing if the counter was not found in the layout, as findViewById then returns
		// null.
		if (dw_bombs != null) {
			dw_bombs.setNumber(b);
		}
	}

	private void setTime(int t) {
		if (dw_time != null) {
			dw_time.setNumber(t);
		}
	}

	public void play_click() {
		// Index 0 of the settings is sound. mp stays null if MediaPlayer.create failed, so the
		// tick is then silently skipped.
		if (GameSettings.getSettings(this)[0]) {
			if (mp != null) {
				mp.start();
			}
		}
	}
	public void play_vibration() {
		// Index 1 is vibration; this 300 ms buzz obeys the setting, while play_touch_vibration's
		// 50 ms one ignores it.
		if (GameSettings.getSettings(this)[1]) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		}
	}

	public void play_touch_vibration() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(50);
	}

	/**
	 * Builds a multi-choice dialog whose checks come from GameSettings. Each toggle is saved at
	 * once under its item index, and index 2 also switches full screen live. The view argument is
	 * not read, so callers pass null. The dialog is kept in dialogSettings so onSaveInstanceState
	 * can close it.
	 */
	public void fSettings(View v) {
	
		
		final boolean [] _loadedSetting = GameSettings.getSettings(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Settings);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMultiChoiceItems(R.array.settings_array, _loadedSetting, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				GameSettings.saveSetting(getApplicationContext(), which, isChecked);
			    
				if(which == 2)
					reset_full_screen(isChecked);
				
			}
		});
        builder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
			//DO NADA
		}
	});
        
		dialogSettings = builder.create();
		dialogSettings.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every thread without its own handler now reports uncaught exceptions to
		// AdMobExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new AdMobExceptionHandler());
		setContentView(R.layout.activity_game);

		// Pre new Game Dialog - klikom na Refresh Button
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					pauseMode = false;
					fRefreshGame();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					pauseMode = false;
					start_timer();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.New_Game_Dialog));
        builder.setIcon(android.R.drawable.ic_menu_help);
		builder.setMessage(getString(R.string.Are_you_sure_game))
				.setPositiveButton(getString(R.string.Yes), dialogClickListener)
				.setNegativeButton(getString(R.string.No), dialogClickListener);
		// Built once and reused each time the refresh button is pressed during a game, and after a
		// restore.
		dialog = builder.create();

		// Activity Layout
		reset_full_screen(GameSettings.getSettings(this)[2]);
		
		
		// Nacitame si parametre hracieho pola
		Intent intent = getIntent();
		// Without extras the game is 9 by 9 with 10 mines and type 1.
		int size_x = intent.getIntExtra("com.talleno.minesweeper.X", 9);
		int size_y = intent.getIntExtra("com.talleno.minesweeper.Y", 9);
		int gameType = intent.getIntExtra("com.talleno.minesweeper.TYPE",1);
				
		int mines_cout = intent.getIntExtra("com.talleno.minesweeper.MINES",
				10);

		// Hracie pole view
		myBoard = (BoardView) findViewById(R.id.idGameBoard);
		dw_bombs = (DigitalView) findViewById(R.id.digitalViewBombs);
		dw_time = (DigitalView) findViewById(R.id.digitalViewTime);
		dw_time.setAlignment(DigitalView.ALIGN_RIGHT);
		dw_time.setMinDigits(3);
		dw_bombs.setMinDigits(2);
		//Sound
		mp = MediaPlayer.create(getApplicationContext(), R.raw.effecttick);

		// Nastavime parametre hry a nastavime pocet hracich min
		if (myBoard != null) {
			// startGame must come before setBombs so the unmarked count belongs to the new board.
			myBoard.startGame(size_x, size_y, mines_cout,gameType);
			setBombs(myBoard.getUnmarkedBoombs());
			start_timer();
		}

		// Buttons Listener
		b_clickStyle = (ImageButton) findViewById(R.id.imageButtonClick);
		b_refresh = (ImageButton) findViewById(R.id.imageButtonRefresh);
		b_settings = (ImageButton) findViewById(R.id.imageButtonSettings);

		bmp_refresh = new Bitmap[4];
		bmp_clickStyle = new Bitmap[3];
		bmp_settings = new Bitmap[2];
		
		// inScaled false decodes the sheets at their pixel size on every screen density, so the
		// fixed 156 px offsets line up.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		
		//*************** [156x156 pixels]  ***************
		for (int i = 0; i < 4; i++) {
			// Frame i starts at x = i * 156; refresh frame 3 covers x 468 to 624 of its sheet.
			bmp_refresh[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.refresh_button_big, options), i * 156,
					0, 156, 156);
		}
		for (int i = 0; i < 3; i++) {
			bmp_clickStyle[i] = Bitmap.createBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.flag_button_big, options),
					i * 156, 0, 156, 156);
		}

		for (int i = 0; i < 2; i++) {
			bmp_settings[i] = Bitmap.createBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.settings_buttons_big, options),
					i * 156, 0, 156, 156);
		}
		//**********************************************

		b_settings.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down opens the settings dialog and shows the pressed frame; up or cancel
				// restores frame 0. Returning true consumes the down event, which is what lets the
				// later up event reach this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fSettings(null);
					b_settings
							.setImageBitmap(Bitmap.createScaledBitmap(
									bmp_settings[1], b_settng_min_size,
									b_settng_min_size, false));
					b_settings.invalidate();

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:

					b_settings
							.setImageBitmap(Bitmap.createScaledBitmap(
									bmp_settings[0], b_settng_min_size,
									b_settng_min_size, false));
					b_settings.invalidate();
					break;
				}
				return true;
			}
		});
		b_refresh.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 0 - hra este bezi
					if (myBoard.getFinishState() == 0) {
						pauseMode = true;
						myBoard.setPauseMode(true);
						dialog.show();
					} else
						fRefreshGame();
						
					

					b_refresh
							.setImageBitmap(Bitmap.createScaledBitmap(
									bmp_refresh[1], b_refresh_min_size,
									b_refresh_min_size, false));
					b_refresh.invalidate();

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:

					b_refresh
							.setImageBitmap(Bitmap.createScaledBitmap(
									bmp_refresh[0], b_refresh_min_size,
									b_refresh_min_size, false));
					b_refresh.invalidate();
					break;
				}
				return true;

			}
		});

		b_clickStyle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int _action = myBoard.getClickStyle();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Flips between the two styles: 0 becomes 1 and 1 becomes (1+1)%2 = 0. Frame 2
					// shows during the press, and on release refreshClickStyle draws the frame of
					// the new style.
					_action = (_action + 1) % 2;
					myBoard.setClickStyle(_action);

					b_clickStyle.setImageBitmap(Bitmap.createScaledBitmap(
							bmp_clickStyle[2],
							b_clikstyle_min_size, b_clikstyle_min_size, false));
					b_clickStyle.invalidate();

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				
					refreshClickStyle();
					break;
				}
				return true;

			}
		});

	
		// Ked pouzijeme hardwarove tlacidla
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ADS
		  adView = (AdView) findViewById(R.id.adView);
		
		  // Both callbacks are empty, so loading and opening an ad trigger nothing here.
		  AdListener aList = new AdListener(){
			  @Override
				public void onAdOpened() {
				}
			  
			  @Override
			public void onAdLoaded() {
			}
		  };
		
		  
		  adView.setAdListener(aList);

		  AdRequest adRequest = new AdRequest.Builder().build();
		 	  adView.loadAd(adRequest);
		   
			// The ad is requested either way, but the view is made visible only if a connected
			// network exists at creation.
			if(isNetworkAvailable(this))
				adView.setVisibility(View.VISIBLE);

		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		// Chartboost is started with these credentials and told of each lifecycle step in the
		// methods below.
		Chartboost.startWithAppId(this, appId, appSignature);
		Chartboost.onCreate(this);

	} // END onCreate


	public static boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connectivityManager 
	         = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo gives null when no network is active, so that case counts as
	    // unavailable.
	    return info != null && info.isConnected();
	}
	
	//A tu sa obruzok button zmensi ako ma

			@Override
			public void onWindowFocusChanged (boolean hasFocus) {
				// Views have real sizes only after layout. Focus returns each time a dialog
				// closes, so the icons are rebuilt then too.
				if (hasFocus) {
					refresh_button_icons();
				}

			}
	
	private void refresh_button_icons()	{
		b_clikstyle_min_size = Math.min(b_clickStyle.getWidth(),
				b_clickStyle.getHeight());
		b_refresh_min_size = Math.min(b_refresh.getWidth(),
				b_refresh.getHeight());
		b_settng_min_size = Math.min(b_settings.getWidth(),
				b_settings.getHeight());

		// Icons are scaled only when both sizes are positive. The refresh frame follows the board:
		// state 1 gives frame 2, state 2 gives frame 3, anything else frame 0.
		if (b_clikstyle_min_size > 0 && b_refresh_min_size > 0) {
			settingsStyle();
			refreshClickStyle();
			
			if (myBoard.getFinishState() == 1) { // WIN
				b_refresh.setImageBitmap(Bitmap.createScaledBitmap(
						bmp_refresh[2], b_refresh_min_size, b_refresh_min_size,
						false));
			} else if (myBoard.getFinishState() == 2) { // GAME OVER
				b_refresh.setImageBitmap(Bitmap.createScaledBitmap(
						bmp_refresh[3], b_refresh_min_size, b_refresh_min_size,
						false));
			} else {
				b_refresh.setImageBitmap(Bitmap.createScaledBitmap(
						bmp_refresh[0], b_refresh_min_size, b_refresh_min_size,
						false));
			}
		}
	}

	/**
	 * Zapne alebo vypne full screen rezim okna
	 */

	private void reset_full_screen(boolean state){

		// The two flags are opposites, so each branch clears one before adding the other and never
		// leaves both set.
		if (state) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		}
	}
	private void fRefreshGame() {
		// Nothing is marked on a new board, so the counter shows the total from getMines.
		// Redrawing the icons puts a won or lost refresh frame back to normal.
		myBoard.newGame();
		setBombs(myBoard.getMines());
		refresh_button_icons();
		start_timer();
	}

	/** Lets the board's own one-second timer run, see BoardView.startTimer. */
	private void start_timer() {
		// The board is unpaused before its timer starts.
		myBoard.setPauseMode(false);
		myBoard.startTimer();
	}

	/**
	 * Called by the board whenever it marks, finishes or ticks; each callback only forwards to the
	 * matching setter.
	 */
	@Override
	public void onMinesLeftChanged(int minesLeft) {
		setBombs(minesLeft);
	}

	@Override
	public void onTimeChanged(int time) {
		setTime(time);
	}

	@Override
	public void onStateChanged(int state) {
		setFinishState(state);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_game, menu);

		boolean [] menu_setting = GameSettings.getSettings(this);

		// The first three menu items map to setting indexes 0 to 2 in order. Only items whose
		// setting is off are changed, so items whose setting is on keep their state from the menu
		// resource.
		for(int i = 0; i < 3 ; i++){
			if(!menu_setting[i]){
				menu.getItem(i).setChecked(false);
				menu.getItem(i).setIcon(android.R.drawable.checkbox_off_background);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		boolean returnValue = true;
		// Android does not toggle checkable options-menu items by itself, so the check and its
		// icon are flipped here before the setting is saved.
		item.setChecked(!item.isChecked());

		if(item.isChecked())
			item.setIcon(android.R.drawable.checkbox_on_background);
		else
			item.setIcon(android.R.drawable.checkbox_off_background);
				
		
		switch (item.getItemId()) {
		case R.id.menu_sound:
			// ROB ZVUK
			GameSettings.saveSetting(this, 0, item.isChecked());
			break;
		case R.id.menu_vibration:
			// ROB VIBRACIU
			GameSettings.saveSetting(this, 1, item.isChecked());
			break;
			
		case R.id.menu_fullscreen:
			GameSettings.saveSetting(this, 2, item.isChecked());
			reset_full_screen(item.isChecked());
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The new-game key is always written and the settings key only when that dialog is open;
		// the restore reads both with default false. Open dialogs are dismissed here and shown
		// again after restore.
		outState.putBoolean(BUNDLE_DIALOG, false);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			outState.putBoolean(BUNDLE_DIALOG, true);
		}
		if (dialogSettings != null && dialogSettings.isShowing()) {
			dialogSettings.dismiss();
			outState.putBoolean(BUNDLE_DIALOG_SETTING, true);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// dialog is built in onCreate, which runs before this method, so the null check only
		// guards a failed build.
		if (savedInstanceState.getBoolean(BUNDLE_DIALOG, false) && dialog != null) {
			dialog.show();
		}

		if (savedInstanceState.getBoolean(BUNDLE_DIALOG_SETTING, false)) {
			fSettings(null);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		// Zmena pri volume hore, dole - premena styl kliku
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {

			// Volume keys toggle the click style instead of changing the volume, and returning
			// true consumes the key so the volume stays as it is.
			int _action = myBoard.getClickStyle();
			_action = ((_action == 0) ? 1
					: 0);
			myBoard.setClickStyle(_action);

			refreshClickStyle();
			returnValue = true;
		}

		else {
			returnValue = super.onKeyDown(keyCode, event);

		}

		return returnValue;
	}

	void refreshClickStyle() {
		if (myBoard != null) {
			// Style 0 uses frame 0, any other value frame 1.
			if (myBoard.getClickStyle() == 0) {
				b_clickStyle.setImageBitmap(Bitmap.createScaledBitmap(
						bmp_clickStyle[0], b_clikstyle_min_size,
						b_clikstyle_min_size, false));

			} else {
				b_clickStyle.setImageBitmap(Bitmap.createScaledBitmap(
						bmp_clickStyle[1], b_clikstyle_min_size,
						b_clikstyle_min_size, false));

			}
			b_clickStyle.invalidate();

		}
	}

	void settingsStyle() {
		if (myBoard != null) {

			b_settings.setImageBitmap(Bitmap.createScaledBitmap(bmp_settings[0],
					b_settng_min_size, b_settng_min_size, false));
			b_settings.invalidate();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	    Chartboost.onStart(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning to the activity always unpauses the board and restarts its timer.
		pauseMode = false;
		start_timer();
	     if (adView != null) {
				adView.resume();
			}
	     Chartboost.onResume(this);
	     Chartboost.cacheInterstitial("Default");

	}

	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
		// The board is paused so its timer does not count while the activity is hidden.
		pauseMode = true;
		myBoard.setPauseMode(true);

	     if (adView != null) {
				adView.pause();
			}	}

	@Override
	public void onStop() {
		super.onStop();
	    Chartboost.onStop( this );

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Chartboost.onDestroy(this);
		
		// The board is saved on destroy. mp.release frees the player, which must not be started
		// afterwards.
		myBoard.saveBoard();
	
		if (adView != null) {
			adView.destroy();
		}
		if (mp != null) {
			mp.release();
		}
	
	}
	
	
	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it.
		if (Chartboost.onBackPressed())
			return;
		else
			super.onBackPressed();
	}
	
	
	
	
	public void testScreenshot(View v){
		// Runs the win path with the board's current time and game id, as if the game had been
		// won.
		setFinishState(1);
	}
	
	
	/**
	 * Builds one image: a grey canvas as tall as the board plus the button row plus the divider.
	 * The bombs counter sits at top left, the time at top right and the divider just below the
	 * buttons, with the board under it.
	 */
	private Bitmap overlayBitmaps(Bitmap bmpBackground, Bitmap bmpTime,
			Bitmap bmpBombs, Bitmap bmpButtonLeft, Bitmap bmpButtonRigt, Bitmap bmpDivider) {

		Bitmap bmOverlay = Bitmap.createBitmap(bmpBackground.getWidth(), bmpBackground.getHeight() + bmpButtonLeft.getHeight() + bmpDivider.getHeight(), bmpBackground.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		
		//BACKGROUND
		canvas.drawColor(Color.rgb(204, 204, 204));
		canvas.drawBitmap(bmpBackground, 0, bmpButtonLeft.getHeight() + bmpDivider.getHeight(), null);

		//BOMBS
		canvas.drawBitmap(bmpBombs, new Matrix(), null);
		
		//TIME
		canvas.drawBitmap(bmpTime, (bmpBackground.getWidth()-bmpTime.getWidth()), 0, null);
		
		//BUTTONS
		canvas.drawBitmap(bmpButtonLeft, (bmpBackground.getWidth()/2)-(bmpButtonLeft.getWidth()*1.1f), 0, null);
		// The buttons sit around the centre with a gap of 0.2 button widths. For a 480 px board
		// and 100 px buttons, the left one spans 130 to 230 and the right one starts at 250.
		canvas.drawBitmap(bmpButtonRigt, (bmpBackground.getWidth()/2)+(bmpButtonRigt.getWidth()*0.1f), 0, null);

		//DIVIDER
		canvas.drawBitmap(bmpDivider, 0, bmpButtonLeft.getHeight(), null);


		return bmOverlay;
	}

	public static Bitmap getBitmapFromView(View boardView)
	{
	    // The view must already be laid out, as createBitmap throws on a zero width or height. Its
	    // background drawable, or white if it has none, is painted before the view itself.
	    Bitmap returnedBitmap = Bitmap.createBitmap(boardView.getWidth(), boardView.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(returnedBitmap);
	    Drawable bgDrawable =boardView.getBackground();
	    if (bgDrawable!=null) 
	        bgDrawable.draw(canvas);
	    else 
	        canvas.drawColor(Color.WHITE);
	         boardView.draw(canvas);
	    return returnedBitmap;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 90 to a fixed name in the external storage root,
	 * replacing the previous file each time. Returns null if the file can't be opened or flushed,
	 * and otherwise its file URI. A failure to add it to MediaStore is only printed.
	 */
	public  Uri saveBitmapToFile(Bitmap pictureBitmap)
	{
	    Uri uri = null;
	    String path = Environment.getExternalStorageDirectory().toString();
	    OutputStream fOut = null; 
	    File file = new File(path, "MinesweeperMyLastGame.jpg"); // the File to save to
	  
	    
	    try {
	        fOut = new FileOutputStream(file);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return uri;
	    }
	    pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut); // saving the Bitmap to a file as a JPEG with quality 90
	    try {
	        try {
	            fOut.flush();
	        } finally {
	            // Closing in finally releases the stream even when flush throws.
	            fOut.close(); // do not forget to close the stream
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        return uri;
	    }
	    try {
	        MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(),file.getName(),file.getName());
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }
	    uri=Uri.fromFile(file);
	    return uri;
	    
	}

}
