package com.cysaren.cz.columns.dorralin;

import adapter.CompletionDispatcher;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.dorralin.audio.RecordPlayClick;
import app.dorralin.audio.WordReadBackClick;
import app.dorralin.audio.WordReadClickListener;
import app.dorralin.audio.PlayAudioClick;
import app.dorralin.audio.RecordStartClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.permission.DeviceUtil;

import app.data.ShelfItem;

/**
 * Word recording / pronunciation practice screen for the storybook (绘本) section.
 */
public class hbWordRead extends BaseMainFragment {

    // --- Word list shared through the static app state ---
    public final ArrayList wordList = DeviceUtil.listA;

    // --- Instance fields ---
    public MediaPlayer player;

    /** Recorder, released in onDestroyView */
    public AudioRecorder recorder;

    /** Current word being practised */
    public ShelfItem currentWord;

    // --- UI views ---
    public TextView wordText;          // English word display
    public ImageView playAudioIcon;
    public Button prevButton;
    public Button nextButton;

    /** Shield container; hidden on setup */
    public LinearLayout shieldLayout;

    /** Score container; hidden on setup */
    public LinearLayout scoreLayout;

    public TextView recordText;
    public ImageView playRecordIcon;
    public ImageView recordIcon;

    public TextView scoreText;
    public TextView commentText;

    // Shield images
    public ImageView shield1Image;
    public ImageView shield2Image;
    public ImageView shield3Image;
    public ImageView shield4Image;
    public ImageView shield5Image;

    // --- Runtime state set during setup ---

    /** Seconds available for recording (2 + titleLength / 12) */
    public int readSeconds;

    public int wordIndex;

    /** Local dir for recordings: {filesDirPath}/book{kind}/audio/ */
    public String audioDir;

    public boolean recording;

    /** Countdown timer; cancelled and cleared in onDestroyView */
    public CountdownTimer readTimer;

    public boolean shieldsVisible;

    public int scoreIndex;

    // -------------------------------------------------------------------------
    // onCreateView
    // -------------------------------------------------------------------------

    /**
     * Sets tag "HBWordRead" and inflates fragment_hbwordread.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "HBWordRead";
        return inflater.inflate(R.layout.fragment_hbwordread, container, false);
    }

    // -------------------------------------------------------------------------
    // onDestroyView
    // -------------------------------------------------------------------------

    /**
     * Releases the player and recorder and cancels the timer.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is released and nulled, and so is the recorder below it. The timer is
        // cancelled and cleared so that no stale reference survives the view.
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
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
    }

    // -------------------------------------------------------------------------
    // onViewCreated
    // -------------------------------------------------------------------------

    /**
     * Main setup method.
     *
     * <p>Flow:
     * <ol>
     *   <li>Set page title "绘本单词".</li>
     *   <li>Ensure audio output directory exists.</li>
     *   <li>Clamp the word index to [0, wordList.size()).</li>
     *   <li>Wire up views and click handlers.</li>
     *   <li>Bind word data: step number title, word text, category, phonetic,
     *       compute readSeconds = 2 + (len(title) / 12), enable audio icon if
     *       audioPath non-empty, show whether a recording file exists,
     *       set the player's completion listener, hide score/shield views.</li>
     * </ol>
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1. Page title
        activity.updateTitleBar(DeviceUtil.textC, "绘本单词");

        // 2. Ensure audio dir: {filesDirPath}/book{kind}/audio/
        audioDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/";
        File audioFolder = new File(audioDir);
        // The mkdirs call runs only when the directory is absent. On failure, setup returns with
        // no views bound and no player created.
        boolean dirOk = audioFolder.exists() || audioFolder.mkdirs();
        if (!dirOk) {
            return;
        }

        // 3. Clamp the word index
        if (DeviceUtil.vendorIdCache >= wordList.size() || DeviceUtil.vendorIdCache < 0) {
            // An out-of-range index falls back to the first word. wordList must be non-empty, or
            // the get below throws.
            DeviceUtil.vendorIdCache = 0;
        }

        // 4. MediaPlayer for audio playback
        player = new MediaPlayer();

        // 5. Find child views
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        wordText = (TextView) rootView.findViewById(R.id.tvWorden);
        TextView textViewWord = (TextView) rootView.findViewById(R.id.tvWordcn);
        TextView textViewPhonetic = (TextView) rootView.findViewById(R.id.tvPhonetic);
        playAudioIcon = (ImageView) rootView.findViewById(R.id.ivAudio0);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        shieldLayout = (LinearLayout) rootView.findViewById(R.id.llShield);
        scoreLayout = (LinearLayout) rootView.findViewById(R.id.llScore);
        // Play recording button
        RelativeLayout relativeLayoutPlayRecord = (RelativeLayout) rootView.findViewById(R.id.rlPlayRecord);
        // Start recording button
        RelativeLayout relativeLayoutRecord = (RelativeLayout) rootView.findViewById(R.id.rlRecord);
        recordText = (TextView) rootView.findViewById(R.id.tvRecordText);
        playRecordIcon = (ImageView) rootView.findViewById(R.id.ivPlayrecord);
        recordIcon = (ImageView) rootView.findViewById(R.id.ivRecord);
        scoreText = (TextView) rootView.findViewById(R.id.tvScore);
        commentText = (TextView) rootView.findViewById(R.id.tvComment);
        shield1Image = (ImageView) rootView.findViewById(R.id.ivShield1);
        shield2Image = (ImageView) rootView.findViewById(R.id.ivShield2);
        shield3Image = (ImageView) rootView.findViewById(R.id.ivShield3);
        shield4Image = (ImageView) rootView.findViewById(R.id.ivShield4);
        shield5Image = (ImageView) rootView.findViewById(R.id.ivShield5);

        // 6. Current word
        currentWord = (ShelfItem) wordList.get(DeviceUtil.vendorIdCache);

        // 7. Prev/next handler and back button
        WordReadClickListener clickListener = new WordReadClickListener(this);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new WordReadBackClick(this));

        // 9. Progress title
        int wordCount = wordList.size();
        // The position is 1-based, so index 4 of 10 words shows "第5/10个".
        textViewTitle.setText(String.format(Locale.CHINESE, "单词读音（第%d/%d个）", DeviceUtil.vendorIdCache + 1, wordCount));

        // 10. Prev/Next visibility
        if (DeviceUtil.vendorIdCache == 0) {
            // 4 is View.INVISIBLE, which keeps the layout space. 0 is View.VISIBLE. The first word
            // has no previous button.
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        // 12. Word data and recording duration
        nextButton.setText("继续");
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        wordText.setText(currentWord.title);
        // A "|" in category becomes a line break for Html.fromHtml.
        textViewWord.setText(Html.fromHtml(currentWord.category.replace("|", "<br>")));
        textViewPhonetic.setText(currentWord.bookId);
        // Integer division adds one second per full 12 characters. Titles under 12 characters get
        // 2 s, and a 30-character title gets 2 + 2 = 4 s.
        readSeconds = 2 + currentWord.title.length() / 12;
        // This same hint string is passed to the player's completion listener further down.
        String recordHint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", readSeconds);
        recordText.setText(recordHint);
        // Score area reset
        scoreIndex = 0;

        // 14. Audio play icon
        if (!TextUtils.isEmpty(currentWord.author)) {
            // Level 1 or 0 picks the drawable state. The click listener is attached only when an
            // audio path exists.
            playAudioIcon.setImageLevel(1);
            PlayAudioClick playAudioClick = new PlayAudioClick(this);
            playAudioIcon.setOnClickListener(playAudioClick);
            playAudioIcon.setEnabled(true);
        } else {
            playAudioIcon.setImageLevel(0);
            playAudioIcon.setEnabled(false);
        }

        // 15. User recording path: {audioDir}{kind}_{progress}.wav
        String recordPath = audioDir + MainApp.settings.userId + "_" + currentWord.progress + ".wav";
        File recordFile = new File(recordPath);
        // Only an existing, non-empty regular file marks a recording as available to play.
        if (recordFile.exists() && recordFile.isFile() && recordFile.length() > 0L) {
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordIcon.setImageLevel(0);
        }
        // The path is stored as a tag on both the container and the icon, so click handlers can
        // read it from either view.
        relativeLayoutPlayRecord.setTag(recordPath);
        playRecordIcon.setTag(recordPath);

        // 16. Record and play click handlers
        relativeLayoutPlayRecord.setOnClickListener(new RecordPlayClick(this));
        relativeLayoutRecord.setOnClickListener(new RecordStartClick(this));

        // 17. Playback completion listener
        player.setOnCompletionListener(new CompletionDispatcher(this, recordHint, 6));

        // 18. Hide shield/score area initially
        shieldLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.INVISIBLE);
    }
}
