package app.dictation;

import adapter.BackgroundTask;
import adapter.TaskHolder;
import adapter.UnitAdapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.ConditionVariable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.transition.ILliI_2;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.cysaren.cz.R;
import com.cysaren.cz.aliapi.Alifind;
import com.cysaren.cz.columns.readrecord.AbdcRecordDialog;
import com.cysaren.cz.columns.readrecord.RecordPermissionClickListener;
import com.cysaren.cz.columns.exercise.exerType8;
import com.cysaren.cz.columns.exercise.RecordButtonClickListener;
import com.cysaren.cz.columns.goBuy;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.RecordClickListener;
import com.cysaren.cz.columns.pattern.PatternRecordClickListener;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.pattern.patternMain;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.word.WordRead;
import com.cysaren.cz.columns.word.WordReadRecordClickListener;
import com.cysaren.app.utilitis.ImageSaveThread;

import app.config.ConfigHolder;
import app.config.RunnableTask;
import app.data.DownloadTask;
import app.dropdown.Holder;
import app.dropdown.Wrapper;
import app.font.TypefaceCallback;
import app.dorralin.audio.RecordCache;
import app.dorralin.audio.RecordStartClick;
import app.dorralin.audio.WordAudioClickListener;
import app.image.BitmapSink;
import app.log.Logger;
import app.payment.ResponseCallback;
import app.payment.ResultHolder;
import app.recreate.ActivityStopper;
import app.recreate.LifecycleCallbacks;
import app.reveal.LoginDialog;
import app.session.ResultListener;
import app.sheet.state.DispatchTask;
import app.permission.FocusUtil;
import app.permission.StatConfig;
import app.stat.StatStore;
import app.stat.Validator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runnable whose work is chosen by {@code taskType}; {@code target} and {@code payload} are its operands.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 to 24 have their own cases. The casts of target and payload
     * in each case fix what the caller must pass, and a mismatch fails with ClassCastException
     * when run() executes.
     */
    public final int taskType;
    public final Object target;
    public final Object payload;

    /**
     * Stores operands as (target, payload). The overload below takes them the other way round.
     */
    public TaskRunnable(Object target, Object payload, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                ((TypefaceCallback) this.target).onTypefaceLoaded((Typeface) this.payload);
                return;
            // Here target is the activity and payload is the callbacks object, the reverse of case
            // 2.
            case 1:
                ((LifecycleCallbacks) this.payload).activity = this.target;
                return;
            // Here target is the callbacks object and payload is the Application it was registered
            // with.
            case 2:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((LifecycleCallbacks) this.target);
                return;
            case 3: {
                Object object = this.target;
                Object object2 = this.payload;
                try {
                    Method method = ActivityStopper.performStop;
                    if (method != null) {
                        method.invoke(object2, new Object[]{object, Boolean.valueOf(false), "AppCompat recreation"});
                    } else {
                        ActivityStopper.performStopCompat.invoke(object2, new Object[]{object, Boolean.valueOf(false)});
                    }
                } catch (RuntimeException runtimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses, other messages and every other Throwable, including
                    // reflection failures, are logged or dropped so the caller carries on.
                    if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null && runtimeException.getMessage().startsWith("Unable to stop")) {
                        throw runtimeException;
                    }
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            }
            // Plays back the recording at the path in payload, unless the activity is finishing or
            // the recording is already done. State 3 is set before playback starts.
            case 4: {
                if (!(((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.activity.isFinishing())) {
                    AbdcRecordDialog dialog = ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog;
                    if (!(dialog.dismissed)) {
                        dialog.state = 3;
                        dialog.recordText.setText("正在播放您的录音。");
                        // Stopping first lets reset() run on a player that may still be
                        // mid-playback.
                        if (((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.isPlaying()) {
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.stop();
                        }
                        ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.reset();
                        try {
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.setDataSource((String) this.payload);
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.prepare();
                        } catch (IOException e4) {
                            // A failed setDataSource or prepare is only printed. Execution
                            // continues to the isPlaying check and start.
                            e4.printStackTrace();
                        }
                        // Start only if nothing is playing, so a second post of the same task does
                        // not restart playback.
                        if (!(((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.isPlaying())) {
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.lastClickedId = R.id.tvPlayrecordText;
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.start();
                        }
                    }
                }
                return;
            }
            // Skipped when the dialog or its window is gone, so no views of a dismissed dialog are
            // touched.
            case 5:
                if (!(((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.dialog == null || ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.dialog.getWindow() == null)) {
                    // The whole sequence sits in one try, so an IOException from setDataSource or
                    // prepare also skips start().
                    try {
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.stopIcon.setImageResource(R.drawable.ic_stop);
                        if (((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.scored) {
                            ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.scoreProgress.setVisibility(0);
                            ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.scoreView.setText("正在评分，请稍候");
                        }
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.hintText.setText("正在播放您的录音。");
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.state = 3;
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.mediaPlayer.reset();
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.mediaPlayer.setDataSource((String) this.payload);
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.mediaPlayer.prepare();
                        ((com.cysaren.cz.columns.diandu.RecordIconStateListener) ((TaskHolder) this.target).owner).player.mediaPlayer.start();
                    } catch (IOException e42) {
                        e42.printStackTrace();
                    }
                }
                return;
            // Same pattern as case 4, guarded by the activity's finishing state and the exercise's
            // finished flag.
            case 6: {
                if (!(((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.activity.isFinishing())) {
                    exerType8 exer = ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment;
                    if (!(exer.stopped)) {
                        // 0 is View.VISIBLE and 4 is View.INVISIBLE: the score area shows, while
                        // the comment keeps its space but is hidden.
                        exer.scoreLayout.setVisibility(0);
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.scoreProgress.setVisibility(0);
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.commentText.setVisibility(4);
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.scoreText.setText("正在评分，请稍候...");
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.playCount = 3;
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.recordHint.setText("正在播放您的录音。");
                        if (((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.isPlaying()) {
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.stop();
                        }
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.reset();
                        try {
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.setDataSource((String) this.payload);
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.prepare();
                        } catch (IOException e422) {
                            e422.printStackTrace();
                        }
                        if (!(((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.isPlaying())) {
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.retryCount = R.id.tvPlayrecordText;
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.start();
                        }
                    }
                }
                return;
            }
            // Payment result handling relies on this ordering: the map is read only after payV2
            // returns.
            case 7: {
                goBuy buy = (goBuy) this.target;
                Map<String, String> map = new PayTask(buy.activity).payV2((String) this.payload, true);
                Message message2 = new Message();
                message2.what = 1;
                message2.obj = map;
                buy.loadingDialog.sendMessage(message2);
                return;
            }
            // Record playback for a pattern item. The score area is shown and cleared only for
            // items with index above 0.
            case 8: {
                ILliI_2 helper = (ILliI_2) this.target;
                patternFollow follow = ((PatternRecordClickListener) helper.owner).follow;
                if (!(follow.stopped)) {
                    follow.playState = 3;
                    int index = ((PatternInfo) helper.host).index;
                    PatternRecordClickListener listener = (PatternRecordClickListener) helper.owner;
                    if (index > 0) {
                        follow.pronunciationLayout.setVisibility(0);
                        listener.follow.scoreText.setText("");
                    }
                    listener.follow.audioPlayer.reset();
                    try {
                        listener.follow.audioPlayer.setDataSource((String) this.payload);
                        listener.follow.audioPlayer.prepare();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                    // start() runs even when prepare threw, because the catch only prints.
                    listener.follow.audioPlayer.start();
                    listener.follow.playRecordText.setText("点击停止");
                    listener.follow.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Same guarded stop, reset, prepare and start sequence as case 4, keyed on the
            // fragment's activity and stopped flag.
            case 9: {
                com.cysaren.cz.columns.pattern.RecordClickListener listener = (RecordClickListener) ((TaskHolder) this.target).owner;
                if (!(listener.fragment.activity.isFinishing())) {
                    patternMain layoutView = listener.fragment;
                    if (!(layoutView.stopped)) {
                        layoutView.playCount = 3;
                        layoutView.recordText.setText("正在播放您的录音。");
                        if (listener.fragment.player.isPlaying()) {
                            listener.fragment.player.stop();
                        }
                        listener.fragment.player.reset();
                        try {
                            listener.fragment.player.setDataSource((String) this.payload);
                            listener.fragment.player.prepare();
                        } catch (IOException e52) {
                            e52.printStackTrace();
                        }
                        if (!(listener.fragment.player.isPlaying())) {
                            patternMain layoutView2 = listener.fragment;
                            layoutView2.unusedCount = R.id.rlPlayRecord;
                            layoutView2.player.start();
                        }
                    }
                }
                return;
            }
            // Same flow as case 8 for a song item.
            case 10: {
                ILliI_2 helper = (ILliI_2) this.target;
                songMain song = ((com.cysaren.cz.columns.song.RecordButtonClickListener) helper.owner).main;
                if (!(song.stopped)) {
                    song.playMode = 3;
                    int index = ((SongItem) helper.host).scoreType;
                    com.cysaren.cz.columns.song.RecordButtonClickListener listener = (com.cysaren.cz.columns.song.RecordButtonClickListener) helper.owner;
                    if (index > 0) {
                        song.pronunLayout.setVisibility(0);
                        listener.main.scoreText.setText("");
                    }
                    listener.main.mediaPlayer.reset();
                    try {
                        listener.main.mediaPlayer.setDataSource((String) this.payload);
                        listener.main.mediaPlayer.prepare();
                    } catch (IOException e32) {
                        e32.printStackTrace();
                    }
                    listener.main.mediaPlayer.start();
                    listener.main.playRecordText.setText("点击停止");
                    listener.main.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Main playback is paused and its play icon swapped before the player is reused for
            // the recording.
            case 11: {
                TaskHolder holder = (TaskHolder) this.target;
                TextbookMain main = ((com.cysaren.cz.columns.textbook.RecordPermissionClickListener) holder.owner).main;
                if (!(main.stopped)) {
                    main.sentencePlaying = false;
                    main.sectionFlag = 3;
                    boolean hasScore = main.hasScore;
                    com.cysaren.cz.columns.textbook.RecordPermissionClickListener listener = (com.cysaren.cz.columns.textbook.RecordPermissionClickListener) holder.owner;
                    if (hasScore) {
                        main.pronunLayout.setVisibility(0);
                        listener.main.scoreText.setText("");
                    }
                    if (listener.main.mediaPlayer.isPlaying()) {
                        listener.main.mediaPlayer.pause();
                        listener.main.playButton.setImageResource(R.drawable.ic_bottom_play);
                    }
                    listener.main.mediaPlayer.reset();
                    try {
                        TextbookMain textbook = listener.main;
                        // The path is stored on the textbook before setDataSource, so it is kept
                        // even if loading then throws.
                        String path = textbook.currentAudioPath = (String) this.payload;
                        textbook.mediaPlayer.setDataSource(path);
                        listener.main.mediaPlayer.prepare();
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }
                    // Time display starts from 0, and its return value is passed to startPlayback
                    // as the duration.
                    long duration = listener.main.setupTimeDisplay(0.0d, 0.0d);
                    listener.main.startPlayback(duration);
                    listener.main.currentPlayView = listener.main.playRecordIcon;
                    listener.main.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Unlike the other record cases, this has no stopped or finishing check, so it runs
            // whenever posted.
            case 12: {
                ILliI_2 helper = (ILliI_2) this.target;
                videoMain video = ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main;
                video.playState = 3;
                if (((VideoItem) helper.host).index > 0) {
                    video.pronunLayout.setVisibility(0);
                    ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.scoreText.setText("");
                }
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.reset();
                try {
                    ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.setDataSource((String) this.payload);
                    ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.prepare();
                } catch (IOException e222) {
                    e222.printStackTrace();
                }
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.start();
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.playRecordText.setText("点击停止");
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.playRecordIcon.setImageLevel(0);
                return;
            }
            // Same pattern as case 4 for the word reader.
            case 13: {
                if (!(((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.activity.isFinishing())) {
                    WordRead wordRead = ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host;
                    if (!(wordRead.stopped)) {
                        wordRead.state = 3;
                        wordRead.hintText.setText("正在播放您的录音。");
                        if (((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.isPlaying()) {
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.stop();
                        }
                        ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.reset();
                        try {
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.setDataSource((String) this.payload);
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.prepare();
                        } catch (IOException e42) {
                            e42.printStackTrace();
                        }
                        if (!(((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.isPlaying())) {
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.currentViewId = R.id.tvPlayrecordText;
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.start();
                        }
                    }
                }
                return;
            }
            // Replays the click handler in payload against the current audio icon of target.
            case 14: {
                ImageView audioIcon = ((hbWordMain) this.target).audioIcon;
                ((WordAudioClickListener) this.payload).onClick(audioIcon);
                return;
            }
            // Same pattern as case 4 for the picture-book word reader.
            case 15: {
                if (!(((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.activity.isFinishing())) {
                    RecordStartClick click = (RecordStartClick) ((TaskHolder) this.target).owner;
                    hbWordRead wordRead = click.wordRead;
                    if (!(wordRead.stopped)) {
                        wordRead.scoreIndex = 3;
                        wordRead.recordText.setText("正在播放您的录音。");
                        if (((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.isPlaying()) {
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.stop();
                        }
                        ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.reset();
                        try {
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.setDataSource((String) this.payload);
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.prepare();
                        } catch (IOException e422) {
                            e422.printStackTrace();
                        }
                        if (!(((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.isPlaying())) {
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.wordIndex = R.id.rlPlayRecord;
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.start();
                        }
                    }
                }
                return;
            }
            // Acts only if the listener is not loaded yet. The report is always sent in that case;
            // the callback fires only when config is enabled.
            case 16: {
                ResultHolder holder = (ResultHolder) this.target;
                ResultListener listener = holder.owner;
                if (!(listener.isLoaded)) {
                    FocusUtil.reportInfo(listener, "biz", "ErrActNotCreated", "");
                    if (ConfigHolder.instance().enabled) {
                        // The flag is set before the callback, so it already reads true inside
                        // onSuccess.
                        holder.owner.reported = true;
                        String message = StatConfig.load();
                        ((ResponseCallback) this.payload).onSuccess(message);
                    }
                }
                return;
            }
            // The condition variable is opened in finally, so a thread blocked on it wakes even
            // when the task throws. Moving open() before run() would release the waiter before the
            // work is done.
            case 17: {
                ConditionVariable variable = (ConditionVariable) this.target;
                try {
                    ((RunnableTask) this.payload).run();
                } finally {
                    variable.open();
                }
                return;
            }
            // Runs only when payload is empty or passes Validator.check against the context.
            // Otherwise it returns at once without touching the store.
            case 18:
                if (TextUtils.isEmpty((String) this.payload) || Validator.check((Context) this.target, (String) this.payload)) {
                    // At most four peeks. The loop ends early as soon as a peek finds no record or
                    // the record fails validation. If all four pass, it falls through to the
                    // return after the loop.
                    for (int i = 0; i < 4; i++) {
                        Context context = (Context) this.target;
                        String record;
                        // Peek the first stored record while holding the store's lock
                        synchronized (StatStore.class) {
                            Logger.log("RecordPref", "stat peek");
                            record = null;
                            if (context != null) {
                                RecordCache cache = StatStore.loadRecords(context);
                                if (!((LinkedHashMap) cache.entries).isEmpty()) {
                                    try {
                                        // LinkedHashMap keeps insertion order, so this is the
                                        // value of the earliest stored entry. The entry is only
                                        // read here, not removed.
                                        record = (String) ((Map.Entry) ((LinkedHashMap) cache.entries).entrySet().iterator().next()).getValue();
                                    } catch (Throwable e) {
                                        Logger.logError(e);
                                    }
                                }
                            }
                        }
                        // An empty or invalid record stops the whole task, not just this
                        // iteration.
                        if (TextUtils.isEmpty(record) || !(Validator.check((Context) this.target, record))) {
                            return;
                        }
                    }
                    return;
                }
                return;
            // The auth result map goes to the handler with what = 2. The receiver tells it apart
            // from other messages by that value.
            case 19: {
                Alifind alifind = (Alifind) this.target;
                Map<String, String> result = new AuthTask(alifind).authV2((String) this.payload, true);
                Message message = new Message();
                message.what = 2;
                message.obj = result;
                alifind.handler.sendMessage(message);
                return;
            }
            case 20: {
                ILliI_2 helper = (ILliI_2) this.target;
                rhymeMain rm = ((app.rhyme.ui.RecordClickListener) helper.owner).activity;
                if (!(rm.stopped)) {
                    rm.playMode = 3;
                    int index = ((SongItem) helper.host).scoreType;
                    app.rhyme.ui.RecordClickListener listener = (app.rhyme.ui.RecordClickListener) helper.owner;
                    if (index > 0) {
                        rm.pronunLayout.setVisibility(0);
                        listener.activity.scoreText.setText("");
                    }
                    listener.activity.mediaPlayer.reset();
                    try {
                        listener.activity.mediaPlayer.setDataSource((String) this.payload);
                        listener.activity.mediaPlayer.prepare();
                    } catch (IOException e12) {
                        e12.printStackTrace();
                    }
                    listener.activity.mediaPlayer.start();
                    listener.activity.playRecordText.setText("点击停止");
                    listener.activity.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // pathOrView must hold an ImageView at this point. The bitmap is set before the view
            // is made visible.
            case 21: {
                ImageSaveThread thread = (ImageSaveThread) this.target;
                ((ImageView) thread.pathOrView).setImageBitmap((Bitmap) this.payload);
                ((ImageView) thread.pathOrView).setVisibility(0);
                return;
            }
            // payload is passed without a cast; the sink decides how to read it.
            case 22:
                ((BitmapSink) ((BackgroundTask) this.target).target).onBitmap(this.payload);
                return;
            // The popup state is read from the live view and written both through the setter and
            // to lastPopupShowing, keeping the two in step.
            case 23: {
                boolean currentPopupState = ((AutoCompleteTextView) this.payload).isPopupShowing();
                Holder holder = (Holder) this.target;
                ((Wrapper) holder.target).setPopupShowing(currentPopupState);
                ((Wrapper) holder.target).lastPopupShowing = currentPopupState;
                return;
            }
            // Downloads are marked non-resumable before the audio in payload starts on the icon in
            // extra. Nothing happens once the follow view is stopped.
            case 24: {
                LoginDialog dialog2 = (LoginDialog) this.target;
                com.cysaren.cz.columns.phonetic.PhoneticFollow phoneticFollow = (PhoneticFollow) ((UnitAdapter) dialog2.holder).owner;
                if (!(phoneticFollow.stopped)) {
                    ((DownloadTask) dialog2.secondary).resumable = false;
                    PhoneticFollow.playAudio(phoneticFollow, (String) this.payload, (ImageView) dialog2.extra);
                }
                return;
            }
            // Every taskType without a case above ends here, so an unknown value is treated as a
            // data report: target must be a DispatchTask and payload a DataReportRequest.
            default:
                try {
                    DataReportResult result2 = ((DataReportService) ((DispatchTask) this.target).secondary).reportData((DataReportRequest) this.payload);
                    // lastReportResult is assigned on both paths. On success it holds the
                    // service's result; on failure it holds a new result with success false.
                    DispatchTask.lastReportResult = result2;
                    Log.d("APSecuritySdk", "rpc success");
                } catch (Throwable th3) {
                    DataReportResult reportResult = new DataReportResult();
                    DispatchTask.lastReportResult = reportResult;
                    reportResult.success = false;
                    StringWriter sw1 = new StringWriter();
                    th3.printStackTrace(new PrintWriter(sw1));
                    // The stack trace is printed twice, once into resultCode and once into the
                    // debug log, each into its own writer.
                    reportResult.resultCode = "static data rpc upload error, " + sw1.toString();
                    StringWriter sw22 = new StringWriter();
                    th3.printStackTrace(new PrintWriter(sw22));
                    Log.d("APSecuritySdk", "rpc failed:" + sw22.toString());
                }
                return;
        }
    }

    /**
     * Overload taking its operands in (payload, target) order; the flag only selects this form.
     */
    public TaskRunnable(Object payload, Object target, int taskType, boolean reversed) {
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }
}
