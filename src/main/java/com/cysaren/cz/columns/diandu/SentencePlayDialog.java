package com.cysaren.cz.columns.diandu;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.CompletionDispatcher2;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.readrecord.AudioClickListener3;
import com.cysaren.cz.columns.exercise.MenuClickListener4;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.GifView;
import app.listeners.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * Drives the click-to-read dialog for one item of items, starting at rangeStart: it plays a clip
 * of the book mp3 or a local recording, or, in record mode, sets up the recording countdown.
 */
public final class SentencePlayDialog {
    public final MainActivity activity;
    public final trackFragment fragment;
    public MediaPlayer player = new MediaPlayer();
    public MediaPlayer altPlayer = new MediaPlayer();
    public Dialog dialog;
    public final String mp3Dir;

    public final PlayerListener listener;

    public String currentPath;
    public int currentIndex;

    public AudioRecorder recorder;

    public final View rootView;
    public final TextView textView;
    public final ImageView playButton;
    public final ImageView recordPlayButton;
    public final ImageView stopButton;
    public final TextView scoreView;
    public final ImageView recordButton;
    public final TextView recordTextView;
    public final LinearLayout animateLayout;
    public final GifView animateView;
    public final ProgressBar scoreProgress;
    public PlayCountdownTimer playTimer;
    /** 0 idle, 1 recording, 2 scoring, 3 playing the recording, 4 playing the original clip. */
    public int state;
    /** Set once a clip has been prepared, so the original can be played again. */
    public boolean audioReady;

    public String displayName ;
    /**
     * 语速设定，除以10就是语速的参数，比如8代表0.8
     */
    public final int speedSetting;
    /**
     * 显示文字模式：0-全部显示；1-只显示英文部分；2-只显示中文部分
     */
    public final int textMode;

    public final boolean autoPlay;

    public final boolean recordAndScore;
    public final boolean scored;
    public final boolean ignoreLocal;
    /**
     * items数组中，每一项分别代表：0-起始时间（double）；1-结束时间（double）
     * 2-中文字幕（String）；7-英文字幕（String）；8-音频文件名（String）
     * 13-是否听过本句音频（int）；15-显示名称（String）
     */
    public final Object[] items;
    public final int rangeStart;
    public final int rangeEnd;
    public int counter1;
    public double startTime;
    public double endTime;
    public CountdownTimer timer;
    public int countdown;

    public SentencePlayDialog(Context appActivity, Object[] items, int rangeStart, int rangeEnd,
                               boolean autoPlay, boolean recordOrScore, boolean scored,
                               boolean ignoreLocal, int textMode, int speedSetting, PlayerListener listener) {
        this.activity = (MainActivity) appActivity;
        this.fragment = (trackFragment) activity.fragment;
        this.items = items;
        // The range is normalized so rangeStart is never above rangeEnd, whatever order the caller
        // passes them in.
        if (rangeEnd >= rangeStart) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        } else {
            this.rangeStart = rangeEnd;
            this.rangeEnd = rangeStart;
        }
        this.autoPlay = autoPlay;
        this.recordAndScore = recordOrScore;
        this.scored = scored;
        this.ignoreLocal = ignoreLocal;
        this.textMode = textMode;
        this.speedSetting = speedSetting;
        this.listener = listener;
        mp3Dir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/mp3/");

        this.rootView = LayoutInflater.from(appActivity).inflate(R.layout.dialog_clicktext, null);
        this.dialog= new Dialog(appActivity,R.style.DialogTools);
        textView = rootView.findViewById(R.id.tvText);
        playButton = rootView.findViewById(R.id.ivPlay);
        recordPlayButton = rootView.findViewById(R.id.ivPlayrecord);
        stopButton = rootView.findViewById(R.id.ivStop);
        scoreView = rootView.findViewById(R.id.tvScore);
        recordTextView = rootView.findViewById(R.id.tvRecordText);
        recordButton = rootView.findViewById(R.id.ivRecord);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        animateLayout = rootView.findViewById(R.id.llAnimate);
        animateView = rootView.findViewById(R.id.ivAnimate);
        animateLayout.setVisibility(View.INVISIBLE);
        // nextInt(14) yields 0 to 13, so ANIMATE_ICON_IDS needs at least 14 entries.
        int i = new Random().nextInt(14);
        animateView.setMovieResource(MiscUtils.ANIMATE_ICON_IDS[i]);

        final RelativeLayout rootLayout = rootView.findViewById(R.id.rlMain);
        final LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        final LinearLayout outsideTouchLayout = this.rootView.findViewById(R.id.llBase);
        outsideTouchLayout.setOnTouchListener(new StartClickListener(this, rootLayout, recordLayout));

        currentPath = "";

        currentIndex = this.rangeStart;
        counter1 = 0;
        scoreProgress.setVisibility(View.GONE);
        stopButton.setImageResource(R.drawable.ic_stop_u);
        stopButton.setOnClickListener(new RecordToggleListener(this));
        if (recordAndScore) {
            prepareSource();
            recordLayout.setVisibility(View.VISIBLE);
            // 录音时长最多59秒
            countdown = (int) Math.round(endTime - startTime) + 1;
            // 0x3c is 60. A clip from 2.3 to 5.0 gives round(2.7) + 1 = 4 seconds, and any result
            // of 60 or more is clamped to 59.
            if (countdown >= 0x3c) {
                countdown = 0x3b;
            }

            recordTextView.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdown));
            if (!this.scored) {
                scoreView.setText("本句不打分。");
            }
        } else {
            recordLayout.setVisibility(View.GONE);
            //如果prepare失败，则不播放
            if (prepareSource() && (player != null) && (!player.isPlaying())) {
                // Playback params need API 23. On older devices the clip plays at normal speed,
                // and only the timer below uses speedSetting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    float playSpeed = player.getPlaybackParams().getSpeed();
                    float targetSpeed = speedSetting / 10.0f;
                    if (Math.abs(playSpeed - targetSpeed) > 0.01) {
                        player.setPlaybackParams(player.getPlaybackParams().setSpeed(targetSpeed));
                    }
                }
                player.seekTo((int) (startTime * 1000.0));
                player.start();
                state = 4;
                // 按语速换算出的播放时长（毫秒）
                playTimer = new PlayCountdownTimer(this, (int) ((endTime - startTime) * 10000.0 / speedSetting));
                playTimer.start();
                scoreView.setBackgroundResource(R.drawable.shape_oval_gray);
                // Shows the clip length in whole seconds, truncated, so 2.9 seconds shows as 2.
                scoreView.setText(String.valueOf((int) (endTime - startTime)));
            }
        }

        RecordClickListener2 clickListener2 = new RecordClickListener2(this);
        recordTextView.setOnClickListener(clickListener2);
        recordButton.setOnClickListener(clickListener2);
        PlayAudioClickListener playAudioClickListener = new PlayAudioClickListener(this);
        textView.setOnClickListener(playAudioClickListener);
        playButton.setOnClickListener(playAudioClickListener);
        //根据录音文件是否存在切换回放按钮图标
        if (AppUtils.fileExists(buildPath(3))) {
            recordPlayButton.setImageResource(R.drawable.ic_playrecord);
        } else {
            recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
        }
        recordPlayButton.setOnClickListener(new PlayClickListener(this));

        altPlayer.setOnCompletionListener(new CompletionDispatcher2(6,this));

        textView.getViewTreeObserver().addOnGlobalLayoutListener(new MenuClickListener4(textView, 2)); //监听文本布局变化
    }

    /**
     * Type 0 is the bare name, 2 adds mp3Dir in front, and 1 and 3 also end in ".wav". For
     * "u1.mp3" at index 4, type 0 gives "u14". Any other type returns "".
     */
    public final String buildPath(int type) {
        String string = "";
        Object[] track = (Object[]) items[currentIndex];
        switch (type) {
            case 0: string = stripExtension((String) track[8]) +currentIndex; break;
            case 1: string = AppUtils.appendIntAndString(new StringBuilder(stripExtension((String) track[8])), currentIndex, ".wav"); break;
            case 2: string = new StringBuilder(this.mp3Dir).append(stripExtension((String) track[8])).append(currentIndex).toString(); break;
            case 3: string = AppUtils.appendIntAndString(new StringBuilder(this.mp3Dir).append(stripExtension((String) track[8])), currentIndex, ".wav"); break;
            default:
                break;
        }
        return string;
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" becomes "a.b". Null, empty or dotless names, and names
     * whose only dot is first, return "".
     */
    public static String stripExtension(String str) {
        if ((str != null) && (str.length() > 0)) {
            int i = str.lastIndexOf('.');
            if (i > -1 && i < str.length()) {
                return str.substring(0, i);
            }
        }
        return "";
    }

    /**
     * Loads the current item's subtitles and marks it heard, then prepares the player if the path
     * changed. Returns false when the audio file is missing or empty, or prepare throws. Returns
     * true when the path is unchanged.
     */
    public final boolean prepareSource() {
        String filePath = "";
        String engSub = "";
        String chnSub = "";
        Object[] track = (Object[]) items[currentIndex];
        if (track[2] != null) { chnSub = (String) track[2]; }
        if (track[7] != null) { engSub = (String) track[7]; }
        // Without a display name, the English subtitle is used.
        if (track[15] != null) { displayName  = (String) track[15]; } else { displayName = engSub; }

        // 非录音模式下优先使用本地已有的录音文件
        boolean useLocal = false;
        if (!recordAndScore && !ignoreLocal) {
            filePath = buildPath(3);
            File localFile = new File(filePath);
            // Only an existing, non-empty regular file counts as a local recording.
            useLocal = localFile.exists() && localFile.isFile() && localFile.length() > 0;
        }
        if (!useLocal) {
            startTime = (double) track[0];
            endTime = (double) track[1];
            filePath = mp3Dir + track[8];
        } else { startTime = 0.0; endTime = 0.0;  }

        if (textMode == 1) {
            textView.setText(Html.fromHtml("<b>" + engSub + "</b>"));
        } else if (textMode == 2) {
            textView.setText(Html.fromHtml("<b>" + chnSub + "</b>"));
        } else {
            textView.setText(Html.fromHtml("<b>" + engSub + "</b><br>" + chnSub));
        }

        // The current item is marked first so that it counts in the scan below.
        track[13] = 1;
        int i = 0;
        // Index 13 of every item must hold a non-null Integer. The scan stops at the first unheard
        // item, so onAllPlayed fires on each prepare once every item is heard.
        for (int len = items.length; i < len; i++) {
            if ((int) ((Object[]) items[i])[13] == 0) {
                break;
            }
             if (i == (items.length) - 1) { listener.onAllPlayed(); }
        }
        // With the same path the prepared player is reused, so repeated clicks on sentences of one
        // mp3 skip reloading.
        if (!filePath.equals(currentPath)) {
            File audioFile = new File(filePath);
            if (!audioFile.exists() || !audioFile.isFile() || audioFile.length() <= 0) {
                return false;
            }
            currentPath = filePath;
            try {
                player.reset();
                player.setDataSource(filePath);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // An end time near zero, as with a local recording, becomes the full duration in
        // seconds.
        if (endTime < 0.001) {
            endTime = player.getDuration() / 1000.0;
        }
        // Switches the stop icon from the inactive one set in the constructor to the active one,
        // after a successful prepare.
        stopButton.setImageResource(R.drawable.ic_stop);
        audioReady = true;
        return true;
    }

    public final void show() {
        if ((dialog != null) && (dialog.getWindow() != null)) {
            Window win = dialog.getWindow();
            win.setContentView(rootView);
            // Width is 90% of MainApp.reserved. -2 is WRAP_CONTENT for the height.
            win.setLayout((int) (MainApp.reserved * 0.9), -2);
            win.setBackgroundDrawableResource(android.R.color.transparent);
            win.setDimAmount(0.6f);//背景变暗的程度在setDimAmount里
            dialog.setCancelable(true);//这是设定按钮的返回功能相关
            dialog.setCanceledOnTouchOutside(true);//这个是设定外部触摸的功能。
            dialog.show();
            dialog.setOnDismissListener(new AudioClickListener3(2,this));
        }
    }

}
