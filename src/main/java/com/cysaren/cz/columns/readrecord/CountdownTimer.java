/*
 * One CountDownTimer subclass serves many screens. Each constructor stores a host object and a
 * kind code, and onTick and onFinish switch on that code to cast the host and update its views or
 * its recorder. The shared remaining field means something different for each kind: a character
 * index for the letter highlight, a whole-second cap for the second-count labels, the total
 * duration in milliseconds for the progress kinds, and a millisecond cap for the two games. Most
 * kinds end by stopping the host's recorder and clearing the host's reference to it. The kind and
 * the host type must match, or the casts throw ClassCastException.
 */
package com.cysaren.cz.columns.readrecord;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.columns.diandu.SentencePlayDialog;
import com.cysaren.cz.columns.exercise.exerType8;
import com.cysaren.cz.columns.games.gameCross;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.pattern.patternMain;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.word.WordRead;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.Locale;

/**
 * Android's CountDownTimer calls onTick once per interval and onFinish once when the time runs
 * out, unless cancel() is called first.
 */
public final class CountdownTimer extends CountDownTimer {
    /**
     * Selects the branch in both callbacks. 0 is AbdcMain, 1 AbdcRecordDialog, 2
     * SentencePlayDialog, 3 exerType8, 4 patternFollow, 5 patternMain, 6 songMain, 7 TextbookMain,
     * 8 videoMain, 9 WordRead, 10 hbWordMain, 11 hbWordRead and 12 rhymeMain. 13 is gameCross
     * reached through a ColumnTouchListener, and any other value is gameLink reached the same way.
     */
    public final int kind;
    /**
     * Changes only for kinds 0 and 10, where onTick raises it by one on each tick. Every other
     * kind keeps the value its constructor set.
     */
    public int remaining;
    /**
     * Held as Object and cast for each kind. For kind 13 and above it is the touch listener, whose
     * own target field holds the game.
     */
    public final Object target;

    @Override
    public final void onFinish() {
        // Used only by kind 7, where the condition loads the fetch task into it before stopping
        // it.
        AudioRecorder task;
        switch (kind) {
            case 0: {
                AbdcMain host = (AbdcMain) target;
                // Once the host has set stopped, the highlight is left as it is.
                if (host.stopped) {
                    return;
                }
                String text = host.wordEnView.getText().toString();
                // Setting the plain string back drops the colour and size spans that the ticks
                // added, so the word ends up without a highlight.
                host.wordEnView.setText(text);
                return;
            }

            case 1: {
                AbdcRecordDialog host = (AbdcRecordDialog) target;
                // A closing activity or a dismissed dialog skips the stop, and the recorder
                // reference is left unchanged.
                if (host.activity.isFinishing() || host.dismissed) {
                    return;
                }
                AudioRecorder task2 = host.recorder;
                if (task2 != null) {
                    // stop() may throw IllegalStateException. The exception is logged and the
                    // reference is still cleared below, so the dialog does not keep a recorder
                    // whose time is up.
                    try {
                        task2.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    host.recorder = null;
                    return;
                }
                return;
            }
            case 2: {
                SentencePlayDialog host = (SentencePlayDialog) target;
                if (host.activity.isFinishing()) {
                    return;
                }
                Dialog dialog = host.dialog;
                // A dialog with no window is treated as not shown, and its recorder is left alone.
                if (dialog == null || dialog.getWindow() == null) {
                    return;
                }
                AudioRecorder dialogRecorder = host.recorder;
                if (dialogRecorder != null) {
                    try {
                        dialogRecorder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    host.recorder = null;
                }
                return;
            }
            case 3: {
                exerType8 host = (exerType8) target;
                // Returns without touching anything if the exercise has stopped or no recorder
                // exists.
                if (host.activity.isFinishing() || host.stopped || host.recorder == null) {
                    return;
                }
                // The reference is cleared whether stop() returns or throws, so a later stop is
                // never tried on the same recorder.
                try {
                    host.recorder.stop();
                    host.recorder = null;
                    return;
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    host.recorder = null;
                    return;
                }
            }
            case 4: {
                patternFollow host = (patternFollow) target;
                if (host.activity.isFinishing() || host.stopped) {
                    return;
                }
                // The host's timer reference is cleared before the recorder check, so it is reset
                // even when no recording is running.
                host.countDownTimer = null;
                if (host.audioRecordTask != null) {
                    try {
                        host.audioRecordTask.stop();
                        host.audioRecordTask = null;
                        return;
                    } catch (IllegalStateException e22) {
                        e22.printStackTrace();
                        host.audioRecordTask = null;
                        return;
                    }
                }
                return;
            }
            case 5: {
                patternMain host = (patternMain) target;
                // Same stop-and-clear pattern as kind 3, applied to patternMain's recorder.
                if (host.activity.isFinishing() || host.stopped || host.recorder == null) {
                    return;
                }
                try {
                    host.recorder.stop();
                    host.recorder = null;
                    return;
                } catch (IllegalStateException e3) {
                    e3.printStackTrace();
                    host.recorder = null;
                    return;
                }
            }
            case 6: {
                songMain host = (songMain) target;
                if (host.activity.isFinishing() || host.stopped) {
                    return;
                }
                // As in kind 4, the timer reference is dropped first, and the recorder is then
                // stopped if one exists.
                host.countDownTimer = null;
                if (host.recorder != null) {
                    try {
                        host.recorder.stop();
                        host.recorder = null;
                        return;
                    } catch (IllegalStateException e4) {
                        e4.printStackTrace();
                        host.recorder = null;
                        return;
                    }
                }
                return;
            }
            case 7: {
                TextbookMain host = (TextbookMain) target;
                // The assignment inside the condition reads fetchTask only after the stopped and
                // finishing checks have passed.
                if (host.stopped || host.activity.isFinishing() || (task = host.fetchTask) == null) {
                    return;
                }
                try {
                    task.stop();
                    host.fetchTask = null;
                    return;
                } catch (IllegalStateException e5) {
                    e5.printStackTrace();
                    host.fetchTask = null;
                    return;
                }
            }
            case 8: {
                videoMain host = (videoMain) target;
                if (host.activity.isFinishing()) {
                    return;
                }
                // Unlike most kinds there is no stopped check here; only a finishing activity
                // skips the cleanup.
                host.countDownTimer = null;
                if (host.recorder == null) {
                    return;
                }
                try {
                    host.recorder.stop();
                    host.recorder = null;
                    return;
                } catch (IllegalStateException e6) {
                    e6.printStackTrace();
                    host.recorder = null;
                    return;
                }
            }
            case 9: {
                WordRead host = (WordRead) target;
                // The condition is inverted compared with the other kinds, but the effect is the
                // same: stop only while the screen is active and a recorder exists.
                if (!host.activity.isFinishing() && !host.stopped && host.recorder != null) {
                    try {
                        host.recorder.stop();
                        host.recorder = null;
                        return;
                    } catch (IllegalStateException e7) {
                        e7.printStackTrace();
                        host.recorder = null;
                        return;
                    }
                }
                return;
            }
            case 10: {
                hbWordMain host = (hbWordMain) target;
                // Same text restore as kind 0, applied to hbWordMain's wordText.
                if (host.stopped) {
                    return;
                }
                String text2 = host.wordText.getText().toString();
                host.wordText.setText(text2);
                return;
            }
            case 11: {
                hbWordRead host = (hbWordRead) target;
                if (host.activity.isFinishing() || host.stopped || host.recorder == null) {
                    return;
                }
                try {
                    host.recorder.stop();
                    host.recorder = null;
                    return;
                } catch (IllegalStateException e8) {
                    e8.printStackTrace();
                    host.recorder = null;
                    return;
                }
            }
            case 12: {
                rhymeMain host = (rhymeMain) target;
                if (host.stopped || host.activity.isFinishing()) {
                    return;
                }
                // The host's timer reference is cleared before the recorder check, so it is reset
                // even without a recording.
                host.countdownTimer = null;
                if (host.recordPlayer == null) {
                    return;
                }
                try {
                    host.recordPlayer.stop();
                    host.recordPlayer = null;
                    return;
                } catch (IllegalStateException e9) {
                    e9.printStackTrace();
                    host.recordPlayer = null;
                    return;
                }
            }
            case 13: {
                // Time is up. The game's stored time is set to 0, its stats are redrawn, and
                // finishGame is called with true.
                ColumnTouchListener host = (ColumnTouchListener) target;
                ((gameCross) host.target).elapsedMillis = 0L;
                ((gameCross) host.target).updateStats();
                ((gameCross) host.target).finishGame(true);
                return;
            }
            default: {
                ColumnTouchListener host = (ColumnTouchListener) target;
                ((gameLink) host.target).elapsedMillis = 0L;
                ((gameLink) host.target).updateStats();
                // gameLink offers finishGame as a static method that takes the game, while
                // gameCross uses an instance call.
                gameLink.finishGame((gameLink) host.target, true);
                return;
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Each branch rechecks the host's state, because ticks keep arriving until cancel() or
        // onFinish even after the host has moved on.
        switch (kind) {
            case 0: {
                AbdcMain host = (AbdcMain) target;
                String sourceText = host.wordEnView.getText().toString();
                // Building from toString() starts from text without the previous tick's spans, so
                // only one character is highlighted at a time.
                SpannableString spannableString = new SpannableString(sourceText);

                // Colours the one character at index remaining green and enlarges it to 1.2 times
                // its size. For example, with text "cat" the third tick has remaining 2, so "t" is
                // marked. Once remaining reaches the text length, no index matches and the word
                // shows plain.
                for (int i = 0; i < sourceText.length(); ++i) {
                    if (i == this.remaining) {
                        spannableString.setSpan(new ForegroundColorSpan(0xFF00FF00), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(1.2F), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                host.wordEnView.setText(spannableString);
                // Moves the highlight one character per tick, so the interval the caller gave sets
                // the reading pace.
                ++this.remaining;
                return;
            }
            case 1: {
                AbdcRecordDialog host = (AbdcRecordDialog) target;
                // The label is updated only while state is 1 and a recorder exists.
                if (host.activity.isFinishing() || host.dismissed || host.recorder == null || host.state != 1) {
                    return;
                }
                // Truncates to whole seconds. With millisInFuture 10000 the cap in remaining is
                // 10, and a tick with 7400 ms left shows 7.
                int sec = (int) (millisUntilFinished / 1000L);
                // Second counts below zero or above the starting count are not shown.
                if (sec < 0 || sec > this.remaining) {
                    return;
                }
                // The format string takes the second count, and Locale.CHINESE fixes how %d is
                // rendered.
                String label = String.format(Locale.CHINESE, "%d秒后结束", sec);
                host.recordText.setText(label);
                return;
            }
            case 2: {
                SentencePlayDialog host = (SentencePlayDialog) target;
                if (host.activity.isFinishing()) {
                    return;
                }
                Dialog dialog = host.dialog;
                // Same rules as kind 1, with the extra check that the dialog still has a window.
                if (dialog == null || dialog.getWindow() == null || host.recorder == null || host.state != 1) {
                    return;
                }
                int sec = (int) (millisUntilFinished / 1000L);
                if (sec < 0 || sec > this.remaining) {
                    return;
                }
                String label = String.format(Locale.CHINESE, "录音中，点击停止或%d秒后结束", sec);
                host.recordTextView.setText(label);
                return;
            }
            case 3: {
                exerType8 host = (exerType8) target;
                // Labels only while playCount is 1 and a recorder exists, using the same
                // one-second arithmetic as kind 1.
                if (host.activity.isFinishing() || host.stopped || host.recorder == null || host.playCount != 1) {
                    return;
                }
                int sec = (int) (millisUntilFinished / 1000L);
                if (sec < 0 || sec > this.remaining) {
                    return;
                }
                String label = String.format(Locale.CHINESE, "点击停止或%d秒后结束", sec);
                host.recordHint.setText(label);
                return;
            }
            case 4: {
                patternFollow host = (patternFollow) target;
                // While playState is 1, each tick draws progress. Any other state cancels this
                // timer and releases the recorder.
                if (host.playState == 1) {
                    if (host.activity.isFinishing()) {
                        return;
                    }
                    if (host.audioRecordTask == null) {
                        // With no recorder left there is nothing to track, so the timer cancels
                        // itself and clears the host's reference.
                        this.cancel();
                        host.countDownTimer = null;
                        return;
                    }
                    // Here remaining holds the full duration in ms, so the result is the time
                    // elapsed. With 5000 total and 3000 left, 2000 is passed to updateTimeText
                    // together with delayMillis.
                    int remain = (int) (this.remaining - millisUntilFinished);
                    if (remain > 0) {
                        host.updateTimeText(host.delayMillis, remain);
                        return;
                    }
                    return;
                } else {
                    // Leaving state 1 partway through calls release() rather than stop(), and
                    // after cancel() onFinish does not run.
                    this.cancel();
                    host.countDownTimer = null;
                    if (host.audioRecordTask != null) {
                        host.audioRecordTask.release();
                        host.audioRecordTask = null;
                        return;
                    }
                    return;
                }
            }
            case 5: {
                patternMain host = (patternMain) target;
                // Same guard and one-second label as kind 3, applied to patternMain.
                if (host.activity.isFinishing() || host.stopped || host.recorder == null || host.playCount != 1) {
                    return;
                }
                int sec = (int) (millisUntilFinished / 1000L);
                if (sec < 0 || sec > this.remaining) {
                    return;
                }
                String label = String.format(Locale.CHINESE, "%d秒后结束", sec);
                host.recordText.setText(label);
                return;
            }
            case 6: {
                songMain host = (songMain) target;
                // Same scheme as kind 4, using playMode, pauseDelay and updateProgressUi.
                if (host.playMode == 1) {
                    if (host.activity.isFinishing()) {
                        return;
                    }
                    if (host.recorder == null) {
                        this.cancel();
                        host.countDownTimer = null;
                        return;
                    }
                    int remain = (int) (this.remaining - millisUntilFinished);
                    if (remain > 0) {
                        host.updateProgressUi(host.pauseDelay, remain);
                        return;
                    }
                    return;
                } else {
                    this.cancel();
                    host.countDownTimer = null;
                    if (host.recorder != null) {
                        host.recorder.release();
                        host.recorder = null;
                        return;
                    }
                    return;
                }
            }
            case 7: {
                TextbookMain host = (TextbookMain) target;
                if (host.sectionFlag != 1 || host.activity.isFinishing() || host.fetchTask == null) {
                    return;
                }
                // Here remaining holds whole seconds, so multiplying by 1000 rebuilds the
                // duration, and subtracting the time left gives the elapsed ms. For example,
                // millisInFuture 90000 gives remaining 90; at 24877 left, remain is 65123, shown
                // as 1:05.123.
                int remain = (int) (this.remaining * 1000 - millisUntilFinished);
                // Progress at or beyond the seek bar's maximum is neither shown nor applied.
                if (remain > 0 && remain < host.audioSeekBar.getMax()) {
                    int totalSec = remain / 1000;
                    int min = totalSec / 60;
                    int sec = totalSec - min * 60;
                    int mills = remain % 1000;
                    String formatted = String.format(Locale.CHINESE, "%d:%02d.%03d", min, sec, mills);
                    host.progressText.setText(formatted);
                    host.audioSeekBar.setProgress(remain);
                    return;
                }
                return;
            }
            case 8: {
                videoMain host = (videoMain) target;

                // Same scheme as kind 4, using sentenceEndTime and updateSeekTime.
                if (host.playState == 1) {
                    if (host.activity.isFinishing()) {
                        return;
                    }
                    if (host.recorder == null) {
                        this.cancel();
                        host.countDownTimer = null;
                        return;
                    }
                    int remain = (int) (this.remaining - millisUntilFinished);
                    if (remain > 0) {
                        host.updateSeekTime(host.sentenceEndTime, remain);
                        return;
                    }
                    return;
                } else {
                    this.cancel();
                    host.countDownTimer = null;
                    if (host.recorder != null) {
                        host.recorder.release();
                        host.recorder = null;
                        return;
                    }
                    return;
                }
            }
            case 9: {
                WordRead host = (WordRead) target;
                // Same one-second label as kind 1, written to hintText.
                if (host.activity.isFinishing() || host.stopped || host.recorder == null || host.state != 1) {
                    return;
                }
                int sec = (int) (millisUntilFinished / 1000L);
                if (sec < 0 || sec > this.remaining) {
                    return;
                }
                String label = String.format(Locale.CHINESE, "%d秒后结束", sec);
                host.hintText.setText(label);
                return;
            }
            case 10: {
                hbWordMain host = (hbWordMain) target;

                // Same single-character highlight as kind 0, applied to hbWordMain's wordText.
                String sourceText = host.wordText.getText().toString();
                SpannableString spannableString = new SpannableString(sourceText);

                for (int i = 0; i < sourceText.length(); ++i) {
                    if (i == this.remaining) {
                        spannableString.setSpan(new ForegroundColorSpan(0xFF00FF00), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(1.2F), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                host.wordText.setText(spannableString);
                ++this.remaining;
                return;
            }
            case 11: {
                hbWordRead host = (hbWordRead) target;
                // Labels only while scoreIndex is 1 and a recorder exists.
                if (host.activity.isFinishing() || host.stopped || host.recorder == null || host.scoreIndex != 1) {
                    return;
                }
                int sec = (int) (millisUntilFinished / 1000L);
                if (sec < 0 || sec > this.remaining) {
                    return;
                }
                String label = String.format(Locale.CHINESE, "%d秒后结束", sec);
                host.recordText.setText(label);
                return;
            }
            case 12: {
                rhymeMain host = (rhymeMain) target;
                // Same scheme as kind 4, using playMode, waitDelay, updateSeekBar and
                // recordPlayer.
                if (host.playMode == 1) {
                    if (host.activity.isFinishing()) {
                        return;
                    }
                    if (host.recordPlayer == null) {
                        this.cancel();
                        host.countdownTimer = null;
                        return;
                    }
                    int remain = (int) (this.remaining - millisUntilFinished);
                    if (remain > 0) {
                        host.updateSeekBar(host.waitDelay, remain);
                        return;
                    }
                    return;
                } else {
                    this.cancel();
                    host.countdownTimer = null;
                    if (host.recordPlayer != null) {
                        host.recordPlayer.release();
                        host.recordPlayer = null;
                        return;
                    }
                    return;
                }
            }
            case 13: {
                ColumnTouchListener host = (ColumnTouchListener) target;
                // While the game's activity is open, stores the time left on the game and redraws
                // its stats.
                if (!((gameCross) host.target).activity.isFinishing()) {
                    ((gameCross) host.target).elapsedMillis = millisUntilFinished;
                    // A reading that is not positive, or that is above the cap in remaining, is
                    // stored as 0. For example, with a cap of 60000 a tick at 59923 is kept.
                    if (millisUntilFinished <= 0L || millisUntilFinished > this.remaining) {
                        ((gameCross) host.target).elapsedMillis = 0L;
                    }

                    ((gameCross) host.target).updateStats();
                    return;
                }
                return;
            }
            default: {
                ColumnTouchListener host = (ColumnTouchListener) target;
                // Same clamp and redraw as kind 13, applied to gameLink.
                if (!((gameLink) host.target).activity.isFinishing()) {
                    ((gameLink) host.target).elapsedMillis = millisUntilFinished;
                    if (millisUntilFinished <= 0L || millisUntilFinished > this.remaining) {
                        ((gameLink) host.target).elapsedMillis = 0L;
                    }
                    ((gameLink) host.target).updateStats();
                }
            }
        }
    }

    /**
     * Ticks every 27 ms for smooth progress, and remaining keeps the whole duration in ms. The
     * (int) cast keeps only the low 32 bits, so the duration must fit in an int.
     */
    public CountdownTimer(rhymeMain host, long millisInFuture) {
        super(millisInFuture, 27L);
        kind = 12;
        this.target = host;
        this.remaining = (int) millisInFuture;
    }
    public CountdownTimer(videoMain host, long millisInFuture) {
        super(millisInFuture, 27L);
        kind = 8;
        this.target = host;
        this.remaining = (int) millisInFuture;
    }
    /**
     * Ticks once per second, and remaining holds whole seconds as the upper bound for the
     * countdown label.
     */
    public CountdownTimer(hbWordRead host, long millisInFuture) {
        super(millisInFuture, 1000L);
        kind = 11;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
    public CountdownTimer(patternFollow host, long millisInFuture) {
        super(millisInFuture, 27L);
        kind = 4;
        this.target = host;
        this.remaining = (int) millisInFuture;
    }

    /**
     * The caller chooses the kind and the interval. remaining starts at 0, which is the first
     * character index used by kinds 0 and 10.
     */
    public CountdownTimer(BaseMainFragment host, long millisInFuture, long interval, int kindVal) {
        super(millisInFuture, interval);
        kind = kindVal;
        this.target = host;
        this.remaining = 0;
    }
    /**
     * Ticks every 77 ms, and deltaIndex becomes the millisecond cap that onTick checks for kind 13
     * and above.
     */
    public CountdownTimer(View.OnTouchListener host, long millisInFuture, int deltaIndex, int kindVal) {
        super(millisInFuture, 77L);
        kind = kindVal;
        this.target = host;
        this.remaining = deltaIndex;
    }
    /**
     * One-second ticks with a whole-second cap, as for the other label kinds.
     */
    public CountdownTimer(SentencePlayDialog host, long millisInFuture) {
        super(millisInFuture, 1000L);
        kind = 2;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
    /**
     * Same 27 ms progress setup as the rhymeMain constructor.
     */
    public CountdownTimer(songMain host, long millisInFuture) {
        super(millisInFuture, 27L);
        kind = 6;
        this.target = host;
        this.remaining = (int) millisInFuture;
    }
    public CountdownTimer(AbdcRecordDialog host, long millisInFuture) {
        super(millisInFuture, 1000L);
        kind = 1;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
    public CountdownTimer(WordRead host, long millisInFuture) {
        super(millisInFuture, 1000L);
        kind = 9;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
    public CountdownTimer(patternMain host, long millisInFuture) {
        super(millisInFuture, 1000L);
        kind = 5;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
    /**
     * Ticks every 27 ms but stores remaining in whole seconds, dropping any sub-second part;
     * onTick multiplies it back by 1000.
     */
    public CountdownTimer(TextbookMain host, long millisInFuture) {
        super(millisInFuture, 27L);
        kind = 7;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
    /**
     * One-second ticks with a whole-second cap for the recording hint.
     */
    public CountdownTimer(exerType8 host, long millisInFuture) {
        super(millisInFuture, 1000L);
        kind = 3;
        this.target = host;
        this.remaining = (int) (millisInFuture / 1000L);
    }
}
