/*
 * Holds one of many small jobs in a single class, and the final kind field picks which one. The
 * three untyped fields owner, extra and payload change meaning with the kind, so each constructor
 * and each branch must agree on which object sits in which field. Image callbacks (onBitmap),
 * download callbacks (onStepDone) and recording callbacks (showDialog) each switch on kind and
 * cast the fields back to the types that kind expects. Kind 3 wraps a TypedArray for styled
 * attribute lookups, kind 20 drives a volume toast, and kinds 25 and 26 build dialogs that
 * createDialog later shows.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;


import androidx.appcompat.widget.AppCompatDrawableManager;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.readrecord.AbdcRecordDialog;
import com.cysaren.cz.columns.readrecord.AudioClickListener3;
import com.cysaren.cz.columns.diandu.DianduUnit;
import com.cysaren.cz.columns.diandu.ItemViewHolder;
import com.cysaren.cz.columns.diandu.RecordClickListener2;
import com.cysaren.cz.columns.diandu.SentencePlayDialog;
import com.cysaren.cz.columns.diandu.dianduPagesFragment;
import com.cysaren.cz.columns.exercise.RecordButtonClickListener;
import com.cysaren.cz.columns.exercise.exerType8;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.ganhuo.classUnit;
import com.cysaren.cz.columns.dorralin.hbGameLink;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.cz.columns.letter.LetterMain;
import com.cysaren.cz.columns.notes.NoteItemHolder;
import com.cysaren.cz.columns.notes.notesUnit;
import com.cysaren.cz.columns.pattern.AudioPlayClickListener;
import com.cysaren.cz.columns.pattern.PatternResultListener;
import com.cysaren.cz.columns.pattern.RecordClickListener;
import com.cysaren.cz.columns.pattern.patternMain;
import com.cysaren.cz.columns.pattern.patternUnit;
import com.cysaren.cz.columns.song.UnitViewHolder;
import com.cysaren.cz.columns.song.songUnit;
import com.cysaren.cz.columns.textbook.RecordPermissionClickListener;
import com.cysaren.cz.columns.textbook.TextbookAdapter;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.textbook.TextbookUnit;
import com.cysaren.cz.columns.video.videoUnit;
import com.cysaren.cz.columns.word.WordItemViews;
import com.cysaren.cz.columns.word.WordRead;
import com.cysaren.cz.columns.word.WordReadRecordClickListener;
import com.cysaren.cz.columns.word.WordUnit;
import com.cysaren.cz.columns.wordvideo.UnitItemHolder;
import com.cysaren.cz.columns.wordvideo.WordvideoUnit;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.DialogCancelListener;
import com.cysaren.app.utilitis.DialogShower;
import com.cysaren.app.utilitis.GifView;
import com.cysaren.app.utilitis.ItemClickListener;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.OrderListAdapter;
import com.cysaren.app.utilitis.PageEventCallback;
import com.cysaren.cz.columns.textbook.ResultListener;
import com.cysaren.app.utilitis.UploadTask;

import app.dorralin.audio.ActionHandler;
import app.dorralin.audio.BackClick;
import app.dorralin.audio.DismissDialogClick;
import app.dorralin.audio.RecordStartClick;
import app.dorralin.audio.WordItemState;
import app.data.BookDetail;
import app.data.TaskEntry;
import app.dictation.TaskRunnable;
import app.dispatch.EventDispatcher;
import app.listeners.AppUtils;
import app.permission.DeviceUtil;
import app.dispatch2.DispatchTask;

import java.io.File;
import java.util.Random;

/**
 * One object serves as whichever listener it was built for; calling a callback on a holder of the
 * wrong kind casts its fields to the wrong types and throws ClassCastException.
 */
public final class TaskHolder implements DialogShower, BitmapListener, BitmapCallback, OrderListAdapter {
    /**
     * Set once by every constructor; in each switch below the default branch takes every kind not
     * listed, so an unexpected kind is handled as the last case in that switch.
     */
    public final int kind;
    /**
     * For kind 3 this is the TypedArray; for the dialog kinds it is the inflated content view; for
     * kind 20 it is the VolumnView, filled lazily.
     */
    public Object payload;
    /**
     * For kind 3 this holds a TypedValue that getTypeface creates on first use and then reuses;
     * for the unit-list image kinds it is the UnitAdapter.
     */
    public Object owner;
    /**
     * For kind 3 this is the Context used to resolve resources; for the dialog kinds it is the
     * Dialog; for kind 20 it is the Toast, created lazily.
     */
    public Object extra;
    public static TaskHolder instance;

    /**
     * Wraps context.obtainStyledAttributes(set, attrs) in a kind-3 holder; the caller owns the
     * TypedArray and must call recycleArray when finished reading.
     */
    public static TaskHolder obtainAttributes(Context context, AttributeSet attributeSet, int[] iArr) {
        return new TaskHolder(context, context.obtainStyledAttributes(attributeSet, iArr));
    }

    /**
     * Same as obtainAttributes but passes i as the default style attribute and 0 as the default
     * style resource.
     */
    public static TaskHolder obtainStyledAttributes(Context context, AttributeSet attributeSet, int[] iArr, int i) {
        return new TaskHolder(context, context.obtainStyledAttributes(attributeSet, iArr, i, 0));
    }

    public void noop(Integer... numArr) {
        switch (kind) {
        }
    }

    /**
     * Expects extra to be a WordItemState, owner an hbGameLink and payload a LinearLayout.
     */
    @Override
    public void onAnimationFinished() {
        // The state is cleared and set to position 5 before renderItem runs, so the row is redrawn
        // from the updated state.
        WordItemState state = (WordItemState) this.extra;
        state.player = null;
        state.position = 5;
        ((hbGameLink) this.owner).renderItem((LinearLayout) this.payload);
    }

    /**
     * For kinds 25 and 26, where extra is the Dialog and payload the view built by the
     * constructor; those constructors do not show the dialog, so this call is what displays it.
     */
    public void createDialog() {
        Dialog dialog = (Dialog) this.extra;
        // With no dialog or no window there is nothing to lay out, so it returns without showing
        // anything.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Both cancel paths are turned off, so the dialog can be closed only through its own
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView((View) this.payload);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is 90% of MainApp.reserved, truncated toward zero: for 1000 the window is 900
        // pixels wide, for 1001 it is 900 as well.
        attributes.width = (int) (MainApp.reserved * 0.9d);
        // 17 is Gravity.CENTER, which centres the window both ways.
        attributes.gravity = 17;
        window.setAttributes(attributes);
        // The window is fetched again here, after the null check above, and the area behind it is
        // dimmed to 0.7.
        dialog.getWindow().setDimAmount(0.7F);
        dialog.show();
    }

    /**
     * For each unit-list kind the owner is a UnitAdapter whose own owner field is the unit screen
     * that draws the cover; kinds 11, 19 and 23 keep the row views in extra and the
     * BookInfo.UnitInfo in payload, while the other unit kinds swap the two.
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        switch (kind) {
            // Diandu unit row: passes the bitmap and the unit's userType to DianduUnit.applyCover
            // along with the row's icon and container.
            case 7: {
                DianduUnit unit = (DianduUnit) ((UnitAdapter) this.owner).owner;
                int userType = ((BookInfo.UnitInfo) this.extra).userType;
                ItemViewHolder holder = (ItemViewHolder) this.payload;
                DianduUnit.applyCover(unit, bitmap, userType, holder.iconView, holder.container);
                return;
            }
            case 9:
                // A null bitmap leaves the ImageView unchanged, and so does a row recycled since.
                if (bitmap != null && ((ImageView) this.payload).getTag() == this) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Worked example: with MainApp.reserved at 1080, targetWidth is round(360 -
                    // 36) = 324 and targetHeight is round(324 * 1.3875) = round(449.55) = 450.
                    int targetWidth = (int) Math.round((MainApp.reserved / 3.0d) - 36.0d);
                    int targetHeight = (int) Math.round(targetWidth * 1.3875d);
                    Matrix matrix = new Matrix();
                    // Scale factors come from the source size, so any source bitmap is stretched
                    // to exactly targetWidth by targetHeight, whatever its aspect ratio.
                    matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    // Only an entry with a priority above zero gets the done mark; zero or a
                    // negative value shows the plain scaled cover.
                    if (((TaskEntry) this.extra).priority > 0) {
                        MainActivity activity = ((dianduPagesFragment) ((ItemListAdapter) this.owner).host).activity;
                        // The mark is an eighth of the cover width: for a width of 324 it is 40 by
                        // 40 pixels, because integer division drops the remainder.
                        int markSize = targetWidth / 8;
                        Bitmap doneMark = MiscUtils.drawableToBitmap(activity, R.drawable.ic_done_d, markSize, markSize, false);
                        if (doneMark != null) {
                            // createBitmap can return an immutable bitmap, and a Canvas can draw
                            // only into a mutable one, so an ARGB_8888 copy is made first.
                            if (!scaled.isMutable()) {
                                scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Paint paint = new Paint();
                            // The mark is drawn 4 pixels in from the top left corner of the cover.
                            new Canvas(scaled).drawBitmap(doneMark, 4.0f, 4.0f, paint);
                        }
                    }
                    ((ImageView) this.payload).setImageBitmap(scaled);
                }
                return;
            // Class unit row: the holder sits in extra here and the UnitInfo in payload, the
            // reverse of kind 7.
            case 11: {
                classUnit unit = (classUnit) ((UnitAdapter) this.owner).owner;
                ClassUnitHolder holder = (ClassUnitHolder) this.extra;
                classUnit.showUnitFace(unit, holder.container, bitmap, ((BookInfo.UnitInfo) this.payload).userType, holder.cover, holder.playIcon, holder.freeLabel);
                return;
            }
            // Notes unit row: same field layout as kind 7, with the cover image and free label
            // passed on.
            case 12: {
                notesUnit unit = (notesUnit) ((UnitAdapter) this.owner).owner;
                int userType = ((BookInfo.UnitInfo) this.extra).userType;
                NoteItemHolder holder = (NoteItemHolder) this.payload;
                notesUnit.showUnitFace(unit, bitmap, userType, holder.coverImage, holder.freeText);
                return;
            }
            // Pattern unit row; the holder type is the pattern package's ItemViewHolder, not the
            // diandu one used by kind 7.
            case 15: {
                patternUnit unit = (patternUnit) ((UnitAdapter) this.owner).owner;
                int userType = ((BookInfo.UnitInfo) this.extra).userType;
                com.cysaren.cz.columns.pattern.ItemViewHolder holder = (com.cysaren.cz.columns.pattern.ItemViewHolder) this.payload;
                patternUnit.updateUnitItem(unit, bitmap, userType, holder.ivIcon, holder.layout);
                return;
            }
            case 16: {
                songUnit unit = (songUnit) ((UnitAdapter) this.owner).owner;
                int userType = ((BookInfo.UnitInfo) this.extra).userType;
                UnitViewHolder holder = (UnitViewHolder) this.payload;
                songUnit.applyLockState(unit, bitmap, userType, holder.icon, holder.container);
                return;
            }
            // Textbook unit row: holder in extra and UnitInfo in payload, like kinds 11 and 23.
            case 19: {
                TextbookUnit unit = (TextbookUnit) ((UnitAdapter) this.owner).owner;
                com.cysaren.cz.columns.textbook.ViewHolder holder = (com.cysaren.cz.columns.textbook.ViewHolder) this.extra;
                TextbookUnit.applyProgressState(unit, holder.container, bitmap, ((BookInfo.UnitInfo) this.payload).userType, holder.iconImage, holder.arrowImage, holder.subtitleText);
                return;
            }
            case 21: {
                videoUnit unit = (videoUnit) ((UnitAdapter) this.owner).owner;
                int userType = ((BookInfo.UnitInfo) this.extra).userType;
                com.cysaren.cz.columns.video.ViewHolder holder = (com.cysaren.cz.columns.video.ViewHolder) this.payload;
                videoUnit.showUnitFace(unit, bitmap, userType, holder.icon, holder.durationView);
                return;
            }
            // Word unit row: the views in extra supply the progress container, icon, status icon
            // and extra view.
            case 23: {
                WordUnit unit = (WordUnit) ((UnitAdapter) this.owner).owner;
                WordItemViews views = (WordItemViews) this.extra;
                WordUnit.showUnitFace(unit, views.progressContainer, bitmap, ((BookInfo.UnitInfo) this.payload).userType, views.iconImage, views.statusIcon, views.extraView);
                return;
            }
            // Every kind not matched above is drawn as a word-video unit row, so a holder of any
            // other kind that reaches here fails on its casts.
            default: {
                WordvideoUnit unit = (WordvideoUnit) ((UnitAdapter) this.owner).owner;
                int userType = ((BookInfo.UnitInfo) this.extra).userType;
                UnitItemHolder holder = (UnitItemHolder) this.payload;
                WordvideoUnit.applyUnitIcon(unit, bitmap, userType, holder.lockIcon, holder.rowLayout);
                return;
            }
        }
    }

    /**
     * Runs when a download step reports the local path it wrote; kinds 5 and 13 compare it with
     * the path they asked for, held in extra.
     */
    @Override
    public void onStepDone(String filePath) {
        switch (kind) {
            case 5: {
                String expectedPath = (String) this.extra;
                // String.equals is case-sensitive and exact, so a path that differs only in
                // separators or case counts as an error.
                boolean matches = filePath.equals(expectedPath);
                Dictionary dictionary = (Dictionary) this.owner;
                if (!matches) {
                    // On a mismatch the reported path is shown in a long toast and the text view
                    // is left untouched.
                    Toast.makeText(dictionary.activity, "Download error: ".concat(filePath), Toast.LENGTH_LONG).show();
                } else {
                    dictionary.applyText((TextView) this.payload, expectedPath);
                }
                return;
            }
            case 13: {
                String expectedPath = (String) this.extra;
                // A mismatch is ignored silently here, unlike kind 5.
                if (filePath.equals(expectedPath)) {
                    patternMain main = (patternMain) this.owner;
                    // The audio icon is tagged with the path before it is handed to the click
                    // listener, so the listener is run as if the icon had been tapped with that
                    // path on its tag.
                    main.audioIcon.setTag(expectedPath);
                    ImageView view = main.audioIcon;
                    ((AudioPlayClickListener) this.payload).onClick(view);
                }
                return;
            }
            // Every other kind handles a textbook row: payload is the row view, owner the
            // TextbookAdapter and extra the audio path to check.
            default: {
                String path = (String) this.extra;
                File file = new File(path);
                // A missing file, a directory or a zero-length file leaves the row unchanged, so
                // no play control appears for it.
                if (file.exists() && file.isFile() && file.length() > 0L) {
                    TextbookAdapter holder = (TextbookAdapter) this.owner;
                    android.content.res.Resources resources = holder.textbookMain.getResources();
                    Drawable drawable = resources.getDrawable(R.drawable.ic_icon_indicator);
                    if (drawable != null) {
                        // setBounds is needed because setCompoundDrawables, unlike the
                        // WithIntrinsicBounds variant, draws a drawable only within bounds already
                        // set; here they are 24dp square.
                        drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.App_size_dp24), resources.getDimensionPixelSize(R.dimen.App_size_dp24));
                    }
                    View view = (View) this.payload;
                    // A TextView gets the indicator on its left with 2dp padding, an ImageView is
                    // switched to level 1 and enabled; both get the path as tag and the shared
                    // play listener.
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        textView.setCompoundDrawables(drawable, null, null, null);
                        textView.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.App_size_dp2));
                        textView.setTag(path);
                        textView.setOnClickListener(holder.textbookMain.playListener);
                    } else if (view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        imageView.setTag(path);
                        imageView.setImageLevel(1);
                        imageView.setOnClickListener(holder.textbookMain.playListener);
                        imageView.setEnabled(true);
                    }
                }
                return;
            }
        }
    }

    // Converts the finished PCM recording to WAV and submits it for scoring.
    @Override
    public void showDialog() {
        switch (kind) {
            // Letter screen: skips all work once the activity is finishing or the screen has
            // stopped.
            case 0: {
                LetterMain letterMain = ((LetterMainHolder) this.owner).letterMain;
                if (!letterMain.activity.isFinishing() && !letterMain.stopped) {
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    // Worked example: a basePath of /rec/a gives /rec/a.wav as the output.
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    // These three flags are reset before the WAV file is checked, so they change
                    // even when conversion produced no file.
                    letterMain.savedPosition = 2;
                    letterMain.isVideoReady = false;
                    letterMain.isLoading = false;
                    if (AppUtils.fileExists(wavPath)) {
                        // The trajectory value is read once and given both to the result callback
                        // holder and to the UI runnable, so both refer to the same word.
                        int trajectory = letterMain.currentWord.lastPage;
                        String answerText = letterMain.wordText.getText().toString();
                        // parseInt throws NumberFormatException when DeviceUtil.defaultText is not
                        // a plain decimal integer.
                        int defaultValue = Integer.parseInt(DeviceUtil.defaultText);
                        DialogCallbackHolder callbackHolder = new DialogCallbackHolder(trajectory, letterMain);
                        String recordKey = (String) this.payload;
                        new UploadTask(answerText, recordKey, wavPath, defaultValue, callbackHolder);
                        // The UI runnable is posted after the upload is started, so it runs on the
                        // main thread later than this step.
                        letterMain.activity.runOnUiThread(new RecordFinishRunnable(this, trajectory, wavPath));
                    }
                }
                return;
            }
            // Record dialog: the guard checks both the activity and the dialog's own dismissed
            // flag.
            case 6: {
                AbdcRecordDialog dialog = ((com.cysaren.cz.columns.readrecord.RecordPermissionClickListener) this.owner).dialog;
                if (!dialog.activity.isFinishing() && !dialog.dismissed) {
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    dialog.state = 2;
                    dialog.recordFailed = false;
                    dialog.recordPending = false;
                    if (AppUtils.fileExists(wavPath)) {
                        String inputText = dialog.wordEnView.getText().toString();
                        int position = dialog.record.quantity;
                        // Results come back through an EventDispatcher of kind 18 bound to the
                        // dialog.
                        EventDispatcher dispatcher = new EventDispatcher(18, dialog);
                        String recordKey = (String) this.payload;
                        new UploadTask(inputText, recordKey, wavPath, position, dispatcher);
                        dialog.activity.runOnUiThread(new TaskRunnable(this, wavPath, 4));
                    }
                }
                return;
            }
            // Sentence player: unlike the other cases the guard is only that the dialog still has
            // a window; activity finishing is not checked.
            case 8: {
                SentencePlayDialog player = ((RecordClickListener2) this.owner).player;
                Dialog dialogWindow = player.dialog;
                if (dialogWindow != null && dialogWindow.getWindow() != null) {
                    // The player state is set to 2 before conversion, so it changes even if no WAV
                    // file results.
                    player.state = 2;
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    if (AppUtils.fileExists(wavPath)) {
                        // The UI runnable ("scoring...") is posted first, so the score cannot
                        // arrive before it; the upload is skipped unless the dialog scores.
                        player.activity.runOnUiThread(new TaskRunnable(this, wavPath, 5));
                        if (player.scored) {
                            String cacheKey = player.displayName;
                            // The id passed with the upload comes from MainApp.adManager.lastUnit,
                            // not from the player.
                            int slotId = MainApp.adManager.lastUnit._id;
                            EventDispatcher dispatcher = new EventDispatcher(20, player);
                            String recordKey = (String) this.payload;
                            new UploadTask(cacheKey, recordKey, wavPath, slotId, dispatcher);
                        }
                    }
                }
                return;
            }
            // Exercise fragment: the upload id is the fragment's unit id and the result goes to an
            // EventDispatcher of kind 26.
            case 10: {
                exerType8 exercise = ((RecordButtonClickListener) this.owner).fragment;
                if (!exercise.activity.isFinishing() && !exercise.stopped) {
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    exercise.playCount = 2;
                    exercise.hasSubmitted = false;
                    exercise.isAudioReady = false;
                    if (AppUtils.fileExists(wavPath)) {
                        String answerText = exercise.wordEnText.getText().toString();
                        int unitId = exercise.unitInfo._id;
                        EventDispatcher dispatcher = new EventDispatcher(26, exercise);
                        String recordKey = (String) this.payload;
                        // "Scoring..." is posted first, so the score cannot arrive before it.
                        exercise.activity.runOnUiThread(new TaskRunnable(this, wavPath, 6));
                        new UploadTask(answerText, recordKey, wavPath, unitId, dispatcher);
                    }
                }
                return;
            }
            // Pattern screen: the pattern URL is sent with the recording, with 0 as the numeric
            // id, and the result goes to a PatternResultListener.
            case 14: {
                patternMain main = ((RecordClickListener) this.owner).fragment;
                if (!main.activity.isFinishing() && !main.stopped) {
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    main.playCount = 2;
                    main.pendingAudio = false;
                    main.recordingAudio = false;
                    if (AppUtils.fileExists(wavPath)) {
                        String patternId = main.mPattern.url;
                        PatternResultListener resultListener = new PatternResultListener(main);
                        String recordKey = (String) this.payload;
                        new UploadTask(patternId, recordKey, wavPath, 0, resultListener);
                        main.activity.runOnUiThread(new TaskRunnable(this, wavPath, 9));
                    }
                }
                return;
            }
            // Textbook screen: only the stopped flag is checked, not whether the activity is
            // finishing.
            case 18: {
                TextbookMain main = ((RecordPermissionClickListener) this.owner).main;
                if (!main.stopped) {
                    // The flags are reset and DispatchTask 19 is posted before conversion, so that
                    // UI update runs even when no WAV file is produced.
                    main.sectionFlag = 2;
                    main.autoNext = false;
                    main.recording = false;
                    main.activity.runOnUiThread(new DispatchTask(19, this));
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    if (AppUtils.fileExists(wavPath)) {
                        // The playback (which clears the old score) is posted before the upload.
                        main.activity.runOnUiThread(new TaskRunnable(this, wavPath, 11));
                        if (main.hasScore) {
                            // The sentence text is read at currentIndex, which must be a valid
                            // index into sentences or get throws.
                            String sentenceText = ((BookDetail) main.sentences.get(main.currentIndex)).source;
                            int bookId = main.unitInfo._id;
                            ResultListener resultListener = new ResultListener(main);
                            String recordKey = (String) this.payload;
                            new UploadTask(sentenceText, recordKey, wavPath, bookId, resultListener);
                        } else {
                            // No score will come, so the result counts as received; the end of
                            // the playback posted above (ExerciseTimer, PlayPauseListener) resets the section.
                            main.recording = true;
                            if (main.autoNext) {
                                main.recordIcon.setImageLevel(1);
                                // Rebuilds this user's saved recording path for the current
                                // sentence from audioBaseDir, the user id, an underscore and the
                                // sentence id, with .wav appended.
                                String recordedPath = AppUtils.appendIntAndString(new StringBuilder()
                                        .append(main.audioBaseDir).append(MainApp.settings.userId)
                                        .append("_"), main.sentenceId, ".wav");
                                File recordedFile = new File(recordedPath);
                                // The play-recording icon shows level 1 only for an existing,
                                // non-empty file and level 0 otherwise.
                                if (recordedFile.exists() && recordedFile.isFile() && recordedFile.length() > 0L) {
                                    main.playRecordIcon.setImageLevel(1);
                                } else {
                                    main.playRecordIcon.setImageLevel(0);
                                }
                                main.sectionFlag = 0;
                            }
                        }
                    }
                }
                return;
            }
            // Word reading screen: the result goes to a TaggedCallbackHandler of kind 21 and the
            // UI runnable uses code 13.
            case 22: {
                WordRead wordRead = ((WordReadRecordClickListener) this.owner).host;
                if (!wordRead.activity.isFinishing() && !wordRead.isDestroyed) {
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    wordRead.state = 2;
                    wordRead.canRecord = false;
                    wordRead.hasResult = false;
                    if (AppUtils.fileExists(wavPath)) {
                        String answerText = wordRead.answerText.getText().toString();
                        int unitId = wordRead.unitInfo._id;
                        TaggedCallbackHandler callbackHandler = new TaggedCallbackHandler(21, wordRead);
                        String recordKey = (String) this.payload;
                        new UploadTask(answerText, recordKey, wavPath, unitId, callbackHandler);
                        wordRead.activity.runOnUiThread(new TaskRunnable(this, wavPath, 13));
                    }
                }
                return;
            }
            // Every other kind is the hb word-read screen, with 0 as the numeric id and an
            // ActionHandler of kind 4 for the result.
            default: {
                hbWordRead wordRead = ((RecordStartClick) this.owner).wordRead;
                if (!wordRead.activity.isFinishing() && !wordRead.stopped) {
                    StringBuilder builder = new StringBuilder();
                    String basePath = (String) this.extra;
                    String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
                    String wavPath = basePath + ".wav";
                    MiscUtils.convertPcmToWav(pcmPath, wavPath);
                    wordRead.scoreIndex = 2;
                    wordRead.recording = false;
                    wordRead.shieldsVisible = false;
                    if (AppUtils.fileExists(wavPath)) {
                        String answerText = wordRead.wordText.getText().toString();
                        ActionHandler actionHandler = new ActionHandler(4, wordRead);
                        String recordKey = (String) this.payload;
                        new UploadTask(answerText, recordKey, wavPath, 0, actionHandler);
                        wordRead.activity.runOnUiThread(new TaskRunnable(this, wavPath, 15));
                    }
                }
                return;
            }
        }
    }

    /**
     * For kind 20, where owner is the BaseActivity. The first call builds the Toast and its
     * VolumnView and keeps them in extra and payload; later calls reuse them and only update the
     * level.
     */
    public void showVolumeToast(float f) {
        if (((Toast) this.extra) == null) {
            BaseActivity activity = (BaseActivity) this.owner;
            // A custom-view Toast is built here instead of using makeText, so the layout can carry
            // the volume view.
            this.extra = new Toast(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.vv_ling, null);
            this.payload = (VolumnView) view.findViewById(R.id.volumnView);
            ((Toast) this.extra).setView(view);
            ((Toast) this.extra).setGravity(80, 0, 100);
            ((Toast) this.extra).setDuration(0);
        }

        ((VolumnView) this.payload).setProgress(f);
        ((Toast) this.extra).show();
    }

    private void ignoreVarargsA(Integer... numArr) {
    }

    private void ignoreVarargsB(Integer... numArr) {
    }

    private void ignoreVarargsC(Integer... numArr) {
    }

    /**
     * Releases the kind-3 TypedArray; after this, any getter on the holder would read a recycled
     * array and throw.
     */
    public void recycleArray() {
        ((TypedArray) this.payload).recycle();
    }

    /**
     * A reference to a resource is resolved through AppCompatResources; a value with no resource
     * id, such as an inline colour, gives id 0 and falls back to TypedArray.getDrawable.
     */
    public Drawable getDrawable(int index) {
        TypedArray typedArray = (TypedArray) this.payload;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return androidx.appcompat.content.res.AppCompatResources.getDrawable((Context) this.extra, resourceId);
            }
        }

        return typedArray.getDrawable(index);
    }

    /**
     * Unlike getDrawable there is no fallback: an absent attribute or an inline value returns
     * null.
     */
    public Drawable getDrawableIfKnown(int index) {
        if (((TypedArray) this.payload).hasValue(index)) {
            int resourceId = ((TypedArray) this.payload).getResourceId(index, 0);
            if (resourceId != 0) {
                AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
                Context context = (Context) this.extra;
                Drawable drawable;
                // The shared drawable manager is locked for the lookup, so calls from different
                // threads take turns.
                synchronized (drawableManager) {
                    drawable = drawableManager.getDrawable(context, resourceId);
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * Returns null when the attribute holds no font resource or the context is restricted.
     */
    public Typeface getTypeface(int index, int style,
            androidx.core.content.res.ResourcesCompat.FontCallback fontCallback) {
        int resourceId = ((TypedArray) this.payload).getResourceId(index, 0);

        if (resourceId == 0) {
            return null;
        }

        // The TypedValue is created on the first call and kept in owner, so later calls reuse one
        // instance instead of allocating each time.
        if (((TypedValue) this.owner) == null) {
            this.owner = new TypedValue();
        }

        TypedValue typedValue = (TypedValue) this.owner;
        Context context = (Context) this.extra;
        if (!context.isRestricted()) {
            // fontCallback is passed through to ResourcesCompat.getFont, which uses it to report
            // the font once loading completes.
            return androidx.core.content.res.ResourcesCompat.getFont(context, resourceId, typedValue, style, fontCallback);
        }

        return null;
    }

    /**
     * AppCompat is tried first for a resource id; a null from it, an absent attribute or an inline
     * colour falls back to TypedArray.getColorStateList.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = (TypedArray) this.payload;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = androidx.appcompat.content.res.AppCompatResources.getColorStateList((Context) this.extra, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return typedArray.getColorStateList(index);
    }

    public TaskHolder(int i) {
        this.kind = i;
    }

    /**
     * The parameters map to fields in an order different from their names: obj goes to owner, obj2
     * to extra and obj3 to payload.
     */
    public TaskHolder(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.owner = obj;
        this.extra = obj2;
        this.payload = obj3;
    }

    /**
     * Kind 3: the context goes to extra and the array to payload, which is where the attribute
     * getters look for them.
     */
    public TaskHolder(Context context, TypedArray typedArray) {
        this.kind = 3;
        this.extra = context;
        this.payload = typedArray;
    }

    /**
     * Kind 20: only owner is set; the toast and volume view are filled in by the first
     * showVolumeToast call.
     */
    public TaskHolder(BaseActivity baseActivity) {
        this.kind = 20;
        this.owner = baseActivity;
    }

    /**
     * Kind 26: builds the game-finish dialog with two texts and keeps the handler in owner, so
     * both button clicks, which receive this holder, can reach it; it is shown only by
     * createDialog.
     */
    public TaskHolder(Context context, String str, String str2, TaggedCallbackHandler taggedCallbackHandler) {
        this.kind = 26;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gamefinish, null);
        this.payload = dialogView;
        this.extra = new Dialog(context, R.style.DialogTools);
        ((TextView) dialogView.findViewById(R.id.tvTime)).setText(str);
        ((TextView) dialogView.findViewById(R.id.tvRate)).setText(str2);
        Button btBack = (Button) dialogView.findViewById(R.id.btBack);
        Button btNext = (Button) dialogView.findViewById(R.id.btNext);
        btNext.setText("我还要玩");
        this.owner = taggedCallbackHandler;
        btBack.setOnClickListener(new BackClick(this));
        int[] iconIds = MiscUtils.ANIMATE_ICON_IDS;
        ((GifView) dialogView.findViewById(R.id.ivTitle)).setMovieResource(iconIds[new Random().nextInt(14)]);
        btNext.setOnClickListener(new DismissDialogClick(this));
    }

    /**
     * Kind 25: builds the common dialog and keeps the callback in owner so the click, dismiss and
     * cancel listeners, each given this holder, can reach it.
     */
    public TaskHolder(Activity activity, String str, String str2, PageEventCallback resultListener) {
        this.kind = 25;
        this.owner = resultListener;
        Dialog dialog = new Dialog(activity, R.style.DialogTools);
        this.extra = dialog;
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        this.payload = dialogView;
        ((TextView) dialogView.findViewById(R.id.tvTitle)).setText(str);
        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(str2);
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        Space spCancel = (Space) dialogView.findViewById(R.id.spCancel);
        Button btClose = (Button) dialogView.findViewById(R.id.btClose);
        Space spClose = (Space) dialogView.findViewById(R.id.spClose);
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        // With buttonMode fixed at 4, only the last branch runs: the cancel button and its spacer
        // are hidden, leaving close and OK visible.
        int buttonMode = 4;
        if (buttonMode != 0) {
            if (buttonMode != 1) {
                if (buttonMode != 2) {
                    if (buttonMode != 3) {
                        if (buttonMode == 4) {
                            btCancel.setVisibility(View.GONE);
                            spCancel.setVisibility(View.GONE);
                        }
                    } else {
                        btClose.setVisibility(View.GONE);
                        spClose.setVisibility(View.GONE);
                    }
                } else {
                    btCancel.setVisibility(View.GONE);
                    btOK.setVisibility(View.GONE);
                }
            } else {
                spCancel.setVisibility(View.GONE);
                btClose.setVisibility(View.GONE);
                spClose.setVisibility(View.GONE);
                btOK.setVisibility(View.GONE);
            }
        } else {
            btCancel.setVisibility(View.GONE);
            spCancel.setVisibility(View.GONE);
            btClose.setVisibility(View.GONE);
            spClose.setVisibility(View.GONE);
        }
        ItemClickListener itemClickListener = new ItemClickListener(this);
        // One ItemClickListener serves all three buttons, which carry distinct tags, 1 for OK, 2
        // for close and 0 for cancel.
        btOK.setTag(1);
        btOK.setOnClickListener(itemClickListener);
        btClose.setTag(2);
        btClose.setOnClickListener(itemClickListener);
        btCancel.setTag(0);
        btCancel.setOnClickListener(itemClickListener);
        // Dismiss and cancel each get their own listener, both bound to this holder.
        dialog.setOnDismissListener(new AudioClickListener3(6, this));
        dialog.setOnCancelListener(new DialogCancelListener(this));
    }
}
