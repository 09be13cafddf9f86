package com.cysaren.cz.columns.exercise;

import android.os.CountDownTimer;
import android.view.View;

public final class PeekClickListener implements View.OnClickListener {
    public final exerType14 exercise;

    public PeekClickListener(exerType14 exer) {
        this.exercise = exer;
    }

    @Override
    public void onClick(View v)
    {
        // Only a tap while the placeholder shows replaces it with the tag's text.
        if(this.exercise.tipsView.getText().equals("点击偷看"))
        {
            String data = (String) v.getTag();
            this.exercise.tipsView.setText(data);

            CountDownTimer timer = this.exercise.timer;
            // With no timer, the text still changes but no countdown is restarted.
            if(timer != null)
            {
                timer.cancel();
                timer.start();
            }
        }
    }
}
