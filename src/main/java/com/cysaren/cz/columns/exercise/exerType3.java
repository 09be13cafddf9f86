/*
 * Runs a sentence-ordering exercise screen. onViewCreated reads the entry of unitInfo.m_exerlist
 * at StudyingIndex and splits its referer text on '^' into words. It builds one blank per word in
 * questionWords and lays out the same words shuffled as tiles in answerWords, each paired through
 * view tags with an invisible copy in dragLayout. checkAnswer compares the blanks with referer,
 * turns the match count and timeUsed into a star grade, and stores it in the entry. onDestroyView
 * releases the MediaPlayer and cancels the timer created during setup.
 */
package com.cysaren.cz.columns.exercise;

import app.dispatch2.DispatchTask;
import app.data.DownloadTask;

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
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.WordWrapView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class exerType3 extends BaseMainFragment {
    /**
     * Read once when the fragment is constructed, so every method here works on the unit that was
     * last set on MainApp.adManager at that moment; an _id of -400 switches titles, navigation and
     * the add/remove button to their 错题本 variants.
     */
    public final BookInfo.UnitInfo unitInfo= MainApp.adManager.lastUnit;
    /**
     * Compared in onJsonResult against the tag of each incoming response; nothing in this class
     * assigns it.
     */
    public String requestTag;

    /**
     * Holds one blank per answer word, in answer order; checkAnswer and the restore step both read
     * child i as the slot for answer word i.
     */
    public WordWrapView questionWords;
    /**
     * Shuffled word tiles; each tile's tag is its invisible twin in dragLayout, and the twin's tag
     * points back.
     */
    public WordWrapView answerWords;
    public RelativeLayout dragLayout;

    public Button prevButton;
    public Button nextButton;
    public MediaPlayer mediaPlayer;
    /**
     * Set in onViewCreated from m_exerlist; checkAnswer writes the grade into priority, the user's
     * ordering into speed and sets paused.
     */
    public DownloadTask currentExer;
    public ImageView resultIcon;
    public TextView tipsView;
    public TextView labelView;
    public float scoreRate;
    public float score;
    public ExerciseTimer timer;
    /**
     * Reset to 0 on each view creation and used by checkAnswer as a divisor only when positive, so
     * a zero value leaves the time bonus out.
     */
    public int timeUsed;
    public int exerState;
    public int statusCode;

    //根据练习类型跳转到对应的练习页面
    public static void navigateToExercise(exerType3 fragment, int index) {
        // Chooses the screen from the retries value of the entry at index; 11 and 13 share one
        // destination, and any unlisted value leaves navigation unchanged.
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
            default:
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath="ExerType3";
        return inflater.inflate(R.layout.fragment_exertype3, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stopped only if playing before release, and nulled so a second call skips this block.
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        // The timer exists only when the entry had non-empty referer text, hence the null check.
        if(timer!=null)timer.cancel();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        if(unitInfo._id==-400)
            activity.updateTitleBar("错题本","排序题");
        else    activity.updateTitleBar("同步练习","排序题");

        // The short-circuit keeps get() from being called with an out-of-range index, and the
        // assignment inside the condition also rejects a null entry; in both cases the screen
        // leaves before any view is built.
        if(unitInfo.StudyingIndex>=unitInfo.m_exerlist.size()
                || (currentExer=unitInfo.m_exerlist.get(unitInfo.StudyingIndex))==null) {
            if(unitInfo._id==-400) {
                activity.navController.navigate(R.id.id_exerbook);
                return;
            }
            activity.navController.navigate(R.id.id_exerstart);
            return;
        }

        // Created before the early-exit checks could matter, so onDestroyView always finds it here
        // once setup has passed them.
        mediaPlayer=new MediaPlayer();

        //动态获取控件  findViewById
        TextView tvTitle=(TextView)rootView.findViewById(R.id.tvTitle);
        prevButton=(Button)rootView.findViewById(R.id.btPre);
        nextButton=(Button)rootView.findViewById(R.id.btNxt);
        Button btGoback=(Button)rootView.findViewById(R.id.btGoback);
        resultIcon=(ImageView)rootView.findViewById(R.id.ivIfdo);
        questionWords=rootView.findViewById(R.id.wwQuestion);
        answerWords=rootView.findViewById(R.id.wwAnswer);
        dragLayout=(RelativeLayout)rootView.findViewById(R.id.rlDrag);
        // Queued on dragLayout's message queue, so the task runs after this method has finished
        // adding the views below.
        dragLayout.post(new DispatchTask(7,exerType3.this));

        dragLayout.setOnTouchListener(new TouchFeedbackListener(this,1));

        timeUsed=0;

        //动态绑定事件
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType3ActionClickListener(exerType3.this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType3MenuListener(exerType3.this));

        int exerCount=unitInfo.m_exerlist.size();
        tvTitle.setText(String.format(Locale.CHINESE,"同步测验（排序题） %d/%d",unitInfo.StudyingIndex+1,exerCount));

        prevButton.setText("上一题");
        // The previous button stays laid out but hidden on the first question, and the next button
        // reads 结束 on the last one, for example index 4 of 5.
        if(unitInfo.StudyingIndex==0) prevButton.setVisibility(View.INVISIBLE);
        else prevButton.setVisibility(View.VISIBLE);
        if(unitInfo.StudyingIndex==exerCount-1) nextButton.setText("结束");
        else nextButton.setText("继续");
        Space spGoback=(Space) rootView.findViewById(R.id.spGoback);
        // The go-back button and its spacer are removed from layout together when m_Exerstate is
        // 0, and only otherwise get a click handler.
        if(unitInfo.m_Exerstate ==0) {
            btGoback.setVisibility(View.GONE);
            spGoback.setVisibility(View.GONE);
        }
        else {
            btGoback.setVisibility(View.VISIBLE);
            spGoback.setVisibility(View.VISIBLE);
            btGoback.setOnClickListener(new ExerciseFinishClickListener(this));
        }

        //init all of view
        TextView tvTip= (TextView) rootView.findViewById(R.id.tvExerciseInfo);
        tvTip.setText("拖动单词到空格排序，放错重新拖放。");

        // A null or blank referer skips building blanks, tiles, tips and the timer, leaving the
        // word areas empty.
        String answerStr= currentExer.referer;
        if (answerStr!=null && answerStr.trim().length()>0) {
            String[] answerText=answerStr.split("\\^");
            for(String awText:answerText) {
                awText=awText.trim();
                TextView textView=new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp12),getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                textView.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                //if last char is punctuation, keep it after the blank
                String lastChar= awText.substring(awText.length()-1);
                String placeTxt="_____";
                if(lastChar.equals(".") || lastChar.equals("?")||lastChar.equals("!")||
                        lastChar.equals(",")||lastChar.equals("。")||lastChar.equals("？")||lastChar.equals("！")||lastChar.equals("，"))
                    placeTxt= placeTxt+lastChar;
                textView.setText(placeTxt);

                textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                textView.setBackgroundResource(R.drawable.shape_wordquestion);
                questionWords.addView(textView);
            }
            //set tip
            tipsView=(TextView)rootView.findViewById(R.id.tvTips);
            tipsView.setText("点击提示");
            tipsView.setOnClickListener(new HintRevealClickListener(this));
            //创建timer
            timer=new ExerciseTimer(5, exerType3.this);
            // A priority of zero or more means the entry was already graded: the icon level comes
            // from the stored stars, and the saved answer is laid back into the blanks.
            if(currentExer.priority>=0){
                if(currentExer.priority>=3)resultIcon.setImageLevel(1);
                else resultIcon.setImageLevel(0);
                String rAnwser=currentExer.speed;
                if(rAnwser!=null && rAnwser.trim().length()>0) {
                    String[] rAnwserText=rAnwser.split("\\^");
                    // speed holds the earlier ordering joined by '^', so segment i is placed into
                    // blank i and coloured by whether its trimmed text equals answer word i.
                    for(int i=0;i<answerText.length;i++){
                        String awText=answerText[i].trim();
                        TextView wordText=(TextView) questionWords.getChildAt(i);
                        String qText=rAnwserText[i];
                        wordText.setText(qText);
                        if(qText.trim().equals(awText))
                            wordText.setBackgroundResource(R.drawable.shape_wordquestionright);
                        else     wordText.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                    }
                }
                tipsView.setText("正确答案："+answerStr.replace("^"," "));
            }
            else resultIcon.setImageLevel(2);

            // Arrays.asList is a view backed by answerText, so shuffling also reorders answerText
            // itself; the restore loop above has already used it in answer order.
            List<String> qList=Arrays.asList(answerText);
            Collections.shuffle(qList);
            int size=qList.size();
            for(int i=0;i<size;i++) {
                String qText=qList.get(i).trim();
                TextView textView=new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp12),getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                //if last char is .?!, clear last char
                String lastChar= qText.substring(qText.length()-1);
                if(lastChar.equals(".") || lastChar.equals("?")||lastChar.equals("!")||
                        lastChar.equals(",")||lastChar.equals("。")||lastChar.equals("？")||lastChar.equals("！")||lastChar.equals("，"))
                        qText=qText.substring(0,qText.length()-1);
                textView.setText(qText);
                textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                textView.setBackgroundResource(R.drawable.shape_clicktext);
                answerWords.addView(textView);
                // Each tile gets an invisible twin of the same text in dragLayout that shares its
                // layout params.
                TextView textView1=new TextView(activity);
                textView1.setGravity(Gravity.CENTER);
                textView1.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12), getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp12),getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                textView1.setLayoutParams(layoutParams);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                textView1.setText(qText);
                textView1.setTextColor(getResources().getColor(R.color.colorAndroidText));
                textView1.setBackgroundResource(R.drawable.shape_clicktext);
                textView1.setVisibility(View.INVISIBLE);
                dragLayout.addView(textView1);
                // The cross-linked tags let a handler reach the twin from either view without
                // searching the layouts.
                textView.setTag(textView1);
                textView1.setTag(textView);
            }
        }

        // The exercise's progress value is the id passed to the add/remove button's handler.
        int exerID= currentExer.progress;
        Button btAdd=(Button)rootView.findViewById(R.id.btAddexercise);
        Drawable drawable_add;
        if(unitInfo._id==-400) {
            btAdd.setText("移出错题本");
            drawable_add=getResources().getDrawable(R.drawable.ic_remove_word);
        }
        else{
            btAdd.setText("加入错题本");
            drawable_add=getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws at the drawable's bounds, so a 24dp square is set first or
        // the icon would have no size.
        drawable_add.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.App_size_dp24),getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btAdd.setCompoundDrawables(null,drawable_add,null,null);
        btAdd.setOnClickListener(new AddExerciseClickListener(this,exerID));
        // One listener instance serves both navigation buttons.
        ExerNavClickListener exerNavClickListener =new ExerNavClickListener(this);
        prevButton.setOnClickListener(exerNavClickListener);
        nextButton.setOnClickListener(exerNavClickListener);
        ((Button)rootView.findViewById(R.id.btOK)).setOnTouchListener(new TouchFeedbackListener(this,0));
    }

    public static void checkAnswer(exerType3 fragment) {
        String answerStr= fragment.currentExer.referer;
        if (answerStr==null || answerStr.trim().length()==0) return;
        // Blank i is checked against answer word i, and each blank is coloured right or wrong as
        // it is compared.
        String[] answerText=answerStr.split("\\^");

        int count=answerText.length;
        StringBuilder sb=new StringBuilder();
        int rCount=0;
        for(int i=0;i<count;i++) {
            String awText=answerText[i].trim();
            TextView wordText=(TextView) fragment.questionWords.getChildAt(i);
            String qText=wordText.getText().toString();
            sb.append(qText).append("^");
            if(qText.trim().equals(awText)) {
                rCount++;
                wordText.setBackgroundResource(R.drawable.shape_wordquestionright);
            }
            else wordText.setBackgroundResource(R.drawable.shape_wordquestionwrong);
        }
        //排序完成，计算得分
        String userAnswer=sb.substring(0,sb.length()-1);
        // The accuracy share is 60 × right/total, plus 40 × right/timeUsed when time was counted;
        // with 4 of 5 right in 20 units this gives 48 + 8 = 56 before MiscUtils.getStarCount turns
        // it into stars.
        double rate=60*1.0*rCount/count;
        int timeUsed=fragment.timeUsed;
        if(timeUsed>0) {
            rate=rate+40*rCount*1.0/timeUsed;
        }
        // Three or more stars selects icon level 1, fewer selects level 0, and level 2 is left for
        // entries never graded.
        int scoreValue=MiscUtils.getStarCount(rate);
        if(scoreValue>=3)   fragment.resultIcon.setImageLevel(1);
        else    fragment.resultIcon.setImageLevel(0);

        // Saving the grade and the '^'-joined ordering lets onViewCreated restore this state when
        // the same question is shown again.
        fragment.currentExer.priority=scoreValue;
        fragment.currentExer.speed=userAnswer;

        //提示答案
        String tipStr="正确答案："+answerStr.replace("^"," ");
        fragment.tipsView.setText(tipStr);
        // Only units with a positive _id mark dataupdated and submit the result; the -400 unit and
        // other non-positive ids keep the grade locally.
        if(fragment.unitInfo._id>0) {
            fragment.unitInfo.dataupdated=true;
            String eType=String.valueOf(fragment.currentExer.totalBytes);
            String exID=String.valueOf(fragment.currentExer.progress);
            String grade=String.valueOf(fragment.currentExer.priority);
            String errNum="0";
            ErrorBookRequest apiRequestTask=new ErrorBookRequest(fragment.activity);
            apiRequestTask.submitExercise(String.valueOf(130)
                    ,eType,exID,grade,errNum,fragment.currentExer.speed);
        }
        // Set on every call that gets past the empty-referer check.
        fragment.currentExer.paused=true;
    }

    @Override
    public final void onJsonResult(int requestType, String requestTag, JSONArray jsonResult, String result) {
        // Only responses of type 132 whose tag matches this fragment's requestTag are handled; all
        // others are ignored here.
        if(requestType==132&&requestTag.equals(this.requestTag)){
            String putText=unitInfo._id==-400?"移出":"添加";
            // The reply text "OK" counts as success; any other result shows the retry message,
            // worded for removing or adding depending on the unit.
            String tipMsg= result.equals("OK")?putText+"错题本成功。":"未能正确"+putText+"错题本，请稍后再试。";
            Toast.makeText(activity,tipMsg,Toast.LENGTH_SHORT).show();
        }
    }
}
