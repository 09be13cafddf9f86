/*
 * Plays one lesson of a unit and keeps its on-screen state in step with playback. A lesson of type
 * 0 is audio with timed slide images, and any other type is a video. loadLesson releases the
 * previous player and resets the indexes. It sends two signed requests, for slides (funcid 147)
 * and exercises (funcid 148), and then starts playback. onJsonResult fills the slides and
 * slideItems lists and downloads any files missing from lessonDir. startPlayback picks the cached
 * media file or a proxy URL, and onActivityResult moves to a returned position. The full-screen
 * button is made visible only once slideStarted, slidesLoaded and exercisesLoaded are all true,
 * whichever of the three becomes true last.
 */
package com.cysaren.cz.columns.ganhuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.MiscUtils;
import callbacks.DialogDismissCallback;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.dispatch2.DispatchTask;
import tasks.DownloadTask;
import app.listeners.AppUtils;
import com.cysaren.cz.columns.TabSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Fragment state is shared through public fields that the listener objects created in
 * onViewCreated and loadLesson receive by way of this.
 */
public class classMain extends BaseMainFragment {
   /**
    * Captured once at construction, so a later change to lastUnit does not affect this fragment.
    */
   public final BookInfo.UnitInfo unitInfo;
   public boolean exercisesLoaded;
   public TextView fullScreenButton;
   /**
    * Starts as the file names listed in lessonDir on each loadLesson; onJsonResult adds a name as
    * soon as it starts that file's download, so later rows of the same result do not request it
    * again.
    */
   public ArrayList existingFiles;
   public Handler handler;
   /**
    * Built in onViewCreated from filesDirPath, "/book", bookId and "/lesson/"; every download
    * target and slide image path is this string plus a file name.
    */
   public String lessonDir;
   public ListView lessonListView;
   public boolean playPending;
   public TextView infoView;
   public boolean starterPlaying;
   public boolean isFullScreen;
   public MediaPlayer audioPlayer;
   public String fileUrl;
   /**
    * 0 selects audio playback with slides through audioPlayer; any value above 0 selects
    * videoView.
    */
   public int lessonType;
   public String fileName;
   /**
    * Reset to -1 by loadLesson; onResume restarts the video only when it is above 0, so a position
    * of 0 does not resume.
    */
   public int savedPosition;
   public boolean slidesLoaded;
   public String lessonInfo;
   public String teacherInfo;
   public String mediaPath;
   public TextView progressLabel;
   public int duration;
   /**
    * SlideItem rows from funcid 147; the scan in onActivityResult stops at the first slide later
    * than the position, so it relies on these rows being in ascending time order.
    */
   public ArrayList slides;
   /**
    * PageItem rows from funcid 148, searched by findSlideForTime, which also depends on ascending
    * time.
    */
   public ArrayList slideItems;
   public GanhuoHolder currentSlide;
   public int playIndex;
   public int currentSlideTime;
   /**
    * -1 after loadLesson until findSlideForTime sets it; it becomes slideItems.size() when no item
    * lies after the position.
    */
   public int currentSlideIndex;
   public int currentSlideItemTime;
   public TextView startTimeLabel;
   public TextView endTimeLabel;
   /**
    * The one DispatchTask posted on handler; it is non-null while scheduled, and it is removed and
    * nulled before a new lesson or view teardown.
    */
   public DispatchTask progressUpdater;
   public ProgressBar loadingBar;
   /**
    * Path of the slide image last requested, compared in onActivityResult so the same image is not
    * reloaded.
    */
   public String slideImagePath;
   public boolean slideStarted;
   public ImageView slideImageView;
   public ImageButton playButton;
   public CustomVideoView videoView;
   public SeekBar seekBar;

   public classMain() {
      this.unitInfo = MainApp.adManager.lastUnit;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.imagePath = "ClassMain";
      return inflater.inflate(R.layout.fragment_classmain, container, false);
   }

   /**
    * Removes the pending updater so it cannot run against a destroyed view, then stops and
    * releases the audio player and nulls it so loadLesson does not release it a second time.
    */
   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      if (this.handler != null && this.progressUpdater != null) {
         this.handler.removeCallbacks(this.progressUpdater);
         this.progressUpdater = null;
      }

      if (this.audioPlayer != null) {
         if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
         }

         this.audioPlayer.release();
         this.audioPlayer = null;
      }
   }

   /**
    * Only video lessons are paused here; the audio player of a type 0 lesson is left as it is. Tag
    * 1 marks the play button as paused.
    */
   @Override
   public final void onPause() {
      super.onPause();
      if (this.lessonType > 0) {
         this.savedPosition = this.videoView.getCurrentPosition();
         this.playButton.setImageResource(R.drawable.ic_bottom_play);
         this.playButton.setTag(1);
         this.videoView.pause();
      }
   }

   /**
    * The position saved in onPause is restored before start, so a paused video resumes where it
    * stopped instead of from the beginning.
    */
   @Override
   public final void onResume() {
      super.onResume();
      if (this.lessonType > 0 && this.savedPosition > 0) {
         this.playButton.setImageResource(R.drawable.ic_pause);
         this.playButton.setTag(0);
         this.videoView.seekTo(this.savedPosition);
         this.videoView.start();
      }
   }

   /**
    * Finds every view, sizes the video, wires the listeners and only then calls loadLesson, which
    * needs these views and lessonDir to be set.
    */
   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.lessonListView = (ListView)this.rootView.findViewById(R.id.lvLessonlist);
      this.playButton = (ImageButton)this.rootView.findViewById(R.id.ibtPalyAudio);
      this.progressLabel = (TextView)this.rootView.findViewById(R.id.tvProgress);
      this.endTimeLabel = (TextView)this.rootView.findViewById(R.id.tvEnd);
      this.seekBar = (SeekBar)this.rootView.findViewById(R.id.sbVideo);
      this.startTimeLabel = (TextView)this.rootView.findViewById(R.id.tvStart);
      ImageButton previousButton = (ImageButton)this.rootView.findViewById(R.id.ibtPrevious);
      ImageButton nextButton = (ImageButton)this.rootView.findViewById(R.id.ibtNext);
      this.videoView = (CustomVideoView)this.rootView.findViewById(R.id.vvVideo);
      this.slideImageView = (ImageView)this.rootView.findViewById(R.id.ivSlide);
      this.loadingBar = (ProgressBar)this.rootView.findViewById(R.id.pbLoading);
      this.fullScreenButton = (TextView)this.rootView.findViewById(R.id.tvFullScreen);
      TabLayout titleTabs = (TabLayout)this.rootView.findViewById(R.id.tlTitle);
      this.infoView = (TextView)this.rootView.findViewById(R.id.tvInfo);
      StringBuilder bookPath = new StringBuilder();
      bookPath.append(MainApp.filesDirPath);
      bookPath.append("/book");
      this.lessonDir = AppUtils.appendIntAndString(bookPath, MainApp.adManager.bookId, "/lesson/");
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.videoView.getLayoutParams();
      // Video height is 0.67 of MainApp.reserved, so a value of 1000 gives 670 pixels; the width
      // stays as in the layout.
      layoutParams.height = (int)(MainApp.reserved * 0.67);
      this.videoView.setLayoutParams(layoutParams);
      this.videoView.videoWidth = layoutParams.width;
      this.videoView.videoHeight = layoutParams.height;
      // The slide image shares the same params object, so audio slides take the same area as the
      // video.
      this.slideImageView.setLayoutParams(layoutParams);
      this.videoView.setOnCompletionListener(new CompletionListener(this, 0));
      this.videoView.setOnErrorListener(new ErrorDispatcher(3, this));
      this.videoView.setMyPreparedListener(new PreparedListener(this, 1));
      this.playButton.setOnClickListener(new PlayPauseListener(this));
      this.seekBar.setOnSeekBarChangeListener(new SeekBarDispatcher(1, this));
      previousButton.setOnClickListener(new RewindClickListener(this));
      nextButton.setOnClickListener(new BlankClickListener(this));
      UnitAdapter adapter = new UnitAdapter(this, this.activity, this.unitInfo.m_classlist);
      this.lessonListView.setAdapter(adapter);
      this.lessonListView.setOnItemClickListener(new ItemClickDispatcher(this, 10));
      this.infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
      titleTabs.addOnTabSelectedListener(new TabSelectListener(1, this));
      this.fullScreenButton.setOnClickListener(new FullScreenOpenListener(this));
      this.loadLesson();
   }

   /**
    * Times are milliseconds shown as m:ss.t. A total of 125678 gives seconds 125, minutes 2 and
    * tenths 125678/100 % 10 = 6, so the text is "2:05.6". The start label is always "0:00.0".
    */
   public final void updateTimeLabels(int total, int position) {
      this.startTimeLabel.setText("0:00.0");
      this.seekBar.setMax(total);
      int seconds = total / 1000;
      int minutes = seconds / 60;
      int tenths = total / 100 % 10;
      TextView endLabel = this.endTimeLabel;
      Locale locale = Locale.CHINESE;
      String text = String.format(locale, "%d:%02d.%01d", minutes, seconds - minutes * 60, tenths);
      endLabel.setText(text);
      this.seekBar.setProgress(position);
      seconds = position / 1000;
      minutes = seconds / 60;
      tenths = position / 100 % 10;
      text = String.format(locale, "%d:%02d.%01d", minutes, seconds - minutes * 60, tenths);
      this.progressLabel.setText(text);
   }

   /**
    * Clears the previous lesson's updater and audio player first, so switching lessons never
    * leaves two players or two updaters running.
    */
   public final void loadLesson() {
      if (this.handler != null && this.progressUpdater != null) {
         this.handler.removeCallbacks(this.progressUpdater);
         this.progressUpdater = null;
      }

      if (this.audioPlayer != null) {
         if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
         }

         this.audioPlayer.release();
         this.audioPlayer = null;
      }

      this.lessonListView.setVisibility(View.VISIBLE);
      this.infoView.setVisibility(View.GONE);
      this.videoView.setLoadingView(this.loadingBar, 8);
      BookInfo.UnitInfo info = this.unitInfo;
      // The lesson shown is the map at unitInfo.StudyingIndex; its LessonType, FileName and
      // FileURL decide how startPlayback gets the media.
      HashMap lesson = (HashMap)info.m_classlist.get(info.StudyingIndex);
      this.existingFiles = MiscUtils.listFileNames(this.lessonDir);
      this.fileName = (String)lesson.get("FileName");
      this.lessonType = (Integer)lesson.get("LessonType");
      String lessonName = (String)lesson.get("LessonName");
      this.fileUrl = (String)lesson.get("FileURL");
      this.activity.updateTitleBar("干货课堂", lessonName);
      // Resets the slide and item cursors; -1 means no exercise item has been located yet.
      this.playIndex = 0;
      this.currentSlideTime = 0;
      this.currentSlideIndex = -1;
      this.currentSlideItemTime = -1;
      this.currentSlide = null;
      this.savedPosition = -1;
      this.playButton.setTag(-1);
      this.slideImageView.setVisibility(View.GONE);
      this.videoView.setVisibility(View.VISIBLE);
      this.slideStarted = false;
      this.slidesLoaded = false;
      this.exercisesLoaded = false;
      this.fullScreenButton.setVisibility(View.GONE);
      int lessonId = (Integer)lesson.get("LessonID");
      // Audio lessons mark slideStarted at once and request their slide list; video lessons have
      // no slide request, so slidesLoaded is set to true straight away so it cannot block the
      // full-screen button.
      if (this.lessonType == 0) {
         this.slideStarted = true;
         this.audioPlayer = new MediaPlayer();
         this.audioPlayer.setOnCompletionListener(new CompletionListener(this, 1));
         this.audioPlayer.setOnErrorListener(new SoundErrorListener(1));
         this.audioPlayer.setOnPreparedListener(new PreparedListener(this, 0));
         ErrorBookRequest slideRequest = new ErrorBookRequest(this.activity);
         HashMap slideParams = new HashMap<>();
         slideParams.put("funcid", String.valueOf(147));
         slideParams.put("lessonid", String.valueOf(lessonId));
         slideRequest.signRequest(slideParams);
         slideRequest.mode = 1;
         slideRequest.url = "https://api.example/v3/Lesson/slide";
         slideRequest.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
      } else {
         this.slidesLoaded = true;
      }

      // Exercises are requested for every lesson type.
      ErrorBookRequest exerciseRequest = new ErrorBookRequest(this.activity);
      HashMap exerciseParams = AppUtils.mapOfPairs("funcid", String.valueOf(148), "lessonid", String.valueOf(lessonId));
      exerciseParams.put("typelist", "(1,2,3,4,5,6)");
      exerciseRequest.signRequest(exerciseParams);
      exerciseRequest.mode = 1;
      exerciseRequest.url = "https://api.example/v3/Lesson/slideexer";
      exerciseRequest.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
      // Created before startPlayback, which posts progressUpdater on it.
      this.handler = new Handler(Looper.getMainLooper());
      // For the first lesson of a video unit, an existing starter.mp4 plays first. startPlayback
      // is not called in that branch, so slideStarted stays false and the full-screen button stays
      // hidden here.
      if (this.lessonType > 0 && info.StudyingIndex == 0) {
         File starterFile = new File(AppUtils.appendTwo(new StringBuilder(), MainApp.filesDirPath, "/starter.mp4"));
         if (starterFile.exists()) {
            this.starterPlaying = true;
            this.videoView.setVideoPath(MainApp.filesDirPath + "/starter.mp4");
            this.videoView.requestFocus();
            this.videoView.start();
         } else {
            this.startPlayback();
         }
      } else {
         this.startPlayback();
      }

      // Records the last studied lesson under "ItemStudied" followed by the home-grid position.
      SharedPreferences.Editor editor = AppUtils.getPrefsEditor(this.activity, "WSQSBXGNYYFiles", 0);
      StringBuilder studiedKey = new StringBuilder();
      studiedKey.append("ItemStudied");
      studiedKey.append(this.activity.retryCount);
      editor.putString(studiedKey.toString(), "您学习了课程 " + lessonName);
      editor.apply();
      this.lessonInfo = (String)lesson.get("LessonInfo");
      this.teacherInfo = (String)lesson.get("TeacherInfo");
   }

   // 147 delivers the slide list, 148 the exercise list
   @Override
   public final void onJsonResult(int funcId, String message, JSONArray rows, String extra) {
      // Each result replaces its list completely: the old list is cleared and dropped before the
      // rows are parsed.
      if (funcId == 147) {
         ArrayList oldSlides = this.slides;
         if (oldSlides != null) {
            oldSlides.clear();
            this.slides.trimToSize();
            this.slides = null;
         }

         this.slides = new ArrayList<>();
         if (rows != null) {
            for (int index = 0; index < rows.length(); ++index) {
               JSONArray row = rows.optJSONArray(index);
               SlideItem slide = new SlideItem();
               slide.time = 0;
               slide.imageName = "";
               slide.imageUrl = "";
               // The cast applies before the multiply, so a time of "12.7" seconds becomes 12 and
               // then 12000 ms; fractional seconds are dropped.
               slide.time = (int)Double.parseDouble(row.optString(1, "")) * 1000;
               slide.imageName = row.optString(2, "");
               slide.imageUrl = row.optString(3, "");
               this.slides.add(slide);
               // An image is fetched only when both name and URL are longer than 3 characters, the
               // target resolves inside lessonDir, and the file is not already on disk.
               if (slide.imageName.length() > 3 && slide.imageUrl.length() > 3) {
                  String imageFile = this.lessonDir + slide.imageName;
                  if (this.isInsideLessonDir(imageFile) && !AppUtils.fileExists(imageFile)) {
                     new ImageLoadTask(new DialogDismissCallback(9))
                           .executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{slide.imageUrl, imageFile});
                  }
               }
            }
         }

         this.slidesLoaded = true;
         if (this.slideStarted && this.exercisesLoaded) {
            this.fullScreenButton.setVisibility(View.VISIBLE);
         }
      } else if (funcId == 148) {
         ArrayList oldItems = this.slideItems;
         if (oldItems != null) {
            oldItems.clear();
            this.slideItems.trimToSize();
            this.slideItems = null;
         }

         this.slideItems = new ArrayList<>();
         if (rows != null) {
            for (int index = 0; index < rows.length(); ++index) {
               JSONArray row = rows.optJSONArray(index);
               PageItem item = new PageItem();
               // Same seconds-to-milliseconds truncation as for slides.
               item.time = (int)Double.parseDouble(row.optString(1, "")) * 1000;
               item.type = row.optInt(2, 0);
               item.content = row.optString(3, "");
               item.fileNames = row.optString(4, "");
               String fileUrls = row.optString(5, "");
               item.detail = row.optString(6, "");
               item.mediaFileName = row.optString(7, "");
               String mediaUrl = row.optString(8, "");
               item.remark = row.optString(10, "");
               this.slideItems.add(item);
               int type = item.type;
               // Download exercise files that are not cached yet
               if (type != 1 && type != 15) {
                  if (type == 2) {
                     if (item.fileNames != null && item.fileNames.trim().length() > 0 && fileUrls != null && fileUrls.trim().length() > 0) {
                        // Names and URLs are CRLF-separated lists paired by index.
                        // "a.png\r\nb.png" with "u1\r\nu2" queues two downloads; URLs beyond the
                        // number of names are skipped.
                        String[] names = item.fileNames.split("\r\n");
                        String[] urls = fileUrls.split("\r\n");

                        for (int part = 0; part < urls.length; ++part) {
                           if (part < names.length && urls[part].length() > 2 && !this.existingFiles.contains(names[part]) && this.isInsideLessonDir(this.lessonDir + names[part])) {
                              new DownloadTask(1, null).executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{urls[part], this.lessonDir + names[part]});
                              // Recorded when the download starts, not when it finishes, so a
                              // duplicate name in a later row is skipped even while still
                              // downloading.
                              this.existingFiles.add(names[part]);
                           }
                        }
                     }

                     if (mediaUrl.length() > 2 && !this.existingFiles.contains(item.mediaFileName) && this.isInsideLessonDir(this.lessonDir + item.mediaFileName)) {
                        new DownloadTask(1, null).executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{mediaUrl, this.lessonDir + item.mediaFileName});
                        this.existingFiles.add(item.mediaFileName);
                     }
                  } else if (type != 3 && type != 4 && type != 7 && type != 8 && type != 11) {
                     if (type == 6 && item.fileNames != null && item.fileNames.trim().length() > 0 && fileUrls != null && fileUrls.trim().length() > 0) {
                        String[] names = item.fileNames.split("\r\n");
                        String[] urls = fileUrls.split("\r\n");

                        for (int part = 0; part < urls.length; ++part) {
                           if (part < names.length && urls[part].length() > 2 && !this.existingFiles.contains(names[part]) && this.isInsideLessonDir(this.lessonDir + names[part])) {
                              new DownloadTask(1, null).executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{urls[part], this.lessonDir + names[part]});
                              this.existingFiles.add(names[part]);
                           }
                        }
                     }
                  } else if (mediaUrl.length() > 2 && !this.existingFiles.contains(item.mediaFileName) && this.isInsideLessonDir(this.lessonDir + item.mediaFileName)) {
                     new DownloadTask(1, null).executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{mediaUrl, this.lessonDir + item.mediaFileName});
                     this.existingFiles.add(item.mediaFileName);
                  }
               } else if (mediaUrl.length() > 2 && !this.existingFiles.contains(item.mediaFileName) && this.isInsideLessonDir(this.lessonDir + item.mediaFileName)) {
                  new DownloadTask(1, null).executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{mediaUrl, this.lessonDir + item.mediaFileName});
                  this.existingFiles.add(item.mediaFileName);
               }
            }
         }

         this.exercisesLoaded = true;
         if (this.slideStarted && this.slidesLoaded) {
            this.fullScreenButton.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Marks playback as started and shows the full-screen button if both lists have already
    * arrived.
    */
   public final void startPlayback() {
      this.slideStarted = true;
      if (this.exercisesLoaded && this.slidesLoaded) {
         this.fullScreenButton.setVisibility(View.VISIBLE);
      }

      this.playPending = false;
      StringBuilder cachePath;
      if (this.lessonType == 0) {
         this.videoView.setVisibility(View.GONE);
         this.slideImageView.setVisibility(View.VISIBLE);

         // The cached copy is videoCacheDir + bookId + "_" + fileName. When it is missing or
         // empty, the source becomes a proxy URL for fileUrl with "&filename=" and the name
         // appended.
         try {
            cachePath = new StringBuilder();
            cachePath.append(MainApp.videoCacheDir);
            cachePath.append(MainApp.adManager.bookId);
            cachePath.append("_");
            cachePath.append(this.fileName);
            this.mediaPath = cachePath.toString();
            File cachedFile = new File(this.mediaPath);
            if (!cachedFile.exists() || cachedFile.length() <= 0L) {
               StringBuilder remoteUrl = new StringBuilder();
               remoteUrl.append(this.fileUrl);
               remoteUrl.append("&filename=");
               remoteUrl.append(this.fileName);
               this.mediaPath = MainApp.getProxy().getProxyUrl(remoteUrl.toString());
            }

            this.audioPlayer.setDataSource(this.mediaPath);
            // prepare() is synchronous, so this thread waits until the audio source is ready.
            this.audioPlayer.prepare();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.audioPlayer.start();
      } else {
         this.videoView.setLoadingView(this.loadingBar, 0);
         cachePath = new StringBuilder();
         cachePath.append(MainApp.videoCacheDir);
         cachePath.append(MainApp.adManager.bookId);
         cachePath.append("_");
         cachePath.append(this.fileName);
         this.mediaPath = cachePath.toString();
         File cachedFile = new File(this.mediaPath);
         if (!cachedFile.exists() || cachedFile.length() <= 0L) {
            StringBuilder remoteUrl = new StringBuilder();
            remoteUrl.append(this.fileUrl);
            remoteUrl.append("&filename=");
            remoteUrl.append(this.fileName);
            this.mediaPath = MainApp.getProxy().getProxyUrl(remoteUrl.toString());
         }

         this.videoView.setVideoPath(this.mediaPath);
         this.videoView.requestFocus();
         this.videoView.start();
      }

      this.playButton.setImageResource(R.drawable.ic_pause);
      this.playButton.setTag(0);
      this.updateTimeLabels(this.duration, 0);
      // Only one updater is posted; loadLesson nulls it, so each lesson gets a fresh one. A delay
      // of 0 runs it on the next pass of the main looper.
      if (this.progressUpdater == null) {
         this.progressUpdater = new DispatchTask(12, this);
         this.handler.postDelayed(this.progressUpdater, 0L);
      }
   }

   /**
    * Only request 11 is handled, and the second argument carries a playback position in
    * milliseconds rather than a result code.
    */
   @Override
   public final void onActivityResult(int requestCode, int position, Intent data) {
      if (requestCode == 11) {
         this.savedPosition = position;
         this.updateTimeLabels(this.duration, position);
         if (this.lessonType == 0) {
            this.playButton.setImageResource(R.drawable.ic_pause);
            this.playButton.setTag(0);
            this.audioPlayer.seekTo(position);
            this.audioPlayer.start();
            if (this.slides != null) {
               // Last slide that starts at or before the new position
               SlideItem shownSlide = null;
               // With slides at 0, 5000 and 12000 and a position of 7000, the loop stops at index
               // 2, so playIndex is 2, currentSlideTime is 12000, and the slide shown is the one
               // at 5000. A position past every slide leaves playIndex unchanged and shows the
               // last slide.
               for (int index = 0; index < this.slides.size(); ++index) {
                  SlideItem slide = (SlideItem)this.slides.get(index);
                  if (slide.time > position) {
                     this.playIndex = index;
                     this.currentSlideTime = slide.time;
                     break;
                  }

                  shownSlide = slide;
               }

               if (shownSlide != null) {
                  String imagePath = this.slideImagePath;
                  if (imagePath == null || !imagePath.equals(this.lessonDir + shownSlide.imageName)) {
                     StringBuilder slidePath = new StringBuilder();
                     slidePath.append(this.lessonDir);
                     slidePath.append(shownSlide.imageName);
                     this.slideImagePath = slidePath.toString();
                     File slideFile = new File(this.slideImagePath);
                     // A cached image is shown at once; otherwise it is downloaded into lessonDir
                     // and BitmapLoadCallback receives the result.
                     if (slideFile.exists()) {
                        this.slideImageView.setImageURI(Uri.fromFile(slideFile));
                     } else if (this.isInsideLessonDir(this.slideImagePath)) {
                        ImageLoadTask loadTask = new ImageLoadTask(new BitmapLoadCallback(this));
                        String[] loadArgs = new String[]{shownSlide.imageUrl, this.slideImagePath};
                        loadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, loadArgs);
                     }
                  }
               }
            }

            // Locates the next exercise item after the new audio position across the whole
            // slideItems list.
            this.findSlideForTime(0, this.slideItems.size() - 1, position);
         } else {
            this.playButton.setImageResource(R.drawable.ic_pause);
            this.playButton.setTag(0);
            this.videoView.seekTo(position);
            // Uses the position the video reports after seeking, not the requested one, to find
            // the next exercise item.
            this.findSlideForTime(0, this.slideItems.size() - 1, this.videoView.getCurrentPosition());
         }
      }
   }

   /**
    * Canonical paths resolve ".." and links. With lessonDir "/x/lesson/", the name "../a.png"
    * becomes "/x/a.png" and is rejected. The added separator stops a sibling such as "/x/lesson2"
    * matching, and lessonDir itself is also rejected. Any IOException counts as outside, so that
    * file is not written.
    */
   private boolean isInsideLessonDir(String path) {
      try {
         String base = new File(this.lessonDir).getCanonicalPath();
         String target = new File(path).getCanonicalPath();
         return target.startsWith(base + File.separator);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Linear scan from "from" to "to" inclusive for the first item whose time is after "time". Item
    * times 0, 3000 and 9000 with a time of 4000 give index 2 and item time 9000. If nothing is
    * later, the index becomes the list size and the item time keeps its old value. A null list
    * changes nothing.
    */
   public final void findSlideForTime(int from, int to, int time) {
      if (this.slideItems != null) {
         while (from <= to) {
            PageItem item = (PageItem)this.slideItems.get(from);
            if (item.time > time) {
               this.currentSlideIndex = from;
               this.currentSlideItemTime = item.time;
               return;
            }

            ++from;
         }

         this.currentSlideIndex = this.slideItems.size();
      }
   }
}
