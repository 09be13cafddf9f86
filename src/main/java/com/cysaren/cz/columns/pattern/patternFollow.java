/*
 * Runs a sentence-by-sentence follow-along screen for one pattern of the current unit.
 * onViewCreated splits the pattern's text into PatternInfo rows, finds a cached file or proxy URL
 * for the media, and wires listeners that call back into this fragment. playItem seeks the shared
 * CustomVideoView to a row's start second. When a non-empty recording exists for that row and
 * neither record mode nor original sound is on, it mutes the video and plays the recording through
 * audioPlayer. updateItemView refreshes the pronunciation panel, score shields and record labels
 * for one row, and onDestroyView releases players, timers and the recording directory.
 */
package com.cysaren.cz.columns.pattern;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.cysaren.cz.userdata.BookInfo;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.AutoSwitchImageView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import app.dispatch2.DispatchTask;
import adapter.ItemClickDispatcher;
import adapter.PreparedHandler;
import app.data.ChapterMeta;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class patternFollow extends BaseMainFragment {
    // region Constants and Static Fields
    public static final int[] singingPictures = new int[]{
            R.drawable.pic_singing_1, R.drawable.pic_singing_2, R.drawable.pic_singing_3,
            R.drawable.pic_singing_4, R.drawable.pic_singing_5, R.drawable.pic_singing_6,
            R.drawable.pic_singing_7, R.drawable.pic_singing_8
    };
    /**
     * Captured once, when the fragment is constructed, from MainApp.adManager.lastUnit;
     * onViewCreated reads the pattern at its StudyingIndex, so that index must be valid by then.
     */
    public final BookInfo.UnitInfo bookInfo = MainApp.adManager.lastUnit;

    /**
     * playItem does nothing unless this is 0; stopRecording resets it to 0.
     */
    public int playState;
    /**
     * 1 selects the picture slideshow in playVideo; any other value shows the video view.
     */
    public int mediaType;

    public boolean isFirstLoad;
    public boolean isPlaying;
    public boolean isPaused;

    public boolean originalSound;
    /**
     * These four are filled from shared preferences by loadPrefs; showTextMode is copied into each
     * row's level when the rows are built.
     */
    public boolean readTextContinue;
    /**
     * Video position in ms taken in onPause; onViewCreated sets it to -1 and onResume seeks only
     * when it is above 0.
     */
    public int savedPosition;
    public int showTextMode;
    public int completeMode;

    public LayoutInflater inflater;

    /**
     * Holds PatternInfo rows, one per line of the pattern's notes text, and is shared with
     * itemAdapter.
     */
    public ArrayList listOfItems;
    public LinearLayout pronunciationLayout;
    public Button pronunciationButton;
    public TextView pronunciationText;
    public ImageView recordIcon;
    public TextView recordText;
    public ImageView playRecordIcon;
    public TextView playRecordText;

    public ImageView shieldIcon1;
    public ImageView shieldIcon2;
    public ImageView shieldIcon3;
    public ImageView shieldIcon4;
    public ImageView shieldIcon5;
    public LinearLayout shieldLayout;

    public ProgressBar scoreProgressBar;
    public TextView scoreText;
    public ListView itemListView;
    public MixedItemAdapter itemAdapter;
    /**
     * Index of the highlighted row, or -1 before any row has been played; playItem clears the
     * finished flag of the row at this index before moving it.
     */
    public int currentDisplayIndex;
    public boolean isItemPlaying;
    public String recordResult;
    /**
     * Kept equal to listOfItems.size() after the rows are built; playItem uses it for its bounds
     * checks.
     */
    public int itemCount;

    public AudioRecorder audioRecordTask;
    public boolean isRecordMode;
    /**
     * Per-book folder where the per-sentence .wav files live; it is created in onViewCreated and
     * passed to MiscUtils.clearDirectory in onDestroyView.
     */
    public String audioTempDir;
    public ChapterMeta currentPattern;
    /**
     * Computed by updateItemView from the row's timing and never below 1000 ms.
     */
    public int delayMillis;

    public ImageButton ibtnPlayPause;
    public TextView progressText;
    public SeekBar videoSeekBar;
    public TextView playedTimeText;
    public TextView startTimeText;

    public CustomVideoView videoView;
    public MediaPlayer audioPlayer;
    public AutoSwitchImageView imageSwitcher;
    public Handler mainHandler;
    public DispatchTask progressUpdater;
    public CountdownTimer countDownTimer;
    /**
     * Total character count of all sentence lines, summed while the rows are built.
     */
    public int textCharCount;
    public PatternPlayClickListener playClickListener;
    public SeekBarDispatcher seekBarListener;

    // endregion

    // Seeks the video to the chosen sentence; when a recording of it exists, the video is muted and the recording played
    public static void playItem(patternFollow follow, int position) {
        CustomVideoView player = follow.videoView;
        if (player.mediaPlayer != null && follow.playState == 0 && !player.preparing) {
            int count = follow.itemCount;
            if (count > 0 && position >= 0) {
                if (position >= count) {
                    follow.itemAdapter.notifyDataSetInvalidated();
                    return;
                }
                PatternInfo item = (PatternInfo) follow.listOfItems.get(position);
                if (item != null) {
                    // These flags are set before the seek so the listeners that fire during
                    // playback see this row as the one playing.
                    follow.isItemPlaying = true;
                    follow.isPaused = false;
                    // In record mode any running recording and countdown are stopped, and the
                    // panel is refreshed for the newly chosen row.
                    if (follow.isRecordMode) {
                        follow.recordResult = "";
                        follow.stopRecording();
                        follow.updateItemView(item);
                    }
                    follow.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
                    // Tag 0 goes with the pause icon and tag 1 with the play icon; the play/pause
                    // listener can read the state from it.
                    follow.ibtnPlayPause.setTag(0);
                    follow.isPlaying = true;
                    // The row's rating is read as a start time in seconds, so 12.5 seeks to 12500
                    // ms.
                    follow.videoView.seekTo((int) (item.rating * 1000.0));
                    int previousIndex = follow.currentDisplayIndex;
                    if (previousIndex >= 0 && previousIndex < follow.itemCount) {
                        PatternInfo previousItem = (PatternInfo) follow.listOfItems.get(previousIndex);
                        if (previousItem != null && previousItem.finished) {
                            previousItem.finished = false;
                        }
                    }
                    follow.currentDisplayIndex = position;
                    // Only the current row carries finished = true; the previous row's flag was
                    // cleared just above.
                    item.finished = true;
                    follow.itemListView.setSelectionFromTop(position, 0);
                    MixedItemAdapter adapter = follow.itemAdapter;
                    // The adapter's selectedPosition must match currentDisplayIndex before the
                    // invalidate, or the highlight draws on the wrong row.
                    adapter.selectedPosition = follow.currentDisplayIndex;
                    adapter.notifyDataSetInvalidated();
                    File recordFile = null;
                    // A recording is used only outside record mode, with original sound off, and
                    // when the row's .wav exists as a non-empty regular file.
                    if (!follow.isRecordMode && !follow.originalSound) {
                        File candidate = new File(item.filePath);
                        if (candidate.exists() && candidate.isFile() && candidate.length() > 0L) {
                            recordFile = candidate;
                        }
                    }
                    if (recordFile == null) {
                        // With no usable recording the video plays at full volume, which also
                        // undoes any muting left from an earlier row.
                        follow.videoView.mediaPlayer.setVolume(1.0F, 1.0F);
                        return;
                    }
                    // The video keeps running for timing while muted, and the user's recording is
                    // heard in its place.
                    follow.videoView.mediaPlayer.setVolume(0.0F, 0.0F);
                    String absolutePath = recordFile.getAbsolutePath();
                    // reset is needed before setDataSource because the same MediaPlayer is reused
                    // for every row.
                    follow.audioPlayer.reset();
                    try {
                        follow.audioPlayer.setDataSource(absolutePath);
                        follow.audioPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the recording cannot be loaded, the video's sound is restored so the
                        // row is not silent.
                        follow.videoView.mediaPlayer.setVolume(1.0F, 1.0F);
                        return;
                    }
                    follow.audioPlayer.start();
                }
            }
        }
    }

    // region Lifecycle Methods
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        this.inflater = layoutInflater;
        View rootView = layoutInflater.inflate(R.layout.fragment_patternfollow, parent, false);
        // imagePath is a field of BaseMainFragment that is set here to tag this screen.
        this.imagePath = "PatternFollow";
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The pending progress task is removed first so it cannot run again after the views and
        // players below are gone.
        if (mainHandler != null && progressUpdater != null) {
            mainHandler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }

        if (audioPlayer != null) {
            // stop is called only while playing, then the player is released and nulled so later
            // code sees it as gone.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (audioRecordTask != null) {
            audioRecordTask.release();
            audioRecordTask = null;
        }

        MiscUtils.clearDirectory(audioTempDir);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The position is taken before pausing so onResume can seek back to the same millisecond.
        savedPosition = videoView.getCurrentPosition();
        ibtnPlayPause.setImageResource(R.drawable.ic_bottom_play);
        ibtnPlayPause.setTag(1);
        videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only a positive saved position counts; -1 from setup and 0 both leave the video where it
        // is. It is seeked and the pause icon is restored.
        if (savedPosition > 0) {
            ibtnPlayPause.setImageResource(R.drawable.ic_pause);
            ibtnPlayPause.setTag(0);
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Set header text
        final BookInfo.UnitInfo unitInfo = bookInfo;
        // StudyingIndex picks the pattern inside the unit; the title bar shows the unit name and
        // that pattern's url value.
        currentPattern = bookInfo.m_patternlist.get(bookInfo.StudyingIndex);
        activity.updateTitleBar(unitInfo.unitname, currentPattern.url);

        // Find the views
        itemListView = (ListView) rootView.findViewById(R.id.lvTracklist);

        shieldLayout = (LinearLayout) rootView.findViewById(R.id.llShield);
        pronunciationLayout = (LinearLayout) rootView.findViewById(R.id.llPronun);
        pronunciationButton = (Button) rootView.findViewById(R.id.btPronun);
        pronunciationText = (TextView) rootView.findViewById(R.id.tvPronunText);
        recordIcon = (ImageView) rootView.findViewById(R.id.ivRecord);
        recordText = (TextView) rootView.findViewById(R.id.tvRecord);
        playRecordIcon = (ImageView) rootView.findViewById(R.id.ivPlayrecord);
        playRecordText = (TextView) rootView.findViewById(R.id.tvPlayrecord);
        scoreText = (TextView) rootView.findViewById(R.id.tvScore);
        shieldIcon1 = (ImageView) rootView.findViewById(R.id.ivShield1);
        shieldIcon2 = (ImageView) rootView.findViewById(R.id.ivShield2);
        shieldIcon3 = (ImageView) rootView.findViewById(R.id.ivShield3);
        shieldIcon4 = (ImageView) rootView.findViewById(R.id.ivShield4);
        shieldIcon5 = (ImageView) rootView.findViewById(R.id.ivShield5);
        scoreProgressBar = (ProgressBar) rootView.findViewById(R.id.pbGetscore);
        ibtnPlayPause = (ImageButton) rootView.findViewById(R.id.ibtPalyAudio);
        progressText = (TextView) rootView.findViewById(R.id.tvProgress);
        playedTimeText = (TextView) rootView.findViewById(R.id.tvEnd);
        videoSeekBar = (SeekBar) rootView.findViewById(R.id.sbVideo);
        startTimeText = (TextView) rootView.findViewById(R.id.tvStart);
        final ImageButton prevTrackButton = (ImageButton) rootView.findViewById(R.id.ibtPrevious);
        final ImageButton nextTrackButton = (ImageButton) rootView.findViewById(R.id.ibtNext);
        final LinearLayout recordButton = (LinearLayout) rootView.findViewById(R.id.llRecord);
        final LinearLayout playRecordButton = (LinearLayout) rootView.findViewById(R.id.llPlayrecord);
        videoView = (CustomVideoView) rootView.findViewById(R.id.vvVideo);
        imageSwitcher = (AutoSwitchImageView) rootView.findViewById(R.id.aiImage);
        final Button preButton = (Button) rootView.findViewById(R.id.btPre);
        final Button nxtButton = (Button) rootView.findViewById(R.id.btNxt);

        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageSwitcher.getLayoutParams();
        // The media area takes 48% of MainApp.reserved; for example, 1000 gives a height of 480
        // px. The image switcher and the video view share these layout params.
        layoutParams.height = (int) (MainApp.reserved * 0.48);
        imageSwitcher.setLayoutParams(layoutParams);
        final int maxWidth = layoutParams.width;
        final int maxHeight = layoutParams.height;
        imageSwitcher.setMaxWidth(maxWidth);
        imageSwitcher.setMaxHeight(maxHeight);

        audioTempDir = ((MainApp.filesDirPath + "/book") + MainApp.adManager.bookId + "/audiotemp/");
        final File directory = new File(audioTempDir);
        // If the recording folder neither exists nor can be created, setup stops here, before the
        // player, list rows or listeners are set up.
        if (!directory.exists() && !directory.mkdirs()) {
            return;
        }

        // Runtime state is reset on every view creation because the fragment's fields can outlive
        // an earlier view.
        currentDisplayIndex = -1;
        savedPosition = -1;
        isPlaying = false;
        isFirstLoad = false;
        isItemPlaying = false;
        isPaused = false;
        audioPlayer = new MediaPlayer();
        pronunciationButton.setTag(false);
        listOfItems = new ArrayList();
        itemCount = 0;
        // Tag -1 marks the play button before any playback has set it to 0 or 1.
        ibtnPlayPause.setTag(-1);
        // The second argument tells the shared completion and error listener classes whether the
        // event came from audioPlayer (0) or the video view (1).
        audioPlayer.setOnCompletionListener(new PatternPlaybackCompletionListener(this, 0));
        audioPlayer.setOnErrorListener(new PlayerErrorListener(this, 0));
        pronunciationLayout.setVisibility(View.GONE);
        scoreProgressBar.setVisibility(View.INVISIBLE);
        Button settingsButton = (Button) rootView.findViewById(R.id.btSettings);
        settingsButton.setOnClickListener(new SettingsDialogClickListener(this, settingsButton));
        // Preferences must be loaded before the rows are built, because each row copies
        // showTextMode into its level.
        loadPrefs();
        pronunciationButton.setOnClickListener(new FollowToggleClickListener(this));
        recordButton.setOnClickListener(new PatternRecordClickListener(this));
        playRecordButton.setOnClickListener(new PlayRecordClickListener(this));
        itemListView.setOnItemClickListener(new ItemClickDispatcher(this, 15));
        playClickListener = (new PatternPlayClickListener(this));
        ibtnPlayPause.setOnClickListener(playClickListener);
        seekBarListener = (new SeekBarDispatcher(2, this));
        videoSeekBar.setOnSeekBarChangeListener(seekBarListener);
        videoSeekBar.setOnTouchListener(new ColumnTouchListener(4, this));
        prevTrackButton.setOnClickListener(new VideoPrevClickListener(this));
        nextTrackButton.setOnClickListener(new PlaybackClickListener(this));

        // Configure the VideoView
        ProgressBar videoProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        videoView.setLoadingView(videoProgressBar, 0);
        videoView.setLayoutParams(layoutParams);
        videoView.videoWidth = layoutParams.width;
        videoView.videoHeight = layoutParams.height;
        videoView.setOnCompletionListener(new PatternPlaybackCompletionListener(this, 1));
        videoView.setOnErrorListener(new PlayerErrorListener(this, 1));

        // Initialize other handlers and adapters
        mainHandler = new Handler(Looper.getMainLooper());
        itemAdapter = new MixedItemAdapter(this, listOfItems, 0);
        itemListView.setAdapter(itemAdapter);

        // Determine media type from currentPattern model
        int wordCount = currentPattern.wordCount;
        // A word count of 2 gives mediaType 1, the picture mode, and 1 gives 0, the video mode. A
        // count of 0 or less also falls back to 1.
        mediaType = (wordCount > 0 ? wordCount - 1 : 1);

        textCharCount = 0;
        // The notes and cover fields are split on CRLF. Line i of notes becomes the sentence text
        // and line i of cover, if there is one, becomes its answer; extra cover lines are ignored.
        String[] pronunciations = currentPattern.notes.split("\r\n");
        String[] descriptions = currentPattern.cover.split("\r\n");
        for (int i = 0; i < pronunciations.length; i++) {
            PatternInfo item = new PatternInfo();
            item.finished = false;
            item.position = -1;
            item.title = "";
            item.audioUrl = "";
            item.filePath = "";
            item.fileId = 0;
            item.content = "";
            item.answer = "";
            item.description = "";
            item.rating = 0.0;
            item.score = 0.0;
            item.index = 0;
            item.level = showTextMode;
            item.fileId = (currentPattern.index * 10) + i;
            // Index 1 makes the row scored; updateItemView shows the no-score message only for
            // index 0.
            item.index = 1;
            item.filePath = (((audioTempDir + MainApp.settings.userId) + "_") + item.fileId + ".wav");
            String text = pronunciations[i];
            if (text != null) {
                item.content = text;
                item.description = text;
                textCharCount += text.length();
            }
            if (i < descriptions.length) {
                String pronun = descriptions[i];
                if (pronun != null) {
                    item.answer = pronun;
                }
            }
            listOfItems.add(item);
        }

        itemCount = listOfItems.size();
        // With sentences, the list is refreshed and the follow toggle is shown. With none, the
        // video grows to 67% of MainApp.reserved and the toggle is hidden.
        if (itemCount > 0) {
            itemAdapter.notifyDataSetChanged();
            pronunciationButton.setVisibility(View.VISIBLE);
        } else {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams2.height = (int) (MainApp.reserved * 0.67);
            videoView.setLayoutParams(layoutParams2);
            videoView.videoWidth = layoutParams2.width;
            videoView.videoHeight = layoutParams2.height;
            pronunciationButton.setVisibility(View.GONE);
        }

        // Determine the video path
        String video = null;
        String videoUrl = currentPattern.slug;
        // A slug of two characters or fewer means no media. Otherwise the cached file
        // "<videoCacheDir><bookId>_<slug>" is used if it is a non-empty regular file.
        if (videoUrl != null && videoUrl.length() > 2) {
            video = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + currentPattern.slug;
            File file = new File(video);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                // On a cache miss the media is streamed through MainApp's proxy using the language
                // field plus a filename parameter. If either value is empty there is no path and
                // nothing plays.
                final String apiRoute = currentPattern.language;
                final String fileName = currentPattern.slug;
                if (!TextUtils.isEmpty(apiRoute) && !TextUtils.isEmpty(fileName)) {
                    video = MainApp.getProxy().getProxyUrl(apiRoute + "&filename=" + fileName);
                } else {
                    video = null;
                }
            }
        }

        // Play the video if a path was found
        if (video != null) {
            playVideo(video);
        }

        // Set the text for the navigation buttons
        preButton.setText("返回");

        // On the unit's last pattern, the next button reads "return to list" instead of "next";
        // both buttons share one NavigationClickListener.
        if (unitInfo.StudyingIndex == unitInfo.m_patternlist.size() - 1) {
            nxtButton.setText("返回列表");
        } else {
            nxtButton.setText("下一个");
        }

        final NavigationClickListener navigationClickListener = new NavigationClickListener(this);
        preButton.setOnClickListener(navigationClickListener);
        nxtButton.setOnClickListener(navigationClickListener);
    }

    /**
     * Refreshes the pronunciation panel for one row. The text, record label and playback label are
     * reset, and shields and score are redrawn from the row's stored result.
     */
    public final void updateItemView(PatternInfo item) {
        pronunciationText.setText(item.content);
        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);
        // A score near zero means the row has no end time, so the wait runs to the end of the
        // video. Duration 60000 and rating 12.5 give 60000 - 12500 + 100 = 47600 ms.
        if (item.score < 0.001) {
            delayMillis = (int) (videoView.duration - ((item.rating) * 1000.0) + 100.0);
        } else {
            // Otherwise score is read as the end second: score 15.2 and rating 12.5 give 2700 +
            // 100 = 2800 ms. Any result under 1000, negatives included, becomes 1000.
            delayMillis = (int) ((item.score - item.rating) * 1000.0 + 100.0);
        }
        if (delayMillis < 1000) {
            delayMillis = 1000;
        }
        scoreProgressBar.setVisibility(View.INVISIBLE);
        // Index 0 means the row is not scored. A position of 0 or more is a stored result that
        // fills that many of the five shields, where 3 fills shields 1 to 3. A negative position
        // means no result yet and leaves the score text blank.
        if (item.index == 0) {
            resetShields();
            scoreText.setText("本句不打分。");
        } else if (item.position >= 0) {
            // The score line joins the row's title and audioUrl values after the score label.
            String str = "得分：".concat(item.title) + " " + item.audioUrl;
            scoreText.setText(str);
            shieldLayout.setVisibility(View.VISIBLE);
            if (item.position >= 1) {
                shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.position >= 2) {
                shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.position >= 3) {
                shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.position >= 4) {
                shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.position >= 5) {
                shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
            }
        } else {
            resetShields();
            scoreText.setText("");
        }
        // The play-recording button shows an active icon (level 1) only when the row's .wav exists
        // and is non-empty, using the same test as playItem.
        File file = new File(item.filePath);
        if (file.exists() && file.isFile() && file.length() > 0) {
            playRecordText.setText("播放录音");
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordText.setText("无录音");
            playRecordIcon.setImageLevel(0);
        }
    }
    // endregion

    // region Helper Methods
    public final void playVideo(String videoPath) {
        // In picture mode the video view is shrunk to 1x1 so only its sound is noticed while the
        // singing pictures switch at random.
        if (mediaType == 1) { // Image
            imageSwitcher.setVisibility(View.VISIBLE);
            videoView.videoWidth = 1;
            videoView.videoHeight = 1;
            imageSwitcher.setImageIds(singingPictures);

            imageSwitcher.switchEnabled = true;
            imageSwitcher.randomOrder = true;
            imageSwitcher.startAutoSwitch();
        } else { // Video
            imageSwitcher.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            imageSwitcher.stopAutoSwitch();
        }
        // The prepared listener is set before setVideoPath so the prepare callback reaches this
        // fragment.
        videoView.setMyPreparedListener(new PreparedHandler(10, this));
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
        videoView.start();

        // Update UI state for playing
        ibtnPlayPause.setImageResource(R.drawable.ic_pause);
        ibtnPlayPause.setTag(0); // Represents "Playing" state for the pause button

        // Reset the time display and start the progress updater
        updateTimeText(videoView.duration, 0);
        // The progress task is posted only when none exists, so repeated calls never start a
        // second update loop; onDestroyView removes it.
        if (progressUpdater == null) {
            progressUpdater = new DispatchTask(13, this);
            mainHandler.postDelayed(progressUpdater, 0L);
        }
    }

    public final void loadPrefs() {
        // Default values apply on first run: text mode 0, complete mode 0, original sound off, and
        // continuous reading on.
        SharedPreferences sharedPrefs = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
        showTextMode = sharedPrefs.getInt("PatternShowTextMode", 0);
        completeMode = sharedPrefs.getInt("PatternCompleteMode", 0);
        originalSound = sharedPrefs.getBoolean("PatternOriginalSound", false);
        readTextContinue = sharedPrefs.getBoolean("PatternReadTextContinue", true);
    }

    /**
     * Ends recording and playback of the current attempt. playState goes back to 0, which playItem
     * needs before it will seek, and the countdown and recorder are dropped.
     */
    public final void stopRecording() {
        playState = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (audioRecordTask != null) {
            try {
                // stop can throw IllegalStateException when the recorder is not in a state that
                // allows it. The error is logged and the recorder reference is cleared either way.
                audioRecordTask.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            audioRecordTask = null;
        }

        // Any recording being played back is stopped, but the player is kept for reuse.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);
    }

    /**
     * Sets the seek bar's range to the duration and prints both times as m:ss.mmm. Duration 83456
     * gives 83 s, which is 1 min 23 s plus 456 ms, so "1:23.456".
     */
    public final void updateTimeText(int duration, int currentPosition) {
        startTimeText.setText("0:00.000");
        videoSeekBar.setMax(duration);
        int durationInSeconds = duration / 1000;
        int minutes = durationInSeconds / 60;
        int seconds = durationInSeconds - (minutes * 60);
        int milliseconds = duration % 1000;

        String timeText = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, milliseconds);
        playedTimeText.setText(timeText);

        // The change listener is detached while the progress is set so the code-driven update is
        // not reported to seekBarListener as a user seek.
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setProgress(currentPosition);
        videoSeekBar.setOnSeekBarChangeListener(seekBarListener);

        int currentPositionInSeconds = currentPosition / 1000;
        int currentMinutes = currentPositionInSeconds / 60;
        int currentSeconds = currentPositionInSeconds - (currentMinutes * 60);
        int currentMilliseconds = currentPosition % 1000;

        String currentTimeFormatted = String.format(Locale.CHINESE, "%d:%02d.%03d", currentMinutes, currentSeconds, currentMilliseconds);
        progressText.setText(currentTimeFormatted);
    }

    /**
     * Draws all five shields unfilled but keeps the shield row visible.
     */
    public final void resetShields() {
        shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
        shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }
    // endregion
}
