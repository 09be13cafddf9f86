/*
 * Handles touches in an exerType15 exercise, with one of two modes fixed at construction. In mode
 * 0 it serves the confirm button: the button switches between pressed and normal yellow
 * backgrounds, and releasing a button labelled 确认 plays the click sound and calls
 * exerType15.refreshScore. Any other mode serves option items: on release it stores the item's
 * index as the cursor of the ExerciseViewState in the parent layout's tag, then restyles every
 * item so that only the chosen one is highlighted.
 */
package com.cysaren.cz.columns.exercise;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;

public final class ChoiceTouchListener implements View.OnTouchListener {
    public final int mode;
    public final exerType15 host;

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch(mode)
        {
            case 0:
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    // A cancelled gesture restores the background but does not count as a press,
                    // so the score is not refreshed.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;

                    if ("确认".equals(((Button) v).getText().toString())) {
                        host.activity.playClickSound();
                        exerType15.refreshScore(host,true);
                    }
                }

                break;
            }
            default:
            {
                LinearLayout parent = (LinearLayout)v.getParent();
                if(parent != null)
                {
                    // If the parent layout has no ExerciseViewState in its tag, the item gets no
                    // visual feedback at all.
                    ExerciseViewState stateParent = (ExerciseViewState) parent.getTag();
                    if (stateParent != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(R.drawable.gradual_blue_d);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // The item's tag must hold its Integer position in stateParent.items;
                            // touching the item tagged 2, for example, sets cursor to 2, and only
                            // items.get(2) gets the light-blue background.
                            int index = (int) v.getTag();
                            stateParent.cursor = index;

                            // One drawable, sized to the 20dp by 32dp dimension resources, is set
                            // on both sides of every item, so selected and unselected items get
                            // identical side insets.
                            Drawable drawable = host.activity.getDrawable(R.drawable.shape_none);
                            if (drawable != null)
                                drawable.setBounds(0, 0, host.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), host.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));

                            // 高亮选中项，其余恢复默认背景
                            for (int i = 0; i < stateParent.items.size(); i++) {
                                TextView view = (TextView) stateParent.items.get(i);
                                if (i != index) {
                                    view.setBackgroundResource(R.drawable.gradual_blue);
                                } else {
                                    view.setBackgroundResource(R.drawable.gradual_lblue);
                                }
                                view.setCompoundDrawablePadding(0);
                                view.setCompoundDrawables(drawable, null, drawable, null);
                            }
                        }
                    }
                }
                break;
            }
        }


        // Returning true for every event consumes the gesture, which is what lets these views
        // receive ACTION_UP after ACTION_DOWN.
        return true;
    }
    public ChoiceTouchListener(exerType15 host,int mode) {
        this.mode = mode;
        this.host = host;
    }



}
