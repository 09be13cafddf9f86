/*
 * Handles the back and restart buttons of the exerFinish screen. Back goes to the exercise book
 * destination when the unit's _id is -400 and to the exercise start destination otherwise. Restart
 * wipes the records in unitInfo.m_exerlist and shows the first exercise again.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.View;

import com.cysaren.cz.R;

public final class ExerciseResultClickListener implements View.OnClickListener {
    public final exerFinish exercise;

    public ExerciseResultClickListener(exerFinish exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v) {
        if(v == this.exercise.backButton)
        {
            this.exercise.activity.playClickSound();
            if(this.exercise.unitInfo._id == -400)
                this.exercise.activity.navController.navigate(R.id.id_exerbook);
            else
                this.exercise.activity.navController.navigate(R.id.id_exerstart);
        }
        else if(v == this.exercise.restartButton)
        {
            this.exercise.activity.playClickSound();
            int count = this.exercise.unitInfo.m_exerlist.size();
            DownloadTask state;
            // With an empty list, restart changes neither the index nor the screen; only the click
            // sound plays.
            if(count > 0)
            {
                // 清除所有题目的作答记录
                for (int i = 0; i < count; i++)
                {
                    state = this.exercise.unitInfo.m_exerlist.get(i);
                    // Each record's timeout and priority are set back to -1 and its speed to an
                    // empty string.
                    state.timeout = -1;
                    state.priority = -1;
                    state.speed = "";
                }

                // StudyingIndex is zeroed as well, so later next-navigation starts from the first
                // exercise.
                this.exercise.unitInfo.StudyingIndex = 0;

                exerFinish.navigateToExercise(this.exercise, 0);
            }
        }
    }
}
