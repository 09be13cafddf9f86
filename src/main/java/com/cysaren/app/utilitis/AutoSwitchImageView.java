/*
 * Shows one image from an array of drawable resource ids and keeps at most one delayed switch
 * task. setImageIds stores the array, picks the start index and displays it. startAutoSwitch posts
 * a DispatchTask for this view after 5500 ms, replacing any pending one, and stopAutoSwitch
 * cancels it.
 */
package com.cysaren.app.utilitis;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Random;

public class AutoSwitchImageView extends AppCompatImageView {
    public int currentIndex = 0;
    public boolean switchEnabled;
    public int[] imageIds;
    public app.dispatch2.DispatchTask switchTask;
    public boolean randomOrder = false;

    public AutoSwitchImageView(Context context) {
        super(context, null);
    }

    public AutoSwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AutoSwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Schedules the next image switch after 5.5 seconds.
    public final void startAutoSwitch() {
        if (imageIds != null && imageIds.length != 0) {
            // Cancelling first keeps repeated calls from stacking several pending callbacks.
            if (switchTask != null) {
                removeCallbacks(switchTask);
                switchTask = null;
            }
            switchTask = new app.dispatch2.DispatchTask(25, this);
            postDelayed(switchTask, 5500L);
        }
    }

    public final void stopAutoSwitch() {
        if (switchTask != null) {
            removeCallbacks(switchTask);
            switchTask = null;
        }
    }

    public final void setImageIds(int[] ids) {
        this.imageIds = ids;
        // Set randomOrder before this call: with four ids, nextInt(4) picks a start index from 0
        // to 3.
        if (randomOrder && ids.length > 0) {
            Random random = new Random();
            currentIndex = random.nextInt(ids.length);
        } else {
            currentIndex = 0;
        }

        // An empty array leaves the previously shown image in place.
        if (ids.length > 0) {
            setImageResource(ids[currentIndex]);
        }
    }
}
