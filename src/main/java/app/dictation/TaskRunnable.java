/*
 * Runs one of several short jobs chosen by taskType, reaching the screen it acts on through target
 * and using payload as the operand. Most cases play back a recorded audio file whose path is
 * payload: they check that the owning screen is still live, write 3 into a mode field, update hint
 * or score views, then reset, load, prepare and start that screen's media player. Cases 7 and 19
 * make a blocking Alipay pay or auth call and pass the result map on in a Message. The remaining
 * cases show a bitmap, deliver it to a callback, simulate a click on an audio icon, or play
 * phonetic audio. Both fields are final and set once by either constructor, so run() acts on the
 * same operands each time it is called.
 */
package app.dictation;

import android.view.View;
import adapter.BackgroundTask;
import adapter.TaskHolder;
import adapter.UnitAdapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import androidx.transition.DialogShowerTask;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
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
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.ImageSaveThread;

import app.data.DownloadTask;
import app.dorralin.audio.RecordStartClick;
import app.dorralin.audio.WordAudioClickListener;
import app.reveal.LoginDialog;

import java.io.IOException;
import java.util.Map;

/**
 * Runnable whose work is chosen by {@code taskType}; {@code target} and {@code payload} are its operands.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); 4 to 24 have their own cases. The casts of target and payload
     * in each case fix what the caller must pass, and a mismatch fails with ClassCastException
     * when run() executes.
     */
    public final int taskType;
    /**
     * Its type depends on taskType: a TaskHolder (cases 4, 5, 6, 9, 11, 13, 15), a
     * DialogShowerTask (8, 10, 12, 20), goBuy (7), hbWordMain (14), Alifind (19), ImageSaveThread
     * (21), BackgroundTask (22) or LoginDialog (24).
     */
    public final Object target;
    /**
     * Holds an audio file path in the playback cases and the request string for the Alipay call in
     * cases 7 and 19. In case 14 it is a WordAudioClickListener, and in cases 21 and 22 a Bitmap.
     */
    public final Object payload;

    /**
     * Takes target first. The four-argument constructor below takes payload first, and both fill
     * the same fields.
     */
    public TaskRunnable(Object target, Object payload, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Does all its work on the calling thread. Cases 7 and 19 block until the Alipay call returns,
     * while the other cases touch views and media players directly.
     */
    @Override
    public final void run() {
        // A taskType with no case, such as 16, 17, 18 or 23, matches nothing, so run() returns
        // without doing anything.
        switch (this.taskType) {
            // Plays the user's recording in an AbdcRecordDialog, reached as the owner of a
            // TaskHolder target.
            case 4: {
                // Skips all work once the dialog's activity is finishing, so views and the player
                // of a closing screen are not touched.
                if (!(((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.activity.isFinishing())) {
                    AbdcRecordDialog dialog = ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog;
                    // A dismissed dialog is also left alone, even if its activity is still
                    // running.
                    if (!(dialog.dismissed)) {
                        // State 3 goes with the "playing your recording" hint. Each playback case
                        // writes the same value 3 into its screen's mode field before loading
                        // audio.
                        dialog.state = 3;
                        dialog.recordText.setText("正在播放您的录音。");
                        // Halts any audio still sounding before reset() returns the player to its
                        // idle state, which setDataSource requires.
                        if (((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.isPlaying()) {
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.stop();
                        }
                        ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.reset();
                        // prepare() here is the synchronous form. An IOException from it or from
                        // setDataSource is only printed, and execution carries on to the start
                        // check below.
                        try {
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.setDataSource((String) this.payload);
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.prepare();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                        // Right after reset and prepare the player is normally not playing, so
                        // this branch starts the new recording and records the text view id as the
                        // last clicked one.
                        if (!(((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.isPlaying())) {
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.lastClickedId = R.id.tvPlayrecordText;
                            ((RecordPermissionClickListener) ((TaskHolder) this.target).owner).dialog.player.start();
                        }
                    }
                }
                return;
            }
            // Unlike case 4, this case guards on the dialog and its window being non-null, not on
            // activity.isFinishing().
            case 5:
                if (!(((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.dialog == null || ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.dialog.getWindow() == null)) {
                    // The whole sequence sits in one try block, so an IOException from
                    // setDataSource or prepare skips start() and every step after it.
                    try {
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.stopButton.setImageResource(R.drawable.ic_stop);
                        // When scoring is enabled, a progress indicator and a "scoring, please
                        // wait" text are shown while the recording plays back.
                        if (((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.scored) {
                            ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.scoreProgress.setVisibility(View.VISIBLE);
                            ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.scoreView.setText("正在评分，请稍候");
                        }
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.recordTextView.setText("正在播放您的录音。");
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.state = 3;
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.player.reset();
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.player.setDataSource((String) this.payload);
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.player.prepare();
                        ((com.cysaren.cz.columns.diandu.RecordClickListener2) ((TaskHolder) this.target).owner).player.player.start();
                    } catch (IOException e42) {
                        // Only logged. Any view changes already made before the exception stay in
                        // place.
                        e42.printStackTrace();
                    }
                }
                return;
            // Plays the recording inside an exerType8 fragment and puts its score area into a
            // waiting state.
            case 6: {
                if (!(((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.activity.isFinishing())) {
                    exerType8 exer = ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment;
                    // A stopped fragment is skipped, just as a finishing activity is skipped
                    // above.
                    if (!(exer.stopped)) {
                        // Shows the score layout and its progress indicator, hides the comment
                        // text, and shows the waiting message.
                        exer.scoreLayout.setVisibility(View.VISIBLE);
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.scoreProgress.setVisibility(View.VISIBLE);
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.commentText.setVisibility(View.INVISIBLE);
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.scoreText.setText("正在评分，请稍候...");
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.playCount = 3;
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.recordHint.setText("正在播放您的录音。");
                        // Same stop, reset, prepare and start-if-idle sequence as case 4, applied
                        // to the fragment's mediaPlayer.
                        if (((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.isPlaying()) {
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.stop();
                        }
                        ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.reset();
                        try {
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.setDataSource((String) this.payload);
                            ((RecordButtonClickListener) ((TaskHolder) this.target).owner).fragment.mediaPlayer.prepare();
                        } catch (IOException e422) {
                            // Only logged. The isPlaying check below still runs on the player
                            // whether or not preparation succeeded.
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
            // Runs the Alipay payment with the order string in payload, using buy.activity as the
            // context.
            case 7: {
                goBuy buy = (goBuy) this.target;
                // payV2 returns only after the payment flow ends, which is why this runs off the
                // caller's normal flow and the result travels back in a Message.
                Map<String, String> map = new PayTask(buy.activity).payV2((String) this.payload, true);
                Message message2 = new Message();
                // what = 1 marks a payment result, while case 19 uses 2 for an auth result, so one
                // receiver can tell the two apart.
                message2.what = 1;
                message2.obj = map;
                // The result map travels as message.obj through buy.loadingDialog's sendMessage.
                buy.loadingDialog.sendMessage(message2);
                return;
            }
            // Plays the recording for a pattern item. The helper's owner is a
            // PatternRecordClickListener and its host is the PatternInfo of the item.
            case 8: {
                DialogShowerTask helper = (DialogShowerTask) this.target;
                patternFollow follow = ((PatternRecordClickListener) helper.owner).follow;
                // Does nothing once the patternFollow screen is stopped.
                if (!(follow.stopped)) {
                    follow.playState = 3;
                    int index = ((PatternInfo) helper.host).index;
                    PatternRecordClickListener listener = (PatternRecordClickListener) helper.owner;
                    // Only items with a positive index show the pronunciation layout. The score
                    // text is cleared so an old score is not shown next to the new recording.
                    if (index > 0) {
                        follow.pronunciationLayout.setVisibility(View.VISIBLE);
                        listener.follow.scoreText.setText("");
                    }
                    // Unlike cases 4 and 9, there is no isPlaying/stop step before reset.
                    listener.follow.audioPlayer.reset();
                    try {
                        listener.follow.audioPlayer.setDataSource((String) this.payload);
                        listener.follow.audioPlayer.prepare();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                    // start() runs unconditionally. The label is then switched to "tap to stop"
                    // and the icon is set to image level 0.
                    listener.follow.audioPlayer.start();
                    listener.follow.playRecordText.setText("点击停止");
                    listener.follow.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Plays the recording in a patternMain fragment, reached through the
            // RecordClickListener owner of the TaskHolder.
            case 9: {
                com.cysaren.cz.columns.pattern.RecordClickListener listener = (RecordClickListener) ((TaskHolder) this.target).owner;
                if (!(listener.fragment.activity.isFinishing())) {
                    patternMain layoutView = listener.fragment;
                    // Both the finishing check and the stopped flag must pass before any view is
                    // touched.
                    if (!(layoutView.stopped)) {
                        layoutView.playCount = 3;
                        layoutView.recordText.setText("正在播放您的录音。");
                        // Stops current audio before reset, then prepares the new file as in case
                        // 4.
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
                        // Starts the recording only if the player is idle after preparation.
                        if (!(listener.fragment.player.isPlaying())) {
                            patternMain layoutView2 = listener.fragment;
                            layoutView2.playCount = R.id.rlPlayRecord;
                            layoutView2.player.start();
                        }
                    }
                }
                return;
            }
            // Same flow as case 8 for a song item. Here the item's scoreType, not an index,
            // decides whether the pronunciation layout appears.
            case 10: {
                DialogShowerTask helper = (DialogShowerTask) this.target;
                songMain song = ((com.cysaren.cz.columns.song.RecordButtonClickListener) helper.owner).main;
                // A stopped songMain is left untouched.
                if (!(song.stopped)) {
                    song.playMode = 3;
                    int index = ((SongItem) helper.host).scoreType;
                    com.cysaren.cz.columns.song.RecordButtonClickListener listener = (com.cysaren.cz.columns.song.RecordButtonClickListener) helper.owner;
                    if (index > 0) {
                        song.pronunLayout.setVisibility(View.VISIBLE);
                        listener.main.scoreText.setText("");
                    }
                    listener.main.mediaPlayer.reset();
                    try {
                        listener.main.mediaPlayer.setDataSource((String) this.payload);
                        listener.main.mediaPlayer.prepare();
                    } catch (IOException e32) {
                        e32.printStackTrace();
                    }
                    // Starts playback and shows "tap to stop" with icon level 0, matching cases 8,
                    // 12 and 20.
                    listener.main.mediaPlayer.start();
                    listener.main.playRecordText.setText("点击停止");
                    listener.main.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Plays the recording in TextbookMain and pauses any lesson audio first.
            case 11: {
                TaskHolder holder = (TaskHolder) this.target;
                TextbookMain main = ((com.cysaren.cz.columns.textbook.RecordPermissionClickListener) holder.owner).main;
                if (!(main.stopped)) {
                    // Clears the sentence-playing flag before the player is taken over for the
                    // recording.
                    main.sentencePlaying = false;
                    main.sectionFlag = 3;
                    boolean hasScore = main.hasScore;
                    com.cysaren.cz.columns.textbook.RecordPermissionClickListener listener = (com.cysaren.cz.columns.textbook.RecordPermissionClickListener) holder.owner;
                    // Whether the pronunciation layout appears depends on main.hasScore, not on an
                    // item index.
                    if (hasScore) {
                        main.pronunLayout.setVisibility(View.VISIBLE);
                        listener.main.scoreText.setText("");
                    }
                    // Running lesson audio is paused and the play button is switched back to its
                    // play icon, so the button matches the paused state.
                    if (listener.main.mediaPlayer.isPlaying()) {
                        listener.main.mediaPlayer.pause();
                        listener.main.playButton.setImageResource(R.drawable.ic_bottom_play);
                    }
                    listener.main.mediaPlayer.reset();
                    try {
                        TextbookMain textbook = listener.main;
                        // The chained assignment stores the path in currentAudioPath before
                        // setDataSource, so the field holds the new path even if loading throws.
                        String path = textbook.currentAudioPath = (String) this.payload;
                        textbook.mediaPlayer.setDataSource(path);
                        listener.main.mediaPlayer.prepare();
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }
                    // setupTimeDisplay(0, 0) gives a duration that startPlayback takes, in place
                    // of the start() call used by the other cases.
                    long duration = listener.main.setupTimeDisplay(0.0d, 0.0d);
                    listener.main.startPlayback(duration);
                    // The record icon becomes the current play view, and its level is set to 0 to
                    // match that state.
                    listener.main.currentPlayView = listener.main.playRecordIcon;
                    listener.main.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Same flow as case 8 for a VideoItem. It has no stopped check, so it runs whenever it
            // is called.
            case 12: {
                DialogShowerTask helper = (DialogShowerTask) this.target;
                videoMain video = ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main;
                video.playState = 3;
                // Only a positive item index reveals the pronunciation layout and clears the score
                // text.
                if (((VideoItem) helper.host).index > 0) {
                    video.pronunLayout.setVisibility(View.VISIBLE);
                    ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.scoreText.setText("");
                }
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.reset();
                try {
                    ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.setDataSource((String) this.payload);
                    ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.prepare();
                } catch (IOException e222) {
                    // Only logged. start() and the label updates below still run.
                    e222.printStackTrace();
                }
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.mediaPlayer.start();
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.playRecordText.setText("点击停止");
                ((com.cysaren.cz.columns.video.RecordClickListener) helper.owner).main.playRecordIcon.setImageLevel(0);
                // Label and icon now show the recording as playing, with "tap to stop".
                return;
            }
            // Plays the recording in a WordRead screen, reached as host of the
            // WordReadRecordClickListener owner.
            case 13: {
                if (!(((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.activity.isFinishing())) {
                    WordRead wordRead = ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host;
                    // The stopped flag is checked after the activity finishing check, and both
                    // must pass.
                    if (!(wordRead.stopped)) {
                        wordRead.state = 3;
                        wordRead.hintText.setText("正在播放您的录音。");
                        // Stops current audio before the reset, load and prepare sequence.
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
                        // Starts the new recording only if the player is idle, storing the text
                        // view id as currentViewId.
                        if (!(((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.isPlaying())) {
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.currentViewId = R.id.tvPlayrecordText;
                            ((WordReadRecordClickListener) ((TaskHolder) this.target).owner).host.mediaPlayer.start();
                        }
                    }
                }
                return;
            }
            // Runs the WordAudioClickListener in payload as if the hbWordMain audio icon had been
            // tapped.
            case 14: {
                ImageView audioIcon = ((hbWordMain) this.target).audioIcon;
                ((WordAudioClickListener) this.payload).onClick(audioIcon);
                return;
            }
            // Plays the recording in an hbWordRead screen, reached through the RecordStartClick
            // owner.
            case 15: {
                if (!(((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.activity.isFinishing())) {
                    RecordStartClick click = (RecordStartClick) ((TaskHolder) this.target).owner;
                    hbWordRead wordRead = click.wordRead;
                    // A stopped hbWordRead is skipped, as is one whose activity is finishing.
                    if (!(wordRead.stopped)) {
                        wordRead.scoreIndex = 3;
                        wordRead.recordText.setText("正在播放您的录音。");
                        // Same stop, reset, prepare and start-if-idle order as case 4.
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
                        // Playback starts here only when the player is idle after preparation.
                        if (!(((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.isPlaying())) {
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.wordIndex = R.id.rlPlayRecord;
                            ((RecordStartClick) ((TaskHolder) this.target).owner).wordRead.player.start();
                        }
                    }
                }
                return;
            }
            // Runs the Alipay authorization with the auth string in payload, using the Alifind
            // instance as the context.
            case 19: {
                Alifind alifind = (Alifind) this.target;
                // authV2 blocks until the flow completes and returns its result as a string map.
                Map<String, String> result = new AuthTask(alifind).authV2((String) this.payload, true);
                Message message = new Message();
                // what = 2 tags the message as an auth result, distinct from the payment result
                // with what = 1 in case 7.
                message.what = 2;
                message.obj = result;
                // The map is handed to alifind.handler, which receives it in a later handler
                // callback.
                alifind.handler.sendMessage(message);
                return;
            }
            // Same flow as case 10 for rhymeMain. The host is again a SongItem, whose scoreType
            // gates the pronunciation layout.
            case 20: {
                DialogShowerTask helper = (DialogShowerTask) this.target;
                rhymeMain rm = ((app.rhyme.ui.RecordClickListener) helper.owner).activity;
                // Does nothing once the rhymeMain screen is stopped.
                if (!(rm.stopped)) {
                    rm.playMode = 3;
                    int index = ((SongItem) helper.host).scoreType;
                    app.rhyme.ui.RecordClickListener listener = (app.rhyme.ui.RecordClickListener) helper.owner;
                    if (index > 0) {
                        rm.pronunLayout.setVisibility(View.VISIBLE);
                        listener.activity.scoreText.setText("");
                    }
                    listener.activity.mediaPlayer.reset();
                    try {
                        listener.activity.mediaPlayer.setDataSource((String) this.payload);
                        listener.activity.mediaPlayer.prepare();
                    } catch (IOException e12) {
                        e12.printStackTrace();
                    }
                    // start() runs even if preparation threw above, followed by the "tap to stop"
                    // label and icon level 0.
                    listener.activity.mediaPlayer.start();
                    listener.activity.playRecordText.setText("点击停止");
                    listener.activity.playRecordIcon.setImageLevel(0);
                }
                return;
            }
            // Shows the bitmap in payload on the thread's pathOrView, which this case requires to
            // be an ImageView, then makes that view visible.
            case 21: {
                ImageSaveThread thread = (ImageSaveThread) this.target;
                ((ImageView) thread.pathOrView).setImageBitmap((Bitmap) this.payload);
                ((ImageView) thread.pathOrView).setVisibility(View.VISIBLE);
                return;
            }
            // payload is the Callable's result, handed to the task's target as a bitmap.
            case 22:
                ((BitmapCallback) ((BackgroundTask) this.target).target).onBitmap((Bitmap) this.payload);
                // Returns after the callback, so nothing else runs for this task.
                return;
            // Plays phonetic audio for a LoginDialog target. Its holder is a UnitAdapter owned by
            // a PhoneticFollow, its secondary is a DownloadTask, and its extra is the icon to
            // animate.
            case 24: {
                LoginDialog dialog2 = (LoginDialog) this.target;
                com.cysaren.cz.columns.phonetic.PhoneticFollow phoneticFollow = (PhoneticFollow) ((UnitAdapter) dialog2.holder).owner;
                // Nothing happens once the PhoneticFollow screen is stopped.
                if (!(phoneticFollow.stopped)) {
                    ((DownloadTask) dialog2.secondary).resumable = false;
                    // Clears the download's resumable flag first, then passes the screen, the path
                    // in payload and the icon to the static playAudio.
                    PhoneticFollow.playAudio(phoneticFollow, (String) this.payload, (ImageView) dialog2.extra);
                }
                return;
            }
        }
    }

    /**
     * Overload taking its operands in (payload, target) order; the flag only selects this form.
     */
    public TaskRunnable(Object payload, Object target, int taskType, boolean reversed) {
        // Fills the same three fields as the first constructor, so new TaskRunnable(t, p, k) and
        // new TaskRunnable(p, t, k, f) behave the same for any flag f.
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }
}
