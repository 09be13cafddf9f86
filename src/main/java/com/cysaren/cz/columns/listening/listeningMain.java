/*
 * Runs one section of a listening exercise. onViewCreated looks up the current section in the
 * shared sections list by DeviceUtil.lastStatusCode, binds the layout and shapes the controls for
 * the mode in DeviceUtil.pendingCount. It then calls buildQuestions, which turns the section's
 * JSON question arrays into rows of blanks, image choices and text choices. Each answerable unit
 * becomes a ListItemHolder in items; listeners and submitAnswers read these holders back to mark,
 * score and send the result. startPlayback and stopPlayback share mediaPlayer, playTimer,
 * animationDrawable and playButton as the playback state, and onDestroyView releases the player
 * and cancels the timer.
 */
package com.cysaren.cz.columns.listening;

import app.listeners.AppUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import syneNia.ListItemHolder;
import syneNia.LetterGridClickListener;
import syneNia.PlayPauseClickListener;
import syneNia.PreviousClickListener;
import syneNia.AudioPlayClickListener;
import syneNia.ToggleVisibilityClickListener;

import org.json.JSONArray;

import app.data.CommentList;
import app.permission.DeviceUtil;

public class listeningMain extends BaseMainFragment {
    /**
     * Holds the shared list, not a copy of it. The entry at DeviceUtil.lastStatusCode becomes
     * section in onViewCreated, and the section count shown on screen is this list's size.
     */
    public final ArrayList sections = DeviceUtil.listF;
    /**
     * The current section. Its replies feed questions, and its rating, cursor and pinned fields
     * hold the saved result: buildQuestions reads them and submitAnswers writes them.
     */
    public CommentList section;
    /**
     * Created in onViewCreated, then released and nulled in onDestroyView. startPlayback calls
     * start on it with no null check, so it must only run while the view exists.
     */
    public MediaPlayer mediaPlayer;
    /**
     * At most one timer is kept: startPlayback cancels any previous timer before creating a new
     * one, and stopPlayback and onDestroyView cancel the timer and null the field.
     */
    public ExerciseTimer playTimer;
    public SeekBar seekBar;
    public TextView startText;
    public ImageButton playButton;
    /**
     * Only read in stopPlayback, where it is reset to frame 0 and stopped; the null check covers
     * the case where it was never set.
     */
    public AnimationDrawable animationDrawable;
    //显示题目的LinearLayout容器
    public LinearLayout questionContainer;
    /**
     * The folder for choice images, built in onViewCreated as the files dir plus /book, the book
     * id and /img/. Each image-choice file name from a question is appended to it.
     */
    public String imagePath3;
    //音频文件地址
    public String audioPath;
    public TextView endText;
    public TextView progressText;
    /**
     * buildQuestions adds each question's text content only while this view is VISIBLE. Those
     * lines exist only after a rebuild, so changing the visibility alone does not add or remove
     * them.
     */
    public TextView showTextView;
    //题目（一题下有多小题）列表
    public ArrayList items;
    //填空的点击事件
    public LetterGridClickListener answerClickListener;
    //字母按钮容器
    public LinearLayout letterContainer;
    //第一个问号
    public TextView firstBlankView;
    //问号数量
    public int blankCount;
    //当前编辑的题目
    public ListItemHolder currentQuestion;
    public int pendingIndex;
    public int lastIndex;
    //题目的信息（包括问题描述与答案）
    public JSONArray questions;
    /**
     * Copied from section.pinned when the view is created. submitAnswers sets pinned to true, so a
     * view created again for a submitted section starts with this flag set.
     */
    public boolean isReviewed;

    /**
     * Pauses instead of stopping the player, so a later MediaPlayer start resumes from the same
     * position. It also drops the timer, puts the animation back on its first frame and shows the
     * play icon. Each step is guarded, so calling it when nothing is playing only resets the
     * button icon.
     */
    public static void stopPlayback(listeningMain fragment) {
        if (fragment.playTimer != null) {
            fragment.playTimer.cancel();
            fragment.playTimer = null;
        }
        if (fragment.animationDrawable != null) {
            fragment.animationDrawable.selectDrawable(0);
            fragment.animationDrawable.stop();
        }
        // isPlaying is checked first because MediaPlayer reports an error if pause is called
        // outside the started or paused states.
        if (fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying())
            fragment.mediaPlayer.pause();
        // playButton is used without a check, so this must only run after onViewCreated has bound
        // it.
        fragment.playButton.setImageResource(R.drawable.ic_bottom_play);
    }

    /**
     * Starts or resumes playback with a timer for millis milliseconds. A zero or negative duration
     * returns before touching the player, so nothing starts and the icon does not change.
     * Otherwise the player starts, the button switches to the pause icon and a new ExerciseTimer
     * replaces any running one.
     */
    public static void startPlayback(listeningMain fragment, long millis) {
        if (millis <= 0L) {
            return;
        }
        //开始（继续）播放
        fragment.mediaPlayer.start();
        fragment.playButton.setImageResource(R.drawable.ic_pause);
        //取消之前的计时器
        if (fragment.playTimer != null) {
            fragment.playTimer.cancel();
            fragment.playTimer = null;
        }

        fragment.playTimer = new ExerciseTimer(fragment, millis, 23);
        fragment.playTimer.start();
    }

    /**
     * Marks every item of the section, counts the exact matches, stores the score on section and
     * sends it through ErrorBookRequest, then empties the letter container. It must run after
     * buildQuestions, because it walks items and their option views. Choice items are compared by
     * option letter, and blanks by the trimmed text read from their TextView.
     */
    public static void submitAnswers(listeningMain fragment) {
        //正在编辑的问号（如果有）
        if (fragment.currentQuestion != null) {
            if (fragment.currentQuestion.textView != null) {
                //把问号编辑框的背景设置为正常方式（不突出显示）
                fragment.currentQuestion.textView.setBackgroundResource(R.drawable.layer_edit);
            }
            // The highlight is reset before currentQuestion is cleared, so no blank stays marked
            // as selected after submission.
            fragment.currentQuestion = null;
        }
        // Collects each item's raw text followed by a semicolon. For example, picks A and C plus
        // the blank cat give A;C;cat;. This string is stored as section.cursor and later split on
        // ';' by buildQuestions.
        StringBuilder strCursor = new StringBuilder();
        TextView selectView;

        //答对的题目数量
        int rightCount = 0;
        // Counts items, not JSON questions: a fill-in question adds one item per blank, while a
        // choice question adds one item.
        int count = fragment.items.size();
        // These dimensions are read once, outside the loop, and reused for every option's compound
        // drawables.
        int underlineWidth = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
        int underlineHeight = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp32);
        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        int iconSize = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
        for (Object obj : fragment.items) {
            ListItemHolder item = (ListItemHolder) obj;
            Drawable drawRight = null;
            // index is compared against the type codes buildQuestions passes when it creates the
            // holders: 0 for blanks, 1 for image choices, 2 for text choices.
            int questionType = item.index;
            String rightAnswer = item.key;
            //选择题
            if (questionType == 1 || questionType == 2) {
                // This shape_none drawable sits in the right drawable slot of every option, so all
                // options keep the same width whether or not they carry a left icon.
                Drawable emptyUnderline = fragment.activity.getDrawable(R.drawable.shape_none);
                if (emptyUnderline != null) {
                    emptyUnderline.setBounds(0, 0, underlineWidth, underlineHeight);
                }
                // Option views are walked in list order, which is the letter order they were
                // created in.
                for (int j = 0; j < item.items.size(); j++) {
                    selectView = (TextView) item.items.get(j);
                    // The option letter comes from its position: j = 0 gives A and j = 2 gives C,
                    // matching the letters buildQuestions writes on the options.
                    char tmpChar = (char) ((char) j + 0x0041);
                    // item.text holds the chosen letter, so an option counts as selected when its
                    // letter equals item.text.
                    if (item.text.equals(String.valueOf(tmpChar))) {
                        //被选择的选项：答对/答错图标
                        if (item.text.equals(rightAnswer)) {
                            //答对了
                            drawRight = fragment.activity.getDrawable(R.drawable.ic_right);
                        } else {
                            //答错了
                            drawRight = fragment.activity.getDrawable(R.drawable.ic_wrong);
                        }
                        if (drawRight != null) {
                            // The icon is offset by padding on the left. With 4dp padding and a
                            // 16dp icon, it spans 4dp to 20dp horizontally and 0 to 16dp
                            // vertically.
                            drawRight.setBounds(padding, 0,
                                    padding + iconSize, iconSize);
                        }
                        selectView.setCompoundDrawablePadding(padding);
                    } else {
                        //未被选择的选项：正确答案显示答案图标
                        if (rightAnswer.equals(String.valueOf(tmpChar))) {
                            drawRight = fragment.activity.getDrawable(R.drawable.ic_key_answer);
                            if (drawRight != null) {
                                drawRight.setBounds(0, 0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                        fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                            }
                        } else {
                            drawRight = emptyUnderline;
                        }
                        selectView.setCompoundDrawablePadding(0);
                    }
                    // emptyUnderline always fills the right slot. When drawRight is that same
                    // placeholder, it fills both sides.
                    selectView.setCompoundDrawables(drawRight, null, emptyUnderline, null);
                }
            } else if (questionType == 0) {
                //填空题：比较用户填写的内容与答案
                selectView = item.textView;
                // A blank's answer is the current text of its TextView. It is copied into
                // item.text so the count and the cursor string below use what is on screen.
                if (selectView != null) {
                    item.text = item.textView.getText().toString();
                    String testAnswer = item.text.trim();
                    // The trimmed input must equal the answer exactly, including letter case, so
                    // Cat against cat is marked wrong.
                    if (rightAnswer.equals(testAnswer)) {
                        item.textView.setTextColor(fragment.getResources().getColor(R.color.colorRight));
                    } else {
                        item.textView.setTextColor(fragment.getResources().getColor(R.color.colorWrong));
                    }
                }
            }
            // One point for each item whose trimmed text equals the answer key, whatever the
            // item's type.
            String selectItem = item.text.trim();
            //完全答对，无任何错误
            if (rightAnswer.equals(selectItem)) {
                rightCount++;
            }
            strCursor.append(item.text).append(";");
        }
        //得分（5分制）与正确率（千分制）
        int raw = 0;
        // Score on a 0 to 5 scale, rounded: 3 right out of 4 gives round(3.75) = 4. When there are
        // no items the count check skips the division and the score stays 0.
        if (count > 0) {
            raw = (int) Math.round(rightCount * 5d / count);
        }
        int percentage = 0;
        // Accuracy in thousandths: 3 of 4 gives 750, and 1 of 3 gives round(333.3) = 333.
        if (count > 0)
            percentage = (int) Math.round(rightCount * 1000d / count);
        //保存本大题的成绩
        fragment.section.rating = raw;
        fragment.section.total = percentage;
        //用户对各小题的具体答案
        fragment.section.cursor = strCursor.toString();
        // pinned marks the section as submitted; onViewCreated copies it into isReviewed.
        fragment.section.pinned = true;

        // Every value is passed as a string. Nothing from the request is read back here, so the
        // local section fields are already updated whatever the request does.
        ErrorBookRequest request = new ErrorBookRequest(fragment.activity);
        request.submitListenResult(String.valueOf(144), String.valueOf(DeviceUtil.counterB), String.valueOf(DeviceUtil.lastStatusCode), String.valueOf(fragment.section.page), String.valueOf(raw), String.valueOf(percentage), fragment.section.cursor);

        // Removing the views in the letter container removes the letter input, so no more letters
        // can be entered through it after submission.
        fragment.letterContainer.removeAllViews();
    }

    /**
     * Rebuilds questionContainer from the questions JSON array and recreates items from scratch on
     * each call. Each question array gives audio at position 1, audio start and end at 3 and 4,
     * the title at 5, choices at 6, the answer at 8, the type at 9 and the text at 10. Type 0 lays
     * out the title word by word, with blanks, wrapped to the usable width. Types 1 and 2 build
     * lettered image or text options. When a saved answer exists, it is shown with right, wrong
     * and key marks.
     */
    public final void buildQuestions() {
        currentQuestion = null;
        firstBlankView = null;
        blankCount = 0;
        // Old holders drop their option lists and views before the list is cleared, so no holder
        // keeps views that are about to be removed from the container.
        for (Object obj : items) {
            ListItemHolder holder = (ListItemHolder) obj;
            holder.items.clear();
            holder.items = null;
            holder.textView = null;
        }
        items.clear();
        questionContainer.removeAllViews();
        //用户答案
        String[] likeArr = null;
        //用户是否作答过
        boolean userAnswered = false;
        // A rating of 0 or more means a saved answer exists and switches every question into
        // review display.
        if (section.rating >= 0) {
            // Saved answers are matched by question index s, so the word for question 2 is
            // likeArr[2].
            likeArr = section.cursor.split(";");
            userAnswered = true;
        }
        int total = questions.length();
        for (int s = 0; s < total; s++) {
            // Each entry must itself be an array. Its fixed positions are read below, with an
            // empty-string default for text fields.
            JSONArray question = questions.optJSONArray(s);
            String answerAudio = question.optString(1, "");
            String audioStart = question.optString(3, "");
            String audioEnd = question.optString(4, "");
            String subTitle = question.optString(5, "");
            String fourChoices = question.optString(6, "");
            String rightAnswer = question.optString(8, "");
            // A missing type gives -1, and the question is skipped with no views and no divider.
            int type = question.optInt(9, -1); // 0：填空，1：图片选择，2：文字选择
            String textContent = question.optString(10, "");
            LinearLayout linearLayout = null;
            if (type >= 0 && rightAnswer != null) {
                //题目类型为填空题
                if (type == 0) {
                    //可用宽度=总宽度-缩放边框宽度（间距）
                    int widthUsable = MainApp.reserved;
                    widthUsable -= (int) (8 * MainApp.scaleDensity + 0.5f);
                    //宽度累计
                    int widthAcc = 0;
                    //第一行
                    LinearLayout firstRow = null;
                    // A fill-in question with an empty title has nothing to lay out, so continue
                    // skips it, and its divider too.
                    if (subTitle == null) {
                        continue;
                    }
                    if (subTitle.trim().length() == 0) {
                        continue;
                    }
                    //按空格分割
                    String[] titleParts = subTitle.split(" ");
                    //每个单词即<TextView>控件中的一组文本
                    for (String part : titleParts) {
                        String sentenceSingle = part;
                        LinearLayout.LayoutParams paramsWord = new LinearLayout.LayoutParams(-1, -2);
                        paramsWord.bottomMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                        paramsWord.topMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                        paramsWord.gravity = Gravity.BOTTOM;
                        // A new row starts for a line-break token, before the first token, or when
                        // earlier tokens have already pushed the total past the limit. The
                        // per-view checks below handle a token that would overflow.
                        if (sentenceSingle.equals("\r\n")
                                //尚未添加第一行
                                || linearLayout == null
                                //宽度累计超过最大宽度，需要换行
                                || widthAcc > widthUsable) {
                            linearLayout = new LinearLayout(activity);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.BOTTOM);
                            linearLayout.setLayoutParams(paramsWord);
                            widthAcc = 0;
                            questionContainer.addView(linearLayout);
                            // The line-break token only forces the new row and adds no view.
                            if (sentenceSingle.equals("\r\n")) {
                                continue;
                            }
                        }
                        //去除首尾空格
                        sentenceSingle = sentenceSingle.trim();
                        // Any token containing three underscores becomes a blank. The rest of that
                        // token, such as the period in ___., is not shown.
                        int qIndex = sentenceSingle.indexOf("___");
                        //是填空的选项
                        if (qIndex >= 0) {
                            blankCount++;
                            TextView textView = new TextView(activity);
                            // Monospace gives every character the same width, so the XXXX padding
                            // below adds a predictable width.
                            textView.setTypeface(Typeface.MONOSPACE);
                            // Every blank in this question gets the same rightAnswer, so a title
                            // with two blanks has both checked against the same answer key.
                            ListItemHolder holder = new ListItemHolder(0, textView, rightAnswer);
                            items.add(holder);
                            // The holder is stored as the view's tag so code holding only the
                            // view, such as its click listener, can reach the item.
                            textView.setTag(holder);
                            // The first blank is remembered for onViewCreated, which selects it at
                            // once when it is the only blank.
                            if (firstBlankView == null) {
                                firstBlankView = textView;
                            }
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                            //作答模式
                            if (!userAnswered) {
                                //未作答过
                                textView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                            }
                            //全对
                            boolean allRight = false;
                            //已作答：显示用户答案及对错颜色
                            if (userAnswered) {
                                String word;
                                // If the saved string has fewer parts than there are questions,
                                // the word is empty and the blank keeps its default look.
                                if (s < likeArr.length) {
                                    word = likeArr[s];
                                } else {
                                    word = "";
                                }
                                //如果作答过
                                if (!word.equals("")) {
                                    //全对
                                    if (word.equals(rightAnswer.trim())) {
                                        allRight = true;
                                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    }
                                    //答错
                                    else {
                                        textView.setTextColor(getResources().getColor(R.color.colorAccent));
                                    }
                                    //显示用户作答
                                    textView.setText(word);
                                }
                            }
                            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            //填空宽度按答案长度再加四个字符计算
                            float strWidth = textView.getPaint().measureText(rightAnswer + "XXXX");
                            LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams((int) strWidth, -2);
                            paramsEdit.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                            paramsEdit.gravity = Gravity.BOTTOM;
                            textView.setLayoutParams(paramsEdit);
                            textView.setBackgroundResource(R.drawable.layer_edit);
                            // The 4dp margins on the left and right are added, so the width
                            // counted for wrapping matches the space the view takes.
                            strWidth += getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;
                            int wd = (int) strWidth;
                            //宽度超出，另起一行
                            if (widthAcc + wd > widthUsable) {
                                linearLayout = new LinearLayout(activity);
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.setGravity(Gravity.BOTTOM);
                                linearLayout.setLayoutParams(paramsWord);
                                widthAcc = 0;
                                questionContainer.addView(linearLayout);
                            }
                            //累计已用宽度
                            widthAcc += wd;
                            linearLayout.addView(textView);
                            textView.setOnClickListener(answerClickListener);
                            //检查模式且未答对时，显示答案
                            if (DeviceUtil.pendingCount > 1 && !allRight) {
                                TextView textViewVS = new TextView(activity);
                                textViewVS.setText(rightAnswer);
                                textViewVS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                textViewVS.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                                textViewVS.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                                textViewVS.setBackgroundColor(getResources().getColor(R.color.colorLightText));
                                textViewVS.setTextColor(Color.WHITE);
                                //取“点击提示”与答案中较宽者
                                strWidth = textViewVS.getPaint().measureText("点击提示X");
                                strWidth = Math.max(strWidth, textViewVS.getPaint().measureText(rightAnswer + "X"));
                                strWidth += getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;
                                wd = (int) strWidth;
                                LinearLayout.LayoutParams paramsEditVS = new LinearLayout.LayoutParams(wd, -2);
                                paramsEditVS.gravity = Gravity.BOTTOM;
                                textViewVS.setLayoutParams(paramsEditVS);
                                //宽度超出，另起一行
                                if (widthAcc + wd > widthUsable) {
                                    linearLayout = new LinearLayout(activity);
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setGravity(Gravity.BOTTOM);
                                    linearLayout.setLayoutParams(paramsWord);
                                    widthAcc = 0;
                                    questionContainer.addView(linearLayout);
                                }
                                //累计已用宽度
                                widthAcc += wd;
                                linearLayout.addView(textViewVS);
                            }
                        }
                        //不是填空的选项
                        else {
                            // Plain words are measured with their padding and margins, so wrapping
                            // uses the space they really take.
                            TextView textView = new TextView(activity);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                            textView.setPadding(0, 0, 0, 0);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-2, -2);
                            params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                            textView.setLayoutParams(params1);
                            textView.setText(sentenceSingle);
                            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                            float strWidth = textView.getPaint().measureText(sentenceSingle);
                            strWidth += textView.getPaddingLeft() + textView.getPaddingRight();
                            strWidth += getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;
                            int wd = (int) strWidth;
                            //宽度累计超过最大宽度，需要换行
                            if (widthAcc + wd > widthUsable) {
                                linearLayout = new LinearLayout(activity);
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.setGravity(Gravity.BOTTOM);
                                linearLayout.setLayoutParams(paramsWord);
                                widthAcc = 0;
                                questionContainer.addView(linearLayout);
                            }
                            //累计已用宽度
                            widthAcc += wd;
                            linearLayout.addView(textView);
                        }
                        // firstRow records the row that holds the first token; the audio icon is
                        // inserted there later.
                        if (firstRow == null) {
                            firstRow = linearLayout;
                        }
                    }
                    // The audio icon goes to index 0 of that first row, and only when the question
                    // has an audio file name at position 1.
                    if (firstRow != null && !answerAudio.equals("")) {
                        //答案音频文件地址
                        String answerAudioAddress = AppUtils.appendTwo(new StringBuilder(), audioPath, answerAudio);
                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        params2.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(params2);
                        //音频图标放到第一行的最前面
                        firstRow.addView(imageView, 0);
                        imageView.setImageResource(R.drawable.animation_playaudio);
                        //Tag为音频文件路径
                        imageView.setTag(answerAudioAddress);
                        imageView.setOnClickListener(new AudioPlayClickListener(this, audioStart, audioEnd));
                    }
                    //显示原文
                    if (showTextView.getVisibility() == View.VISIBLE) {
                        TextView textView = new TextView(activity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
                        params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                        textView.setLayoutParams(params1);
                        textView.setTextColor(getResources().getColor(R.color.colorLightText));
                        textView.setText(textContent);
                        questionContainer.addView(textView);
                    }
                } else if (type == 1) {
                    //图片选择题
                    if (fourChoices == null) {
                        continue;
                    }
                    if (fourChoices.trim().length() == 0) {
                        continue;
                    }
                    // One holder per choice question. Its items list collects the option
                    // TextViews, and its text field takes the chosen letter.
                    ListItemHolder item = new ListItemHolder(1, null, rightAnswer);
                    items.add(item);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                    params.gravity = Gravity.BOTTOM;
                    linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(params);
                    questionContainer.addView(linearLayout);
                    //如果本大题设有音频，最前添加播放的图标
                    if (!answerAudio.equals("")) {
                        //答案音频文件地址
                        String answerAudioAddress = AppUtils.appendTwo(new StringBuilder(), audioPath, answerAudio);
                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        params2.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(params2);
                        linearLayout.addView(imageView);
                        imageView.setImageResource(R.drawable.animation_playaudio);
                        //Tag为音频文件路径
                        imageView.setTag(answerAudioAddress);
                        imageView.setOnClickListener(new AudioPlayClickListener(this, audioStart, audioEnd));
                    }
                    //显示本大题题目
                    if (subTitle.trim().length() > 0) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                        TextView textView = new TextView(activity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setLayoutParams(params1);
                        textView.setText(subTitle);
                        textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        linearLayout.addView(textView);
                        // The text-content line goes into questionContainer, not into the title
                        // row, so it appears on its own row below the title.
                        if (showTextView.getVisibility() == View.VISIBLE) {
                            textView = new TextView(activity);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            textView.setLayoutParams(params1);
                            textView.setTextColor(getResources().getColor(R.color.colorLightText));
                            textView.setText(textContent);
                            questionContainer.addView(textView);
                        }
                    }
                    //图片选项，每行两个
                    //触屏事件监听者
                    ModeTouchListener modeTouchListener = new ModeTouchListener(this, 2);
                    //各个选项的图片路径
                    String[] choices = fourChoices.split("\r\n");
                    int i = 0;
                    for (String choice : choices) {
                        //偶数项需要新建水平布局框LinearLayout，子项添加到此容器中
                        if (i % 2 == 0) {
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params1.bottomMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                            params1.topMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                            params1.gravity = Gravity.CENTER;
                            LinearLayout horizontalView = new LinearLayout(activity);
                            horizontalView.setOrientation(LinearLayout.HORIZONTAL);
                            horizontalView.setGravity(Gravity.CENTER);
                            horizontalView.setLayoutParams(params1);
                            questionContainer.addView(horizontalView);
                            linearLayout = horizontalView;
                        }
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        params1.gravity = Gravity.CENTER;

                        LinearLayout verticality = new LinearLayout(activity);
                        verticality.setOrientation(LinearLayout.VERTICAL);
                        verticality.setGravity(Gravity.CENTER);
                        verticality.setLayoutParams(params1);
                        //当前选项放到水平布局中
                        linearLayout.addView(verticality);
                        //容器的Tag为当前题目
                        verticality.setTag(item);

                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp96));
                        params2.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(params2);
                        imageView.setBackgroundResource(R.drawable.gradual_bluefull);
                        //图片地址
                        File file = new File(AppUtils.appendTwo(new StringBuilder(), imagePath3, choice));
                        // A missing image shows the load-failure drawable at the same 128 by 96 dp
                        // size, so rows stay aligned.
                        if (file.exists()) {
                            imageView.setImageURI(Uri.fromFile(file));
                        } else {
                            imageView.setImageBitmap(MiscUtils.drawableToBitmap(activity, R.drawable.img_load_failure, getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp96), false));
                        }
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        verticality.addView(imageView);

                        TextView textView = new TextView(activity);
                        params2 = new LinearLayout.LayoutParams(-1, -2);
                        params2.gravity = Gravity.CENTER;
                        textView.setLayoutParams(params2);
                        textView.setGravity(Gravity.CENTER);
                        // The letter under the image comes from its position: i = 0 gives A and i
                        // = 3 gives D.
                        char tmpChar = (char) (i + 0x0041);
                        textView.setText(String.valueOf(tmpChar));
                        textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp4));

                        Drawable drawReference = null;
                        //右侧占位的空图标
                        Drawable emptyUnderline = activity.getDrawable(R.drawable.shape_none);
                        if (emptyUnderline != null) {
                            emptyUnderline.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                        }

                        textView.setOnTouchListener(modeTouchListener);
                        // The option's position is stored as its tag, so a touch handler can turn
                        // the tag back into a letter.
                        textView.setTag(i);
                        //添加到选项集合
                        item.items.add(textView);
                        verticality.addView(textView);

                        //作答模式
                        if (!userAnswered) {
                            //未作答过，预设为蓝色
                            textView.setBackgroundResource(R.drawable.gradual_blue);
                            textView.setCompoundDrawablePadding(0);
                            drawReference = emptyUnderline;
                        }
                        //已作答：显示用户答案及对错
                        else {
                            // Same lookup as for blanks: a missing part gives an empty word, so no
                            // option is marked as chosen, but the correct one still gets its key
                            // icon.
                            String word;
                            if (s < likeArr.length) {
                                word = likeArr[s];
                            } else {
                                word = "";
                            }
                            //当前项为用户所选，设定为淡蓝色
                            if (word.equals(String.valueOf(tmpChar))) {
                                //设定当前题目的用户所选答案
                                item.text = word;
                                textView.setBackgroundResource(R.drawable.gradual_lblue);
                                //答对|答错图标
                                if (word.equals(rightAnswer.trim())) {
                                    drawReference = activity.getDrawable(R.drawable.ic_right);
                                } else {
                                    drawReference = activity.getDrawable(R.drawable.ic_wrong);
                                }
                                if (drawReference != null) {
                                    int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                                    drawReference.setBounds(padding, 0, padding + getResources().getDimensionPixelSize(R.dimen.App_size_dp16), getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                                }
                                //添加图标与文本之间的间距
                                textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                            } else {
                                textView.setBackgroundResource(R.drawable.gradual_blue);
                                //正确答案添加图标
                                if (String.valueOf(tmpChar).equals(rightAnswer.trim())) {
                                    drawReference = activity.getDrawable(R.drawable.ic_key_answer);
                                    if (drawReference != null) {
                                        drawReference.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                                    }
                                } else {
                                    drawReference = emptyUnderline;
                                }
                                textView.setCompoundDrawablePadding(0);
                            }
                        }
                        // The placeholder always fills the right slot, keeping every option the
                        // same width.
                        textView.setCompoundDrawables(drawReference, null, emptyUnderline, null);
                        i++;
                    }
                } else if (type == 2) {
                    //文字选择
                    if (fourChoices == null) {
                        continue;
                    }
                    if (fourChoices.trim().length() == 0) {
                        continue;
                    }
                    // Text choices are laid out as one vertical list of options, not the
                    // two-per-row grid used for images.
                    ListItemHolder item = new ListItemHolder(2, null, rightAnswer);
                    items.add(item);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                    params.gravity = Gravity.BOTTOM;
                    linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(params);
                    questionContainer.addView(linearLayout);
                    //如果本大题设有音频，最前添加播放的图标
                    if (!answerAudio.equals("")) {
                        //答案音频文件地址
                        String answerAudioAddress = AppUtils.appendTwo(new StringBuilder(), audioPath, answerAudio);
                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        //图标居中
                        params2.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(params2);
                        linearLayout.addView(imageView);
                        imageView.setImageResource(R.drawable.animation_playaudio);
                        //Tag为音频文件路径
                        imageView.setTag(answerAudioAddress);
                        imageView.setOnClickListener(new AudioPlayClickListener(this, audioStart, audioEnd));
                    }
                    //显示本大题题目
                    if (subTitle.trim().length() > 0) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                        TextView textView = new TextView(activity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setLayoutParams(params1);
                        textView.setText(subTitle);
                        textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        linearLayout.addView(textView);
                        if (showTextView.getVisibility() == View.VISIBLE) {
                            textView = new TextView(activity);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            textView.setLayoutParams(params1);
                            textView.setTextColor(getResources().getColor(R.color.colorLightText));
                            textView.setText(textContent);
                            questionContainer.addView(textView);
                        }
                    }
                    //文字选项的竖式布局框
                    int marginSmall = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
                    params1.setMargins(marginSmall, marginSmall, marginSmall, marginSmall);
                    LinearLayout verticality = new LinearLayout(activity);
                    verticality.setOrientation(LinearLayout.VERTICAL);
                    verticality.setLayoutParams(params1);
                    // The 48dp right padding keeps option text clear of the right edge.
                    verticality.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp48), 0);
                    questionContainer.addView(verticality);
                    //容器的Tag为当前题目
                    verticality.setTag(item);

                    //触屏事件监听者
                    ModeTouchListener modeTouchListener = new ModeTouchListener(this, 2);
                    //各个选项的文字
                    String[] choices = fourChoices.split("\r\n");
                    int i = 0;
                    for (String choice : choices) {
                        TextView textView = new TextView(activity);
                        params1 = new LinearLayout.LayoutParams(-1, -2);
                        params1.setMargins(0, marginSmall, 0, marginSmall);
                        textView.setLayoutParams(params1);
                        textView.setGravity(Gravity.START | Gravity.CENTER);
                        textView.setText(choice);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setPadding(0, marginSmall, marginSmall, marginSmall);

                        Drawable drawReference = null;
                        //右侧占位的空图标
                        Drawable emptyUnderline = activity.getDrawable(R.drawable.shape_none);
                        if (emptyUnderline != null) {
                            emptyUnderline.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                        }

                        textView.setOnTouchListener(modeTouchListener);
                        textView.setTag(i);
                        //添加到选项集合
                        item.items.add(textView);
                        verticality.addView(textView);
                        //作答模式
                        if (!userAnswered) {
                            //未作答过，预设为蓝色
                            textView.setBackgroundResource(R.drawable.gradual_blue);
                            textView.setCompoundDrawablePadding(0);
                            drawReference = emptyUnderline;
                        }
                        //已作答：显示用户答案及对错
                        else {
                            String word;
                            if (s < likeArr.length) {
                                word = likeArr[s];
                            } else {
                                word = "";
                            }
                            //当前项为用户选择
                            if (word.equals(String.valueOf((char) (i + 0x0041)))) {
                                //设定当前题目的用户所选答案
                                item.text = word;
                                textView.setBackgroundResource(R.drawable.gradual_lblue);
                                //答对|答错图标
                                if (word.equals(rightAnswer.trim())) {
                                    drawReference = activity.getDrawable(R.drawable.ic_right);
                                } else {
                                    drawReference = activity.getDrawable(R.drawable.ic_wrong);
                                }
                                if (drawReference != null) {
                                    int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                                    drawReference.setBounds(padding, 0,
                                            padding + getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                                }
                                //添加图标与文本之间的间距
                                textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                            } else {
                                textView.setBackgroundResource(R.drawable.gradual_blue);
                                //正确答案添加图标
                                if (String.valueOf((char) (i + 0x0041)).equals(rightAnswer.trim())) {
                                    drawReference = activity.getDrawable(R.drawable.ic_key_answer);
                                    if (drawReference != null) {
                                        drawReference.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                                    }
                                } else {
                                    drawReference = emptyUnderline;
                                }
                                textView.setCompoundDrawablePadding(0);
                            }
                        }
                        textView.setCompoundDrawables(drawReference, null, emptyUnderline, null);
                        i++;
                    }
                }

                //分割线
                View line = new View(activity);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                params3.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp12));
                line.setLayoutParams(params3);
                line.setBackgroundColor(getResources().getColor(R.color.colorLightText));
                questionContainer.addView(line);
            }
        }
    }

    /**
     * Sets the inherited imagePath field to a fixed page tag and inflates the layout without
     * attaching it, because the fragment framework attaches the returned view itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //页面的标志
        imagePath = "ListeningMain";
        return inflater.inflate(R.layout.fragment_listeningmain, container, false);
    }

    /**
     * Frees the player and cancels the timer when the view goes away. Both fields are nulled so
     * later null checks treat them as gone.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // stop is called only while playing; release then frees the player whatever its state.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * Sets up the screen for the section at DeviceUtil.lastStatusCode. It navigates away when that
     * index has no section, then prepares the player and folders, binds views and buttons, and
     * adjusts the controls for the mode. After building the questions and the instructions, it
     * triggers the section audio icon once.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("听力练习", DeviceUtil.stringD);

        //题目序号无效时返回
        if (!(DeviceUtil.lastStatusCode < sections.size() && (section = (CommentList) sections.get(DeviceUtil.lastStatusCode)) != null)) {
            if (DeviceUtil.counterB == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_listeningstart);
            }
            return;
        }

        super.onViewCreated(view, savedInstanceState);
        //音频播放器
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new ErrorDispatcher(10, this));
        //图片地址
        imagePath3 = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/img/");
        //音频文件地址
        audioPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audio/");
        File file = new File(imagePath3);
        if (!file.exists()) {
            //文件夹不存在且创建失败则返回
            if (!file.mkdirs()) {
                return;
            }
        }
        file = new File(audioPath);
        if (!file.exists()) {
            //文件夹不存在且创建失败则返回
            if (!file.mkdirs()) {
                return;
            }
        }

        //题目序号
        TextView bodyText = (TextView) rootView.findViewById(R.id.tvExerCount);
        //题目描述
        TextView titleText = (TextView) rootView.findViewById(R.id.tvIllustration);
        //查看原文
        TextView textView = (TextView) rootView.findViewById(R.id.tvOriginText);
        //显示的原文
        showTextView = (TextView) rootView.findViewById(R.id.tvShowText);
        //显示原文的容器
        View linearLayout = rootView.findViewById(R.id.vvShowText);
        //音频进度条
        seekBar = (SeekBar) rootView.findViewById(R.id.sbAudio);
        //播放条容器
        LinearLayout seekBarContainer = (LinearLayout) rootView.findViewById(R.id.llSeekBar);
        //【播放/停止】按钮
        playButton = (ImageButton) rootView.findViewById(R.id.ibtPalyAudio);
        //播放音频的图标
        ImageView imageView2 = (ImageView) rootView.findViewById(R.id.ivPlaymain);
        //开始时间
        startText = (TextView) rootView.findViewById(R.id.tvStart);
        //结束时间
        endText = (TextView) rootView.findViewById(R.id.tvEnd);
        //进度
        progressText = (TextView) rootView.findViewById(R.id.tvProgress);
        //字母按钮容器
        letterContainer = (LinearLayout) rootView.findViewById(R.id.llLetters);
        //显示模式的按钮
        Button modeButton = (Button) rootView.findViewById(R.id.btShowModal);
        //题目显示的容器
        questionContainer = (LinearLayout) rootView.findViewById(R.id.llQuestions);
        // One shared touch listener handles the clear, delete and OK buttons.
        ModeTouchListener modeTouchListener = new ModeTouchListener(this, 0);
        Button btn1 = (Button) rootView.findViewById(R.id.btClear);
        Button btn2 = (Button) rootView.findViewById(R.id.btDel);
        btn2.setOnTouchListener(modeTouchListener);
        btn1.setOnTouchListener(modeTouchListener);
        Button btn3 = (Button) rootView.findViewById(R.id.btOK);
        btn3.setOnTouchListener(modeTouchListener);
        Button btnTips = (Button) rootView.findViewById(R.id.btTips);
        //下一大题
        Button nextButton = (Button) rootView.findViewById(R.id.btNextSection);
        Button backButton = (Button) rootView.findViewById(R.id.btPreSection);

        //题目总数
        int count = sections.size();
        // After the range check above, this branch is taken for every valid index, and the last
        // index gets the end label instead of next.
        if (DeviceUtil.lastStatusCode < count) {
            nextButton.setVisibility(View.VISIBLE);
            //最后一题
            if (DeviceUtil.lastStatusCode == count - 1) {
                nextButton.setText("结束");
            }
        } else {
            //保持占位
            nextButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setOnClickListener(new NextSectionClickListener(this, count));
        // On the first section the back button is hidden but keeps its space, so the layout does
        // not shift.
        if (DeviceUtil.lastStatusCode > 0) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        backButton.setOnClickListener(new PreviousClickListener(this));

        //题目序号
        count = sections.size();
        // The position is shown 1-based: index 0 of 12 sections reads 1/12.
        bodyText.setText(String.format(Locale.CHINESE, "%d/%d", DeviceUtil.lastStatusCode + 1, count));

        // pendingCount selects the mode. 0 hides all playback and original-text controls and shows
        // the exam label; 1 is practice mode and any other value is check mode. Only the modes
        // other than 0 wire up the play button, the seek bar and the text toggle.
        if (DeviceUtil.pendingCount == 0) {
            //播放等
            seekBar.setVisibility(View.GONE);
            seekBarContainer.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            textView.setText("");
            //原文等
            showTextView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            Drawable drawable = activity.getDrawable(R.drawable.ic_state_exam);
            if (drawable != null) {
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
            }
            modeButton.setCompoundDrawablesRelative(null, null, drawable, null);
            modeButton.setText("考试模式");

        } else {
            if (DeviceUtil.pendingCount == 1) {
                Drawable drawable = activity.getDrawable(R.drawable.ic_state_exer);
                if (drawable != null) {
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                }
                modeButton.setCompoundDrawablesRelative(null, null, drawable, null);
                modeButton.setText("练习模式");
            }
            //检查模式
            else {
                Drawable drawable = activity.getDrawable(R.drawable.ic_state_check);
                if (drawable != null) {
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                }
                modeButton.setCompoundDrawablesRelative(null, null, drawable, null);
                modeButton.setText("检查模式");
            }
            seekBar.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);

            //播放/暂停
            playButton.setOnClickListener(new PlayPauseClickListener(this));
            //seekBar滑动监听
            seekBar.setOnSeekBarChangeListener(new SeekBarDispatcher(8, this));

            //原文
            textView.setText("查看原文，再点收起");
            // The original text is loaded here but stays hidden until the toggle view is tapped.
            String textString = section.originalText;
            showTextView.setText(textString);
            showTextView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            textView.setOnClickListener(new ToggleVisibilityClickListener(this, linearLayout));
        }
        // isReviewed mirrors the saved submission flag. The next steps must stay in this order:
        // buildQuestions reads questions and section, clears items, and attaches
        // answerClickListener to each blank, so all of them must be set before it runs.
        isReviewed = section.pinned;

        //填空的点击监听
        answerClickListener = new LetterGridClickListener(this);

        //当前大题的各小题
        items = new ArrayList();

        //当前大题的题目数据
        questions = section.replies;

        //清空正在编辑的题目
        currentQuestion = null;
        //生成题目界面
        buildQuestions();

        //题目说明
        String strText = section.createdAt;
        //有填空题
        if (firstBlankView != null) {
            // The clear and delete buttons are shown only when at least one blank was built, and
            // hidden in the else branch.
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            strText += "\r\n请点击空格，再填空。";
            count = section.likes;
            // With likes of 3, the instructions gain a sentence saying the question has 3
            // sub-questions; a value of 1 or less adds nothing.
            if (count > 1) {
                strText = AppUtils.concatIntString(AppUtils.concat2(strText, "本题共"), count, "小题。");
            }
            // With exactly one blank and pendingCount below 10, that blank is selected at once by
            // calling the listener as if it had been tapped.
            if (blankCount == 1 && DeviceUtil.pendingCount < 10) {
                answerClickListener.onClick(firstBlankView);
            }
        }
        //无填空题
        else {
            // Without blanks no instruction line is appended, so the count sentence starts with
            // its own line break.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            count = section.likes;
            if (count > 1) {
                strText = AppUtils.concatIntString(AppUtils.concat2(strText, "\r\n本题共"), count, "小题。");
            }
        }

        //提示/返回按钮
        btnTips.setVisibility(View.GONE);
        // Values of 10 and above turn the tips button into a return button. Below 10, it appears
        // as a hint button only in practice mode with at least one blank.
        if (DeviceUtil.pendingCount < 10) {
            //练习模式且有填空时显示提示按钮
            if (DeviceUtil.pendingCount == 1
                    && firstBlankView != null) {
                btnTips.setText("提示");
                btnTips.setTextColor(Color.WHITE);
                btnTips.setBackgroundResource(R.drawable.gradual_yellow);
                btnTips.setVisibility(View.VISIBLE);
                btnTips.setOnClickListener(new HintClickListener(this));
            }
        }
        else {
            //返回按钮
            btnTips.setText("返回");
            btnTips.setBackgroundResource(R.drawable.selector_button_app);
            btnTips.setVisibility(View.VISIBLE);
            btnTips.setOnClickListener(new ReturnClickListener(this));
        }
        titleText.setText(strText);

        strText = section.body;
        // avatar and replyTo take the same listener slots that audioStart and audioEnd take for
        // the question icons.
        String urlString = section.avatar;
        String answerOption = section.replyTo;
        if (strText != null) {
            // The section audio path is the audio folder plus body; without a body, the icon has
            // no tag.
            imageView2.setTag(audioPath + strText);
        }
        AudioPlayClickListener listener = new AudioPlayClickListener(this, urlString, answerOption);
        imageView2.setOnClickListener(listener);
        // Called directly once, so the section audio is triggered as soon as the screen opens,
        // without a tap.
        listener.onClick(imageView2);
    }
}
