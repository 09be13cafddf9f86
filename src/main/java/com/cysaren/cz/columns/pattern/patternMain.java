/*
 * Shows one sentence pattern from the current unit: its text, translation, notes, picture and
 * audio, a recording area with a countdown, and previous/next navigation. onViewCreated picks the
 * pattern at mUnit.StudyingIndex and ensures a per-book pattern cache directory exists. For each
 * media file it uses a cached copy with a non-zero length, or otherwise starts a background task
 * on ErrorBookRequest.cachedExecutor. Cached audio starts playing as soon as the view is ready.
 * Clicks go to listener classes that are handed this fragment and share its public player,
 * recorder, timer and countdown fields. onDestroyView stops and releases the player, recorder and
 * timer, then nulls them.
 */
package com.cysaren.cz.columns.pattern;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ImageLoadTask;

import callbacks.DialogDismissCallback;
import app.listeners.AppUtils;
import adapter.CompletionDispatcher;
import adapter.TaskHolder;
import app.data.ChapterMeta;
import tasks.DownloadTask;

import java.io.File;
import java.util.Locale;

public class patternMain extends BaseMainFragment {
    /**
     * The unit is read from MainApp.adManager.lastUnit once, when the fragment object is
     * constructed, not when its view is created. Changing lastUnit afterwards does not affect
     * an existing instance.
     */
    public final BookInfo.UnitInfo mUnit = MainApp.adManager.lastUnit;
    /**
     * Null until onViewCreated picks the entry at mUnit.StudyingIndex; listeners built there read
     * it afterwards.
     */
    public ChapterMeta mPattern;

    /**
     * Ends with a separator, so file names from the pattern are appended directly to it.
     */
    public String mCacheDir;

    public ImageView wordImage;
    public ImageView audioIcon;
    public TextView scoreView;
    public TextView commentView;
    public ImageView recordIcon;
    public TextView recordText;
    public ImageView playRecordIcon;

    public MediaPlayer player;
    /**
     * Reset to 0 each time the view is created.
     */
    public int playCount;
    public AudioRecorder recorder;
    public boolean pendingAudio;
    public boolean recordingAudio;
    public CountdownTimer timer;
    public int countdownSeconds;
    public int remainingSeconds;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "PatternMain";
        return inflater.inflate(R.layout.fragment_patternmain, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // stop is called only while the player is playing. release frees the native player, and
        // setting the field to null lets other code see that no player exists.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Throws IndexOutOfBoundsException if StudyingIndex is outside m_patternlist.
        mPattern = mUnit.m_patternlist.get(mUnit.StudyingIndex);
        activity.updateTitleBar(mUnit.unitname,mPattern.url);
        // Stores a "last studied" line for this pattern under a key ending in
        // activity.retryCount. apply() writes in the background.
        SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", 0);
        editor.putString("ItemStudied" + activity.retryCount, "您学习了句型 " + mPattern.url);
        editor.apply();

        mCacheDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/pattern/");
        final File cacheDir = new File(mCacheDir);
        // If the directory is missing and cannot be created, the method returns before any view is
        // bound or any player is made, so player stays null.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                return;
            }
        }

        // Locate UI elements
        final TextView wordTextView = rootView.findViewById(R.id.tvWorden);
        final TextView translationView = rootView.findViewById(R.id.tvWordcn);
        audioIcon = rootView.findViewById(R.id.ivAudio0);
        wordImage = rootView.findViewById(R.id.ivWord);
        TextView notesTextView = rootView.findViewById(R.id.tvnotes);
        scoreView = rootView.findViewById(R.id.tvScore);
        commentView = rootView.findViewById(R.id.tvComment);
        RelativeLayout recordLayout = rootView.findViewById(R.id.rlRecord);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        recordText = rootView.findViewById(R.id.tvRecordText);
        RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        Button prevButton = rootView.findViewById(R.id.btPre);
        Button nextButton = rootView.findViewById(R.id.btNxt);

        // Countdown seconds for recording UI
        countdownSeconds = mPattern.url.length()/12+2;
        // Locale.CHINESE fixes how %d is formatted, whatever the device locale.
        String countdownMessage = String.format(Locale.CHINESE,"点击录音，%d秒后自动结束",countdownSeconds);
        recordText.setText(countdownMessage);
        playCount = 0;
        player = new MediaPlayer();
        // The completion listener gets the countdown message and tag 3, so it can restore the
        // recording prompt after playback.
        player.setOnCompletionListener(new CompletionDispatcher(this, countdownMessage, 3));

        // Header texts
        wordTextView.setText(mPattern.url);
        translationView.setText(mPattern.revision);

        final AudioPlayClickListener playListener = new AudioPlayClickListener(this);
        // title names the audio file inside mCacheDir. A file counts as cached only if it exists
        // and is non-empty, so an empty leftover from a failed download is fetched again.
        if (!TextUtils.isEmpty(mPattern.title)) {
            audioIcon.setImageResource(R.drawable.ic_playdd);
            audioIcon.setOnClickListener(playListener);
            audioIcon.setEnabled(true);
            String localPath = mCacheDir + mPattern.title;
            final File localMp3 = new File(localPath);
            if (localMp3.exists() && localMp3.length() > 0) {
                // The tag carries what the shared playListener should play. Calling onClick
                // directly starts the cached audio without a user tap.
                audioIcon.setTag(localPath);
                playListener.onClick(audioIcon);
            } else {
                // Until the download finishes, the icon's tag holds summary, the same value passed
                // to DownloadTask along with the target path.
                audioIcon.setTag(mPattern.summary);
                new DownloadTask(1, new TaskHolder(this, localPath, playListener, 13))
                        .executeOnExecutor(ErrorBookRequest.cachedExecutor, mPattern.summary, localPath);
            }
        } else {
            // With no audio name, the icon switches to its unavailable image and ignores clicks.
            audioIcon.setImageResource(R.drawable.ic_playdd_u);
            audioIcon.setEnabled(false);
        }

        // Image
        String imgPath = mCacheDir + mPattern.date;
        final File imageFile = new File(imgPath);
        if (imageFile.exists() && imageFile.length() > 0) {
            wordImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
        } else {
            new ImageLoadTask(new PatternResultListener(this))
                    .executeOnExecutor(ErrorBookRequest.cachedExecutor, mPattern.tag, imgPath);
        }

        // Prefetch the extra file if it is missing
        if (!TextUtils.isEmpty(mPattern.slug)) {
            // The file name joins the book id and slug. For example, book 5 and slug "a.mp4" give
            // videoCacheDir + "5_a.mp4". It is only prefetched here and not shown.
            String vPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + mPattern.slug;
            final File vFile = new File(vPath);
            if (!vFile.exists() || vFile.length() <= 0) {
                new DownloadTask(1, new DialogDismissCallback(10))
                        .executeOnExecutor(ErrorBookRequest.cachedExecutor, mPattern.language, vPath);
            }
        }

        // Notes
        if (TextUtils.isEmpty(mPattern.notes)) {
            notesTextView.setVisibility(View.GONE);
        } else {
            notesTextView.setVisibility(View.VISIBLE);
            // Notes are rendered as HTML markup, not plain text.
            notesTextView.setText(Html.fromHtml(mPattern.notes));
        }

        // Recording file
        String wavName = AppUtils.appendIntAndString(new StringBuilder().append(mCacheDir).append(MainApp.settings.userId).append("_"), mPattern.index, ".wav");
        final File wavFile = new File(wavName);
        if (wavFile.exists() && wavFile.isFile() && wavFile.length() > 0) {
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordIcon.setImageLevel(0);
        }

        // playListener serves both the audio icon and the recording row. Each view's tag carries
        // the file path it should play.
        playRecordLayout.setTag(wavName);
        playRecordIcon.setTag(wavName);
        playRecordLayout.setOnClickListener(playListener);
        recordLayout.setOnClickListener(new RecordClickListener(this));
        wordImage.setOnClickListener(new PatternImageClickListener(this, playListener));

        // Nav buttons
        if (mUnit.StudyingIndex == 0) {
            // INVISIBLE keeps the button's space, so the next button does not shift on the first
            // pattern.
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        // A pattern with both slug and language always shows "继续" (continue), even on the last
        // item. Otherwise the last pattern shows "返回列表" (back to list) and the others show "下一个"
        // (next).
        if (!TextUtils.isEmpty(mPattern.slug) && !TextUtils.isEmpty(mPattern.language)) {
            nextButton.setText("继续");
        } else {
            if (mUnit.StudyingIndex == mUnit.m_patternlist.size() - 1) {
                nextButton.setText("返回列表");
            } else {
                nextButton.setText("下一个");
            }
        }

        final PatternNavClickListener navListener = new PatternNavClickListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
    }
}
