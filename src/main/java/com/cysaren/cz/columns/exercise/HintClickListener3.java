/*
 * Shows the hint text stored in the clicked view's tag in the exercise's tipsView and then
 * restarts the exercise's timer.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

public final class HintClickListener3 implements View.OnClickListener {
    public final exerType7 exercise;
    public HintClickListener3(exerType7 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v)
    {
        // Acts only while tipsView still shows 点击提示, so taps after the hint has appeared do
        // nothing.
        if(this.exercise.tipsView.getText().equals("点击提示"))
        {
            String data = (String) v.getTag();
            this.exercise.tipsView.setText(data);

            this.exercise.timer.cancel();
            this.exercise.timer.start();
        }
    }


}
