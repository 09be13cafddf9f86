/*
 * Reveals the answer on an AbdcHolder's peek view and restarts its countdown.
 */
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


        // Acts only while the placeholder prompt is showing, so tapping the revealed answer does
        // not restart the timer. Cancel followed by start runs the countdown again from its full
        // length.
        if (practice.peekView.getText().equals("点此偷看")) {
            // 显示答案并重新计时
            practice.peekView.setText(practice.wordInfo.customer);
            practice.peekTimer.cancel();
            practice.peekTimer.start();
        }


    }
}
