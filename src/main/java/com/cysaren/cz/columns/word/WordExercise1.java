/*
 * Shows one multiple-choice practice question for the word at the unit's StudyingIndex and keeps
 * the unit's practice statistics up to date. onViewCreated checks that the word and its pages
 * exist, then fills the title, an optional picture, the question text and one tappable row per
 * option. It also sets up the navigation buttons, a hint view and an ExerciseTimer.
 * refreshProgress recomputes unit-wide counts and scores from every word's progress fields and
 * sets the three stars for the current word. uploadStudyRecord sends the current word's fields to
 * the server, and onJsonResult reports the result of an add-word request with a toast.
 */
package com.cysaren.cz.columns.word;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.diandu.ColumnTouchListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import app.data.DownloadTask;
import app.data.ReadingProgress;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordExercise1 extends BaseMainFragment{

    /**
     * Both field initializers read the shared adManager's lastUnit when the fragment is created,
     * so this instance stays bound to that unit; wordlist is a raw list whose entries are cast to
     * ReadingProgress.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
    public final ArrayList wordlist = unitInfo.m_wordlist;

    public ExerciseTimer timer;//倒计时计时器
    /**
     * The DownloadTask found at currentWord.pageIndex in currentWord.pages.
     */
    public DownloadTask currentQuestion;//当前单词的当前练习题
    public int answerStars1;
    /**
     * Reset to -1 every time the view is built, before any option is touched.
     */
    public int selectedIndex;
    public ReadingProgress currentWord;
    public int answerStars2;
    public ImageView star1,star2,star3;
    public Button prevButton, nextButton;
    public TextView tipsView;//解释提示语
    public LinearLayout itemsLayout;
    /**
     * onJsonResult only handles a response whose tag equals this value.
     */
    public String requestTag;

    //发送词汇同步完成后的通知
    @Override
    public void onJsonResult(int requestCode, String tag, JSONArray msg, String error) {
        // Any other request code or tag is ignored, so results of other requests made through the
        // same base class never produce a toast here.
        if (requestCode == 72 &&
                tag.equals(requestTag)) {
            String s;
            String word = currentWord.bookKey;
            // The literal "OK" marks success; any other error string produces the failure message.
            // Only success sets the shared keepScreenOn flag.
            if(error.equals("OK")){
                s = AppUtils.concat3("添加单词“", word, "”成功。");
                MainApp.adManager.keepScreenOn = true;
            }
            else{
                s = AppUtils.concat3("未能正确添加单词“", word, "，请稍后再试。");
            }
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imagePath is assigned the fragment's name before the layout is inflated.
        imagePath = "WordExercise1";
        return inflater.inflate(R.layout.fragment_wordexercise1, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown is cancelled so it stops running once the views it updates are gone.
        if(timer != null) timer.cancel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This title stays only if the guard below fails; a valid word replaces it with the unit
        // name and the word.
        activity.updateTitleBar(MainApp.adManager.fontName,
                MainApp.adManager.bookKey);
        int index = unitInfo.StudyingIndex;
        // StudyingIndex must be below the list size and the word must have a pages list; otherwise
        // control falls through to the navigation at the end of the method.
        if(index < wordlist.size()){
            currentWord = (ReadingProgress) wordlist.get(unitInfo.StudyingIndex);
            if(currentWord != null && currentWord.pages != null){
                //刷新标题
                activity.updateTitleBar(unitInfo.unitname, currentWord.bookKey);
                TextView txt_title = rootView.findViewById(R.id.tvTitle);
                prevButton = rootView.findViewById(R.id.btPre);
                nextButton = rootView.findViewById(R.id.btNxt);
                star1 = rootView.findViewById(R.id.ivStar1);
                star2 = rootView.findViewById(R.id.ivStar2);
                star3 = rootView.findViewById(R.id.ivStar3);
                answerStars1 = 0;
                answerStars2 = 0;
                selectedIndex = -1;
                //返回键打开上一级目录
                rootView.findViewById(R.id.ivBack).setOnClickListener(new WordExercise1NextClickListener(this));
                //隐藏掉默认的目录按钮
                rootView.findViewById(R.id.ivMenu).setVisibility(View.INVISIBLE);
                int count = wordlist.size();
                //定义页眉标题显示当前练习序号和总数
                txt_title.setText(String.format(Locale.CHINESE,"运用练习 %d/%d", unitInfo.StudyingIndex + 1, count));
                // No earlier word exists on the first item, so the previous button is hidden.
                if (unitInfo.StudyingIndex == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
                //根据训练情况和序号定义按钮文字
                if (currentWord.pageIndex < currentWord.pages.size() - 1) {
                    nextButton.setText("继续");
                } else {
                    if (unitInfo.StudyingIndex == count - 1) {
                        nextButton.setText("结束");
                    } else {
                        nextButton.setText("下一个");
                    }
                }
                currentQuestion = (DownloadTask) currentWord.pages.get(currentWord.pageIndex);
                // The question's audioName field holds the picture file name here; null becomes ""
                // so the length test below cannot throw.
                String imageName = currentQuestion.audioName;
                if (imageName == null) {
                    imageName = "";
                }
                //显示图片
                ImageView imgView = rootView.findViewById(R.id.ivExercise);
                TextView infoView = rootView.findViewById(R.id.tvExerciseInfo);
                // A name of three or more characters counts as a picture; anything shorter hides
                // the image view entirely.
                if (imageName.length() > 2) {
                    infoView.setText("请根据题干和图片，选出正确的选项。");
                    // The box width is MainApp.reserved minus 152 dp converted to pixels and
                    // rounded, and its height is 3/4 of that. With reserved 1080 and scaleDensity
                    // 3 that gives 1080 − 456 = 624 wide by 468 high.
                    int wideWidth = MainApp.reserved - (int) (MainApp.scaleDensity * 152.0f + 0.5f);
                    int newHeight = (int)(wideWidth * 0.75);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
                    params.height = newHeight;
                    imgView.setLayoutParams(params);
                    // The path is built from filesDirPath, "/book", the book id, "/img/" and the
                    // image name.
                    String fileFull = AppUtils.appendIntParts(
                            new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                            MainApp.adManager.bookId, "/img/", imageName);
                    File file = new File(fileFull);
                    if (file.exists()) {
                        imgView.setImageURI(Uri.fromFile(file));
                    } else {
                        // A missing file shows the load-failure drawable at the same box size, so
                        // the layout does not shift.
                        imgView.setImageBitmap(MiscUtils.drawableToBitmap
                                (activity, R.drawable.img_load_failure, wideWidth,
                                        newHeight, false));
                    }
                } else {
                    infoView.setText("请根据题干，选出正确的选项。");
                    imgView.setVisibility(View.GONE);
                }
                TextView tvQuestion = rootView.findViewById(R.id.tvQuestion);
                // Everything from the first "^" onward is dropped, and "___" becomes a highlighted
                // blank rendered through Html.fromHtml. For example, "I ___ here^x" shows as "I
                // _____ here" with the blank shaded.
                String question = currentQuestion.fileName;
                if (!TextUtils.isEmpty(question)) {
                    int i = question.indexOf("^");
                    if (i >= 0) question = question.substring(0, i);
                    question = question.replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>");
                    tvQuestion.setText(Html.fromHtml(question));
                } else {
                    tvQuestion.setText("");
                }
                Button btnAddword = rootView.findViewById(R.id.btAddword);
                btnAddword.setText("加入单词本");
                // setCompoundDrawables uses the drawable's bounds as given, so the bounds must be
                // set to 24 dp first or the icon would not appear.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_add_word);
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize
                        (R.dimen.App_size_dp24),getResources().getDimensionPixelSize
                        (R.dimen.App_size_dp24));
                btnAddword.setCompoundDrawables(null, drawable, null, null);
                btnAddword.setOnClickListener(new WordExercise1RequestListener(this));
                // One touch listener is shared by every option row; each row carries its
                // zero-based index as its tag so the listener can tell which option was touched.
                ColumnTouchListener columnTouchListener = new ColumnTouchListener(9, this);
                //建立选项
                itemsLayout = rootView.findViewById(R.id.llItems);
                // Options come from the question's error field split on CRLF. "cat\r\ndog" yields
                // "A. cat" and "B. dog", where 65 is the character code for 'A'. An empty or null
                // field still yields a single "A. " row.
                String itemsList = currentQuestion.error;
                if (itemsList == null) itemsList = "";
                String[] items = itemsList.split("\r\n");
                for (int i = 0; i < items.length; i++) {
                    String item = (char)(65 + i) + ". " + items[i];
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.START);
                    tv.setPadding(getResources().getDimensionPixelSize
                            (R.dimen.App_size_dp4), 0,
                            getResources().getDimensionPixelSize
                                    (R.dimen.App_size_dp4), 0);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.START;
                    params.setMargins(getResources().getDimensionPixelSize
                            (R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize
                                    (R.dimen.App_size_dp4),
                            getResources().getDimensionPixelSize
                                    (R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize
                                    (R.dimen.App_size_dp4));
                    tv.setLayoutParams(params);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // This second setPadding replaces the first one, so each row ends up with 0
                    // horizontal padding and 4 dp above and below.
                    tv.setPadding(0, getResources()
                                    .getDimensionPixelSize(R.dimen.App_size_dp4),
                            0, getResources()
                                    .getDimensionPixelSize(R.dimen.App_size_dp4));
                    tv.setText(item);
                    tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    tv.setBackgroundResource(R.drawable.gradual_blue);
                    // A blank shape is placed on the left of each row, sized to 24 dp when it
                    // loads.
                    Drawable dr = activity.getDrawable(R.drawable.shape_none);
                    if(dr != null){
                        dr.setBounds(0, 0, getResources()
                                .getDimensionPixelSize(R.dimen.App_size_dp24),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    }
                    tv.setCompoundDrawablePadding(0);
                    tv.setCompoundDrawables(dr, null, null, null);
                    tv.setOnTouchListener(columnTouchListener);
                    tv.setTag(i);
                    itemsLayout.addView(tv);
                }

                //根据做题情况确定星等
                refreshProgress();
                //确定“上一页”和“继续”的监听器
                WordExercise1ClickListener myClickListener = new WordExercise1ClickListener(this);
                prevButton.setOnClickListener(myClickListener);
                nextButton.setOnClickListener(myClickListener);
                tipsView = rootView.findViewById(R.id.tvTips);
                tipsView.setOnClickListener(new HintClickListener(this));
                //设置倒计时器
                timer = new ExerciseTimer(15, this);
                return;
            }
        }
        //没有可练习的单词时返回单词主页
        activity.navController.navigate(R.id.id_wordmain);
    }
    /**
     * 刷新做题情况
     */
    public void refreshProgress() {
        // A negative unit id skips both the statistics and the star updates.
        if (unitInfo._id < 0) return;
        int doneCount = 0;
        int wrongCount = 0;
        int rightCount = 0;
        double usedMinutes = 0;
        double usedCount = 0;
        double usedPages = 0;
        for (int i = 0; i < unitInfo.m_wordlist.size(); i++) {
            ReadingProgress one = (ReadingProgress) unitInfo.m_wordlist.get(i);
            // A word counts as done when lastOffset and readMinutes both exceed 2, and endPos and
            // highlight are each either -1 or above 2; -1 satisfies the test rather than failing
            // it.
            if((one.lastOffset > 2) && (one.readMinutes > 2)){
                if((one.endPos == -1) || (one.endPos > 2)){
                    if((one.highlight == -1) || (one.highlight > 2)){
                        doneCount++;
                    }
                }
            }

            // Only positive values are added, so -1 or 0 entries contribute nothing to the sums.
            if (one.lastOffset > 0) usedPages = usedPages + one.lastOffset;
            if (one.readMinutes > 0) usedMinutes = usedMinutes + one.readMinutes;

            if (one.endPos > 0) usedCount = usedCount + one.endPos;
            if (one.highlight > 0) usedCount = usedCount + one.highlight;

            // Each of the four fields above 2 adds one, so a single word can contribute up to 4 to
            // rightCount.
            if (one.totalRead > 2) rightCount++;
            if (one.streak > 2) rightCount++;
            if (one.startPos > 2) rightCount++;
            if (one.anchor > 2) rightCount++;

            // Each pair whose first field is non-negative while its partner is below 3 adds one
            // wrong mark; a -1 in the first field excludes that pair.
            if ((one.lastOffset >= 0)&&(one.totalRead<3)) wrongCount++;
            if ((one.readMinutes >= 0)&&(one.streak<3)) wrongCount++;
            if ((one.endPos >= 0)&&(one.startPos<3)) wrongCount++;
            if ((one.highlight >= 0)&&(one.anchor<3)) wrongCount++;
        }
        unitInfo.donecount = doneCount;

        int count = unitInfo.wordcount;
        if (count > 0) {
            // Integer truncation applies. For example, usedPages 450 with wordcount 5 gives 450 /
            // 5 / 10 = 9.
            unitInfo.readscore = (int) (usedPages / count / 10.0);
            unitInfo.writescore = (int) (usedMinutes / count / 10.0);
        } else {
            unitInfo.readscore = 0;
            unitInfo.writescore = 0;
        }

        //题目数量减去单词数量*2
        if(unitInfo.m_questionCount-count*2>0){
            unitInfo.usescore = (int) (usedCount / (unitInfo.m_questionCount-count*2) / 10);
        } else{
            unitInfo.usescore = 0;
        }

        //错误
        unitInfo.wordwrongcount = wrongCount;
        //正确率
        NumberFormat numberFormat_rate = new DecimalFormat("0.0");
        // The rate is rightCount × 100 / m_questionCount with one decimal place; 7 of 30 gives
        // "23.3%".
        unitInfo.wordrightrate = numberFormat_rate.format((double)rightCount * 100 / unitInfo.m_questionCount) + "%";

        //第一颗星
        if(currentWord.totalRead >= 3){
            star1.setImageResource(R.drawable.ic_star_on);
        } else{
            star1.setImageResource(R.drawable.ic_star_off);
        }

        //第二颗星
        if(currentWord.streak >= 3){
            star2.setImageResource(R.drawable.ic_star_on);
        } else{
            star2.setImageResource(R.drawable.ic_star_off);
        }

        //第三颗星
        if((currentWord.startPos == -1)&&(currentWord.anchor == -1)){
            if((currentWord.totalRead >= 3)&&(currentWord.streak >= 3)){
                star3.setImageResource(R.drawable.ic_star_on);
            } else{
                star3.setImageResource(R.drawable.ic_star_off);
            }
        } else{
            if(((currentWord.startPos < 0)||(currentWord.startPos >= 3))&&((currentWord.anchor < 0)||(currentWord.anchor >= 3))){
                star3.setImageResource(R.drawable.ic_star_on);
            } else{
                star3.setImageResource(R.drawable.ic_star_off);
            }
        }
    }

    /*
     * 上传做题情况
     */
    public void uploadStudyRecord(){
        // As in refreshProgress, nothing is sent for a negative unit id.
        if(unitInfo._id < 0) return;
        String unitId = String.valueOf(unitInfo.m_questionCount);//题目数量
        String questionCount = String.valueOf(currentWord.lastPage);
        // The page count is sent as the number of pages plus 2, so a word with 3 pages sends "5".
        String totalPages = String.valueOf(currentWord.pages.size() + 2);
        String lastOffset = String.valueOf(currentWord.lastOffset);
        String readMinutes = String.valueOf(currentWord.readMinutes);
        String endPos = String.valueOf(currentWord.endPos);
        String highlight = String.valueOf(currentWord.highlight);
        // The values go in this order after the fixed first argument "111": question count,
        // lastPage, page count, then the four progress fields.
        new ErrorBookRequest(activity).submitWordResult(String.valueOf(111),
            unitId,questionCount,totalPages,lastOffset,readMinutes,endPos, highlight
        );
    }
}
