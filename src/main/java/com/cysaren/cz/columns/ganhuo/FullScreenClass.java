/*
 * Plays a course lesson full screen, with a seek bar, elapsed and total times, and a play/pause
 * button. Lessons of type 0 play audio with slide images; any other type plays video. onCreate
 * reads the media URL, slide list, exercise list and start time from the intent extras. It also
 * wires listener objects that receive this activity, starts playback, and posts a progress task on
 * the main looper. The static helpers playAt and updateSeekBar let those callbacks jump to a
 * position and redraw the bar. findNextExercise keeps nextExerciseIndex and nextExerciseTime on
 * the first exercise after a given position.
 */
package com.cysaren.cz.columns.ganhuo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.dispatch2.DispatchTask;
import app.listeners.AppUtils;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class FullScreenClass extends BaseActivity {
  public MediaPlayer audioPlayer;
  public ArrayList slideList, exerciseList;
  /**
   * playButton's tag records its state: -1 before playback, 0 while playing with the pause icon,
   * and 1 when paused with the play icon.
   */
  public ImageView playButton, slideImageView;
  public TextView progressView, startTimeView, endTimeView;
  public SeekBar seekBar;
  public CustomVideoView videoView;
  public ProgressBar loadingBar;
  public Handler handler;
  public String mediaUrl, basePath, currentSlidePath;
  /**
   * pausedPosition stays -1 until onPause stores a video position, and onResume only seeks back
   * when that position is above 0.
   */
  public int lessonType, slideIndex, currentSlideTime, pausedPosition, startTime, seekPosition;
  public int nextExerciseIndex, nextExerciseTime;
  public boolean paused, prepared;
  public DispatchTask progressRunnable;
  public GanhuoHolder helper;
  public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onDestroy also checks this inherited flag, so nothing is set up here unless teardown will
    // happen.
    if (!releaseOnDestroy) return;
    //全屏界面也保持屏幕常亮。
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_fullscreenclass);
    playButton = findViewById(R.id.ivPalyAudio);
    progressView = findViewById(R.id.tvProgress);
    endTimeView = findViewById(R.id.tvEnd);
    seekBar = findViewById(R.id.sbVideo);
    startTimeView = findViewById(R.id.tvStart);
    videoView = findViewById(R.id.vvVideo);
    slideImageView = findViewById(R.id.ivSlide);
    loadingBar = findViewById(R.id.pbLoading);
    TextView btnQuit = findViewById(R.id.tvFullScreen);
    videoView.setLoadingView(loadingBar, View.GONE);
    basePath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
        MainApp.adManager.bookId, "/lesson/");
    Intent intent = getIntent();
    if (intent != null) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url"))
                mediaUrl = bundle.getString("url");
            if (bundle.containsKey("slidlist"))
                slideList = (ArrayList) bundle.getSerializable("slidlist");
            if (bundle.containsKey("exerlist"))
                exerciseList = (ArrayList) bundle.getSerializable("exerlist");
            startTime = bundle.getInt("currenttime", 0);
        }
    }
    // The value -1 means no exercise has been located yet.
    nextExerciseIndex = -1;
    nextExerciseTime = -1;
    lessonType = (int)unitInfo.m_classlist.get(unitInfo.StudyingIndex).get("LessonType");
    FullScreenClass activity = this;
    // Without a media URL there is nothing to play, so the activity closes before any player is
    // created.
    if (TextUtils.isEmpty(mediaUrl)) {
      Toast.makeText(activity, "没有媒体文件。", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    slideIndex = 0;
    currentSlideTime = 0;
    pausedPosition = -1;
    playButton.setTag(-1);
    if (lessonType == 0) {
      //音频型PPT课件的图片。
      slideImageView.setVisibility(View.VISIBLE);
      videoView.setVisibility(View.GONE);
    }
    else {
      slideImageView.setVisibility(View.GONE);
      videoView.setVisibility(View.VISIBLE);
    }
    videoView.setOnCompletionListener(new FullScreenCompletionListener(activity, 0));
    videoView.setOnErrorListener(new ErrorDispatcher(2, activity));
    videoView.setMyPreparedListener(new PreparedListener2(activity, 0));
    if (lessonType == 0) {
      //如果要音频，而不是视频：
      audioPlayer = new MediaPlayer();
      audioPlayer.setOnCompletionListener(new FullScreenCompletionListener(activity, 1));
      audioPlayer.setOnErrorListener(new SoundErrorListener(0));
      audioPlayer.setOnPreparedListener(new PreparedListener2(activity, 1));
    }
    handler = new Handler(Looper.getMainLooper());
    prepared = false;
    if (lessonType == 0) {
      //音频型PPT课件。
      videoView.setVisibility(View.GONE);
      slideImageView.setVisibility(View.VISIBLE);
      // Audio is prepared synchronously before start; an IOException is only printed, and start is
      // still called.
      try {
        audioPlayer.setDataSource(mediaUrl);
        audioPlayer.prepare();
      } catch (IOException e) {
        e.printStackTrace();
      }
      audioPlayer.start();
    }
    else {
      videoView.setLoadingView(loadingBar, View.VISIBLE);
      videoView.setVideoPath(mediaUrl);
      videoView.requestFocus();
      videoView.start();
    }
    playButton.setImageResource(R.drawable.ic_pause_accent);
    playButton.setTag(0);
    if (progressRunnable == null) {
      // The progress task is posted with no delay on the main looper; onDestroy removes it, so it
      // must stay in this field.
      progressRunnable = new DispatchTask(10, this);
      handler.postDelayed(progressRunnable, 0);
    }
    playButton.setOnClickListener(new FullScreenPlayPauseListener(this));
    seekBar.setOnSeekBarChangeListener(new SeekBarDispatcher(0, this));
    btnQuit.setOnClickListener(new FinishClickListener(this));
  }
  
  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (releaseOnDestroy) {
      if (handler != null && progressRunnable != null) {
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
      }
      if (audioPlayer != null) {
        if (audioPlayer.isPlaying())
          audioPlayer.stop();
        audioPlayer.release();
        audioPlayer = null;
      }
    }
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    // Only video is restored here; an audio lesson is neither paused in onPause nor resumed here.
    if (lessonType > 0 && pausedPosition > 0) {
      //恢复视频。
      playButton.setImageResource(R.drawable.ic_pause_accent);
      playButton.setTag(0);
      videoView.seekTo(pausedPosition);
      // When helper is set, the video is seeked but not restarted.
      if (helper == null) videoView.start();
    }
  }
  
  @Override
  public final void onPause() {
    super.onPause();
    if (lessonType > 0) {
      //暂停视频。
      pausedPosition = videoView.getCurrentPosition();
      playButton.setImageResource(R.drawable.ic_play_accent);
      playButton.setTag(1);
      videoView.pause();
    }
  }
  
  /**
   * Scans indices 0 to start inclusive for the first exercise whose time is later than time. For
   * example, with times 30000, 60000 and 90000, start 2 and time 45000, it picks index 1 and time
   * 60000. If none is found, the index becomes the list size and nextExerciseTime keeps its old
   * value.
   */
  public final void findNextExercise(int start, int time) {
    if (exerciseList != null) {
      PageItem item;
      for (int index = 0; index <= start; ++index) {
        item = (PageItem) exerciseList.get(index);
        //如果这个项目在该条的后面，就把它取为下标项目。
        if (item.time > time) {
          nextExerciseIndex = index;
          nextExerciseTime = item.time;
          return;
        }
      }
      nextExerciseIndex = exerciseList.size();
    }
  }
  
  /**
   * sec is passed straight to seekTo and compared with item times, so it shares their unit, the
   * player's milliseconds.
   */
  public static void playAt(FullScreenClass activity, int sec) {
    if (activity.lessonType == 0) {
      //音频型PPT课件。
      activity.playButton.setImageResource(R.drawable.ic_pause_accent);
      activity.playButton.setTag(0);
      activity.audioPlayer.seekTo(sec);
      activity.audioPlayer.start();
      if (activity.slideList != null) {
        SlideItem item, slide = null;
        // slide ends as the last slide starting at or before sec, which is the one to show, while
        // slideIndex and currentSlideTime point to the following slide. For example, with slide
        // times 0, 10000 and 20000 and sec 15000, the second slide is shown and slideIndex becomes
        // 2. If every slide starts at or before sec, slideIndex is left unchanged.
        for (int i = 0; i < activity.slideList.size(); ++i) {
          item = (SlideItem) activity.slideList.get(i);
          //如果这个项目在该条的后面，就把它取为下标项目。
          if (item.time > sec) {
            activity.slideIndex = i;
            activity.currentSlideTime = item.time;
            break;
          }
          slide = item;
        }
        //载入幻灯。
        if (slide != null && (activity.currentSlidePath == null ||
          !activity.currentSlidePath.equals(activity.basePath + slide.imageName))) {
          activity.currentSlidePath = activity.basePath + slide.imageName;
          File bitmapFile = new File(activity.currentSlidePath);
          if (bitmapFile.exists())
            activity.slideImageView.setImageURI(Uri.fromFile(bitmapFile));
          else {
            // A missing file is downloaded from the slide's imageUrl to currentSlidePath, and
            // SlideLoadCallback receives the result.
            new ImageLoadTask(new SlideLoadCallback(activity)).executeOnExecutor(ErrorBookRequest.cachedExecutor,
              slide.imageUrl, activity.currentSlidePath);
          }
        }
      }
      activity.findNextExercise(activity.exerciseList.size() - 1, sec);
    }
    else {
      // A seek is ignored while there is no video URI or the video is still preparing.
      if (activity.videoView.videoUri == null || activity.videoView.preparing) return;
      //显示继续。
      activity.playButton.setImageResource(R.drawable.ic_pause_accent);
      activity.playButton.setTag(0);
      activity.videoView.seekTo(sec);
      // The video uses the position after seeking, not sec, to find the next exercise.
      activity.findNextExercise(activity.exerciseList.size() - 1, activity.videoView.getCurrentPosition());
    }
  }
  
  /**
   * Both times use the m:ss.d format. For example, 125340 ms gives sec 125, min 2 and tenths
   * 125340 / 100 % 10 = 3, so it shows "2:05.3". The start label is always fixed at "0:00.0".
   */
  public static void updateSeekBar(FullScreenClass activity, int duration, int position) {
    //对视频进度条进行更新。
    activity.startTimeView.setText("0:00.0");
    activity.seekBar.setMax(duration);
    int sec = duration / 1000;
    int min = sec / 60;
    int m = duration / 100 % 10;
    String str = String.format(Locale.CHINESE, "%d:%02d.%01d", min, sec - min * 60, m);
    activity.endTimeView.setText(str);
    activity.seekBar.setProgress(position);
    sec = position / 1000;
    min = sec / 60;
    m = position / 100 % 10;
    str = String.format(Locale.CHINESE, "%d:%02d.%01d", min, sec - min * 60, m);
    activity.progressView.setText(str);
  }
}
