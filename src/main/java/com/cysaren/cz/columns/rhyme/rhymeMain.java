/*
 * Plays a rhyme video, or its audio with rotating pictures, and lets the user practise it sentence
 * by sentence with a timed list, recording, playback of the recording and a five-shield score
 * display. onViewCreated finds the views, creates the recording player, the handler and the list
 * adapter, reads the chosen entry from sentenceList and starts playVideo. onJsonResult later fills
 * items with the sentence timings, and playItem and onActivityResult move the video and the list
 * selection together. currentIndex, item.selected and adapter.selectedPosition are always updated
 * as a group, and playMode, seekPending and resumePosition are shared with the listener classes.
 * onPause, onResume and onDestroyView save the position, restore it and release the players.
 */
package com.cysaren.cz.columns.rhyme;

import app.permission.DeviceUtil;
import adapter.PreparedHandler;
import app.listeners.AppUtils;
import app.rhyme.ui.NextClickListener;
import app.rhyme.ui.PlayPauseClickListener;
import app.rhyme.ui.PlayRecordClickListener;
import app.rhyme.ui.RecordClickListener;
import app.rhyme.ui.RhymeCompletionListener;
import app.rhyme.ui.RhymeErrorListener;
import com.cysaren.cz.columns.song.SongItem;
import app.rhyme.ui.TabClickListener;
import app.dorralin.audio.SwitchRunnable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.cz.columns.pattern.MixedItemAdapter;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.AutoSwitchImageView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class rhymeMain extends BaseMainFragment {
    /**
     * Final reference read from DeviceUtil.listH when the fragment object is constructed, so a
     * later replacement of that static list is not seen here; onViewCreated reads the entry at
     * DeviceUtil.lastIndex as a HashMap.
     */
    public final ArrayList sentenceList = DeviceUtil.listH;

    public CountdownTimer countdownTimer;
    public MediaPlayer mediaPlayer;
    public Handler handler;
    public SwitchRunnable progressRunnable;

    public LayoutInflater layoutInflater;
    public ListView listView;
    /**
     * Mirrors items.size(); it is set only in onViewCreated and onJsonResult, and playItem and
     * onActivityResult use it as the upper bound for indexes.
     */
    public int itemCount;
    /**
     * Index of the selected sentence, or -1 when none is selected (the value set in
     * onViewCreated).
     */
    public int currentIndex;
    public Button pronunButton;
    public boolean itemPlaying;
    public MixedItemAdapter adapter;
    public ArrayList items;
    /**
     * Milliseconds computed by showItemDetail from the sentence length plus 100, never below 1000.
     */
    public int waitDelay;

    public TextView pronunText;
    public ImageView recordIcon;
    public TextView recordText;
    public ImageView playRecordIcon;
    public ImageView shieldIcon1;
    public ImageView shieldIcon2;
    public ImageView shieldIcon3;
    public ImageView shieldIcon4;
    public ImageView shieldIcon5;
    public TextView playRecordText;
    public TextView scoreText;
    public ProgressBar scoreProgress;
    public ImageButton playButton;
    public TextView progressText;
    public TextView endTimeText;
    public TextView startTimeText;
    public SeekBar seekBar;
    public CustomVideoView videoView;
    public String currentPath;
    /**
     * playItem acts only while this is 0; stopPlayback sets it back to 0.
     */
    public int playMode;
    public AudioRecorder recordPlayer;
    public boolean originalSound;
    public boolean completed;
    public LinearLayout pronunLayout;
    public LinearLayout shieldLayout;

    public String tempDir;

    public Button addSongButton;
    public Button fullScreenButton;

    public SeekBarDispatcher seekListener;
    public PlayPauseClickListener clickListener;

    public TextView introTabText;
    public TextView introText;
    public TextView lyricTabText;
    public AutoSwitchImageView backgroundImage;

    /**
     * Cycled in random order by backgroundImage when mediaType is 1.
     */
    public static final int[] singingImages = {
         R.drawable.pic_singing_1,
         R.drawable.pic_singing_2,
         R.drawable.pic_singing_3,
         R.drawable.pic_singing_4,
         R.drawable.pic_singing_5,
         R.drawable.pic_singing_6,
         R.drawable.pic_singing_7,
         R.drawable.pic_singing_8
    };

    public boolean resultPending;
    /**
     * Video position in ms: onViewCreated sets -1, onPause stores the current position and
     * onResume seeks to it only when it is above 0.
     */
    public int resumePosition;

    /**
     * Parsed from the entry's MediaType; 1 selects the audio-only display in playVideo, and a
     * missing or non-numeric value gives 0.
     */
    public int mediaType;
    /**
     * Read from preferences by loadPrefs and copied into each SongItem built in onJsonResult.
     */
    public int showTextMode;
    public boolean pendingSetup;
    public int onCompleteMode;
    public boolean readTextContinue;
    /**
     * Set to true whenever the video is sent to a new sentence; onViewCreated starts it at false.
     */
    public boolean seekPending;
    public boolean showResult;

    // Seeks the video to the sentence at position; a recording of it, if any, is played over the muted video
    public static void playItem(rhymeMain videoMainFragment, int position) {
        CustomVideoView customVideoView = videoMainFragment.videoView;
        // Works only when the video has a player, playMode is 0 and the video is not preparing. Otherwise
        // the call leaves everything unchanged.
        if (customVideoView.mediaPlayer != null && videoMainFragment.playMode == 0 && !customVideoView.preparing) {
            int itemCount = videoMainFragment.itemCount;
            // With no sentences, or with a negative position, the call does nothing.
            if (itemCount <= 0 || position < 0) return;
            // A position past the end only redraws the list and leaves the selection and the video
            // as they are.
            if (position >= itemCount) {
                videoMainFragment.adapter.notifyDataSetInvalidated();
                return;
            }
            SongItem item = (SongItem) videoMainFragment.items.get(position);
            if (item != null) {
                videoMainFragment.itemPlaying = true;
                videoMainFragment.completed = false;
                // In result mode the current path is cleared, any recording or playback is stopped
                // and the detail panel shows the new sentence.
                if (videoMainFragment.showResult) {
                    videoMainFragment.currentPath = "";
                    videoMainFragment.stopPlayback();
                    videoMainFragment.showItemDetail(item);
                }
                videoMainFragment.playButton.setImageResource(R.drawable.ic_pause);
                // Tag 0 goes with the pause icon and marks the playing state; onPause uses tag 1
                // with the play icon, and onViewCreated starts it at -1.
                videoMainFragment.playButton.setTag(Integer.valueOf(0));
                videoMainFragment.seekPending = true;
                // startTime is in seconds and seekTo takes ms, so a start of 2.5 seeks to 2500.
                videoMainFragment.videoView.seekTo((int) (item.startTime * 1000.0d));
                int oldIndex = videoMainFragment.currentIndex;
                // The old sentence is deselected only when currentIndex is within range, which
                // skips the initial -1.
                if (oldIndex >= 0 && oldIndex < videoMainFragment.itemCount) {
                    SongItem oldItem = (SongItem) videoMainFragment.items.get(oldIndex);
                    if (oldItem != null && oldItem.selected) {
                        oldItem.selected = false;
                    }
                }
                videoMainFragment.currentIndex = position;
                item.selected = true;
                // Scrolls the chosen row to the top before the adapter is redrawn with the new
                // selectedPosition.
                videoMainFragment.listView.setSelectionFromTop(position, 0);
                videoMainFragment.adapter.selectedPosition = videoMainFragment.currentIndex;
                videoMainFragment.adapter.notifyDataSetInvalidated();
                File playbackFile = null;
                // The user's recording replaces the soundtrack only outside result mode and when
                // the VideoOriginalSound preference is off.
                if (!videoMainFragment.showResult && !videoMainFragment.originalSound) {
                    File recordingFile = new File(item.recordPath);
                    // A missing or zero-length recording counts as no recording.
                    if (recordingFile.exists() && recordingFile.isFile() && recordingFile.length() > 0) {
                        playbackFile = recordingFile;
                    }
                }
                if (playbackFile != null) {
                    // Mutes the video so only the recording is heard; mediaPlayer is reset before
                    // the new data source is set.
                    videoMainFragment.videoView.mediaPlayer.setVolume(0.0f, 0.0f);
                    String filePath = playbackFile.getAbsolutePath();
                    videoMainFragment.mediaPlayer.reset();
                    try {
                        videoMainFragment.mediaPlayer.setDataSource(filePath);
                        videoMainFragment.mediaPlayer.prepare();
                        videoMainFragment.mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the recording cannot be loaded, the video sound is turned back on so
                        // playback is not silent.
                        videoMainFragment.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    return;
                }
                // With no usable recording, full volume is restored, which undoes a mute left by
                // an earlier call.
                videoMainFragment.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    @Override
    public final void onJsonResult(int requestType, String result, JSONArray jsonArray, String error) {
        // Only request type 81 is handled; any other result is ignored.
        if (requestType == 81) {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each row is an array of id, start seconds, end seconds, text, file name,
                    // file URL and score type, and each optX call falls back to 0, 0.0 or "" when
                    // a value is missing.
                    JSONArray row = jsonArray.optJSONArray(i);
                    int itemId = row.optInt(0, 0);
                    double startTime = row.optDouble(1, 0.0d);
                    double endTime = row.optDouble(2, 0.0d);
                    String displayText = row.optString(3, "");
                    String audioId = row.optString(4, "");
                    String audioTag = row.optString(5, "");
                    int scoreMode = row.optInt(6, 0);
                    SongItem item = new SongItem();
                    item.selected = false;
                    // shieldCount -1 marks a sentence that has not been scored yet; showItemDetail
                    // shows no shields for it.
                    item.shieldCount = -1;
                    item.score = "";
                    item.comment = "";
                    item.recordPath = "";
                    item.id = itemId;
                    item.text = displayText;
                    item.fileName = audioId;
                    item.fileUrl = audioTag;
                    item.startTime = startTime;
                    item.endTime = endTime;
                    item.scoreType = scoreMode;
                    item.showTextMode = this.showTextMode;
                    // The recording path is built from tempDir, the user id, "_", the item id and
                    // ".wav", so each sentence has its own recording file in the temporary
                    // directory.
                    item.recordPath = AppUtils.appendIntAndString(new StringBuilder().append(tempDir).append(MainApp.settings.userId).append("_"), item.id, ".wav");
                    // New sentences are appended, so entries already in items are kept.
                    this.items.add(item);
                }
            }
            int size = this.items.size();
            this.itemCount = size;
            // With sentences present, the list is redrawn and the practice button is shown.
            if (size > 0) {
                this.adapter.notifyDataSetChanged();
                this.pronunButton.setVisibility(View.VISIBLE);
                return;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.videoView.getLayoutParams();
            // With no sentences the video is enlarged to 0.67 of MainApp.reserved (onViewCreated
            // uses 0.45), and the practice button is hidden.
            params.height = (int) (MainApp.reserved * 0.67d);
            this.videoView.setLayoutParams(params);
            CustomVideoView customVideoView = this.videoView;
            customVideoView.videoWidth = params.width;
            customVideoView.videoHeight = params.height;
            this.pronunButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets all five shields to the ic_shield_full_u image and makes the shield row visible.
     */
    public final void resetShields() {
        this.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the detail panel for one sentence: its text, the record prompt, the waiting time, the
     * score and whether a recording exists.
     */
    public final void showItemDetail(SongItem item) {
        this.pronunText.setText(item.text);
        this.recordText.setText("点击录音");
        this.recordIcon.setImageLevel(1);
        // An end time below 0.001 means the sentence runs to the end of the video, e.g. duration
        // 60000 ms and start 55.0 s give 5000 + 100 = 5100.
        if (item.endTime < 0.001d) {
            this.waitDelay = (int) ((this.videoView.duration - (item.startTime * 1000.0d)) + 100.0d);
        } else {
            // A start of 2.0 s and an end of 4.5 s give 2500 + 100 = 2600 ms.
            this.waitDelay = (int) ((((item.endTime - item.startTime) * 1000.0d) + 100.0d));
        }
        // Very short sentences get at least one second, e.g. 10.0 to 10.5 s gives 600, raised to
        // 1000.
        if (this.waitDelay < 1000) {
            this.waitDelay = 1000;
        }
        this.scoreProgress.setVisibility(View.INVISIBLE);
        // Score type 0 means the sentence is not scored; the shields are reset and a notice is
        // shown.
        if (item.scoreType == 0) {
            resetShields();
            this.scoreText.setText("本句不打分。");
        } else if (item.shieldCount >= 0) {
            Locale locale = Locale.CHINESE;
            this.scoreText.setText(AppUtils.newBuilder(AppUtils.concat2("得分：", item.score), " ").append(item.comment).toString());
            this.shieldLayout.setVisibility(View.VISIBLE);
            // The first shieldCount shields use the ic_shield_full_d image and the rest
            // ic_shield_full_u, e.g. 3 gives shields 1 to 3 "d" and 4 to 5 "u"; any value of 5 or
            // more fills all five.
            if (item.shieldCount >= 1) {
                this.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                this.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.shieldCount >= 2) {
                this.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                this.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.shieldCount >= 3) {
                this.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                this.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.shieldCount >= 4) {
                this.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                this.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.shieldCount >= 5) {
                this.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                this.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
            }
        } else {
            resetShields();
            this.scoreText.setText("");
        }
        // The playback prompt and icon level depend on whether a non-empty recording file exists.
        File recordingFile = new File(item.recordPath);
        if (recordingFile.exists() && recordingFile.isFile() && recordingFile.length() > 0) {
            this.playRecordText.setText("播放录音");
            this.playRecordIcon.setImageLevel(1);
            return;
        }
        this.playRecordText.setText("无录音");
        this.playRecordIcon.setImageLevel(0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int resumePosition;
        // Only request code 11 is handled; its "result" extra is a video position in ms, and a
        // missing intent, bundle or extra gives 0.
        if (requestCode == 11) {
            this.resultPending = false;
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    resumePosition = bundle.getInt("result", 0);
                } else {
                    resumePosition = 0;
                }
            } else {
                resumePosition = 0;
            }
            CustomVideoView customVideoView = this.videoView;
            // Positions within 100 ms of either end are ignored, e.g. with a duration of 60000
            // both 80 and 59950 are dropped, and resumePosition stays unchanged.
            if (resumePosition <= 100 || resumePosition >= customVideoView.duration - 100) return;
            this.resumePosition = resumePosition;
            // Without sentences the video only resumes at the position.
            if (this.itemCount <= 0) {
                this.playButton.setImageResource(R.drawable.ic_pause);
                this.playButton.setTag(Integer.valueOf(0));
                this.videoView.seekTo(resumePosition);
                return;
            }
            // Find the first sentence that ends after the returned position
            int targetIndex = -1;
            SongItem targetItem = null;
            int i = 0;
            while (true) {
                if (i < this.itemCount) {
                    SongItem item = (SongItem) this.items.get(i);
                    // Sentences with an open end count as ending at the video's duration; e.g.
                    // with ends at 3000 and 7000 ms, position 5000 selects index 1.
                    int endPosition = item.endTime < 0.001d ? this.videoView.duration : (int) (item.endTime * 1000.0d);
                    if (resumePosition < endPosition) {
                        targetIndex = i;
                        targetItem = item;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            this.playButton.setImageResource(R.drawable.ic_pause);
            this.playButton.setTag(Integer.valueOf(0));
            this.videoView.seekTo(resumePosition);
            // The selection changes only when a sentence was found and it differs from the current
            // one; a position after the last sentence's end seeks without changing the selection.
            if (targetItem != null && targetIndex != this.currentIndex) {
                this.seekPending = true;
                int oldIndex = this.currentIndex;
                if (oldIndex >= 0 && oldIndex < this.itemCount) {
                    SongItem oldItem = (SongItem) this.items.get(oldIndex);
                    if (oldItem != null && oldItem.selected) {
                        oldItem.selected = false;
                    }
                }
                this.currentIndex = targetIndex;
                targetItem.selected = true;
                this.listView.setSelectionFromTop(targetIndex, 0);
                this.adapter.selectedPosition = this.currentIndex;
                this.adapter.notifyDataSetInvalidated();
                if (this.showResult) {
                    // The detail panel is refreshed only in result mode, as playItem does.
                    showItemDetail(targetItem);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.imagePath = "RhymeMain";
        return inflater.inflate(R.layout.fragment_videomain, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pending runs of progressRunnable are removed before the players are released; nulling
        // the field lets playVideo post a new runnable if the view is created again.
        if (this.handler != null && this.progressRunnable != null) {
            this.handler.removeCallbacks(this.progressRunnable);
            this.progressRunnable = null;
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            // The recording player is stopped if it is playing, then released and nulled, so later
            // null checks skip it.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        CountDownTimer countDownTimer = this.countdownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.countdownTimer = null;
        }
        AudioRecorder audioRecorder = this.recordPlayer;
        if (audioRecorder != null) {
            audioRecorder.release();
            this.recordPlayer = null;
        }
        // Passes the temporary directory, which holds the per-sentence recordings, to
        // MiscUtils.clearDirectory when the view goes away.
        MiscUtils.clearDirectory(this.tempDir);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves the position so onResume can seek back to it, and switches the button to the play
        // icon with tag 1.
        this.resumePosition = this.videoView.getCurrentPosition();
        this.playButton.setImageResource(R.drawable.ic_bottom_play);
        this.playButton.setTag(Integer.valueOf(1));
        this.videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The -1 set in onViewCreated keeps the first resume from seeking.
        if (this.resumePosition > 0) {
            this.playButton.setImageResource(R.drawable.ic_pause);
            this.playButton.setTag(Integer.valueOf(0));
            this.videoView.seekTo(this.resumePosition);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.updateTitleBar(DeviceUtil.textA, DeviceUtil.deviceModel);

        this.listView = (ListView) this.rootView.findViewById(R.id.lvTracklist);
        this.shieldLayout = (LinearLayout) this.rootView.findViewById(R.id.llShield);
        this.pronunLayout = (LinearLayout) this.rootView.findViewById(R.id.llPronun);
        this.pronunButton = (Button) this.rootView.findViewById(R.id.btPronun);
        this.pronunText = (TextView) this.rootView.findViewById(R.id.tvPronunText);
        this.recordIcon = (ImageView) this.rootView.findViewById(R.id.ivRecord);
        this.recordText = (TextView) this.rootView.findViewById(R.id.tvRecord);
        this.playRecordIcon = (ImageView) this.rootView.findViewById(R.id.ivPlayrecord);
        this.playRecordText = (TextView) this.rootView.findViewById(R.id.tvPlayrecord);
        this.scoreText = (TextView) this.rootView.findViewById(R.id.tvScore);
        this.shieldIcon1 = (ImageView) this.rootView.findViewById(R.id.ivShield1);
        this.shieldIcon2 = (ImageView) this.rootView.findViewById(R.id.ivShield2);
        this.shieldIcon3 = (ImageView) this.rootView.findViewById(R.id.ivShield3);
        this.shieldIcon4 = (ImageView) this.rootView.findViewById(R.id.ivShield4);
        this.shieldIcon5 = (ImageView) this.rootView.findViewById(R.id.ivShield5);
        this.scoreProgress = (ProgressBar) this.rootView.findViewById(R.id.pbGetscore);
        this.playButton = (ImageButton) this.rootView.findViewById(R.id.ibtPalyAudio);
        this.progressText = (TextView) this.rootView.findViewById(R.id.tvProgress);
        this.endTimeText = (TextView) this.rootView.findViewById(R.id.tvEnd);
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.sbVideo);
        this.startTimeText = (TextView) this.rootView.findViewById(R.id.tvStart);

        View previousButton = (ImageButton) this.rootView.findViewById(R.id.ibtPrevious);
        View nextButton = (ImageButton) this.rootView.findViewById(R.id.ibtNext);
        View recordLayout = (LinearLayout) this.rootView.findViewById(R.id.llRecord);
        View playRecordLayout = (LinearLayout) this.rootView.findViewById(R.id.llPlayrecord);
        this.videoView = (CustomVideoView) this.rootView.findViewById(R.id.vvVideo);

        this.backgroundImage = (AutoSwitchImageView) this.rootView.findViewById(R.id.aiImage);
        this.lyricTabText = (TextView) this.rootView.findViewById(R.id.tab_tvlyric);
        this.introTabText = (TextView) this.rootView.findViewById(R.id.tab_tvintro);
        //视频简介
        this.introText = (TextView) this.rootView.findViewById(R.id.tv_introduce);
        this.addSongButton = (Button) this.rootView.findViewById(R.id.btAddsong);
        this.fullScreenButton = (Button) this.rootView.findViewById(R.id.btFullScreen);
        // These layout params, with height 0.45 of MainApp.reserved, are reused for videoView
        // further down, so the picture and the video take the same space.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.backgroundImage.getLayoutParams();
        params.height = (int) (MainApp.reserved * 0.45d);
        this.backgroundImage.setLayoutParams(params);
        this.backgroundImage.setMaxWidth(params.width);
        this.backgroundImage.setMaxHeight(params.height);
        this.tempDir = AppUtils.appendTwo(new StringBuilder(), MainApp.filesDirPath, "/book137/audiotemp/");
        File dirFile = new File(this.tempDir);
        // The setup below runs only if the temporary directory exists or can be created; otherwise
        // no listeners, players or adapter are set up.
        if (dirFile.exists() || dirFile.mkdirs()) {
            this.currentIndex = -1;
            this.resumePosition = -1;
            this.seekPending = false;
            this.pendingSetup = false;
            this.itemPlaying = false;
            this.completed = false;
            // Player for the user's recordings; its completion and error listeners get mode 0,
            // while the video's listeners get mode 1.
            this.mediaPlayer = new MediaPlayer();
            this.pronunButton.setTag(Boolean.valueOf(false));
            this.items = new ArrayList();
            this.itemCount = 0;
            this.playButton.setTag(Integer.valueOf(-1));
            this.mediaPlayer.setOnCompletionListener(new RhymeCompletionListener(this, 0));
            this.mediaPlayer.setOnErrorListener(new RhymeErrorListener(this, 0));
            this.pronunLayout.setVisibility(View.GONE);
            this.scoreProgress.setVisibility(View.INVISIBLE);
            Button settingsButton = (Button) this.rootView.findViewById(R.id.btSettings);
            settingsButton.setOnClickListener(new RhymeSettingsClickListener(this, settingsButton));
            // Preferences are loaded before the listeners that read showTextMode, originalSound
            // and the other settings.
            loadPrefs();
            this.pronunButton.setOnClickListener(new RhymePronunClickListener(this));
            recordLayout.setOnClickListener(new RecordClickListener(this));
            playRecordLayout.setOnClickListener(new PlayRecordClickListener(this));


            this.listView.setOnItemClickListener(new ColumnItemClickListener(17, this));
            this.clickListener = new PlayPauseClickListener(this);
            this.playButton.setOnClickListener(this.clickListener);
            this.seekListener = new SeekBarDispatcher(9, this);
            this.seekBar.setOnSeekBarChangeListener(this.seekListener);
            this.seekBar.setOnTouchListener(new ColumnTouchListener(15, this));
            previousButton.setOnClickListener(new RhymePrevClickListener(this));
            nextButton.setOnClickListener(new NextClickListener(this));
            this.videoView.setLoadingView((ProgressBar) this.rootView.findViewById(R.id.pbLoading), 0);
            this.videoView.setLayoutParams(params);
            this.videoView.videoWidth = params.width;
            this.videoView.videoHeight = params.height;
            this.videoView.setOnCompletionListener(new RhymeCompletionListener(this, 1));
            this.videoView.setOnErrorListener(new RhymeErrorListener(this, 1));
            this.handler = new Handler(Looper.getMainLooper());
            this.adapter = new MixedItemAdapter(this, this.items, 3);
            this.listView.setAdapter(this.adapter);

            // Without a list the user is sent to the rhyme home screen, and with an out-of-range
            // index to the rhyme list.
            if (sentenceList == null) {
                this.activity.navController.navigate(R.id.id_rhymehome);
                return;
            }
            if (DeviceUtil.lastIndex < 0 || DeviceUtil.lastIndex >= sentenceList.size()) {
                this.activity.navController.navigate(R.id.id_rhymelist);
                return;
            }
            HashMap videoInfo = (HashMap) sentenceList.get(DeviceUtil.lastIndex);
            // String.valueOf turns a missing key into "null", which fails to parse, so the id
            // falls back to 0.
            String videoIdStr = String.valueOf(videoInfo.get("VideoID"));
            int videoId;
            try {
                videoId = Integer.parseInt(videoIdStr);
            } catch (NumberFormatException e) {
                videoId = 0;
            }

            String mediaStr = String.valueOf(videoInfo.get("MediaType"));
            int mediaType3;
            try {
                mediaType3 = Integer.parseInt(mediaStr);
            } catch (NumberFormatException e) {
                mediaType3 = 0;
            }

            this.mediaType = mediaType3;

            String videoName = (String) videoInfo.get("VideoName");

            // Reports the opened video with type 81 and its id.
            new ErrorBookRequest(this.activity).reportVideoTrack(String.valueOf(81), String.valueOf(videoId));

            SharedPreferences.Editor editor = AppUtils.getPrefsEditor(this.activity, "WSQSBXGNYYFiles", 0);
            // The key includes the activity's retryCount, so each value of retryCount gets its own
            // "ItemStudied" entry.
            editor.putString("ItemStudied" + this.activity.retryCount, "您学习了童谣 " + videoName);
            editor.apply();

            String fileName = (String) videoInfo.get("FileName");
            // File names of two characters or fewer are skipped, and then no video is started.
            if (fileName != null && fileName.length() > 2) {
                // The cached copy is looked up under videoCacheDir with the book id, "_" and the
                // file name.
                String cachePath = AppUtils.appendIntParts(new StringBuilder().append(MainApp.videoCacheDir), MainApp.adManager.bookId, "_", fileName);
                File cachedFile = new File(cachePath);
                if (cachedFile.exists() && cachedFile.isFile() && cachedFile.length() > 0) {
                    playVideo(cachePath);
                } else {
                    String fileUrl = (String) videoInfo.get("FileURL");
                    String scriptName = (String) videoInfo.get("FileName");
                    if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(scriptName)) {
                        // Without a usable cached file the video streams through the proxy, with
                        // the file name appended as a filename query parameter; if the URL or the
                        // name is empty, nothing is played.
                        playVideo(MainApp.getProxy().getProxyUrl(fileUrl + "&filename=" + scriptName));
                    }
                }
            }
            // 描述展示
            if (MainApp.isAdBlocked && !MainApp.adManager.nightMode) {
                this.introText.setVisibility(View.GONE);
                this.introTabText.setVisibility(View.GONE);
            } else {
                this.introText.setMovementMethod(LinkMovementMethod.getInstance());
                String introInfo = (String) videoInfo.get("Script");
                if (TextUtils.isEmpty(introInfo)) {
                    this.introTabText.setVisibility(View.GONE);
                } else {
                    this.introText.setText(Html.fromHtml(introInfo));
                    this.introTabText.setVisibility(View.VISIBLE);
                    this.introTabText.setOnClickListener(new TabClickListener(this));
                    this.lyricTabText.setOnClickListener(new RhymeLyricTabClickListener(this));
                }
            }
            this.addSongButton.setVisibility(View.GONE);
            this.resultPending = false;
            this.fullScreenButton.setOnClickListener(new RhymeFullScreenClickListener(this, videoName));
        }
    }

    /**
     * Sets the seek bar range and both time labels from ms values in m:ss.mmm form, e.g. 83456
     * gives totalSec 83, minutes 1, millis 456 and "1:23.456".
     */
    public final void updateSeekBar(int totalDuration, int currentPosition) {
        this.startTimeText.setText("0:00.000");
        this.seekBar.setMax(totalDuration);
        int totalSec = totalDuration / 1000;
        int minutes = totalSec / 60;
        int millis = totalDuration % 1000;
        Locale locale = Locale.CHINESE;
        String endText = String.format(locale, "%d:%02d.%03d", Integer.valueOf(minutes), Integer.valueOf(totalSec - (minutes * 60)), Integer.valueOf(millis));
        this.endTimeText.setText(endText);
        // The listener is detached while the progress is set, so this update does not reach
        // seekListener.
        this.seekBar.setOnSeekBarChangeListener(null);
        this.seekBar.setProgress(currentPosition);
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);

        int currentSec = currentPosition / 1000;
        int currentMin = currentSec / 60;
        String progressText = String.format(locale, "%d:%02d.%03d", Integer.valueOf(currentMin), Integer.valueOf(currentSec - (currentMin * 60)), Integer.valueOf(currentPosition % 1000));
        this.progressText.setText(progressText);
    }

    /**
     * Defaults when a key is missing: show mode 0, completion mode 0, original sound off and
     * reading continuing on.
     */
    public final void loadPrefs() {
        SharedPreferences prefs = this.activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
        this.showTextMode = prefs.getInt("VideoShowTextMode", 0);
        this.onCompleteMode = prefs.getInt("OnCompleteMode", 0);
        this.originalSound = prefs.getBoolean("VideoOriginalSound", false);
        this.readTextContinue = prefs.getBoolean("VideoReadTextContinue", true);
    }

    /**
     * Loads and starts the given path or URL in videoView, shows the pause state and starts the
     * progress updates.
     */
    public final void playVideo(String videoPath) {
        if (this.mediaType == 1) {
            // Audio only: shrink the video view and cycle the singing pictures instead
            this.backgroundImage.setVisibility(View.VISIBLE);
            CustomVideoView customVideoView = this.videoView;
            customVideoView.videoWidth = 1;
            customVideoView.videoHeight = 1;
            AutoSwitchImageView autoSwitchImageView = this.backgroundImage;
            autoSwitchImageView.setImageIds(singingImages);
            autoSwitchImageView.switchEnabled = true;
            autoSwitchImageView.randomOrder = true;
            autoSwitchImageView.startAutoSwitch();
        } else {
            // Video media hides and stops the picture cycling so the video view is shown.
            this.backgroundImage.setVisibility(View.INVISIBLE);
            this.videoView.setVisibility(View.VISIBLE);
            this.backgroundImage.stopAutoSwitch();
        }
        this.videoView.setMyPreparedListener(new PreparedHandler(25, this));
        this.videoView.setVideoPath(videoPath);
        this.videoView.requestFocus();
        this.videoView.start();
        this.playButton.setImageResource(R.drawable.ic_pause);
        this.playButton.setTag(Integer.valueOf(0));
        updateSeekBar(this.videoView.duration, 0);
        // The progress runnable is created and posted only once, until onDestroyView removes it
        // and nulls the field.
        if (this.progressRunnable == null) {
            this.progressRunnable = new SwitchRunnable(8, this);
            this.handler.postDelayed(this.progressRunnable, 0L);
        }
    }

    /**
     * Returns to the idle state: playMode 0, which playItem needs, no countdown, no recording in
     * progress, recording playback stopped, and the record prompt restored.
     */
    public final void stopPlayback() {
        this.playMode = 0;
        CountDownTimer countDownTimer = this.countdownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.countdownTimer = null;
        }
        AudioRecorder audioRecorder = this.recordPlayer;
        if (audioRecorder != null) {
            try {
                // A stop that throws IllegalStateException is printed and the recorder is still
                // dropped.
                audioRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.recordPlayer = null;
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // isPlaying is checked first, so a player that is idle or was never started is left
        // untouched.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        this.recordText.setText("点击录音");
        this.recordIcon.setImageLevel(1);
    }
}
