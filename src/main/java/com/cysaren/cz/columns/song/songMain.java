/*
 * Runs the song or lesson screen of a study unit: it plays one video or audio entry and lists its
 * timed lines, each of which can be replayed, recorded and scored. onViewCreated binds the views,
 * creates the items list and adapter, then either requests the unit's song list (action 80) or
 * calls loadCurrentItem directly. loadCurrentItem picks the entry at unitInfo.StudyingIndex,
 * starts playback through playVideo and requests the timed lines (action 81), which onJsonResult
 * appends to items. playItem and onActivityResult move the highlight by keeping currentIndex, each
 * SongItem's selected flag and adapter.selectedPosition in step. The video plays in videoView,
 * while user recordings play in the separate mediaPlayer.
 */
package com.cysaren.cz.columns.song;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.AutoSwitchImageView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.MiscUtils;

import app.dispatch2.DispatchTask;
import app.listeners.AppUtils;
import adapter.ItemClickDispatcher;
import adapter.PreparedHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class songMain extends BaseMainFragment {
    /**
     * Picture set shown by playVideo for audio-only entries (mediaType 1), rotated by
     * imageSwitcher in random order.
     */
    public static final int[] singingPictures = new int[]{R.drawable.pic_singing_1, R.drawable.pic_singing_2, R.drawable.pic_singing_3, R.drawable.pic_singing_4, R.drawable.pic_singing_5, R.drawable.pic_singing_6, R.drawable.pic_singing_7, R.drawable.pic_singing_8};
    public ImageView playRecordIcon;
    public TextView scoreText;
    public TextView startTimeText;
    public ImageView shield1;
    public DispatchTask progressTask;
    /**
     * Index into items of the highlighted line, or -1 when none is highlighted; each move unflags
     * the old item before flagging the new one.
     */
    public int currentIndex;
    public ProgressBar scoreProgress;
    public TextView playRecordText;
    public AutoSwitchImageView imageSwitcher;
    public TextView introTab;
    public boolean itemActive;
    public AudioRecorder recorder;
    /**
     * Set by showItemDetail to the line's length in milliseconds plus 100, never below 1000.
     */
    public int pauseDelay;
    public TextView introText;
    public Button pronunButton;
    public int itemCount;
    public LinearLayout pronunLayout;
    /**
     * Playback position in milliseconds kept across pause and resume; starts at -1, so onResume
     * does nothing until a real position is stored.
     */
    public int savedPosition;
    public boolean originalSound;
    public LayoutInflater inflater;
    public ImageView shield4;
    public SeekBar videoSeekBar;
    public CustomVideoView videoView;
    public String audioDir;
    public String pendingKey;
    public boolean pendingScore;
    public int showTextMode;
    public SeekBarDispatcher seekListener;
    /**
     * Second player used only for the learner's recordings, separate from the video's own player;
     * it is created in onViewCreated and released in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    public int onCompleteMode;
    /**
     * playItem acts only while this is 0, and resetRecordState puts it back to 0.
     */
    public int playMode;
    public MixedItemAdapter adapter;
    /**
     * Raw list of SongItem objects filled by the action 81 result; each read casts back to
     * SongItem.
     */
    public ArrayList items;
    public TextView endTimeText;
    public LinearLayout shieldLayout;
    public PlayClickListener recordListener;
    public ImageView shield3;
    public Button fullScreenButton;
    public ImageView shield5;
    public ImageButton playButton;
    public ImageView shield2;
    public CountdownTimer countDownTimer;
    public ImageView recordIcon;
    public Button addSongButton;
    public TextView recordText;
    public TextView pronunText;
    public boolean hasPendingItem;
    public ListView trackList;
    public boolean scoreMode;
    public boolean seekPending;
    public boolean resultPending;
    public TextView lyricTab;
    public TextView progressText;
    public Handler handler;
    public boolean readTextContinue;
    public int mediaType;
    public final BookInfo.UnitInfo unitInfo;

    /**
     * The unit is captured once at construction. Later reassignment of lastUnit does not affect
     * this screen.
     */
    public songMain() {
        unitInfo = MainApp.adManager.lastUnit;
    }

    /**
     * Jumps to line index: it requires a video player that is not preparing and playMode 0. A
     * negative index or an empty list does nothing. An index at or past itemCount only refreshes
     * the adapter. With a valid index it seeks to the line's start, moves the highlight and picks
     * the audio source.
     */
    public static void playItem(songMain main, int index) {
        CustomVideoView videoView = main.videoView;
        if (videoView.mediaPlayer != null && main.playMode == 0 && !videoView.preparing) {
            int itemCount = main.itemCount;
            if (itemCount > 0 && index >= 0) {
                if (index >= itemCount) {
                    main.adapter.notifyDataSetInvalidated();
                    return;
                }
                SongItem item = (SongItem) main.items.get(index);
                if (item != null) {
                    main.itemActive = true;
                    main.pendingScore = false;
                    // In score mode, pendingKey is cleared, any recording or playback is stopped
                    // and the detail panel is redrawn for the new line before the seek.
                    if (main.scoreMode) {
                        main.pendingKey = "";
                        main.resetRecordState();
                        main.showItemDetail(item);
                    }
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.seekPending = true;
                    // startTime is in seconds, so 12.5 seeks to 12500 ms; seekPending is raised
                    // first so the seek can be told apart from normal progress.
                    main.videoView.seekTo((int) (item.startTime * 1000.0));
                    int oldIndex = main.currentIndex;
                    if (oldIndex >= 0 && oldIndex < main.itemCount) {
                        SongItem oldItem = (SongItem) main.items.get(oldIndex);
                        if (oldItem != null && oldItem.selected) {
                            oldItem.selected = false;
                        }
                    }
                    main.currentIndex = index;
                    item.selected = true;
                    // The list is scrolled so the line sits at the top, and invalidating the
                    // adapter redraws the rows with the new selectedPosition.
                    main.trackList.setSelectionFromTop(index, 0);
                    MixedItemAdapter adapter = main.adapter;
                    adapter.selectedPosition = main.currentIndex;
                    adapter.notifyDataSetInvalidated();

                    // Outside score mode, an existing recording of the line replaces the original sound
                    File recordFile = null;
                    // Only outside score mode, and only when the VideoOriginalSound preference is
                    // off, can a saved recording stand in for the line.
                    if (!main.scoreMode && !main.originalSound) {
                        File file = new File(item.recordPath);
                        // A recording counts only if it exists, is a regular file and is not
                        // empty; otherwise the video plays at full volume.
                        if (file.exists() && file.isFile() && file.length() > 0L) {
                            recordFile = file;
                        }
                    }
                    if (recordFile == null) {
                        main.videoView.mediaPlayer.setVolume(1.0F, 1.0F);
                        return;
                    }
                    // The video keeps running muted so its timing still drives the line, while
                    // mediaPlayer is reset, because it is reused, and then plays the recording.
                    main.videoView.mediaPlayer.setVolume(0.0F, 0.0F);
                    String recordPath = recordFile.getAbsolutePath();
                    main.mediaPlayer.reset();
                    try {
                        main.mediaPlayer.setDataSource(recordPath);
                        main.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        main.videoView.mediaPlayer.setVolume(1.0F, 1.0F);
                        return;
                    }
                    main.mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Handles server results by action code: 81 appends timed lines to items, and 80 adds the
     * first song of the unit to unitInfo and loads it. Other codes, and action 80 with no data,
     * are ignored.
     */
    @Override
    public final void onJsonResult(int action, String jsonString, JSONArray dataArray, String message) {
        // 81: timed lines of the current video
        if (action == 81) {
            if (dataArray != null) {
                int batchSize = dataArray.length();
                // Each entry is a positional array: id, start and end in seconds, text, file name,
                // URL and score type. Missing fields fall back to 0 or an empty string.
                for (int i = 0; i < batchSize; i++) {
                    JSONArray itemArr = dataArray.optJSONArray(i);
                    int videoId = itemArr.optInt(0, 0);
                    double startTime = itemArr.optDouble(1, 0.0);
                    double endTime = itemArr.optDouble(2, 0.0);
                    String videoName = itemArr.optString(3, "");
                    String fileName = itemArr.optString(4, "");
                    String fileUrl = itemArr.optString(5, "");
                    int videoType = itemArr.optInt(6, 0);

                    SongItem item = new SongItem();
                    item.selected = false;
                    // A shieldCount of -1 marks a line that has not been scored, which
                    // showItemDetail shows as an empty score.
                    item.shieldCount = -1;
                    item.score = "";
                    item.comment = "";
                    item.recordPath = "";
                    item.id = videoId;
                    item.text = videoName;
                    item.fileName = fileName;
                    item.fileUrl = fileUrl;
                    item.startTime = startTime;
                    item.endTime = endTime;
                    item.scoreType = videoType;
                    // Each line takes a copy of the current showTextMode, so a later change to the
                    // field does not reach items that already exist.
                    item.showTextMode = showTextMode;
                    // The recording path is built from audioDir, the user id, the item id and a
                    // .wav suffix, so each user gets one recording file per line.
                    item.recordPath = AppUtils.appendIntAndString(new StringBuilder().append(audioDir).append(MainApp.settings.userId).append("_"), item.id, ".wav");
                    items.add(item);
                }
            }
            // itemCount is taken from the whole list, so a second batch adds to the first rather
            // than replacing it.
            itemCount = items.size();
            if (itemCount > 0) {
                adapter.notifyDataSetChanged();
                pronunButton.setVisibility(View.VISIBLE);
            } else {
                // With no lines, the video grows to 67 percent of MainApp.reserved (for example
                // 670 when reserved is 1000) and the pronunciation button is hidden.
                FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                videoParams.height = (int) (MainApp.reserved * 0.67);
                videoView.setLayoutParams(videoParams);
                videoView.videoWidth = videoParams.width;
                videoView.videoHeight = videoParams.height;
                pronunButton.setVisibility(View.GONE);
            }
            return;
        }
        // 80: song list of the unit
        if (action == 80 && dataArray != null) {
            // Only the first entry of the list is used; an empty list sends the user back to the
            // song unit screen.
            if (dataArray.length() > 0) {
                JSONArray itemArr = dataArray.optJSONArray(0);
                int videoId = itemArr.optInt(0, 0);
                String videoName = itemArr.optString(1, "");
                String fileName = itemArr.optString(2, "");
                String fileUrl = itemArr.optString(3, "");
                int mediaType = itemArr.optInt(4, 0);
                String script = itemArr.optString(5, "");
                int part = itemArr.optInt(6, 0);
                String subName = itemArr.optString(7, "");
                int videoType = itemArr.optInt(8, 0);

                // Ad blocking takes precedence over night mode; only when neither applies does the
                // unit's free count decide between 1 (positive) and 0.
                int userType;
                if (MainApp.isAdBlocked) {
                    userType = 102;
                } else if (MainApp.adManager.nightMode) {
                    userType = 101;
                } else {
                    userType = unitInfo.freecount > 0 ? 1 : 0;
                }

                HashMap<String, Object> item = new HashMap<>();
                item.put("VideoID", videoId);
                item.put("VideoName", videoName);
                item.put("SubName", subName);
                item.put("FileName", fileName);
                item.put("FileURL", fileUrl);
                item.put("MediaType", mediaType);
                item.put("VideoType", videoType);
                item.put("UserType", userType);
                item.put("Script", script);
                item.put("Part", part);

                // StudyingIndex is set to 0 before loadCurrentItem, which reads the entry at that
                // index.
                unitInfo.m_songlist.add(item);
                unitInfo.StudyingIndex = 0;
                loadCurrentItem();
            } else {
                activity.navController.navigate(R.id.id_songunit);
            }
        }
    }

    /**
     * Starts playback of a local path or URL. For mediaType 1 it shows rotating pictures and sets
     * the video size to 1 by 1; otherwise it shows the video and stops the pictures. The progress
     * task is posted only once.
     */
    public final void playVideo(String filePath) {
        if (mediaType == 1) {
            // Audio-only item: show rotating pictures and shrink the video surface
            imageSwitcher.setVisibility(View.VISIBLE);
            videoView.videoWidth = 1;
            videoView.videoHeight = 1;
            imageSwitcher.setImageIds(singingPictures);
            imageSwitcher.switchEnabled = true;
            imageSwitcher.randomOrder = true;
            imageSwitcher.startAutoSwitch();
        } else {
            imageSwitcher.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            imageSwitcher.stopAutoSwitch();
        }
        // The prepared listener is attached before the path is set, so it is in place when
        // preparation starts.
        videoView.setMyPreparedListener(new PreparedHandler(11, this));
        videoView.setVideoPath(filePath);
        videoView.requestFocus();
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);
        updateProgressUi(videoView.duration, 0);
        // The null check keeps the progress task from being posted twice; onDestroyView removes it
        // and sets it back to null.
        if (progressTask == null) {
            progressTask = new DispatchTask(16, this);
            handler.postDelayed(progressTask, 0L);
        }
    }

    /**
     * Reads the playback settings from the app's private preferences; each key has a default for
     * first runs.
     */
    public final void loadPreferences() {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        showTextMode = prefs.getInt("VideoShowTextMode", 0);
        onCompleteMode = prefs.getInt("OnCompleteMode", 0);
        originalSound = prefs.getBoolean("VideoOriginalSound", false);
        readTextContinue = prefs.getBoolean("VideoReadTextContinue", true);
    }

    /**
     * Sets the seek bar range and both time labels in m:ss.mmm form. For example, totalMs 125432
     * gives 125 s, 2 min, 5 s and 432 ms, shown as 2:05.432.
     */
    public final void updateProgressUi(int totalMs, int currentMs) {
        startTimeText.setText("0:00.000");
        videoSeekBar.setMax(totalMs);

        int totalSec = totalMs / 1000;
        int totalMin = totalSec / 60;
        int totalMsRem = totalMs % 1000;
        String endTime = String.format(Locale.CHINESE, "%d:%02d.%03d", totalMin, totalSec - totalMin * 60, totalMsRem);
        endTimeText.setText(endTime);

        // The listener is detached around setProgress so this update from code is not passed to
        // seekListener as a seek.
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setProgress(currentMs);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);

        int currentSec = currentMs / 1000;
        int currentMin = currentSec / 60;
        int currentMsRem = currentMs % 1000;
        String currentTimeText = String.format(Locale.CHINESE, "%d:%02d.%03d", currentMin, currentSec - currentMin * 60, currentMsRem);
        progressText.setText(currentTimeText);
    }

    /**
     * Takes a playback position returned from another screen, seeks there and highlights the line
     * that contains it. Positions within 100 ms of either end, and a missing "result" extra (0),
     * are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultPending = false;
        // A null intent or null extras gives 0, which the guard below rejects.
        int position = data != null ? data.getExtras()!=null?data.getExtras().getInt("result", 0):0 : 0;

        // Seek to the returned position and select the line that contains it
        if (position <= 100 || position >= videoView.duration - 100) {
            return;
        }

        // Reached only when the position lies more than 100 ms inside both ends of the video.
        savedPosition = position;
        // Without lines there is nothing to highlight, so the method only seeks.
        if (itemCount <= 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(position);
            return;
        }

        int targetIndex = -1;
        SongItem targetItem = null;

        // Picks the first line whose end is after the position. With ends of 4.0 s, 8.5 s and an
        // open end, position 6000 ms selects index 1.
        for (int i = 0; i < itemCount; i++) {
            SongItem item = (SongItem) items.get(i);
            double endTime = item.endTime;
            // An end below 0.001 s marks a line that runs to the end of the video, so the video
            // duration is used instead.
            int endMs = endTime < 0.001 ? videoView.duration : (int) (endTime * 1000.0);

            if (position < endMs) {
                targetIndex = i;
                targetItem = item;
                break;
            }
        }

        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);
        videoView.seekTo(position);

        // The highlight moves only when a line was found and it differs from the current one; the
        // seek above happens either way.
        if (targetItem != null && targetIndex != currentIndex) {
            seekPending = true;
            if (currentIndex >= 0 && currentIndex < itemCount) {
                SongItem oldItem = (SongItem) items.get(currentIndex);
                if (oldItem != null && oldItem.selected) {
                    oldItem.selected = false;
                }
            }

            currentIndex = targetIndex;
            targetItem.selected = true;
            trackList.setSelectionFromTop(targetIndex, 0);
            adapter.selectedPosition = currentIndex;
            adapter.notifyDataSetInvalidated();

            if (scoreMode) {
                showItemDetail(targetItem);
            }
        }
    }

    /**
     * Keeps the inflater for later use and sets the inherited imagePath before inflating the
     * layout.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        inflater = layoutInflater;
        imagePath = "SongMain";
        return layoutInflater.inflate(R.layout.fragment_videomain, viewGroup, false);
    }

    /**
     * Tears down in order: the progress callback is removed, then the recording player, countdown
     * and recorder are stopped and released, and finally the temporary audio directory is cleared.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
            progressTask = null;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        MiscUtils.clearDirectory(audioDir);
    }

    /**
     * Stores the current position and shows the play icon (tag 1) before pausing, so onResume can
     * continue from the same point.
     */
    @Override
    public final void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        playButton.setImageResource(R.drawable.ic_bottom_play);
        playButton.setTag(1);
        videoView.pause();
    }

    /**
     * Resumes only if a position was stored; the seek is paired with the pause icon (tag 0).
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (savedPosition > 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(savedPosition);
        }
    }

    /**
     * Binds the views, sizes the media area, prepares the audio directory and player, attaches the
     * listeners, then either requests the song list or loads the current entry.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        trackList = rootView.findViewById(R.id.lvTracklist);
        shieldLayout = rootView.findViewById(R.id.llShield);
        pronunLayout = rootView.findViewById(R.id.llPronun);
        pronunButton = rootView.findViewById(R.id.btPronun);
        pronunText = rootView.findViewById(R.id.tvPronunText);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        recordText = rootView.findViewById(R.id.tvRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        playRecordText = rootView.findViewById(R.id.tvPlayrecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        shield1 = rootView.findViewById(R.id.ivShield1);
        shield2 = rootView.findViewById(R.id.ivShield2);
        shield3 = rootView.findViewById(R.id.ivShield3);
        shield4 = rootView.findViewById(R.id.ivShield4);
        shield5 = rootView.findViewById(R.id.ivShield5);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);
        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressText = rootView.findViewById(R.id.tvProgress);
        endTimeText = rootView.findViewById(R.id.tvEnd);
        videoSeekBar = rootView.findViewById(R.id.sbVideo);
        startTimeText = rootView.findViewById(R.id.tvStart);
        ImageButton prevButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
        LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        LinearLayout playRecordLayout = rootView.findViewById(R.id.llPlayrecord);
        videoView = rootView.findViewById(R.id.vvVideo);
        imageSwitcher = rootView.findViewById(R.id.aiImage);
        lyricTab = rootView.findViewById(R.id.tab_tvlyric);
        introTab = rootView.findViewById(R.id.tab_tvintro);
        introText = rootView.findViewById(R.id.tv_introduce);
        addSongButton = rootView.findViewById(R.id.btAddsong);
        fullScreenButton = rootView.findViewById(R.id.btFullScreen);

        // The picture area is 45 percent of MainApp.reserved high; the same LayoutParams object is
        // later given to videoView, so both share one size.
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageSwitcher.getLayoutParams();
        imageParams.height = (int) (MainApp.reserved * 0.45);
        imageSwitcher.setLayoutParams(imageParams);
        imageSwitcher.setMaxWidth(imageParams.width);
        imageSwitcher.setMaxHeight(imageParams.height);

        // Recordings go under the book's audiotemp folder. If the folder can't be created, setup
        // stops here, with no player, list or listeners.
        audioDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audiotemp/");
        File audioFolder = new File(audioDir);
        if (!audioFolder.exists() && !audioFolder.mkdirs()) {
            return;
        }

        // -1 means no line highlighted and no stored position; the play button tag -1 marks that
        // nothing has played yet.
        currentIndex = -1;
        savedPosition = -1;
        seekPending = false;
        hasPendingItem = false;
        itemActive = false;
        pendingScore = false;
        mediaPlayer = new MediaPlayer();
        pronunButton.setTag(false);
        items = new ArrayList();
        itemCount = 0;
        playButton.setTag(-1);

        // The recording player and the video get their own completion and error listener
        // instances, told apart by the second argument.
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0));
        mediaPlayer.setOnErrorListener(new VideoErrorListener(this, 0));

        pronunLayout.setVisibility(View.GONE);
        scoreProgress.setVisibility(View.INVISIBLE);

        Button settingsButton = rootView.findViewById(R.id.btSettings);
        settingsButton.setOnClickListener(new SettingButtonClickListener(this, settingsButton));

        loadPreferences();
        pronunButton.setOnClickListener(new PronunClickListener(this));
        recordLayout.setOnClickListener(new RecordButtonClickListener(this));
        playRecordLayout.setOnClickListener(new RecordClickListener(this));
        trackList.setOnItemClickListener(new ItemClickDispatcher(this, 19));
        recordListener = new PlayClickListener(this);
        playButton.setOnClickListener(recordListener);
        seekListener = new SeekBarDispatcher(3, this);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        videoSeekBar.setOnTouchListener(new ColumnTouchListener(5, this));
        prevButton.setOnClickListener(new PrevButtonClickListener(this));
        nextButton.setOnClickListener(new NextButtonClickListener(this));

        ProgressBar loadingProgress = rootView.findViewById(R.id.pbLoading);
        videoView.setLoadingView(loadingProgress, 0);
        videoView.setLayoutParams(imageParams);
        videoView.videoWidth = imageParams.width;
        videoView.videoHeight = imageParams.height;
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
        videoView.setOnErrorListener(new VideoErrorListener(this, 1));

        // Main-looper handler used by playVideo to post the progress task.
        handler = new Handler(Looper.getMainLooper());
        adapter = new MixedItemAdapter(this, items, 1);
        trackList.setAdapter(adapter);

        // A negative StudyingIndex means the unit has no chosen entry yet, so the song list is
        // requested with action 80 and loading continues in onJsonResult.
        if (unitInfo.StudyingIndex < 0) {
            new ErrorBookRequest(activity).fetchVideoList(String.valueOf(80), String.valueOf(MainApp.adManager.bookId), String.valueOf(unitInfo._id));
        } else {
            loadCurrentItem();
        }
    }

    /**
     * Shows all five shields in their unfilled state and makes the row visible.
     */
    public final void resetShields() {
        shield1.setImageResource(R.drawable.ic_shield_full_u);
        shield2.setImageResource(R.drawable.ic_shield_full_u);
        shield3.setImageResource(R.drawable.ic_shield_full_u);
        shield4.setImageResource(R.drawable.ic_shield_full_u);
        shield5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops everything to do with recording: the countdown is cancelled, the recorder stopped and
     * dropped, and recording playback stopped. An IllegalStateException from stop is caught so the
     * labels are still reset.
     */
    public final void resetRecordState() {
        playMode = 0;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            recorder = null;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);
    }

    /**
     * Fills the detail panel for one line: its text, the record label, pauseDelay, the score and
     * shields, and whether a recording can be played.
     */
    public final void showItemDetail(SongItem item) {
        pronunText.setText(item.text);
        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);

        double endTime = item.endTime;
        // An open-ended line runs to the video's end. For example, start 3.2 s and end 5.0 s give
        // 1900 ms, while a 0.3 s line gives 400 ms and is raised to 1000.
        if (endTime < 0.001) {
            pauseDelay = (int) ((videoView.duration - item.startTime * 1000.0) + 100.0);
        } else {
            pauseDelay = (int) ((endTime - item.startTime) * 1000.0 + 100.0);
        }

        if (pauseDelay < 1000) {
            pauseDelay = 1000;
        }

        scoreProgress.setVisibility(View.INVISIBLE);

        // Lines with score type 0 are never scored, so the shields are reset and a fixed note is
        // shown.
        if (item.scoreType == 0) {
            resetShields();
            scoreText.setText("本句不打分。");
        } else {
            // A non-negative shieldCount shows the stored score and comment and fills the first
            // shieldCount shields; for example, 3 fills shields 1 to 3 and leaves 4 and 5 empty.
            if (item.shieldCount >= 0) {
                String scoreStr = AppUtils.newBuilder(AppUtils.concat2("得分：", item.score), " ").append(item.comment).toString();
                scoreText.setText(scoreStr);
                shieldLayout.setVisibility(View.VISIBLE);

                if (item.shieldCount >= 1) {
                    shield1.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shield1.setImageResource(R.drawable.ic_shield_full_u);
                }

                if (item.shieldCount >= 2) {
                    shield2.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shield2.setImageResource(R.drawable.ic_shield_full_u);
                }

                if (item.shieldCount >= 3) {
                    shield3.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shield3.setImageResource(R.drawable.ic_shield_full_u);
                }

                if (item.shieldCount >= 4) {
                    shield4.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shield4.setImageResource(R.drawable.ic_shield_full_u);
                }

                if (item.shieldCount >= 5) {
                    shield5.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shield5.setImageResource(R.drawable.ic_shield_full_u);
                }
            } else {
                resetShields();
                scoreText.setText("");
            }
        }

        // Same existence, file and non-empty test that playItem uses, so the label agrees with
        // whether a recording would play.
        File audioFile = new File(item.recordPath);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
            playRecordText.setText("播放录音");
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordText.setText("无录音");
            playRecordIcon.setImageLevel(0);
        }
    }

    /**
     * Loads the entry at unitInfo.StudyingIndex; a null list or an index out of range returns to
     * the song unit screen instead.
     */
    public final void loadCurrentItem() {
        ArrayList<HashMap<String, Object>> songList = unitInfo.m_songlist;
        if (songList == null) {
            activity.navController.navigate(R.id.id_songunit);
            return;
        }

        int index = unitInfo.StudyingIndex;
        if (index >= 0 && index < songList.size()) {
            HashMap<String, Object> item = unitInfo.m_songlist.get(unitInfo.StudyingIndex);
            // String.valueOf turns a missing value into "null", which parseInt rejects, so missing
            // or malformed numbers become 0.
            String videoIdStr = String.valueOf(item.get("VideoID"));

            int videoId;
            try {
                videoId = Integer.parseInt(videoIdStr);
            } catch (NumberFormatException e) {
                videoId = 0;
            }

            String mediaTypeStr = String.valueOf(item.get("MediaType"));
            try {
                mediaType = Integer.parseInt(mediaTypeStr);
            } catch (NumberFormatException e) {
                mediaType = 0;
            }

            String title = (String) item.get("VideoName");
            String videoTypeStr = String.valueOf(item.get("VideoType"));

            int videoType;
            try {
                videoType = Integer.parseInt(videoTypeStr);
            } catch (NumberFormatException e) {
                videoType = 0;
            }

            activity.updateTitleBar(unitInfo.unitname, title);

            // Sends action 81, the code onJsonResult handles for timed lines, with this entry's
            // video id.
            new ErrorBookRequest(activity).reportVideoTrack(String.valueOf(81), String.valueOf(videoId));

            String studyItem;
            if (videoType == 0) {
                studyItem = AppUtils.concat2("您学习了课文", title);
                lyricTab.setText("课文");
            } else {
                studyItem = AppUtils.concat2("您学习了歌曲", title);
                lyricTab.setText("歌词");
            }

            // Saves a study note under a key that includes the activity's retryCount.
            SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
            editor.putString("ItemStudied" + activity.retryCount, studyItem);
            editor.apply();

            String videoFileName = (String) item.get("FileName");
            // A file name of three or more characters is required; a non-empty cached copy is
            // played directly, otherwise the URL is played through the proxy. If both fail,
            // nothing starts.
            if (videoFileName != null && videoFileName.length() > 2) {
                String cachePath = AppUtils.appendIntParts(new StringBuilder().append(MainApp.videoCacheDir), MainApp.adManager.bookId, "_", videoFileName);
                File cacheFile = new File(cachePath);
                if (cacheFile.exists() && cacheFile.isFile() && cacheFile.length() > 0L) {
                    playVideo(cachePath);
                } else {
                    String fileUrl = (String) item.get("FileURL");
                    String fileName = (String) item.get("FileName");
                    if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileName)) {
                        String proxyFileUrl = MainApp.getProxy().getProxyUrl(fileUrl + "&filename=" + fileName);
                        playVideo(proxyFileUrl);
                    }
                }
            }

            // The intro tab appears unless ads are blocked outside night mode, and only when the
            // entry has a script.
            if (!MainApp.isAdBlocked || MainApp.adManager.nightMode) {
                introText.setMovementMethod(LinkMovementMethod.getInstance());
                String script = (String) item.get("Script");
                if (TextUtils.isEmpty(script)) {
                    introTab.setVisibility(View.GONE);
                } else {
                    introText.setText(Html.fromHtml(script));
                    introTab.setVisibility(View.VISIBLE);
                    introTab.setOnClickListener(new IntroTabClickListener(this));
                    lyricTab.setOnClickListener(new LyricTabClickListener(this));
                }
            } else {
                introText.setVisibility(View.GONE);
                introTab.setVisibility(View.GONE);
            }

            addSongButton.setVisibility(View.GONE);
            resultPending = false;
            // The fullscreen listener receives the entry's title.
            fullScreenButton.setOnClickListener(new FullscreenClickListener(this, title));
        } else {
            activity.navController.navigate(R.id.id_songunit);
        }
    }
}
