/*
 * Renders one reading-comprehension exercise taken from the current unit's list at its studying
 * index: a passage, an optional image, and, for each '^'-separated sub-question, a question line,
 * a board of lettered options and an optional analysis. The record's fields are read as questions
 * (savePath), options (cookie), correct indices (referer), analyses (mimeType), saved choices
 * (speed) and score (priority), so a graded record is redrawn with its marks. refreshScore grades
 * the boards built here, writes choices, score and accuracy back into the same record and may
 * submit them. onJsonResult reports the outcome of the add-to or remove-from error book request,
 * and navigateByType picks the fragment for an exercise's type code.
 */
package com.cysaren.cz.columns.exercise;

import android.graphics.Color;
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
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

import app.data.DownloadTask;

/**
 * Listeners and the static helpers receive this fragment and work through its public fields, so
 * those fields must be set by onViewCreated before any click reaches them.
 */
public class exerType15 extends BaseMainFragment {
    /**
     * The unit is read once when the fragment is constructed; the field is final, so later changes
     * to lastUnit do not affect this fragment.
     */
    public final BookInfo.UnitInfo unitInfo =MainApp.adManager.lastUnit;
    /**
     * Set in onViewCreated from the unit's list at StudyingIndex; refreshScore writes the grading
     * results back into this same object.
     */
    public DownloadTask currentRecord;
    /**
     * Holds, per sub-question, a question TextView, a LinearLayout option board tagged with its
     * ExerciseViewState, an optional analysis TextView and a divider; refreshScore treats only the
     * LinearLayout children as questions.
     */
    public LinearLayout questionContainer;
    public Button prevButton;
    public Button nextButton;
    /**
     * Image levels used here: 0 for a score below 3, 1 for a score of 3 or more, 2 for not yet
     * graded.
     */
    public ImageView resultImage;

    /**
     * onJsonResult reacts only to results whose tag equals this value.
     */
    public String requestTag;

    @Override
    public final void onJsonResult(int req, String tag, JSONArray jarray, String resultValue)
    {
        // Results with any other request code or tag are ignored.
        if(req==132 && tag.equals(requestTag)){
            String message,wording;
            // A unit id of -400 selects the removal wording, matching the button label set in
            // onViewCreated.
            if(unitInfo._id==-400)
                wording="移出";
            else
                wording="添加";
            // Any result value other than "OK" is reported as a failure.
            if(resultValue.equals("OK")){
                message=wording+"错题本成功。";
            }else{
                message="未能正确"+wording+"错题本，请稍后再试。";
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath="ExerType15";
        return inflater.inflate(R.layout.fragment_exertype15, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(unitInfo._id==-400)
            activity.updateTitleBar("错题本","阅读理解题");
        else
            activity.updateTitleBar("同步练习","阅读理解题");
        // The assignment inside the condition sets currentRecord; if the index is past the end of
        // the list or the slot holds null, the user is sent back and no views are filled.
        if(unitInfo.StudyingIndex>=unitInfo.m_exerlist.size() ||
                (currentRecord = unitInfo.m_exerlist.get(unitInfo.StudyingIndex))==null){
            if(unitInfo._id==-400)
                activity.navController.navigate(R.id.id_exerbook);
            else
                activity.navController.navigate(R.id.id_exerstart);
            return;
        }
        TextView myButton;
        Drawable leftDrawable,rightDrawable;
        // The index is copied so the header shows a 1-based position, e.g. index 2 of 5 exercises
        // shows "3/5".
        final int NonestudyIndex=unitInfo.StudyingIndex,totalQuestions;
        final TextView questionView = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button backButton = rootView.findViewById(R.id.btGoback);
        resultImage = rootView.findViewById(R.id.ivIfdo);
        questionContainer = rootView.findViewById(R.id.llQuestions);
        //点击返回
        rootView.findViewById(R.id.ivBack).setOnClickListener(new DetailStateClickListener(this));
        //点击菜单
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerTypeMenuClickListener(this));

        totalQuestions=unitInfo.m_exerlist.size();
        questionView.setText(String.format(Locale.CHINESE,"同步测验（阅读理解）"+" %d/%d",
                NonestudyIndex+1,totalQuestions));
        prevButton.setText("上一题");
        // INVISIBLE rather than GONE keeps the button's space, so the next button does not shift
        // on the first question.
        if(unitInfo.StudyingIndex==0)//第1题就隐藏“上一题”
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        if (unitInfo.StudyingIndex==totalQuestions-1)//在最后一题改变“下一题”标签为“结束”
            nextButton.setText("结束");
        else nextButton.setText("继续");
        final Space spaceView = rootView.findViewById(R.id.spGoback);
        // The go-back button and its spacer are shown or hidden together, depending on whether
        // m_Exerstate is 0.
        if (unitInfo.m_Exerstate==0){
            backButton.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new GobackClickListener2(this));
        }
        TextView labelView = rootView.findViewById(R.id.tvExerciseInfo);
        labelView.setText("    请仔细阅读材料，然后做题。");
        //“上一题”和“下一题”共用同一个监听器
        final ExerciseNavClickListener4 pageListener=new ExerciseNavClickListener4(this);
        prevButton.setOnClickListener(pageListener);
        nextButton.setOnClickListener(pageListener);
        //注册点击选择监听器
        final ChoiceTouchListener touchListener=new ChoiceTouchListener(this,0);
        myButton=rootView.findViewById(R.id.btOK);
        myButton.setText("确认");
        myButton.setOnTouchListener(touchListener);

        //加入或移出错题本的按钮
        final int unique=currentRecord.progress;
        // The record's progress value, captured just above, is given to the button's listener;
        // refreshScore also submits this value.
        Button addButton=rootView.findViewById(R.id.btAddexercise);
        if(unitInfo._id==-400){
            addButton.setText("移出错题本");
            leftDrawable=getResources().getDrawable(R.drawable.ic_remove_word);
        }else{
            addButton.setText("加入错题本");
            leftDrawable=getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables needs explicit bounds, so the icon is sized to 24dp square and
        // placed above the label.
        leftDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addButton.setCompoundDrawables(null, leftDrawable, null, null);
        addButton.setOnClickListener(new ExerType15RequestClickListener(this,unique));

        final TextView promptLable=rootView.findViewById(R.id.tvPrompt);
        // The passage is stored as HTML in fileName.
        promptLable.setText(Html.fromHtml(currentRecord.fileName));

        String sImgPath=currentRecord.audioName,questionString,answerString,optionString,analysisString;
        final ImageView principleImage=rootView.findViewById(R.id.ivExercise);
        // The image is shown only when the name has more than two characters; otherwise the view
        // is removed from the layout.
        if(sImgPath!=null && sImgPath.length()>2){
            //图片宽度为屏幕宽度减去32dp
            int imageAreaWidth= MainApp.reserved-(int) (MainApp.scaleDensity*32.0f+0.5f);
            int imageAreaHeight= (int) (0.75*imageAreaWidth);
            android.widget.LinearLayout.LayoutParams layoutParams =
                    (android.widget.LinearLayout.LayoutParams) principleImage.getLayoutParams();
            layoutParams.height=imageAreaHeight;//改变图片的高度
            principleImage.setLayoutParams(layoutParams);
            //获取图片缓存路径
            File imgFile=new File(MainApp.filesDirPath+"/book"+MainApp.adManager.bookId+"/img/"+sImgPath);
            if(imgFile.exists())
                principleImage.setImageURI(Uri.fromFile(imgFile));
            else
                principleImage.setImageBitmap(MiscUtils.drawableToBitmap(activity,R.drawable.img_load_failure,
                        imageAreaWidth,imageAreaHeight,false));
        }else
            principleImage.setVisibility(View.GONE);
        questionString=currentRecord.savePath;
        optionString=currentRecord.cookie;
        answerString=currentRecord.referer;
        analysisString=currentRecord.mimeType;
        // Without questions, options or answers, no sub-questions are built; the analysis may be
        // an empty string but not null.
        if(TextUtils.isEmpty(questionString) || TextUtils.isEmpty(optionString) ||
                TextUtils.isEmpty(answerString) || null==analysisString)//防止空白
            return;

        int ds4=getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        // priority holds the stored score, and a negative value means not graded; studyIndex is
        // reused below for each correct option index.
        int studyIndex=currentRecord.priority,refIndex;
        LinearLayout.LayoutParams layoutParams;
        LinearLayout optionboard;
        boolean myLine=false;
        final ChoiceTouchListener listener=new ChoiceTouchListener(this,1);
        String[] qrefs=questionString.split("\\^");
        String[] orefs=optionString.split("\\^");
        String[] arefs=answerString.split("\\^");
        String[] notrs=analysisString.split("\\^");
        String[] fuckrefs,spawn;
        String myString,studies;
        // Saved choices are drawn (myLine) only when the record is graded and has a choice string;
        // otherwise options are drawn neutral.
        if(studyIndex<0){//未评分
            resultImage.setImageLevel(2);
            fuckrefs=null;
        }else{
            if(studyIndex>=3){
                resultImage.setImageLevel(1);
            }else{
                resultImage.setImageLevel(0);
            }
            studies=currentRecord.speed;
            if(null!=studies){
                fuckrefs=studies.split("\\^");
                myLine=true;
            }else
                fuckrefs=null;
        }
        // One pass per question segment; String.split drops trailing empty pieces, so "Q1^Q2^"
        // yields two questions.
        for(int jx=0;jx<qrefs.length;jx++){
            myString=qrefs[jx];
            ExerciseViewState viewRefer=new ExerciseViewState();
            TextView queView =new TextView(activity);
            queView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f);
            layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                    0,getResources().getDimensionPixelSize(R.dimen.App_size_dp4),0);
            queView.setLayoutParams(layoutParams);
            queView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            // Each "___" blank becomes five underscores on a highlighted background.
            myString=myString.replace("___","<span style=\"background-color: #BDFD60;\">_____</span>");
            queView.setText(Html.fromHtml(myString));
            questionContainer.addView(queView);//填充的题目本身
            optionboard=new LinearLayout(activity);
            optionboard.setOrientation(LinearLayout.VERTICAL);
            layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            optionboard.setLayoutParams(layoutParams);
            // The tag links the board to its state so refreshScore can find the options, the
            // correct index and the user's choice.
            optionboard.setTag(viewRefer);
            // Right padding of 48dp keeps the options clear of the right edge.
            optionboard.setPadding(0,0,
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp48),0);//留点位置
            questionContainer.addView(optionboard);
            // If options or answers have no entry for this question, the board stays empty, but
            // refreshScore still counts it as a question.
            if(jx<orefs.length && jx<arefs.length){
                myString=orefs[jx];
                if(!TextUtils.isEmpty(myString)){
                    studies=arefs[jx];
                    try{
                        // A non-numeric answer becomes -1, which matches no option index.
                        studyIndex=Integer.parseInt(studies);//正确答案的序号
                    }catch (final NumberFormatException ignored0){
                        studyIndex=-1;
                    }
                    viewRefer.selectedIndex=studyIndex;
                    // The saved choice for this question is used only if the saved string has an
                    // entry at this position; otherwise -1 marks no choice.
                    if(myLine && jx<fuckrefs.length){
                        studies=fuckrefs[jx];
                        try{
                            refIndex=Integer.parseInt(studies);//用户选择了哪项
                        }catch (final NumberFormatException ignored1){
                            refIndex=-1;
                        }
                    }else
                        refIndex=-1;
                    // A blank 20x32dp drawable serves as a spacer so option rows keep the same
                    // height and text position whether or not they carry a mark.
                    leftDrawable=activity.getDrawable(R.drawable.shape_none);
                    if(null!=leftDrawable){
                        leftDrawable.setBounds(0,0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                    }
                    //将选项按行分割，每行一个选项
                    spawn=myString.split("\r\n");
                    // Each "\r\n"-separated line is one option; index ix is lettered from 'A',
                    // e.g. ix 2 gives "C. ...".
                    for (int ix=0;ix<spawn.length;ix++) {
                        rightDrawable=leftDrawable;
                        studies=(char)(ix+65)+". "+spawn[ix];//将选项编号
                        myButton=new TextView(activity);
                        layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                , LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0,ds4,0,ds4);
                        myButton.setLayoutParams(layoutParams);//边距为4dp
                        myButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                        myButton.setText(studies);
                        myButton.setTextColor(Color.BLACK);
                        myButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f);
                        myButton.setPadding(0,ds4,ds4,ds4);//定好前后端填充留白
                        myButton.setOnTouchListener(listener);
                        // The 0-based tag is the value compared with the correct index and the
                        // user's choice.
                        myButton.setTag(ix);//tag为该选项的编号，从0开始
                        viewRefer.items.add(myButton);//收藏下该选项
                        optionboard.addView(myButton);//添加在选项板上
                        // Before submission every option gets the neutral background and the
                        // spacer on both sides.
                        if(!myLine){//未提交答案；中立色
                            myButton.setBackgroundResource(R.drawable.gradual_blue);
                            myButton.setCompoundDrawablePadding(0);//删除左右贴纸
                        }else{//已提交答案
                            // The chosen option gets the lighter background and a tick or cross;
                            // of the others, only the correct one gets the key mark.
                            if(refIndex==ix){//用户选中选项
                                myButton.setBackgroundResource(R.drawable.gradual_lblue);
                                if(refIndex==viewRefer.selectedIndex){//用户选中正确；填充✔
                                    rightDrawable=activity.getDrawable(R.drawable.ic_right);
                                }else{//用户选择错误；填充✘
                                    rightDrawable=activity.getDrawable(R.drawable.ic_wrong);
                                }
                                if(null != rightDrawable){
                                    // The mark is offset 4dp from the left and drawn 16dp square,
                                    // with 4dp padding before the text.
                                    rightDrawable.setBounds(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                            0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4)+getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                                }
                                myButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));//左右贴纸间隔4dp
                            }else{//其余选项：标出正确答案
                                myButton.setBackgroundResource(R.drawable.gradual_blue);
                                myButton.setCompoundDrawablePadding(0);//删除左右贴纸
                                if(ix==viewRefer.selectedIndex){//标出正确答案
                                    rightDrawable=activity.getDrawable(R.drawable.ic_key_answer);
                                    if(null != rightDrawable){
                                        rightDrawable.setBounds(0,0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                                    }
                                }
                            }
                        }
                        // rightDrawable is placed on the left side of the text and leftDrawable on
                        // the right side.
                        myButton.setCompoundDrawables(rightDrawable, null, leftDrawable, null);
                    }
                    // An analysis is added only if it has more than three characters; it stays
                    // hidden until the answers are submitted, and refreshScore reveals it.
                    if (jx<notrs.length){
                        studies=notrs[jx];
                        if (studies.length()>3){//解析，提交后才显示
                            myButton=new TextView(activity);
                            if(!myLine){
                                myButton.setVisibility(View.GONE);
                            }else
                                myButton.setVisibility(View.VISIBLE);
                            layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                    , LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0,ds4,0,ds4);
                            myButton.setLayoutParams(layoutParams);//边距为4dp
                            myButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                            myButton.setText(Html.fromHtml(studies));
                            myButton.setPadding(0,ds4,ds4,ds4);//定好前后端填充留白
                            viewRefer.answerView=myButton;
                            questionContainer.addView(myButton);
                        }
                    }
                }
            }
            // A 1dp divider with 8dp above and 12dp below goes between questions but not after the
            // last one.
            if(jx!=qrefs.length-1){//题目之间的分隔线
                View myView =new View(activity);
                layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                layoutParams.setMargins(ds4,getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        ds4,getResources().getDimensionPixelSize(R.dimen.App_size_dp12));
                myView.setLayoutParams(layoutParams);
                myView.setBackgroundColor(getResources().getColor(R.color.colorLightText));
                questionContainer.addView(myView);
            }
        }
    }
    /**
     * Routes by the type code in retries of the item at index; codes 11 and 13 share one
     * destination, and codes without a case leave the screen where it is.
     */
    public static void navigateByType(final exerType15 myFragment,final int index){
        switch (myFragment.unitInfo.m_exerlist.get(index).retries){
            case 1:
                myFragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                myFragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                myFragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                myFragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                myFragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                myFragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                myFragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                myFragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                myFragment.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                myFragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                myFragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                myFragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                myFragment.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }
    /** 批改所有题目，显示对错标记与解析，保存并提交成绩
     */
    public static void refreshScore(final exerType15 fragment,final boolean ifPass){
        ExerciseViewState viewRefer;
        Drawable leftDrawable,rightDrawable;
        TextView studiesButton;
        final StringBuilder Scribe=new StringBuilder();
        View apprentice;
        int total=0;
        int studies,accuracy,refIndex=0;
        // Only LinearLayout children are option boards, so total counts questions and refIndex
        // counts correct choices.
        for(int jx=0;jx<fragment.questionContainer.getChildCount();jx++){
            apprentice=fragment.questionContainer.getChildAt(jx);
            if(apprentice instanceof LinearLayout){
                total++;//每个选项板对应一道题
                viewRefer=(ExerciseViewState) apprentice.getTag();
                leftDrawable=fragment.activity.getDrawable(R.drawable.shape_none);
                if(null != leftDrawable){
                    leftDrawable.setBounds(0,0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                            fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                }
                for (int ix=0;ix<viewRefer.items.size();ix++) {
                    studiesButton=(TextView) viewRefer.items.get(ix);
                    // The option matching the user's choice gets the tick or cross with 4dp
                    // padding, as in onViewCreated.
                    if(viewRefer.cursor==ix){//用户选中选项
                        if(viewRefer.cursor==viewRefer.selectedIndex){//用户选中正确；填充✔
                            rightDrawable=fragment.activity.getDrawable(R.drawable.ic_right);
                        }else//用户选择错误；填充✘
                            rightDrawable=fragment.activity.getDrawable(R.drawable.ic_wrong);
                        if(null != rightDrawable){
                            rightDrawable.setBounds(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                    0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                                    +fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                    fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        }
                        studiesButton.setCompoundDrawablePadding(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                    }else{//其余选项：标出正确答案
                        // Other options get the spacer on both sides, except that the correct one
                        // gets the key mark on its left.
                        rightDrawable=leftDrawable;
                        studiesButton.setCompoundDrawablePadding(0);//删除左右贴纸
                        if(ix==viewRefer.selectedIndex){//标出正确答案
                            rightDrawable=fragment.activity.getDrawable(R.drawable.ic_key_answer);
                            if(null != rightDrawable){
                                rightDrawable.setBounds(0,0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                        fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                            }
                        }
                    }
                    studiesButton.setCompoundDrawables(rightDrawable, null, leftDrawable, null);
                }
                // A question counts as correct only when the stored choice equals the correct
                // index.
                if(viewRefer.cursor==viewRefer.selectedIndex){//用户选择吻合
                    refIndex++;
                }
                if(null!= viewRefer.answerView && viewRefer.answerView.getVisibility()!=View.VISIBLE)
                    viewRefer.answerView.setVisibility(View.VISIBLE);//显示解析
                // Choices are collected in board order, each followed by '^'.
                Scribe.append(String.valueOf(viewRefer.cursor)).append("^");
            }
        }
        // The score is on a 0 to 5 scale, rounded half up: 3 of 4 correct gives round(3.75)=4, and
        // 2 of 4 gives round(2.5)=3, which passes.
        if(total>0)
            studies= (int) Math.round(refIndex*5d/total);
        else
            studies=0;
        //正确率，千分制
        accuracy= total>0 ? (int) Math.round(refIndex*1000d/total) : 0;
        // The result image is updated every time, but the sound plays only when ifPass is true.
        if(studies>=0){
            if(studies>=3){//达标
                fragment.resultImage.setImageLevel(1);
                if(ifPass)
                    fragment.activity.playRightSound();
            }else{
                fragment.resultImage.setImageLevel(0);
                if(ifPass)
                    fragment.activity.playWrongSound();
            }
        }else//未评分
            fragment.resultImage.setImageLevel(2);
        // The trailing '^' is dropped, e.g. choices 1, 0 and 2 become "1^0^2", the same format
        // onViewCreated reads back from speed.
        final String shitsun=Scribe.substring(0,Scribe.length()-1);//用户答案，以^分隔
        final DownloadTask refRecord= fragment.currentRecord;//当前的练习项目
        // Score, accuracy and choices are stored in the record, so reopening this exercise redraws
        // it in the graded state.
        refRecord.priority=studies;
        refRecord.timeout=accuracy;
        refRecord.speed=shitsun;
        // Only units with a positive id are marked as changed and submitted with code 130,
        // together with totalBytes, progress, score, accuracy and choices.
        if(fragment.unitInfo._id>0){
            fragment.unitInfo.dataupdated=true;
            new ErrorBookRequest(fragment.activity).submitExercise(String.valueOf(130),String.valueOf(refRecord.totalBytes),
                    String.valueOf(fragment.currentRecord.progress), String.valueOf(fragment.currentRecord.priority),
                    String.valueOf(fragment.currentRecord.timeout), fragment.currentRecord.speed);
        }
        // The record is marked paused after grading, whatever the unit id.
        fragment.currentRecord.paused=true;
    }
}
