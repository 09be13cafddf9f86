package com.cysaren.cz.columns.readrecord;

import android.view.View;

/**
 * Reveal字样按钮的点击监听器
 */
public final class RevealClickListener implements View.OnClickListener {

    public final AbdcHolder practice;

    public RevealClickListener(AbdcHolder practice) { this.practice = practice; }

    @Override
    public void onClick(View view) {


        // Only the placeholder text reacts; once the answer is shown, further taps do nothing.
        if (practice.revealView.getText().equals("点此偷看")) {
            // 显示答案并重新计时
            practice.revealView.setText(practice.wordInfo.answer);
            // Cancelling before start restarts the countdown from its full length.
            practice.revealTimer.cancel();
            practice.revealTimer.start();
        }


    }
}
