/*
 * Full-screen video playback screen. onCreate reads a url, a title and a start time from the
 * launching intent's extras, points the FullScreenVideoView at the url, and wires the prepared,
 * completion and touch handlers. The play button toggles between play and pause. toggleOptionBars
 * animates the top and bottom bars out or back in, and each time they come in it schedules r on
 * handler five seconds later. width and height keep landscape values across configuration changes.
 * onPause restores the brightness read at start and stores the playback position in seekTime, and
 * onDestroy clears every pending post on handler.
 */
package com.cysaren.cz.columns.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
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
import com.cysaren.app.utilitis.BaseActivity;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import app.dispatch2.DispatchTask;
import adapter.TaskHolder;
import adapter.PreparedHandler;
import adapter.CompletionDispatcher2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FilmPlayOnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Formats a millisecond count as minutes and seconds, with the UTC zone keeping the local
     * offset from shifting the result, so 125000 gives "02:05". Only minutes within the hour are
     * shown, so 3725000 (62:05) also gives "02:05".
     */
    public static String time(long mileSecond){
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(mileSecond));
    }

    public View topLayout;
    public View bottomLayout;
    public FullScreenVideoView videoView;

    public TextView play_time;
    public TextView total_time;
    public SeekBar seekBar;
    public ImageView play_btn;
    /**
     * Position in milliseconds: taken from a positive "time" extra and overwritten by onPause with
     * the current position.
     */
    public int seekTime;
    public AudioManager am;
    public float width;
    public float height;
    /**
     * System brightness on the 0-255 scale, read at start, or -1 when the setting cannot be read;
     * onPause puts the window back to it.
     */
    public int brightness;
    /**
     * 18 dp converted to pixels for this screen's density.
     */
    public int Verticalmargin;
    public float density;
    public float volume;
    public int maxVolume;
    public int currentVolume;
    public TaskHolder shareHelper;

    public final SeekBarDispatcher seekBarListener = new SeekBarDispatcher(5, this);

    /**
     * Bound to the main looper so that posted work runs on the UI thread; toggleOptionBars posts r
     * here and onDestroy clears it.
     */
    public final FilmPlayHandler handler = new FilmPlayHandler(this,
            Looper.getMainLooper());

    public final DispatchTask r = new DispatchTask(21, this);

    public boolean isShowing = true;

    public final ColumnTouchListener touchListener = new ColumnTouchListener(7, this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited releaseOnDestroy flag is false, all view setup is skipped; onDestroy
        // checks the same flag before clearing handler.
        if (!releaseOnDestroy) return;
        setContentView(R.layout.activity_vedio_play);
        shareHelper = new TaskHolder(this);
        videoView = findViewById(R.id.videoview);
        play_time = findViewById(R.id.play_time);
        total_time = findViewById(R.id.total_time);
        play_btn = findViewById(R.id.play_btn);
        seekBar = findViewById(R.id.seekbar);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        TextView tv_name = findViewById(R.id.video_title);
        TextView left_tv = findViewById(R.id.left_tv);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The longer pixel size goes to width and the shorter to height so that they hold
        // landscape values, matching onConfigurationChanged.
        height = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        width = Math.max(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);
        Verticalmargin = MiscUtils.dpToPx(this, 18.0F);
        brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        play_btn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String videoUrl = bundle.getString("url");
                String title = bundle.getString("title");
                int time = bundle.getInt("time",0);
                // A zero or negative time leaves seekTime unchanged.
                if(time>0) seekTime = time;
                // The path and the listeners are set only for a non-empty url; without one the
                // title stays unset and the video view gets no path.
                if (videoUrl != null && !videoUrl.equals("")) {
                    tv_name.setText(title);
                    videoView.setVideoPath(videoUrl);  //设置视频地址
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new PreparedHandler(14, this));
                    videoView.setOnCompletionListener(new CompletionDispatcher2(19, this));
                    videoView.setOnTouchListener(touchListener);
                }
            }
        }
        left_tv.setOnClickListener(new BackClickListener6(this));
    }

    public static void toggleOptionBars(FilmPlayOnActivity activity) {
        // The visibility of the top bar decides the direction for both bars. Each clearAnimation
        // stops a slide that is still running, so a tap during a slide replaces it.
        if (activity.topLayout.getVisibility() == View.VISIBLE) {
            activity.topLayout.clearAnimation();
            Animation anim_top1 = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_top);
            anim_top1.setAnimationListener(new FilmAnimationEndListener(activity, 0));
            activity.topLayout.startAnimation(anim_top1);

            activity.bottomLayout.clearAnimation();
            Animation anim_bottom1 = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_bottom);
            anim_bottom1.setAnimationListener(new FilmAnimationEndListener(activity, 1));
            activity.bottomLayout.startAnimation(anim_bottom1);
        } else {
            activity.topLayout.setVisibility(View.VISIBLE);
            activity.topLayout.clearAnimation();
            Animation anim_top2 = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_top);
            activity.topLayout.startAnimation(anim_top2);

            activity.bottomLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.clearAnimation();
            Animation anim_bottom2 = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_bottom);
            activity.bottomLayout.startAnimation(anim_bottom2);
            // Removing r before posting it keeps only one post pending, so the five seconds count
            // from the latest show.
            activity.handler.removeCallbacks(activity.r);
            activity.handler.postDelayed(activity.r, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_btn.setImageResource(R.drawable.video_btn_down);
                } else {
                    videoView.start();
                    play_btn.setImageResource(R.drawable.video_btn_on);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Width stays the longer side: in portrait the pixel sizes swap, so a 1080x1920 portrait
        // screen gives width 1920 and height 1080.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = getResources().getDisplayMetrics().widthPixels;
            width = getResources().getDisplayMetrics().heightPixels;
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The window goes back to the brightness saved at start (-1: the system's own).
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // The setting runs from 0 to 255 and the window takes 0 to 1, so a setting of 128 becomes
        // about 0.50.
        windowParams.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255.0F;
        getWindow().setAttributes(windowParams);
        // Read after the pause so the stored position is where playback stopped.
        seekTime = videoView.getCurrentPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!releaseOnDestroy) return;
        // removeCallbacksAndMessages(null) drops every pending message and Runnable, r included,
        // so none of them runs after the activity is gone.
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);// 移除所有对象
    }

}
