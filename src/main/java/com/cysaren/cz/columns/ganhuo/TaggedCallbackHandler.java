/*
 * Routes callbacks from permission requests, image loads, speech scoring, settings dialogs,
 * downloads, the payment screen and book switching to the screen each one belongs to. Each
 * instance holds a kind number and a target object, and most methods switch on kind to decide what
 * type target is cast to and which fields on it are updated. The permission branches clear any
 * running playback, timer and recording on the target screen, then start a new recording on the
 * shared recorder object Constants.shared, which several screens store in their own recorder
 * field. Target must already hold the type the kind expects when a callback fires, because every
 * cast is unchecked and a mismatch throws ClassCastException.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import androidx.transition.DialogShowerTask;

import app.data.ReaderState;
import app.data.BookDetail;
import app.data.ReadingProgress;
import app.dispatch2.DispatchTask;
import app.listeners.AppUtils;
import app.dorralin.audio.ScoreHolder;
import adapter.TaskHolder;

import com.cysaren.cz.Advert;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.BookGridClickListener;
import com.cysaren.cz.columns.BookItem;
import com.cysaren.cz.columns.CardViewHolder2;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.PatternRecordClickListener;
import com.cysaren.cz.columns.pattern.RecordClickListener;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.pattern.patternMain;
import com.cysaren.cz.columns.selectBook;
import com.cysaren.cz.columns.song.SettingButtonClickListener;
import com.cysaren.cz.columns.song.RecordButtonClickListener;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.rhyme.RhymeSettingsClickListener;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.textbook.SettingsDialogOpener;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.textbook.RecordPermissionClickListener;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import com.cysaren.cz.columns.video.PlayCallback;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.word.WordList;
import com.cysaren.cz.columns.word.WordMain;
import com.cysaren.cz.columns.word.WordRead;
import com.cysaren.cz.columns.word.WordReadRecordClickListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.LoginResponseHandler;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.OnResultCallback;
import com.cysaren.app.utilitis.PageEventCallback;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.app.utilitis.RefreshTarget;
import com.cysaren.cz.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.Locale;

// Shared callback implementation; kind selects which owner object the callback acts on.
public final class TaggedCallbackHandler implements BitmapCallback, PermissionListener, ProgressCallback, PlayCallback, BitmapListener, OnResultCallback, RefreshTarget, PageEventCallback {
    /**
     * Set once in a constructor and never changed. Every switch in this class sends any value not
     * named in a case to its default branch, so an unlisted kind still casts target to that
     * branch's type.
     */
    public final int kind;
    /**
     * Public and not final, so it can be replaced after construction. It is never type-checked
     * before its cast, which means it must match what the chosen kind expects at the moment a
     * callback arrives.
     */
    public Object target;


    private void discardIds(Integer... v) {
    }

    private void discardValues(Integer... v) {
    }

    private void discardNames(Integer... v) {
    }

    private void discardFlags(Integer... v) {
    }

    private void discardLevels(Integer... v) {
    }

    /**
     * Takes the textbook settings dialog's result, with target cast to SettingsDialogOpener. Each
     * value is compared with the matching TextbookMain field, and only the values that differ are
     * written, which keeps the adapter refresh calls to the settings that actually changed. If the
     * speed differs while textbook.mediaPlayer is null, the method returns at that point, after
     * originalSound is set but before readTime, showTextDetail, showTextMode, loopMode or
     * readTextContinue are looked at.
     */
    public void applyPlaybackSettings(int result, int speed, int repeatTimes, int rank, int fontSize, boolean continuousPlay, boolean hideText, boolean repeatMode) {
        SettingsDialogOpener opener = (SettingsDialogOpener) this.target;
        TextbookMain textbook = opener.textbook;
        // The gray settings icon is restored before result is checked, so it resets whether the
        // dialog was confirmed or dismissed.
        Drawable drawable = textbook.getResources().getDrawable(R.drawable.ic_settings_gray);
        opener.settingsButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
        // A result of 0 leaves all textbook state as it was.
        if (result != 0) {
            textbook.originalSound = continuousPlay;
            if (speed != textbook.textSpeed) {
                if (textbook.mediaPlayer == null) {
                    return;
                }
                // On API level 23 or higher the requested speed is stored as given. Below that,
                // textSpeed is forced to 10 and a toast is shown, so a request of 15 on API 22
                // still ends with textSpeed 10.
                if (Build.VERSION.SDK_INT >= 23) {
                    textbook.textSpeed = speed;
                } else {
                    textbook.textSpeed = 10;
                    Toast.makeText(textbook.activity, "\u60a8\u7684\u5b89\u5353\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u8bed\u901f\u3002", Toast.LENGTH_SHORT).show();
                }
            }
            // Only repeatTimes goes into readTime, and nothing else reacts to the change here.
            if (repeatTimes != textbook.readTime) {
                textbook.readTime = repeatTimes;
            }
            // Changing the hide setting rewrites the hidden flag on every sentence and then
            // refreshes the list once.
            if (hideText != textbook.showTextDetail) {
                textbook.showTextDetail = hideText;
                // The pronunButton tag must hold a Boolean, because a null tag would fail on
                // unboxing. When the tag is true and hiding is being switched on, the follow-read
                // panel is closed first, and its tag, visibility, icon and label are all reset.
                if (textbook.showTextDetail && ((Boolean) textbook.pronunButton.getTag()).booleanValue()) {
                    textbook.pronunButton.setTag(false);
                    textbook.pronunLayout.setVisibility(View.GONE);
                    textbook.pronunButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, textbook.getResources().getDrawable(R.drawable.ic_bottom_record), (Drawable) null, (Drawable) null);
                    textbook.pronunButton.setText("\u8ddf\u8bfb");
                }
                // The loop runs over sentences.size(), and each element must be a BookDetail or
                // the cast throws.
                for (int index = 0; index < textbook.sentences.size(); index++) {
                    ((BookDetail) textbook.sentences.get(index)).hidden = textbook.showTextDetail;
                }
                // One notifyDataSetChanged after the loop rebinds every row with the new hidden
                // flag.
                textbook.adapter.notifyDataSetChanged();
            }
            // The rank value is copied into each BookDetail, and the adapter is refreshed once so
            // every row redraws in the new mode.
            if (rank != textbook.showTextMode) {
                textbook.showTextMode = rank;
                for (int index = 0; index < textbook.sentences.size(); index++) {
                    ((BookDetail) textbook.sentences.get(index)).rank = textbook.showTextMode;
                }
                textbook.adapter.notifyDataSetChanged();
            }
            // The parameter named fontSize is stored in loopMode, with no list refresh.
            if (fontSize != textbook.loopMode) {
                textbook.loopMode = fontSize;
            }
            // Switching readTextContinue on while the follow-read panel is open closes that panel,
            // in the same steps as the hide-text branch above.
            if (repeatMode != textbook.readTextContinue) {
                textbook.readTextContinue = repeatMode;
                if (textbook.readTextContinue && ((Boolean) textbook.pronunButton.getTag()).booleanValue()) {
                    textbook.pronunButton.setTag(false);
                    textbook.pronunLayout.setVisibility(View.GONE);
                    textbook.pronunButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, textbook.getResources().getDrawable(R.drawable.ic_bottom_record), (Drawable) null, (Drawable) null);
                    textbook.pronunButton.setText("\u8ddf\u8bfb");
                }
            }
        }
    }

    /**
     * Handles a permission request result. Only requestCode 9 does anything, and for any other
     * code each branch returns with no toast. A request counts as granted when grantResults is
     * non-empty and its first entry is 0, the Android value for a granted permission. An empty
     * array, as from a cancelled request, is treated as denied.
     */
    @Override
    public void onResult(int[] grantResults, int requestCode) {
        // Kinds 6, 10 and 18 record the selected sentence of a list screen. Kind 7 and the default
        // branch record right away on a single-item screen, and kind 12 records on the textbook
        // screen.
        switch (this.kind) {
            case 6:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    PatternRecordClickListener patternListener = (PatternRecordClickListener) this.target;
                    patternFollow follow = patternListener.follow;
                    // When permission is denied, the toast at the else branch is shown and no
                    // recorder state is touched.
                    if (length > 0 && grantResults[0] == 0) {
                        // With no items, nothing happens and no toast appears. A non-empty list
                        // with an out-of-range index shows the select-sentence toast instead.
                        if (follow.itemCount > 0) {
                            int selected = follow.currentDisplayIndex;
                            if (selected >= 0 && selected < follow.itemCount) {
                                // The list entry at the selected index can itself be null, and
                                // that case shows the same toast as an out-of-range index.
                                PatternInfo patternInfo = (PatternInfo) follow.listOfItems.get(selected);
                                if (patternInfo == null) {
                                    Toast.makeText(follow.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Everything that could be playing or recording is stopped
                                    // before a new recording starts. The video is paused, the play
                                    // button is set to its play state with tag 1, the audio player
                                    // is stopped, the countdown is cancelled and any earlier
                                    // recorder is stopped and cleared.
                                    follow.playState = 1;
                                    follow.videoView.pause();
                                    follow.ibtnPlayPause.setImageResource(R.drawable.ic_bottom_play);
                                    follow.ibtnPlayPause.setTag(1);
                                    if (follow.audioPlayer != null && follow.audioPlayer.isPlaying()) {
                                        follow.audioPlayer.stop();
                                    }
                                    if (follow.countDownTimer != null) {
                                        follow.countDownTimer.cancel();
                                        follow.countDownTimer = null;
                                    }
                                    if (follow.audioRecordTask != null) {
                                        try {
                                            // IllegalStateException is caught so that stopping a
                                            // recorder which is not in a stoppable state does not
                                            // abort the new recording.
                                            follow.audioRecordTask.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        follow.audioRecordTask = null;
                                    }
                                    // The record and playback labels and icon levels are reset,
                                    // the score text is cleared and the time text is set from
                                    // delayMillis before recording begins.
                                    follow.recordText.setText("\u70b9\u51fb\u505c\u6b62");
                                    follow.recordIcon.setImageLevel(0);
                                    follow.playRecordText.setText("\u6b63\u5728\u5f55\u97f3");
                                    follow.playRecordIcon.setImageLevel(0);
                                    follow.resetShields();
                                    follow.scoreText.setText("");
                                    follow.updateTimeText(follow.delayMillis, 0);
                                    // The key is the user id and the item's fileId joined by an
                                    // underscore, so user 42 and file 7 give "42_7". The key is
                                    // then passed with audioTempDir to AppUtils.appendTwo to build
                                    // the file path.
                                    String key = MainApp.settings.userId + "_" + patternInfo.fileId;
                                    String path = AppUtils.appendTwo(new StringBuilder(), follow.audioTempDir, key);
                                    // The shared recorder is assigned fresh here even though the
                                    // old one was just cleared, so this screen and the others that
                                    // take Constants.shared hold the same object.
                                    follow.audioRecordTask = Constants.shared;
                                    // A new 8-character random string replaces recordResult for
                                    // every recording.
                                    follow.recordResult = MiscUtils.generateRandomString(8);
                                    // The DialogShowerTask carries the listener, path, item, key
                                    // and the number 2. The song and video branches below pass 3
                                    // and 4 in the same place.
                                    follow.audioRecordTask.record(path, new DialogShowerTask(patternListener, path, patternInfo, key, 2));
                                    // record registers the path and callback before start, and the
                                    // countdown of delayMillis begins only after the recorder has
                                    // started.
                                    follow.audioRecordTask.start();
                                    follow.countDownTimer = new CountdownTimer(follow, follow.delayMillis);
                                    follow.countDownTimer.start();
                                }
                            } else {
                                Toast.makeText(follow.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(follow.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
            case 7:
                // Kind 7 records on patternMain without a list selection, so there is no index
                // check and earlier playback is not stopped.
                if (requestCode == 9) {
                    int length = grantResults.length;
                    RecordClickListener recordListener = (RecordClickListener) this.target;
                    patternMain pattern = recordListener.fragment;
                    if (length > 0 && grantResults[0] == 0) {
                        // The record icon is reset to level 0 and its idle image before recording
                        // starts.
                        pattern.recordIcon.setImageLevel(0);
                        pattern.recordIcon.setImageResource(R.drawable.ic_record_u);
                        // The key is the user id and the current pattern's index, joined by an
                        // underscore.
                        String key = MainApp.settings.userId + "_" + pattern.mPattern.index;
                        String path = AppUtils.appendTwo(new StringBuilder(), pattern.mCacheDir, key);
                        // An existing recorder is kept. Constants.shared is taken only when the
                        // field is null.
                        if (pattern.recorder == null) {
                            pattern.recorder = Constants.shared;
                        }
                        // A TaskHolder tagged 14 receives the finished recording together with its
                        // path and key.
                        pattern.recorder.record(path, new TaskHolder(recordListener, path, key, 14));
                        // countdownSeconds is converted to milliseconds, so 5 gives 5000. Here the
                        // timer starts before the recorder, the reverse of the sentence-based
                        // branches.
                        pattern.timer = new CountdownTimer(pattern, pattern.countdownSeconds * 1000);
                        pattern.timer.start();
                        pattern.recorder.start();
                    } else {
                        Toast.makeText(pattern.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
            case 10:
                // Kind 10 follows the same steps as kind 6, applied to songMain's fields.
                if (requestCode == 9) {
                    int length = grantResults.length;
                    RecordButtonClickListener songListener = (RecordButtonClickListener) this.target;
                    songMain song = songListener.main;
                    if (length > 0 && grantResults[0] == 0) {
                        if (song.itemCount > 0) {
                            int selected = song.currentIndex;
                            if (selected >= 0 && selected < song.itemCount) {
                                SongItem sentence = (SongItem) song.items.get(selected);
                                if (sentence == null) {
                                    Toast.makeText(song.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Playback is set to mode 1 and every player, timer and
                                    // earlier recorder is stopped, so only the new recording runs.
                                    song.playMode = 1;
                                    song.videoView.pause();
                                    song.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    song.playButton.setTag(1);
                                    if (song.mediaPlayer != null && song.mediaPlayer.isPlaying()) {
                                        song.mediaPlayer.stop();
                                    }
                                    if (song.countDownTimer != null) {
                                        song.countDownTimer.cancel();
                                        song.countDownTimer = null;
                                    }
                                    if (song.recorder != null) {
                                        try {
                                            song.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        song.recorder = null;
                                    }
                                    song.recordText.setText("\u70b9\u51fb\u505c\u6b62");
                                    song.recordIcon.setImageLevel(0);
                                    song.playRecordText.setText("\u6b63\u5728\u5f55\u97f3");
                                    song.playRecordIcon.setImageLevel(0);
                                    song.resetShields();
                                    song.scoreText.setText("");
                                    // The progress display is reset to pauseDelay before recording
                                    // starts.
                                    song.updateProgressUi(song.pauseDelay, 0);
                                    // The key joins the user id and the SongItem id with an
                                    // underscore, and the file is placed under song.audioDir.
                                    String key = MainApp.settings.userId + "_" + sentence.id;
                                    String path = AppUtils.appendTwo(new StringBuilder(), song.audioDir, key);
                                    song.recorder = Constants.shared;
                                    // pendingKey gets a fresh 8-character random string each time
                                    // a recording starts.
                                    song.pendingKey = MiscUtils.generateRandomString(8);
                                    // The DialogShowerTask tag 3 marks a song recording, and the
                                    // countdown then runs for pauseDelay.
                                    song.recorder.record(path, new DialogShowerTask(songListener, path, sentence, key, 3));
                                    song.recorder.start();
                                    song.countDownTimer = new CountdownTimer(song, song.pauseDelay);
                                    song.countDownTimer.start();
                                }
                            } else {
                                Toast.makeText(song.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(song.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
            case 12:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    // Kind 12 records for the textbook screen's current sentence.
                    RecordPermissionClickListener textbookListener = (RecordPermissionClickListener) this.target;
                    TextbookMain textbookMain = textbookListener.main;
                    if (length > 0 && grantResults[0] == 0) {
                        // A negative currentIndex means no sentence is selected, so a toast is
                        // shown. A durationSec below 1 does nothing at all.
                        if (textbookMain.currentIndex < 0) {
                            Toast.makeText(textbookMain.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                        } else if (textbookMain.durationSec >= 1) {
                            // recording is set before any other step, so the flag is already true
                            // when the recorder is set up.
                            textbookMain.recording = true;
                            // The key is the sentence id, the name the page looks for the recording under.
                            String key = MainApp.settings.userId + "_" + textbookMain.sentenceId;
                            // The file name goes under audioBaseDir, which is specific to the
                            // textbook screen.
                            String path = AppUtils.appendTwo(new StringBuilder(), textbookMain.audioBaseDir, key);
                            // The existing fetchTask is reused when set, and otherwise it takes
                            // Constants.shared.
                            if (textbookMain.fetchTask == null) {
                                textbookMain.fetchTask = Constants.shared;
                            }
                            // TaskHolder tag 18 marks a textbook recording. stopPlayback is called
                            // after the recorder is armed and before it starts.
                            textbookMain.fetchTask.record(path, new TaskHolder(textbookListener, path, key, 18));
                            textbookMain.stopPlayback();
                            textbookMain.recordIcon.setImageLevel(0);
                            textbookMain.playRecordIcon.setImageLevel(0);
                            // Both time labels and the seek bar are reset to zero before the new
                            // recording's length is shown.
                            textbookMain.startTimeText.setText("0:00.000");
                            textbookMain.progressText.setText("0:00.000");
                            textbookMain.audioSeekBar.setProgress(0);
                            // The end label shows durationSec as minutes, padded seconds and 000
                            // milliseconds, so 75 seconds gives minutes 1 and seconds 75 - 60 =
                            // 15, or "1:15.000".
                            textbookMain.endTimeText.setText(String.format(Locale.CHINESE, "%d:%02d.%03d", Integer.valueOf(textbookMain.durationSec / 60), Integer.valueOf(textbookMain.durationSec - ((textbookMain.durationSec / 60) * 60)), 0));
                            // The seek bar range is in milliseconds, so 75 seconds gives a maximum
                            // of 75000.
                            textbookMain.audioSeekBar.setMax(textbookMain.durationSec * 1000);
                            textbookMain.audioSeekBar.setProgress(0);
                            textbookMain.recordIcon.setImageResource(R.drawable.ic_pause);
                            // Both earlier timers are cancelled and nulled, so only the new
                            // secondTimer can fire while recording.
                            if (textbookMain.playTimer != null) {
                                textbookMain.playTimer.cancel();
                                textbookMain.playTimer = null;
                            }
                            if (textbookMain.secondTimer != null) {
                                textbookMain.secondTimer.cancel();
                                textbookMain.secondTimer = null;
                            }
                            // secondTimer runs for the whole durationSec in milliseconds. The
                            // recorder starts last, after all the UI has been prepared.
                            textbookMain.secondTimer = new CountdownTimer(textbookMain, textbookMain.durationSec * 1000);
                            textbookMain.secondTimer.start();
                            textbookMain.fetchTask.start();
                        }
                    } else {
                        Toast.makeText(textbookMain.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
            case 18:
                // Kind 18 follows the same steps as kinds 6 and 10, applied to videoMain's fields.
                if (requestCode == 9) {
                    int length = grantResults.length;
                    com.cysaren.cz.columns.video.RecordClickListener videoListener = (com.cysaren.cz.columns.video.RecordClickListener) this.target;
                    videoMain video = videoListener.main;
                    if (length > 0 && grantResults[0] == 0) {
                        if (video.itemCount > 0) {
                            int selected = video.playingIndex;
                            if (selected >= 0 && selected < video.itemCount) {
                                // trackList entries need no cast here, but a null entry still
                                // shows the select-sentence toast.
                                VideoItem sentence = video.trackList.get(selected);
                                if (sentence == null) {
                                    Toast.makeText(video.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Playback state goes to 1 and the video, media player,
                                    // countdown and earlier recorder are all stopped before
                                    // recording.
                                    video.playState = 1;
                                    video.videoView.pause();
                                    video.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    video.playButton.setTag(1);
                                    if (video.mediaPlayer != null && video.mediaPlayer.isPlaying()) {
                                        video.mediaPlayer.stop();
                                    }
                                    if (video.countDownTimer != null) {
                                        video.countDownTimer.cancel();
                                        video.countDownTimer = null;
                                    }
                                    if (video.recorder != null) {
                                        try {
                                            video.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        video.recorder = null;
                                    }
                                    video.recordText.setText("\u70b9\u51fb\u505c\u6b62");
                                    video.recordIcon.setImageLevel(0);
                                    video.playRecordText.setText("\u6b63\u5728\u5f55\u97f3");
                                    video.playRecordIcon.setImageLevel(0);
                                    video.resetShields();
                                    video.scoreText.setText("");
                                    // The seek time is reset with sentenceEndTime, which is also
                                    // the length of the countdown started below.
                                    video.updateSeekTime(video.sentenceEndTime, 0);
                                    // The key joins the user id and the VideoItem's videoId with
                                    // an underscore, under video.audioDir.
                                    String key = MainApp.settings.userId + "_" + sentence.videoId;
                                    String path = AppUtils.appendTwo(new StringBuilder(), video.audioDir, key);
                                    video.recorder = Constants.shared;
                                    // pendingRecordPath receives a random 8-character string, not
                                    // the path built above.
                                    video.pendingRecordPath = MiscUtils.generateRandomString(8);
                                    // DialogShowerTask tag 4 marks a video recording. The recorder
                                    // starts before the countdown does.
                                    video.recorder.record(path, new DialogShowerTask(videoListener, path, sentence, key, 4));
                                    video.recorder.start();
                                    video.countDownTimer = new CountdownTimer(video, video.sentenceEndTime);
                                    video.countDownTimer.start();
                                }
                            } else {
                                Toast.makeText(video.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(video.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
            default:
                // The default branch covers every kind not named above and treats target as a
                // WordReadRecordClickListener.
                if (requestCode == 9) {
                    int length = grantResults.length;
                    WordReadRecordClickListener wordListener = (WordReadRecordClickListener) this.target;
                    WordRead wordRead = wordListener.host;
                    if (length > 0 && grantResults[0] == 0) {
                        // The record icon is reset to level 0 and its idle image before recording
                        // starts.
                        wordRead.recordIcon.setImageLevel(0);
                        wordRead.recordIcon.setImageResource(R.drawable.ic_record_u);
                        // The key joins the user id and currentWord.lastPage with an underscore.
                        String key = MainApp.settings.userId + "_" + wordRead.currentWord.lastPage;
                        // The path is built from filesDirPath, "/book", the current book id, "/audio/"
                        // and the key in that order, not from a per-screen recordDir.
                        String path = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", key);
                        // An existing recorder is kept, and Constants.shared is taken only when
                        // the field is null.
                        if (wordRead.recorder == null) {
                            wordRead.recorder = Constants.shared;
                        }
                        // TaskHolder tag 22 marks a word-reading recording.
                        wordRead.recorder.record(path, new TaskHolder(wordListener, path, key, 22));
                        // waitSeconds is converted to milliseconds for the timer, which starts
                        // before the recorder, as in kind 7.
                        wordRead.recordTimer = new CountdownTimer(wordRead, wordRead.waitSeconds * 1000);
                        wordRead.recordTimer.start();
                        wordRead.recorder.start();
                    } else {
                        Toast.makeText(wordRead.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Kinds 0 and 1 set the slide image on the holder's owner, 2 and 3 on the classMain held by
     * the dispatcher, 4 sets the card icon and 20 the word cover. Any other kind treats target as
     * a ScoreHolder (the picture-book cover row, kind 29).
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        // Each case sets one ImageView, and the default covers every kind not listed, including 27
        // from the no-argument constructor.
        switch (this.kind) {
            case 0:
                ((RewindClickListener) this.target).owner.slideImageView.setImageBitmap(bitmap);
                return;
            case 1:
                ((BlankClickListener) this.target).owner.slideImageView.setImageBitmap(bitmap);
                return;
            // Kind 2 reaches classMain through the dispatcher's target field, while kind 3 reaches
            // it through DispatchTask.dispatchPayload.
            case 2:
                ((classMain) ((SeekBarDispatcher) this.target).target).slideImageView.setImageBitmap(bitmap);
                return;
            case 3:
                ((classMain) ((DispatchTask) this.target).dispatchPayload).slideImageView.setImageBitmap(bitmap);
                return;
            case 4:
                ((CardViewHolder2) this.target).iconImage.setImageBitmap(bitmap);
                return;
            case 20:
                ((WordMain) this.target).wordImage.setImageBitmap(bitmap);
                return;
            default:
                ((ScoreHolder) this.target).scoreIcon.setImageBitmap(bitmap);
                return;
        }
    }

    /**
     * Receives a word-reading score, with target cast to WordRead whatever the kind. A code of 0
     * updates the best score and the stars, and any other code hides the stars. Both paths then
     * show the raw score text and the message and set hasResult.
     */
    @Override
    public void onResult(int code, String score, int stars, String message) {
        WordRead wordRead = (WordRead) this.target;
        // The callback may arrive after the screen has closed, and it returns without touching any
        // view once the activity is finishing or the screen is marked destroyed.
        if (wordRead.activity.isFinishing() || wordRead.isDestroyed) {
            return;
        }
        if (code == 0) {
            // score must parse as a number, or Double.parseDouble throws NumberFormatException.
            // The value is scaled by 10 to match lastOffset, so "8.5" becomes 85.0.
            double newScore = Double.parseDouble(score) * 10.0d;
            ReadingProgress word = wordRead.currentWord;
            if (newScore > word.lastOffset) {
                // The stored best is truncated to an int, so "8.57" stores 85.
                word.lastOffset = (int) (Double.parseDouble(score) * 10.0d);
                wordRead.currentWord.totalRead = stars;
                BookInfo.UnitInfo unitInfo = wordRead.unitInfo;
                // The result is sent to the server only when the unit id is 0 or more, while the
                // local best and updateWordScore still happen for a negative id.
                if (unitInfo._id >= 0) {
                    String questionCount = String.valueOf(unitInfo.m_questionCount);
                    String wordId = String.valueOf(wordRead.currentWord.lastPage);
                    // The count sent is the practice page count plus 2, so a word with 3 pages
                    // sends "5".
                    String phonemeCount = String.valueOf(wordRead.currentWord.pages.size() + 2);
                    // bestScore is the new lastOffset just written, so it carries the tenfold
                    // value, such as "85".
                    String bestScore = String.valueOf(wordRead.currentWord.lastOffset);
                    String accuracy = String.valueOf(wordRead.currentWord.readMinutes);
                    String fluency = String.valueOf(wordRead.currentWord.endPos);
                    String integrity = String.valueOf(wordRead.currentWord.highlight);
                    new ErrorBookRequest(wordRead.activity).submitWordResult(String.valueOf(111), questionCount, wordId, phonemeCount, bestScore, accuracy, fluency, integrity);
                }
                // updateWordScore runs only when the score beat the previous best.
                wordRead.updateWordScore();
            }
            // The best score is shown on every successful result, not only on a new best. A
            // lastOffset of 85 is divided by 10 and formatted to one decimal as "8.5".
            String best = new DecimalFormat("0.0").format(wordRead.currentWord.lastOffset / 10.0f);
            wordRead.bestScoreText.setText(AppUtils.concat2("\u672c\u4eba\u6700\u9ad8\u5f97\u5206\uff1a", best));
            wordRead.bestScorePanel.setVisibility(View.VISIBLE);
            // The first stars shields are filled and the rest left empty, so 3 stars fills star1
            // to star3 and leaves star4 and star5 empty. Zero or fewer fills none, and 5 or more
            // fills all.
            if (stars >= 1) {
                wordRead.star1.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordRead.star1.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (stars >= 2) {
                wordRead.star2.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordRead.star2.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (stars >= 3) {
                wordRead.star3.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordRead.star3.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (stars >= 4) {
                wordRead.star4.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordRead.star4.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (stars >= 5) {
                wordRead.star5.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordRead.star5.setImageResource(R.drawable.ic_shield_full_u);
            }
            wordRead.starPanel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the stars but keeps their layout space, so the panels around them do
            // not shift.
            wordRead.starPanel.setVisibility(View.INVISIBLE);
        }
        // The score panel is shown on both paths, and scoreText uses the raw score string, not the
        // scaled value.
        wordRead.scorePanel.setVisibility(View.VISIBLE);
        Locale locale = Locale.CHINESE;
        wordRead.scoreText.setText("\u5f97\u5206\uff1a".concat(score));
        wordRead.commentText.setText(message);
        wordRead.hasResult = true;
        // When canRecord is set, the hint text, the idle record icon and a cleared animation are
        // restored for the next attempt. The hint uses waitSeconds as its number.
        if (wordRead.canRecord) {
            wordRead.hintText.setText(String.format(locale, "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f", Integer.valueOf(wordRead.waitSeconds)));
            wordRead.recordIcon.setImageResource(R.drawable.ic_record);
            wordRead.recordIcon.clearAnimation();
        }
    }

    /**
     * Settings dialog result, where kind 5 is pattern follow, 9 song, 24 rhyme and any other kind video. The
     * settings icon is always restored, and result 0 applies nothing.
     */
    @Override
    public void onResult(int result, int displayMode, boolean continuousPlay, boolean autoNext, int repeatTimes) {
        switch (this.kind) {
            case 5: {
                com.cysaren.cz.columns.pattern.SettingsDialogClickListener listener = (com.cysaren.cz.columns.pattern.SettingsDialogClickListener) this.target;
                patternFollow follow = listener.follow;
                Drawable drawable = follow.getResources().getDrawable(R.drawable.ic_settings_gray);
                listener.button.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
                // Each screen applies originalSound, its completion mode and its auto-continue
                // flag directly, and it rewrites its rows only when the display mode changed.
                if (result != 0) {
                    follow.originalSound = continuousPlay;
                    follow.completeMode = repeatTimes;
                    follow.readTextContinue = autoNext;
                    if (displayMode != follow.showTextMode) {
                        follow.showTextMode = displayMode;
                        // The loop is bounded by itemCount rather than the list size, so itemCount
                        // must not exceed the number of entries in listOfItems.
                        for (int index = 0; index < follow.itemCount; index++) {
                            ((PatternInfo) follow.listOfItems.get(index)).level = follow.showTextMode;
                        }
                        follow.itemAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 9: {
                SettingButtonClickListener listener = (SettingButtonClickListener) this.target;
                songMain song = listener.main;
                Drawable drawable = song.getResources().getDrawable(R.drawable.ic_settings_gray);
                listener.button.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
                if (result != 0) {
                    song.originalSound = continuousPlay;
                    song.onCompleteMode = repeatTimes;
                    song.readTextContinue = autoNext;
                    if (displayMode != song.showTextMode) {
                        song.showTextMode = displayMode;
                        // The song and rhyme branches both cast their entries to SongItem and copy
                        // the mode into showTextMode.
                        for (int index = 0; index < song.itemCount; index++) {
                            ((SongItem) song.items.get(index)).showTextMode = song.showTextMode;
                        }
                        song.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 24: {
                RhymeSettingsClickListener listener = (RhymeSettingsClickListener) this.target;
                rhymeMain rhyme = listener.main;
                Drawable drawable = rhyme.getResources().getDrawable(R.drawable.ic_settings_gray);
                listener.button.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
                if (result != 0) {
                    rhyme.originalSound = continuousPlay;
                    rhyme.onCompleteMode = repeatTimes;
                    rhyme.readTextContinue = autoNext;
                    if (displayMode != rhyme.showTextMode) {
                        rhyme.showTextMode = displayMode;
                        for (int index = 0; index < rhyme.itemCount; index++) {
                            ((SongItem) rhyme.items.get(index)).showTextMode = rhyme.showTextMode;
                        }
                        rhyme.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            default: {
                com.cysaren.cz.columns.video.SettingsDialogClickListener listener = (com.cysaren.cz.columns.video.SettingsDialogClickListener) this.target;
                videoMain video = listener.main;
                Drawable drawable = video.getResources().getDrawable(R.drawable.ic_settings_gray);
                listener.settingsButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
                if (result != 0) {
                    video.originalSound = continuousPlay;
                    video.completeMode = repeatTimes;
                    video.continueReading = autoNext;
                    if (displayMode != video.textMode) {
                        video.textMode = displayMode;
                        // For video, the display mode is copied into each track's sortOrder,
                        // bounded by itemCount.
                        for (int index = 0; index < video.itemCount; index++) {
                            video.trackList.get(index).sortOrder = video.textMode;
                        }
                        video.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
    }

    /**
     * Both branches call MainApp.exitApp, so the outcome is the same for every kind.
     */
    @Override
    public void refresh() {
        switch (this.kind) {
            case 23:
                MainApp.exitApp();
                return;
            default:
                MainApp.exitApp();
                return;
        }
    }

        /**
         * target is cast to LoginResponseHandler before exitApp, so a target of any other type
         * throws ClassCastException and exitApp is never reached.
         */
        public void refreshAppWithTarget() {
        switch (this.kind) {
            case 23: {
                Object owner = ((LoginResponseHandler) this.target).target;
                MainApp.exitApp();
                return;
            }
            default: {
                Object owner = ((LoginResponseHandler) this.target).target;
                MainApp.exitApp();
                return;
            }
        }
    }

    /**
     * Casts target to WXPayEntryActivity whatever the kind, and passes 1000 to finishDelayed.
     */
    @Override
    public void onRefresh() {
        ((WXPayEntryActivity) this.target).finishDelayed(1000);
    }

    /**
     * Counts one finished download step. The path argument is not read. Each kind increments its
     * own counter, shows it on its progress bar and, once the counter reaches its total, dismisses
     * the loading popup and nulls it. With a total of 5, the fifth call dismisses the popup, and
     * later calls find it null and do nothing more.
     */
    @Override
    public void onStepDone(String path) {
        switch (this.kind) {
            case 13:
                DtTextOnline dtTextOnline = (DtTextOnline) this.target;
                dtTextOnline.loadedCount++;
                dtTextOnline.loadingProgress.setProgress(dtTextOnline.loadedCount);
                // The >= test together with the null check means extra steps past the total, or a
                // popup that was never shown, do nothing further.
                if (dtTextOnline.loadedCount >= dtTextOnline.pendingCount && dtTextOnline.popupWindow != null) {
                    dtTextOnline.popupWindow.dismiss();
                    dtTextOnline.popupWindow = null;
                    break;
                }
                break;
            case 14:
                DtTextPaper dtTextPaper = (DtTextPaper) this.target;
                dtTextPaper.loadedCount++;
                dtTextPaper.loadingBar.setProgress(dtTextPaper.loadedCount);
                if (dtTextPaper.loadedCount >= dtTextPaper.pendingCount && dtTextPaper.popupWindow != null) {
                    dtTextPaper.popupWindow.dismiss();
                    dtTextPaper.popupWindow = null;
                    break;
                }
                break;
            case 15:
                DtWordOnline dtWordOnline = (DtWordOnline) this.target;
                dtWordOnline.doneCount++;
                dtWordOnline.mProgressBar.setProgress(dtWordOnline.doneCount);
                if (dtWordOnline.doneCount >= dtWordOnline.requestCount && dtWordOnline.popupWindow != null) {
                    dtWordOnline.popupWindow.dismiss();
                    dtWordOnline.popupWindow = null;
                    break;
                }
                break;
            case 16:
                DtWordPaper dtWordPaper = (DtWordPaper) this.target;
                dtWordPaper.taskDoneSize++;
                dtWordPaper.pbLoading.setProgress(dtWordPaper.taskDoneSize);
                if (dtWordPaper.taskDoneSize >= dtWordPaper.TotalTaskSize && dtWordPaper.popupWindow != null) {
                    dtWordPaper.popupWindow.dismiss();
                    dtWordPaper.popupWindow = null;
                    break;
                }
                break;
            default:
                // The default branch serves WordList, which also refreshes its adapter, but only
                // on the call that dismisses the popup.
                WordList wordList = (WordList) this.target;
                wordList.loadedCount++;
                wordList.progressBar.setProgress(wordList.loadedCount);
                if (wordList.loadedCount >= wordList.pendingDownloads && wordList.popupWindow != null) {
                    wordList.popupWindow.dismiss();
                    wordList.popupWindow = null;
                    wordList.wordAdapter.notifyDataSetChanged();
                    break;
                }
                break;
        }
    }

    /**
     * Position 1 sets the advert flag to 1 and opens the app market without finishing the
     * activity. Every other position passes 1000 to finishDelayed.
     */
    @Override
    public void onPositionChanged(int position) {
        WXPayEntryActivity activity = (WXPayEntryActivity) this.target;
        if (position == 1) {
            MiscUtils.setShouldGoAdvert(activity, 1);
            MiscUtils.openAppMarket(activity);
            return;
        }
        activity.finishDelayed(1000);
    }

        public void handleIds(Integer... ids) {
    }

    /**
     * Only requestCode 8 with result 1 acts. The chosen book id is saved as current before
     * the open screens are closed, and then the Advert screen opens with hasadv 0.
     */
    @Override
    public void onProgress(int result, int requestCode) {
        // Any other requestCode or result leaves the current book and the open screens unchanged.
        if (requestCode == 8 && result == 1) {
            MainApp app = MainApp.application;
            BookGridClickListener holder = (BookGridClickListener) this.target;
            ReaderState.saveCurBook(app, holder.book.bookId);
            MainApp.finishAllActivities();
            // The intent is built with MainApp.application as its context, but it is started
            // through holder.owner.
            Intent intent = new Intent(MainApp.application, Advert.class);
            intent.putExtra("hasadv", 0);
            holder.owner.startActivity(intent);
        }
    }

    /**
     * Stores both values. kind is final here, and target can be reassigned later.
     */
    public TaggedCallbackHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind 27 is not named in any case, so every switch takes its default branch. target stays
     * null until it is assigned, and any callback that dereferences it before then throws.
     */
    public TaggedCallbackHandler() {
        this.kind = 27;
    }
}
