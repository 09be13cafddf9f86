/*
 * Shows one image-matching exercise: images from the book's img folder are laid out in rows with a
 * blank under each, and the '^'-separated answers are shuffled into a word-wrap area, each paired
 * with a hidden twin in an overlay layout used for dragging. onViewCreated builds the screen from
 * the current unit's exercise at StudyingIndex, restores earlier answers when a stored level
 * exists, and wires the pager, check, drag and error-book listeners. checkAnswers grades the
 * blanks by position against the answer list and stores the star level and the user's answer
 * string on the exercise item; for units with a positive id it also submits them. onJsonResult
 * reports the result of the error-book request, and navigateToExercise picks the next destination
 * from an exercise's retries value.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.WordWrapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class exerType6 extends BaseMainFragment {

    /**
     * Captured once, when the fragment instance is created; every method here reads the exercise
     * list and mode from this unit.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
    public String requestTag;
    /**
     * Exercise being shown, set in onViewCreated before any listener can fire; checkAnswers reads
     * its answers and writes the result back into it.
     */
    public DownloadTask currentItem;
    public int totalBlanks;
    public int blankCount;
    /**
     * Adds a bonus to the score in checkAnswers only when it is above zero; onViewCreated resets
     * it to 0.
     */
    public int questionCount;

    public Button prevButton;
    public Button nextButton;
    public ImageView statusImage;
    public WordWrapView answerWrap;
    public RelativeLayout dragLayout;
    /**
     * Blank TextViews in image order, so index i lines up with answer i of the '^'-separated
     * answer string.
     */
    public ArrayList blankViews;
    public LinearLayout questionContainer;

    public float downX;
    public float downY;
    /**
     * Starting size in pixels for fitTextSize, which only shrinks from it.
     */
    public float maxTextSize;
    public TextView dragView;

    /**
     * Destinations are chosen by the retries value of the exercise at index; 11 and 13 share one
     * destination, and any value with no case (such as 10 or 12) leaves the screen unchanged.
     */
    public static void navigateToExercise(exerType6 fragment, int index) {
        switch (fragment.unitInfo.m_exerlist.get(index).retries) {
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

    public static void checkAnswers(exerType6 fragment) {
        // Answers are kept in the item's referer field in image order; a null or blank value skips
        // grading entirely.
        String answers = fragment.currentItem.referer;
        if ((answers != null) && (answers.trim().length() > 0)) {
            // The split takes a regular expression, so the caret is escaped to match it literally.
            String[] names = answers.split("\\^");
            int okCount = names.length;
            StringBuilder builder = new StringBuilder();
            int rightCount = 0;
            for (int i = 0; i < okCount; i++) {
                String s1 = names[i].trim();
                // blankViews must hold at least as many entries as there are answers, because
                // blanks are matched to answers by index.
                TextView txtinfo = (TextView) fragment.blankViews.get(i);
                String u1 = txtinfo.getText().toString().trim();
                // Each trimmed user answer is joined with '^', so the stored string has the same
                // shape as the answer string.
                builder.append(u1);
                builder.append("^");
                //比对结果
                if (u1.trim().equals(s1)) {
                    rightCount++;
                    txtinfo.setBackgroundResource(R.drawable.shape_wordquestionright);
                } else {
                    txtinfo.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                    // A wrong blank gets a small label showing the correct answer, added to the
                    // image cell that holds the blank.
                    LinearLayout qll = (LinearLayout) (txtinfo.getParent());
                    // The cell's tag remembers the label, so checking again, or checking after
                    // answers were restored, never adds a second one.
                    if ((TextView) qll.getTag() == null) {
                        TextView pstxt = new TextView(fragment.activity);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.setMargins(0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
                        pstxt.setLayoutParams(param);
                        pstxt.setGravity(Gravity.CENTER);
                        pstxt.setPadding(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                                , fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        pstxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        pstxt.setText(s1);
                        pstxt.setTextColor(fragment.getResources().getColor(R.color.colorAndroidText));
                        pstxt.setBackgroundColor(fragment.getResources().getColor(R.color.colorLightText));
                        qll.addView(pstxt);
                        qll.setTag(pstxt);
                    }
                }
            }
            // Drops the trailing '^'; the answer list is non-empty here, so the builder always
            // ends with one.
            String userAnswers = builder.substring(0, builder.length() - 1);
            double right = rightCount;
            // The blanks are worth 60 points; for example 3 right out of 4 gives 45, and with
            // questionCount 4 the bonus adds 3 * 40 / 4 = 30 for 75.
            double score = 60.0 * right / okCount;
            int count = fragment.questionCount;
            int level = MiscUtils.getStarCount(count > 0 ? score + right * 40.0 / count : score);
            //显示得分
            if (level >= 3) {
                fragment.statusImage.setImageLevel(1);
            } else {
                fragment.statusImage.setImageLevel(0);
            }
            DownloadTask item = fragment.currentItem;
            // The level is stored in priority and the answers in speed; onViewCreated reads both
            // back to redraw a graded exercise.
            item.priority = level;
            item.speed = userAnswers;
            BookInfo.UnitInfo info = fragment.unitInfo;
            // Units with an id of zero or below, including the error-book list at -400, are graded
            // only locally and submit nothing.
            if (info._id > 0) {
                info.dataupdated = true;
                // The item's totalBytes and progress fields are sent as the two ids, together with
                // the level and the joined answers.
                String itemId = String.valueOf(item.totalBytes);
                String exerciseId = String.valueOf(fragment.currentItem.progress);
                String scoreText = String.valueOf(fragment.currentItem.priority);
                new ErrorBookRequest(fragment.activity)
                        .submitExercise(String.valueOf(130), itemId, exerciseId, scoreText, "0", fragment.currentItem.speed);
            }
            // Marks the item as answered once grading has run.
            fragment.currentItem.paused = true;
        }
    }

    /**
     * Handles only responses with parse id 132 whose tag equals requestTag; other responses are
     * ignored.
     */
    @Override
    public final void onJsonResult(int parseId, String parseTag, JSONArray jsonArray, String parseResult) {
        if ((parseId == 132) && (parseTag.equals(requestTag))) {
            String s1;
            // In the error-book list (_id -400) the request removes the exercise, elsewhere it
            // adds it, so the message says "移出" (remove) or "添加" (add).
            if (unitInfo._id == -400) {
                s1 = "移出";
            } else {
                s1 = "添加";
            }
            // Any result other than "OK" gives the failure message, which asks the user to try
            // again later.
            if (parseResult.equals("OK")) {
                s1 = s1.concat("错题本成功。");
            } else {
                s1 = "未能正确" + s1 + "错题本，请稍后再试。";
            }
            Toast.makeText(activity, s1, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        imagePath = "ExerType6";
        // Passing false for attachToRoot leaves attaching the view to the fragment framework.
        return inflater.inflate(R.layout.fragment_exertype6, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int exerIndex, exerCount;
        // The -400 unit is the error-book list; the subtitle is the same in both modes.
        if (unitInfo._id == -400) {
            activity.updateTitleBar("错题本", "图片匹配题"); // 设置标签
        } else {
            activity.updateTitleBar("同步练习", "图片匹配题"); // 设置标签
        }
        exerIndex = unitInfo.StudyingIndex;
        exerCount = unitInfo.m_exerlist.size();
        // An index past the end of the list, or a null item, sends the user back to the error book
        // or the exercise start screen instead of building the page.
        if (exerIndex >= exerCount) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }
        final DownloadTask exerciseAnswer = unitInfo.m_exerlist.get(exerIndex);
        currentItem = exerciseAnswer;
        if (exerciseAnswer == null) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        final TextView titleView = rootView.findViewById(R.id.tvTitle);

        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        statusImage = rootView.findViewById(R.id.ivIfdo);
        answerWrap = rootView.findViewById(R.id.wwAnswer);
        dragLayout = rootView.findViewById(R.id.rlDrag);
        // post runs the task on the UI thread after this method returns, so the drag layout is
        // attached by then.
        dragLayout.post(new ExerType6LayoutTask(this, 0));
        dragLayout.setOnTouchListener(new DragTouchListener(this, 1));

        LinearLayout.LayoutParams param;
        // Image names from the exercise are resolved against the book's img folder under the app
        // files directory.
        String imageDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
        int i;
        questionCount = 0;
        ImageView iv;
        TextView tv;
        Drawable icon;

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerBackClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType6MenuListener(this));


        exerCount = unitInfo.m_exerlist.size();
        // The counter is one-based, so the first of 5 exercises reads 1/5.
        titleView.setText(String.format(Locale.CHINESE, "同步测验（图片匹配题） %d/%d", exerIndex + 1, exerCount));

        prevButton.setText("上一题");
        // INVISIBLE, not GONE, keeps the button's space so the next button stays where it is on
        // the first exercise.
        if (exerIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        // The last exercise labels the next button "结束" (finish) instead of "继续" (continue).
        if (exerIndex == exerCount - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }
        // When the unit's exercise state is 0, the back button and its spacer are removed from the
        // layout entirely.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new GobackClickListener2(this));
        }
        final TextView textInfo = rootView.findViewById(R.id.tvExerciseInfo);
        textInfo.setText("    请将选项拖拽到正确图片的下方空格处，放错可重新拖放，确认之后不能修改。");
        blankViews = new ArrayList();

        questionContainer = (LinearLayout) rootView.findViewById(R.id.llQuestions);
        String imageNames = exerciseAnswer.savePath;
        if ((imageNames != null) && (imageNames.trim().length() > 0)) {
            // Image names are separated by CRLF; each name becomes one image cell with a blank
            // under it.
            String[] imgnames = imageNames.split("\r\n");
            int perRowCount, width, height;
            // Up to 4 images use 2 fixed-size cells per row; more images use 3 cells per row sized
            // from the screen width.
            if (imgnames.length <= 4) {
                perRowCount = 2;
                width = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                height = getResources().getDimensionPixelSize(R.dimen.App_size_dp36);
            } else {
                perRowCount = 3;
                // Integer math, for example with reserved 1080, 16dp = 48 and 8dp = 24: (1080 -
                // 96) / 3 - 48 = 280 wide and 280 * 2 / 3 = 186 high.
                width = (MainApp.reserved - getResources().getDimensionPixelSize(R.dimen.App_size_dp16) * 2) / perRowCount - getResources().getDimensionPixelSize(R.dimen.App_size_dp8) * 2;
                height = width * 2 / 3;
            }
            LinearLayout row = null;
            for (i = 0; i < imgnames.length; i++) {

                // A new row starts at every multiple of the row count, so row is never null when a
                // cell is added to it.
                if ((i % perRowCount) == 0) {
                    row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER);
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.CENTER;
                    row.setLayoutParams(param);
                    questionContainer.addView(row);
                }
                LinearLayout line = new LinearLayout(activity);
                line.setOrientation(LinearLayout.VERTICAL);
                line.setGravity(Gravity.CENTER);
                // Zero width with weight 1 splits the row evenly between its cells.
                param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                param.gravity = Gravity.CENTER;
                line.setLayoutParams(param);
                row.addView(line);

                iv = new ImageView(activity);
                param = new LinearLayout.LayoutParams(width, height);
                param.gravity = Gravity.CENTER;
                param.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                iv.setLayoutParams(param);
                iv.setBackgroundResource(R.drawable.gradual_bluefull);
                File file = new File(imageDir + imgnames[i]);
                if (file.exists()) {
                    iv.setImageURI(Uri.fromFile(file));
                } else {
                    // A missing image file shows the failure drawable drawn to the same cell size,
                    // so the grid keeps its shape.
                    iv.setImageBitmap(MiscUtils.drawableToBitmap(activity, R.drawable.img_load_failure, width, height, false));
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                line.addView(iv);

                //显示问题
                tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                tv.setLayoutParams(param);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setText("_____");
                tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                tv.setBackgroundResource(R.drawable.shape_wordquestion);
                line.addView(tv);
                // Blanks are appended in image order, which is the order checkAnswers grades them
                // in.
                blankViews.add(tv);
            }
        }
        String answers = exerciseAnswer.referer;
        if ((answers != null) && (answers.trim().length() > 0)) {
            // Only the displayed order is shuffled; the answer string itself keeps its order for
            // grading.
            List<String> answerList = Arrays.asList(answers.split("\\^"));
            //打乱顺序
            Collections.shuffle(answerList);
            int answerCount = answerList.size();
            for (i = 0; i < answerCount; i++) {
                String s = answerList.get(i).trim();
                //创建用于选择的控件
                TextView orginTv = new TextView(activity);
                orginTv.setGravity(Gravity.CENTER);
                orginTv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                ViewGroup.LayoutParams msparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                orginTv.setLayoutParams(msparam);
                orginTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                orginTv.setText(s);
                orginTv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                orginTv.setBackgroundResource(R.drawable.shape_clicktext);
                answerWrap.addView(orginTv);

                //创建拖放的控件
                TextView dragTv = new TextView(activity);
                dragTv.setGravity(Gravity.CENTER);
                dragTv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                dragTv.setLayoutParams(msparam);
                dragTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                dragTv.setText(s);
                dragTv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                dragTv.setBackgroundResource(R.drawable.shape_clicktext);
                dragTv.setVisibility(View.INVISIBLE);
                dragLayout.addView(dragTv);

                // Each visible option and its hidden drag copy point to each other through their
                // tags, so the drag handlers can move from one to the other.
                orginTv.setTag(dragTv);
                dragTv.setTag(orginTv);
            }
            //显示得分
            int score = exerciseAnswer.priority;
            // A negative stored level means the exercise has not been graded and shows the third
            // image level; otherwise the level and earlier answers are restored.
            if (score >= 0) {

                if (score >= 3) {
                    statusImage.setImageLevel(1);
                } else {
                    statusImage.setImageLevel(0);
                }


                String usernames = exerciseAnswer.speed;
                if ((usernames != null) && (usernames.trim().length() > 0)) {
                    //判断结果
                    String[] names = answers.split("\\^");
                    // The restore walks the answers by index and reads the same position from the
                    // stored user answers.
                    int okCount = names.length;

                    String[] username = usernames.split("\\^");

                    for (i = 0; i < okCount; i++) {
                        String s1 = names[i].trim();
                        TextView txtinfo = (TextView)blankViews.get(i);
                        String u1 = username[i].trim();
                        txtinfo.setText(u1);
                        //比对结果
                        if (u1.equals(s1) == true) {
                            txtinfo.setBackgroundResource(R.drawable.shape_wordquestionright);
                        } else {
                            txtinfo.setBackgroundResource(R.drawable.shape_wordquestionwrong);

                            // Unlike checkAnswers, the restore adds the correct-answer label
                            // without checking the cell's tag, then sets the tag so a later check
                            // adds no other label.
                            TextView pstxt = new TextView(activity);
                            param = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            param.setMargins(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
                            pstxt.setLayoutParams(param);
                            pstxt.setGravity(Gravity.CENTER);
                            pstxt.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                                    ,getResources().getDimensionPixelSize(R.dimen.App_size_dp2),getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            pstxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            pstxt.setText(s1);
                            pstxt.setTextColor(getResources().getColor(R.color.colorAndroidText));
                            pstxt.setBackgroundColor(getResources().getColor(R.color.colorLightText));
                            LinearLayout qll = (LinearLayout)(txtinfo.getParent());
                            qll.addView(pstxt);
                            qll.setTag(pstxt);
                        }
                    }
                }
            } else {
                statusImage.setImageLevel(2);
            }

            //设置按钮的响应事件
            ExerPagerClickListener pagerListener = new ExerPagerClickListener(this);
            // One listener serves both pager buttons.
            prevButton.setOnClickListener(pagerListener);
            nextButton.setOnClickListener(pagerListener);

            Button btcheckanswer = rootView.findViewById(R.id.btOK);
            // The check button gets a drag touch listener with mode 0, while the drag layout uses
            // mode 1.
            btcheckanswer.setOnTouchListener(new DragTouchListener(this, 0));
        }
        // Queued after the cells above are added, so the task runs once the question container
        // holds them.
        questionContainer.post(new ExerType6LayoutTask(this, 1));
        //添加加入错题本按钮
        final int exerID = exerciseAnswer.progress;
        // The exercise's progress value is the id handed to the add/remove listener.
        Button btaddmistake = rootView.findViewById(R.id.btAddexercise);

        if (unitInfo._id == -400) {
            btaddmistake.setText("移出错题本");
            icon = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            btaddmistake.setText("加入错题本");
            icon = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; here the
        // icon is 24dp square.
        icon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btaddmistake.setCompoundDrawables(null, icon, null, null);
        btaddmistake.setOnClickListener(new AddExerciseClickListener(this, exerID));
    }

    // Shrinks the text size until the text fits in the width of its parent
    public final void fitTextSize(TextView view) {
        // The parent must be a LinearLayout and already laid out; before layout its width is 0, so
        // the text shrinks all the way to the floor.
        View parent = (LinearLayout) (view.getParent());
        // The room for text is the parent's inner width minus the view's own horizontal padding.
        float maxsize = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - view.getPaddingLeft()
                - view.getPaddingRight();
        float textsize = maxTextSize;
        // The size is applied before it is measured, so the last size tried is the one kept; for
        // example from 48 with text of 300 px at 48 and 270 px at 46 and room for 280, it stops at
        // 46.
        do {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            // Steps of 2 px; the loop ends once the next size would be 2 or less, so the last size
            // applied stays above 2 unless maxTextSize itself is 2 or less.
            textsize = textsize - 2;
        } while (textsize > 2 && view.getPaint().measureText(view.getText().toString()) > maxsize);
    }
}
