/*
 * Shows one single-blank fill-in exercise from the current unit's list and grades what the user
 * types. onViewCreated takes the entry at unitInfo.StudyingIndex, lays its sentence out as wrapped
 * rows of word views around one answer box, builds a shuffled letter keypad from the answer
 * letters plus extra letters, restores an earlier answer, and starts the audio when its file
 * exists. checkAnswer compares the box text with each "/"-separated accepted answer, colours the
 * box, stores the score and text on the shared list entry and, for units with a positive _id,
 * submits them through ErrorBookRequest. onDestroyView releases the player and cancels the timer
 * that onViewCreated made.
 */
package com.cysaren.cz.columns.exercise;

import app.listeners.AppUtils;
import app.data.DownloadTask;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.cysaren.cz.userdata.BookInfo.UnitInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

// 单空格填空练习
public class exerType7 extends BaseMainFragment {
    /**
     * Length of the longest "/"-separated accepted answer, recomputed in onViewCreated without
     * trimming; for referer "cat/kitten" it ends at 6.
     */
    public int maxWordLength;
    public String requestTag;
    public ImageView resultImage;
    /**
     * The blank's box, assigned only when a sentence token contains "___"; onViewCreated checks it
     * for null before restoring a saved answer.
     */
    public TextView answerView;
    public Button prevButton, nextButton;
    public ImageView audioButton;
    public TextView tipsView;
    public ExerciseTimer timer;
    /**
     * The list entry being shown; checkAnswer writes the score into priority and the typed text
     * into speed on this same object, so the result stays on that list entry when the user moves
     * between questions.
     */
    public DownloadTask question;
    public MediaPlayer player;
    /**
     * Read from MainApp.adManager.lastUnit when the fragment is constructed, so a later
     * reassignment of lastUnit does not reach a fragment that already exists.
     */
    public final UnitInfo unitInfo = MainApp.adManager.lastUnit;

    /**
     * Opens the screen that matches the retries value of the entry at index. Values 11 and 13
     * share one destination, and a value with no case, such as 10 or 12, navigates nowhere. index
     * must lie inside m_exerlist, because get throws otherwise.
     */
    public static void navigateToExercise(exerType7 fragment, int index) {
        switch (fragment.unitInfo.m_exerlist.get(index).retries) {
            case 1: fragment.activity.navController.navigate(R.id.id_exertype1); break;
            case 2: fragment.activity.navController.navigate(R.id.id_exertype2); break;
            case 3: fragment.activity.navController.navigate(R.id.id_exertype3); break;
            case 4: fragment.activity.navController.navigate(R.id.id_exertype4); break;
            case 5: fragment.activity.navController.navigate(R.id.id_exertype5); break;
            case 6: fragment.activity.navController.navigate(R.id.id_exertype6); break;
            case 7: fragment.activity.navController.navigate(R.id.id_exertype7); break;
            case 8: fragment.activity.navController.navigate(R.id.id_exertype8); break;
            case 9: fragment.activity.navController.navigate(R.id.id_exertype9); break;
            case 11:
            case 13: fragment.activity.navController.navigate(R.id.id_exertype11); break;
            case 14: fragment.activity.navController.navigate(R.id.id_exertype14); break;
            case 15: fragment.activity.navController.navigate(R.id.id_exertype15); break;
            case 16: fragment.activity.navController.navigate(R.id.id_exertype16); break;
        }
    }
    // 检查并提交用户答案
    public static void checkAnswer(@NonNull exerType7 fragment, boolean inputfinished) {
        // answer stays null and result stays -1 when the question has no referer, which leads to
        // image level 2 below.
        String answer = null;
        String useranswer = fragment.answerView.getText().toString().trim();
        int result = -1;
        if (fragment.question.referer != null) {
            answer = fragment.question.referer;
            // Accepted answers are split on "/" and each one is trimmed, but the comparison is
            // case-sensitive. With referer "color/colour" and input "colour", the second item
            // matches and result becomes 5.
            String[] answers = answer.split("/");
            for (String ay : answers) {
                if (useranswer.equals(ay.trim())) {
                    result = 5;
                    break;
                }
            }
            // No match turns -1 into 0, so a question with a referer always ends with a score of
            // either 0 or 5.
            if (result < 0) {
                result = 0;
            }
            // 3 is the pass mark; since only 5 or 0 can reach this test, it separates right from
            // wrong.
            if (result >= 3) {
                // 答对了
                if (inputfinished) {
                    // 敲完最后一个字，才算答题结束
                    fragment.activity.playRightSound();
                }
                fragment.answerView.setTextColor(fragment.getResources().getColor(R.color.colorRight));
            } else {
                // 答错了
                if (inputfinished) {
                    // 敲完最后一个字，才算答题结束
                    fragment.activity.playWrongSound();
                }
                fragment.answerView.setTextColor(fragment.getResources().getColor(R.color.colorWrong));
            }
            // The score and the trimmed input go onto the shared entry; onViewCreated reads
            // priority and speed back to restore the answer when this question is shown again.
            fragment.question.priority = result;
            fragment.question.speed = useranswer;
            // The tip shows the whole referer trimmed, so "color/colour" is shown with its slash.
            String tips = String.format(Locale.CHINESE, "正确答案：%s", answer.trim());
            fragment.tipsView.setText(tips);
        }
        // Image levels: 1 for a pass, 0 for a fail, 2 when nothing was graded because referer is
        // null.
        if (result >= 0) {
            if (result >= 3) {
                fragment.resultImage.setImageLevel(1);
            } else {
                fragment.resultImage.setImageLevel(0);
            }
        } else {
            fragment.resultImage.setImageLevel(2);
        }
        // Only a unit with a positive _id is flagged dataupdated and submitted; an _id of zero or
        // below, including -400, skips both.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            // Six strings are sent: the fixed 130, the entry's totalBytes and progress, the score
            // just stored, "0", and the typed text.
            new ErrorBookRequest(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(fragment.question.totalBytes), String.valueOf(fragment.question.progress), String.valueOf(fragment.question.priority), "0", fragment.question.speed);
        }
        // paused is set on every call, whether or not anything was graded.
        fragment.question.paused = true;
    }
    @Override
    public void onJsonResult(final int tag, final String tagstring, final JSONArray result, final String errmessage) {
        // Only a result with tag 132 whose tagstring equals requestTag is handled; any other
        // result is ignored.
        if (tag == 132 && tagstring.equals(requestTag)) {
            // The action word uses the same -400 test as the error-book button label, so the toast
            // names the action that button shows.
            String act = (unitInfo._id == -400) ? "移出" : "添加";
            // Any errmessage other than exactly "OK" is reported as a failure.
            String mes = errmessage.equals("OK") ? act + "错题本成功。" : String.format("未能正确%s错题本，请稍后再试。", act);
            Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imagePath is set before the layout is inflated.
        imagePath = "ExerType7";
        return inflater.inflate(R.layout.fragment_exertype7, container, false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while playing, then released and set to null, so a later call
        // here skips it.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // The timer is cancelled but stays in the field; the next onViewCreated replaces it with a
        // new one.
        if (timer != null) {
            timer.cancel();
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An _id of -400 selects the error-book title wording; every other unit uses the practice
        // wording.
        if (unitInfo._id == -400) {
            activity.updateTitleBar("错题本", "填空题");
        } else {
            activity.updateTitleBar("同步练习", "填空题");
        }
        // An index at or past the list end, for example StudyingIndex 5 with 5 entries, ends the
        // sequence: the user goes to id_exerbook for _id -400, or to id_exerstart otherwise, and
        // no views are built.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }
        question = unitInfo.m_exerlist.get(unitInfo.StudyingIndex);
        // A null entry is handled the same way as running past the end of the list.
        if (question == null) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        final TextView title = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        final Button finishButton = rootView.findViewById(R.id.btGoback);
        resultImage = rootView.findViewById(R.id.ivIfdo);
        final LinearLayout questions = rootView.findViewById(R.id.llQuestions);
        audioButton = rootView.findViewById(R.id.ivAudio);
        tipsView = rootView.findViewById(R.id.tvTips);
        final LinearLayout letterKeyboard = rootView.findViewById(R.id.llLetters);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerBackClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType7MenuListener(this));

        // The title shows a 1-based position, so StudyingIndex 0 of 8 entries reads 1/8.
        int maxCount = unitInfo.m_exerlist.size();
        title.setText(String.format(Locale.CHINESE, "同步测验（单空格填空） %d/%d", (unitInfo.StudyingIndex + 1), maxCount));
        prevButton.setText("上一题");
        // The previous button is hidden on the first question, and on the last one the next button
        // reads 结束 instead of 继续.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (unitInfo.StudyingIndex == (maxCount - 1)) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }
        Space goback = rootView.findViewById(R.id.spGoback);
        // The finish button and its spacer appear, and get a listener, only when m_Exerstate is
        // non-zero.
        if (unitInfo.m_Exerstate == 0) {
            finishButton.setVisibility(View.GONE);
            goback.setVisibility(View.GONE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
            goback.setVisibility(View.VISIBLE);
            finishButton.setOnClickListener(new ExerFinishClickListener(this));
        }

        final TextView exerinfo = rootView.findViewById(R.id.tvExerciseInfo);
        String exinfo = "    请在空格处填空。完成后点击确认按钮。";
        exerinfo.setText(exinfo);

        // 上一题/下一题按钮点击
        final ExerciseNavClickListener2 navListener = new ExerciseNavClickListener2(this);
        // One listener instance serves both navigation buttons.
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);

        // 清空/删除/确认按钮点击
        final KeypadTouchListener2 keypadListener = new KeypadTouchListener2(this, 0);
        final Button clearb = (Button)rootView.findViewById(R.id.btClear);
        final Button delb = (Button)rootView.findViewById(R.id.btDel);
        final Button okb = (Button)rootView.findViewById(R.id.btOK);
        clearb.setText("清空");
        okb.setText("确定");
        delb.setText("删除");

        clearb.setOnTouchListener(keypadListener);
        delb.setOnTouchListener(keypadListener);
        okb.setOnTouchListener(keypadListener);

        // The sentence layout, the keypad and the restore step all need referer; without it only
        // the timer, the audio and the error-book button are set up.
        if (question.referer != null) {
            maxWordLength = 0;
            // wordanswers is kept for the restore check further down. wd ends as the first longest
            // answer, because the strict test keeps earlier ties: for "cat/dog/kitten", wd is
            // "kitten" and maxWordLength is 6.
            String[] wordanswers = question.referer.split("/");
            String wd = "";
            for (String answer : wordanswers) {
                if (answer.length() > maxWordLength) {
                    maxWordLength = answer.length();
                    wd = answer;
                }
            }
            // cookie must contain "##": the part before it is the sentence and the part after it
            // is the hint, so "I ___ it.##提示" gives sen "I ___ it." and cn "提示".
            if (question.cookie != null && question.cookie.trim().length() > 0) {
                int index = question.cookie.indexOf("##");
                final String sen = question.cookie.substring(0, index);
                final String cn = question.cookie.substring(index+2);

                // A non-empty hint is kept in the tips view's tag for HintClickListener3, with
                // 点击提示 shown as the text; an empty hint hides the tips view.
                if (cn.length() > 0) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText("点击提示");
                    tipsView.setTag(cn);
                    tipsView.setOnClickListener(new HintClickListener3(this));
                } else {
                    tipsView.setVisibility(View.GONE);
                }

                // Row width is MainApp.reserved minus 64 scaled by scaleDensity and rounded; with
                // reserved 1080 and scaleDensity 3, 64 × 3 + 0.5 truncates to 192, leaving 888
                // pixels.
                final int questionWidth = MainApp.reserved - (int) (MainApp.scaleDensity * 64.0F + 0.5F);
                int currentWidth = 0;
                int measuredWidth;
                LinearLayout lllayout = null;
                LinearLayout.LayoutParams params;
                // Tokens are split on single spaces, so two spaces in a row give an empty token
                // that becomes an empty word view.
                final String[] words = sen.split(" ");
                for (String str : words) {
                    str = str.trim();
                    // Any token containing "___" becomes the answer box; if several tokens do,
                    // answerView ends up as the last box built.
                    if (str.indexOf("___") < 0) {
                        // 单词
                        TextView wdTextView = new TextView(activity);
                        wdTextView.setGravity(Gravity.CENTER);
                        wdTextView.setPadding(0, 0, 0, 0);
                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.setMargins(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0);
                        wdTextView.setLayoutParams(params);
                        wdTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        wdTextView.setText(str);
                        wdTextView.setTextColor(getResources().getColor(R.color.colorAndroidText));

                        // The width is worked out by hand as text width plus padding plus the 4dp
                        // margin on each side, because the views have not been laid out yet.
                        measuredWidth = (int)(wdTextView.getPaint().measureText(str)
                                + wdTextView.getPaddingLeft() + wdTextView.getPaddingRight()
                                + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2);
                        currentWidth += measuredWidth;
                        // Greedy wrapping: when this word would push the running width past
                        // questionWidth, a new row starts and the running width restarts at this
                        // word's width. A word wider than a whole row still gets a row of its own.
                        if (lllayout == null || currentWidth > questionWidth) {
                            lllayout = new LinearLayout(activity);
                            params = AppUtils.buildLinearLayoutParams(lllayout,
                                    LinearLayout.HORIZONTAL,
                                    Gravity.LEFT,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.gravity = Gravity.LEFT;
                            lllayout.setLayoutParams(params);
                            questions.addView(lllayout);
                            currentWidth = measuredWidth;
                        }
                        lllayout.addView(wdTextView);
                    } else {
                        // 要填空的单词
                        answerView = new TextView(activity);
                        answerView.setTypeface(Typeface.MONOSPACE);
                        answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        answerView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        answerView.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        );
                        answerView.setGravity(Gravity.CENTER);
                        answerView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        // The box width fits the longest answer plus four X characters in the
                        // monospace font; for wd "kitten" that is ten character widths, so every
                        // accepted answer fits.
                        int width = (int)answerView.getPaint().measureText(wd + "XXXX");
                        params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0
                        );
                        params.gravity = Gravity.CENTER;
                        answerView.setLayoutParams(params);
                        answerView.setBackgroundResource(R.drawable.layer_edit);
                        // Only the two 4dp margins are added, because the padding sits inside the
                        // fixed box width.
                        measuredWidth = (int)(width + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2);
                        currentWidth += measuredWidth;
                        // Same wrapping rule as for words, applied to the answer box.
                        if (lllayout == null || currentWidth > questionWidth) {
                            lllayout = new LinearLayout(activity);
                            params = AppUtils.buildLinearLayoutParams(lllayout,
                                    LinearLayout.HORIZONTAL,
                                    Gravity.LEFT,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.gravity = Gravity.LEFT;
                            lllayout.setLayoutParams(params);
                            questions.addView(lllayout);
                            currentWidth = measuredWidth;
                        }
                        lllayout.addView(answerView);
                        // Only the token's last character is checked; in a token such as "___." a
                        // separate "." view follows the box. Other characters around "___" are not
                        // drawn.
                        String cc = str.substring(str.length()-1);
                        if (cc.equals(".") || cc.equals("?") || cc.equals("!") || cc.equals(",") || cc.equals("。") || cc.equals("？") || cc.equals("！") || cc.equals("，")) {
                            // 标点符号
                            TextView wdTextView = new TextView(activity);
                            wdTextView.setTypeface(Typeface.MONOSPACE);
                            wdTextView.setGravity(Gravity.CENTER);
                            wdTextView.setPadding(0, 0, 0, 0);
                            params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            wdTextView.setLayoutParams(params);
                            wdTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            wdTextView.setText(cc);
                            wdTextView.setTextColor(getResources().getColor(R.color.colorAndroidText));

                            measuredWidth = (int)(wdTextView.getPaint().measureText(cc)
                                    + wdTextView.getPaddingLeft() + wdTextView.getPaddingRight());
                            currentWidth += measuredWidth;
                            // No null check is needed here, because placing the answer box has
                            // just set lllayout.
                            if (currentWidth > questionWidth) {
                                lllayout = new LinearLayout(activity);
                                params = AppUtils.buildLinearLayoutParams(lllayout,
                                        LinearLayout.HORIZONTAL,
                                        Gravity.LEFT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                params.gravity = Gravity.LEFT;
                                lllayout.setLayoutParams(params);
                                questions.addView(lllayout);
                                currentWidth = measuredWidth;
                            }
                            lllayout.addView(wdTextView);
                        }
                    }
                }
            }
            // 生成字母表
            String answer = question.referer.trim().replace("/", "");
            // Removing "/" merges all accepted answers into one string, so "cat/dog" supplies c,
            // a, t, d, o, g.
            int len = answer.length();
            if (len > 0) {
                // Each distinct character is added once, in first-seen order, before the shuffle.
                List<String> letters = new ArrayList<>();
                String singlechar;
                for (int a = 0; a < len; a++) {
                    singlechar = answer.substring(a, a + 1);
                    if (!letters.contains(singlechar)) {
                        letters.add(singlechar);
                    }
                }
                // The target key count is the distinct answer characters plus adManager.fontSize
                // extras. If the target is below 26 minus fontSize, random lowercase letters are
                // added until it is reached; otherwise every lowercase letter not yet present is
                // added. For example, 6 answer letters and fontSize 4 give a target of 10, which
                // is below 22, so 4 random letters are drawn.
                int crt = letters.size() + MainApp.adManager.fontSize;
                if (crt < 26 - MainApp.adManager.fontSize) {
                    while (letters.size() < crt) {
                        // Math.random() * 26 + 97 cast to char gives 'a' through 'z'; a letter
                        // already present is skipped and another is drawn.
                        singlechar = String.valueOf((char) (Math.random() * 26 + 97));
                        if (!letters.contains(singlechar)) {
                            letters.add(singlechar);
                        }
                    }
                } else {
                    for (int a = 0; a < 26; a++) {
                        singlechar = String.valueOf((char) (a + 97));
                        if (!letters.contains(singlechar)) {
                            letters.add(singlechar);
                        }
                    }
                }
                // Shuffling mixes the answer letters in with the extras, so the key order gives no
                // hint.
                Collections.shuffle(letters);
                // Each key takes 44dp plus a 1dp margin on both sides.
                int keySize = getResources().getDimensionPixelSize(R.dimen.App_size_dp44) + getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
                // First count how many keys fit in the reserved width less 12dp on each side, then
                // how many rows are needed, then spread the keys evenly. With 14 letters and 8 per
                // row, that gives 2 rows of 7 rather than 8 and 6.
                int lineKeys_count = (MainApp.reserved - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / keySize;
                int lines_count = (int) Math.ceil(((double) letters.size()) / ((double) lineKeys_count));
                int lineKeys = (int) Math.ceil(((double) letters.size()) / ((double) lines_count));
                TextView tv;
                final KeypadTouchListener2 keyboardListener = new KeypadTouchListener2(this, 1);
                for (int i = 0; i < letters.size(); i++) {
                    // A new centred row opens at each multiple of lineKeys, and every key goes
                    // into the last row of letterKeyboard.
                    if (i % lineKeys == 0) {
                        LinearLayout linearLayout = new LinearLayout(activity);
                        LinearLayout.LayoutParams params = AppUtils.buildLinearLayoutParams(linearLayout,
                                LinearLayout.HORIZONTAL,
                                Gravity.CENTER,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.gravity = Gravity.CENTER;
                        linearLayout.setLayoutParams(params);
                        letterKeyboard.addView(linearLayout);
                    }

                    LinearLayout currentlayout = (LinearLayout)letterKeyboard.getChildAt(letterKeyboard.getChildCount() - 1);
                    tv = new TextView(activity);
                    tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                    params.gravity = Gravity.CENTER;
                    params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    tv.setLayoutParams(params);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv.setTypeface(Typeface.MONOSPACE);
                    tv.setText(letters.get(i));
                    tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    tv.setBackgroundResource(R.drawable.gradual_blue);
                    // All letter keys share the single mode 1 listener.
                    tv.setOnTouchListener(keyboardListener);
                    currentlayout.addView(tv);
                }
            }
            // A stored score of 3 or more shows level 1 and a lower non-negative score shows level
            // 0; a negative priority shows level 2, the level checkAnswer uses when nothing was
            // graded.
            if (question.priority >= 0) {
                if (question.priority >= 3) {
                    resultImage.setImageLevel(1);
                } else {
                    resultImage.setImageLevel(0);
                }

                // The saved answer is checked again with the same trimmed comparison as
                // checkAnswer so the box colour matches, but no sound is played and nothing is
                // submitted.
                if (answerView != null && question.speed != null) {
                    answerView.setText(question.speed);
                    boolean crt = false;
                    for (String ay : wordanswers) {
                        if (question.speed.equals(ay.trim())) {
                            crt = true;
                            break;
                        }
                    }
                    if (crt) {
                        answerView.setTextColor(getResources().getColor(R.color.colorRight));
                    } else {
                        answerView.setTextColor(getResources().getColor(R.color.colorWrong));
                    }
                    String tips = String.format(Locale.CHINESE, "正确答案：%s", question.referer.trim());
                    tipsView.setText(tips);
                }
            } else {
                resultImage.setImageLevel(2);
            }
        }
        // A new timer is created each time the view is built, even when referer is null;
        // onDestroyView cancels it.
        timer = new ExerciseTimer(7, this);
        String auname = question.audioName;
        final AudioPlayListener audioListener = new AudioPlayListener(this);
        // The audio path joins filesDirPath, "/book", the bookId, "/audio/" and the entry's
        // audioName through AppUtils.appendIntParts.
        String audiourl = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", auname);
        File fu = new File(audiourl);
        // Audio is offered only for an existing, non-empty regular file. The path goes into the
        // button's tag, a new player gets its handlers, and the click listener is then called
        // directly so playback starts without a tap.
        if (fu.exists() && fu.isFile() && fu.length() > 0) {
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setTag(audiourl);
            audioButton.setImageLevel(1);
            audioButton.setOnClickListener(audioListener);
            // 默认自动播放
            player = new MediaPlayer();
            player.setOnPreparedListener(new adapter.PreparedHandler(8, this));
            player.setOnCompletionListener(new adapter.CompletionDispatcher2(9, this));
            audioListener.onClick(audioButton);
        } else {
            audioButton.setImageLevel(0);
            audioButton.setVisibility(View.GONE);
        }

        // progress is used as the exercise id for AddExerciseClickListener; it is the same value
        // checkAnswer sends as its third submit argument.
        int exerciseId = question.progress;
        final Button optionbg = (Button)rootView.findViewById(R.id.btAddexercise);
        final Drawable drawable;
        // The same -400 test as the title chooses the label and icon, 移出错题本 with the remove icon
        // or 加入错题本 with the add icon.
        if (unitInfo._id == -400) {
            optionbg.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            optionbg.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws a drawable within its own bounds, so explicit 24dp-square
        // bounds are needed for the icon to appear above the text.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        optionbg.setCompoundDrawables(null, drawable, null, null);
        optionbg.setOnClickListener(new AddExerciseClickListener(this, exerciseId));
    }
}
