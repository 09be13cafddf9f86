/*
 * Portrait video player screen: it reads the url, title and start time from the launching intent,
 * plays the video in a VideoView and toggles play and pause from one button. Touches go to
 * touchListener and seek bar changes go to seekBarListener. toggleControls animates the top and
 * bottom bars in or out, and when it shows them it schedules hideRunnable on uiHandler five
 * seconds later. onPause restores the window brightness and records the playback position, and
 * onDestroy clears every pending uiHandler post.
 */
package com.cysaren.cz.columns.wordvideo;

import com.cysaren.app.utilitis.MiscUtils;
import app.dispatch2.DispatchTask;

import adapter.TaskHolder;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.cysaren.cz.R;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.cz.columns.video.FullScreenVideoView;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseActivity;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FilmPlayPortrait extends BaseActivity implements View.OnClickListener {

    public FullScreenVideoView videoView;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public ImageView playButton;
    public final SeekBarDispatcher seekBarListener = new SeekBarDispatcher(7,this);
    public SeekBar seekBar;
    public TaskHolder helper;
    public boolean isActive = true;

    public View topLayout;
    public View bottomLayout;
    /**
     * Playback position in ms: set from the intent's "time" extra only when that is positive, and
     * overwritten with the current position on each onPause.
     */
    public int savedPosition;
    public int volumeLevel;
    public AudioManager audioManager;
    /**
     * Display size in pixels kept by side rather than by width and height, so the values mean the
     * same thing in either orientation.
     */
    public float longSidePx;
    public float shortSidePx;
    public float ratio;
    public int textPx;
    public float scaleFactor;
    /**
     * System brightness setting read at creation, or -1 when the setting is absent; onPause maps
     * it back onto the window.
     */
    public int savedBrightness;
    public int savedState;

    /**
     * Main-thread handler for delayed posts such as hideRunnable; onDestroy empties it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Width and height swap on rotation, so the long side is the width in landscape and the
        // height in portrait; any other orientation value leaves both fields as they were.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            longSidePx = getResources().getDisplayMetrics().widthPixels;
            shortSidePx = getResources().getDisplayMetrics().heightPixels;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            shortSidePx = getResources().getDisplayMetrics().widthPixels;
            longSidePx = getResources().getDisplayMetrics().heightPixels;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When releaseOnDestroy is false, creation stops after the base class and no views,
        // listeners or video are set up; onDestroy checks the same flag before clearing the
        // handler.
        if (!this.releaseOnDestroy) { return; }
        setContentView(R.layout.activity_vedio_portrait);
        this.helper = new TaskHolder(this);
        this.videoView = findViewById(R.id.videoview);
        this.currentTimeView = (TextView) findViewById(R.id.play_time);
        this.totalTimeView = (TextView) findViewById(R.id.total_time);
        this.playButton = (ImageView) findViewById(R.id.play_btn);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        this.topLayout = findViewById(R.id.top_layout);
        this.bottomLayout = findViewById(R.id.bottom_layout);
        TextView titleText = (TextView) findViewById(R.id.video_title);
        TextView leftText = (TextView) findViewById(R.id.left_tv);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Assumes portrait at creation, so the width is taken as the short side;
        // onConfigurationChanged sets both again after a rotation.
        shortSidePx = getResources().getDisplayMetrics().widthPixels;
        longSidePx = getResources().getDisplayMetrics().heightPixels;
        textPx = MiscUtils.dpToPx(this, (float)18);

        savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                String url = extras.getString("url");// 获取视频所在地址
                String videoName = extras.getString("title");// 获取视频名称
                int savedPos=  extras.getInt("time", 0);// 获取视频播放时间
                // A missing or zero "time" extra leaves savedPosition at its default of 0.
                if(savedPos>0) {
                    this.savedPosition=savedPos;
                }

                // With a null or empty url nothing is loaded: no title, no video path, and no
                // prepared, completion or touch listeners.
                if(url!=null && !url.equals("")) {
                    titleText.setText(videoName);
                    videoView.setVideoPath(url);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new PreparedHandler(19,this));
                    videoView.setOnCompletionListener(new CompletionDispatcher2(23,this));
                    videoView.setOnTouchListener(this.touchListener);
                }
            }
        }

        leftText.setOnClickListener(new FinishClickListener(this));
    }

    public final DispatchTask hideRunnable = new DispatchTask(24,this);

    @Override
    public void onClick(View view) {
        // Only the play button uses this listener, so other view ids are ignored.
        if (view.getId() != R.id.play_btn) {
            return;
        }
        // The icon follows the new state: video_btn_down after pausing and video_btn_on after
        // starting.
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.video_btn_down);
        } else {
            videoView.start();
            playButton.setImageResource(R.drawable.video_btn_on);
        }
    }

    /**
     * This shows minutes and seconds only. For example, 3,725,000 ms (1 h 2 min 5 s) shows as
     * "02:05". The Date is formatted in UTC.
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public final ColumnTouchListener touchListener = new ColumnTouchListener(11,this);

    public static void toggleControls(FilmPlayPortrait activity) {
        int visible = activity.topLayout.getVisibility();
        // Only VISIBLE counts as shown, so bars that are INVISIBLE or GONE take the show branch.
        if (visible == View.VISIBLE) {
            // Clearing first cancels any animation still running on the bar, so a quick second tap
            // starts from a clean state.
            activity.topLayout.clearAnimation();
            Animation topAnim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_top);
            // ControlsAnimationListener gets 0 for the top bar and 1 for the bottom bar.
            topAnim.setAnimationListener(new ControlsAnimationListener(activity, 0));
            activity.topLayout.startAnimation(topAnim);
            activity.bottomLayout.clearAnimation();
            Animation bottomAnim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_bottom);
            bottomAnim.setAnimationListener(new ControlsAnimationListener(activity, 1));
            activity.bottomLayout.startAnimation(bottomAnim);
        } else {
            // The bars are made visible before their entry animations start, so the animation can
            // be drawn.
            activity.topLayout.setVisibility(View.VISIBLE);
            activity.topLayout.clearAnimation();
            Animation topAnim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_top);
            activity.topLayout.startAnimation(topAnim);
            activity.bottomLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.clearAnimation();
            Animation bottomAnim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_bottom);
            activity.bottomLayout.startAnimation(bottomAnim);
            Handler handler = activity.uiHandler;
            DispatchTask taskinstn = activity.hideRunnable;
            // The pending post is removed first, so each show restarts the 5000 ms delay instead
            // of queuing a second run.
            handler.removeCallbacks(taskinstn);
            handler.postDelayed(taskinstn, (long) 5000);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Maps the saved 0–255 setting onto the window's 0–1 scale, so 128 gives about 0.502; a
        // negative value (-1 when unread) removes the override instead.
        attributes.screenBrightness = savedBrightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : savedBrightness / 255.0f;
        getWindow().setAttributes(attributes);
        // This position is what savedPosition holds while the activity is paused.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!releaseOnDestroy) { return; }
        Handler handler = this.uiHandler;
        // removeCallbacksAndMessages(null) then drops every remaining post, hideRunnable included,
        // so nothing runs against the destroyed views.
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);
    }
}
