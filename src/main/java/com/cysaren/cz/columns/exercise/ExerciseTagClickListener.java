/*
 * Click handler on the finish screen that opens the exercise whose index is stored as the clicked
 * view's Integer tag.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

public final class ExerciseTagClickListener implements View.OnClickListener {
    public final exerFinish fragment;

    public ExerciseTagClickListener(exerFinish fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerFinish fragment = this.fragment;
        fragment.activity.playClickSound();
        int index = (Integer) view.getTag();
        // StudyingIndex is set before navigating, so the unit's position matches the exercise that
        // opens.
        fragment.unitInfo.StudyingIndex = index;
        exerFinish.navigateToExercise(fragment, index);
    }
}
