package com.cysaren.cz.columns.dorralin;

import app.dictation.TaskRunnable;

import adapter.PreparedHandler;

import android.animation.ObjectAnimator;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.dorralin.audio.ActionHandler;
import app.dorralin.audio.WordAudioClickListener;
import app.dorralin.audio.WordMainBackClick;

import adapter.CompletionDispatcher2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.permission.DeviceUtil;

import app.data.ShelfItem;

/**
 * Word card review fragment for the storybook (绘本) section.
 */
public class hbWordMain extends BaseMainFragment {

    // --- Word list shared through the static app state ---
    public final ArrayList wordList = DeviceUtil.listA;

    // --- Instance fields ---
    public TextView wordText;          // English word text
    public ImageView audioIcon;
    public ImageView wordImage;
    public Button prevButton;
    public Button nextButton;

    public MediaPlayer player;

    /** Current word being displayed */
    public ShelfItem currentWord;

    /** Set to true once the view has been set up */
    public boolean ready;

    /** Contents of "Letter.data", or null if missing or empty */
    public byte[] letterData;

    /**
     * Stored in SP "WSQSBXGNYYFiles" key "HBLetterSound". Defaults to true.
     */
    public boolean letterSoundEnabled;

    /**
     * Whether card animation (rotateWordImage) is enabled.
     * Stored in SP "WSQSBXGNYYFiles" key "HBWordAnimate". Defaults to true.
     */
    public boolean animateEnabled;

    /**
     * Countdown timer, cancelled in onDestroyView.
     */
    public CountdownTimer countdownTimer;

    public ActionHandler downloadCallback;

    // -------------------------------------------------------------------------
    // onCreateView
    // -------------------------------------------------------------------------

    /**
     * Sets tag and inflates fragment_hbwordmain.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "HBWordMain";
        return inflater.inflate(R.layout.fragment_hbwordmain, container, false);
    }

    // -------------------------------------------------------------------------
    // onDestroyView
    // -------------------------------------------------------------------------

    /**
     * Stops playback and cancels the countdownTimer.
     */
    @Override
    public final void onDestroyView() {
        // The player is stopped only while playing, then released and nulled, so nothing later
        // touches a released instance.
        super.onDestroyView();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // The timer is cancelled here but the field keeps its reference.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    // -------------------------------------------------------------------------
    // onViewCreated
    // -------------------------------------------------------------------------

    /**
     * Primary setup method.
     *
     * <p>Steps:
     * <ol>
     *   <li>Set page title to "绘本单词".</li>
     *   <li>Ensure image directory (filesDirPath/book{kind}/img/) exists.</li>
     *   <li>Bounds-clamp the word index to [0, wordList.size()).</li>
     *   <li>Load SharedPreferences "WSQSBXGNYYFiles" for:
     *       HBLetterSound → letterSoundEnabled, HBWordAnimate → animateEnabled.</li>
     *   <li>Init MediaPlayer with prepared and completion listeners.</li>
     *   <li>Wire up views and click handlers.</li>
     *   <li>Scale wordImage height to 56 % of (MainApp.reserved - 40).</li>
     *   <li>Load card image from cache; if missing/empty, download it.</li>
     *   <li>Load Letter.data bytes.</li>
     *   <li>Set nav button labels, attach wordImage click listener.</li>
     *   <li>Post the audio click handler if the audio icon is enabled.</li>
     * </ol>
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1. Page title
        activity.updateTitleBar(DeviceUtil.textC, "绘本单词");

        // 2. Image directory
        String imgDirPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
        File imgDir = new File(imgDirPath);
        // The mkdirs call runs only when the directory is absent. If it cannot be created, setup
        // stops before any view is bound, and ready stays false.
        boolean dirOk = imgDir.exists() || imgDir.mkdirs();
        if (!dirOk) {
            return;
        }

        // 3. Bounds-clamp the word index
        if (DeviceUtil.vendorIdCache >= wordList.size() || DeviceUtil.vendorIdCache < 0) {
            // An out-of-range index falls back to the first word. wordList must be non-empty: an
            // empty list resets the index to 0 and the get below then throws.
            DeviceUtil.vendorIdCache = 0;
        }

        // 5. SharedPreferences
        ready = true;
        // Mode 0 is MODE_PRIVATE. Both flags read as true when the key has never been written.
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
        letterSoundEnabled = prefs.getBoolean("HBLetterSound", true);
        animateEnabled = prefs.getBoolean("HBWordAnimate", true);

        // 6. MediaPlayer + listeners
        player = new MediaPlayer();
        // Both listeners are attached before any data source is set, so the first prepare and
        // completion are already handled.
        player.setOnPreparedListener(new PreparedHandler(21, this));
        player.setOnCompletionListener(new CompletionDispatcher2(25, this));

        // 7. Wire up views
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        wordText = (TextView) rootView.findViewById(R.id.tvWorden);
        TextView textViewWord = (TextView) rootView.findViewById(R.id.tvWordcn);
        TextView textViewPhonetic = (TextView) rootView.findViewById(R.id.tvPhonetic);
        audioIcon = (ImageView) rootView.findViewById(R.id.ivAudio0);
        wordImage = (ImageView) rootView.findViewById(R.id.ivWord);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        // The word is read only after the clamp above, so the index is within range here.
        currentWord = (ShelfItem) wordList.get(DeviceUtil.vendorIdCache);

        // Menu button
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new HbSettingsClickListener(this));
        WordAudioClickListener audioClickListener = new WordAudioClickListener(this);
        // One instance serves both the previous and next buttons.
        HbWordMainNavListener navListener = new HbWordMainNavListener(this);
        // Back button
        rootView.findViewById(R.id.ivBack).setOnClickListener(new WordMainBackClick(this));

        // 8. Progress title
        int wordCount = wordList.size();
        // The position is 1-based, so index 0 of 12 words shows "第1/12个".
        textViewTitle.setText(String.format(Locale.CHINESE, "趣背单词（第%d/%d个）", DeviceUtil.vendorIdCache + 1, wordCount));

        // 9. Prev/Next button visibility
        if (DeviceUtil.vendorIdCache == 0) {
            // 4 is View.INVISIBLE, which keeps the button's space in the layout. 0 is
            // View.VISIBLE. The first word has no previous button.
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        // 10. Word data binding
        nextButton.setText("继续");
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        wordText.setText(currentWord.title);
        // A "|" in category becomes a line break, so "a|b" renders on two lines.
        textViewWord.setText(Html.fromHtml(currentWord.category.replace("|", "<br>")));
        textViewPhonetic.setText(currentWord.bookId);

        // Audio icon state
        if (!TextUtils.isEmpty(currentWord.author)) {
            // Level 1 or 0 picks the drawable state. The click listener is attached only when an
            // audio path exists, and the auto-play step below checks isEnabled.
            audioIcon.setImageLevel(1);
            audioIcon.setOnClickListener(audioClickListener);
            audioIcon.setEnabled(true);
        } else {
            audioIcon.setImageLevel(0);
            audioIcon.setEnabled(false);
        }

        // 11. Image sizing: 56 % of (MainApp.reserved - 40)
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wordImage.getLayoutParams();
        // The height is (reserved - 40) * 0.56, truncated. For example, reserved 1040 gives 1000 *
        // 0.56 = 560 px. The cast requires a LinearLayout parent.
        layoutParams.height = (int) ((double) (MainApp.reserved - 40) * 0.56);
        wordImage.setLayoutParams(layoutParams);

        // 12. Card image load
        String imgPath = imgDirPath + currentWord.status;
        File imgFile = new File(imgPath);
        // A zero-length cached file counts as absent, so the image is fetched from addedAt into
        // imgPath again.
        if (imgFile.exists() && imgFile.length() > 0L) {
            wordImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
        } else {
            new ImageLoadTask(new ActionHandler(2, this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, currentWord.addedAt, imgPath);
        }

        // 13. Letter.data byte array
        letterData = null;
        // letterData stays null when the file is missing, empty, unreadable or yields no bytes.
        File letterFile = new File(MainApp.filesDirPath + "/Letter.data");
        if (letterFile.exists()) {
            try (FileInputStream fis = new FileInputStream(letterFile)) {
                // An empty file is skipped. Otherwise the buffer is sized by available() and
                // filled with a single read, and it is kept only when that read returned bytes.
                if (fis.getChannel().size() != 0L) {
                    byte[] buffer = new byte[fis.available()];
                    int bytesRead = fis.read(buffer);
                    fis.close();
                    if (bytesRead > 0) {
                        letterData = buffer;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 14. Navigation buttons
        nextButton.setText("继续");
        prevButton.setText("上一个");
        wordImage.setOnClickListener(new HbWordImageClickListener(this));

        // 15. Auto-start: post the audio click handler
        if (audioIcon.isEnabled()) {
            // This is posted rather than called directly, so playback starts on the UI thread
            // after onViewCreated has returned. It runs only when the word has audio.
            audioIcon.post(new TaskRunnable(this, audioClickListener, 14));
        }
    }

    /**
     * Spins the word image once around its Y axis if animation is enabled.
     */
    public static void rotateWordImage(hbWordMain p0){
        // Turning off the HBWordAnimate preference makes this a no-op.
        if (!p0.animateEnabled) {
            return;
        }
        // A large camera distance keeps the Y-axis rotation from being distorted or clipped by
        // perspective.
        p0.wordImage.setCameraDistance(60000.0F);
        ObjectAnimator mAnimator = null;
        // A full 0→360 turn ends facing the same way it started, and it lasts 2000 ms.
        mAnimator = ObjectAnimator.ofFloat(p0.wordImage, "rotationY", 0.0F, 360.0F);

        mAnimator.setDuration(2000);
        mAnimator.start();
    }
}
