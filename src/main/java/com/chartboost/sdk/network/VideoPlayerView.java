/*
 * Lays out a video surface with an overlay container aligned over it. The overlay holds an
 * optional top click area with a click button, and a bottom control bar with a time label and a
 * progress bar. The view relays MediaPlayer prepare, completion and error events to the ad, and
 * drives control visibility through the ad's handler: animateControls fades the overlay and
 * schedules follow-up tasks, while setControlsVisible switches it at once. Playback methods start,
 * pause and stop the player and start or cancel the repeating progressUpdater on the same handler.
 * The expanded and controlsHidden flags are shared across these paths.
 */
package com.chartboost.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.ViewRegistry;
import com.chartboost.sdk.util.DisplayUtils;
import com.chartboost.sdk.util.ImageAsset;

import org.json.JSONObject;

/**
 * VideoPlayerView is a container view that contains a VideoSurfaceView and controls for the
 * player (CTAs).
 */
@SuppressLint("ViewConstructor")
public class VideoPlayerView extends RelativeLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Initial label text; its measured width fixes the width of the time label in the control bar.
     */
    private static final CharSequence defaultTimeText = "00:00";
    /**
     * expanded records whether the overlay is shown; controlsHidden, set by disableControls, keeps
     * the click area from being shown again.
     */
    private boolean expanded = false, controlsHidden = false;
    /**
     * Both tasks are removed from the handler before every visibility change, so a stale delayed
     * post cannot fire.
     */
    private final Runnable hideControlsTask = new HideControlsTask(this);
    private final Runnable showControlsTask = new ControlsFadedTask(this);
    /**
     * Posted during playback and removed on pause, stop and detach from the window.
     */
    final Runnable progressUpdater = new ProgressUpdateTask(this);

    final VideoAd ad;
    /**
     * Taken from the ad, so delayed posts from this view run on that handler.
     */
    final Handler handler;
    final VideoSurfaceView player;
    final RelativeLayout container;
    final BarLayout clickArea;
    final ImageButtonLayout clickButton;
    final BarLayout controlBar;
    final TextView timeLabel;
    final VideoProgressBar progressView;

    public VideoPlayerView(Context context, VideoAd ad) {
        super(context);
        this.ad = ad;
        handler = ad.handler;
        JSONObject assets = ad.getAssets();
        final float density = context.getResources().getDisplayMetrics().density;
        // margin is 10 dp in pixels, e.g. 20 px at density 2.0; it pads the control bar, the time
        // label and the click area.
        final int margin = Math.round(10 * density);
        final ViewRegistry cb = ViewRegistry.getInstance();

        player = new VideoSurfaceView(context);
        cb.register(player);
        LayoutParams surfaceParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        surfaceParams.addRule(CENTER_IN_PARENT);
        addView(player, surfaceParams);

        container = new RelativeLayout(context);
        cb.register(container);

        // The click area and button exist only when the assets hold a non-null video-click-button
        // entry; otherwise both stay null and every later use in this class checks for null.
        if(assets == null || assets.isNull("video-click-button")) {
            this.clickArea = null;
            clickButton = null;
        } else {
            this.clickArea = new BarLayout(context);
            cb.register(clickArea);
            clickArea.setVisibility(GONE);
            clickButton = new VideoClickButton(this, context);
            clickButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final ImageAsset clickButtonImage = ad.clickButtonImage;
            final Point clickButtonOffset = ad.getAssetOffset("video-click-button");
            final LinearLayout.LayoutParams clickButtonParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The asset offset is divided by the image scale, e.g. an x offset of 30 with scale 2
            // gives a 15 px left margin.
            clickButtonParams.leftMargin = Math.round(clickButtonOffset.x / clickButtonImage.getScale());
            clickButtonParams.topMargin = Math.round(clickButtonOffset.y / clickButtonImage.getScale());
            ad.applyAssetSize(clickButtonParams, clickButtonImage, 1.0f);
            clickButton.setImage(clickButtonImage);
            clickArea.addView(clickButton, clickButtonParams);

            // The area height is the button height plus one margin, e.g. 60 + 20 = 80 px at
            // density 2.
            final LayoutParams clickAreaParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(clickButtonParams.height + margin));
            clickAreaParams.addRule(ALIGN_PARENT_TOP);
            container.addView(clickArea, clickAreaParams);
        }

        controlBar = new BarLayout(context);
        cb.register(controlBar);

        controlBar.setVisibility(GONE);
        // The bar is 32.5 dp tall, e.g. 65 px at density 2, or 48.75 rounded to 49 px at density
        // 1.5.
        LayoutParams controlBarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(32.5f * density));
        controlBarParams.addRule(ALIGN_PARENT_BOTTOM);
        container.addView(controlBar, controlBarParams);

        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setPadding(margin, margin, margin, margin);

        timeLabel = new TextView(context);
        cb.register(timeLabel);
        timeLabel.setTextColor(Color.WHITE);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        timeLabel.setText(defaultTimeText);
        timeLabel.setPadding(0, 0, margin, 0);
        timeLabel.setSingleLine();
        // Measuring with the default text fixes the label width to that text plus its right
        // padding before the label is added to the bar.
        timeLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        final int timeLabelWidth = timeLabel.getMeasuredWidth();

        timeLabel.setGravity(Gravity.CENTER);
        controlBar.addView(timeLabel, new LinearLayout.LayoutParams(timeLabelWidth,
                LayoutParams.MATCH_PARENT));

        progressView = new VideoProgressBar(context);
        cb.register(progressView);
        progressView.setVisibility(GONE);
        final LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Math.round(10 * density));
        progressViewParams
                .setMargins(0, DisplayUtils.dpToPixels(1, context), 0, 0);
        controlBar.addView(progressView, progressViewParams);
        // Aligning the container to all four player edges confines the overlay to the video
        // surface; refreshFullscreen may replace these params right after.
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(ALIGN_TOP, player.getId());
        containerParams.addRule(ALIGN_BOTTOM, player.getId());
        containerParams.addRule(ALIGN_LEFT, player.getId());
        containerParams.addRule(ALIGN_RIGHT, player.getId());
        addView(container, containerParams);
        // Applies the orientation-based layout at once, so the initial state matches the current
        // orientation.
        refreshFullscreen();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating progress updates once the view leaves the window.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void setEnabled(boolean in_enabled) {
        super.setEnabled(in_enabled);
        if (clickButton != null) {
            clickButton.setEnabled(in_enabled);
        }
        // Enabling the view resets the overlay to hidden without animation.
        if (in_enabled) {
            setControlsVisible(false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down while the video plays is consumed and toggles the controls; every
        // other event, including any touch while paused, returns false.
        if (player.getPlayer().isPlaying() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (ad != null) {
                toggleControls(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCompletion(final MediaPlayer in_mp) {
        // Pins the saved position to the full duration, so the ad records the end of the video.
        ad.currentPosition = player.getPlayer().getDuration();
        if (ad.getVideoScreen() != null) {
            ad.getVideoScreen().onVideoComplete();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer in_mp) {
        // The duration is stored before the screen is notified, so it is set during that call.
        ad.duration = player.getPlayer().getDuration();
        ad.getVideoScreen().onVideoPrepared(true);
    }

    @Override
    public boolean onError(final MediaPlayer in_mp, final int in_what, final int in_extra) {
        this.ad.onVideoError();
        return false;
    }

    void toggleControls(boolean in_anim) {
        // Requests the opposite of the current expanded state, passing the animation flag through.
        animateControls(!expanded, in_anim);
    }

    protected void animateControls(boolean in_show, boolean in_anim) {
        // Both pending tasks are cancelled first, so a new request replaces any scheduled
        // follow-up even when the method then returns early.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(showControlsTask);
        // Nothing changes when the ad disallows controls or when the overlay is already in the
        // requested state.
        if (!ad.controlsEnabled || !ad.canShowControls()) {
            return;
        } else if (in_show == expanded) {
            return;
        }
        expanded = in_show;
        Animation fadeAnimation = (expanded ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
        // Animated toggles fade in 100 ms and others in 200 ms; fillAfter holds the final alpha
        // after the animation ends.
        fadeAnimation.setDuration(in_anim ? 100 : 200);
        fadeAnimation.setFillAfter(true);
        // The click area joins the fade only if it exists and disableControls has not been called.
        if (!controlsHidden && clickArea != null) {
            clickArea.setVisibility(VISIBLE);
            clickArea.startAnimation(fadeAnimation);
            if (clickButton != null) {
                clickButton.setEnabled(true);
            }
        }
        // The views are made visible even when fading out, so the fade-out itself can be seen
        // before the follow-up task runs.
        if (ad.showProgressBar) {
            progressView.setVisibility(VISIBLE);
        }
        controlBar.setVisibility(VISIBLE);
        controlBar.startAnimation(fadeAnimation);
        // After showing, hideControlsTask is queued for 3000 ms later; after hiding,
        // showControlsTask is queued for when the fade ends, e.g. 100 ms for an animated toggle.
        if (expanded) {
            handler.postDelayed(hideControlsTask, 3000);
        } else {
            handler.postDelayed(showControlsTask, fadeAnimation.getDuration());
        }
    }

    public void setControlsVisible(boolean in_visible) {
        // Works like animateControls without the fade: it cancels pending tasks, sets visibility
        // directly and updates expanded, so a later toggle starts from the right state.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(showControlsTask);
        if (in_visible) {
            if (!controlsHidden && clickArea != null) {
                clickArea.setVisibility(VISIBLE);
            }
            if (ad.showProgressBar) {
                progressView.setVisibility(VISIBLE);
            }
            controlBar.setVisibility(VISIBLE);
            if (clickButton != null) {
                clickButton.setEnabled(true);
            }
        } else {
            if (clickArea != null) {
                // clearAnimation removes any fill-after alpha left by a fade before the views are
                // hidden.
                clickArea.clearAnimation();
                clickArea.setVisibility(GONE);
            }
            controlBar.clearAnimation();
            if (ad.showProgressBar) {
                progressView.setVisibility(GONE);
            }
            controlBar.setVisibility(GONE);
            if (clickButton != null) {
                clickButton.setEnabled(false);
            }
        }
        expanded = in_visible;
    }

    public void setFullscreen(boolean in_isFullscreen) {
        // Fullscreen gives a black backdrop and lets the container fill this view; otherwise the
        // background is transparent and the container is bound to the player's edges.
        setBackgroundColor(in_isFullscreen ? Color.BLACK : Color.TRANSPARENT);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (!in_isFullscreen) {
            containerParams.addRule(ALIGN_TOP, player.getId());
            containerParams.addRule(ALIGN_BOTTOM, player.getId());
            containerParams.addRule(ALIGN_LEFT, player.getId());
            containerParams.addRule(ALIGN_RIGHT, player.getId());
        }
        container.setLayoutParams(containerParams);
        if (clickArea != null) {
            clickArea.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            clickArea.requestLayout();
        }
    }

    public void refreshFullscreen(){
        // Portrait orientation selects the fullscreen layout and any other orientation selects the
        // bounded one.
        setFullscreen(DisplayUtils.isPortrait(DisplayUtils.getOrientation()));
    }

    public VideoSurfaceView.Player getPlayerState() {
        return player.getPlayer();
    }

    public VideoProgressBar getProgressView() {
        return progressView;
    }

    public void setControlsBackground(int in_color) {
        if (clickArea != null) {
            clickArea.setBackgroundColor(in_color);
        }
        controlBar.setBackgroundColor(in_color);
    }

    public void disableControls() {
        if (clickArea != null) {
            clickArea.setVisibility(GONE);
        }
        // controlsHidden stops animateControls and setControlsVisible from showing the click area
        // again; the control bar is unaffected.
        controlsHidden = true;
        if (clickButton != null) {
            clickButton.setEnabled(false);
        }
    }

    public void setTimeLabelVisible(boolean in_visible) {
        timeLabel.setVisibility(in_visible ? VISIBLE : GONE);
    }

    public void playVideo(final String videoPath) {
        // Registers this view for prepare, error and completion events, then hands the parsed path
        // to the player.
        player.getPlayer().setOnCompletionListener((MediaPlayer.OnCompletionListener) this);
        player.getPlayer().setOnErrorListener((MediaPlayer.OnErrorListener) this);
        player.getPlayer().setOnPreparedListener((MediaPlayer.OnPreparedListener) this);
        player.getPlayer().setVideoUri(Uri.parse(videoPath));
    }

    public void startPlayback() {
        handler.postDelayed(new ShowControlsTask(this), 500); // reveal the video surface after a short delay
        player.getPlayer().start();
        // Removing before posting keeps a single progress chain if playback starts twice; 1000 /
        // 60 is 16 ms in integer math.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 1000 / 60);
    }

    public void pausePlayback() {
        // The position is saved only while playing, so pausing an already paused player leaves the
        // saved position unchanged.
        if (player.getPlayer().isPlaying()) {
            ad.currentPosition = player.getPlayer().getCurrentPosition();
            player.getPlayer().pause();
        }
        // postInvalidate asks for a redraw of the screen's overlay when it is visible and may be
        // called from any thread.
        if (ad.getVideoScreen().overlay.getVisibility() == VISIBLE) {
            ad.getVideoScreen().overlay.postInvalidate();
        }
        handler.removeCallbacks(progressUpdater);
    }

    public void stopPlayback() {
        if (player.getPlayer().isPlaying()) {
            ad.currentPosition = player.getPlayer().getCurrentPosition();
        }
        // Unlike pausePlayback, this calls pause even when the player is not playing, and it
        // leaves the overlay alone.
        player.getPlayer().pause();
        handler.removeCallbacks(progressUpdater);
    }

    public void hideVideo() {
        // Hides only the video surface; the overlay container keeps its current visibility.
        player.setVisibility(GONE);
        this.invalidate();
    }
}
