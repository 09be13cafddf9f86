/*
 * Shows one listening multiple-choice exercise from the current unit. onViewCreated takes the
 * entry at unit.StudyingIndex, or navigates back to the book list or start page when the index is
 * past the list or the entry is null. It then fills the title and navigation buttons, plays the
 * downloaded audio at once, builds lettered option rows, and marks the stored choice and the
 * answer key of an answered question. Every listener it creates receives this fragment, so they
 * share its public fields such as selectIndex, the counters, mediaPlayer and the timer.
 * onDestroyView stops the timer and frees the player, and navigateByType maps an exercise's type
 * code to its page.
 */
package com.cysaren.cz.columns.exercise;

import app.listeners.AppUtils;
import adapter.CompletionDispatcher;
import app.data.DownloadTask;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Listening multiple-choice page. unit is read from MainApp.adManager.lastUnit once, when the
 * fragment is constructed. A unit _id of -400 switches the page into 错题本 mode, which changes the
 * title, the add/remove button and the toast wording.
 */
public class exerType4 extends BaseMainFragment {

    //按钮界面控件
    public Button prevButton;
    public Button nextButton;
    //显示选择项
    public LinearLayout itemsLayout;
    public TextView tipsView;
    //页面对应的数据信息
    public DownloadTask me;
    //页面对应的数据信息
    public final BookInfo.UnitInfo unit = MainApp.adManager.lastUnit;
    //提交对错的结果
    public ImageView RightWrong;
    /**
     * Created anew in every onViewCreated, and released and set to null in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
     
    /**
     * Compared with jsonTag in onJsonResult, so only replies carrying this tag raise a toast.
     */
    public String RequestTag;

    /**
     * Set only when the exercise has hint text, so it may stay null; onDestroyView checks for that
     * before calling cancel.
     */
    public ExerciseTimer exrcsetime;
    //记录用户选择过的项
    public int selectIndex;
    /**
     * selectIndex is -1 while nothing is chosen, and holds the stored choice once the question is
     * answered. Both counters are zeroed on each view creation, before any listener is attached.
     */
    public int tapCount, clickCount;

    @Override
    public void onJsonResult(int msgcmd, String jsonTag, JSONArray jsonata, String msg) {
        // Holds the verb for the toast: "移出" in 错题本 mode, "添加" otherwise.
        String strOpera = "";
        switch (msgcmd) {
            case 132://添加到错题库返回
                // Replies whose tag differs from RequestTag are ignored, so they raise no toast.
                if (jsonTag.equals(RequestTag)) {
                    if (unit._id == -400) {
                        strOpera = "移出";
                    } else {
                        strOpera = "添加";
                    }
                    // Example: in normal mode a reply of "OK" gives "添加错题本成功。". Any other msg
                    // gives the "未能正确添加错题本" retry message.
                    String showInfo = msg.equals("OK")?strOpera + "错题本成功。": "未能正确" + strOpera + "错题本，请稍后再试。";
                    Toast.makeText(activity, showInfo, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "ExerType4";
        View root = inflater.inflate(R.layout.fragment_exertype4, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The timer and the player are stopped here because both outlive the view otherwise.
        super.onDestroyView();
        if (exrcsetime != null){
            exrcsetime.cancel();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Release frees the player's native resources. Setting the field to null makes later
            // null checks skip the dead player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (unit._id == -400) {
            activity.updateTitleBar("错题本", "听力选择题");
        }else {
            activity.updateTitleBar("同步练习", "听力选择题");
        }
        //如果测试结束直接退出
        if (unit.StudyingIndex < unit.m_exerlist.size()) {
            // The index is in range, but a null entry is treated the same as the end of the list.
            me = unit.m_exerlist.get(unit.StudyingIndex);
            if (me == null) {
                if (unit._id == -400) {
                    activity.navController.navigate(R.id.id_exerbook);
                }else {
                    activity.navController.navigate(R.id.id_exerstart);
                }
                // Returning here stops the rest of the method from dereferencing the null me.
                return;
            }
        }else {
            // An index at or past the end means the test is over. The user goes back to the 错题本
            // list in -400 mode, or to the start page otherwise.
            if (unit._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            }else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        //顶部标题
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        //三个按钮
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button btnFinishTest = rootView.findViewById(R.id.btGoback);
        //提交是否正确
        RightWrong = rootView.findViewById(R.id.ivIfdo);
        //选择题初始化
        tapCount = clickCount = 0;
        // Reset on every view creation so a choice from a previous question is not carried over.
        selectIndex = -1;
        //返回按钮
        View iv = rootView.findViewById(R.id.ivBack);
        // The back and menu listeners receive this fragment, not only the view.
        iv.setOnClickListener(new ExerciseEntryClickListener(exerType4.this));
        iv = rootView.findViewById(R.id.ivMenu);
        iv.setOnClickListener(new MenuClickListener8(exerType4.this));

        // Example: StudyingIndex 2 of 10 shows "…3/10", a visible previous button and "继续". Index
        // 9 shows "10/10" and "结束". Index 0 hides the previous button with INVISIBLE, so its space
        // in the layout is kept.
        int nMaxNum = unit.m_exerlist.size();
        int nStyIndex = unit.StudyingIndex;
        //显示当前题号
        String strInfo = String.format(Locale.CHINESE,"同步测验（听力选择题）%d/%d", nStyIndex + 1, nMaxNum);
        tvTitle.setText(strInfo);
        prevButton.setText("上一题");
        if (unit.StudyingIndex == 0){
            prevButton.setVisibility(View.INVISIBLE);//隐藏控件，占用空间
        }else {
            prevButton.setVisibility(View.VISIBLE);//显示控件，占用空间
        }

        if (unit.StudyingIndex == nMaxNum -1){
            nextButton.setText("结束");
        }else {
            nextButton.setText("继续");
        }
        //未完成测验不出现返回按钮
        Space sp = rootView.findViewById(R.id.spGoback);
        // When m_Exerstate is 0, the finish button and its spacer are both GONE, so no gap is
        // left. Otherwise the finish button gets its listener.
        if (unit.m_Exerstate == 0){
            btnFinishTest.setVisibility(View.GONE);
            sp.setVisibility(View.GONE);
        }else {
            btnFinishTest.setVisibility(View.VISIBLE);
            sp.setVisibility(View.VISIBLE);
            btnFinishTest.setOnClickListener(new ExerciseFinishClickListener2(exerType4.this));
        }
        //处理题干
        ImageView ivExercise = rootView.findViewById(R.id.ivExercise);
        // The tag tracks the audio state: 0 before setup, 1 when a file was found and started,
        // null when the file is missing.
        ivExercise.setTag(0);
        mediaPlayer = new MediaPlayer();
        // The completion and error listeners are attached before any data source is set, so events
        // from the first playback reach them.
        mediaPlayer.setOnCompletionListener(new CompletionDispatcher(this, ivExercise, 2));
        mediaPlayer.setOnErrorListener(new ResetIconOnErrorListener(ivExercise, 0));

        String MediaFile = me.audioName;
        TextView tvInfo = rootView.findViewById(R.id.tvExerciseInfo);
        // Names of two characters or fewer count as no audio. The instruction text changes and the
        // speaker icon is removed with GONE.
        if (MediaFile != null && MediaFile.length() > 2) {
            tvInfo.setText("听语音，选答案。");
            // The path joins MainApp.filesDirPath, "/book", the book id, "/audio/" and the file
            // name.
            String filePath = AppUtils.appendIntParts(
                    new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                    MainApp.adManager.bookId,
                    "/audio/",
                    MediaFile);
            File temp = new File(filePath);
            //判断文件是否已经下载
            if(temp.exists() && temp.isFile() && temp.length()>0) {
                //重置
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // reset puts the player back into the idle state, which setDataSource
                    // requires.
                    mediaPlayer.reset();

                    try {
                        mediaPlayer.setDataSource(filePath);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Starting right after prepare makes the audio play as soon as the page opens.
                    mediaPlayer.start();
                }
                ivExercise.setTag(1);
                ivExercise.setImageResource(R.drawable.ic_pausedd);
                ivExercise.setOnClickListener(new AudioClickListener4(exerType4.this, filePath, ivExercise));
            }else{
                ivExercise.setTag(null);
                ivExercise.setImageResource(R.drawable.ic_playdd);
            }
        }else {
            tvInfo.setText("请根据题干，选出正确的选项。");
            ivExercise.setVisibility(View.GONE);
        }
        //题目来了
        TextView tvQuestion = rootView.findViewById(R.id.tvQuestion);
        // fileName holds the question body as HTML. An empty value clears the text.
        String parseString = me.fileName;
        if (!TextUtils.isEmpty(parseString)) {
            tvQuestion.setText(Html.fromHtml(parseString));
        }else {
            tvQuestion.setText("");
        }
        //提示
        tipsView = rootView.findViewById(R.id.tvTips);
        // cookie holds the hint. The hint view and the timer exist only when it is non-empty.
        if (!TextUtils.isEmpty(me.cookie)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnClickListener(new HintClickListener42(this));
            exrcsetime = new ExerciseTimer(6, exerType4.this);
        }else{
            tipsView.setVisibility(View.GONE);
        }
        //答案
        ColumnTouchListener ariseTapTouch = new ColumnTouchListener(3, this);
        itemsLayout = rootView.findViewById(R.id.llItems);
        String strChoose = me.savePath;
        if (strChoose != null && strChoose.trim().length() > 0){
            // Options are separated by CRLF. Row i gets the letter (char)(i + 65), so 0 becomes
            // 'A', 1 becomes 'B' and 3 becomes 'D'.
            String[] itemStr = strChoose.split("\r\n");
            for (int i=0; i<itemStr.length; i++){
                char key = (char)(i + 65);
                String item = key + ". " + itemStr[i];
                final TextView itemtv = new TextView(activity);
                itemtv.setGravity(Gravity.START);
                itemtv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,getResources().getDimensionPixelSize(R.dimen.App_size_dp4),0);
                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lparam.gravity = Gravity.START;
                lparam.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                        ,getResources().getDimensionPixelSize(R.dimen.App_size_dp1),getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                itemtv.setLayoutParams(lparam);
                itemtv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                // This second setPadding replaces the horizontal padding set above with zero and
                // keeps only 4dp at top and bottom.
                itemtv.setPadding(0,getResources().getDimensionPixelSize(R.dimen.App_size_dp4),0,getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                itemtv.setText(item);
                itemtv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                itemtv.setBackgroundResource(R.drawable.gradual_blue);
                // Each row gets a left drawable of 24dp. setCompoundDrawables draws a drawable
                // only once its bounds are set, and these bounds match the answer-key icon placed
                // later.
                Drawable drawable = activity.getDrawable(R.drawable.shape_none);
                if (drawable != null){
                    drawable.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.App_size_dp24),getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                }
                itemtv.setCompoundDrawablePadding(0);
                itemtv.setCompoundDrawables(drawable,null,null,null);
                itemtv.setOnTouchListener(ariseTapTouch);
                // The tag is the option's zero-based index, the same value that me.speed and
                // me.referer are compared against.
                itemtv.setTag(i);
                itemsLayout.addView(itemtv);
            }
        }
        //显示做了没，对错啦
        int nRight = me.priority;
        if (nRight >= 0) {
            if (nRight >= 3){
                RightWrong.setImageLevel(1);
            }else{
                RightWrong.setImageLevel(0);
            }
            // For an answered question, me.speed must hold the chosen index as an integer string.
            selectIndex = Integer.parseInt(me.speed);
            for (int i=0; i<itemsLayout.getChildCount(); i++){
                // The answer key is trimmed. A null key becomes "-1", which matches no row index,
                // so no key icon is shown.
                String strAnsw = me.referer;
                if (strAnsw != null) {
                    strAnsw = strAnsw.trim();
                }else {
                    strAnsw = "-1";
                }
                // Example: with key "2", choosing row 2 gives that row ic_right; choosing row 1
                // gives it ic_wrong and row 2 gets ic_key_answer. The chosen row also gets the
                // light-blue background.
                if (i == selectIndex){
                    final TextView itemtv = (TextView) itemsLayout.getChildAt(i);
                    Drawable right;
                    if (strAnsw.equals(String.valueOf(selectIndex))){
                        right = activity.getDrawable(R.drawable.ic_right);
                    }else {
                        right = activity.getDrawable(R.drawable.ic_wrong);
                    }
                    if (right != null) {
                        // The bounds are shifted 4dp to the right and are 16dp square, with 8dp of
                        // padding before the text.
                        right.setBounds(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }
                    itemtv.setCompoundDrawables(right,null,null,null);
                    itemtv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    itemtv.setBackgroundResource(R.drawable.gradual_lblue);
                }else if (strAnsw.equals(String.valueOf(i))) {
                    TextView itemtv = (TextView) itemsLayout.getChildAt(i);
                    Drawable right = activity.getDrawable(R.drawable.ic_key_answer);
                    if (right != null) {
                        right.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    }
                    itemtv.setCompoundDrawablePadding(0);
                    itemtv.setCompoundDrawables(right, null, null, null);
                }
            }
        }else{
            RightWrong.setImageLevel(2);
        }
        //加到错题本
        int nscore = me.progress;
        Button btnAddBook =  rootView.findViewById(R.id.btAddexercise);
        // In -400 mode the button reads "移出错题本" with the remove icon; otherwise it adds, with the
        // add icon.
        if (unit._id == -400) {
            btnAddBook.setText("移出错题本");
            Drawable right = getResources().getDrawable(R.drawable.ic_remove_word);
            right.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.App_size_dp24),getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            btnAddBook.setCompoundDrawables(null,right,null,null);
        }else {
            btnAddBook.setText("加入错题本");
            Drawable right = getResources().getDrawable(R.drawable.ic_add_word);
            right.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.App_size_dp24),getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            btnAddBook.setCompoundDrawables(null,right,null,null);
        }
        btnAddBook.setOnClickListener(new AddWrongListener3(this, nscore));
        //设置导航的前后题按钮
        NavClickListener2 navButtonClick = new NavClickListener2(this);
        prevButton.setOnClickListener(navButtonClick);
        nextButton.setOnClickListener(navButtonClick);

    }
    /**
     * 按题型导航到对应的练习页面
     */
    public static void navigateByType(final exerType4 player, final int unitAt){
        // The entry's retries field is used as the type code, so unitAt must be a valid index into
        // m_exerlist. Codes 11 and 13 share one page. 10, 12 and any other value fall to default
        // and navigate nowhere.
        int exerType = player.unit.m_exerlist.get(unitAt).retries;
        switch (exerType)
        {
            case 1: player.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2: player.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3: player.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4: player.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5: player.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6: player.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7: player.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8: player.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9: player.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                player.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14: player.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15: player.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16: player.activity.navController.navigate(R.id.id_exertype16);
                break;
            default:break;
        }

    }
}
