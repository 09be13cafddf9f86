/*
 * Handles the previous and next buttons of an exerType2 page. Previous steps StudyingIndex back,
 * never below zero, and reloads through navigateToType. Next turns the answer into a star count,
 * saves and submits it once, then advances or opens the finish screen according to the button's
 * label.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;

public final class ExerciseNavClickListener implements View.OnClickListener {

	public final exerType2 owner;

	public ExerciseNavClickListener(exerType2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (v == owner.prevButton) {
			owner.activity.playClickSound();

			BookInfo.UnitInfo info = owner.unitInfo;

			if (info.StudyingIndex > 0)
				info.StudyingIndex -= 1;

			exerType2.navigateToType(owner, info.StudyingIndex);

		} else if (v == owner.nextButton) {
			int star = -1;

			// Scoring only runs when correctIndex is not negative; otherwise star stays -1 and
			// that value is what gets stored.
			if (owner.correctIndex >= 0) {
				//积分
				double score = 0;

				int pos;

				String defstr = owner.currentExercise.referer;

				// The referer's text before the first "^" is the expected position, so "2^..."
				// gives 2; a missing referer gives -1, which no non-negative correctIndex can
				// match.
				if (defstr != null) {
					defstr = defstr.substring(0, defstr.indexOf("^"));
				} else {
					defstr = "-1";
				}

				pos = Integer.parseInt(defstr);

				score += (pos == owner.correctIndex) ? 60 : 0;
				//convert to 40分制积分
				double level = owner.choiceIndex;
				// With choiceIndex 4 and pageIndex 1 this gives 40 * 3 / 4 = 30, so a matching
				// position totals 90 before conversion to stars.
				level = 40 * (level - (double) owner.pageIndex) / level;

				score += level;
				star = MiscUtils.getStarCount(score);
			}

			owner.activity.playClickSound();

			// Only an exercise whose priority is still negative is saved and submitted; once a
			// non-negative star is stored there, a later tap skips this block.
			if (owner.currentExercise.priority < 0) {
				owner.currentExercise.priority = star;
				owner.currentExercise.speed = String.valueOf(owner.correctIndex);

				BookInfo.UnitInfo info = owner.unitInfo;

				if (info._id > 0) {
					info.dataupdated = true;
					String totalBytes = String.valueOf(owner.currentExercise.totalBytes);

					String progress = String.valueOf(owner.currentExercise.progress);

					String priority = String.valueOf(owner.currentExercise.priority);

					new ErrorBookRequest(owner.activity).submitExercise(String.valueOf(130), totalBytes, progress, priority, "0", owner.currentExercise.speed);
				}

				owner.currentExercise.paused = true;
			}

			// The label picks the path: "继续" moves StudyingIndex forward and loads it, "结束" opens
			// the finish screen, and any other text leaves the page in place.
			if (owner.nextButton.getText().equals("继续")) {
				++owner.unitInfo.StudyingIndex;

				exerType2.navigateToType(owner, owner.unitInfo.StudyingIndex);
			} else if (owner.nextButton.getText().equals("结束")) {
				owner.activity.navController.navigate(R.id.id_exerfinish);
			}
		}
	}
}
