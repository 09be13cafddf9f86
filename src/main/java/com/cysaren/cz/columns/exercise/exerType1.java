/*
 * Shows one single-choice exercise from the current unit, taken from MainApp.adManager.lastUnit at
 * position StudyingIndex, with its optional image, question text, optional tip and lettered
 * options. onViewCreated builds the whole page in one pass; if the index is past the end of the
 * list, it goes to the list or start screen instead. For an exercise already answered, it also
 * marks the chosen option and the correct one. Touches, navigation, tips and the wrong-answer-book
 * button are handled by listener objects that get this fragment and read or change its public
 * fields. The reply to the book request arrives in onJsonResult, and navToExer opens the page that
 * matches an exercise's type value.
 */
package com.cysaren.cz.columns.exercise;

import com.cysaren.app.utilitis.MiscUtils;
import app.listeners.AppUtils;
import app.data.DownloadTask;

import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class exerType1 extends BaseMainFragment {
    public int currentPosition;
    public Button previousButton;
    public Button nextButton;
    public ImageView judgeImage;
    public LinearLayout optionsLayout;
    public int correctCount;
    public TextView tipsView;
    /**
     * Read once, when the fragment is created. An _id of -400 means the user is working from the
     * wrong-answer book, and that switches titles, button text, toast wording and where the page
     * goes back to.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imagePath is a field of the base fragment, given a fixed value here before the layout is
        // inflated.
        imagePath = "ExerType1" ;
        return inflater.inflate(R.layout.fragment_exertype1, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The timer is only created when the exercise has a tip, so it can be null here.
        // Cancelling it stops callbacks after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public DownloadTask currentExercise;
    /**
     * -1 means no option is selected; for an answered exercise it is replaced by the stored answer
     * index.
     */
    public int selectedIndex;
    /**
     * onJsonResult only reacts to a reply whose request id equals this tag, so replies meant for
     * other requests are ignored.
     */
    public String requestTag;
    public ExerciseTimer countDownTimer;

    /**
     * Only result code 132, the add-to or remove-from wrong-answer-book reply, is handled here.
     * The fourth argument must be exactly "OK" to count as success; any other value gives the
     * failure toast.
     */
    @Override
    public final void onJsonResult(int resId, String requestId, JSONArray ja, String halfResp4) {
        // 132：加入或移出错题本的请求结果
        if (resId == 132 && requestId.equals(requestTag)) {
            String xScene;
            // The wording follows the same -400 check as the button, so the toast matches the
            // action shown on screen ("移出" in the book, "添加" elsewhere).
            if(unitInfo._id == -400)
                xScene = "移出";
            else
                xScene = "添加";
            String toastStr;
            if(halfResp4.equals("OK"))
                toastStr = xScene.concat("错题本成功。");
            else
                toastStr = AppUtils.concat3("未能正确",xScene,"错题本，请稍后再试。");
            Toast.makeText(activity, toastStr ,Toast.LENGTH_SHORT).show();
        }
    }

    // 按题目类型跳转到对应的答题页面
    public static void navToExer(exerType1 currentExer, int index){
        // The retries field of the exercise at index holds its question type, and each value opens
        // its own page. For example, 3 opens id_exertype3, while 11 and 13 both open
        // id_exertype11.
        switch(currentExer.unitInfo.m_exerlist.get(index).retries){
            case 1:
                currentExer.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                currentExer.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                currentExer.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                currentExer.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                currentExer.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                currentExer.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                currentExer.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                currentExer.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                currentExer.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                currentExer.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                currentExer.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                currentExer.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                currentExer.activity.navController.navigate(R.id.id_exertype16);
                break;
            // Type values without a case (such as 10 or 12) do not navigate, so the current page
            // stays as it is.
            default:
                break;

        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(unitInfo._id == -400)
            activity.updateTitleBar("错题本", "选择题");
        else
            activity.updateTitleBar("同步练习", "选择题");

        // The bounds check runs before get, so an index past the end never reaches the list. A
        // null entry is treated the same way, and the assignment inside the condition stores the
        // exercise for the rest of the method.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() ||
                (currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if (unitInfo._id == -400) {//错题本中直接返回错题本
                activity.navController.navigate(R.id.id_exerbook);
            }else{
                activity.navController.navigate(R.id.id_exerstart);
            }
            // Returning here skips all view setup, so the fields below stay unset on this path.
            return;
        }
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        previousButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button btnGoback = rootView.findViewById(R.id.btGoback);
        judgeImage = rootView.findViewById(R.id.ivIfdo);
        currentPosition = 0;
        correctCount = 0;
        // These values are reset on every view creation, so returning to this page starts from a
        // clean state.
        selectedIndex = -1;
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseStateClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseMenuListener(this));
        final int TotalExers = unitInfo.m_exerlist.size();
        // The counter is 1-based: with StudyingIndex 2 in a list of 10, it reads 3/10.
        tvTitle.setText(String.format(Locale.CHINESE, "同步测验（选择题） %d/%d", unitInfo.StudyingIndex + 1, TotalExers));
        previousButton.setText("上一题");
        if (unitInfo.StudyingIndex == 0) previousButton.setVisibility(View.INVISIBLE);
        else previousButton.setVisibility(View.VISIBLE);
        // On the last exercise the next button reads "结束" (end), otherwise "继续" (continue);
        // ExerciseNavListener handles both buttons.
        if (unitInfo.StudyingIndex == TotalExers - 1)
            nextButton.setText("结束");
        else
            nextButton.setText("继续");

        Space spGoback = rootView.findViewById(R.id.spGoback);
        // A state of 0 hides the go-back button and its spacer together, so no empty gap is left
        // in the row.
        if (unitInfo.m_Exerstate == 0) {
            btnGoback.setVisibility(View.GONE);
            spGoback.setVisibility(View.GONE);
        } else {
            btnGoback.setVisibility(View.VISIBLE);
            spGoback.setVisibility(View.VISIBLE);
            btnGoback.setOnClickListener(new ExerciseFinishClickListener6(this));
        }

        // audioName holds the image file name for this question type. Names of two characters or
        // fewer count as no image.
        String imgFile = currentExercise.audioName;
        ImageView ivExercise = rootView.findViewById(R.id.ivExercise);
        TextView tvContent = rootView.findViewById(R.id.tvExerciseInfo);
        if (imgFile != null && imgFile.length() > 2) {
            tvContent.setText("    请根据题干和图片，选出正确的选项。");
            // 图片宽度为屏幕宽度减去 152dp，高度按 3:4 比例
            int imgWidth = MainApp.reserved - (int) (MainApp.scaleDensity * 152.0F + 0.5F);
            // Example: with reserved 1080 and scaleDensity 3, 152dp becomes 456 px after rounding,
            // so the image is 624 px wide and 468 px tall. Only the height is set on the layout
            // params.
            int imgHeight = (int) (imgWidth * 0.75);
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) ivExercise.getLayoutParams();
            imgParams.height = imgHeight;
            ivExercise.setLayoutParams(imgParams);
            // The path is built from the app's files directory, "/book", the current book id,
            // "/img/" and the file name.
            File file = new File(AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/", imgFile));
            if (file.exists()) {
                ivExercise.setImageURI(Uri.fromFile(file));
            } else {
                // A missing file shows a failure picture drawn at the same computed size, so the
                // layout keeps the same height.
                ivExercise.setImageBitmap(MiscUtils.drawableToBitmap(activity, R.drawable.img_load_failure, imgWidth, imgHeight, false));
            }
        }else {
            tvContent.setText("请根据题干，选出正确的选项。");
            ivExercise.setVisibility(View.GONE);
        }

        TextView tvQuestion = rootView.findViewById(R.id.tvQuestion);
        // fileName holds the question text. Text before the first "^" is shown as the question,
        // and the rest is the tip.
        String questionText = currentExercise.fileName;
        boolean existTips = false;
        if (!TextUtils.isEmpty(questionText)) {
            // "^" 之前为题干，之后为提示
            String strBase = questionText.indexOf("^") >= 0 ? questionText.substring(0, questionText.indexOf("^")) : questionText;
            // Each "___" blank becomes a highlighted span of five underscores, which Html.fromHtml
            // then renders.
            String strOut = strBase.replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>");
            tvQuestion.setText(Html.fromHtml(strOut));
            // The tip only makes the tip view visible; its text is not set here. existTips becomes
            // true when what follows the caret position is not blank.
            String strTip = questionText.substring(questionText.indexOf("^") + 1);
            if (!TextUtils.isEmpty(strTip.trim()))
                existTips = true;
        } else tvQuestion.setText("");
        tipsView = rootView.findViewById(R.id.tvTips);
        if (existTips) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnClickListener(new HintClickListener(this));
            // The timer gets code 1 and this fragment; it is created only on this path, which is
            // why onDestroyView checks it for null.
            countDownTimer = new ExerciseTimer(1, this);
        } else tipsView.setVisibility(View.INVISIBLE);
        // One touch listener is shared by all option views; it tells them apart by the index
        // stored in each view's tag.
        View.OnTouchListener touchListener = new ColumnTouchListener(1, this);
        optionsLayout = rootView.findViewById(R.id.llItems);
        String strItem = currentExercise.savePath;
        if (strItem != null && strItem.trim().length() > 0) {
            // savePath holds the options, one per CRLF-separated line. Option i is labelled with
            // the letter 'A' + i, so the third becomes "C. text".
            String[] options = strItem.split("\r\n");
            for (int i = 0; i < options.length; i++) {
                String xStr = (char) ('A' + i) + ". " + options[i];
                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.START);
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.START;
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp4), getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                textView.setText(xStr);
                textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                textView.setBackgroundResource(R.drawable.gradual_blue);
                // A transparent 24dp left drawable keeps every option's text at the same indent as
                // options that later get a right, wrong or answer icon.
                Drawable placeHolder = activity.getDrawable(R.drawable.shape_none);
                if (placeHolder != null) {
                    placeHolder.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                }
                textView.setCompoundDrawablePadding(0);
                textView.setCompoundDrawables(placeHolder, null, null, null);

                textView.setOnTouchListener(touchListener);
                textView.setTag(i);//tag 保存选项序号
                optionsLayout.addView(textView);
            }
        }

        // priority -1 or lower means not yet answered (image level 2). 3 or more shows level 1,
        // and 0 to 2 show level 0.
        int correctAnswer = currentExercise.priority;
        if (correctAnswer >= 0) {//已作答时显示对错状态，否则显示未完成
            if (correctAnswer >= 3)
                judgeImage.setImageLevel(1);
            else
                judgeImage.setImageLevel(0);
            // speed stores the chosen option index as a decimal string; Integer.parseInt throws if
            // it is not a number.
            selectedIndex = Integer.parseInt(currentExercise.speed);
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                // referer holds the correct option index as text. A null becomes "-1", which
                // matches no option, so nothing is marked as the key.
                String strAnswer = currentExercise.referer;
                if (strAnswer != null)
                    strAnswer = strAnswer.trim();
                else strAnswer = "-1";
                // The chosen option gets a tick if its index equals the stored key, or a cross if
                // not. Example: key "1" with choice 2 puts a cross on C and the key icon on B.
                if (i == selectedIndex) {//已选择的选项。如果是正确的就为对勾，否则就是红色的x
                    TextView tvConfirm = (TextView) (optionsLayout.getChildAt(i));
                    Drawable placeHolder ;
                    if (strAnswer.equals(String.valueOf(selectedIndex))) {
                        placeHolder = activity.getDrawable(R.drawable.ic_right);
                    } else {
                        placeHolder = activity.getDrawable(R.drawable.ic_wrong);
                    }
                    if (placeHolder != null) {
                        // The 16dp icon is drawn 4dp in from the left, plus 8dp padding, so it
                        // takes about the same room as the 24dp placeholder.
                        int xxx = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        placeHolder.setBounds(xxx, 0, xxx + getResources().getDimensionPixelSize(R.dimen.App_size_dp16), getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }
                    tvConfirm.setCompoundDrawables(placeHolder, null, null, null);
                    tvConfirm.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    tvConfirm.setBackgroundResource(R.drawable.gradual_lblue);
                } else if (strAnswer.equals(String.valueOf(i))) {//未选择的正确选项，显示正确答案标记
                    TextView tvCorrect = (TextView) (optionsLayout.getChildAt(i));
                    Drawable placeHolder = activity.getDrawable(R.drawable.ic_key_answer);
                    if (placeHolder != null)
                        placeHolder.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    tvCorrect.setCompoundDrawablePadding(0);
                    tvCorrect.setCompoundDrawables(placeHolder, null, null, null);
                }
            }
        } else //未完成
            judgeImage.setImageLevel(2);

        // progress is the id that the add or remove request uses for this exercise.
        int uniId = currentExercise.progress;

        Button button = rootView.findViewById(R.id.btAddexercise);
        Drawable drawable ;
        if (unitInfo._id == -400){
            button.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        }else {
            button.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // The bounds must be set because setCompoundDrawables does not measure the drawable;
        // without them the icon above the text would not show.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),  getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        button.setCompoundDrawables(null, drawable, null, null);
        button.setOnClickListener(new ChoiceRequestClickListener2(this,uniId));
        // One listener handles both previous and next; it tells them apart through the fragment's
        // button fields.
        ExerciseNavListener navListener = new ExerciseNavListener(this);
        previousButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
    }
}
