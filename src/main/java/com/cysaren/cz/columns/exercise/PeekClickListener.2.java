package com.cysaren.cz.columns.exercise;

import android.os.CountDownTimer;
import android.view.View;

public final class PeekClickListener
implements View.OnClickListener{

    public final exerType11 fragment;

    public PeekClickListener(exerType11 fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // Reveals the tag only while the tips view shows its placeholder text, so taps while a
        // result is visible do nothing.
        if(fragment.tipsView.getText().equals("点击偷看")){
            String result = (String)view.getTag();
            fragment.tipsView.setText(result);
            CountDownTimer timer = fragment.peekTimer;
            // Cancelling before start restarts the countdown from the beginning. With no timer,
            // nothing here hides the result again.
            if(timer != null){
                timer.cancel();
                fragment.peekTimer.start();
            }
        }

    }

}
