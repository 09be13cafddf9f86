/*
 * A fragment that shows one word of the last opened unit, picked by the unit's StudyingIndex. The
 * instance initializer captures the unit. onViewCreated checks and clamps the index, creates the
 * book's audio folder, fills the views and hands this fragment to the click, completion and submit
 * listeners, which share its public fields and flags. onJsonResult reports the reply to the
 * word-book request. onDestroyView stops and releases the player, recorder and timer.
 * updateWordScore recomputes the unit's totals from every word's fields and sets the three stars
 * of the current word.
 */
package com.cysaren.cz.columns.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;

import adapter.CompletionDispatcher;
import app.data.ReadingProgress;
import app.listeners.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Read a word aloud: the word with its meaning, phonetic and two reference recordings; the user
 * records (waitSeconds long), hears the recording back, and the server scores it (0–10 and 0–5
 * shields). The best score is kept on the word as tenths in lastOffset with its stars in
 * totalRead, and sent with the other word scores (submitword).
 *
 * <p>state: 0 idle, 1 recording, 2 recording finished and being scored, 3 playing audio.
 * After a recording, canRecord (the playback of the recording finished) and hasResult (the score
 * arrived) both become true before the record button is reset.
 */
public class WordRead extends BaseMainFragment {
    public final BookInfo.UnitInfo unitInfo;
    public final ArrayList wordList;

    /**
     * The word at unitInfo.StudyingIndex, set in onViewCreated after the index is clamped.
     */
    public ReadingProgress currentWord;
    /**
     * onJsonResult handles a reply only when its tag equals this value.
     */
    public String requestTag;
    public MediaPlayer mediaPlayer;
    public AudioRecorder recorder;
    public CountdownTimer recordTimer;
    public int state;
    /**
     * Recording length in seconds, derived from the word's length in onViewCreated.
     */
    public int waitSeconds;
    public int currentViewId;
    public boolean hasError;
    public boolean canRecord;
    public boolean hasResult;
    /**
     * Set true by onDestroyView and false again only when onViewCreated passes its unit check.
     */
    public boolean isDestroyed;

    public TextView answerText;
    public TextView hintText;
    public TextView scoreText;
    public TextView commentText;
    public TextView bestScoreText;
    public ImageView audioIcon0;
    public ImageView audioIcon1;
    public ImageView recordIcon;
    public ImageView recordPlayIcon;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    public ImageView readStar;
    public ImageView writeStar;
    public ImageView useStar;
    public LinearLayout starPanel;
    public LinearLayout scorePanel;
    public LinearLayout bestScorePanel;
    public Button prevButton;
    public Button nextButton;

    {
        // Read once when the fragment is created, so this instance stays on that unit. A null unit
        // leaves wordList null, and onViewCreated then returns to the unit list.
        unitInfo = MainApp.adManager.lastUnit;
        wordList = unitInfo == null ? null : unitInfo.m_wordlist;
    }

    @Override
    public final void onJsonResult(int requestId, String responseTag, JSONArray responseData, String statusMessage) {
        // Only the add/remove word-book reply (72) sent from this screen is handled.
        if (requestId == 72 && responseTag.equals(requestTag)) {
            // Id -100 is the word book: there the request removes the word, elsewhere it adds it.
            String actionText = unitInfo._id == -100 ? "移出" : "添加";
            String messageText;
            if (statusMessage.equals("OK")) {
                MainApp.adManager.keepScreenOn = true;
                messageText = actionText + "单词“" + currentWord.bookKey + "”成功。";
            } else {
                messageText = "未能正确" + actionText + "单词“" + currentWord.bookKey + "，请稍后再试。";
            }
            Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "WordRead";
        return inflater.inflate(R.layout.fragment_wordread, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
        // The player is stopped only while playing, then released and cleared so nothing later
        // uses a released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a loaded unit there is no word to read: back to the unit list.
        if (wordList == null || wordList.size() == 0) {
            activity.navController.navigate(R.id.id_wordunit);
            return;
        }
        // This is reset only after the unit check, so a fragment that navigated away keeps its old
        // flag.
        isDestroyed = false;
        // An out-of-range index falls back to the first word; for example, index 12 in a list of
        // 10 shows word 1.
        if (unitInfo.StudyingIndex >= wordList.size() || unitInfo.StudyingIndex < 0) {
            unitInfo.StudyingIndex = 0;
        }
        // This is the audio folder for the current book id. mkdirs also creates any missing parent
        // folders.
        String audioDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        File audioFolder = new File(audioDir);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }

        currentWord = (ReadingProgress) wordList.get(unitInfo.StudyingIndex);
        activity.updateTitleBar(unitInfo.unitname, currentWord.bookKey);

        // A fresh player is made for each view and released in onDestroyView.
        mediaPlayer = new MediaPlayer();

        TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        answerText = (TextView) rootView.findViewById(R.id.tvWorden);
        TextView meaningView = (TextView) rootView.findViewById(R.id.tvWordcn);
        TextView phoneticView = (TextView) rootView.findViewById(R.id.tvPhonetic);
        audioIcon0 = (ImageView) rootView.findViewById(R.id.ivAudio0);
        audioIcon1 = (ImageView) rootView.findViewById(R.id.ivAudio1);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        starPanel = (LinearLayout) rootView.findViewById(R.id.llShield);
        scorePanel = (LinearLayout) rootView.findViewById(R.id.llScore);
        scoreText = (TextView) rootView.findViewById(R.id.tvScore);
        commentText = (TextView) rootView.findViewById(R.id.tvComment);
        star1 = (ImageView) rootView.findViewById(R.id.ivShield1);
        star2 = (ImageView) rootView.findViewById(R.id.ivShield2);
        star3 = (ImageView) rootView.findViewById(R.id.ivShield3);
        star4 = (ImageView) rootView.findViewById(R.id.ivShield4);
        star5 = (ImageView) rootView.findViewById(R.id.ivShield5);
        bestScorePanel = (LinearLayout) rootView.findViewById(R.id.llHisScore);
        bestScoreText = (TextView) rootView.findViewById(R.id.tvHisScore);
        LinearLayout threeStars = (LinearLayout) rootView.findViewById(R.id.llStar);
        readStar = (ImageView) rootView.findViewById(R.id.ivStar1);
        writeStar = (ImageView) rootView.findViewById(R.id.ivStar2);
        useStar = (ImageView) rootView.findViewById(R.id.ivStar3);
        RelativeLayout playRecordLayout = (RelativeLayout) rootView.findViewById(R.id.rlPlayRecord);
        RelativeLayout recordLayout = (RelativeLayout) rootView.findViewById(R.id.rlRecord);
        hintText = (TextView) rootView.findViewById(R.id.tvRecordText);
        TextView playRecordText = (TextView) rootView.findViewById(R.id.tvPlayrecordText);
        recordPlayIcon = (ImageView) rootView.findViewById(R.id.ivPlayrecord);
        recordIcon = (ImageView) rootView.findViewById(R.id.ivRecord);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new NavigateWordMainListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordReadNextClickListener(this));

        int totalWords = wordList.size();
        String titleFormat = unitInfo._id == -100 ? "单词本-跟读（第%d/%d个）" : "跟读（第%d/%d个）";
        // The title is 1-based: index 0 of 10 words shows 1/10.
        titleView.setText(String.format(Locale.CHINESE, titleFormat, unitInfo.StudyingIndex + 1, totalWords));

        // INVISIBLE hides Previous on the first word but keeps its space in the layout.
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        // Mode 1 (read only) goes word by word; the other modes continue to spelling.
        if (MainApp.settings.timeout != 1) {
            // In these modes the button reads Continue on every word, the last one included.
            nextButton.setText("继续");
        } else if (unitInfo.StudyingIndex == totalWords - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("下一个");
        }
        // Previous and Next share one listener instance.
        WordReadButtonClickListener buttonListener = new WordReadButtonClickListener(this);
        prevButton.setOnClickListener(buttonListener);
        nextButton.setOnClickListener(buttonListener);

        answerText.setText(currentWord.bookKey);
        // The meaning uses "|" as a line separator, turned into <br> so each part shows on its own
        // line.
        meaningView.setText(Html.fromHtml(currentWord.bookTitle.replace("|", "<br>")));
        phoneticView.setText(currentWord.syncState);

        // One second more per 12 characters, as on the picture-book reading screen.
        waitSeconds = 2 + currentWord.bookKey.length() / 12;
        String recordHint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", waitSeconds);
        hintText.setText(recordHint);
        // The screen starts idle with both flags true, so the record button is ready at once.
        state = 0;
        canRecord = true;
        hasResult = true;

        WordReadAudioClickListener audioListener = new WordReadAudioClickListener(this);
        // The two reference clips are named by the word's source and format fields; a missing clip
        // leaves its icon disabled.
        setAudio(audioIcon0, audioDir + currentWord.source, audioListener);
        setAudio(audioIcon1, audioDir + currentWord.format, audioListener);

        // The user's recording: <audio dir><userId>_<wordId>.wav, written by the recorder.
        String recordPath = audioDir + MainApp.settings.userId + "_" + currentWord.lastPage + ".wav";
        File recordFile = new File(recordPath);
        // This is the same non-empty-file check as setAudio; level 1 marks a recording that can be
        // played.
        if (recordFile.exists() && recordFile.isFile() && recordFile.length() > 0L) {
            recordPlayIcon.setImageLevel(1);
        } else {
            recordPlayIcon.setImageLevel(0);
        }
        // The same path is tagged on the layout, its icon and its text, so whichever view is
        // tapped carries it.
        playRecordLayout.setTag(recordPath);
        recordPlayIcon.setTag(recordPath);
        playRecordText.setTag(recordPath);
        playRecordLayout.setOnClickListener(audioListener);
        recordLayout.setOnClickListener(new WordReadRecordClickListener(this));

        mediaPlayer.setOnCompletionListener(new CompletionDispatcher(this, recordHint, 4));

        Button addWordButton = (Button) rootView.findViewById(R.id.btAddword);
        Drawable buttonIcon;
        if (unitInfo._id == -100) {
            addWordButton.setText("移出单词本");
            buttonIcon = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addWordButton.setText("加入单词本");
            buttonIcon = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so a 24dp square is set
        // first; without bounds the icon would not draw.
        buttonIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addWordButton.setCompoundDrawables(null, buttonIcon, null, null);
        addWordButton.setOnClickListener(new ReadSubmitClickListener(this));

        // The word book (-100) keeps no scores.
        if (unitInfo._id == -100) {
            threeStars.setVisibility(View.GONE);
            bestScorePanel.setVisibility(View.GONE);
        } else {
            threeStars.setVisibility(View.VISIBLE);
            // totalRead above 0 marks a scored read; lastOffset holds tenths, so 87 shows as 8.7.
            if (currentWord.totalRead > 0) {
                bestScoreText.setText(AppUtils.concat2("本人最高得分：", new DecimalFormat("0.0").format(currentWord.lastOffset / 10.0f)));
                bestScorePanel.setVisibility(View.VISIBLE);
            } else {
                bestScorePanel.setVisibility(View.GONE);
            }
            updateWordScore();
        }
        // Both result panels start hidden, and INVISIBLE keeps their space in the layout.
        starPanel.setVisibility(View.INVISIBLE);
        scorePanel.setVisibility(View.INVISIBLE);
    }

    /** Enables an audio icon for an existing non-empty file, its path in the tag. */
    private static void setAudio(ImageView icon, String path, View.OnClickListener listener) {
        File file = new File(path);
        // With no file the icon gets level 0 and is disabled, so taps on it do nothing.
        if (file.exists() && file.isFile() && file.length() > 0L) {
            icon.setTag(path);
            icon.setImageLevel(1);
            icon.setOnClickListener(listener);
            icon.setEnabled(true);
        } else {
            icon.setImageLevel(0);
            icon.setEnabled(false);
        }
    }

    /**
     * Recounts the unit's scores from its words (as the spelling and practice pages do) and shows
     * the current word's three stars: read, write, use.
     */
    public final void updateWordScore() {
        // Negative ids such as the word book (-100) skip all counting and leave the stars
        // unchanged.
        if (unitInfo._id < 0) {
            return;
        }
        int doneCount = 0;
        double readTotal = 0.0;
        double writeTotal = 0.0;
        double useTotal = 0.0;
        int wrongCount = 0;
        int starCount = 0;
        for (int index = 0; index < unitInfo.m_wordlist.size(); index++) {
            ReadingProgress progress = unitInfo.m_wordlist.get(index);
            // A word counts as done when lastOffset and readMinutes are both above 2, and endPos
            // and highlight are each either -1 or above 2.
            if (progress.lastOffset > 2 && progress.readMinutes > 2 && (progress.endPos == -1 || progress.endPos > 2) && (progress.highlight == -1 || progress.highlight > 2)) {
                doneCount++;
            }
            // Only positive values are summed, so a -1 never lowers a total.
            if (progress.lastOffset > 0) {
                readTotal += progress.lastOffset;
            }
            if (progress.readMinutes > 0) {
                writeTotal += progress.readMinutes;
            }
            if (progress.endPos > 0) {
                useTotal += progress.endPos;
            }
            if (progress.highlight > 0) {
                useTotal += progress.highlight;
            }
            // Each of the four star fields above 2 adds one, so a word adds at most four.
            if (progress.totalRead > 2) {
                starCount++;
            }
            if (progress.streak > 2) {
                starCount++;
            }
            if (progress.startPos > 2) {
                starCount++;
            }
            if (progress.anchor > 2) {
                starCount++;
            }
            // A part counts as wrong when its value is present (0 or more) but its star field is
            // below 3; for example, lastOffset 45 with totalRead 2 adds one, while -1 parts are
            // skipped.
            if (progress.lastOffset >= 0 && progress.totalRead < 3) {
                wrongCount++;
            }
            if (progress.readMinutes >= 0 && progress.streak < 3) {
                wrongCount++;
            }
            if (progress.endPos >= 0 && progress.startPos < 3) {
                wrongCount++;
            }
            if (progress.highlight >= 0 && progress.anchor < 3) {
                wrongCount++;
            }
        }
        unitInfo.donecount = doneCount;
        if (unitInfo.wordcount > 0) {
            // The result is an average per word in tenths, then truncated: 2550 over 30 words
            // gives 85, then 8.5, stored as 8.
            unitInfo.readscore = (int) (readTotal / unitInfo.wordcount / 10.0);
            unitInfo.writescore = (int) (writeTotal / unitInfo.wordcount / 10.0);
        } else {
            unitInfo.readscore = 0;
            unitInfo.writescore = 0;
        }
        // The use questions are those left after two per word; for example, 80 questions and 30
        // words leave 20. A divisor of zero or less gives 0.
        if (unitInfo.m_questionCount - unitInfo.wordcount * 2 > 0) {
            unitInfo.usescore = (int) (useTotal / (unitInfo.m_questionCount - unitInfo.wordcount * 2) / 10.0);
        } else {
            unitInfo.usescore = 0;
        }
        unitInfo.wordwrongcount = wrongCount;
        // For example, 42 stars out of 80 questions gives "52.5%".
        unitInfo.wordrightrate = new DecimalFormat("0.0").format(starCount * 100.0 / unitInfo.m_questionCount) + "%";

        // A star turns on at level 3 or above.
        readStar.setImageResource(currentWord.totalRead >= 3 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        writeStar.setImageResource(currentWord.streak >= 3 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        // If either exercise level is set, the use star is on only when each of them is negative
        // or at least 3. With both at -1, the star follows read and write: it is on only when both
        // are at least 3.
        if (currentWord.startPos != -1 || currentWord.anchor != -1) {
            if ((currentWord.startPos < 0 || currentWord.startPos >= 3) && (currentWord.anchor < 0 || currentWord.anchor >= 3)) {
                useStar.setImageResource(R.drawable.ic_star_on);
            } else {
                useStar.setImageResource(R.drawable.ic_star_off);
            }
        } else if (currentWord.totalRead >= 3 && currentWord.streak >= 3) {
            useStar.setImageResource(R.drawable.ic_star_on);
        } else {
            useStar.setImageResource(R.drawable.ic_star_off);
        }
    }
}
