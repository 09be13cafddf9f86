package com.cysaren.cz.columns.exercise;

import com.cysaren.app.utilitis.MiscUtils;
import android.text.TextUtils;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;

/**
 * Previous / next (or finish) on the listening-choice page (type 4), marked as the single choice
 * of type 1: 40 points for the share of taps that were right plus 60 for a right final choice,
 * turned into stars. The first answer is recorded and submitted; later visits only navigate.
 */
public final class NavClickListener2 implements View.OnClickListener {
    public final exerType4 fragment;

    public NavClickListener2(exerType4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == fragment.prevButton) {
            fragment.activity.playClickSound();
            BookInfo.UnitInfo unit = fragment.unit;
            if (unit.StudyingIndex > 0) {
                unit.StudyingIndex = unit.StudyingIndex - 1;
            }
            exerType4.navigateByType(fragment, unit.StudyingIndex);
        } else if (v == fragment.nextButton) {
            // Stars stay -1 while nothing is chosen.
            int stars = -1;
            if (fragment.selectIndex >= 0 && fragment.tapCount > 0) {
                // tapCount counts the taps (and hints), clickCount the wrong ones.
                double percent = (fragment.tapCount - fragment.clickCount) * 40.0 / fragment.tapCount;
                String answer = fragment.me.referer;
                if (!TextUtils.isEmpty(answer) && answer.trim().equals(String.valueOf(fragment.selectIndex))) percent += 60;
                stars = MiscUtils.getStarCount(percent);
            }
            fragment.activity.playClickSound();
            if (fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying()) {
                fragment.mediaPlayer.stop();
            }
            // Recorded and submitted only the first time.
            if (fragment.me.priority < 0) {
                fragment.me.priority = stars;
                fragment.me.speed = String.valueOf(fragment.selectIndex);
                if (fragment.unit._id > 0) {
                    fragment.unit.dataupdated = true;
                    new ErrorBookRequest(fragment.activity).submitExercise("130", String.valueOf(fragment.me.totalBytes),
                            String.valueOf(fragment.me.progress), String.valueOf(fragment.me.priority), "0", fragment.me.speed);
                }
                fragment.me.paused = true;
            }
            CharSequence nextText = fragment.nextButton.getText();
            if (nextText.equals("继续")) {
                exerType4.navigateByType(fragment, ++fragment.unit.StudyingIndex);
            } else if (nextText.equals("结束")) {
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
