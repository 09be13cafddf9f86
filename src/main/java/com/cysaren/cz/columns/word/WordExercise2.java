/*
 * Shows one picture-choice exercise for the word at the unit's StudyingIndex. It plays the current
 * page's audio when the file is present, shows the question text, and lays out one image per
 * option, two per row. The listener objects built in onViewCreated receive this fragment and work
 * through its public fields, which is why they are not private. updateScores recomputes the unit
 * totals from every word's progress record and sets the three stars for the current word, while
 * submitResult sends the current word's figures. The MediaPlayer and ExerciseTimer created in
 * onViewCreated are released and cancelled in onDestroyView.
 */
package com.cysaren.cz.columns.word;

import com.cysaren.app.utilitis.MiscUtils;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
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
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.data.DownloadTask;
import app.data.ReadingProgress;
import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordExercise2 extends BaseMainFragment {
    public ImageView star1, star2, star3, audioButton;
    public Button prevButton, nextButton;
    public LinearLayout questionLayout;
    /**
     * Stays null until onViewCreated passes its guard, and is set back to null in onDestroyView
     * after release.
     */
    public MediaPlayer player = null;
    public ExerciseTimer exerciseTimer;
    public TextView tipsView;
    /**
     * Set to -1 every time the view is built, before any option image can be touched.
     */
    public int selectedIndex;
    /**
     * Lines of currentExercise.error split on CRLF; each entry is appended to imageDir as an image
     * file name, and entry i belongs to the ImageView tagged i.
     */
    public String[] options;
    public ReadingProgress progress;
    public DownloadTask currentExercise;
    /**
     * Both final fields are read once in the constructor from MainApp.adManager.lastUnit, so the
     * fragment stays bound to whichever unit was last when it was created.
     */
    public final ArrayList wordList;
    public final BookInfo.UnitInfo unitInfo;
    public int hintCount, correctCount;
    public String imageDir, currentWord;

    @Override
    public final void onJsonResult(int index, String word, JSONArray jsona,
                                   String msg) {
        // Only a result with index 72 whose word matches currentWord is handled; any other result
        // is ignored. An "OK" message also sets keepScreenOn, and the toast reports success or
        // failure using progress.bookKey.
        if (index == 72 && word.equals(currentWord)) {
            if (msg.equals("OK")) MainApp.adManager.keepScreenOn = true;
            Toast.makeText(
                    activity,
                    msg.equals("OK") ? "添加单词“" + progress.bookKey + "”成功。"
                            : "未能正确添加单词“" + progress.bookKey + "，请稍后再试。",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public WordExercise2() {
        unitInfo = MainApp.adManager.lastUnit;
        wordList = unitInfo.m_wordlist;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // imagePath is a field of the base fragment and is set before the layout is inflated.
        imagePath = "WordExercise2";
        return inflater.inflate(R.layout.fragment_wordexercise2, container,
                false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while it is playing, then released and nulled so that a
        // second call finds nothing to free.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        if (exerciseTimer != null) exerciseTimer.cancel();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, MainApp.adManager.bookKey);
        // When StudyingIndex is past the end of wordList, or the progress record or its pages are
        // null, setup is skipped and control falls through to the navigation at the end of the
        // method.
        if (unitInfo.StudyingIndex < wordList.size()) {
            progress = (ReadingProgress) wordList.get(unitInfo.StudyingIndex);
            if (progress != null && progress.pages != null) {
                activity.updateTitleBar(unitInfo.unitname, progress.bookKey);
                player = new MediaPlayer();
                player.setOnPreparedListener(new PreparedHandler(16, this));
                player.setOnCompletionListener(new CompletionDispatcher2(20, this));
                final TextView titleView = rootView.findViewById(R.id.tvTitle);
                prevButton = rootView.findViewById(R.id.btPre);
                nextButton = rootView.findViewById(R.id.btNxt);
                star1 = rootView.findViewById(R.id.ivStar1);
                star2 = rootView.findViewById(R.id.ivStar2);
                star3 = rootView.findViewById(R.id.ivStar3);
                hintCount = correctCount = 0;
                selectedIndex = -1;
                // imageDir ends in a slash, so option names from options are appended to it
                // directly.
                imageDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
                rootView.findViewById(R.id.ivBack).setOnClickListener(new NavigateWordExercise1Listener(
                        this));
                rootView.findViewById(R.id.ivMenu).setVisibility(View.INVISIBLE);
                int wCount = wordList.size();
                // 初始化
                titleView.setText(String.format(Locale.CHINESE, "运用练习 %d/%d", unitInfo.StudyingIndex + 1, wCount));
                if (unitInfo.StudyingIndex == 0)
                    prevButton.setVisibility(View.INVISIBLE);
                else
                    prevButton.setVisibility(View.VISIBLE);
                // The label means "continue" while more pages remain for this word, "finish" on
                // the last page of the last word, and "next" otherwise. For example, 3 pages with
                // pageIndex 1 gives "continue".
                if (progress.pageIndex < progress.pages.size() - 1)
                    nextButton.setText("继续");
                else if (unitInfo.StudyingIndex == wCount - 1)
                    nextButton.setText("结束");
                else
                    nextButton.setText("下一个");
                // The page shown is chosen by progress.pageIndex, which must be a valid index into
                // pages.
                currentExercise = (DownloadTask) progress.pages.get(progress.pageIndex);
                // 初始化听力材料
                final String audioName = currentExercise.audioName;
                final AudioClickListener3 audioClickListener2 = new AudioClickListener3(this);
                audioButton = rootView.findViewById(R.id.ivAudio);
                String path = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + audioName;
                File file = new File(path);
                // The audio button is wired only when the file exists, is a regular file and is
                // non-empty. Its tag then holds the full path, and image level 1 or 0 selects the
                // available or unavailable icon.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    audioButton.setTag(path);
                    audioButton.setImageLevel(1);
                    audioButton.setOnClickListener(audioClickListener2);
                } else
                    audioButton.setImageLevel(0);
                TextView questionView = rootView.findViewById(R.id.tvQuestion);
                String str = currentExercise.fileName;
                if (str == null) str = "";
                // If fileName contains a "^", the question shown is only the text before the
                // first one; otherwise the whole text is shown.
                int caretIndex = str.indexOf("^");
                questionView.setText(caretIndex >= 0 ? str.substring(0, caretIndex) : str);
                // The question text shares the audio listener, so tapping the text also reaches
                // the audio handler.
                questionView.setOnClickListener(audioClickListener2);
                ((TextView) rootView.findViewById(R.id.tvExerciseInfo))
                        .setText("请根据题干，选出正确的图片。");
                tipsView = rootView.findViewById(R.id.tvTips);
                tipsView.setOnClickListener(new WordExercise2HintClickListener(
                        this));
                questionLayout = rootView.findViewById(R.id.llQuestions);
                str = currentExercise.error;
                if (str == null) str = "";
                // A null error field is replaced by an empty string before splitting, so split
                // always runs on a non-null value.
                options = str.split("\r\n");// .error 为问题选项列表字符串
                LinearLayout rLayout = null;
                final ColumnTouchListener columnTouchListener2 = new ColumnTouchListener(10, this);
                // 每行放两张图片
                for (int i = 0; i < options.length; i++) {
                    // A new horizontal row is started at each even index, so 5 options give rows
                    // of 2, 2 and 1. Because index 0 always creates a row, rLayout is never null
                    // when the image is added.
                    if (i % 2 == 0) {
                        rLayout = new LinearLayout(activity);
                        rLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rLayout.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        rLayout.setLayoutParams(layoutParams);
                        questionLayout.addView(rLayout);
                    }
                    ImageView button = new ImageView(activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
                            .getDimensionPixelSize(R.dimen.App_size_dp128),
                            getResources().getDimensionPixelSize(
                                    R.dimen.App_size_dp96));
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams
                            .setMargins(
                                    getResources().getDimensionPixelSize(
                                            R.dimen.App_size_dp8),
                                    getResources().getDimensionPixelSize(
                                            R.dimen.App_size_dp8),
                                    getResources().getDimensionPixelSize(
                                            R.dimen.App_size_dp8),
                                    getResources().getDimensionPixelSize(
                                            R.dimen.App_size_dp8));
                    button.setLayoutParams(layoutParams);
                    button.setBackgroundResource(R.drawable.gradual_bluefull);
                    // When the option's image file is missing, a bitmap of the load-failure
                    // drawable is drawn at the same 128 by 96 dp dimensions as the image.
                    File file2 = new File(imageDir + options[i]);
                    if (file2.exists())
                        // 文件是否存在
                        button.setImageURI(Uri.fromFile(file2));
                    else
                        button.setImageBitmap(MiscUtils.drawableToBitmap(activity, R.drawable.img_load_failure,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp96), false));
                    button.setScaleType(ImageView.ScaleType.FIT_XY);
                    button.setOnTouchListener(columnTouchListener2);
                    // The tag holds the option index, so the single shared touch listener can tell
                    // which image was touched.
                    button.setTag(i);
                    rLayout.addView(button);
                }
                Button addButton = rootView.findViewById(R.id.btAddword);
                addButton.setText("加入单词本");
                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_add_word);
                // Bounds must be set because setCompoundDrawables uses the drawable's own bounds;
                // the icon is placed above the button text.
                drawable.setBounds(
                        0,
                        0,
                        getResources().getDimensionPixelSize(
                                R.dimen.App_size_dp24),
                        getResources().getDimensionPixelSize(
                                R.dimen.App_size_dp24));
                addButton.setCompoundDrawables(null, drawable, null, null);
                addButton.setOnClickListener(new WordExercise2ClickListener(this));
                // Runs only after the star views and progress are assigned, since updateScores
                // writes to both.
                updateScores();
                final PrevNextClickListener clickListener = new PrevNextClickListener(this);
                prevButton.setOnClickListener(clickListener);
                nextButton.setOnClickListener(clickListener);
                exerciseTimer = new ExerciseTimer(16, this);
                // Calls the audio click handler once directly, as if the audio button had been
                // tapped, before the user acts.
                audioClickListener2.onClick(audioButton);
                return;
            }
        }
        // Reached only when the guard above fails; it sends the user to the word main screen.
        activity.navController.navigate(R.id.id_wordmain);
    }

    // 重新统计单元成绩，并显示当前单词的星级
    public final void updateScores() {
        // Units with a negative _id get no recalculation, and the stars are not updated either.
        if (unitInfo._id < 0) return;
        double readScore, writeScore, useScore = readScore = writeScore = 0;
        int totalReadScore, totalWriteScore;
        int wrongCount = totalReadScore = totalWriteScore = 0;
        int rightCount = 0;
        boolean b;
        for (int i = 0; i < unitInfo.m_wordlist.size(); i++) {
            ReadingProgress progress = unitInfo.m_wordlist.get(i);
            // A word counts as done when lastOffset and readMinutes are both above 2, and endPos
            // and highlight are each -1 or above 2. For example, 3, 5, -1 and 4 qualifies.
            b = (progress.lastOffset > 2 && progress.readMinutes > 2) && (progress.endPos == -1 || progress.endPos > 2)
                    && (progress.highlight == -1 || progress.highlight > 2);
            if (b) totalReadScore++;
            // Only positive scores are summed, so a -1 (not attempted) adds nothing.
            if (progress.lastOffset > 0) readScore += progress.lastOffset;
            if (progress.readMinutes > 0) writeScore += progress.readMinutes;
            if (progress.endPos > 0) useScore += progress.endPos;
            if (progress.highlight > 0) useScore += progress.highlight;
            // Each of the four count fields above 2 adds one, so a single word contributes at most
            // 4 to rightCount.
            if (progress.totalRead > 2)
                rightCount++;
            if (progress.streak > 2) rightCount++;
            if (progress.startPos > 2) rightCount++;
            if (progress.anchor > 2) rightCount++;
            // Each score field is paired with a count field (lastOffset/totalRead,
            // readMinutes/streak, endPos/startPos, highlight/anchor). A pair counts as wrong when
            // the score is not negative and the count is below 3, so a score of -1 excludes its
            // pair.
            if (progress.lastOffset >= 0 && progress.totalRead < 3) wrongCount++;
            if (progress.readMinutes >= 0 && progress.streak < 3) wrongCount++;
            if (progress.endPos >= 0 && progress.startPos < 3) wrongCount++;
            if (progress.highlight >= 0 && progress.anchor < 3) wrongCount++;
        }
        unitInfo.donecount = totalReadScore;
        if (unitInfo.wordcount > 0) {
            // The averages are taken per word, divided by 10 and truncated: a readScore of 450
            // over 5 words gives 9.
            unitInfo.readscore = (int) (readScore / unitInfo.wordcount / 10);
            unitInfo.writescore = (int) (writeScore / unitInfo.wordcount / 10);
        } else
            unitInfo.readscore = unitInfo.writescore = 0;
        // The divisor is the question count minus two per word. For example, 30 questions and 10
        // words give 10, so a useScore of 500 yields 5. A divisor of zero or less makes usescore
        // 0.
        if (unitInfo.m_questionCount - unitInfo.wordcount * 2 > 0)
            unitInfo.usescore = (int) (useScore
                    / (unitInfo.m_questionCount - unitInfo.wordcount * 2) / 10);
        else
            unitInfo.usescore = 0;
        unitInfo.wordwrongcount = wrongCount;
        // The rate is formatted to one decimal place: 27 right out of 30 questions gives "90.0%".
        unitInfo.wordrightrate = new DecimalFormat("0.0").format(rightCount
                * 100.0 / unitInfo.m_questionCount)
                + "%";
        // Stars for the current word: star1 lights when totalRead is at least 3, and star2 when
        // streak is at least 3.
        if (progress.totalRead >= 3)
            star1.setImageResource(R.drawable.ic_star_on);
        else
            star1.setImageResource(R.drawable.ic_star_off);
        if (progress.streak >= 3)
            star2.setImageResource(R.drawable.ic_star_on);
        else
            star2.setImageResource(R.drawable.ic_star_off);
        // When startPos and anchor are both -1, star3 mirrors the first two stars together.
        // Otherwise it lights only if each of them is either negative or at least 3.
        if (progress.startPos == -1 && progress.anchor == -1) {
            if (progress.totalRead >= 3 && progress.streak >= 3)
                star3.setImageResource(R.drawable.ic_star_on);
            else
                star3.setImageResource(R.drawable.ic_star_off);
        } else if ((progress.startPos < 0 || progress.startPos >= 3)
                && (progress.anchor < 0 || progress.anchor >= 3))
            star3.setImageResource(R.drawable.ic_star_on);
        else
            star3.setImageResource(R.drawable.ic_star_off);
    }

    public final void submitResult() {
        // Skipped for a negative _id. Otherwise it sends eight string values: the fixed 111, the
        // unit question count, lastPage, the page count plus 2, and the four score fields of the
        // current word.
        if (unitInfo._id < 0) return;
        new ErrorBookRequest(activity).submitWordResult(String.valueOf(111),
                String.valueOf(unitInfo.m_questionCount),
                String.valueOf(progress.lastPage),
                String.valueOf(progress.pages.size() + 2),
                String.valueOf(progress.lastOffset),
                String.valueOf(progress.readMinutes),
                String.valueOf(progress.endPos),
                String.valueOf(progress.highlight));
    }
}
