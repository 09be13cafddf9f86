/*
 * Start button handler. Once the fragment's lastExerLoaded flag is set, it clears the answer
 * fields of each exercise in the unit, resets the unit's progress and start time, and then passes
 * control to exerStart.navigateByType.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.view.View;

import com.cysaren.cz.userdata.BookInfo;

import java.util.Date;

public final class StartExerciseClickListener implements View.OnClickListener {
    public final exerStart fragment;

    public StartExerciseClickListener(exerStart fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        exerStart fragment = this.fragment;
        // Until loading finishes, clicks are ignored and no sound plays.
        if (fragment.lastExerLoaded) {
            fragment.activity.playClickSound();
            BookInfo.UnitInfo info = fragment.unitInfo;
            int i = 0;
            int size = info.m_exerlist.size();
            // An empty exercise list plays the sound but leaves progress unchanged and does not
            // navigate.
            if (size > 0) {
                // Reset every answer before the exercise starts again
                while (i < size) {
                    DownloadTask exerciseAnswerState = (DownloadTask) info.m_exerlist.get(i);
                    exerciseAnswerState.priority = -1;
                    exerciseAnswerState.speed = "";
                    exerciseAnswerState.timeout = -1;
                    i++;
                }
                // Index 0 and state 0 put the unit back at its first exercise, in the state that
                // ExerciseEntryClickListener routes to the start screen.
                info.StudyingIndex = 0;
                info.m_Exerstate = 0;
                info.m_ExerStarttime = new Date();
                exerStart.navigateByType(fragment);
            }
        }
    }
}
