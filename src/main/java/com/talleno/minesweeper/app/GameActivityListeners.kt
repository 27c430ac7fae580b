package com.talleno.minesweeper.app

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import com.google.android.gms.ads.AdListener
import com.talleno.minesweeper.TutorialProgress

/** Listens to the banner of the game screen. */
class AdLoadListener : AdListener() {
    override fun onAdLoaded() {
        Log.d("AdLoadListener", "banner loaded")
    }
}

/** While a game runs, asks before a new game; else starts one. */
class RefreshClickListener(private val activity: GameActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.gameBoard.finishState == 0) {
            activity.newGameDialog?.show()
        } else {
            activity.restartGame()
        }
    }
}

/** The new-game question: Yes starts a new game, No plays on. */
class NewGameCancelListener(private val activity: GameActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.restartGame()
        }
    }
}

/** Switches between revealing and flagging. */
class ClickButtonListener(private val activity: GameActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.gameBoard.clickStyle = if (activity.gameBoard.clickStyle == 0) 1 else 0
        activity.updateClickButtonImage()
    }
}

/** Opens the settings. */
class SettingsClickListener(private val activity: GameActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }
}

/** Shows the pressed frame of a button while it is held, then the normal one; the click still happens. */
open class ButtonTouchListener(
    private val size: () -> Int,
    private val pressed: () -> Bitmap?,
    private val normal: () -> Bitmap?
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val frame = when (event.action) {
            MotionEvent.ACTION_DOWN -> pressed()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> normal()
            else -> null
        }
        if (frame != null && size() > 0) {
            (v as ImageButton).setImageBitmap(Bitmap.createScaledBitmap(frame, size(), size(), false))
        }
        return false
    }
}

class RefreshTouchListener(activity: GameActivity) : ButtonTouchListener(
    { activity.refreshButtonSize }, { activity.refreshBitmaps[1] }, { activity.refreshBitmaps[0] })

class SettingsTouchListener(activity: GameActivity) : ButtonTouchListener(
    { activity.settingsButtonSize }, { activity.settingsBitmaps[1] }, { activity.settingsBitmaps[0] })

class ClickButtonTouchListener(activity: GameActivity) : ButtonTouchListener(
    { activity.clickButtonSize }, { activity.flagBitmaps[2] }, { activity.flagBitmaps[activity.gameBoard.clickStyle] })

/** Winner dialog: stores the score. */
class SaveScoreListener(private val activity: GameActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.saveScore(activity.gameBoard.getBoardStateAsString())
        activity.maybeShowRateDialog()
    }
}

/** Winner dialog: starts a new game. */
class NewGameListener(private val activity: GameActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.restartGame()
        activity.maybeShowRateDialog()
    }
}

/** Winner dialog: shares the board. */
class ShareListener(private val activity: GameActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.shareGame()
    }
}

/** Winner dialog closed without a choice. */
class WinnerCancelListener(private val activity: GameActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        activity.maybeShowRateDialog()
    }
}

/** First tutorial overlay tapped: on to the second. */
class TutorialStepOneListener(private val activity: GameActivity, private val progress: TutorialProgress) : View.OnClickListener {
    override fun onClick(v: View) {
        progress.setStep(1)
        activity.setupTutorial()
    }
}

/** Second tutorial overlay tapped: the tutorial is done. */
class TutorialStepTwoListener(private val activity: GameActivity, private val progress: TutorialProgress) : View.OnClickListener {
    override fun onClick(v: View) {
        progress.setStep(2)
        activity.setupTutorial()
    }
}
