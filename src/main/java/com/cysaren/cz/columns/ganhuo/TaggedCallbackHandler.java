package com.cysaren.cz.columns.ganhuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import androidx.transition.ILliI_2;

import app.data.ReaderState;
import bookdata.SentenceItem;
import bookdata.WordItem;
import app.dispatch2.DispatchTask;
import app.listeners.AppUtils;
import holders.ImageItemHolder;
import adapter.TaskHolder;

import com.cysaren.cz.Advert;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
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
import com.cysaren.cz.columns.song.SongRecordClickListener;
import com.cysaren.cz.columns.song.SongSentence;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.textbook.SettingsDialogOpener;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.textbook.TextbookRecordClickListener;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import com.cysaren.cz.columns.video.PlayCallback;
import com.cysaren.cz.columns.video.VideoRecordClickListener;
import com.cysaren.cz.columns.video.VideoSentence;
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
import com.cysaren.app.utilitis.ViewAnimations;
import com.cysaren.cz.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.Locale;

// Shared callback implementation; kind selects which owner object the callback acts on.
public final class TaggedCallbackHandler implements BitmapCallback, PermissionListener, ProgressCallback, PlayCallback, BitmapListener, OnResultCallback, RefreshTarget, PageEventCallback {
    /**
     * Selects which owner type each callback casts target to, so kind and target must be set
     * together to match.
     */
    public final int kind;
    public Object target;


    /**
     * These helpers have empty bodies, and calling them has no effect.
     */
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
     * Applies the textbook settings dialog, and target must be a SettingsDialogOpener. The
     * settings icon is restored even when the dialog is dismissed, and only values that differ
     * from the current ones are written.
     */
    public void applyPlaybackSettings(int result, int speed, int repeatTimes, int rank, int fontSize, boolean continuousPlay, boolean hideText, boolean repeatMode) {
        SettingsDialogOpener opener = (SettingsDialogOpener) this.target;
        TextbookMain textbook = opener.textbook;
        Drawable drawable = textbook.getResources().getDrawable(R.drawable.ic_settings_gray);
        opener.settingsButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
        // result 0 means nothing is applied, so only the icon reset above takes effect.
        if (result != 0) {
            textbook.continuousPlay = continuousPlay;
            if (speed != textbook.playSpeed) {
                // A speed change with no player returns here, so the repeat, hide-text, rank,
                // font-size and repeat-mode values from this call are not applied.
                if (textbook.player == null) {
                    return;
                }
                // Playback speed needs MediaPlayer.setPlaybackParams from API 23. Older devices
                // are held at speed 10 and shown a notice.
                if (Build.VERSION.SDK_INT >= 23) {
                    textbook.playSpeed = speed;
                } else {
                    textbook.playSpeed = 10;
                    Toast.makeText(textbook.activity, "\u60a8\u7684\u5b89\u5353\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u8bed\u901f\u3002", 0).show();
                }
            }
            if (repeatTimes != textbook.repeatTimes) {
                textbook.repeatTimes = repeatTimes;
            }
            if (hideText != textbook.hideText) {
                textbook.hideText = hideText;
                // The follow button's tag must hold a Boolean. When true, the follow panel is
                // closed because hidden text and repeat mode both turn following off.
                if (textbook.hideText && ((Boolean) textbook.followButton.getTag()).booleanValue()) {
                    textbook.followButton.setTag(false);
                    textbook.followPanel.setVisibility(8);
                    textbook.followButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, textbook.getResources().getDrawable(R.drawable.ic_bottom_record), (Drawable) null, (Drawable) null);
                    textbook.followButton.setText("\u8ddf\u8bfb");
                }
                // Each sentence copies the flag so the adapter can draw it, and the list is then
                // refreshed once.
                for (int index = 0; index < textbook.sentenceList.size(); index++) {
                    ((SentenceItem) textbook.sentenceList.get(index)).hidden = textbook.hideText;
                }
                textbook.adapter.notifyDataSetChanged();
            }
            if (rank != textbook.rank) {
                textbook.rank = rank;
                for (int index = 0; index < textbook.sentenceList.size(); index++) {
                    ((SentenceItem) textbook.sentenceList.get(index)).rank = textbook.rank;
                }
                textbook.adapter.notifyDataSetChanged();
            }
            if (fontSize != textbook.fontSize) {
                textbook.fontSize = fontSize;
            }
            if (repeatMode != textbook.repeatMode) {
                textbook.repeatMode = repeatMode;
                if (textbook.repeatMode && ((Boolean) textbook.followButton.getTag()).booleanValue()) {
                    textbook.followButton.setTag(false);
                    textbook.followPanel.setVisibility(8);
                    textbook.followButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, textbook.getResources().getDrawable(R.drawable.ic_bottom_record), (Drawable) null, (Drawable) null);
                    textbook.followButton.setText("\u8ddf\u8bfb");
                }
            }
        }
    }

    @Override
    public void onResult(int[] grantResults, int requestCode) {
        // Permission callback, where kind picks the screen. 6 is pattern follow, 7 pattern main,
        // 10 song, 12 textbook, 18 video, and any other kind is word reading. Only requestCode 9
        // is handled; other codes return with no effect.
        switch (this.kind) {
            case 6:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    PatternRecordClickListener patternListener = (PatternRecordClickListener) this.target;
                    patternFollow follow = patternListener.follow;
                    // An empty grantResults array, as on an interrupted request, is treated like a
                    // denial. 0 is PackageManager.PERMISSION_GRANTED.
                    if (length > 0 && grantResults[0] == 0) {
                        // With no sentences nothing happens and no message appears. An index
                        // outside 0..sentenceCount-1 or a null entry shows the selection prompt
                        // instead.
                        if (follow.sentenceCount > 0) {
                            int selected = follow.selectedIndex;
                            if (selected >= 0 && selected < follow.sentenceCount) {
                                PatternInfo patternInfo = (PatternInfo) follow.sentenceList.get(selected);
                                if (patternInfo == null) {
                                    Toast.makeText(follow.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                                } else {
                                    // Playback is paused, the media player stopped and the old
                                    // timer and recorder cleared before recording starts, so audio
                                    // and a second countdown never run during the take.
                                    follow.playState = 1;
                                    follow.videoView.pause();
                                    follow.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    follow.playButton.setTag(1);
                                    if (follow.mediaPlayer != null && follow.mediaPlayer.isPlaying()) {
                                        follow.mediaPlayer.stop();
                                    }
                                    if (follow.recordTimer != null) {
                                        follow.recordTimer.cancel();
                                        follow.recordTimer = null;
                                    }
                                    if (follow.recorder != null) {
                                        // stop() throws IllegalStateException when the recorder is
                                        // not recording. That is caught so a new take can still
                                        // start.
                                        try {
                                            follow.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        follow.recorder = null;
                                    }
                                    follow.recordHintText.setText("\u70b9\u51fb\u505c\u6b62");
                                    follow.recordLevelImage.setImageLevel(0);
                                    follow.recordStatusText.setText("\u6b63\u5728\u5f55\u97f3");
                                    follow.playLevelImage.setImageLevel(0);
                                    follow.resetScoreView();
                                    follow.scoreText.setText("");
                                    follow.showRecordProgress(follow.recordDuration, 0);
                                    // The key is "<userId>_<sentenceId>", so user 42 and sentence
                                    // 7 give "42_7". A repeat take for the same sentence reuses
                                    // the same path.
                                    String key = MainApp.userInfo.userId + "_" + patternInfo.sentenceId;
                                    String path = AppUtils.join(new StringBuilder(), follow.recordDir, key);
                                    // The shared recorder is used again. It was stopped just above
                                    // when it was already the current recorder.
                                    follow.recorder = Constants.shared;
                                    // Each take gets a fresh 8-character random token.
                                    follow.recordToken = MiscUtils.generateRandomString(8);
                                    follow.recorder.record(path, new ILliI_2(patternListener, path, patternInfo, key, 2));
                                    follow.recorder.start();
                                    follow.recordTimer = new CountdownTimer(follow, follow.recordDuration);
                                    follow.recordTimer.start();
                                }
                            } else {
                                Toast.makeText(follow.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                            }
                        }
                    } else {
                        Toast.makeText(follow.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                    return;
                }
                return;
            case 7:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    RecordClickListener recordListener = (RecordClickListener) this.target;
                    patternMain pattern = recordListener.fragment;
                    if (length > 0 && grantResults[0] == 0) {
                        pattern.recordLevelImage.setImageLevel(0);
                        pattern.recordButton.setImageResource(R.drawable.ic_record_u);
                        String key = MainApp.userInfo.userId + "_" + pattern.currentPattern.id;
                        String path = AppUtils.join(new StringBuilder(), pattern.recordDir, key);
                        // Unlike the follow screens, an existing recorder is kept here, and the
                        // shared one is used only when none is set.
                        if (pattern.recorder == null) {
                            pattern.recorder = Constants.shared;
                        }
                        pattern.recorder.record(path, new TaskHolder(recordListener, path, key, 14));
                        // The timer length is in milliseconds, so recordSeconds 5 gives 5000.
                        pattern.recordTimer = new CountdownTimer(pattern, pattern.recordSeconds * 1000);
                        pattern.recordTimer.start();
                        pattern.recorder.start();
                    } else {
                        Toast.makeText(pattern.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                    return;
                }
                return;
            case 10:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    SongRecordClickListener songListener = (SongRecordClickListener) this.target;
                    songMain song = songListener.owner;
                    if (length > 0 && grantResults[0] == 0) {
                        if (song.sentenceCount > 0) {
                            int selected = song.selectedIndex;
                            if (selected >= 0 && selected < song.sentenceCount) {
                                SongSentence sentence = (SongSentence) song.sentenceList.get(selected);
                                if (sentence == null) {
                                    Toast.makeText(song.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                                } else {
                                    song.playState = 1;
                                    song.videoView.pause();
                                    song.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    song.playButton.setTag(1);
                                    if (song.mediaPlayer != null && song.mediaPlayer.isPlaying()) {
                                        song.mediaPlayer.stop();
                                    }
                                    if (song.recordTimer != null) {
                                        song.recordTimer.cancel();
                                        song.recordTimer = null;
                                    }
                                    if (song.recorder != null) {
                                        try {
                                            song.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        song.recorder = null;
                                    }
                                    song.recordHintText.setText("\u70b9\u51fb\u505c\u6b62");
                                    song.recordLevelImage.setImageLevel(0);
                                    song.recordStatusText.setText("\u6b63\u5728\u5f55\u97f3");
                                    song.playLevelImage.setImageLevel(0);
                                    song.resetScoreView();
                                    song.scoreText.setText("");
                                    song.showRecordProgress(song.recordDuration, 0);
                                    String key = MainApp.userInfo.userId + "_" + sentence.sentenceId;
                                    String path = AppUtils.join(new StringBuilder(), song.recordDir, key);
                                    song.recorder = Constants.shared;
                                    song.recordToken = MiscUtils.generateRandomString(8);
                                    song.recorder.record(path, new ILliI_2(songListener, path, sentence, key, 3));
                                    song.recorder.start();
                                    song.recordTimer = new CountdownTimer(song, song.recordDuration);
                                    song.recordTimer.start();
                                }
                            } else {
                                Toast.makeText(song.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                            }
                        }
                    } else {
                        Toast.makeText(song.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                    return;
                }
                return;
            case 12:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    TextbookRecordClickListener textbookListener = (TextbookRecordClickListener) this.target;
                    TextbookMain textbookMain = textbookListener.main;
                    if (length > 0 && grantResults[0] == 0) {
                        // A negative selectedIndex means no sentence is chosen. With recordSeconds
                        // below 1, nothing happens and no message appears.
                        if (textbookMain.selectedIndex < 0) {
                            Toast.makeText(textbookMain.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                        } else if (textbookMain.recordSeconds >= 1) {
                            textbookMain.recordState = 1;
                            // The key uses the selected index instead of a sentence id, so the
                            // same index always maps to the same file.
                            String key = MainApp.userInfo.userId + "_" + textbookMain.selectedIndex;
                            String path = AppUtils.join(new StringBuilder(), textbookMain.recordDir, key);
                            if (textbookMain.recorder == null) {
                                textbookMain.recorder = Constants.shared;
                            }
                            textbookMain.recorder.record(path, new TaskHolder(textbookListener, path, key, 18));
                            // Playback is stopped and both timers are cancelled before the new
                            // record timer starts, so only one countdown runs.
                            textbookMain.stopPlayback();
                            textbookMain.recordLevelImage.setImageLevel(0);
                            textbookMain.playLevelImage.setImageLevel(0);
                            textbookMain.recordTimeText.setText("0:00.000");
                            textbookMain.playTimeText.setText("0:00.000");
                            textbookMain.progressBar.setProgress(0);
                            // Total time is m:ss.000, so recordSeconds 75 gives "1:15.000". The
                            // subtraction is recordSeconds modulo 60.
                            textbookMain.totalTimeText.setText(String.format(Locale.CHINESE, "%d:%02d.%03d", Integer.valueOf(textbookMain.recordSeconds / 60), Integer.valueOf(textbookMain.recordSeconds - ((textbookMain.recordSeconds / 60) * 60)), 0));
                            // The bar maximum matches the timer length in milliseconds, so 75 s
                            // gives 75000.
                            textbookMain.progressBar.setMax(textbookMain.recordSeconds * 1000);
                            textbookMain.progressBar.setProgress(0);
                            textbookMain.recordButton.setImageResource(R.drawable.ic_pause);
                            if (textbookMain.playTimer != null) {
                                textbookMain.playTimer.cancel();
                                textbookMain.playTimer = null;
                            }
                            if (textbookMain.recordTimer != null) {
                                textbookMain.recordTimer.cancel();
                                textbookMain.recordTimer = null;
                            }
                            textbookMain.recordTimer = new CountdownTimer(textbookMain, textbookMain.recordSeconds * 1000);
                            textbookMain.recordTimer.start();
                            textbookMain.recorder.start();
                        }
                    } else {
                        Toast.makeText(textbookMain.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                    return;
                }
                return;
            case 18:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    VideoRecordClickListener videoListener = (VideoRecordClickListener) this.target;
                    videoMain video = videoListener.owner;
                    if (length > 0 && grantResults[0] == 0) {
                        if (video.sentenceCount > 0) {
                            int selected = video.selectedIndex;
                            if (selected >= 0 && selected < video.sentenceCount) {
                                VideoSentence sentence = (VideoSentence) video.sentenceList.get(selected);
                                if (sentence == null) {
                                    Toast.makeText(video.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                                } else {
                                    video.playState = 1;
                                    video.videoView.pause();
                                    video.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    video.playButton.setTag(1);
                                    if (video.mediaPlayer != null && video.mediaPlayer.isPlaying()) {
                                        video.mediaPlayer.stop();
                                    }
                                    if (video.recordTimer != null) {
                                        video.recordTimer.cancel();
                                        video.recordTimer = null;
                                    }
                                    if (video.recorder != null) {
                                        try {
                                            video.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        video.recorder = null;
                                    }
                                    video.recordHintText.setText("\u70b9\u51fb\u505c\u6b62");
                                    video.recordLevelImage.setImageLevel(0);
                                    video.recordStatusText.setText("\u6b63\u5728\u5f55\u97f3");
                                    video.playLevelImage.setImageLevel(0);
                                    video.resetScoreView();
                                    video.scoreText.setText("");
                                    video.showRecordProgress(video.recordDuration, 0);
                                    String key = MainApp.userInfo.userId + "_" + sentence.sentenceId;
                                    String path = AppUtils.join(new StringBuilder(), video.recordDir, key);
                                    video.recorder = Constants.shared;
                                    video.recordToken = MiscUtils.generateRandomString(8);
                                    video.recorder.record(path, new ILliI_2(videoListener, path, sentence, key, 4));
                                    video.recorder.start();
                                    video.recordTimer = new CountdownTimer(video, video.recordDuration);
                                    video.recordTimer.start();
                                }
                            } else {
                                Toast.makeText(video.activity, "\u8bf7\u70b9\u51fb\u9009\u62e9\u8ddf\u8bfb\u7684\u53e5\u5b50\u3002", 0).show();
                            }
                        }
                    } else {
                        Toast.makeText(video.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                    return;
                }
                return;
            default:
                if (requestCode == 9) {
                    int length = grantResults.length;
                    WordReadRecordClickListener wordListener = (WordReadRecordClickListener) this.target;
                    WordRead wordRead = wordListener.host;
                    if (length > 0 && grantResults[0] == 0) {
                        wordRead.recordLevelImage.setImageLevel(0);
                        wordRead.recordButton.setImageResource(R.drawable.ic_record_u);
                        String key = MainApp.userInfo.userId + "_" + wordRead.currentWord.wordId;
                        // The path is built from dataDir, "/book", the current book id, "/audio/"
                        // and the key in that order, not from a per-screen recordDir.
                        String path = AppUtils.join(new StringBuilder().append(MainApp.dataDir).append("/book"), MainApp.currentBook.bookId, "/audio/", key);
                        if (wordRead.recorder == null) {
                            wordRead.recorder = Constants.shared;
                        }
                        wordRead.recorder.record(path, new TaskHolder(wordListener, path, key, 22));
                        wordRead.recordTimer = new CountdownTimer(wordRead, wordRead.recordSeconds * 1000);
                        wordRead.recordTimer.start();
                        wordRead.recorder.start();
                    } else {
                        Toast.makeText(wordRead.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Kinds 0 and 1 set the slide image on the holder's owner, 2 and 3 on the classMain held by
     * the dispatcher, 4 sets the card icon and 20 the word cover. Any other kind treats target as
     * an ImageItemHolder.
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        switch (this.kind) {
            case 0:
                ((ClassListHolder) this.target).owner.slideImageView.setImageBitmap(bitmap);
                return;
            case 1:
                ((ClassDetailHolder) this.target).owner.slideImageView.setImageBitmap(bitmap);
                return;
            case 2:
                ((classMain) ((SeekBarDispatcher) this.target).target).slideImageView.setImageBitmap(bitmap);
                return;
            case 3:
                ((classMain) ((DispatchTask) this.target).target).slideImageView.setImageBitmap(bitmap);
                return;
            case 4:
                ((CardViewHolder2) this.target).iconImage.setImageBitmap(bitmap);
                return;
            case 20:
                ((WordMain) this.target).coverImage.setImageBitmap(bitmap);
                return;
            default:
                ((ImageItemHolder) this.target).imageView.setImageBitmap(bitmap);
                return;
        }
    }

    @Override
    public void onResult(int code, String score, int stars, String message) {
        WordRead wordRead = (WordRead) this.target;
        // Views may already be torn down once the activity is finishing or the screen is
        // destroyed, so a late result is dropped here.
        if (wordRead.activity.isFinishing() || wordRead.destroyed) {
            return;
        }
        // Code 0 means a scored attempt, and score must then be a numeric string or
        // Double.parseDouble throws NumberFormatException. The ×10 scale turns "8.6" into 86.
        if (code == 0) {
            double newScore = Double.parseDouble(score) * 10.0d;
            WordItem word = wordRead.currentWord;
            // Only a higher score replaces the stored best, updates the stars and submits to the
            // server. A lower or equal score changes only the display below.
            if (newScore > word.bestScore) {
                // The score is parsed a second time and the cast truncates toward zero: "8.67"
                // gives 86.7 for the comparison above but stores 86, so bestScore always holds
                // tenths as an int.
                word.bestScore = (int) (Double.parseDouble(score) * 10.0d);
                wordRead.currentWord.stars = stars;
                BookInfo.UnitInfo unitInfo = wordRead.unitInfo;
                // Units whose _id is negative are not reported to the server, but the local word
                // score is still updated below.
                if (unitInfo._id >= 0) {
                    String questionCount = String.valueOf(unitInfo.m_questionCount);
                    String wordId = String.valueOf(wordRead.currentWord.wordId);
                    // The count sent is the phoneme list size plus 2, so a word with 3 phonemes
                    // sends "5".
                    String phonemeCount = String.valueOf(wordRead.currentWord.phonemes.size() + 2);
                    String bestScore = String.valueOf(wordRead.currentWord.bestScore);
                    String accuracy = String.valueOf(wordRead.currentWord.accuracyScore);
                    String fluency = String.valueOf(wordRead.currentWord.fluencyScore);
                    String integrity = String.valueOf(wordRead.currentWord.integrityScore);
                    new ErrorBookRequest(wordRead.activity).submitWordResult(String.valueOf(111), questionCount, wordId, phonemeCount, bestScore, accuracy, fluency, integrity);
                }
                wordRead.updateWordScore();
            }
            // The best score shows with one decimal, so 86 becomes "8.6". It is shown even when
            // this attempt did not beat it.
            String best = new DecimalFormat("0.0").format(wordRead.currentWord.bestScore / 10.0f);
            wordRead.bestScoreText.setText(AppUtils.concat("\u672c\u4eba\u6700\u9ad8\u5f97\u5206\uff1a", best));
            wordRead.bestScorePanel.setVisibility(0);
            // Of the five shields, as many as stars are filled. stars 3 fills the first three and
            // leaves two empty; values above 5 fill all five, and 0 or less fills none.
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
            wordRead.starPanel.setVisibility(0);
        } else {
            // INVISIBLE keeps the star panel's space in the layout. The score panel and message
            // below are still shown with the raw score string.
            wordRead.starPanel.setVisibility(4);
        }
        wordRead.scorePanel.setVisibility(0);
        Locale locale = Locale.CHINESE;
        wordRead.scoreText.setText("\u5f97\u5206\uff1a".concat(score));
        wordRead.resultText.setText(message);
        // This is set on every result, scored or not.
        wordRead.hasScored = true;
        // The record prompt and button are reset only while recording is allowed.
        if (wordRead.canRecord) {
            wordRead.recordHintText.setText(String.format(locale, "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f", Integer.valueOf(wordRead.recordSeconds)));
            wordRead.recordButton.setImageResource(R.drawable.ic_record);
            ViewAnimations.reset(wordRead.recordLevelImage);
        }
    }

    /**
     * Settings dialog result, where kind 5 is pattern follow, 9 song and any other kind video. The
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
                if (result != 0) {
                    follow.continuousPlay = continuousPlay;
                    follow.repeatTimes = repeatTimes;
                    follow.autoNext = autoNext;
                    if (displayMode != follow.displayMode) {
                        follow.displayMode = displayMode;
                        // The loop runs to sentenceCount, so sentenceCount must not exceed
                        // sentenceList's size. Only a changed display mode rewrites the items and
                        // refreshes the adapter.
                        for (int index = 0; index < follow.sentenceCount; index++) {
                            ((PatternInfo) follow.sentenceList.get(index)).displayMode = follow.displayMode;
                        }
                        follow.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 9: {
                SettingButtonClickListener listener = (SettingButtonClickListener) this.target;
                songMain song = listener.owner;
                Drawable drawable = song.getResources().getDrawable(R.drawable.ic_settings_gray);
                listener.button.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
                if (result != 0) {
                    song.continuousPlay = continuousPlay;
                    song.repeatTimes = repeatTimes;
                    song.autoNext = autoNext;
                    if (displayMode != song.displayMode) {
                        song.displayMode = displayMode;
                        for (int index = 0; index < song.sentenceCount; index++) {
                            ((SongSentence) song.sentenceList.get(index)).showText = song.displayMode;
                        }
                        song.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            default: {
                com.cysaren.cz.columns.video.SettingsDialogClickListener listener = (com.cysaren.cz.columns.video.SettingsDialogClickListener) this.target;
                videoMain video = listener.owner;
                Drawable drawable = video.getResources().getDrawable(R.drawable.ic_settings_gray);
                listener.button.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
                if (result != 0) {
                    video.continuousPlay = continuousPlay;
                    video.repeatTimes = repeatTimes;
                    video.autoNext = autoNext;
                    if (displayMode != video.displayMode) {
                        video.displayMode = displayMode;
                        for (int index = 0; index < video.sentenceCount; index++) {
                            ((VideoSentence) video.sentenceList.get(index)).sortOrder = video.displayMode;
                        }
                        video.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
    }

    /**
     * Every kind exits the app, and target is not read.
     */
    @Override
    public void refreshApp() {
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
     * Both branches cast target to LoginResponseHandler, so target must be one even though the app
     * exits either way.
     */
    @Override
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

    @Override
    public void onRefresh() {
        ((WXPayEntryActivity) this.target).finishDelayed(1000);
    }

    /**
     * Each call counts one more finished item, and path is not read. The progress window closes
     * once the count reaches totalCount; with totalCount 0 the first call closes it.
     */
    @Override
    public void onCountdownTick(String path) {
        switch (this.kind) {
            case 13:
                DtTextOnline dtTextOnline = (DtTextOnline) this.target;
                dtTextOnline.downloadedCount++;
                dtTextOnline.progressBar.setProgress(dtTextOnline.downloadedCount);
                // The null check after dismissal means extra calls past totalCount only advance
                // the bar.
                if (dtTextOnline.downloadedCount >= dtTextOnline.totalCount && dtTextOnline.progressWindow != null) {
                    dtTextOnline.progressWindow.dismiss();
                    dtTextOnline.progressWindow = null;
                    break;
                }
                break;
            case 14:
                DtTextPaper dtTextPaper = (DtTextPaper) this.target;
                dtTextPaper.downloadedCount++;
                dtTextPaper.progressBar.setProgress(dtTextPaper.downloadedCount);
                if (dtTextPaper.downloadedCount >= dtTextPaper.totalCount && dtTextPaper.progressWindow != null) {
                    dtTextPaper.progressWindow.dismiss();
                    dtTextPaper.progressWindow = null;
                    break;
                }
                break;
            case 15:
                DtWordOnline dtWordOnline = (DtWordOnline) this.target;
                dtWordOnline.downloadedCount++;
                dtWordOnline.progressBar.setProgress(dtWordOnline.downloadedCount);
                if (dtWordOnline.downloadedCount >= dtWordOnline.totalCount && dtWordOnline.progressWindow != null) {
                    dtWordOnline.progressWindow.dismiss();
                    dtWordOnline.progressWindow = null;
                    break;
                }
                break;
            case 16:
                DtWordPaper dtWordPaper = (DtWordPaper) this.target;
                dtWordPaper.downloadedCount++;
                dtWordPaper.progressBar.setProgress(dtWordPaper.downloadedCount);
                if (dtWordPaper.downloadedCount >= dtWordPaper.totalCount && dtWordPaper.progressWindow != null) {
                    dtWordPaper.progressWindow.dismiss();
                    dtWordPaper.progressWindow = null;
                    break;
                }
                break;
            default:
                WordList wordList = (WordList) this.target;
                wordList.downloadedCount++;
                wordList.progressBar.setProgress(wordList.downloadedCount);
                if (wordList.downloadedCount >= wordList.totalCount && wordList.progressWindow != null) {
                    wordList.progressWindow.dismiss();
                    wordList.progressWindow = null;
                    // Only the word list refreshes its adapter when done, so downloaded entries
                    // redraw.
                    wordList.wordAdapter.notifyDataSetChanged();
                    break;
                }
                break;
        }
    }

    /**
     * Position 1 sets the advert flag and opens the app market without finishing. Any other
     * position finishes after a delay of 1000.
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

    /**
     * Empty body, so ids are accepted and ignored.
     */
    @Override
    public void handleIds(Integer... ids) {
    }

    /**
     * Only requestCode 8 with result 1 acts. The chosen book id is saved as current before
     * reloadBook runs, and then the Advert screen opens with hasadv 0.
     */
    @Override
    public void onProgress(int result, int requestCode) {
        if (requestCode == 8 && result == 1) {
            MainApp app = MainApp.application;
            androidx.appcompat.app.u594fu9a84u95f1u6982u5802u8f2du9233u932e_2 holder = (androidx.appcompat.app.u594fu9a84u95f1u6982u5802u8f2du9233u932e_2) this.target;
            ReaderState.saveCurBook(app, ((BookItem) holder.鵰熅檁).bookId);
            MainApp.reloadBook();
            Intent intent = new Intent(MainApp.application, Advert.class);
            intent.putExtra("hasadv", 0);
            ((selectBook) holder.O88o8〇OOO).startActivity(intent);
        }
    }

    public TaggedCallbackHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Leaves target null, so only callbacks that never read target, such as refreshApp, work on
     * this instance.
     */
    public TaggedCallbackHandler() {
        this.kind = 27;
    }
}
