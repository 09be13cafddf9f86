/*
 * A Android fragment for a word fill-in exercise: it shows one entry of the current unit's
 * exercise list as a pattern with blanks, plus a grid of letter tiles built from the missing
 * letters and random extra letters. The unit and the entry index come from MainApp.adManager, and
 * the entry's DownloadTask fields hold the question data and the saved result. onViewCreated
 * builds the screen and restores any earlier answer. refreshAnswer grades the input, writes the
 * score back into the same entry, and, for units with a positive id, submits it through
 * ErrorBookRequest. onJsonResult shows the outcome of the error-book add or remove request.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class exerType14 extends BaseMainFragment {
    // exerType14 为单词填空题
    public final BookInfo.UnitInfo unit = MainApp.adManager.lastUnit;
    /**
     * The current exercise entry; its fields are reused for question id, answer, pattern, score
     * and saved input.
     */
    public DownloadTask answerState;

    public ImageView resultImage;
    public TextView tipsView;
    public TextView questionView;
    public Button prevButton;
    public Button nextButton;
    /**
     * Null until onViewCreated finds both a non-empty answer and a non-empty pattern;
     * refreshAnswer returns early while it is null.
     */
    public BlankState blankState;
    public LetterTouchListener letterTouchListener;

    public LinearLayout lettersLayout;
    public ExerciseTimer peekTimer;
    public String requestTag;

    // 按题型跳转到对应的练习页面
    public static void navigateByType(exerType14 fragment, int index) {
        // The entry's retries value selects the destination; 11 and 13 share one screen, and
        // values with no case, such as 10 or 12, leave navigation unchanged.
        switch (fragment.unit.m_exerlist.get(index).retries) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                return;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                return;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                return;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                return;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                return;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                return;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                return;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                return;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                return;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                return;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                return;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                return;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                return;
            default:
                return;
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // imagePath is set here, before the layout is inflated.
        imagePath = "ExerType14";
        return inflater.inflate(R.layout.fragment_exertype14, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels the peek countdown so it does not run on after the view is gone; the timer
        // exists only when the entry had a non-empty answer.
        if (peekTimer != null) {
            peekTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A unit id of -400 is treated as the error-book mode throughout this class: different
        // titles, a remove button instead of add, and a different screen when leaving.
        if (unit._id == -400) {
            activity.updateTitleBar("错题本", "单词填空题");
        } else {
            activity.updateTitleBar("同步练习", "单词填空题");
        }

        // The index is checked before get runs, so an index past the end never throws; a null
        // entry also counts as invalid, and the fragment leaves for the book or start screen
        // instead of drawing.
        if (unit.StudyingIndex >= unit.m_exerlist.size() || (answerState = unit.m_exerlist.get(unit.StudyingIndex)) == null) {
            if (unit._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button finishButton = rootView.findViewById(R.id.btGoback);
        resultImage = rootView.findViewById(R.id.ivIfdo);
        tipsView = rootView.findViewById(R.id.tvTips);
        lettersLayout = rootView.findViewById(R.id.llLetters);
        questionView = rootView.findViewById(R.id.tvQuestion);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerUnitClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerBookMenuClickListener(this));

        int exercount = unit.m_exerlist.size();
        // StudyingIndex is zero-based, so the display adds one, for example index 2 of 10 shows
        // 3/10.
        tvTitle.setText(String.format(Locale.CHINESE, "同步测验（单词填空） %d/%d", unit.StudyingIndex + 1, exercount));

        prevButton.setText("上一题");
        // The previous button is hidden on the first entry, and the next button reads as finish on
        // the last one.
        if (unit.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (unit.StudyingIndex == exercount - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }
        Space space = rootView.findViewById(R.id.spGoback);
        // The finish button and its spacer are shown only when m_Exerstate is non-zero.
        if (unit.m_Exerstate == 0) {
            finishButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            finishButton.setOnClickListener(new ExerciseFinishClickListener3(this));
        }
        TextView tvInfo = rootView.findViewById(R.id.tvExerciseInfo);
        tvInfo.setText("    请将单词或句子补充完整，完成后点击确认按钮。");

        StudyNavClickListener navClickListener = new StudyNavClickListener(this);
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        // Two listener instances with different int arguments: 0 for the clear, delete and OK
        // buttons, 1 for the generated letter tiles.
        LetterTouchListener buttonTouchListener = new LetterTouchListener(this, 0);
        letterTouchListener = new LetterTouchListener(this, 1);
        Button btClear = rootView.findViewById(R.id.btClear);
        Button btDel = rootView.findViewById(R.id.btDel);
        Button btOK = rootView.findViewById(R.id.btOK);
        btClear.setText("清空");
        btOK.setText("确定");
        btDel.setText("删除");
        btClear.setOnTouchListener(buttonTouchListener);
        btDel.setOnTouchListener(buttonTouchListener);
        btOK.setOnTouchListener(buttonTouchListener);

        // progress serves as the question id, referer as the correct answer and fileName as the
        // pattern with blanks.
        int qid = answerState.progress;
        String correctAnswer = answerState.referer;
        String pattern = answerState.fileName;

        Button btAdd = rootView.findViewById(R.id.btAddexercise);
        Drawable d;
        if (unit._id == -400) {
            btAdd.setText("移出错题本");
            d = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            btAdd.setText("加入错题本");
            d = getResources().getDrawable(R.drawable.ic_add_word);
        }
        int exer_dim = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        d.setBounds(0, 0, exer_dim, exer_dim);
        btAdd.setCompoundDrawables(null, d, null, null);
        // The add/remove button is bound to this entry's question id.
        btAdd.setOnClickListener(new SubmitAnswerClickListener14(this, qid));

        // Peeking is offered only when an answer exists; the answer is kept in the view's tag for
        // the click listener.
        if (!TextUtils.isEmpty(correctAnswer)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("点击偷看");
            tipsView.setTag(correctAnswer);
            tipsView.setOnClickListener(new PeekClickListener(this));
            peekTimer = new ExerciseTimer(3, this);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        // Without both an answer and a pattern there is nothing to fill in, so no letters are
        // built and no earlier result is restored.
        if (TextUtils.isEmpty(correctAnswer) || TextUtils.isEmpty(pattern)) {
            return;
        }

        blankState = new BlankState();
        blankState.pattern = pattern;
        blankState.answer = correctAnswer;
        // Input starts equal to the pattern, meaning no blanks are filled yet; refreshAnswer
        // relies on this equality to detect an unanswered entry.
        blankState.input = pattern;
        blankState.mode = -1;
        String text = blankState.render(0);
        questionView.setText(Html.fromHtml(text));

        BlankState blank = blankState;
        if (blank != null && lettersLayout != null) {
            String stem = blank.pattern;
            String answer = blank.answer;
            // Letters are paired by position, so tiles are built only when pattern and answer have
            // the same length. For example, pattern "c_t" with answer "cat" yields the single tile
            // "a".
            if (stem.length() == answer.length()) {
                lettersLayout.removeAllViews();
                List<String> letterButtons = new ArrayList<>();
                for (int i = 0; i < stem.length(); i++) {
                    String c = stem.substring(i, i + 1);
                    String a = answer.substring(i, i + 1);
                    if (c.equals("_")) {
                        letterButtons.add(a);
                    }
                }
                if (letterButtons.size() > 0) {
                    // The target tile count is the number of blanks plus fontSize. With 3 blanks
                    // and fontSize 4 the target is 7, and since 7 is below 26 - 4 = 22, random
                    // letters are added until the list holds 7. Otherwise every letter a to z that
                    // is not already present is appended.
                    int size = letterButtons.size() + MainApp.adManager.fontSize;
                    if (size < 26 - MainApp.adManager.fontSize) {
                        while (letterButtons.size() < size) {
                            // Adds 97 to 0..25 to get a lowercase letter from 'a' to 'z'; a letter
                            // already in the list is skipped so extra tiles do not repeat.
                            char c = (char) ((int) (Math.random() * 26) + 97);
                            if (!letterButtons.contains(String.valueOf(c))) {
                                letterButtons.add(String.valueOf(c));
                            }
                        }
                    } else {
                        for (int i = 0; i < 26; i++) {
                            char c = (char) (i + 97);
                            if (!letterButtons.contains(String.valueOf(c))) {
                                letterButtons.add(String.valueOf(c));
                            }
                        }
                    }
                    // Shuffled so the answer letters are not grouped at the front.
                    Collections.shuffle(letterButtons);

                    int btn_dim = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                    int btn_mar = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                    int btn_space = btn_dim + 2 * btn_mar;
                    int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp12);
                    // ln2 is the most tiles that fit in one row, ln1 the number of rows needed,
                    // and per_line spreads the tiles evenly over those rows. For example, with
                    // 1008 px available and a 138 px tile slot, ln2 is 7; 10 tiles give ln1 = 2
                    // and per_line = 5, so the rows are 5 and 5 rather than 7 and 3.
                    int ly_width = MainApp.reserved - 2 * padding;
                    int ln2 = ly_width / btn_space;
                    int ln1 = (int) Math.ceil((letterButtons.size() + 0.0)/ln2);
                    int per_line = (int) Math.ceil((letterButtons.size() + 0.0)/ln1);
                    LinearLayout.LayoutParams lyParam = null;
                    LinearLayout lay = null;
                    for (int i = 0; i < letterButtons.size(); i++) {
                        // A new horizontal row starts every per_line tiles; the first pass always
                        // creates one, so lay is never null when a tile is added.
                        if ((i % per_line) == 0) {
                            lay = new LinearLayout(activity);
                            lay.setOrientation(LinearLayout.HORIZONTAL);
                            lay.setGravity(Gravity.CENTER);
                            lyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lyParam.gravity = Gravity.CENTER;
                            lay.setLayoutParams(lyParam);
                            lettersLayout.addView(lay);
                        }
                        TextView tv = new TextView(activity);
                        tv.setGravity(Gravity.CENTER);
                        lyParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp44), getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                        lyParam.gravity = Gravity.CENTER;
                        lyParam.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        tv.setLayoutParams(lyParam);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        tv.setText(letterButtons.get(i));
                        tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        tv.setBackgroundResource(R.drawable.gradual_blue);
                        tv.setOnTouchListener(letterTouchListener);
                        lay.addView(tv);
                    }
                }
            }
        }

        // A non-negative priority means the entry was graded before: 3 or more shows image level
        // 1, lower shows level 0, and a negative value shows level 2. A saved input in speed is
        // redrawn with render mode 1 and the answer is revealed.
        int score = answerState.priority;
        if (score >= 0) {
            if (score >= 3) {
                resultImage.setImageLevel(1);
            } else {
                resultImage.setImageLevel(0);
            }
            if (answerState.speed != null) {
                blankState.input = answerState.speed;
                String output = blankState.render(1);
                questionView.setText(Html.fromHtml(output));
            }
            tipsView.setText("正确答案：" + correctAnswer);
        } else {
            resultImage.setImageLevel(2);
        }
    }

    @Override
    public final void onJsonResult(int result, String tag, JSONArray data, String message) {
        // Only result code 132 with a tag equal to requestTag is handled; the message "OK" is
        // reported as success and anything else as failure.
        if (result == 132 && tag.equals(requestTag)) {
            String opString;
            if (unit._id == -400) {
                opString = "移出";
            } else {
                opString = "添加";
            }

            if (message.equals("OK")) {
                message = opString + "错题本成功。";
            } else {
                message = "未能正确" + opString + "错题本，请稍后再试。";
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * AddHistory only controls whether the right or wrong sound plays; grading, saving and
     * submission happen either way.
     */
    public static void refreshAnswer(exerType14 fragment, boolean AddHistory) {
        BlankState blank = fragment.blankState;
        if (blank == null) return;

        String text = fragment.blankState.render(1);
        fragment.questionView.setText(Html.fromHtml(text));
        String correctAnswer = String.format(Locale.CHINESE, "正确答案：%s", fragment.blankState.answer);
        fragment.tipsView.setText(correctAnswer);

        int score = -1;
        // Input still equal to the pattern scores -1, meaning unanswered; an exact match with the
        // answer scores 5; anything else scores 0. The same thresholds as onViewCreated then
        // choose image levels 2, 1 and 0.
        if (fragment.blankState.input.equals(fragment.blankState.pattern)) {
            score = -1;
        } else if (fragment.blankState.input.equals(fragment.blankState.answer)) {
            score = 5;
        } else {
            score = 0;
        }

        if (score >= 0) {
            if (score >= 3) {
                fragment.resultImage.setImageLevel(1);
                if (AddHistory) {
                    fragment.activity.playRightSound();
                }
            } else {
                fragment.resultImage.setImageLevel(0);
                if (AddHistory) {
                    fragment.activity.playWrongSound();
                }
            }
        } else {
            fragment.resultImage.setImageLevel(2);
        }

        // The result is written back into the shared entry so that onViewCreated restores the
        // score and input when this entry is shown again. timeout is score times 200, so it is
        // -200, 1000 or 0.
        fragment.answerState.priority = score;
        fragment.answerState.timeout = score * 200;
        fragment.answerState.speed = fragment.blankState.input;

        // Only units with a positive id mark their data as updated and submit the result, so the
        // -400 error-book unit never sends here. The request carries 130, the entry's totalBytes,
        // its question id, the score, the timeout and the input.
        if (fragment.unit._id > 0) {
            fragment.unit.dataupdated = true;
            new ErrorBookRequest(fragment.activity).submitExercise(
                    String.valueOf(130), String.valueOf(fragment.answerState.totalBytes), String.valueOf(fragment.answerState.progress),
                    String.valueOf(fragment.answerState.priority), String.valueOf(fragment.answerState.timeout), fragment.answerState.speed
            );
        }

        // paused is set on every graded call, whether or not a request was sent.
        fragment.answerState.paused = true;
    }
}
