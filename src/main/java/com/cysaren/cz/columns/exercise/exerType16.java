/*
 * Renders one cloze exercise from the current unit as a fragment and scores the learner's picks.
 * The constructor captures the unit shared through MainApp.adManager.lastUnit. onViewCreated takes
 * the entry at unitInfo.StudyingIndex, shows its highlighted passage, and builds one tagged
 * LinearLayout of lettered options per blank, restoring earlier picks and markers when saved
 * answers exist. saveAnswers later walks those tagged layouts, marks right, wrong and key options,
 * computes a 0–5 star count and a per-mille rate, and writes them and the picks back into the same
 * DownloadTask, uploading through ErrorBookRequest for units with a positive _id. navigateByType
 * opens the screen matching an entry's retries value, and onJsonResult toasts the outcome of an
 * error-book add or remove request.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.graphics.Color;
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

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.Locale;

import org.json.JSONArray;

public class exerType16 extends BaseMainFragment {
    /**
     * Captured once at construction, so a later reassignment of adManager.lastUnit does not change
     * which unit this fragment works on.
     */
    public final BookInfo.UnitInfo unitInfo;
    /**
     * Set in onViewCreated and then read and updated by saveAnswers, so saveAnswers needs the view
     * to have been built first.
     */
    public DownloadTask currentExercise;

    /**
     * onJsonResult acts on a result only when the result's flag equals this value.
     */
    public String pageTag;
    public Button previousButton;
    public Button nextButton;
    /**
     * For each blank it holds, in order, an index TextView, a tagged LinearLayout of options, an
     * optional tail TextView and a divider; saveAnswers relies on the option containers being the
     * only LinearLayout children.
     */
    public LinearLayout questionsLayout;
    /**
     * Image level 1 marks three or more stars, level 0 fewer, and level 2 an entry whose priority
     * is negative.
     */
    public ImageView resultIcon;

    /**
     * lastUnit must already be set when this fragment is created, because onViewCreated reads
     * unitInfo without a null check.
     */
    public exerType16() {
        this.unitInfo = MainApp.adManager.lastUnit;
    }

    /**
     * Sets imagePath to ExerType16, then inflates fragment_exertype16 without attaching it to the
     * container.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        imagePath = "ExerType16";
        return inflater.inflate(R.layout.fragment_exertype16, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An _id of -400 selects the error-book wording here, the error-book exit screen below and
        // the remove label on the add/remove button.
        if (unitInfo._id == -400) {
            activity.updateTitleBar("错题本", "完形填空题");
        } else {
            activity.updateTitleBar("同步练习", "完形填空题");
        }

        // When StudyingIndex has reached the end of m_exerlist, the fragment leaves for the start
        // or error-book screen instead of reading past the list.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex);

        // A null slot in the list is handled like running out of exercises.
        if (null == currentExercise) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        TextView titleView = rootView.findViewById(R.id.tvTitle);
        previousButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button goBackButton = rootView.findViewById(R.id.btGoback);
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        questionsLayout = rootView.findViewById(R.id.llQuestions);

        // Menu
        View backIcon = rootView.findViewById(R.id.ivBack);
        View menuIcon = rootView.findViewById(R.id.ivMenu);
        backIcon.setOnClickListener(new ExerciseStateNavClickListener(this));
        menuIcon.setOnClickListener(new ExerciseMenuListener2(this));

        // Title
        int total = unitInfo.m_exerlist.size();
        // The displayed position is one-based: StudyingIndex 0 in a list of 12 reads 1/12.
        titleView.setText(String.format(Locale.CHINESE,"同步测验（完形填空） %d/%d",
                unitInfo.StudyingIndex + 1, total));
        // Button
        previousButton.setText("上一题");
        // The previous button is hidden on the first exercise; INVISIBLE keeps its space in the
        // layout.
        if (unitInfo.StudyingIndex == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        // On the last exercise the next button reads 结束 (finish) instead of 继续 (continue).
        if (unitInfo.StudyingIndex == total - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }
        Space goBackSpace = rootView.findViewById(R.id.spGoback);
        // The reset button and its spacer appear only when m_Exerstate is non-zero; GONE removes
        // both from the layout.
        if (unitInfo.m_Exerstate == 0) {

            goBackButton.setVisibility(View.GONE);
            goBackSpace.setVisibility(View.GONE);
        } else {
            goBackButton.setVisibility(View.VISIBLE);
            goBackSpace.setVisibility(View.VISIBLE);

            goBackButton.setOnClickListener(new ResetClickListener(this));
        }
        // Exercise Info
        TextView infoView = rootView.findViewById(R.id.tvExerciseInfo);
        infoView.setText("    请为空格处选择最恰当的选项完成文章。");

        //Button
        PrevNextClickListener clickListener = new PrevNextClickListener(this);
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        // The confirm button gets a touch listener built with 0 as its second argument, while the
        // option rows below share one built with 1.
        OptionTouchListener enterClickListener = new OptionTouchListener(this, 0);
        Button okButton = rootView.findViewById(R.id.btOK);
        okButton.setText("确认");
        okButton.setOnTouchListener(enterClickListener);

        // Add Exercise
        int exerpos = currentExercise.progress;
        Button addExer = rootView.findViewById(R.id.btAddexercise);
        Drawable addEic;
        if (unitInfo._id == -400) {
            addExer.setText("移出错题本");
            addEic = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addExer.setText("加入错题本");
            addEic = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws a drawable within its existing bounds, unlike the
        // WithIntrinsicBounds variant, so a 24dp square is set first.
        addEic.setBounds(0,0,
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addExer.setCompoundDrawables(null, addEic, null, null);
        addExer.setOnClickListener(new ServerSyncClickListener(this, exerpos));
        // Prompt
        TextView promptView = rootView.findViewById(R.id.tvPrompt);
        String prompt = currentExercise.fileName;
        // The prompt is read from fileName, and every run of five underscores is wrapped in a
        // highlighted span before Html.fromHtml renders it; an empty prompt leaves the view unset
        // and registers no layout listener.
        if (!TextUtils.isEmpty(prompt)) {
            prompt = prompt.replace("_____",
                    "<span style=\"background-color: #BDFD60;\">_____</span>");
            promptView.setText(Html.fromHtml(prompt));
            promptView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new MenuClickListener4(promptView, 0));
        }

        // Content
        String questions = currentExercise.savePath;
        String answerkey = currentExercise.referer;
        String tailinfo = currentExercise.cookie;

        // Options and keys must be non-empty, while the tail string only needs to be non-null;
        // otherwise no blanks are built at all.
        if (!TextUtils.isEmpty(questions) &&
                !TextUtils.isEmpty(answerkey) &&
                null != tailinfo) {

            boolean isAnswered = false;
            String[] userAnswers = null;
            // priority holds the star count that saveAnswers writes; a negative value shows level
            // 2. Saved picks in speed are restored only when priority is non-negative.
            if (currentExercise.priority >= 0) {
                if (currentExercise.priority >= 3) {
                    resultIcon.setImageLevel(1);
                } else {
                    resultIcon.setImageLevel(0);
                }

                if (null != currentExercise.speed) {
                    isAnswered = true;
                    // String.split drops trailing empty strings, so userAnswers can be shorter
                    // than the number of blanks; the i < userAnswers.length check below allows for
                    // that.
                    userAnswers = currentExercise.speed.split("\\^");
                }
            } else {
                resultIcon.setImageLevel(2);
            }

            int verticalPad = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);

            // access the onTouch
            View.OnTouchListener touchListener = new OptionTouchListener(this, 1);

            // A blank past the end of answerArray still gets its index label and an empty option
            // container, but no options or tail.
            String[] questionArray = questions.split("\\^");
            String[] answerArray = answerkey.split("\\^");
            String[] tailInfoArray = tailinfo.split("\\^");

            for (int i = 0; i < questionArray.length; i++) {

                // Per-blank state is stored as the container's tag: the correct index in position,
                // the option views in items and the tail view in label; saveAnswers reads it back
                // through getTag, together with selected.
                ItemState clozeHolder = new ItemState();

                TextView indexText = new TextView(activity);
                indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                LinearLayout.LayoutParams indexparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                indexparams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                indexText.setLayoutParams(indexparams);
                indexText.setTextColor(getResources().getColor(R.color.colorAndroidText));
                // Labels are one-based, so the first blank shows (1).
                String seq = "(" + (i + 1) + ").";
                indexText.setText(seq);
                questionsLayout.addView(indexText);

                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(layoutParams);
                ll.setTag(clozeHolder);
                ll.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp72), 0);
                questionsLayout.addView(ll);

                if (i < answerArray.length) {
                    String options = questionArray[i];
                    if (!TextUtils.isEmpty(options)) {

                        // the true answer
                        String iKey = answerArray[i];
                        // An unparseable key becomes -1, which equals no option index, so no
                        // option is marked as the key.
                        int key = -1;
                        try {
                            key = Integer.parseInt(iKey);
                        } catch (NumberFormatException nfe) {
                            key = -1;
                        }
                        clozeHolder.position = key;

                        // has the user given the answers?
                        int inputPos = -1;
                        // Saved picks are parsed the same way; -1 equals no option index, so every
                        // option of that blank takes the unpicked branch below.
                        if (isAnswered && i < userAnswers.length) {
                            String inputAns = userAnswers[i];
                            try {
                                inputPos = Integer.parseInt(inputAns);
                            } catch (NumberFormatException nfe) {
                                inputPos = -1;
                            }
                        }

                        // This 20×32dp shape_none drawable fills the right compound slot of every
                        // option and the left slot of options that get no marker.
                        Drawable leftIcon = activity.getDrawable(R.drawable.shape_none);
                        if (null != leftIcon) {
                            leftIcon.setBounds(0, 0,
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                        }
                        // Options within a blank are separated by CRLF; text using bare line feeds
                        // stays a single option.
                        String[] opts = options.split("\r\n");
                        for (int n = 0; n < opts.length; n++) {
                            // The letter comes from the index: n = 0 gives "A. ", n = 2 gives "C.
                            // ".
                            String sTmp = (char)('A' + n) + ". " + opts[n];

                            TextView item = new TextView(activity);
                            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            textparams.setMargins(0, verticalPad, 0, verticalPad);
                            item.setLayoutParams(textparams);
                            item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            item.setText(sTmp);
                            item.setTextColor(Color.BLACK);
                            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            item.setPadding(0, verticalPad, verticalPad, verticalPad);
                            item.setOnTouchListener(touchListener);
                            // The tag is the zero-based option index, the same numbering used by
                            // position and by the saved picks.
                            item.setTag(n);

                            clozeHolder.items.add(item);
                            ll.addView(item);

                            Drawable rightIcon = null;

                            // With restored answers, the picked option gets the light-blue
                            // background and a right or wrong icon, while an unpicked option shows
                            // the key icon only if it is the correct one. Example: key 2, pick 0
                            // gives option A ic_wrong and option C ic_key_answer.
                            if (isAnswered) {
                                if (inputPos == n) {
                                    item.setBackgroundResource(R.drawable.gradual_lblue);
                                    if (inputPos == clozeHolder.position) {
                                        rightIcon = activity.getDrawable(R.drawable.ic_right);
                                    } else {
                                        rightIcon = activity.getDrawable(R.drawable.ic_wrong);
                                    }

                                    if (null != rightIcon) {
                                        // Horizontal bounds run from dp4 to dp4 + dp16 and
                                        // vertical from 0 to dp16: a 16dp square shifted 4dp from
                                        // the start.
                                        rightIcon.setBounds(
                                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4) +
                                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                                getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                                    }

                                    item.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                                } else {
                                    item.setBackgroundResource(R.drawable.gradual_blue);
                                    if (n == clozeHolder.position) {
                                        rightIcon = activity.getDrawable(R.drawable.ic_key_answer);
                                        if (null != rightIcon) {
                                            rightIcon.setBounds(0, 0,
                                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                                        }
                                    } else {
                                        rightIcon = leftIcon;
                                    }

                                    item.setCompoundDrawablePadding(0);
                                }
                            } else {
                                // Without saved answers no option shows a marker, only the
                                // shape_none drawable on both sides.
                                item.setBackgroundResource(R.drawable.gradual_blue);
                                rightIcon = leftIcon;
                                item.setCompoundDrawablePadding(0);
                            }
                            // The drawable named rightIcon goes into the left slot and leftIcon
                            // into the right slot.
                            item.setCompoundDrawables(rightIcon, null,
                                    leftIcon, null);
                        }

                        // tail
                        if (i < tailInfoArray.length) {
                            String sTail = tailInfoArray[i];
                            // Tail entries of three characters or fewer are skipped and leave
                            // label unset; longer ones are rendered as HTML and stay hidden until
                            // the exercise has been answered.
                            if (sTail.length() > 3) {
                                TextView tailText = new TextView(activity);
                                if (isAnswered) {
                                    tailText.setVisibility(View.VISIBLE);
                                } else {
                                    tailText.setVisibility(View.GONE);
                                }
                                LinearLayout.LayoutParams tailparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                tailparams.setMargins(0, verticalPad, 0, verticalPad);
                                tailText.setLayoutParams(tailparams);
                                tailText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                tailText.setText(Html.fromHtml(sTail));
                                tailText.setPadding(0, verticalPad, verticalPad, verticalPad);

                                clozeHolder.label = tailText;

                                questionsLayout.addView(tailText);
                            }
                        }
                    }
                }

                // A 1dp divider separates consecutive blanks, and none follows the last one.
                if (i != questionArray.length - 1) {
                    View divider = new View(activity);
                    LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    spParams.setMargins(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp12));
                    divider.setLayoutParams(spParams);
                    divider.setBackgroundColor(getResources().getColor(R.color.colorLightText));

                    questionsLayout.addView(divider);
                }
            }
        }
    }

    /**
     * Picks the exercise screen from the retries value of the entry at index, which must be a
     * valid position in m_exerlist; 11 and 13 share one destination, and a value with no case
     * leaves the screen unchanged.
     */
    public static void navigateByType(exerType16 frag, int index) {
        switch (frag.unitInfo.m_exerlist.get(index).retries) {
            case 1:
                frag.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                frag.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                frag.activity.navController.navigate(R.id.id_exertype3);
                break;

            case 4:
                frag.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                frag.activity.navController.navigate(R.id.id_exertype5);

                break;
            case 6:
                frag.activity.navController.navigate(R.id.id_exertype6);

                break;
            case 7:
                frag.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                frag.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                frag.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                frag.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                frag.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                frag.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                frag.activity.navController.navigate(R.id.id_exertype16);
                break;
            default:
                break;
        }
    }

    /**
     * Scores the blanks built by onViewCreated and stores the outcome on currentExercise;
     * isCalcStar only decides whether a right or wrong sound plays, and paused is set at the end
     * on every path.
     */
    public static void saveAnswers(exerType16 frag, boolean isCalcStar) {
        int ex_i_star;
        int ex_rate;
        int counter = 0;
        int ex_ans = 0;
        int i;
        int j;

        StringBuilder sUserAnswers = new StringBuilder();

        // Only LinearLayout children are option containers, so counter ends up equal to the number
        // of blanks built, including ones without options.
        for (i = 0; i < frag.questionsLayout.getChildCount(); i++) {
            View child = frag.questionsLayout.getChildAt(i);

            if (!(child instanceof LinearLayout)) {
                continue;
            }

            counter++;
            ItemState clozeHolder = (ItemState) child.getTag();

            // Each container gets its own 20×32dp shape_none drawable, shared by all of that
            // blank's options.
            Drawable leftIcon = frag.activity.getDrawable(R.drawable.shape_none);
            if (null != leftIcon) {
                leftIcon.setBounds(0, 0,
                        frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                        frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
            }

            for (j = 0; j < clozeHolder.items.size(); j++) {
                Drawable rightIcon;

                TextView item = (TextView) clozeHolder.items.get(j);
                // These are the same marker rules onViewCreated applies, but driven by the live
                // selected value instead of saved picks; backgrounds are not changed here.
                if (clozeHolder.selected == j) {
                    if (clozeHolder.selected == clozeHolder.position) {
                        rightIcon = frag.activity.getDrawable(R.drawable.ic_right);
                    } else {
                        rightIcon = frag.activity.getDrawable(R.drawable.ic_wrong);
                    }

                    if (null != rightIcon) {
                        rightIcon.setBounds(
                                frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                                frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp4) +
                                        frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }

                    item.setCompoundDrawablePadding(frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                } else {
                    if (clozeHolder.position == j) {
                        rightIcon = frag.activity.getDrawable(R.drawable.ic_key_answer);
                        if (null != rightIcon) {
                            rightIcon.setBounds(0, 0,
                                    frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                    frag.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        }
                    } else {
                        rightIcon = leftIcon;
                    }

                    item.setCompoundDrawablePadding(0);
                }
                item.setCompoundDrawables(rightIcon, null,
                        leftIcon, null);
            }

            // A blank counts as correct when selected equals position.
            if (clozeHolder.selected == clozeHolder.position) {
                ex_ans++;
            }

            if (null != clozeHolder.label) {
                clozeHolder.label.setVisibility(View.VISIBLE);
            }

            // save user answers
            sUserAnswers.append(clozeHolder.selected).append("^");
        }

        ex_i_star = 0;
        ex_rate = 0;
        // With no containers both scores stay 0. Math.round rounds halves up, so 7 of 10 correct
        // gives round(3.5) = 4 stars and a rate of round(700.0) = 700.
        if (counter > 0) {
            ex_i_star = (int) (Math.round(ex_ans * 5.0 / counter));
            ex_rate = (int) (Math.round(ex_ans * 1000.0 / counter));
        }

        // Three or more stars show level 1 and, when isCalcStar is set, play the right sound;
        // fewer stars show level 0 and the wrong sound.
        if (ex_i_star >= 0) {
            if (ex_i_star >= 3) {
                frag.resultIcon.setImageLevel(1);
                if (isCalcStar) {
                    frag.activity.playRightSound();
                }
            } else {
                frag.resultIcon.setImageLevel(0);
                if (isCalcStar) {
                    frag.activity.playWrongSound();
                }
            }
        } else {
            frag.resultIcon.setImageLevel(2);
        }

        // speed and priority are the fields onViewCreated reads back to restore picks and the
        // result icon.
        frag.currentExercise.speed = sUserAnswers.substring(0, sUserAnswers.length() - 1);
        frag.currentExercise.priority = ex_i_star;
        frag.currentExercise.timeout = ex_rate;

        // Only units with a positive _id are flagged as updated and uploaded; for other ids the
        // results are kept only on the entry.
        if (frag.unitInfo._id > 0) {
            frag.unitInfo.dataupdated = true;

            // upload the result
            String sPosition = String.valueOf(frag.currentExercise.progress);
            String sExerciseId = String.valueOf(frag.currentExercise.totalBytes);
            // The position is taken from progress and the exercise id from totalBytes, while the
            // unit id sent is the fixed value 130.
            String unitid = String.valueOf(130);
            String sStar = String.valueOf(frag.currentExercise.priority);
            String sRate = String.valueOf(frag.currentExercise.timeout);
            String sUserAnswer = frag.currentExercise.speed;

            ErrorBookRequest apiTask = new ErrorBookRequest(frag.activity);
            apiTask.submitExercise(unitid, sExerciseId, sPosition, sStar, sRate, sUserAnswer);
        }

        frag.currentExercise.paused = true;
    }

    /**
     * Handles only result code 132, and only when its flag matches pageTag. The toast reports
     * success when sResult is exactly OK and asks the user to retry otherwise, using 移出 (remove)
     * for the -400 unit and 添加 (add) for any other.
     */
    @Override
    public final void onJsonResult(int ret, String flag, JSONArray jsonDoc, String sResult) {
        String sAction, sTmp;

        switch (ret) {
            case 132:
            {
                if (flag.equals(pageTag)) {
                    if (unitInfo._id == -400) {
                        sAction = "移出";
                    } else {
                        sAction = "添加";
                    }
                    if (sResult.equals("OK")) {
                        sTmp = sAction + "错题本"+"成功。";
                    } else {
                        sTmp = "未能正确" + sAction + "错题本，请稍后再试。" ;
                    }
                    Toast.makeText(activity, sTmp, Toast.LENGTH_SHORT).show();
                }

            }
            break;
            default:
                break;
        }
    }
}
