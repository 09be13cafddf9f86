/*
 * A fragment for the end of a word unit. At construction it takes the unit from
 * MainApp.adManager.lastUnit. In onViewCreated it fills the layout with the unit's title, right
 * rate, wrong count and a pass or fail animation, and it wires the back, menu and two bottom
 * buttons. It then resets animStep and starts an ExerciseTimer, which onDestroyView cancels. Five
 * static updateStars methods each light one column of read, write, use and total stars. They read
 * the star fields, so they must only run after onViewCreated has filled them.
 */
package com.cysaren.cz.columns.word;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.GifView;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.userdata.BookInfo;

import java.util.ArrayList;

//单词学习完成界面
public class WordFinish extends BaseMainFragment {

	/**
	 * Raw list from the unit. This file only uses its size, to keep StudyingIndex inside range.
	 */
	public final ArrayList wordList;// 单词数据
    /**
     * Fixed at construction. All score, rate and count values shown on screen come from this
     * object.
     */
    public final BookInfo.UnitInfo unitInfo;
    /**
     * Built anew on each onViewCreated and cancelled in onDestroyView. It stays null until the
     * view is first created.
     */
    public ExerciseTimer countDownTimer;
	/**
	 * Star fields ending in 1 to 5 belong to the thresholds 30, 50, 60, 80 and 90 in turn. Image
	 * level 1 lights a star.
	 */
	public ImageView readStar1;
	public ImageView writeStar1;
	public ImageView useStar1;
	public ImageView totalStar1;
	public ImageView readStar2;
	public ImageView writeStar2;
	public ImageView useStar2;
	public ImageView totalStar2;
	public ImageView readStar3;
	public ImageView writeStar3;
	public ImageView useStar3;
	public ImageView totalStar3;
	public ImageView readStar4;
	public ImageView writeStar4;
	public ImageView useStar4;
	public ImageView totalStar4;
	public ImageView readStar5;
	public ImageView writeStar5;
	public ImageView useStar5;
	public ImageView totalStar5;
	public Button unitSelectButton;// 单元选择
	public Button nextButton;// 下一单元或返回首页
    /**
     * Reset to 0 just before the timer starts. This file never advances it.
     */
    public int animStep;// 动画进度计数

    
    /**
     * lastUnit must be set before this fragment is built. If it is null, reading m_wordlist throws
     * a NullPointerException.
     */
    public WordFinish(){
        unitInfo = MainApp.adManager.lastUnit;
        wordList = unitInfo.m_wordlist;
    }

    
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Field inherited from BaseMainFragment, set here before the layout is inflated.
    	imagePath = "WordFinish";
		View root = inflater.inflate(R.layout.fragment_wordfinish, container, false);
		return root;
	}

    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onViewCreated had created the timer.
        if (countDownTimer != null) {
        	countDownTimer.cancel();
        }
    }

    
	@Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		activity.updateTitleBar(unitInfo.unitname, "单词学习结束");// 设置标题栏文字
		// Wraps a finished or overrun index back to the start. For example, with 20 words an index
		// of 20 becomes 0.
		if (unitInfo.StudyingIndex >= wordList.size()) {
			unitInfo.StudyingIndex=0;
		}
        TextView text1 = (TextView) rootView.findViewById(R.id.tvTitle);// 单元标题
        TextView text2 = (TextView) rootView.findViewById(R.id.tvWorden);// 正文
        unitSelectButton = (Button) rootView.findViewById(R.id.btPre); // 单元选择
        nextButton = (Button) rootView.findViewById(R.id.btNxt); // 下一单元或返回首页
        TextView text3 = (TextView) rootView.findViewById(R.id.tvRightrate);// 正确率
        TextView text4 = (TextView) rootView.findViewById(R.id.tvWrongCount);// 错误数
        readStar1 = ((ImageView) rootView.findViewById(R.id.ivRead1));
        readStar2 = ((ImageView) rootView.findViewById(R.id.ivRead2));
        readStar3 = ((ImageView) rootView.findViewById(R.id.ivRead3));
        readStar4 = ((ImageView) rootView.findViewById(R.id.ivRead4));
        readStar5 = ((ImageView) rootView.findViewById(R.id.ivRead5));
        writeStar1 = ((ImageView) rootView.findViewById(R.id.ivWrite1));
        writeStar2 = ((ImageView) rootView.findViewById(R.id.ivWrite2));
        writeStar3 = ((ImageView) rootView.findViewById(R.id.ivWrite3));
        writeStar4 = ((ImageView) rootView.findViewById(R.id.ivWrite4));
        writeStar5 = ((ImageView) rootView.findViewById(R.id.ivWrite5));
        useStar1 = ((ImageView) rootView.findViewById(R.id.ivUse1));
        useStar2 = ((ImageView) rootView.findViewById(R.id.ivUse2));
        useStar3 = ((ImageView) rootView.findViewById(R.id.ivUse3));
        useStar4 = ((ImageView) rootView.findViewById(R.id.ivUse4));
        useStar5 = ((ImageView) rootView.findViewById(R.id.ivUse5));
        totalStar1 = ((ImageView) rootView.findViewById(R.id.ivTotal1));
        totalStar2 = ((ImageView) rootView.findViewById(R.id.ivTotal2));
        totalStar3 = ((ImageView) rootView.findViewById(R.id.ivTotal3));
        totalStar4 = ((ImageView) rootView.findViewById(R.id.ivTotal4));
        totalStar5 = ((ImageView) rootView.findViewById(R.id.ivTotal5));
        // 总分超过180显示通过动画，否则显示未通过动画
        GifView ivPass=((GifView) rootView.findViewById(R.id.ivPass));
        // Passing needs a sum strictly above 180, which is the same bar as totalStar3. Scores of
        // 60, 60 and 60 sum to exactly 180 and show the fail animation, while 61, 60 and 60 pass.
        if ((unitInfo.readscore + unitInfo.writescore + unitInfo.usescore) > 180) {
        	ivPass.setMovieResource(R.drawable.animate_pass);
        }else{
        	ivPass.setMovieResource(R.drawable.animate_fail);
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new WordFinishNavClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener(this));
        text1.setText(unitInfo.fullName);
        text2.setText("恭喜完成本单元！");
        // 正确率
        text3.setText(unitInfo.wordrightrate);
        // 错误数
        text4.setText(String.valueOf(unitInfo.wordwrongcount));
        // 还有下一单元时显示“下一单元”，否则返回首页
        if ((MainApp.adManager.bookmarks != null) && (MainApp.adManager.margin < MainApp.adManager.bookmarks.size()-1)) {
            // Reached only when margin is below the last bookmark index. With 5 bookmarks, margin
            // 3 offers the next unit, and margin 4 falls to the else branch.
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("下一单元");
        } else {
        	// This branch leaves visibility as the layout defines it and only changes the label.
        	nextButton.setText("返回首页");
        }
        unitSelectButton.setVisibility(View.VISIBLE);
        unitSelectButton.setText("选择单元");
        
        // One listener instance serves both buttons, so it must tell the clicked view apart
        // itself.
        WordFinishClickListener wC=new WordFinishClickListener(this);
        unitSelectButton.setOnClickListener(wC);
        nextButton.setOnClickListener(wC);

    	// animStep is reset before start so each new view begins its animation count from zero.
    	animStep = 0;
    	countDownTimer = new ExerciseTimer(this);
    	countDownTimer.start();
    }
	
	
	//分数超过30时点亮第一级星
	public static void updateStars30(WordFinish wordFinish, boolean playsound) {
		// Each comparison is strict, so a score of exactly 30 lights nothing.
		if (wordFinish.unitInfo.readscore > 30) {
			wordFinish.readStar1.setImageLevel(1);
		}
		if (wordFinish.unitInfo.writescore > 30) {
			wordFinish.writeStar1.setImageLevel(1);
		}
		if (wordFinish.unitInfo.usescore > 30) {
			wordFinish.useStar1.setImageLevel(1);
		}
		// The total star uses three times the per-score threshold. For example, scores of 40, 30
		// and 25 sum to 95, which is above 90, so totalStar1 lights even though only readStar1
		// does among the single stars.
		if ((wordFinish.unitInfo.readscore + wordFinish.unitInfo.writescore + wordFinish.unitInfo.usescore) > 90) {
			wordFinish.totalStar1.setImageLevel(1);
		}
		// At most one sound plays per call, and only when at least one single score passes the
		// threshold. A total above the bar with every single score at or below it stays silent.
		if (playsound && ((wordFinish.unitInfo.readscore > 30) || (wordFinish.unitInfo.writescore > 30) || (wordFinish.unitInfo.usescore > 30))) {
			wordFinish.activity.playSuccessSound();
		}
	}

	/**
	 * Second star column: each score must be above 50 and the total above 150. For example, read
	 * 55, write 40 and use 40 light readStar2 and play the sound, but the total of 135 leaves
	 * totalStar2 dark.
	 */
	public static void updateStars50(WordFinish wordFinish, boolean playsound) {
		if (wordFinish.unitInfo.readscore > 50) {
			wordFinish.readStar2.setImageLevel(1);
		}
		if (wordFinish.unitInfo.writescore > 50) {
			wordFinish.writeStar2.setImageLevel(1);
		}
		if (wordFinish.unitInfo.usescore > 50) {
			wordFinish.useStar2.setImageLevel(1);
		}
		if ((wordFinish.unitInfo.readscore + wordFinish.unitInfo.writescore + wordFinish.unitInfo.usescore) > 150) {
			wordFinish.totalStar2.setImageLevel(1);
		}
		if (playsound && ((wordFinish.unitInfo.readscore > 50) || (wordFinish.unitInfo.writescore > 50) || (wordFinish.unitInfo.usescore > 50))) {
			wordFinish.activity.playSuccessSound();
		}
	}

	/**
	 * Third column: each score above 60 and the total above 180. This total is the same bar that
	 * chose the pass animation in onViewCreated.
	 */
	public static void updateStars60(WordFinish wordFinish, boolean playsound) {
		if (wordFinish.unitInfo.readscore > 60) {
			wordFinish.readStar3.setImageLevel(1);
		}
		if (wordFinish.unitInfo.writescore > 60) {
			wordFinish.writeStar3.setImageLevel(1);
		}
		if (wordFinish.unitInfo.usescore > 60) {
			wordFinish.useStar3.setImageLevel(1);
		}
		if ((wordFinish.unitInfo.readscore + wordFinish.unitInfo.writescore + wordFinish.unitInfo.usescore) > 180) {
			wordFinish.totalStar3.setImageLevel(1);
		}
		if (playsound && ((wordFinish.unitInfo.readscore > 60) || (wordFinish.unitInfo.writescore > 60) || (wordFinish.unitInfo.usescore > 60))) {
			wordFinish.activity.playSuccessSound();
		}
	}

	/**
	 * Fourth column: each score above 80 and the total above 240.
	 */
	public static void updateStars80(WordFinish wordFinish, boolean playsound){
		if (wordFinish.unitInfo.readscore > 80) {
			wordFinish.readStar4.setImageLevel(1);
		}
		if (wordFinish.unitInfo.writescore > 80) {
			wordFinish.writeStar4.setImageLevel(1);
		}
		if (wordFinish.unitInfo.usescore > 80) {
			wordFinish.useStar4.setImageLevel(1);
		}
		if ((wordFinish.unitInfo.readscore + wordFinish.unitInfo.writescore + wordFinish.unitInfo.usescore) > 240) {
			wordFinish.totalStar4.setImageLevel(1);
		}
		if (playsound && ((wordFinish.unitInfo.readscore > 80) || (wordFinish.unitInfo.writescore > 80) || (wordFinish.unitInfo.usescore > 80))) {
			wordFinish.activity.playSuccessSound();
		}
	}

	/**
	 * Fifth column: each score above 90 and the total above 270. A score of 90 itself lights no
	 * star here.
	 */
	public static void updateStars90(WordFinish wordFinish, boolean playsound){
		if (wordFinish.unitInfo.readscore > 90) {
			wordFinish.readStar5.setImageLevel(1);
		}
		if (wordFinish.unitInfo.writescore > 90) {
			wordFinish.writeStar5.setImageLevel(1);
		}
		if (wordFinish.unitInfo.usescore > 90) {
			wordFinish.useStar5.setImageLevel(1);
		}
		if ((wordFinish.unitInfo.readscore + wordFinish.unitInfo.writescore + wordFinish.unitInfo.usescore) > 270) {
			wordFinish.totalStar5.setImageLevel(1);
		}
		if (playsound && ((wordFinish.unitInfo.readscore > 90) || (wordFinish.unitInfo.writescore > 90) || (wordFinish.unitInfo.usescore > 90))) {
			wordFinish.activity.playSuccessSound();
		}
	}
}
