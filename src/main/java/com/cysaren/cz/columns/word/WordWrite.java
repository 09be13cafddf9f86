/*
 * Runs a spelling exercise for one word of the current unit. onViewCreated picks the word at
 * unitInfo.StudyingIndex, shows its meaning, phonetic text and audio buttons, masks the word as
 * underscores and builds a shuffled keyboard of candidate letters. The touch and click listeners
 * created there drive input. gradeAnswer compares the typed text with the word and shows coloured
 * letters, a score, a comment and shields; on a new best it stores the score on the
 * ReadingProgress, submits it through ErrorBookRequest and calls updateStatistics.
 * updateStatistics recomputes unit totals from every word and sets three stars for the current
 * word, while onJsonResult reports the word-book request and onDestroyView releases the player and
 * cancels the timer.
 */
package com.cysaren.cz.columns.word;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;

import app.data.ReadingProgress;
import app.listeners.AppUtils;
import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class WordWrite extends BaseMainFragment {
	/**
	 * Set once in the instance initializer from MainApp.adManager.lastUnit, so the fragment works
	 * on whichever unit was last set when it was constructed. An _id of -100 selects the word-book
	 * texts and layout throughout this class, and any negative _id skips score submission and
	 * statistics.
	 */
	public final BookInfo.UnitInfo unitInfo;
    /**
     * Raw list of the unit's words; entries are cast to ReadingProgress when read.
     */
    public final ArrayList wordList;

    /**
     * The mask shown before input, one "_ " pair per letter, so it is twice the word length; it
     * stays empty for an empty word.
     */
    public String hiddenWord;
    /**
     * Compared with the tag of incoming JSON results, so only the matching request-72 response
     * shows a toast.
     */
    public String requestTag;
    public LinearLayout shieldLayout;
    public LinearLayout scoreLayout;
    public LinearLayout hisScoreLayout;
    public ImageView shield1View;
    public ImageView shield2View;
    public ImageView shield3View;
    public ImageView shield4View;
    public ImageView shield5View;
    public ImageView star1View;
    public ImageView star2View;
    public ImageView star3View;
    /**
     * Starts as hiddenWord; gradeAnswer reads its text back and replaces it with the coloured
     * version.
     */
    public TextView wordView;
    public TextView scoreView;
    public TextView commentView;
    public TextView hisScoreView;
    public TextView spyView;
    public Button nextButton;
    public Button prevButton;
    public MediaPlayer audioPlayer;
    /**
     * Progress record of the word on screen; gradeAnswer keeps its best spelling score in
     * readMinutes as tenths of a point and the matching star count in streak.
     */
    public ReadingProgress currentWord;
    /**
     * Attempt counter; once it reaches the word length, gradeAnswer scales the score down by it.
     */
    public int attemptCount;
    public int sessionIndex;
    /**
     * Guards gradeAnswer so a result is graded only once. onViewCreated starts it as true, so no
     * grading happens until it is cleared.
     */
    public boolean graded;
    public ExerciseTimer autoTimer;

    {
        // The instance initializer runs before any lifecycle callback, so both final fields come
        // from shared state at construction time.
        unitInfo = MainApp.adManager.lastUnit;
        wordList = unitInfo.m_wordlist;
    }

    public static void gradeAnswer(final WordWrite fragment) {
        // Repeat calls after a grade return at once, leaving the shown result untouched.
        if (fragment.graded) {
            return;
        }

        fragment.graded = true;

        final String targetWord = fragment.currentWord.bookKey;
        final String userAnswer = fragment.wordView.getText().toString();
        SpannableString highlightedAnswer = new SpannableString(userAnswer);

        int totalChars = 0;
        int correctChars = 0;

        // Walks the reference word; every position counts toward totalChars, so totalChars ends
        // equal to the word length.
        for (int index = 0; index < targetWord.length(); index++) {
            totalChars++;

            String referenceChar = targetWord.substring(index, index + 1);
            // Each letter in the answer text is followed by a space
            int answerIndex = index * 2;
            String answerChar = userAnswer.substring(answerIndex, answerIndex + 1);

            if (referenceChar.toLowerCase().equals(answerChar.toLowerCase())) {
                correctChars++;
                // Each span covers the letter and its trailing space (answerIndex to answerIndex +
                // 2). It is green when the letter matches ignoring case and red otherwise.
                highlightedAnswer.setSpan(new ForegroundColorSpan(Color.GREEN), answerIndex, answerIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                highlightedAnswer.setSpan(new ForegroundColorSpan(Color.RED), answerIndex, answerIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        fragment.wordView.setText(highlightedAnswer);

        double correctRatio = 0.0;
        // An empty word leaves the ratio at 0 instead of dividing by zero.
        if (totalChars > 0) {
            correctRatio = (double) correctChars / totalChars;
        }

        // More attempts than letters lowers the score proportionally
        double finalScore = 0.0;
        // With no attempts the score stays 0. Example for "apple" with 4 of 5 letters right (ratio
        // 0.8): 3 attempts give 80.0, and 10 attempts give 0.8 * 100 * 5 / 10 = 40.0. Exactly 5
        // attempts takes the scaled branch and still gives 80.0.
        if (fragment.attemptCount > 0) {
            if (fragment.attemptCount < fragment.currentWord.bookKey.length()) {
                finalScore = correctRatio * 100.0;
            } else {
                finalScore = correctRatio * 100.0 * fragment.currentWord.bookKey.length() / fragment.attemptCount;
            }
        }

        // The star count and the comment come from MiscUtils for the same score. starScore drives
        // the shield images below and is stored as streak on a new best.
        int starScore = MiscUtils.getStarCount(finalScore);
        String scoreComment = MiscUtils.getScoreComment(finalScore);
        // Locale.US fixes the decimal point, so the one-decimal text can be parsed back with
        // Double.parseDouble below.
        String scoreText = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(finalScore);
        String scoreDisplay = AppUtils.concat2("得分：", scoreText);

        fragment.scoreView.setText(scoreDisplay);
        fragment.commentView.setText(scoreComment);

        // The rounded score times 10 is compared with readMinutes, which holds the best score in
        // tenths. 80.0 becomes 800, and only a strictly higher value replaces the stored best.
        double bestScore = Double.parseDouble(scoreText) * 10.0;
        if (bestScore > fragment.currentWord.readMinutes) {
            fragment.currentWord.readMinutes = (int) (Double.parseDouble(scoreText) * 10.0);
            fragment.currentWord.streak = starScore;

            // Only units with a non-negative id send results; the page count sent is pages.size()
            // + 2.
            if (fragment.unitInfo._id >= 0) {
                String questionCount = String.valueOf(fragment.unitInfo.m_questionCount);
                String lastPage = String.valueOf(fragment.currentWord.lastPage);
                String pageCount = String.valueOf(fragment.currentWord.pages.size() + 2);
                String lastOffset = String.valueOf(fragment.currentWord.lastOffset);
                String readMinutes = String.valueOf(fragment.currentWord.readMinutes);
                String endPos = String.valueOf(fragment.currentWord.endPos);
                String highlight = String.valueOf(fragment.currentWord.highlight);
                new ErrorBookRequest(fragment.activity).submitWordResult(String.valueOf(111), questionCount, lastPage, pageCount, lastOffset, readMinutes, endPos, highlight);
            }

            // Runs after the stored best changes, so unit totals and the star images reflect the
            // new score.
            fragment.updateStatistics();
        }

        // Shows the stored best converted back from tenths, so 800 shows as 80.0; after a new best
        // it equals the current score.
        String hiScoreText = new DecimalFormat("0.0").format(fragment.currentWord.readMinutes / 10.0f);
        String hiScoreDisplay = AppUtils.concat2("本人最高得分：", hiScoreText);

        fragment.hisScoreView.setText(hiScoreDisplay);
        fragment.hisScoreLayout.setVisibility(View.VISIBLE);

        // Shields 1 to 5 take the _d image up to starScore and the _u image beyond it, so a
        // starScore of 3 fills the first three.
        if (starScore >= 1) {
            fragment.shield1View.setImageResource(R.drawable.ic_shield_full_d);
        } else {
            fragment.shield1View.setImageResource(R.drawable.ic_shield_full_u);
        }

        if (starScore >= 2) {
            fragment.shield2View.setImageResource(R.drawable.ic_shield_full_d);
        } else {
            fragment.shield2View.setImageResource(R.drawable.ic_shield_full_u);
        }

        if (starScore >= 3) {
            fragment.shield3View.setImageResource(R.drawable.ic_shield_full_d);
        } else {
            fragment.shield3View.setImageResource(R.drawable.ic_shield_full_u);
        }

        if (starScore >= 4) {
            fragment.shield4View.setImageResource(R.drawable.ic_shield_full_d);
        } else {
            fragment.shield4View.setImageResource(R.drawable.ic_shield_full_u);
        }

        if (starScore >= 5) {
            fragment.shield5View.setImageResource(R.drawable.ic_shield_full_d);
        } else {
            fragment.shield5View.setImageResource(R.drawable.ic_shield_full_u);
        }

        // The score and shield rows are hidden in onViewCreated and only appear here, after
        // grading.
        fragment.scoreLayout.setVisibility(View.VISIBLE);
        fragment.shieldLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onJsonResult(int requestId, String responseTag, JSONArray responseData, String statusMessage) {
        // Only request 72 with a matching tag is handled, and any other result is ignored. The
        // word-book unit (_id -100) reports a removal and any other unit an addition; a status of
        // "OK" also sets adManager.keepScreenOn before the success toast.
        if (requestId == 72 && responseTag.equals(requestTag)) {
            String actionText;
            if (unitInfo._id == -100) {
                actionText = "移出";
            } else {
                actionText = "添加";
            }

            String wordText = currentWord.bookKey;
            String messageText;
            if (statusMessage.equals("OK")) {
                MainApp.adManager.keepScreenOn = true;
                messageText = actionText + "单词“" + wordText + "”成功。";
            } else {
                messageText = "未能正确" + actionText + "单词“" + wordText + "，请稍后再试。";
            }

            Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "WordWrite";
        return inflater.inflate(R.layout.fragment_wordwrite, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Stops playback only if it is playing, then releases the player and sets it to null so it
        // is not reused after the view is gone.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }

        // Cancels the timer created at the end of onViewCreated.
        if (autoTimer != null) {
            autoTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title set here from adManager is replaced below by the unit name and the current
        // word once currentWord is known.
        activity.updateTitleBar(MainApp.adManager.fontName, MainApp.adManager.bookKey);

        // An index past the end of the list wraps to the first word, so the get below stays in
        // range for a non-empty list.
        if (unitInfo.StudyingIndex >= wordList.size()) {
            unitInfo.StudyingIndex = 0;
        }

        // A new player is made for each view. Its prepare and completion callbacks are routed back
        // to this fragment with the ids 18 and 22.
        audioPlayer = new MediaPlayer();
        audioPlayer.setOnPreparedListener(new PreparedHandler(18, this));
        audioPlayer.setOnCompletionListener(new CompletionDispatcher2(22, this));

        TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        wordView = (TextView) rootView.findViewById(R.id.tvWorden);
        TextView chineseView = (TextView) rootView.findViewById(R.id.tvWordcn);
        TextView phoneticView = (TextView) rootView.findViewById(R.id.tvPhonetic);
        ImageView audio1View = (ImageView) rootView.findViewById(R.id.ivAudio0);
        ImageView audio2View = (ImageView) rootView.findViewById(R.id.ivAudio1);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        shieldLayout = (LinearLayout) rootView.findViewById(R.id.llShield);
        scoreLayout = (LinearLayout) rootView.findViewById(R.id.llScore);
        scoreView = (TextView) rootView.findViewById(R.id.tvScore);
        commentView = (TextView) rootView.findViewById(R.id.tvComment);
        shield1View = (ImageView) rootView.findViewById(R.id.ivShield1);
        shield2View = (ImageView) rootView.findViewById(R.id.ivShield2);
        shield3View = (ImageView) rootView.findViewById(R.id.ivShield3);
        shield4View = (ImageView) rootView.findViewById(R.id.ivShield4);
        shield5View = (ImageView) rootView.findViewById(R.id.ivShield5);
        hisScoreLayout = (LinearLayout) rootView.findViewById(R.id.llHisScore);
        hisScoreView = (TextView) rootView.findViewById(R.id.tvHisScore);
        LinearLayout lettersLayout = (LinearLayout) rootView.findViewById(R.id.llLetters);
        TextView wordFromView = (TextView) rootView.findViewById(R.id.tvWordfrom);
        LinearLayout starLayout = (LinearLayout) rootView.findViewById(R.id.llStar);
        star1View = (ImageView) rootView.findViewById(R.id.ivStar1);
        star2View = (ImageView) rootView.findViewById(R.id.ivStar2);
        star3View = (ImageView) rootView.findViewById(R.id.ivStar3);

        // A fresh screen starts with no attempts and with graded set to true.
        attemptCount = 0;
        graded = true;

        currentWord = (ReadingProgress) wordList.get(unitInfo.StudyingIndex);

        activity.updateTitleBar(unitInfo.unitname, currentWord.bookKey);

        PlayTagClickListener playListener = new PlayTagClickListener(this);
        WordWriteButtonClickListener buttonListener = new WordWriteButtonClickListener(this);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new NavigateWordReadListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordWriteDetailClickListener(this));

        // The title counts from 1 against unitInfo.wordcount: index 4 of 20 words shows 5/20. The
        // word book gets its own prefix.
        int totalWords = unitInfo.wordcount;
        String titleFormat;
        if (unitInfo._id == -100) {
            titleFormat = "单词本-拼写（第%d/%d个）";
        } else {
            titleFormat = "拼写（第%d/%d个）";
        }
        String titleText = String.format(Locale.CHINESE, titleFormat, unitInfo.StudyingIndex + 1, totalWords);
        titleView.setText(titleText);

        // The previous button is hidden on the first word only.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        // The next button reads "继续" when timeout is not 2, the unit is not the word book and the
        // word has pages. Otherwise it reads "结束" on the last word and "下一个" before it. When pages
        // is null, the inflated text is kept.
        if (currentWord.pages != null) {
            if (MainApp.settings.timeout != 2 && unitInfo._id != -100 && currentWord.pages.size() > 0) {
                nextButton.setText("继续");
            } else if (unitInfo.StudyingIndex == totalWords - 1) {
                nextButton.setText("结束");
            } else {
                nextButton.setText("下一个");
            }
        }

        prevButton.setOnClickListener(buttonListener);
        nextButton.setOnClickListener(buttonListener);

        hiddenWord = "";
        // Builds the mask and the distinct letters of the word in first-seen order. For "apple"
        // the mask is "_ _ _ _ _ " and the letters are a, p, l, e.
        int wordLength = currentWord.bookKey.length();
        if (wordLength > 0) {
            StringBuilder maskedWord = new StringBuilder();
            ArrayList letterList = new ArrayList();
            for (int index = 0; index < wordLength; index++) {
                maskedWord.append("_ ");
                String letter = currentWord.bookKey.substring(index, index + 1);
                if (!letterList.contains(letter)) {
                    letterList.add(letter);
                }
            }
            hiddenWord = maskedWord.toString();

            // Pad the letter choices with extra random letters, or offer the whole alphabet
            int uniqueCount = letterList.size() + MainApp.adManager.fontSize;
            // The pool target is the distinct letters plus adManager.fontSize extras. For "apple"
            // with fontSize 4 the target is 8, which is below 22, so four new random letters are
            // added. If the target reaches 26 - fontSize, every missing letter from a to z is
            // added instead.
            if (uniqueCount < 26 - MainApp.adManager.fontSize) {
                while (letterList.size() < uniqueCount) {
                    // Math.random() * 26 + 97 yields a char from 'a' to 'z'. Duplicates are
                    // rejected, so the loop repeats until the pool reaches its target size.
                    String randomLetter = String.valueOf((char) (Math.random() * 26.0 + 97.0));
                    if (!letterList.contains(randomLetter)) {
                        letterList.add(randomLetter);
                    }
                }
            } else {
                for (int position = 0; position < 26; position++) {
                    String letter = String.valueOf((char) (position + 97));
                    if (!letterList.contains(letter)) {
                        letterList.add(letter);
                    }
                }
            }

            // Shuffling hides the word's letter order on the keyboard.
            Collections.shuffle(letterList);

            int letterSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2 + letterSize;
            // Each key is 44dp wide plus 1dp margins on both sides, and maxPerRow is how many keys
            // fit in MainApp.reserved minus 12dp on each side. rowCount and perRow then balance
            // the rows: 8 keys with room for 6 give 2 rows of 4 instead of 6 and 2.
            int maxPerRow = (MainApp.reserved - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / itemWidth;
            int rowCount = (int) Math.ceil((double) letterList.size() / maxPerRow);
            int perRow = (int) Math.ceil((double) letterList.size() / rowCount);

            AddWrongListener letterListener = new AddWrongListener(this, 1);
            LinearLayout currentRow = null;

            for (int index = 0; index < letterList.size(); index++) {
                // A new row starts every perRow keys. Index 0 always starts one, so currentRow is
                // set before the first addView.
                if (index % perRow == 0) {
                    currentRow = new LinearLayout(activity);
                    LinearLayout.LayoutParams rowParams = AppUtils.buildLinearLayoutParams(currentRow, 0, 17, -1, -2);
                    rowParams.gravity = 17;
                    currentRow.setLayoutParams(rowParams);

                    lettersLayout.addView(currentRow);
                }

                TextView letterView = new TextView(activity);
                // 17 is Gravity.CENTER, used for both rows and keys.
                letterView.setGravity(17);
                LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp44), getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                letterParams.gravity = 17;
                letterParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                letterView.setLayoutParams(letterParams);

                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so keys use 18sp bold text.
                letterView.setTextSize(2, 18.0f);
                letterView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                letterView.setText((CharSequence) letterList.get(index));
                letterView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                letterView.setBackgroundResource(R.drawable.gradual_blue);
                // All letter keys share one AddWrongListener built with 1, while the clear, delete
                // and confirm buttons below share one built with 0.
                letterView.setOnTouchListener(letterListener);

                currentRow.addView(letterView);
            }
        }

        // The answer view starts as the mask, which gives the letter-plus-space layout that
        // gradeAnswer indexes.
        wordView.setText(hiddenWord);
        // Meanings separated by | are shown on separate lines through HTML line breaks.
        chineseView.setText(Html.fromHtml(currentWord.bookTitle.replace("|", "<br>")));
        phoneticView.setText(currentWord.syncState);

        Button addWordButton = (Button) rootView.findViewById(R.id.btAddword);
        Drawable buttonIcon;
        // In the word book the button removes the word, and elsewhere it adds it. The icon is
        // bounded to 24dp and placed above the text.
        if (unitInfo._id == -100) {
            addWordButton.setText("移出单词本");
            buttonIcon = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addWordButton.setText("加入单词本");
            buttonIcon = getResources().getDrawable(R.drawable.ic_add_word);
        }
        buttonIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addWordButton.setCompoundDrawables(null, buttonIcon, null, null);
        addWordButton.setOnClickListener(new WriteSubmitClickListener(this));

        // The word book hides the stars and the best score. Other units show the stars, show the
        // best score only when streak is above 0, and refresh the statistics.
        if (unitInfo._id == -100) {
            starLayout.setVisibility(View.GONE);
            hisScoreLayout.setVisibility(View.GONE);
            wordFromView.setVisibility(View.INVISIBLE);
        } else {
            starLayout.setVisibility(View.VISIBLE);
            wordFromView.setVisibility(View.GONE);

            if (currentWord.streak > 0) {
                String scoreText = new DecimalFormat("0.0").format(currentWord.readMinutes / 10.0f);
                String scoreDisplay = AppUtils.concat2("本人最高得分：", scoreText);
                hisScoreView.setText(scoreDisplay);
                hisScoreLayout.setVisibility(View.VISIBLE);
            } else {
                hisScoreLayout.setVisibility(View.GONE);
            }

            updateStatistics();
        }

        // The two audio buttons play the files named by currentWord.source and currentWord.format
        // under book<bookId>/audio in the files directory. A button is tagged with its path, given
        // image level 1 and enabled only when its file exists, is a regular file and is non-empty;
        // otherwise it shows level 0 and stays disabled.
        String audioPath1 = String.format("%s/book%s/audio/%s", MainApp.filesDirPath, String.valueOf(MainApp.adManager.bookId), currentWord.source);
        File audioFile1 = new File(audioPath1);
        if (audioFile1.exists() && audioFile1.isFile() && audioFile1.length() > 0L) {
            audio1View.setTag(audioPath1);
            audio1View.setImageLevel(1);
            audio1View.setOnClickListener(playListener);
            audio1View.setEnabled(true);
        } else {
            audio1View.setImageLevel(0);
            audio1View.setEnabled(false);
        }

        String audioPath2 = String.format("%s/book%s/audio/%s", MainApp.filesDirPath, String.valueOf(MainApp.adManager.bookId), currentWord.format);
        File audioFile2 = new File(audioPath2);
        if (audioFile2.exists() && audioFile2.isFile() && audioFile2.length() > 0L) {
            audio2View.setTag(audioPath2);
            audio2View.setImageLevel(1);
            audio2View.setOnClickListener(playListener);
            audio2View.setEnabled(true);
        } else {
            audio2View.setImageLevel(0);
            audio2View.setEnabled(false);
        }

        // The result rows stay hidden until gradeAnswer makes them visible.
        shieldLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.INVISIBLE);

        AddWrongListener touchListener = new AddWrongListener(this, 0);
        Button clearButton = (Button) rootView.findViewById(R.id.btClear);
        Button deleteButton = (Button) rootView.findViewById(R.id.btDel);
        Button confirmButton = (Button) rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        confirmButton.setText("确定");
        deleteButton.setText("删除");
        clearButton.setOnTouchListener(touchListener);
        deleteButton.setOnTouchListener(touchListener);
        confirmButton.setOnTouchListener(touchListener);

        spyView = (TextView) rootView.findViewById(R.id.tvSpy);
        spyView.setOnClickListener(new WordWriteRevealClickListener(this));

        // The timer is created last, with id 18 and this fragment, and onDestroyView cancels it.
        autoTimer = new ExerciseTimer(18, this);
    }

    public final void updateStatistics() {
        // Units with negative ids, including the word book, keep their stored statistics and star
        // images untouched.
        if (unitInfo._id < 0) {
            return;
        }

        int readCount = 0;
        double totalCorrectAnswers = 0.0;
        double totalWrittenMinutes = 0.0;
        double totalUsedScore = 0.0;
        int wrongAnswerCount = 0;
        int startedWordCount = 0;

        // Four value fields (lastOffset, readMinutes, endPos, highlight) are paired with four
        // counters (totalRead, streak, startPos, anchor) in the checks below.
        for (int index = 0; index < unitInfo.m_wordlist.size(); index++) {
            ReadingProgress progress = unitInfo.m_wordlist.get(index);

            // A word counts as done when lastOffset and readMinutes both exceed 2, and endPos and
            // highlight each either exceed 2 or equal -1.
            if (progress.lastOffset > 2 && progress.readMinutes > 2 && (progress.endPos == -1 || progress.endPos > 2) && (progress.highlight == -1 || progress.highlight > 2)) {
                readCount++;
            }

            // Only positive values are summed, so -1 and 0 add nothing.
            if (progress.lastOffset > 0) {
                totalCorrectAnswers += progress.lastOffset;
            }

            if (progress.readMinutes > 0) {
                totalWrittenMinutes += progress.readMinutes;
            }

            if (progress.endPos > 0) {
                totalUsedScore += progress.endPos;
            }

            if (progress.highlight > 0) {
                totalUsedScore += progress.highlight;
            }

            // Each of the four counters above 2 adds one, so a single word can add up to four to
            // startedWordCount.
            if (progress.totalRead > 2) {
                startedWordCount++;
            }

            if (progress.streak > 2) {
                startedWordCount++;
            }

            if (progress.startPos > 2) {
                startedWordCount++;
            }

            if (progress.anchor > 2) {
                startedWordCount++;
            }

            // Each value field that is 0 or more while its paired counter is below 3 adds one, so
            // a word can add up to four to wrongAnswerCount.
            if (progress.lastOffset >= 0 && progress.totalRead < 3) {
                wrongAnswerCount++;
            }

            if (progress.readMinutes >= 0 && progress.streak < 3) {
                wrongAnswerCount++;
            }

            if (progress.endPos >= 0 && progress.startPos < 3) {
                wrongAnswerCount++;
            }

            if (progress.highlight >= 0 && progress.anchor < 3) {
                wrongAnswerCount++;
            }
        }

        unitInfo.donecount = readCount;

        // The averages divide by wordcount and then by 10: 20 words whose lastOffset values sum to
        // 16000 give a readscore of 80. A zero wordcount gives 0.
        if (unitInfo.wordcount > 0) {
            unitInfo.readscore = (int) (totalCorrectAnswers / unitInfo.wordcount / 10.0);
            unitInfo.writescore = (int) (totalWrittenMinutes / unitInfo.wordcount / 10.0);
        } else {
            unitInfo.readscore = 0;
            unitInfo.writescore = 0;
        }

        // usescore divides by m_questionCount minus twice wordcount, which is 10 for 50 questions
        // and 20 words. It is 0 when that difference is not positive.
        if (unitInfo.m_questionCount - unitInfo.wordcount * 2 > 0) {
            unitInfo.usescore = (int) (totalUsedScore / (unitInfo.m_questionCount - unitInfo.wordcount * 2) / 10.0);
        } else {
            unitInfo.usescore = 0;
        }

        unitInfo.wordwrongcount = wrongAnswerCount;
        // The rate is startedWordCount as a percentage of m_questionCount with one decimal, so 30
        // of 50 gives "60.0%".
        String accuracyRate = new DecimalFormat("0.0").format(startedWordCount * 100.0 / unitInfo.m_questionCount);
        unitInfo.wordrightrate = accuracyRate + "%";

        // Star 1 follows totalRead and star 2 follows streak, each turning on at 3 or more.
        if (currentWord.totalRead >= 3) {
            star1View.setImageResource(R.drawable.ic_star_on);
        } else {
            star1View.setImageResource(R.drawable.ic_star_off);
        }

        if (currentWord.streak >= 3) {
            star2View.setImageResource(R.drawable.ic_star_on);
        } else {
            star2View.setImageResource(R.drawable.ic_star_off);
        }

        // When startPos or anchor is not -1, star 3 is on only if each of them is negative or at
        // least 3. When both are -1, star 3 is on only when stars 1 and 2 are both earned.
        if (currentWord.startPos != -1 || currentWord.anchor != -1) {
            if ((currentWord.startPos < 0 || currentWord.startPos >= 3) && (currentWord.anchor < 0 || currentWord.anchor >= 3)) {
                star3View.setImageResource(R.drawable.ic_star_on);
            } else {
                star3View.setImageResource(R.drawable.ic_star_off);
            }
        } else if (currentWord.totalRead >= 3 && currentWord.streak >= 3) {
            star3View.setImageResource(R.drawable.ic_star_on);
        } else {
            star3View.setImageResource(R.drawable.ic_star_off);
        }
    }
}
