/*
 * Builds one fill-in-the-blank exercise screen for the exercise at unitInfo.StudyingIndex.
 * onViewCreated splits the question text on "^" into lines and on spaces into words, and lays them
 * out in wrapping rows; each "___" becomes a clickable blank backed by an ExerciseOption in
 * blankList. showLetters marks one blank as selected and fills letterContainer with a shuffled
 * grid of the letters its answers use, plus distractor letters, all bound to the shared
 * touchListener. checkAnswers scores the blanks, writes the result into exerState and, for units
 * with a positive _id, submits it; a previously answered exercise (priority >= 0) is replayed with
 * its stored answers on creation.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Fragment for one exercise whose state lives in the shared DownloadTask entry of
 * unitInfo.m_exerlist, so results written by checkAnswers remain after this view is destroyed.
 */
public class exerType9 extends BaseMainFragment {

    /**
     * Created only when the exercise has tip text; onDestroyView cancels it.
     */
    public ExerciseTimer tipTimer;
    /**
     * Entry of unitInfo.m_exerlist at StudyingIndex; stays null when onViewCreated exits early
     * because the index is out of range.
     */
    public DownloadTask exerState;

    public ImageView resultIcon;
    public Button btPre;
    public Button btNext;
    public TextView tvTips;
    public LinearLayout letterContainer;

    /**
     * Raw list holding one ExerciseOption per rendered blank, in reading order across all lines;
     * index i matches the i-th "^"-separated part of the answer string.
     */
    public ArrayList blankList;

    // 当前选中的空格序号
    public int selectedIndex;

    /**
     * Compared with urlPath in onJsonResult so that only the matching reply produces a toast.
     */
    public String requestTag;

    /**
     * Read once when the fragment instance is constructed, so it keeps pointing at the unit that
     * was last selected at that moment.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
    /**
     * Keypad listener with mode 1, assigned in onViewCreated before showLetters(0) runs, because
     * every letter tile built there receives it.
     */
    public KeypadTouchListener touchListener;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Sets the base-class imagePath before the layout is inflated.
        imagePath = "ExerType9";
        return layoutInflater.inflate(R.layout.fragment_exertype9, container, false);
    }

    /**
     * Cancels the tip timer together with the view, so it does not outlive the widgets it was
     * created for.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (tipTimer != null) {
            tipTimer.cancel();
        }
    }

    @Override
    public final void onJsonResult(int nFlag, String urlPath, JSONArray objJson, String htmlTxt) {
        // Only replies with flag 132 whose urlPath equals requestTag are handled; any other reply
        // is ignored.
        if (nFlag == 132 && urlPath.equals(requestTag)) {
            String sMsg;
            // The -400 unit uses the "移出" (remove) wording and every other unit uses "添加" (add),
            // matching the button text set in onViewCreated.
            String sType = (unitInfo._id == -400 ? "移出" : "添加");
            // Success is reported only when the returned text is exactly "OK"; any other body
            // shows the retry message.
            if (htmlTxt.equals("OK")) {
                sMsg = sType + "错题本成功。";
            } else {
                sMsg = "未能正确" + sType + "错题本，请稍后再试。";
            }
            Toast.makeText(activity, sMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (unitInfo._id == -400) {
            activity.updateTitleBar("错题本", "提示填空题");
        } else {
            activity.updateTitleBar("同步练习", "提示填空题");
        }

        // Guards against a stale index or an empty slot: the assignment to exerState happens
        // inside the condition, and on failure the screen navigates back and returns before any
        // view is bound, leaving blankList null for showLetters and checkAnswers.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()
                || (exerState = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);

        btPre = rootView.findViewById(R.id.btPre);
        btNext = rootView.findViewById(R.id.btNxt);
        Button btFinish = rootView.findViewById(R.id.btGoback);
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        LinearLayout llQuestions = rootView.findViewById(R.id.llQuestions);
        tvTips = rootView.findViewById(R.id.tvTips);
        letterContainer = rootView.findViewById(R.id.llLetters);

        // ivBack gets the unit-state listener and ivMenu gets the menu listener; both take this
        // fragment as their argument.
        View.OnClickListener listener4Back = new UnitStateNavClickListener(this);
        // 绑定处理函数（退出和首页）
        View iv = rootView.findViewById(R.id.ivBack);
        iv.setOnClickListener(listener4Back);
        iv = rootView.findViewById(R.id.ivMenu);
        iv.setOnClickListener(new MenuClickListener7(this));

        int lastIndex = unitInfo.m_exerlist.size();
        // Shows a 1-based position, e.g. StudyingIndex 2 in a list of 10 gives "3/10".
        String sTitle = String.format(Locale.CHINESE, "同步测验（提示填空） %d/%d", (unitInfo.StudyingIndex + 1), lastIndex);
        tvTitle.setText(sTitle);
        btPre.setText("上一题");
        // The previous button is hidden on the first exercise, and the next button reads "结束" on
        // the last one instead of "继续".
        if (unitInfo.StudyingIndex == 0) {
            btPre.setVisibility(View.INVISIBLE);
        } else {
            btPre.setVisibility(View.VISIBLE);
        }
        if (unitInfo.StudyingIndex == (lastIndex - 1)) {
            // 最后一题
            btNext.setText("结束");
        } else {
            btNext.setText("继续");
        }

        Space spback = rootView.findViewById(R.id.spGoback);
        // When m_Exerstate is 0, the finish button and its spacer are both removed from the layout
        // (GONE); otherwise both are shown and the button gets the reset listener.
        if (unitInfo.m_Exerstate == 0) {
            btFinish.setVisibility(View.GONE);
            spback.setVisibility(View.GONE);
        } else {
            btFinish.setVisibility(View.VISIBLE);
            spback.setVisibility(View.VISIBLE);
            btFinish.setOnClickListener(new ResetClickListener2(this));
        }

        TextView tvHint = rootView.findViewById(R.id.tvExerciseInfo);
        // Prefixes the fixed instruction text with the exercise's savePath string.
        tvHint.setText(exerState.savePath + "点击对应空格后填写，完成后点击确认按钮。");

        // 绑定事件（上一题和继续）
        View.OnClickListener listener4Pre = new NavClickListener3(this);
        // Previous and next share one listener instance, which must tell the two buttons apart by
        // the view it receives.
        btPre.setOnClickListener(listener4Pre);
        btNext.setOnClickListener(listener4Pre);

        // 绑定小键盘的点击事件
        KeypadTouchListener touchListener1 = new KeypadTouchListener(this, 0);
        // Mode 0 serves the clear, delete and confirm buttons; mode 1 is kept in the field for the
        // letter tiles.
        this.touchListener = new KeypadTouchListener(this, 1);
        Button btClear = rootView.findViewById(R.id.btClear);
        Button btDel = rootView.findViewById(R.id.btDel);
        Button btOk = rootView.findViewById(R.id.btOK);
        btClear.setText("清空");
        btOk.setText("确定");
        btDel.setText("删除");
        btClear.setOnTouchListener(touchListener1);
        btDel.setOnTouchListener(touchListener1);
        btOk.setOnTouchListener(touchListener1);

        // Captures exerState.progress for the error-book button before the local variable index is
        // reused as a blank counter in the layout loop below.
        int index = exerState.progress;
        Button btAddExer = rootView.findViewById(R.id.btAddexercise);
        Drawable ico;
        if (unitInfo._id == -400) {
            btAddExer.setText("移出错题本");
            ico = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            btAddExer.setText("加入错题本");
            ico = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // Both icons are forced to the same 24dp square so the top drawable has identical bounds
        // in either mode.
        ico.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btAddExer.setCompoundDrawables(null, ico, null, null);
        btAddExer.setOnClickListener(new ChoiceRequestClickListener(this, index));

        // An empty cookie hides the tip view entirely; otherwise its "^" separators become "/" and
        // the result is stored as the view tag for the hint listener to read.
        String sTips = exerState.cookie;
        if (!TextUtils.isEmpty(sTips)) {
            sTips = sTips.replace("^", "/");
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText("点击提示");
            tvTips.setTag(sTips);
            tvTips.setOnClickListener(new HintClickListener2(this));
            // Timer created with the value 8 and this fragment, only in the branch that has tips.
            tipTimer = new ExerciseTimer(8, this);
        } else {
            tvTips.setVisibility(View.GONE);
        }

        // 生成题目的图形题干
        blankList = new ArrayList();
        // The answer string (referer) and the question string (fileName) must both be non-empty,
        // otherwise no blanks are built and blankList stays empty.
        String sAnswer = exerState.referer;
        String sQuestion = exerState.fileName;
        if (!TextUtils.isEmpty(sAnswer) && !TextUtils.isEmpty(sQuestion)) {
            // 当前行需要减去外边距宽度（距离左右屏幕边缘）
            int maxWidth = MainApp.reserved - (int) (MainApp.scaleDensity * 64.0F + 0.5F);
            // maxWidth is the reserved width minus 64dp of outer margin, rounded to the nearest
            // pixel; every row in the loop below wraps against it.
            String[] parts = sAnswer.split("\\^");
            // Each "^"-separated segment becomes its own group of rows followed by a one-pixel
            // separator.
            String[] lines = sQuestion.split("\\^");
            for (String curLine : lines) {
                // Words are split on single spaces only, so the placeholder must appear as a
                // standalone "___" token to become a blank.
                String[] words = curLine.split(" ");
                LinearLayout curLineLayout = null;
                int lineWidth = 0;
                for (String word : words) {
                    // The blank number is the current size of blankList; placeholders beyond the
                    // number of answer parts are skipped and produce no view at all.
                    if (word.equals("___")) {
                        // 填空的占位符，替换成图形化
                        index = blankList.size();
                        // 可以填空几个空
                        if (index < parts.length) {
                            // 生成填空占位控件
                            ExerciseOption option = new ExerciseOption();
                            // option.text keeps the whole part, e.g. "color/colour", which splits
                            // into options ["color","colour"].
                            option.text = parts[index];
                            option.selectedIndex = 0;
                            option.answer = "";
                            // 可接受的答案数组
                            option.options = option.text.split("/");
                            // 取最长的答案用于计算宽度
                            for (String optwd : option.options) {
                                // selectedIndex temporarily holds the longest length seen, so for
                                // ["color","colour"] it ends at 6 with answer "colour"; the strict
                                // comparison keeps the first of equal-length options.
                                if (optwd.length() > option.selectedIndex) {
                                    option.selectedIndex = optwd.length();
                                    option.answer = optwd;
                                }
                            }
                            // answerIndex equals the option's position in blankList, which is the
                            // same number showLetters and the checks use.
                            option.answerIndex = blankList.size();
                            blankList.add(option);

                            option.label = new TextView(activity);
                            option.label.setTypeface(Typeface.MONOSPACE);
                            option.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            option.label.setTextColor(getResources().getColor(R.color.colorLightBlack));
                            option.label.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            option.label.setGravity(Gravity.CENTER);
                            // Width is measured on the longest answer plus four extra monospace
                            // characters, so the blank always has room beyond its widest accepted
                            // answer.
                            float txtWidth = option.label.getPaint().measureText(option.answer + "XXXX");
                            // 指定布局参数
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) txtWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0,
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp2), getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                            params1.gravity = Gravity.CENTER;
                            option.label.setLayoutParams(params1);
                            // len adds 4dp on each side to the measured text width for the
                            // wrapping check, while the view itself is laid out at txtWidth with
                            // 2dp side margins.
                            int len = (int) txtWidth + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;

                            // 换行处理
                            lineWidth += len;
                            // The blank's width is added before the test, so on overflow lineWidth
                            // is reset to just this blank; e.g. maxWidth 600, lineWidth 550 and
                            // len 80 gives 630, which starts a new row of width 80.
                            if (curLineLayout == null || lineWidth > maxWidth) {
                                lineWidth = len;
                                curLineLayout = new LinearLayout(activity);
                                curLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                                curLineLayout.setGravity(Gravity.LEFT);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.LEFT;
                                curLineLayout.setLayoutParams(params);
                                llQuestions.addView(curLineLayout);
                            }
                            // Blanks and words share the same row, so a sentence keeps its order
                            // across the wraps.
                            curLineLayout.addView(option.label);

                            // Each blank gets its own click listener bound to its ExerciseOption,
                            // which is how a tap selects that blank.
                            option.label.setOnClickListener(new ExerType9ItemClickListener(this, option));
                        }
                    } else {
                        // Plain words are bottom-aligned so their baseline sits with the blanks,
                        // which carry a bottom margin.
                        TextView tvWord = new TextView(activity);
                        tvWord.setGravity(Gravity.CENTER);
                        tvWord.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0);
                        params1.gravity = Gravity.BOTTOM;
                        tvWord.setLayoutParams(params1);
                        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tvWord.setText(word);
                        tvWord.setGravity(Gravity.BOTTOM);
                        tvWord.setTextColor(getResources().getColor(R.color.colorAndroidText));

                        // Word width includes the view padding (zero here) plus 4dp on each side,
                        // mirroring the extra width given to blanks.
                        int len = (int) (tvWord.getPaint().measureText(word)
                                + tvWord.getPaddingLeft() + tvWord.getPaddingRight()
                                + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2);

                        // 换行处理
                        int lineLen = lineWidth + len;
                        // Unlike the blank branch, the sum is tested in lineLen and lineWidth only
                        // grows when the word fits on the current row.
                        if (curLineLayout == null || lineLen > maxWidth) {
                            lineWidth = len;
                            curLineLayout = new LinearLayout(activity);
                            curLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                            curLineLayout.setGravity(Gravity.LEFT);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.LEFT;
                            curLineLayout.setLayoutParams(params);
                            llQuestions.addView(curLineLayout);
                        } else {
                            lineWidth = lineLen;
                        }
                        curLineLayout.addView(tvWord);
                    }
                }
                // After each question line, a one-pixel gray separator closes its rows, and the
                // next line always starts a new row because curLineLayout is reset to null.
                View vSep = new View(activity);
                LinearLayout.LayoutParams paramS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                paramS.setMargins(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp1), 0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                vSep.setLayoutParams(paramS);
                vSep.setBackgroundColor(getResources().getColor(R.color.colorSplitGray));
                llQuestions.addView(vSep);
            }

            // 选中第一个空并显示字母图块
            showLetters(0);

            // priority is the star count stored by checkAnswers; a negative value means
            // unanswered, and resultIcon level 2 is shown for that case.
            int stars = exerState.priority;
            if (stars >= 0) {
                // 已经作答的情况
                if (stars >= 3) {
                    resultIcon.setImageLevel(1);
                } else {
                    resultIcon.setImageLevel(0);
                }
                // 显示回答的情况和正确答案
                if (blankList != null && exerState.speed != null) {
                    // The limit -1 keeps trailing empty entries, so a stored answer like "cat^"
                    // still yields two items and lines up with two blanks.
                    String[] ansArr = exerState.speed.split("\\^", -1);
                    // Stored answers are replayed only when their count matches the number of
                    // blanks; otherwise the blanks stay empty but the correct answers are still
                    // shown.
                    if (blankList.size() == ansArr.length) {
                        for (index = 0; index < blankList.size(); ++index) {
                            ExerciseOption option = (ExerciseOption) blankList.get(index);
                            String sWord = ansArr[index];
                            // The stored word is wrapped in bold markup before display, and it is
                            // coloured by exact comparison with the accepted options.
                            Spanned sTxt = Html.fromHtml("<b>" + sWord + "</b>");
                            option.label.setText(sTxt);
                            boolean right = false;
                            for (String ans : option.options) {
                                if (ans.equals(sWord)) {
                                    right = true;
                                    break;
                                }
                            }
                            if (right) {
                                // 标示正确
                                option.label.setTextColor(getResources().getColor(R.color.colorRight));
                            } else {
                                // 标示错误
                                option.label.setTextColor(getResources().getColor(R.color.colorWrong));
                            }
                        }
                    }
                }

                // Turns "a^b" into "【a】【b】" for the tips view, replacing the "点击提示" prompt with
                // the correct answers.
                sAnswer = "【" + sAnswer.replace("^", "】【") + "】";
                sAnswer = String.format(Locale.CHINESE, "正确答案：%s", sAnswer);
                tvTips.setText(sAnswer);
            } else {
                resultIcon.setImageLevel(2);
            }
        }
    }

    /**
     * 选中指定的空格并生成对应的字母图块
     *
     * @param index: 选中的空格序号
     */
    public final void showLetters(int index) {
        // Both guards return before selectedIndex is changed, so calls before the view is set up
        // have no effect.
        if (blankList == null || letterContainer == null) {
            return;
        }
        // The loop highlights only the blank whose position equals index and resets every other
        // one to the normal background.
        selectedIndex = index;
        LinearLayout letterLayout = null;
        ExerciseOption option = null;
        for (int i = 0; i < blankList.size(); ++i) {
            ExerciseOption opt = (ExerciseOption) blankList.get(i);
            if (i == index) {
                option = opt;
                opt.label.setBackgroundResource(R.drawable.layer_editing);
            } else {
                opt.label.setBackgroundResource(R.drawable.layer_edit);
            }
        }

        // An index outside blankList leaves all blanks unhighlighted and keeps the previous letter
        // grid.
        if (option == null) {
            return;
        }

        // 清除之前的图块
        letterContainer.removeAllViews();
        // 最大可用空间
        int maxWidth = MainApp.reserved;

        // Removing "/" merges the letters of all accepted alternatives, so any of them can be
        // typed from the grid.
        String popWord = option.text.trim();
        popWord = popWord.replace("/", "");
        // Size of the lowercase alphabet used for distractors.
        final int charNum = 26;
        // 将需要的字母添加到链表中乱序排列后填入控件
        int wordLength = popWord.length();
        if (wordLength > 0) {
            // 先取出现的字母
            ArrayList wordList = new ArrayList();
            // Collects each distinct character once in first-seen order, so "apple" yields a, p,
            // l, e.
            int i = 0;
            while (i < wordLength) {
                String ch = popWord.substring(i, i + 1);
                if (!wordList.contains(ch)) {
                    wordList.add(ch);
                }
                i++;
            }
            // Target size is the distinct letters plus adManager.fontSize distractors; e.g. 4
            // letters with fontSize 4 gives 8, and since 8 < 22 four random new lowercase letters
            // are added.
            i = wordList.size() + MainApp.adManager.fontSize;
            // When the target reaches 26 minus fontSize or more, the whole lowercase alphabet is
            // appended instead of random picks, skipping letters already present.
            if (i < (charNum - MainApp.adManager.fontSize)) {
                // 需要的字母数不足26个，随机补充干扰字母
                while (wordList.size() < i) {
                    // Random lowercase letter from a to z; duplicates are discarded and drawing
                    // continues until the target size is reached.
                    char ch = (char) (int) (Math.random() * 26.0 + 'a');
                    String string = String.valueOf(ch);
                    if (!wordList.contains(string)) {
                        wordList.add(string);
                    }
                }
            } else {
                // 需要的字母数加上干扰字母数已经超过26，则选择全部字母
                i = 0;
                // Adds any of a to z not yet in the list, so the grid then holds every lowercase
                // letter plus any characters of the answer outside that range.
                while (i < charNum) {
                    char ch = (char) (i + 'a');
                    String string = String.valueOf(ch);
                    if (!wordList.contains(string)) {
                        wordList.add(string);
                    }
                    i++;
                }
            }
            // 乱序排列
            Collections.shuffle(wordList);
            // 动态生成控件填入弹出的图块
            int imgSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
            // Each tile takes 44dp plus 1dp of margin on each side.
            int boxWidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2 + imgSize;
            // 扣除容器的左右外边距
            int maxCol = (maxWidth - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / boxWidth;
            // Columns are first limited by the width minus 12dp on each side, then rebalanced:
            // with 8 tiles and 7 fitting columns, rowNum is 2 and maxCol becomes 4, giving two
            // rows of 4 instead of 7 and 1.
            int rowNum = (int) Math.ceil((double) wordList.size() / maxCol);
            maxCol = (int) Math.ceil((double) wordList.size() / rowNum);
            for (index = 0; index < wordList.size(); ++index) {
                // Index 0 always starts a row, so letterLayout is non-null before the first tile
                // is added.
                if ((index % maxCol) == 0) {
                    // 换行
                    letterLayout = new LinearLayout(activity);
                    letterLayout.setOrientation(LinearLayout.HORIZONTAL);
                    letterLayout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    letterLayout.setLayoutParams(params);
                    letterContainer.addView(letterLayout);
                }
                // Each tile shows a single character, and all tiles share the one touchListener,
                // which receives the tapped view.
                TextView tvWord = new TextView(activity);
                tvWord.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                params1.gravity = Gravity.CENTER;
                params1.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                tvWord.setLayoutParams(params1);
                tvWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvWord.setTypeface(Typeface.MONOSPACE);
                tvWord.setText(String.valueOf(wordList.get(index)));
                tvWord.setTextColor(getResources().getColor(R.color.colorAndroidText));
                tvWord.setBackgroundResource(R.drawable.gradual_blue);
                // 定义手指按下事件反馈
                tvWord.setOnTouchListener(touchListener);
                // 添加到当前行
                letterLayout.addView(tvWord);
            }
        }
    }

    // 按题型跳转到指定序号的题目
    public static void navigateToExercise(exerType9 fragment, int index) {
        // Chooses the destination from the retries value of the exercise at index; types 11 and 13
        // share one screen.
        switch (fragment.unitInfo.m_exerlist.get(index).retries) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                break;
            // Any other value, including 10 and 12, performs no navigation.
            default:
                break;
        }
    }

    /**
     * Scores the blanks as they now appear; showToast controls only whether the right or wrong
     * sound plays.
     */
    public static void checkAnswers(exerType9 fragment, boolean showToast) {
        // 检查每个空的作答并标示对错
        if (fragment.blankList == null || fragment.blankList.size() <= 0) {
            return;
        }
        // An empty or null blankList returns before any state changes, so the trailing-separator
        // trim below always has at least one "^" to remove.
        StringBuilder sbAnswer = new StringBuilder();
        int corCount = 0;
        // Each blank's displayed text must equal one accepted option exactly, including case;
        // matching blanks count toward corCount.
        for (Object blank : fragment.blankList) {
            ExerciseOption exerOption = (ExerciseOption) blank;
            // 生成用户的回答
            String sAnswer = exerOption.label.getText().toString();
            // Answers are joined in blank order with "^", the same format the replay in
            // onViewCreated splits again.
            sbAnswer.append(sAnswer).append("^");

            // Colours each blank's text green or red as it is checked, the same colours used when
            // replaying stored answers.
            boolean right = false;
            for (String s : exerOption.options) {
                if (s.equals(sAnswer)) {
                    right = true;
                    ++corCount;
                    break;
                }
            }
            if (right) {
                // 标示正确
                exerOption.label.setTextColor(fragment.getResources().getColor(R.color.colorRight));
            } else {
                // 标示错误
                exerOption.label.setTextColor(fragment.getResources().getColor(R.color.colorWrong));
            }
        }
        // Stores the joined answers without the final separator, e.g. "cat^dog".
        fragment.exerState.speed = sbAnswer.substring(0, sbAnswer.length() - 1);
        // 正确率（千分率）
        int point = Math.round(corCount * 1001 / fragment.blankList.size());
        // Per-mille score uses integer division: 2 of 3 correct gives 2002/3 = 667, 1 of 2 gives
        // 500 and all correct gives 1001.
        fragment.exerState.timeout = point;
        // 将正确率（千分率）换算成星级（0~5）
        fragment.exerState.priority = fragment.exerState.timeout / 200;
        // Shows the correct answers in the same bracketed form as the replay branch.
        String sAnswer = "【" + fragment.exerState.referer.replace("^", "】【") + "】";
        sAnswer = String.format(Locale.CHINESE, "正确答案：%s", sAnswer);
        fragment.tvTips.setText(sAnswer);

        // Stars computed above are never negative, so after a check the icon is level 1 for 3 or
        // more stars and level 0 otherwise.
        if (fragment.exerState.priority >= 0) {
            // 对打√，错打×
            if (fragment.exerState.priority >= 3) {
                fragment.resultIcon.setImageLevel(1);
                if (showToast) {
                    fragment.activity.playRightSound();
                }
            } else {
                fragment.resultIcon.setImageLevel(0);
                if (showToast) {
                    fragment.activity.playWrongSound();
                }
            }
        } else {
            fragment.resultIcon.setImageLevel(2);
        }

        // 在线提交作答结果
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            // The submission sends the fixed identifier 130, then the exercise's totalBytes and
            // progress values, the stars, the score and the joined answers, all as strings.
            String sId = String.valueOf(130);
            String sBookId = String.valueOf(fragment.exerState.totalBytes);
            String sType = String.valueOf(fragment.exerState.progress);
            String sStars = String.valueOf(fragment.exerState.priority);
            String sAccurate = String.valueOf(fragment.exerState.timeout);
            ErrorBookRequest apiTask = new ErrorBookRequest(fragment.activity);
            apiTask.submitExercise(sId, sBookId, sType, sStars, sAccurate, fragment.exerState.speed);
        }
        // Sets paused on the exercise after every completed check, whether or not a submission was
        // made.
        fragment.exerState.paused = true;
    }
}
