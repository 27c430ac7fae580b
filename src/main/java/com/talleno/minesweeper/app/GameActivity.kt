/*
 * Hosts one Minesweeper game: it reads board size, mine count and game type from the launching
 * intent, starts the board, and reacts to the board's GameListener callbacks for the mine counter,
 * the timer and the end of a game. When a game ends, it shows a winner dialog or a game-over
 * toast, can save the score, records the game in history and stats, and may show an interstitial
 * ad. Two SharedPreferences entries hold the last game id whose score and history were stored, so
 * each game is written at most once. Button images are cut from sprite sheets in onCreate but only
 * scaled onto the buttons once the buttons have a measured size, which first happens at window
 * focus. Dialogs that are open are closed on save-instance-state and reopened on restore.
 */
package com.talleno.minesweeper.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chartboost.sdk.Chartboost
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.talleno.minesweeper.BaseActivity
import com.talleno.minesweeper.BoardView
import com.talleno.minesweeper.DigitalView
import com.talleno.minesweeper.GameListener
import com.talleno.minesweeper.GameSettings
import com.talleno.minesweeper.MineBoard
import com.talleno.minesweeper.R
import com.talleno.minesweeper.TutorialProgress

import java.io.File
import kotlin.math.min

class GameActivity : BaseActivity(), GameListener {
    /**
     * Each of these sizes is min(width, height) of its button, so the bitmap drawn on it is
     * square. It stays 0 until the buttons are laid out, and a value of 0 suppresses image
     * updates.
     */
    var clickButtonSize = 0
        private set
    var refreshButtonSize = 0
        private set
    var settingsButtonSize = 0
        private set
    private var analytics: FirebaseAnalytics? = null
    private val logTag = GameActivity::class.java.simpleName
    private var boardWidth = 0
    private var boardHeight = 0

    /**
     * Looked up with findViewById on every access, so it is only usable after setContentView in
     * onCreate.
     */
    val gameBoard: BoardView
        get() = findViewById(R.id.idGameBoard)

    /**
     * Each slot holds one 156x156 tile cut from a horizontal sprite sheet by loadButtonBitmaps;
     * slots stay null until then.
     */
    val refreshBitmaps = arrayOfNulls<Bitmap>(4)
    val flagBitmaps = arrayOfNulls<Bitmap>(4)
    val settingsBitmaps = arrayOfNulls<Bitmap>(2)
    var newGameDialog: Dialog? = null
    private var winnerDialog: Dialog? = null
    private var rateDialog: Dialog? = null
    private val prefsName = "PREFS_SCORE"
    private val historyGameIdKey = "HISTORY_GAME_ID"
    private val scoreGameIdKey = "SCORE_GAME_ID"
    private val winnerDialogKey = "DIALOG_WINNER"
    private val dialogKey = "DIALOG"
    private val rateMeDialogKey = "DIALOG_RATE_ME"
    /**
     * Mirrors the TutorialProgress step read in setupTutorial: 0 and 1 show an overlay, and 2
     * hides both.
     */
    var tutorialStep: Int = 0

    /**
     * Logs rate_show only on this path; a rate dialog reopened after a configuration change is not
     * logged again.
     */
    fun maybeShowRateDialog() {
        val rateHelper = RateDialogHelper(this, analytics)
        if (rateHelper.shouldShow()) {
            showRateDialog(rateHelper)
            analytics?.logEvent("rate_show", null)
        }
    }

    private fun showRateDialog(rateHelper: RateDialogHelper) {
        rateDialog = rateHelper.createDialog()
        rateDialog?.show()
    }

    /**
     * Renders the board with the elapsed time and shares it through FileProvider. The authority
     * packageName + ".provider" must match a provider declared in the manifest. If renderBoard
     * leaves pictureUri null, nothing is shared and nothing is logged.
     */
    fun shareGame() {
        val boardState = gameBoard.getBoardStateAsString()
        val screenshot = BoardRenderer(boardState, applicationContext,
                boardWidth, boardHeight, gameBoard.time)
        screenshot.renderBoard(true)
        val picUri = screenshot.pictureUri
        if(picUri != null) {
            val imageFile = File(picUri.path)
            val imgUri = FileProvider.getUriForFile(applicationContext,
                    applicationContext.packageName + ".provider",
                    imageFile)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri)
            shareIntent.type = "image/*"
            // Lets the app chosen in the chooser read the content URI without holding storage
            // permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)))

            val bundle = Bundle()
            bundle.putInt("time", gameBoard.time)
            analytics?.logEvent("share_game_" + MineBoard.difficultyName(gameBoard.gameType), bundle);
        }
    }

    /**
     * The stored score game id makes this idempotent: autosave and the dialog's save button cannot
     * insert the same game twice while it is still the last one recorded.
     */
    fun saveScore(boardState: String) {
        if (!isScoreGameSaved(gameBoard.gameId, this)) {
            val db = ScoreDatabase(this)
            db.insertScore(UserDB("", gameBoard.time, gameBoard.gameType, boardState))
            storeScoreGameId(gameBoard.gameId, this)
        }
    }

    /**
     * A gameType of 0 or below gets only a toast, with no score, screenshot or buttons. Any other
     * type gets the full dialog.
     */
    private fun showWinnerDialog() {
        if (gameBoard.gameType <= 0) {
            val t = Toast.makeText(this@GameActivity, getString(R.string.title_activity_add_winner), Toast.LENGTH_SHORT)
            t.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 100)
            t.show()
        } else {
            val settings = GameSettings(this)

            val shareDialogView = LayoutInflater.from(this).inflate(R.layout.activity_add_winner_with_share, null)
            val dialogBuilder = AlertDialog.Builder(this@GameActivity, R.style.WinnerDialogStyle)

            if (settings.isWinnerScreenshot()) {
                val boardState = gameBoard.getBoardStateAsString()
                // A time of -1 is passed here, while shareGame passes the real time. The bitmap
                // returned by renderBoard(false) is shown directly instead of being read back from
                // a file.
                val screenshot = BoardRenderer(boardState, applicationContext, boardWidth, boardHeight, -1)
                shareDialogView.findViewById<ImageView>(R.id.imageViewNoScreenshot).visibility = View.GONE
                shareDialogView.findViewById<ImageView>(R.id.imageViewScreenshot).visibility = View.VISIBLE
                shareDialogView.findViewById<ImageView>(R.id.imageViewScreenshot).setImageBitmap(screenshot.renderBoard(false))
            } else {
                shareDialogView.findViewById<ImageView>(R.id.imageViewNoScreenshot).visibility = View.VISIBLE
                shareDialogView.findViewById<ImageView>(R.id.imageViewScreenshot).visibility = View.GONE
            }

            shareDialogView.findViewById<TextView>(R.id.textViewScore).text = String.format(getString(R.string.your_time), gameBoard.time)

            val db = ScoreDatabase(this)
            // Read before onStateChanged autosaves the current game, so the best time shown does
            // not yet include this win. A result of 0 or below hides the line.
            val bestScore = db.getMinScore(gameBoard.gameType)
            if (bestScore > 0) {
                shareDialogView.findViewById<TextView>(R.id.textViewBestScore).visibility = View.VISIBLE
                shareDialogView.findViewById<TextView>(R.id.textViewBestScore).text = String.format(getString(R.string.best_time), bestScore)
            } else {
                shareDialogView.findViewById<TextView>(R.id.textViewBestScore).visibility = View.GONE
            }

            dialogBuilder.setView(shareDialogView)
            // The save button is offered only when autosave is off, because autosave has already
            // stored the score by the time the player sees this dialog.
            if (!settings.isAutosave()) dialogBuilder.setNeutralButton(R.string.save_score, SaveScoreListener(this))
            dialogBuilder.setPositiveButton(getString(R.string.New_game), NewGameListener(this))
            dialogBuilder.setNegativeButton(R.string.share, ShareListener(this))
            // Cancelling with back or an outside tap goes to a separate listener rather than to
            // the New game button's listener.
            dialogBuilder.setOnCancelListener(WinnerCancelListener(this))
            winnerDialog = dialogBuilder.create()
            winnerDialog?.show()
        }
    }

    /**
     * Only one id is kept per key, so a later game overwrites it. Checks therefore only guard the
     * most recent game.
     */
    fun storeScoreGameId(gameID: String, context: Context) {
        context.getSharedPreferences(prefsName, 0).edit().putString(scoreGameIdKey, gameID).apply()
    }

    fun storeHistoryGameId(gameID: String, context: Context) {
        context.getSharedPreferences(prefsName, 0).edit().putString(historyGameIdKey, gameID).apply()
    }

    /**
     * Falls back to a fixed placeholder id when nothing is stored yet, so for any real id the
     * comparison is false on first use.
     */
    fun isScoreGameSaved(gameID: String, context: Context): Boolean  {
        return context.getSharedPreferences(prefsName, 0).getString(scoreGameIdKey, "unknonw") == gameID
    }

    fun isHistoryGameSaved(gameID: String, context: Context): Boolean  {
        return context.getSharedPreferences(prefsName, 0).getString(historyGameIdKey, "unknonw") == gameID
    }

    /**
     * State 1 is handled as a win and state 2 as a loss. Other values still reach the history
     * block and are recorded as a non-win.
     */
    override fun onStateChanged(state: Int) {
        // Until the refresh button has been measured, state changes are dropped entirely: no
        // dialog, no score and no history entry.
        if (refreshButtonSize <= 0) return

        // Stays empty for anything but a win, so history rows for losses carry no board snapshot.
        var boardState = ""
        if (state == 1) {
            showWinnerDialog()
            boardState = gameBoard.getBoardStateAsString()
            val settings = GameSettings(this)
            if (settings.isAutosave()) {
                saveScore(boardState)
            }
        }

        // Guards against the same game reaching history twice, for example if the board reports
        // its final state again after a restore.
        if (!isHistoryGameSaved(gameBoard.gameId, this)) {
            if (state == 1) {
                val bundle = Bundle()
                bundle.putInt("time", gameBoard.time)
                analytics?.logEvent("game_win_" + MineBoard.difficultyName(gameBoard.gameType), bundle)
            } else if (state == 2) {
                val adsSettings = getSharedPreferences("ADS", 0)
                val lastAdShownTime = adsSettings.getLong("adsTime", 0)
                // Limits interstitials to one per 60,000 ms, persisted across launches. For
                // example, last shown at 100,000 and now 150,000 gives 50,000, so the ad is
                // skipped. The timestamp is updated only when an ad was actually available and
                // shown.
                if (System.currentTimeMillis() - lastAdShownTime > 60 * 1000) {
                    if(Chartboost.hasInterstitial("Default")) {
                        Chartboost.showInterstitial("Default")
                        analytics?.logEvent("chartboost_show", null)
                        val editor = adsSettings.edit()
                        editor.putLong("adsTime", System.currentTimeMillis())
                        editor.apply()
                    }
                }

                val bundle = Bundle()
                bundle.putInt("time", gameBoard.time)
                analytics?.logEvent("game_over_" + MineBoard.difficultyName(gameBoard.gameType), bundle)

                val settings = GameSettings(this)
                if(settings.isGameOverNotification()) {
                    val t = Toast.makeText(this@GameActivity, getString(R.string.game_over), Toast.LENGTH_SHORT)
                    t.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 100)
                    t.show()
                }
            }

            // Save the game to history
            val gameResult = GameResult(state == 1, gameBoard.time, gameBoard.gameType, System.currentTimeMillis(), boardState)
            val historyDb = HistoryDatabase(this)
            historyDb.saveGame(gameResult)

            val stats = GameStatsTracker(this)
            stats.recordGame(state == 1, gameBoard.time, gameBoard.gameType)

            storeHistoryGameId(gameBoard.gameId, this)
        }

        // Redraws the refresh button so it reflects the new finishState.
        updateButtonSizes()
    }

    override fun onMinesLeftChanged(minesLeft: Int) {
        findViewById<DigitalView>(R.id.digitalViewBombs).setNumber(minesLeft)
    }

    override fun onTimeChanged(time: Int) {
        findViewById<DigitalView>(R.id.digitalViewTime).setNumber(time)
    }

    /**
     * Each step wires a click listener that receives the same TutorialProgress, so advancing the
     * step happens in the listeners. A step value outside 0..2 leaves the overlays as they are in
     * the layout.
     */
    fun setupTutorial() {
        val tutorialProgress = TutorialProgress(this)

        tutorialStep = tutorialProgress.getStep()

        when(tutorialStep) {
            0 -> {
                findViewById<View>(R.id.tutorialInclude1).visibility = View.GONE
                findViewById<View>(R.id.tutorialTopLayout_1).visibility = View.GONE
                findViewById<View>(R.id.tutorialInclude0).visibility = View.VISIBLE
                findViewById<View>(R.id.tutorialInclude0).setOnClickListener(TutorialStepOneListener(this, tutorialProgress))
                findViewById<View>(R.id.tutorialInclude0).findViewById<TextView>(R.id.textTapToContinueTutorial_0).startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_tap_to_continue))
            }
            1 -> {
                findViewById<View>(R.id.tutorialInclude0).visibility = View.GONE
                findViewById<View>(R.id.tutorialInclude1).visibility = View.VISIBLE
                findViewById<View>(R.id.tutorialInclude1).setOnClickListener(TutorialStepTwoListener(this, tutorialProgress))
                findViewById<View>(R.id.tutorialTopLayout_1).visibility = View.VISIBLE
                findViewById<View>(R.id.tutorialInclude1).findViewById<TextView>(R.id.textTapToContinueTutorial_1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_tap_to_continue))
            }
            2 -> {
                findViewById<View>(R.id.tutorialInclude1).visibility = View.GONE
                findViewById<View>(R.id.tutorialTopLayout_1).visibility = View.GONE
                findViewById<View>(R.id.tutorialInclude0).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)

        analytics = FirebaseAnalytics.getInstance(this)

        setupTutorial()

        // Without extras, the defaults give a 9x9 board with 10 mines and game type 1.
        boardWidth = intent.getIntExtra("com.talleno.minesweeper.X", 9)
        boardHeight = intent.getIntExtra("com.talleno.minesweeper.Y", 9)
        val gameType = intent.getIntExtra("com.talleno.minesweeper.TYPE", 1)

        val boardMines = intent.getIntExtra("com.talleno.minesweeper.MINES", 10)
        gameBoard.startGame(boardWidth, boardHeight, boardMines, gameType)

        // Shows the initial mine counter directly, because only later changes come through the
        // listener callback.
        onMinesLeftChanged(gameBoard.unmarkedBoombs)

        // Makes the hardware volume keys adjust media volume, which is the fallback path in
        // onKeyDown when volume-button toggling is off.
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Must run before any updateButtonSizes call. The first such call comes from
        // onWindowFocusChanged, which scales these bitmaps.
        loadButtonBitmaps()

        // Only builds the dialog; it is shown by the refresh button listener or on restore.
        launchNewGameDialog()

        findViewById<ImageButton>(R.id.imageButtonRefresh) .setOnClickListener(RefreshClickListener(this))
        findViewById<ImageButton>(R.id.imageButtonRefresh) .setOnTouchListener(RefreshTouchListener(this))
        findViewById<ImageButton>(R.id.imageButtonSettings).setOnClickListener(SettingsClickListener(this))
        findViewById<ImageButton>(R.id.imageButtonSettings).setOnTouchListener(SettingsTouchListener(this))
        findViewById<ImageButton>(R.id.imageButtonClick)   .setOnClickListener(ClickButtonListener(this))
        findViewById<ImageButton>(R.id.imageButtonClick)   .setOnTouchListener(ClickButtonTouchListener(this))

        findViewById<AdView>(R.id.adView).adListener = AdLoadListener()

        val adBuilder = AdRequest.Builder()
        // When the user is in the EEA or the location is unknown and has chosen non-personalized
        // ads, the AdMob "npa" extra requests non-personalized ads. Otherwise the request is left
        // unchanged.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).consentStatus == ConsentStatus.NON_PERSONALIZED) {
            val extras = Bundle()
            extras.putString("npa", "1")
            adBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            Log.d(logTag, "Loading NON_PERSONALIZED Ads")
        } else {
            Log.d(logTag, "Loading PERSONALIZED Ads")
        }
        adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID")
        findViewById<AdView>(R.id.adView).loadAd(adBuilder.build())

        // The ad view is made visible only when a network is connected at creation; it is not
        // shown later if connectivity returns.
        if (hasNetworkConnection(this)) {
            findViewById<ViewGroup>(R.id.adView).visibility = View.VISIBLE
        }

        val appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE"
        val appId = "YOUR_CHARTBOOST_APP_ID"
        Chartboost.startWithAppId(this@GameActivity, appId, appSignature)
        Chartboost.onCreate(this@GameActivity)
    }

    private fun hasNetworkConnection(context: Context): Boolean {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return  info != null && info.isConnected
    }

    /**
     * The first focus gain comes after layout, so the button sizes are non-zero here and the
     * button images get drawn for the first time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            updateButtonSizes()
        }
    }

    private fun updateButtonSizes() {
        clickButtonSize = min(findViewById<ImageButton>(R.id.imageButtonClick).width, findViewById<ImageButton>(R.id.imageButtonClick).height)
        refreshButtonSize = min(findViewById<ImageButton>(R.id.imageButtonRefresh).width, findViewById<ImageButton>(R.id.imageButtonRefresh).height)
        settingsButtonSize = min(findViewById<ImageButton>(R.id.imageButtonSettings).width, findViewById<ImageButton>(R.id.imageButtonSettings).height)
        // All three sizes must be positive before any image is drawn, so a partly measured layout
        // updates nothing.
        if (clickButtonSize > 0 && refreshButtonSize > 0 && settingsButtonSize > 0) {
            updateSettingsButtonImage()
            updateClickButtonImage()
            updateRefreshButtonImage()
        }
    }

    /**
     * Resets the time display first, because the board reports changes only while running, and
     * refreshes the button faces for the new game.
     */
    fun restartGame() {
        onTimeChanged(0)

        gameBoard.newGame()
        onMinesLeftChanged(gameBoard.mines)
        updateButtonSizes()

        analytics?.logEvent("game_start_" + MineBoard.difficultyName(gameBoard.gameType), null)
    }

    /**
     * Dialogs are dismissed here so they don't leak across the activity being recreated, and a
     * flag records which ones to reopen.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        if (newGameDialog != null && newGameDialog!!.isShowing) {
            newGameDialog!!.dismiss()
            outState?.putBoolean(dialogKey, true)
        }
        if (winnerDialog != null && winnerDialog!!.isShowing) {
            winnerDialog!!.dismiss()
            outState?.putBoolean(winnerDialogKey, true)
        }
        if (rateDialog != null && rateDialog!!.isShowing) {
            rateDialog!!.dismiss()
            outState?.putBoolean(rateMeDialogKey, true)
        }
    }

    /**
     * This runs after onCreate, so newGameDialog has already been rebuilt. The winner dialog is
     * rebuilt from the restored board, and the rate dialog is shown without checking shouldShow
     * again.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.getBoolean(dialogKey, false)) newGameDialog?.show()
        if (savedInstanceState.getBoolean(winnerDialogKey, false)) showWinnerDialog()
        if (savedInstanceState.getBoolean(rateMeDialogKey, false)) showRateDialog(RateDialogHelper(this, analytics))
    }

    /**
     * When the volume-buttons setting is on, either volume key toggles clickStyle between 0 and 1.
     * The key is consumed, so the volume does not change.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            val settings = GameSettings(this@GameActivity)
            if (settings.isVolumeButtons()) {
                gameBoard.clickStyle = if (gameBoard.clickStyle == 0) 1 else 0
                updateClickButtonImage()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Always uses tile 0, scaled with nearest-neighbour sampling because the filter flag is false.
     */
    private fun updateSettingsButtonImage() {
        if (settingsButtonSize > 0) {
            findViewById<ImageButton>(R.id.imageButtonSettings).setImageBitmap(Bitmap.createScaledBitmap(settingsBitmaps[0],
                    settingsButtonSize,
                    settingsButtonSize,
                    false))
            findViewById<ImageButton>(R.id.imageButtonSettings).invalidate()
        }
    }

    /**
     * clickStyle 0 shows tile 0 and any other value shows tile 1. Tiles 2 and 3 are not used here.
     */
    fun updateClickButtonImage() {
        if (clickButtonSize > 0) {
            if (gameBoard.clickStyle == 0) {
                findViewById<ImageButton>(R.id.imageButtonClick).setImageBitmap(Bitmap.createScaledBitmap(flagBitmaps[0],
                        clickButtonSize,
                        clickButtonSize,
                        false))
            } else {
                findViewById<ImageButton>(R.id.imageButtonClick).setImageBitmap(Bitmap.createScaledBitmap(flagBitmaps[1],
                        clickButtonSize,
                        clickButtonSize,
                        false))
            }
            findViewById<ImageButton>(R.id.imageButtonClick).invalidate()
        }
    }

    /**
     * finishState 1 (win) selects tile 2, 2 (loss) selects tile 3, and anything else, including a
     * running game, selects tile 0.
     */
    private fun updateRefreshButtonImage() {
        if (refreshButtonSize > 0) {
            if (gameBoard.finishState == 1) {
                findViewById<ImageButton>(R.id.imageButtonRefresh).setImageBitmap(Bitmap.createScaledBitmap(refreshBitmaps[2],
                        refreshButtonSize,
                        refreshButtonSize,
                        false))
            } else if (gameBoard.finishState == 2) {
                findViewById<ImageButton>(R.id.imageButtonRefresh).setImageBitmap(Bitmap.createScaledBitmap(refreshBitmaps[3],
                        refreshButtonSize,
                        refreshButtonSize,
                        false))
            } else {
                findViewById<ImageButton>(R.id.imageButtonRefresh).setImageBitmap(Bitmap.createScaledBitmap(refreshBitmaps[0],
                        refreshButtonSize,
                        refreshButtonSize,
                        false))
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        Chartboost.onStart(this@GameActivity)
    }

    /**
     * The timer restarts only while the game is unfinished (finishState 0), so a finished game's
     * time stays fixed after returning to the app.
     */
    override fun onResume() {
        super.onResume()

        val settings = GameSettings(this)
        KeepScreenOn.update(this@GameActivity, settings.isFullscreen())
        gameBoard.setPauseMode(false)
        if (gameBoard.finishState == 0) {
            gameBoard.startTimer()
        }
        gameBoard.loadSettings()
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).resume()
        }
        Chartboost.onResume(this@GameActivity)
        // Preloads an interstitial so that hasInterstitial can be true when a later loss is
        // handled in onStateChanged.
        Chartboost.cacheInterstitial("Default")
    }

    override fun onPause() {
        super.onPause()
        // The board is saved before it enters pause mode.
        gameBoard.saveBoard()
        gameBoard.setPauseMode(true)
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).pause()
        }
    }

    public override fun onStop() {
        super.onStop()
        Chartboost.onStop(this@GameActivity)
    }

    public override fun onDestroy() {
        super.onDestroy()
        Chartboost.onDestroy(this@GameActivity)
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).destroy()
        }
    }

    /**
     * Chartboost.onBackPressed returns true when it consumed the press, such as by closing a
     * showing ad, so the activity is not finished in that case.
     */
    override fun onBackPressed() {
        // Let Chartboost handle the back press first.
        if (Chartboost.onBackPressed()) {
            return
        } else {
            super.onBackPressed()
        }
    }

    private fun launchNewGameDialog() {
        // One listener handles both Yes and No and tells them apart by the button it receives.
        val dialogClickListener = NewGameCancelListener(this)
        val nBuilder = AlertDialog.Builder(this@GameActivity, R.style.AppCompatAlertDialogStyle)
        nBuilder.setTitle(getString(R.string.New_Game_Dialog))
        nBuilder.setMessage(getString(R.string.Are_you_sure_game))
        nBuilder.setPositiveButton(getString(R.string.Yes), dialogClickListener)
        nBuilder.setNegativeButton(getString(R.string.No), dialogClickListener)
        newGameDialog = nBuilder.create()
    }

    private fun loadButtonBitmaps() {
        val opt = BitmapFactory.Options()
        // Decoding without density scaling keeps the sheet at its pixel size, so the fixed
        // 156-pixel tile offsets stay valid on every screen density.
        opt.inScaled = false
        for (i in refreshBitmaps.indices) {
            // Tile i starts at x = i * 156. For example, i = 3 starts at 468, so this sheet must
            // be at least 624 pixels wide and 156 high.
            refreshBitmaps[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(resources, R.drawable.refresh_button_big, opt), i * 156, 0, 156, 156)
        }
        for (i in flagBitmaps.indices) {
            flagBitmaps[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(resources, R.drawable.flag_button_big, opt), i * 156, 0, 156, 156)
        }
        for (i in settingsBitmaps.indices) {
            settingsBitmaps[i] = Bitmap.createBitmap(BitmapFactory.decodeResource(resources, R.drawable.settings_buttons_big, opt), i * 156, 0, 156, 156)
        }
    }
}
