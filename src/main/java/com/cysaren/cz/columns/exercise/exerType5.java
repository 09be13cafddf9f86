/*
 * Runs one matching exercise of the current unit as a fragment. onViewCreated reads the exercise
 * at unitInfo.StudyingIndex and turns its "##"-separated question text into rows with one blank
 * each. It then lays out the "^"-separated answers, shuffled, as chips, each paired through view
 * tags with a hidden twin in the drag area. blankViews keeps the blanks in question order, and
 * checkAnswers compares them position by position with the unshuffled answers, colours them, shows
 * the correct answer beside each wrong one, rates the result and stores it back in
 * currentExercise, which onViewCreated replays on a later visit. In units with a positive id the
 * result is also passed to ErrorBookRequest.submitExercise, while onJsonResult turns replies to
 * request code 132 into a toast about the mistake book.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.WordWrapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class exerType5 extends BaseMainFragment {
    public TextView titleView;
    /**
     * Image level 1 marks a rating of 3 or more, 0 a lower rating, and 2 an exercise with no
     * stored rating yet (negative priority).
     */
    public ImageView resultIcon;        // 题目结果的显示
    public LinearLayout questionContainer;
    public WordWrapView answerContainer;
    public RelativeLayout dragArea;

    public int currentIndex;
    public Button prevButton;
    public Button nextButton;

    public String exerTypeTag;
    /**
     * Read once when the fragment object is built, so it is whatever MainApp.adManager.lastUnit
     * was at that moment; StudyingIndex picks the exercise, and an _id of -400 switches titles,
     * toasts, navigation and the add/remove button to the mistake-book (错题本) wording.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;

    /**
     * Blank TextViews in question order, one per "##" row, filled in onViewCreated; checkAnswers
     * and the restore step read entry i as the blank for answer i, so there must be at least as
     * many rows as answers.
     */
    public ArrayList blankViews;
    /**
     * Exercise at StudyingIndex, assigned inside the guard in onViewCreated. Its fields are
     * reused: fileName holds the question text, referer the "^"-separated answers in correct
     * order, speed the submitted answers, priority the rating (negative until rated), progress the
     * exercise id and totalBytes the value sent as unit id.
     */
    public DownloadTask currentExercise;

    /**
     * Reset to 0 on each onViewCreated; checkAnswers divides by it only when it is positive.
     */
    public int attemptCount;
    public int exerciseState;
    public float fontScale;
    public float accuracyRate;

    /*
	 * 调整文字的尺寸使其在1行显示
	 */
    public static void fitTextToWidth(LinearLayout parentLayout) {
        // The total counts each child's measured text plus its left and right padding and margins;
        // every child must be a TextView with margin layout params, or the casts fail.
        int childCount = parentLayout.getChildCount();
        float textWidth = 0;
        for (int i = 0; i < childCount; i++) {
            TextView fontText = (TextView) parentLayout.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) fontText.getLayoutParams();
            textWidth += fontText.getPaint().measureText(fontText.getText().toString()) +
                    fontText.getPaddingLeft() + fontText.getPaddingRight() + layoutParam.leftMargin + layoutParam.rightMargin;
        }
        // Room available is the row's width inside its padding; before layout getWidth is 0, so
        // the loop below exits at once.
        float showWidth = parentLayout.getWidth() - parentLayout.getPaddingLeft() - parentLayout.getPaddingRight();
        // Each pass shrinks every child by 2 px and remeasures until the total fits. Example:
        // children totalling 420 px in a 400 px row shrink step by step until their sum is at most
        // 400; either width at 1 px or less ends the loop with no change.
        while (true) {
            if (textWidth <= 1.0f || showWidth <= 1.0f)
                break;
            if (textWidth > showWidth) {
                textWidth = 0;
                for (int i = 0; i < childCount; i++) {
                    TextView fontText = (TextView) parentLayout.getChildAt(i);
                    // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX;
                    // setting it as sp would rescale it by the font scale.
                    float fontSize = fontText.getTextSize() - 2;
                    fontText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                    ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) fontText.getLayoutParams();
                    textWidth += fontText.getPaint().measureText(fontText.getText().toString()) +
                            fontText.getPaddingLeft() + fontText.getPaddingRight() + layoutParam.leftMargin + layoutParam.rightMargin;
                }
            } else {
                break;
            }
        }
    }

    /**
     * exerType is used as an index into m_exerlist; the retries field of that entry selects the
     * destination, with 11 and 13 sharing id_exertype11 and any value without a case, such as 10
     * or 12, navigating nowhere.
     */
    public static void navigateToExerType(exerType5 et5, int exerType) {
        switch (et5.unitInfo.m_exerlist.get(exerType).retries) {
            case 1:
                et5.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                et5.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                et5.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                et5.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                et5.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                et5.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                et5.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                et5.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                et5.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                et5.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                et5.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                et5.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                et5.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }

    /**
     * Compares blank i with answer i in referer order, so the shuffled chip order does not matter;
     * with a null or blank referer nothing is rated or stored. Example: answers "a^b^c" and blanks
     * a, x, c give rightCount 2 and the stored string "a^x^c".
     */
    public static void checkAnswers(exerType5 et5) {
        String etAnswers = et5.currentExercise.referer;     // 题目的答案
        if (etAnswers != null && etAnswers.trim().length() > 0) {
            String[] objAnswers = etAnswers.split("\\^");  // 题目的答案数组
            int answerCount = objAnswers.length;

            String answerItem;

            int rightCount = 0;
            String resultAnswers = "";
            for (int idx1 = 0; idx1 < answerCount; idx1++) {
                answerItem = objAnswers[idx1].trim();
                TextView blankView = (TextView) ((ArrayList) et5.blankViews).get(idx1);
                String blankName = blankView.getText().toString().trim();
                // Builds a "^"-joined record of what each blank holds, right or wrong; a blank
                // never filled contributes its initial "_____" text.
                resultAnswers += blankName + "^";

                if (blankName.trim().equals(answerItem)) {
                    rightCount++;
                    blankView.setBackgroundResource(R.drawable.shape_wordquestionright);
                } else {
                    blankView.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                    LinearLayout parentLayout = (LinearLayout) blankView.getParent();
                    // Once made, the correct-answer label is kept in the row's tag, so checking
                    // again reuses it instead of adding a second one; the restore step in
                    // onViewCreated sets the same tag.
                    TextView rightView = (TextView) parentLayout.getTag();
                    if (rightView == null) {
                        rightView = new TextView(et5.activity);
                        LinearLayout.LayoutParams rightTextParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rightTextParam.setMargins(et5.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                0, 0, et5.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                        rightView.setLayoutParams(rightTextParam);
                        rightView.setPadding(et5.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                et5.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                et5.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                et5.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        rightView.setText(answerItem);
                        rightView.setTextColor(et5.getResources().getColor(R.color.colorAndroidText));
                        rightView.setBackgroundColor(et5.getResources().getColor(R.color.colorLightText));
                        parentLayout.addView(rightView);
                        parentLayout.setTag(rightView);
                    }

                    // The added label can push the row past its width, so all its texts are shrunk
                    // together to keep the row on one line.
                    fitTextToWidth(parentLayout);
                }
            }
            // Drops the trailing "^" that the loop leaves after the last blank.
            resultAnswers = resultAnswers.substring(0, resultAnswers.length() - 1);

            final double num60 = 60.0f;
            final double num40 = 40.0f;
            double objCount = answerCount * 1.0f;
            // Sixty points go to the share of correct blanks, and forty more depend on
            // attemptCount. Example: 4 blanks, 3 right, attemptCount 0 gives 60*3/4 = 45. With
            // attemptCount 3 it gives 45 + 40*3/3 = 85. The result then goes through getStarCount.
            double score = num60 * rightCount / objCount;
            // With attemptCount 0 the bonus is skipped, which keeps the division by zero out.
            if (et5.attemptCount > 0) {
                score += (num40 * rightCount / et5.attemptCount);
            }
            // The icon choice and the stored rating use the value getStarCount returns, not the
            // raw points.
            score = MiscUtils.getStarCount(score);

            // Same threshold of 3 that onViewCreated applies when it restores a stored rating.
            if (score >= 3) {
                et5.resultIcon.setImageLevel(1);
            } else {
                et5.resultIcon.setImageLevel(0);
            }

            // 更新题目的状态
            et5.currentExercise.priority = ((int) score);               // 评级
            et5.currentExercise.speed = resultAnswers;    // 答题结果
            // Only units with a positive _id submit; the -400 mistake-book unit still updates
            // currentExercise but sends nothing.
            if (et5.unitInfo._id > 0) {
                et5.unitInfo.dataupdated = true;
                // totalBytes and progress go out as the unit and exercise ids, the rating as text,
                // and the book id is always "0".
                String unitid = String.valueOf(et5.currentExercise.totalBytes);
                String exerid = String.valueOf(et5.currentExercise.progress);            // 题目ID
                String grade_result = String.valueOf(et5.currentExercise.priority);          // 评级
                String bookid = "0";
                String answers_result = et5.currentExercise.speed;            // 答题结果

                ErrorBookRequest apiRequestTask = new ErrorBookRequest(et5.activity);
                // 130 is passed as the request code string; onJsonResult reacts only to 132, so
                // replies to this call show no toast there.
                apiRequestTask.submitExercise(String.valueOf(130), unitid, exerid, grade_result, bookid, answers_result);
            }
            // Set whether or not anything was sent.
            et5.currentExercise.paused = true;                 // 数据更新标识
        }
    }

    /**
     * Only replies with request code 132 carrying this fragment's exerTypeTag show a toast; it
     * says add (添加), or remove (移出) in the -400 mistake-book unit, and only the result string "OK"
     * counts as success.
     */
    @Override
    public final void onJsonResult(int requestCode, String tag, JSONArray dataArray, String resulString) {

        if (requestCode == 132) {
            if (tag.equals(exerTypeTag)) {
                String optName = unitInfo._id != (-400) ? "添加" : "移出";
                String resultString = "";
                if (resulString.equals("OK")) {
                    resultString = optName + "错题本成功。";
                } else {
                    resultString = "未能正确" + optName + "错题本，请稍后再试。";
                }

                Toast.makeText(activity, resultString, Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, leaving attachment to the
        // fragment manager.
        imagePath = "ExerType5";
        return inflater.inflate(R.layout.fragment_exertype5, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles read mistake book or synchronized practice, both with the matching-question
        // subtitle.
        if (unitInfo._id == (-400)) {
            activity.updateTitleBar("错题本", "匹配题");
        } else {
            activity.updateTitleBar("同步练习", "匹配题");
        }

        // The assignment inside the condition loads currentExercise; an index past the end of the
        // list or a null entry leaves at once for the mistake book or the exercise start screen,
        // and nothing below runs.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()
                || (currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if (unitInfo._id == (-400))
                activity.navController.navigate(R.id.id_exerbook);
            else activity.navController.navigate(R.id.id_exerstart);
        } else {
            TextView tvTitle = rootView.findViewById(R.id.tvTitle);
            prevButton = rootView.findViewById(R.id.btPre);
            nextButton = rootView.findViewById(R.id.btNxt);
            final Button goBackButton = rootView.findViewById(R.id.btGoback);
            resultIcon = rootView.findViewById(R.id.ivIfdo);
            questionContainer = rootView.findViewById(R.id.llQuestions);
            answerContainer = rootView.findViewById(R.id.wwAnswer);
            dragArea = rootView.findViewById(R.id.rlDrag);
            // Posted runnables run only after this method returns; mode 0 is queued on dragArea
            // here and mode 1 on questionContainer once everything is built.
            dragArea.post(new ExerLayoutRunnable(this, 0));
            // Touch listener mode 1 serves the drag area; mode 0 goes on the OK button further
            // down.
            dragArea.setOnTouchListener(new OptionTouchListener2(this, 1));

            attemptCount = 0;
            rootView.findViewById(R.id.ivBack).setOnClickListener(new StartClickListener(this));
            rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener5(this));

            int exerCount = unitInfo.m_exerlist.size();
            // Position is shown 1-based: StudyingIndex 2 of 10 exercises reads 3/10.
            tvTitle.setText(String.format(Locale.CHINESE, "同步测验（匹配题） %d/%d", unitInfo.StudyingIndex + 1, exerCount));

            prevButton.setText("上一题");
            if (unitInfo.StudyingIndex == 0) {
                // INVISIBLE rather than GONE keeps the button's space, so the row does not shift
                // on the first exercise.
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }

            // The last exercise's button reads finish instead of continue; both buttons share one
            // Exer5NavClickListener.
            if (unitInfo.StudyingIndex == (exerCount - 1))
                nextButton.setText("结束"); // 全部做完了，最后一题
            else
                nextButton.setText("继续");  // 进入下一题

            Space goBackSpace = (Space) rootView.findViewById(R.id.spGoback);
            // The go-back button and its spacer are shown only when the unit's m_Exerstate is
            // non-zero.
            if (unitInfo.m_Exerstate == 0) {
                goBackButton.setVisibility(View.GONE);
                goBackSpace.setVisibility(View.GONE);
            } else {
                goBackButton.setVisibility(View.VISIBLE);
                goBackSpace.setVisibility(View.VISIBLE);
                goBackButton.setOnClickListener(new GobackClickListener2(this));
            }

            final TextView etDescription = rootView.findViewById(R.id.tvExerciseInfo);   // 提示
            etDescription.setText("拖动选项到空格，放错重新拖放。");

            // Rebuilt on each view creation, so its indices match the rows built below.
            blankViews = new ArrayList();

            String questions = currentExercise.fileName;     // 题目内容
            if (questions != null && questions.trim().length() > 0) {
                // Each "##" part becomes one row holding its number, the text before the blank,
                // the blank itself and any text after it.
                String[] objQuestion = questions.split("##");
                int questionIndx = 0;
                while (questionIndx < objQuestion.length) {
                    LinearLayout questionitemLayout = new LinearLayout(activity);
                    questionitemLayout.setOrientation(LinearLayout.HORIZONTAL);
                    questionitemLayout.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    layoutParams.gravity = Gravity.LEFT;
                    questionitemLayout.setLayoutParams(layoutParams);
                    questionitemLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                    questionitemLayout.setBackgroundResource(R.drawable.shape_item_view);

                    questionContainer.addView(questionitemLayout);

                    String questionItem = objQuestion[questionIndx];
                    questionItem = questionItem.trim();
                    // A "^" inside a question shows as a space. A question without "___" gets a
                    // blank appended after two spaces; otherwise each "___" is widened to "_____",
                    // and only the first becomes a blank view.
                    questionItem = questionItem.replace("^", " ");
                    if (!questionItem.contains("___"))
                        questionItem += "  _____";
                    else
                        questionItem = questionItem.replace("___", "_____");

                    // beforeLetter also drops the character just before the blank. Example: "I ___
                    // a boy" becomes "I _____ a boy", blankAt 2, beforeLetter "I", afterLetter " a
                    // boy"; "apple" becomes "apple  _____", blankAt 7, beforeLetter "apple ",
                    // afterLetter empty. A blank at index 0 gives an empty beforeLetter through
                    // Math.max.
                    int blankAt = questionItem.indexOf("_____");
                    String beforeLetter = questionItem.substring(0, Math.max(blankAt - 1, 0));
                    String afterLetter = questionItem.substring(blankAt + 5);  // 长度：_____

                    TextView tvCount = new TextView(activity);
                    tvCount.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    // This one LayoutParams object is shared by the number, text, blank and
                    // after-text views of the row, so a change to it affects all of them.
                    LinearLayout.LayoutParams itemTextParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvCount.setLayoutParams(itemTextParam);
                    tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvCount.setText(String.valueOf(questionIndx + 1) + ". ");
                    tvCount.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    questionitemLayout.addView(tvCount);

                    TextView tvContent = new TextView(activity);
                    tvContent.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    tvContent.setLayoutParams(itemTextParam);
                    tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvContent.setText(beforeLetter);
                    tvContent.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    questionitemLayout.addView(tvContent);

                    TextView blankTextView = new TextView(activity);
                    blankTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    blankTextView.setLayoutParams(itemTextParam);
                    blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    blankTextView.setText("_____");
                    blankTextView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    blankTextView.setBackgroundResource(R.drawable.shape_wordquestion);
                    questionitemLayout.addView(blankTextView);

                    // Added in row order, which checkAnswers relies on when it pairs blanks with
                    // answers.
                    blankViews.add(blankTextView);

                    // Text after the blank gets its own view only when there is some, so a row
                    // ending in its blank has one view fewer.
                    if (afterLetter.length() > 0) {
                        TextView tvAfter = new TextView(activity);
                        tvAfter.setPadding(0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                        tvAfter.setLayoutParams(itemTextParam);
                        tvAfter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tvAfter.setText(afterLetter);
                        tvAfter.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        questionitemLayout.addView(tvAfter);
                    }

                    questionIndx++;
                }

                String etAnswers = currentExercise.referer;     // 题目的答案，乱序
                if (etAnswers != null && etAnswers.trim().length() > 0) {
                    // Arrays.asList gives a fixed-size list backed by the array, which
                    // Collections.shuffle can reorder in place; only the chips are shuffled, and
                    // referer keeps the answer-key order.
                    List<String> objAnswers = Arrays.asList(etAnswers.split("\\^"));  // 题目的答案数组
                    Collections.shuffle(objAnswers);

                    int answerCount = objAnswers.size();
                    for (int idx1 = 0; idx1 < answerCount; idx1++) {
                        String objName = objAnswers.get(idx1).trim();

                        // Each answer gets a visible chip in answerContainer and an INVISIBLE copy
                        // in dragArea with the same text and look.
                        TextView answerViewItem = new TextView(activity);
                        answerViewItem.setGravity(Gravity.CENTER);
                        answerViewItem.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                        // A fresh params object is made for each answer and shared by its chip and
                        // its drag copy.
                        ViewGroup.LayoutParams itemTextParam = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        answerViewItem.setLayoutParams(itemTextParam);
                        answerViewItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        answerViewItem.setText(objName);
                        answerViewItem.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        answerViewItem.setBackgroundResource(R.drawable.shape_clicktext);
                        answerContainer.addView(answerViewItem);

                        TextView dragViewItem = new TextView(activity);
                        dragViewItem.setGravity(Gravity.CENTER);
                        dragViewItem.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                        dragViewItem.setLayoutParams(itemTextParam);
                        dragViewItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        dragViewItem.setText(objName);
                        dragViewItem.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        dragViewItem.setBackgroundResource(R.drawable.shape_clicktext);
                        dragViewItem.setVisibility(View.INVISIBLE);
                        dragArea.addView(dragViewItem);

                        // Each view's tag points at its partner, so either one leads to the other.
                        answerViewItem.setTag(dragViewItem);
                        dragViewItem.setTag(answerViewItem);
                    }

                    // A negative priority means no earlier rating: the icon goes to level 2 and
                    // nothing is replayed.
                    int exerciseState = currentExercise.priority;
                    if (exerciseState >= 0) {
                        if (exerciseState >= 3) {
                            resultIcon.setImageLevel(1);
                        } else {
                            resultIcon.setImageLevel(0);
                        }

                        // Replays the stored answers from speed, blank by blank against referer
                        // order, colouring each one as checkAnswers does; speed must hold at least
                        // as many "^" parts as referer.
                        String etOnedit = currentExercise.speed;
                        if (etOnedit != null && etOnedit.trim().length() > 0) {
                            String[] objAnswerArray = etAnswers.split("\\^");  // 题目的答案数组
                            int answerArrayCount = objAnswerArray.length;
                            String[] objOnedit = etOnedit.split("\\^");  // 已填写的答案数组

                            for (int idx1 = 0; idx1 < answerArrayCount; idx1++) {
                                String answerItem = objAnswerArray[idx1].trim();

                                TextView tvDesc = (TextView) ((ArrayList) blankViews).get(idx1);
                                String followName = objOnedit[idx1];
                                followName = followName.trim();
                                tvDesc.setText(followName);

                                if (followName.trim().equals(answerItem)) {
                                    tvDesc.setBackgroundResource(R.drawable.shape_wordquestionright);
                                } else {
                                    tvDesc.setBackgroundResource(R.drawable.shape_wordquestionwrong);

                                    // Unlike checkAnswers, this always creates a new label, then
                                    // stores it in the row tag so a later check reuses it rather
                                    // than adding another.
                                    TextView correctView = new TextView(activity);
                                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    textParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0,
                                            0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                                    correctView.setLayoutParams(textParams);
                                    correctView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                                    correctView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    correctView.setText(answerItem);
                                    correctView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                                    correctView.setBackgroundColor(getResources().getColor(R.color.colorLightText));

                                    LinearLayout parentLayout = (LinearLayout) tvDesc.getParent();
                                    parentLayout.addView(correctView);
                                    parentLayout.setTag(correctView);
                                }
                            }
                        }
                    } else {
                        resultIcon.setImageLevel(2);
                    }
                }
            }

            // progress is the exercise id handed to the add/remove listener.
            final int exerciseID = currentExercise.progress;
            final Button btnReset = (Button) rootView.findViewById(R.id.btAddexercise);
            Drawable drawableTop;
            // In the -400 unit the button removes the exercise from the mistake book, elsewhere it
            // adds it; the icon changes to match.
            if (unitInfo._id == (-400)) {
                btnReset.setText("移出错题本");
                drawableTop = getResources().getDrawable(R.drawable.ic_remove_word);
            } else {
                btnReset.setText("加入错题本");
                drawableTop = getResources().getDrawable(R.drawable.ic_add_word);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to 24 dp
            // square first; with empty bounds the icon would not show.
            drawableTop.setBounds(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            btnReset.setCompoundDrawables(null, drawableTop, null, null);
            btnReset.setOnClickListener(new AddExerciseClickListener3(this, exerciseID));

            // One listener instance handles both the previous and next buttons.
            Exer5NavClickListener onNavClickListener = new Exer5NavClickListener(this);
            prevButton.setOnClickListener(onNavClickListener);
            nextButton.setOnClickListener(onNavClickListener);

            final Button btnOK = (Button) rootView.findViewById(R.id.btOK);
            btnOK.setOnTouchListener(new OptionTouchListener2(this, 0));

            // Queued after all rows and chips exist, so mode 1 runs against the finished question
            // list.
            questionContainer.post(new ExerLayoutRunnable(this, 1));
        }
    }
}
