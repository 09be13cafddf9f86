package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

import java.util.Date;
import java.util.Locale;

/**
 * End of an exercise set (or of the wrong-answer book, unit -400): total stars and score, correct
 * rate, time taken and the result of every item. Tapping an item reviews it; the buttons go back
 * or redo the set from the first item. Opening this page puts the unit into review mode
 * (m_Exerstate 1), so the exercise pages show their "back to the result" button.
 */
public class exerFinish extends BaseMainFragment {
    /**
     * Read once, when the fragment is built, so lastUnit must already be set.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;
    public Button backButton;
    public Button restartButton;

    /**
     * Opens the page of the item at index. Types 11 and 13 share one page; other types navigate
     * nowhere. index must be within m_exerlist.
     */
    public static void navigateToExercise(exerFinish fragment, int index) {
        switch (fragment.unitInfo.m_exerlist.get(index).retries) {
            case 1: fragment.activity.navController.navigate(R.id.id_exertype1); break;
            case 2: fragment.activity.navController.navigate(R.id.id_exertype2); break;
            case 3: fragment.activity.navController.navigate(R.id.id_exertype3); break;
            case 4: fragment.activity.navController.navigate(R.id.id_exertype4); break;
            case 5: fragment.activity.navController.navigate(R.id.id_exertype5); break;
            case 6: fragment.activity.navController.navigate(R.id.id_exertype6); break;
            case 7: fragment.activity.navController.navigate(R.id.id_exertype7); break;
            case 8: fragment.activity.navController.navigate(R.id.id_exertype8); break;
            case 9: fragment.activity.navController.navigate(R.id.id_exertype9); break;
            case 13: case 11: fragment.activity.navController.navigate(R.id.id_exertype11); break;
            case 14: fragment.activity.navController.navigate(R.id.id_exertype14); break;
            case 15: fragment.activity.navController.navigate(R.id.id_exertype15); break;
            case 16: fragment.activity.navController.navigate(R.id.id_exertype16); break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "exerFinish";
        return inflater.inflate(R.layout.fragment_exerfinish, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (unitInfo == null || unitInfo.m_exerlist == null) {
            activity.navController.navigate(R.id.id_exerciseunit);
            return;
        }
        activity.updateTitleBar(unitInfo._id == -400 ? "错题本" : "同步练习", "练习结果");
        // From here on the exercise pages are in review mode.
        unitInfo.m_Exerstate = 1;

        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(unitInfo._id == -400 ? "错题本" : unitInfo.fullName);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new FinishClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new FinishExerListMenuClickListener(this));
        backButton = rootView.findViewById(R.id.btGoback);
        restartButton = rootView.findViewById(R.id.btTryagain);
        ExerciseResultClickListener resultListener = new ExerciseResultClickListener(this);
        backButton.setOnClickListener(resultListener);
        restartButton.setOnClickListener(resultListener);

        // Stars per item: priority, -1 while unanswered. The score is the share of all possible
        // stars, out of 100; an item counts as right from 3 stars up.
        int count = unitInfo.m_exerlist.size();
        int starSum = 0, right = 0, answered = 0;
        for (int i = 0; i < count; i++) {
            DownloadTask exer = unitInfo.m_exerlist.get(i);
            if (exer.priority >= 0) {
                answered++;
                starSum += exer.priority;
                if (exer.priority >= 3) right++;
            }
        }
        int score = count > 0 ? Math.round(starSum * 100.0f / (5 * count)) : 0;
        String rate = String.format(Locale.CHINESE, "%.1f%%", count > 0 ? right * 100.0 / count : 0.0);
        // The unit list shows the last score in tenths ("得分：8.7" for 87) and the correct rate.
        unitInfo.exerlastscore = score;
        unitInfo.exerrightrate = rate;

        int stars = MiscUtils.getStarCount(score);
        int[] starIds = {R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5};
        for (int i = 0; i < starIds.length; i++) {
            ((ImageView) rootView.findViewById(starIds[i])).setImageResource(i < stars ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        }
        ((TextView) rootView.findViewById(R.id.tvScore)).setText(String.format(Locale.CHINESE, "得分：%.1f", score / 10.0f));
        ((TextView) rootView.findViewById(R.id.tvRate)).setText(String.format(Locale.CHINESE, "共%d题，做了%d题，做对%d题，正确率：%s", count, answered, right, rate));
        TextView timeView = rootView.findViewById(R.id.tvTime);
        if (unitInfo.m_ExerStarttime != null) {
            long seconds = (new Date().getTime() - unitInfo.m_ExerStarttime.getTime()) / 1000L;
            timeView.setText(String.format(Locale.CHINESE, "用时：%d分%d秒", seconds / 60, seconds % 60));
        } else {
            timeView.setVisibility(View.GONE);
        }

        // One row per item: its title and result; tapping it reviews that item.
        LinearLayout items = rootView.findViewById(R.id.llItems);
        ExerciseTagClickListener tagListener = new ExerciseTagClickListener(this);
        int pad = getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
        for (int i = 0; i < count; i++) {
            DownloadTask exer = unitInfo.m_exerlist.get(i);
            TextView row = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            row.setLayoutParams(params);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            String result;
            if (exer.priority < 0) {
                result = "未做";
                row.setBackgroundResource(R.drawable.shape_wordquestion);
            } else if (exer.priority >= 3) {
                result = String.format(Locale.CHINESE, "正确（%d星）", exer.priority);
                row.setBackgroundResource(R.drawable.shape_wordquestionright);
            } else {
                result = String.format(Locale.CHINESE, "错误（%d星）", exer.priority);
                row.setBackgroundResource(R.drawable.shape_wordquestionwrong);
            }
            row.setText(exer.md5 + "    " + result);
            row.setTag(i);
            row.setOnClickListener(tagListener);
            items.addView(row);
        }
    }
}
