/*
 * Runs timed UI steps for many screens through one CountDownTimer subclass: the int kind fixed at
 * construction picks the branch that onTick and onFinish run, and arg holds the screen, holder or
 * view object that branch casts and changes. Each constructor fixes the duration and tick spacing
 * for its use. Most kinds act only when the countdown ends, for example by setting a hint label's
 * text, stopping a recorder or starting a payment query. A few use ticks to show playback
 * position, a seconds countdown, elapsed play time or staged star animation. The textbook and
 * dictation branches chain playback: at the end they pick the next sentence or item and start a
 * new timer or a delayed task, reading and writing that screen's public fields directly.
 */
package com.cysaren.cz.columns.readrecord;

import app.listeners.AppUtils;
import app.listeners.BeforeMainDialog;
import app.data.ReaderState;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.transition.DialogShowerTask;

import com.cysaren.cz.R;
import com.cysaren.cz.aliapi.Alipayresult;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.columns.exercise.exerType1;
import com.cysaren.cz.columns.exercise.exerType11;
import com.cysaren.cz.columns.exercise.exerType14;
import com.cysaren.cz.columns.exercise.exerType2;
import com.cysaren.cz.columns.exercise.exerType3;
import com.cysaren.cz.columns.exercise.exerType4;
import com.cysaren.cz.columns.exercise.exerType7;
import com.cysaren.cz.columns.exercise.exerType9;
import com.cysaren.cz.columns.ganhuo.GanhuoHolder;
import com.cysaren.cz.columns.games.gameCross;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.dorralin.hbGameLink;
import com.cysaren.cz.columns.dorralin.hbWordWrite;
import com.cysaren.cz.columns.listening.listeningMain;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.columns.textbook.ScrollToTopRunnable;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import com.cysaren.reader.columns.tingxie.PlaybackDelayTask;
import com.cysaren.cz.columns.word.WordExercise1;
import com.cysaren.cz.columns.word.WordExercise2;
import com.cysaren.cz.columns.word.WordFinish;
import com.cysaren.cz.columns.word.WordWrite;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 通用倒计时器，kind 标识持有对象的类型：
 * 0=AbdcHolder, 1=exerType1, 2=exerType11, 3=exerType14, 4=exerType2, 5=exerType3, 6=exerType4, 7=exerType7,
 * 8=exerType9, 9=GanhuoHolder, 10=TextbookMain, 11=DtTextOnline, 12=DtTextPaper, 13=DtWordOnline, 14=DtWordPaper,
 * 15=WordExercise1, 16=WordExercise2, 17=WordFinish, 18=WordWrite, 19=DialogShowerTask, 20=ColumnTouchListener&hbGameLink,
 * 21=DorralinAudioAdapter, 22=hbWordWrite, 23=listeningMain, 24=Alipayresult, 25=ColumnTouchListener&gameCross,
 * 26=ColumnTouchListener&gameLink, 其他=PhoneticFollow
 */
public final class ExerciseTimer extends android.os.CountDownTimer {
    /**
     * Selects the branch in both callbacks. Values 0 to 26 have their own cases. Any other value,
     * negatives included, does nothing on tick and runs the PhoneticFollow branch on finish.
     * Because the field is final, one instance serves one kind for its whole life.
     */
    public final int kind;
    /**
     * Branches cast this to the class that matches kind, so a mismatched pair throws
     * ClassCastException on the first tick or at finish. Kinds 20, 25 and 26 expect a
     * ColumnTouchListener whose target field holds the game object.
     */
    public final Object arg;

    /**
     * 3 秒倒计时
     */
    public ExerciseTimer(int kind, Object arg) {
        // Duration and tick spacing are both 3000 ms, so onTick adds nothing useful and the work
        // for these kinds happens in onFinish, about three seconds after start().
        super(3000L, 3000L);
        this.kind = kind;
        this.arg = arg;
    }

    /**
     * 24 小时计时，每 77ms 回调一次
     */
    public ExerciseTimer(View.OnTouchListener listener, int kind) {
        // 86400000 ms is 24 hours, long enough to act as an open-ended stopwatch. Each 77 ms tick
        // lets kinds 20, 25 and 26 rebuild elapsed time as 86400000 minus the remaining time.
        super(86400000L, 77L);
        this.kind = kind;
        this.arg = listener;
    }

    /**
     * 每 17ms 回调一次
     */
    public ExerciseTimer(BaseMainFragment fragment, long millisInFuture, int kind) {
        // Overload choice follows the static type of the argument. A BaseMainFragment selects this 17
        // ms tick, while any other reference type falls through to the 1000 ms constructor below.
        super(millisInFuture, 17L);
        this.kind = kind;
        this.arg = fragment;
    }

    /**
     * 每秒回调一次
     */
    public ExerciseTimer(Object arg, long millisInFuture, int kind) {
        // The caller chooses the duration, and ticks come once per second. The Object parameter
        // type makes this the fallback for any argument that does not statically match a more
        // specific constructor.
        super(millisInFuture, 1000L);
        this.kind = kind;
        this.arg = arg;
    }

    public ExerciseTimer(Alipayresult alipayresult) {
        // 5000 ms with 1000 ms ticks gives a five-second countdown label. The tick text uses
        // truncating division, so 4999 ms left shows 4.
        super(5000L, 1000L);
        this.kind = 24;
        this.arg = alipayresult;
    }

    public ExerciseTimer(WordFinish finish) {
        // 4200 ms at 800 ms spacing leaves room for roughly five ticks, one per star group stepped
        // in onTick_WordFinish. onFinish then shows every group in its final state.
        super(4200L, 800L);
        this.kind = 17;
        this.arg = finish;
    }

    @Override
    public final void onTick(long remainingTime) {

        // Only kinds 10 to 14, 17, 19, 20 and 23 to 26 call a tick handler. Kinds 21 and 22 break
        // out with no work, and the default case does nothing, so the PhoneticFollow path acts
        // only in onFinish.
        switch (kind) {
            // ---------- AbdcHolder ----------
            case 0:
                return;

            // ---------- exerType1 ----------
            case 1:
                return;

            // ---------- exerType11 ----------
            case 2:
                return;

            // ---------- exerType14 ----------
            case 3:
                return;

            // ---------- exerType2 ----------
            case 4:
                return;

            // ---------- exerType3 ----------
            case 5:
                return;

            // ---------- exerType4 ----------
            case 6:
                return;

            // ---------- exerType7 ----------
            case 7:
                return;

            // ---------- exerType9 ----------
            case 8:
                return;

            // ---------- GanhuoHolder ----------
            case 9:
                return;

            // ---------- TextbookMain ----------
            case 10:
                onTick_TextbookMain(remainingTime);
                return;

            // ---------- DtTextOnline ----------
            case 11:
                onTick_DtTextOnline(remainingTime);
                return;

            // ---------- DtTextPaper ----------
            case 12:
                onTick_DtTextPaper(remainingTime);
                return;

            // ---------- DtWordOnline ----------
            case 13:
                onTick_DtWordOnline(remainingTime);
                return;

            // ---------- DtWordPaper ----------
            case 14:
                onTick_DtWordPaper(remainingTime);
                return;

            // ---------- WordExercise1 ----------
            case 15:
                return;

            // ---------- WordExercise2 ----------
            case 16:
                return;

            // ---------- WordFinish ----------
            case 17:
                onTick_WordFinish(remainingTime);
                return;

            // ---------- WordWrite ----------
            case 18:
                return;

            // ---------- DialogShowerTask 确定按钮 ----------
            case 19:
                // Rewrites the dialog button label once per tick with the whole seconds left.
                onTick_ConfirmButton(remainingTime);
                return;

            // ---------- ColumnTouchListener & hbGameLink ----------
            case 20:
                onTick_ColumnTouchListener_hbGameLink(remainingTime);
                return;

            // ---------- DorralinAudioAdapter ----------
            case 21:
            // ---------- hbWordWrite ----------
            case 22:
                break;

            // ---------- listeningMain ----------
            case 23:
                onTick_listeningMain(remainingTime);
                break;

            // ---------- Alipayresult ----------
            case 24:
                onTick_Alipayresult(remainingTime);
                return;

            // ---------- ColumnTouchListener & gameCross ----------
            case 25:
                onTick_ColumnTouchListener_gameCross(remainingTime);
                return;

            // ---------- ColumnTouchListener & gameLink ----------
            case 26:
                onTick_ColumnTouchListener_gameLink(remainingTime);
                return;

            default:
                return;
        }
    }

    @Override
    public final void onFinish() {

        // Kinds 20, 25 and 26 drive the 24-hour stopwatch and do nothing when it ends. Kinds 0 to
        // 24 each call their own finish handler. Any value outside 0 to 26 reaches default and is
        // treated as PhoneticFollow, so a wrong kind there surfaces as a ClassCastException.
        switch (kind) {
            case 0:
                onFinish_AbdcHolder();
                return;
            case 1:
                onFinish_exerType1();
                return;
            case 2:
                onFinish_exerType11();
                return;
            case 3:
                onFinish_exerType14();
                return;
            case 4:
                onFinish_exerType2();
                return;
            case 5:
                onFinish_exerType3();
                return;
            case 6:
                onFinish_exerType4();
                return;
            case 7:
                onFinish_exerType7();
                return;
            case 8:
                onFinish_exerType9();
                return;
            case 9:
                onFinish_GanhuoHolder();
                return;
            case 10:
                onFinish_TextbookMain();
                return;
            case 11:
                onFinish_DtTextOnline();
                return;
            case 12:
                onFinish_DtTextPaper();
                return;
            case 13:
                onFinish_DtWordOnline();
                return;
            case 14:
                onFinish_DtWordPaper();
                return;
            case 15:
                onFinish_WordExercise1();
                return;
            case 16:
                onFinish_WordExercise2();
                return;
            case 17:
                onFinish_WordFinish();
                return;
            case 18:
                onFinish_WordWrite();
                return;
            case 19:
                onFinish_ConfirmButton();
                return;
            case 20:
                return;
            case 21:
                onFinish_DorralinAudioAdapter();
                return;
            case 22:
                onFinish_hbWordWrite();
                return;
            case 23:
                onFinish_listeningMain();
                return;
            case 24:
                onFinish_Alipayresult();
                return;
            case 25:
            case 26:
                break;
            default:
                onFinish_PhoneticFollow();
                break;
        }
    }

    // ---- 以下为各 case 的逻辑方法 ----

    // ---------- onTick_AbdcHolder ----------
    private void onTick_AbdcHolder(long remainingTime) {
    }

    // ---------- onFinish_AbdcHolder ----------
    private void onFinish_AbdcHolder() {

        // A null peekView is skipped silently, so the label change only happens when the holder
        // still has its view.
        TextView _peekView = ((AbdcHolder) arg).peekView;
        if (_peekView != null) {
            _peekView.setText("点此偷看");
        }
    }

    // ---------- onTick_exerType1 ----------
    private void onTick_exerType1(long remainingTime) {
    }

    // ---------- onFinish_exerType1 ----------
    private void onFinish_exerType1() {

        exerType1 type = (exerType1) arg;
        // Skips the label change when the exercise's stopped flag is set or getActivity() returns
        // null, so no text is written after the screen has gone away.
        if (!type.stopped && type.getActivity() != null) {
            TextView _tipsView = type.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击提示");
            }
        }
    }

    // ---------- onTick_exerType11 ----------
    private void onTick_exerType11(long remainingTime) {
    }

    // ---------- onFinish_exerType11 ----------
    private void onFinish_exerType11() {

        // Same stopped and activity guard as exerType1. This exercise gets the 点击偷看 label instead
        // of 点击提示.
        exerType11 type = (exerType11) arg;
        if (!type.stopped && type.getActivity() != null) {
            TextView _tipsView = type.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击偷看");
            }
        }
    }

    // ---------- onTick_exerType14 ----------
    private void onTick_exerType14(long remainingTime) {
    }

    // ---------- onFinish_exerType14 ----------
    private void onFinish_exerType14() {

        // Same guard and label as the exerType11 branch, applied to exerType14's tipsView.
        exerType14 type = (exerType14) arg;
        if (!type.stopped && type.getActivity() != null) {
            TextView _tipsView = type.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击偷看");
            }
        }
    }

    // ---------- onTick_exerType2 ----------
    private void onTick_exerType2(long remainingTime) {
    }

    // ---------- onFinish_exerType2 ----------
    private void onFinish_exerType2() {

        // tipsView is dereferenced without a null check, so it must be set whenever this timer can
        // reach onFinish.
        exerType2 type = (exerType2) arg;
        if (!type.stopped && type.getActivity() != null) {
            type.tipsView.setText("点击提示");
        }
    }

    // ---------- onTick_exerType3 ----------
    private void onTick_exerType3(long remainingTime) {
    }

    // ---------- onFinish_exerType3 ----------
    private void onFinish_exerType3() {

        // Same stopped, activity and null-label guards as exerType1, with the same hint text.
        exerType3 type = (exerType3) arg;
        if (!type.stopped && type.getActivity() != null) {
            TextView _tipsView = type.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击提示");
            }
        }
    }

    // ---------- onTick_exerType4 ----------
    private void onTick_exerType4(long remainingTime) {
    }

    // ---------- onFinish_exerType4 ----------
    private void onFinish_exerType4() {

        // Same guard pattern as exerType3, applied to exerType4.
        exerType4 type = (exerType4) arg;
        if (!type.stopped && type.getActivity() != null) {
            TextView _tipsView = type.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击提示");
            }
        }
    }

    // ---------- onTick_exerType7 ----------
    private void onTick_exerType7(long remainingTime) {
    }

    // ---------- onFinish_exerType7 ----------
    private void onFinish_exerType7() {

        // Same guard pattern as exerType3, applied to exerType7.
        exerType7 type = (exerType7) arg;
        if (!type.stopped && type.getActivity() != null) {
            TextView _tipsView = type.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击提示");
            }
        }
    }

    // ---------- onTick_exerType9 ----------
    private void onTick_exerType9(long remainingTime) {
    }

    // ---------- onFinish_exerType9 ----------
    private void onFinish_exerType9() {

        // Same guard pattern, but on exerType9's label field tvTips.
        exerType9 type = (exerType9) arg;
        if (!type.stopped && type.getActivity() != null) {
            TextView tvTips = type.tvTips;
            if (tvTips != null) {
                tvTips.setText("点击提示");
            }
        }
    }

    // ---------- onTick_GanhuoHolder ----------
    private void onTick_GanhuoHolder(long remainingTime) {
    }

    // ---------- onFinish_GanhuoHolder ----------
    private void onFinish_GanhuoHolder() {

        GanhuoHolder holder = (GanhuoHolder) arg;
        // Both hintGroup and hintText must be non-null before the hint text is set. There is no
        // stopped or activity check for this holder.
        if (holder.hintGroup != null && holder.hintText != null) {
            holder.hintText.setText("点击提示");
        }
    }

    // ---------- onTick_TextbookMain ----------
    private void onTick_TextbookMain(long remainingTime) {
        // Runs every tick to show playback position within the current sentence. It returns early
        // while the activity is finishing, or once mediaPlayer or playTimer has been cleared, so a
        // timer already replaced or dropped stops touching views.
        TextbookMain main = (TextbookMain) arg;
        if (main.activity.isFinishing()) return;
        MediaPlayer audioPlayer = main.mediaPlayer;
        if (audioPlayer == null || main.playTimer == null) return;

        // Position is measured from startMs, the player position at which the current sentence
        // began. Example: player at 83432 ms and startMs 8000 gives playedMs 75432.
        int playedMs = audioPlayer.getCurrentPosition() - main.startMs;
        // Continuing the example, 75432 gives minutes 1, seconds 75 minus 60 = 15 and millis 432.
        int minutes = playedMs / 1000 / 60;
        int seconds = playedMs / 1000 - minutes * 60;
        int millis = playedMs % 1000;
        // The %02d and %03d padding keeps the width fixed, so the example prints 1:15.432.
        String time = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, millis);
        //正在播放
        main.progressText.setText(time);
        // The seek bar's max is set to the sentence length (remainingMs) when the sentence starts,
        // so playedMs fills it from 0 to full.
        main.audioSeekBar.setProgress(playedMs);
    }

    // ---------- onFinish_TextbookMain ----------
    private void onFinish_TextbookMain() {
        // Does nothing when the screen is stopped or finishing, or when the player or playTimer
        // has already been cleared. A null playTimer therefore means this finish was already
        // handled.
        TextbookMain main = (TextbookMain) arg;
        if (main.stopped || main.activity.isFinishing() || main.mediaPlayer == null || main.playTimer == null) {
            return;
        }
        // The pronunciation button's tag must hold a Boolean. A null tag throws
        // NullPointerException when it is unboxed.
        boolean isPlaying = (Boolean) main.pronunButton.getTag();

        // 不再连续播放下一句时停止播放并把进度拉满
        if (isPlaying || !main.sentencePlaying || !main.readTextContinue || main.sectionFlag != 0
                || main.currentIndex + 1 >= main.sentences.size()) {
            // Runs when the pronunciation button's tag is true, continuous reading is off, no
            // sentence is playing, sectionFlag is not 0, or there is no next sentence. The text is
            // set to the end time and the bar to remainingMs, its max, so the display reads as
            // complete.
            main.stopPlayback();
            main.progressText.setText(main.endTimeText.getText());
            main.audioSeekBar.setProgress(main.remainingMs);
        }

        // The true-tag path only restores recording state. Automatic advance to the next sentence
        // happens only in the else-if below.
        if (isPlaying) {
            // sectionFlag 3 with recording re-enables recording. The play-recording icon is
            // enabled only when a non-empty .wav file built from audioBaseDir, userId and
            // sentenceId exists. sectionFlag goes back to 0 only in this branch.
            if (main.sectionFlag == 3) {
                // autoNext is set whenever sectionFlag is 3, even if recording is off. sectionFlag
                // is reset only when recording is on.
                main.autoNext = true;
                if (main.recording) {
                    main.recordIcon.setImageLevel(1);//录音图标改成可用
                    String fileName = AppUtils.appendIntAndString(new StringBuilder()
                            .append(main.audioBaseDir).append(MainApp.settings.userId).append("_"),
                            main.sentenceId, ".wav");
                    File file = new File(fileName);
                    if (file.exists() && file.isFile() && file.length() > 0L) {
                        main.playRecordIcon.setImageLevel(1);
                    } else {
                        main.playRecordIcon.setImageLevel(0);
                    }
                    main.sectionFlag = 0;
                }
            }
        } else if (main.sentencePlaying && main.readTextContinue && main.sectionFlag == 0) {
            // A next sentence exists, so continuous playback moves on. Otherwise the else branch
            // applies loopMode at the end of the list.
            if (main.currentIndex + 1 < main.sentences.size()) {
                // 播放下一句
                CountDownTimer playTimer = main.playTimer;
                // The old timer is cancelled and cleared before anything else, so its remaining
                // callbacks do not overlap the next sentence's timer.
                if (playTimer != null) {
                    playTimer.cancel();
                    main.playTimer = null;
                }
                // 恢复上一句状态
                int prevIndex = main.currentIndex;
                // The previous sentence's free flag is cleared here, and 573 sets it on the new
                // sentence, so this path leaves at most one sentence in the list with free set.
                if (prevIndex >= 0 && prevIndex < main.sentences.size()) {
                    app.data.BookDetail prevSentence = (app.data.BookDetail) main.sentences.get(main.currentIndex);
                    if (prevSentence != null && prevSentence.free) {
                        prevSentence.free = false;
                        main.adapter.notifyDataSetChanged();
                    }
                }
                // Scrolls the next sentence into view, offset from the top by 30% of
                // MainApp.sessionCount, truncated to int.
                main.sentenceList.setSelectionFromTop(main.currentIndex + 1, (int) (MainApp.sessionCount * 0.3));

                int lastIndex = main.currentIndex;
                int pos = lastIndex + 1;
                // currentIndex may be -1 when nothing is selected yet, which makes pos 0.
                if (pos >= 0) {
                    if (pos >= main.sentences.size()) {
                        main.adapter.notifyDataSetInvalidated();
                    } else {
                        // 设置选中位置
                        main.adapter.selectedPosition = pos;
                        app.data.BookDetail clickSentence = (app.data.BookDetail) main.sentences.get(pos);
                        if (clickSentence != null) {
                            // If the resolved audio file does not exist, nothing more is done.
                            // playTimer has already been cleared, so continuous playback stops at
                            // this sentence.
                            String audioFileName = main.resolveAudioPath(clickSentence);
                            if (AppUtils.fileExists(audioFileName)) {
                                // 更新变量状态
                                main.currentPlayView = null;
                                main.currentIndex = pos;
                                clickSentence.free = true;
                                main.sentencePlaying = true;
                                // When the next sentence uses the audio file already loaded,
                                // playback continues from the player's current position with no
                                // reload. Only the end point and the timer are recomputed.
                                if (audioFileName.equals(main.currentAudioPath)) {
                                    // 同一音频文件：只调整进度，不重新加载音频
                                    int pitchMs = 0;
                                    // lastIndex + 2 is the sentence after the one starting now.
                                    // Its rating, in seconds, marks where the new sentence ends,
                                    // but only if it uses the same audio file.
                                    if (lastIndex + 2 < main.sentences.size()) {
                                        app.data.BookDetail nextDetail = (app.data.BookDetail) main.sentences.get(lastIndex + 2);
                                        if (main.resolveAudioPath(nextDetail).equals(main.currentAudioPath)) {
                                            pitchMs = (int) (nextDetail.rating * 1000.0);
                                        }
                                    }
                                    // Fallback order for the end: the sentence's own price in
                                    // seconds if above 0.001, otherwise the whole file duration.
                                    // Example: next rating 12.5 gives pitchMs 12500.
                                    if (pitchMs <= 0) {
                                        pitchMs = clickSentence.price > 0.001 ? (int) (clickSentence.price * 1000.0) : main.mediaPlayer.getDuration();
                                    }

                                    main.startMs = main.mediaPlayer.getCurrentPosition();
                                    // Continuing the example, a player position of 8200 ms gives
                                    // remainingMs 4300, shown below as 0:04.300.
                                    main.remainingMs = pitchMs - main.startMs;
                                    main.startTimeText.setText("0:00.000");
                                    main.progressText.setText("0:00.000");

                                    int minutes = main.remainingMs / 1000 / 60;
                                    int seconds = main.remainingMs / 1000 - minutes * 60;
                                    int milliseconds = main.remainingMs % 1000;
                                    String displayTime = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, milliseconds);
                                    main.endTimeText.setText(displayTime);
                                    //更新进度条
                                    main.audioSeekBar.setMax(main.remainingMs);
                                    main.audioSeekBar.setProgress(0);
                                    long durationMs = main.remainingMs;
                                    // PlaybackParams needs API 23 (M). On older devices, speed is
                                    // left unchanged and the timer below still scales by
                                    // textSpeed.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        float playbackSpeed = main.mediaPlayer.getPlaybackParams().getSpeed();
                                        // textSpeed is in tenths, so 8 means 0.8x. The 0.01
                                        // tolerance avoids resetting params that already match.
                                        if (Math.abs(playbackSpeed - main.textSpeed / 10.0F) > 0.01) {
                                            MediaPlayer player = main.mediaPlayer;
                                            player.setPlaybackParams(player.getPlaybackParams().setSpeed(main.textSpeed / 10.0F));
                                        }
                                    }

                                    // Both timers are cancelled and cleared before the new one is
                                    // created, so only one playTimer is live for this screen.
                                    CountDownTimer oldTimer = main.playTimer;
                                    if (oldTimer != null) {
                                        oldTimer.cancel();
                                        main.playTimer = null;
                                    }
                                    CountDownTimer secondTimer = main.secondTimer;
                                    if (secondTimer != null) {
                                        secondTimer.cancel();
                                        main.secondTimer = null;
                                    }

                                    // The timer length is the sentence length adjusted for speed,
                                    // durationMs * 10 / textSpeed. Example: 4300 ms at textSpeed 8
                                    // gives 5375 ms. textSpeed must not be 0, or the long division
                                    // throws ArithmeticException.
                                    main.playTimer = new ExerciseTimer(main, durationMs * 10L / main.textSpeed, 10);

                                    main.playTimer.start();
                                } else {
                                    // 停止当前音频播放
                                    MediaPlayer player = main.mediaPlayer;
                                    // When the next sentence uses a different file, the current
                                    // playback is paused and the UI is set to a finished state
                                    // before the new file is loaded.
                                    if (player != null && player.isPlaying()) {
                                        main.mediaPlayer.pause();
                                    }
                                    // 重置按钮
                                    main.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    // 重置进度条
                                    main.progressText.setText(main.endTimeText.getText());
                                    main.audioSeekBar.setProgress(main.remainingMs);
                                    // 处理新音频播放
                                    main.mediaPlayer.reset();
                                    try {
                                        // currentAudioPath is recorded before loading and cleared
                                        // again on failure, so the same-file check at 575 never
                                        // matches a file that failed to prepare.
                                        main.currentAudioPath = audioFileName;
                                        main.mediaPlayer.setDataSource(audioFileName);
                                        // prepare() is synchronous and loads the file on the
                                        // calling thread. An IOException is logged, and the
                                        // seek and start below are skipped.
                                        main.mediaPlayer.prepare();
                                    } catch (IOException ignored) {
                                        ignored.printStackTrace();
                                        main.currentAudioPath = null;
                                        main.stopPlayback();
                                        return;
                                    }

                                    // rating is used as the sentence start in seconds. Example:
                                    // 3.25 seeks to 3250 ms.
                                    main.mediaPlayer.seekTo((int) (clickSentence.rating * 1000.0));

                                    // Starting playback and the next timer is left to
                                    // startPlayback, which receives whatever setupTimeDisplay
                                    // builds from the start and end seconds.
                                    main.startPlayback(main.setupTimeDisplay(clickSentence.rating, clickSentence.price));
                                }
                            }
                        }
                    }
                }
                // The list is always invalidated once advancing is done, even when the audio file
                // was missing and nothing started.
                main.adapter.notifyDataSetInvalidated();
            } else {
                // 已到最后一句，按播放模式处理
                int playMode = main.loopMode;
                BookInfo.UnitInfo info = main.unitInfo;
                // loopMode 1 repeats the current unit. loopMode 2 moves on through units. Any
                // other value restarts from sentence 0 of the current list.
                if (playMode == 1) {
                    // A visible sectionTitle serves as the marker that the list holds only one
                    // section of the unit. In that case the next set of sentences is loaded and a
                    // scroll is posted after 500 ms.
                    if (main.sectionTitle.getVisibility() == View.VISIBLE) {
                        TextbookMain.loadNextSentences(main);
                        new Handler(Looper.getMainLooper()).postDelayed(new ScrollToTopRunnable(this, 0), 500L);
                    } else {
                        // A list shorter than the unit's full text list is reloaded with just the
                        // unit's first section before playback restarts.
                        if (main.sentences.size() < info.m_textlist.size()) {
                            // 只加载第一段的句子
                            main.sentences.clear();
                            main.sentences.trimToSize();
                            String sectionTitle = "";
                            int sectionIndex = -1;
                            for (int index = 0; index < info.m_textlist.size(); index++) {
                                // Display flags are applied before the section check, so the first
                                // detail of the second section also gets them, even though it is
                                // not added.
                                app.data.BookDetail detail = info.m_textlist.get(index);
                                detail.hidden = main.showTextDetail;
                                detail.level = main.showTextMode;
                                // The first detail's size value identifies the section. Scanning
                                // stops at the first detail whose size differs. Example: sizes 1,
                                // 1, 2 add two details.
                                if (sectionIndex == -1) {
                                    sectionIndex = detail.size;
                                    sectionTitle = detail.keyword;
                                }
                                if (detail.size != sectionIndex) {
                                    break;
                                }
                                main.sentences.add(detail);
                            }
                            main.sectionTitle.setText(sectionTitle);
                            main.sectionTitle.setVisibility(View.VISIBLE);
                            main.titleView.setVisibility(View.INVISIBLE);
                            main.sectionTitle.setVisibility(View.VISIBLE);
                            // Indices are reset to -1 so nothing is selected. The method returns
                            // without starting playback, and the delayed ScrollToTopRunnable runs
                            // 500 ms later.
                            main.currentIndex = -1;
                            main.sentenceId = -1;
                            main.currentPlayView = null;
                            main.adapter.notifyDataSetChanged();
                            new Handler(Looper.getMainLooper()).postDelayed(new ScrollToTopRunnable(this, 1), 500L);
                            return;
                        }
                        // The whole unit is already shown, so the current timer is cleared and
                        // playback restarts from sentence 0.
                        CountDownTimer playTimer = main.playTimer;
                        if (playTimer != null) {
                            playTimer.cancel();
                            main.playTimer = null;
                        }
                        int prevIndex = main.currentIndex;
                        if (prevIndex >= 0 && prevIndex < main.sentences.size()) {
                            app.data.BookDetail prevSentence = (app.data.BookDetail) main.sentences.get(main.currentIndex);
                            if (prevSentence != null && prevSentence.free) {
                                prevSentence.free = false;
                                main.adapter.notifyDataSetChanged();
                            }
                        }
                        main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.3));
                        // The same reset and restart steps as the default mode below, reached here
                        // for loopMode 1 with a full unit list.
                        TextbookMain.playSentence(main, 0);
                        main.adapter.notifyDataSetInvalidated();
                    }
                } else if (playMode == 2) {
                    if (main.sectionTitle.getVisibility() == View.VISIBLE) {
                        if (main.sectionTitle.getVisibility() == View.VISIBLE) {
                            // Same step as mode 1 when a single section is shown: load the next
                            // sentences and post the scroll after 500 ms.
                            TextbookMain.loadNextSentences(main);
                            new Handler(Looper.getMainLooper()).postDelayed(new ScrollToTopRunnable(this, 2), 500L);
                        }
                    } else {
                        // 切换到下一单元，最后一单元之后回到第一单元
                        int unitIndex = 0;
                        // Wraps to unit 0 after the last one. Example: with 5 units and _index 4,
                        // nextUnit is 5, which is out of range, so unit 0 is chosen.
                        int nextUnit = info._index + 1;
                        if (nextUnit < MainApp.adManager.unitList.size()) {
                            unitIndex = nextUnit;
                        }
                        BookInfo.UnitInfo nextInfo = (BookInfo.UnitInfo) MainApp.adManager.unitList.get(unitIndex);
                        if (nextInfo != null) {
                            // A unit with userType 0 or below opens BeforeMainDialog instead of
                            // navigating.
                            if (nextInfo.userType <= 0) {
                                new BeforeMainDialog(main.activity).show();
                            } else {
                                // The chosen unit and its index are stored on MainApp.adManager
                                // before navigating to id_textbookmain.
                                ReaderState currentBook = MainApp.adManager;
                                currentBook.lastUnit = nextInfo;
                                currentBook.margin = unitIndex;
                                main.activity.navController.navigate(R.id.id_textbookmain);
                            }
                        }
                    }
                } else {
                    // The default loop mode clears the timer and the previous sentence's free
                    // flag, then plays from the top.
                    CountDownTimer playTimer = main.playTimer;
                    if (playTimer != null) {
                        playTimer.cancel();
                        main.playTimer = null;
                    }
                    int prevIndex = main.currentIndex;
                    if (prevIndex >= 0 && prevIndex < main.sentences.size()) {
                        app.data.BookDetail prevSentence = (app.data.BookDetail) main.sentences.get(main.currentIndex);
                        if (prevSentence != null && prevSentence.free) {
                            prevSentence.free = false;
                            main.adapter.notifyDataSetChanged();
                        }
                    }
                    main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.3));
                    TextbookMain.playSentence(main, 0);
                    main.adapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    // ---------- onTick_DtTextOnline ----------
    private void onTick_DtTextOnline(long remainingTime) {
    }

    // ---------- onFinish_DtTextOnline ----------
    private void onFinish_DtTextOnline() {

        // Runs at the end of one dictation playback. It either replays the same item, schedules
        // the next item after the screen's interval, or ends the session.
        DtTextOnline online = (DtTextOnline) arg;
        // A null playTimer means this finish was already consumed. It is cleared right after the
        // check, so a repeated call returns here.
        if (online.stopped || online.playTimer == null) {
            return;
        }
        online.playTimer = null;

        Handler handler = online.handler;
        if (handler != null) {
            // Removes every pending callback before a new Handler is created, so at most one
            // delayed playback task is queued at a time.
            handler.removeCallbacksAndMessages(null);
            online.handler = null;
        }

        if (!online.activity.isFinishing() && !online.stopped) {

            MediaPlayer mediaPlayer = online.mediaPlayer;
            if (mediaPlayer != null) {
                // The clip is paused in case it is still playing when the timer ends.
                if (mediaPlayer.isPlaying()) {
                    online.mediaPlayer.pause();
                }

                app.data.BalanceRecord item = online.currentItem;
                if (item != null) {
                    // 检查是否播放完当前项
                    int nextIndex = -1;
                    boolean setLitPause = true;
                    // listPosition counts passes over the current item. Example: with repeatCount
                    // 3 it goes 0, 1, 2, and the next finish (2 + 1 = 3) resets it to 0 and moves
                    // to another item.
                    int playIndex = online.listPosition + 1;
                    if (playIndex >= online.repeatCount) {
                        // 播放完所有循环，切换到下一项
                        online.listPosition = 0;
                        item.settled = false;
                        View preItemView = online.findItemView(online.listView, item.precision);
                        if (preItemView != null) {
                            // The item layout must contain ivclickplay, because the found view is
                            // hidden with no null check.
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        // An item whose precision is at or past the last adapter index counts as
                        // last. Without loop, nextIndex stays -1 and the session ends.
                        if (online.currentItem.precision >= online.textAdapter.items.size() - 1) {
                            // 最后一项：仅在循环时回到第一项
                            if (online.loop) {
                                nextIndex = 0;
                            }
                        } else {
                            nextIndex = online.currentItem.precision + 1;
                        }
                    } else {
                        online.listPosition = playIndex;
                        // 播放下一次循环
                        nextIndex = item.precision;
                        // setLitPause is false only when the same item is replayed, and it is
                        // passed to PlaybackDelayTask with the index.
                        setLitPause = false;
                    }
                    if (nextIndex >= 0) {
                        online.handler = new android.os.Handler();
                        // The delay is interval seconds. Example: interval 3 waits 3000 ms. The
                        // new Handler uses the looper of the thread running this callback.
                        online.handler.postDelayed(new PlaybackDelayTask(this, nextIndex, setLitPause, 0), online.interval * 1000);
                    } else {
                        // 没有下一项：清除选中状态并恢复按钮文本
                        View preItemView = online.findItemView(online.listView, online.currentItem.precision);
                        if (preItemView != null) {
                            // The final item's row gets its background reset, and its play marker
                            // is hidden before the current item is cleared.
                            preItemView.setBackgroundResource(R.drawable.shape_textview);
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        online.currentItem.settled = false;
                        online.currentItem = null;

                        // 恢复播放按钮文本
                        online.actionButton.setText("播放");
                    }
                }
            }
        }
    }

    // ---------- onTick_DtTextPaper ----------
    private void onTick_DtTextPaper(long remainingTime) {
    }

    // ---------- onFinish_DtTextPaper ----------
    private void onFinish_DtTextPaper() {

        // Same replay, advance or end flow as DtTextOnline. Here the pass counter is currentIndex,
        // and the next step is a PaperPlayRunnable instead of PlaybackDelayTask.
        DtTextPaper paper = (DtTextPaper) arg;
        if (paper.stopped || paper.playTimer == null) {
            return;
        }
        // Clearing playTimer marks this finish as handled, so a second call returns at the guard.
        paper.playTimer = null;

        Handler delayHandler = paper.delayHandler;
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            paper.delayHandler = null;
        }

        if (!paper.activity.isFinishing() && !paper.stopped) {

            MediaPlayer player = paper.player;
            if (player != null) {
                if (player.isPlaying()) {
                    paper.player.pause();
                }

                app.data.BalanceRecord item = paper.currentItem;
                if (item != null) {
                    // 检查是否播放完当前项
                    int nextIndex = -1;
                    int playIndex = paper.currentIndex + 1;
                    // Example with repeatCount 2: currentIndex 0 replays the same item once, then
                    // 1 + 1 = 2 resets the counter and moves on.
                    if (playIndex >= paper.repeatCount) {
                        // 播放完所有循环，切换到下一项
                        paper.currentIndex = 0;
                        item.settled = false;
                        View preItemView = paper.itemViewAt(paper.listView, item.precision);
                        if (preItemView != null) {
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        if (paper.currentItem.precision >= paper.adapter.items.size() - 1) {
                            // 最后一项：仅在循环时回到第一项
                            if (paper.loop) {
                                nextIndex = 0;
                            }
                        } else {
                            nextIndex = paper.currentItem.precision + 1;
                        }
                    } else {
                        paper.currentIndex = playIndex;
                        // 播放下一次循环
                        nextIndex = item.precision;
                    }
                    if (nextIndex >= 0) {
                        paper.delayHandler = new android.os.Handler();
                        // The delay is interval seconds. The runnable receives the next index and
                        // the marker 4, which the word-paper case replaces with 5.
                        paper.delayHandler.postDelayed(new PaperPlayRunnable(nextIndex, 4, this), paper.interval * 1000);
                    } else {
                        // 没有下一项：清除选中状态并恢复按钮文本
                        View preItemView = paper.itemViewAt(paper.listView, paper.currentItem.precision);
                        if (preItemView != null) {
                            preItemView.setBackgroundResource(R.drawable.shape_textview);
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        paper.currentItem.settled = false;
                        paper.currentItem = null;
                        paper.actionButton.setText("播放");
                    }
                }
            }
        }
    }

    // ---------- onTick_DtWordOnline ----------
    private void onTick_DtWordOnline(long remainingTime) {
    }

    // ---------- onFinish_DtWordOnline ----------
    private void onFinish_DtWordOnline() {

        // Same replay, advance or end flow as DtTextOnline, using this screen's own timer, list
        // and counter fields. An exhausted list resets the button to 开始.
        DtWordOnline online = (DtWordOnline) arg;
        if (online.stopped || online.timer == null) {
            return;
        }
        online.timer = null;

        Handler handler = online.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            online.handler = null;
        }

        if (!online.activity.isFinishing() && !online.stopped) {

            MediaPlayer mediaPlayer = online.mediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    online.mediaPlayer.pause();
                }

                app.data.OrderRecord item = online.curr;
                if (item != null) {
                    // 检查是否播放完当前项
                    int nextIndex = -1;
                    // Assigned in both branches: true when moving to another item, false when
                    // replaying the same one.
                    boolean setLitPause;
                    int nextPlay = online.bi + 1;
                    // The counter is advanced until it reaches the repeat limit. Then it is reset
                    // to 0, the item's paid flag is cleared, and its marker is hidden.
                    if (nextPlay >= online.rl) {
                        // 播放完所有循环，切换到下一项
                        online.bi = 0;
                        item.paid = false;
                        View preItemView = online.findItemView(online.wordlist, item.amount);
                        if (preItemView != null) {
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        if (online.curr.amount >= online.adapter.items.size() - 1) {
                            // 最后一项：仅在循环时回到第一项
                            if (online.lp) {
                                nextIndex = 0;
                            }
                        } else {
                            nextIndex = online.curr.amount + 1;
                        }
                        setLitPause = true;
                    } else {
                        online.bi = nextPlay;
                        // 播放下一次循环
                        nextIndex = item.amount;
                        setLitPause = false;
                    }
                    if (nextIndex >= 0) {
                        online.handler = new android.os.Handler();
                        // The last PlaybackDelayTask argument is 1 here and 0 in the DtTextOnline
                        // case.
                        online.handler.postDelayed(new PlaybackDelayTask(this, nextIndex, setLitPause, 1), online.interval * 1000);
                    } else {
                        // 没有下一项：清除选中状态并恢复按钮文本
                        View preItemView = online.findItemView(online.wordlist, online.curr.amount);
                        if (preItemView != null) {
                            preItemView.setBackgroundResource(R.drawable.shape_textview);
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        online.curr.paid = false;

                        online.curr = null;

                        // 恢复播放按钮文本
                        online.bt1.setText("开始");
                    }
                }
            }
        }
    }

    // ---------- onTick_DtWordPaper ----------
    private void onTick_DtWordPaper(long remainingTime) {
    }

    // ---------- onFinish_DtWordPaper ----------
    private void onFinish_DtWordPaper() {

        // Same flow as DtTextPaper. Here textMode is the field advanced and reset as the pass
        // counter, and intervalTime sets the delay.
        DtWordPaper paper = (DtWordPaper) arg;
        if (paper.stopped || paper.timer == null) {
            return;
        }
        paper.timer = null;

        Handler handler = paper.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            paper.handler = null;
        }

        if (!paper.activity.isFinishing() && !paper.stopped) {

            MediaPlayer player = paper.mPlayer;
            if (player != null) {
                if (player.isPlaying()) {
                    paper.mPlayer.pause();
                }

                app.data.OrderRecord item = paper.playingWord;
                if (item != null) {
                    // 检查是否播放完当前项
                    int nextIndex = -1;
                    // Example with repeatTime 3: textMode goes 0, 1, 2, and then playback moves to
                    // the next word or ends.
                    int playIndex = paper.textMode + 1;
                    if (playIndex >= paper.repeatTime) {
                        // 播放完所有循环，切换到下一项
                        paper.textMode = 0;
                        item.paid = false;
                        View preItemView = paper.getVisibleItemView(paper.lvWordlist, item.amount);
                        if (preItemView != null) {
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        // The last word wraps to index 0 only when soundLoop is set. Otherwise
                        // nextIndex stays -1.
                        if (paper.playingWord.amount >= paper.adapter.items.size() - 1) {
                            // 最后一项：仅在循环时回到第一项
                            if (paper.soundLoop) {
                                nextIndex = 0;
                            }
                        } else {
                            nextIndex = paper.playingWord.amount + 1;
                        }
                    } else {
                        paper.textMode = playIndex;
                        // 播放下一次循环
                        nextIndex = item.amount;
                    }
                    if (nextIndex >= 0) {
                        paper.handler = new android.os.Handler();
                        // The runnable receives marker 5, and the delay is intervalTime seconds.
                        paper.handler.postDelayed(new PaperPlayRunnable(nextIndex, 5, this), paper.intervalTime * 1000);
                    } else {
                        // 没有下一项：清除选中状态并恢复按钮文本
                        View preItemView = paper.getVisibleItemView(paper.lvWordlist, paper.playingWord.amount);
                        if (preItemView != null) {
                            preItemView.setBackgroundResource(R.drawable.shape_textview);
                            View preOptionTextView = preItemView.findViewById(R.id.ivclickplay);
                            preOptionTextView.setVisibility(View.GONE);
                        }
                        paper.playingWord.paid = false;
                        paper.playingWord = null;
                        paper.btAction.setText("播放");
                    }
                }
            }
        }
    }

    // ---------- onTick_WordExercise1 ----------
    private void onTick_WordExercise1(long remainingTime) {
    }

    // ---------- onFinish_WordExercise1 ----------
    private void onFinish_WordExercise1() {

        // Same stopped and activity guard as the exercise cases above, with a null-checked tips
        // label.
        WordExercise1 exercise = (WordExercise1) arg;
        if (!exercise.stopped && exercise.getActivity() != null) {
            TextView _tipsView = exercise.tipsView;
            if (_tipsView != null) {
                _tipsView.setText("点击提示");
            }
        }
    }

    // ---------- onTick_WordExercise2 ----------
    private void onTick_WordExercise2(long remainingTime) {
    }

    // ---------- onFinish_WordExercise2 ----------
    private void onFinish_WordExercise2() {

        // tipsView is dereferenced directly, so it must be non-null whenever this timer can
        // finish.
        WordExercise2 exercise = (WordExercise2) arg;
        if (!exercise.stopped && exercise.getActivity() != null) {
            exercise.tipsView.setText("点击提示");
        }
    }

    // ---------- onTick_WordFinish ----------
    private void onTick_WordFinish(long remainingTime) {

        // Each tick moves the star animation forward one step, provided all four star views exist.
        WordFinish finish = (WordFinish) arg;
        if (!finish.activity.isFinishing()) {
            if (finish.readStar1 != null && finish.writeStar1 != null && finish.useStar1 != null && finish.totalStar1 != null) {
                // animStep is only advanced after the four views pass the check, so a screen
                // missing a view never moves to a later step.
                finish.animStep++;
            } else {
                return;
            }
            // 逐帧显示各组星星动画
            int animStep = finish.animStep;
            // Steps 1 to 5 each show one group. Any further tick increments the counter but
            // matches no branch.
            if (animStep == 1) {
                WordFinish.updateStars30(finish, true);
            } else if (animStep == 2) {
                WordFinish.updateStars50(finish, true);
            } else if (animStep == 3) {
                WordFinish.updateStars60(finish, true);
            } else if (animStep == 4) {
                WordFinish.updateStars80(finish, true);
            } else if (animStep == 5) {
                WordFinish.updateStars90(finish, true);
            }
        }
    }

    // ---------- onFinish_WordFinish ----------
    private void onFinish_WordFinish() {

        // At the end, every star group is set with false in one pass, whatever steps the ticks
        // reached. The stopped and finishing checks come first.
        WordFinish finish = (WordFinish) arg;
        if (!finish.stopped && !finish.activity.isFinishing()) {
            // The empty branch lets the method continue only when all four star views are
            // non-null.
            if (finish.readStar1 != null && finish.writeStar1 != null && finish.useStar1 != null && finish.totalStar1 != null) {
            } else {
                return;
            }
            WordFinish.updateStars30(finish, false);
            WordFinish.updateStars50(finish, false);
            WordFinish.updateStars60(finish, false);
            WordFinish.updateStars80(finish, false);
            WordFinish.updateStars90(finish, false);
        }
    }

    // ---------- onTick_WordWrite ----------
    private void onTick_WordWrite(long remainingTime) {
    }

    // ---------- onFinish_WordWrite ----------
    private void onFinish_WordWrite() {

        WordWrite write = (WordWrite) arg;
        if (!write.stopped && write.getActivity() != null) {
            TextView spyView = write.spyView;
            if (spyView != null) {
                spyView.setText("点此偷看");
            }
        }
    }

    // ---------- onTick_ConfirmButton ----------
    private void onTick_ConfirmButton(long remainingTime) {

        // The DialogShowerTask holder must be a Button, or the cast throws.
        Button button = (Button) ((DialogShowerTask) arg).holder;

        // Truncating division: 2999 ms left shows 确定(2)秒. The last tick before finish can show 0.
        button.setText(String.format(Locale.getDefault(), "确定(%d)秒", remainingTime / 1000L));
    }

    // ---------- onFinish_ConfirmButton ----------
    private void onFinish_ConfirmButton() {

        // At the end the button is enabled, gets its normal background, and shows plain 确定, so the
        // confirm action is only available after the countdown.
        Button button = (Button) ((DialogShowerTask) arg).holder;
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.selector_button_com);
        button.setText("确定");
    }

    // ---------- onTick_ColumnTouchListener_hbGameLink ----------
    private void onTick_ColumnTouchListener_hbGameLink(long remainingTime) {

        // The listener's target must be an hbGameLink. While its activity is finishing, ticks do
        // nothing.
        ColumnTouchListener listener = (ColumnTouchListener) arg;
        if (!((hbGameLink) listener.target).activity.isFinishing()) {
            hbGameLink link = (hbGameLink) listener.target;

            // 已用时间 = 24 小时 - 剩余时间
            link.elapsedMillis = 86400000L - remainingTime;
            // Values outside (0, 86400000] are forced to 0, so elapsedMillis stays in that range
            // or is 0.
            if (link.elapsedMillis > 0 && link.elapsedMillis <= 86400000L) {

            } else {
                link.elapsedMillis = 0L;
            }

            // Stats are refreshed on every 77 ms tick so the elapsed time shown keeps moving.
            link.updateStats();
        }
    }

    // ---------- onFinish_ColumnTouchListener_hbGameLink ----------
    private void onFinish_ColumnTouchListener_hbGameLink() {
    }

    // ---------- onTick_DorralinAudioAdapter ----------
    private void onTick_DorralinAudioAdapter(long remainingTime) {
    }

    // ---------- onFinish_DorralinAudioAdapter ----------
    private void onFinish_DorralinAudioAdapter() {

        // The adapter's recorder is left running while its controller is expanded. Otherwise the
        // recording is stopped when the timer ends.
        app.dorralin.audio.DorralinAudioAdapter adapter = (app.dorralin.audio.DorralinAudioAdapter) arg;
        if (adapter.controller.expanded) return;

        AudioRecorder _recorder = adapter.recorder;

        if (_recorder != null) {
            // stop() may throw IllegalStateException. The exception is printed, and the recorder
            // is dropped either way, so a later finish does not stop it again.
            try {
                _recorder.stop();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            }

            adapter.recorder = null;
        }
    }

    // ---------- onTick_hbWordWrite ----------
    private void onTick_hbWordWrite(long remainingTime) {
    }

    // ---------- onFinish_hbWordWrite ----------
    private void onFinish_hbWordWrite() {

        // Same guard as WordWrite, applied to hbWordWrite's spyText label.
        hbWordWrite write = (hbWordWrite) arg;
        if (!write.stopped && write.getActivity() != null) {
            TextView spyView = write.spyText;
            if (spyView != null) {
                spyView.setText("点此偷看");
            }
        }
    }

    // ---------- onTick_listeningMain ----------
    private void onTick_listeningMain(long remainingTime) {
        // Mirrors the TextbookMain tick: it returns while finishing or once the player or timer is
        // cleared.
        listeningMain main = (listeningMain) arg;
        if (main.activity.isFinishing()) return;
        MediaPlayer mediaPlayer = main.mediaPlayer;
        if (mediaPlayer == null || main.playTimer == null) return;

        // lastIndex is used as the start offset of the current segment. Example: position 65250
        // with lastIndex 5000 gives 60250, shown as 1:00.250.
        int currentPosition = mediaPlayer.getCurrentPosition() - main.lastIndex;

        int minutes = currentPosition / 1000 / 60;
        int seconds = currentPosition / 1000 - minutes * 60;
        int milliseconds = currentPosition % 1000;
        String time = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, milliseconds);
        //正在播放
        main.progressText.setText(time);
        main.seekBar.setProgress(currentPosition);
    }

    // ---------- onFinish_listeningMain ----------
    private void onFinish_listeningMain() {

        listeningMain main = (listeningMain) arg;
        // Requires a live player and timer, and a screen that is neither stopped nor finishing.
        // Otherwise the end state is left alone.
        if (!main.stopped && !main.activity.isFinishing() && main.mediaPlayer != null && main.playTimer != null) {
            listeningMain.stopPlayback(main);
            main.progressText.setText(main.endText.getText());
            // pendingIndex is used as the full-progress value when the segment ends.
            main.seekBar.setProgress(main.pendingIndex);
        }
    }

    // ---------- onTick_ColumnTouchListener_gameCross ----------
    private void onTick_ColumnTouchListener_gameCross(long remainingTime) {
        // Same elapsed-time computation and clamp as the hbGameLink case, for a gameCross target.
        ColumnTouchListener listener = (ColumnTouchListener) arg;
        if (!((gameCross) listener.target).activity.isFinishing()) {
            gameCross cross = (gameCross) listener.target;

            // 已用时间 = 24 小时 - 剩余时间
            cross.elapsedMillis = 86400000L - remainingTime;
            // Out-of-range elapsed values are reset to 0 before the stats refresh.
            if (cross.elapsedMillis > 0 && cross.elapsedMillis <= 86400000L) {
            } else {
                cross.elapsedMillis = 0L;
            }
            cross.updateStats();
        }
    }

    // ---------- onFinish_ColumnTouchListener_gameCross ----------
    private void onFinish_ColumnTouchListener_gameCross() {
    }

    // ---------- onTick_ColumnTouchListener_gameLink ----------
    private void onTick_ColumnTouchListener_gameLink(long remainingTime) {
        // Same elapsed-time computation and clamp as the hbGameLink case, for a gameLink target.
        ColumnTouchListener listener = (ColumnTouchListener) arg;
        if (!((gameLink) listener.target).activity.isFinishing()) {
            gameLink link = (gameLink) listener.target;

            // 已用时间 = 24 小时 - 剩余时间
            link.elapsedMillis = 86400000L - remainingTime;
            if (link.elapsedMillis > 0 && link.elapsedMillis <= 86400000L) {
            } else {
                link.elapsedMillis = 0L;
            }
            link.updateStats();
        }
    }

    // ---------- onFinish_ColumnTouchListener_gameLink ----------
    private void onFinish_ColumnTouchListener_gameLink() {
    }

    // ---------- onTick_Alipayresult ----------
    private void onTick_Alipayresult(long remainingTime) {
        // The label shows whole seconds left, truncated. Example: 3500 ms gives 3.
        String text = AppUtils.concatIntString("正在确认支付，请稍候（", (int) (remainingTime / 1000L),
                "）秒，不要退出本页面。");
        ((Alipayresult) arg).backButton.setText(text);
    }

    // ---------- onFinish_Alipayresult ----------
    private void onFinish_Alipayresult() {

        // When the five-second wait ends, a new ErrorBookRequest is built on the payment screen
        // and queryAliPay is called with the string "12".
        new ErrorBookRequest((Alipayresult) arg).queryAliPay(String.valueOf(12));
    }

    // ---------- onFinish_PhoneticFollow ----------
    private void onFinish_PhoneticFollow() {

        // Stops the recording once the timer ends, unless the screen is finishing or stopped.
        PhoneticFollow follow = (PhoneticFollow) arg;
        if (!follow.activity.isFinishing() && !follow.stopped) {
            AudioRecorder _recorder = follow.recorder;
            if (_recorder != null) {
                // An IllegalStateException from stop() is printed, and the recorder field is still
                // cleared, so the same recorder is not stopped twice.
                try {
                    _recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                follow.recorder = null;
            }
        }
    }

}
