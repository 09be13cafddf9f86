package com.cysaren.cz.aliapi;

import android.view.View;

import app.dorralin.audio.DelayedRunnable;

/**
 * The button of the Alipay result page. Once a return has been due for three seconds without
 * happening (or the payment failed), a tap returns to Advert at once; earlier taps are ignored,
 * so a tap during the automatic return does not start a second one.
 */
public final class ReturnClickListener implements View.OnClickListener {
    public final Alipayresult activity;

    public ReturnClickListener(Alipayresult activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.countDownTimer != null) return;
        if (System.currentTimeMillis() - activity.startTime >= 3000) {
            new DelayedRunnable(5, activity).run();
        }
    }
}
