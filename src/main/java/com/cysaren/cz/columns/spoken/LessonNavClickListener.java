/*
 * Moves to the previous or next lesson of spokenItems by changing the shared index
 * DeviceUtil.lastKey. It then navigates to the lesson destination again, which shows the lesson at
 * that index.
 */
package com.cysaren.cz.columns.spoken;

import android.view.View;

import com.cysaren.cz.R;

import app.permission.DeviceUtil;

/**
 * Previous and next lesson: moves DeviceUtil.lastKey by one and opens the lesson page again.
 */
public final class LessonNavClickListener implements View.OnClickListener {
    public final spokenMain fragment;

    public LessonNavClickListener(spokenMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.playClickSound();
        if (view == fragment.prevButton) {
            // The click sound has already played. At the first or last lesson the tap changes
            // nothing, which keeps lastKey within 0 to size minus one.
            if (DeviceUtil.lastKey <= 0) return;
            DeviceUtil.lastKey--;
        } else {
            if (DeviceUtil.lastKey >= fragment.spokenItems.size() - 1) return;
            DeviceUtil.lastKey++;
        }
        fragment.activity.navController.navigate(R.id.id_spokenmain);
    }
}
