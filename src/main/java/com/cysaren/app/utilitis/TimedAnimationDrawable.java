/*
 * Plays a one-shot frame animation and, on each start, posts stopRunnable, a DispatchTask given
 * this drawable, after delayMillis. The Handler is bound to the looper of the thread that built
 * the drawable. stopAnimation notifies the callback, stops the frames and removes any pending
 * post. delayMillis starts at 0, so it must be set before start for any delay.
 */
package com.cysaren.app.utilitis;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

import app.dispatch2.DispatchTask;

public final class TimedAnimationDrawable extends AnimationDrawable {

    public final Handler handler;
    public final DispatchTask stopRunnable;
    public int delayMillis;

    public final OrderListAdapter callback;

    public TimedAnimationDrawable(OrderListAdapter callback) {
        this.callback = callback;
        setOneShot(true);
        this.handler = new Handler();
        this.stopRunnable = new DispatchTask(27, this);
    }

    /**
     * Without a callback, the frames are not stopped; only the pending post is removed.
     */
    public static void stopAnimation(TimedAnimationDrawable drawable) {
        OrderListAdapter callback = drawable.callback;
        if (callback != null) {
            callback.onAnimationFinished();
            drawable.superStop();
        }
        drawable.handler.removeCallbacks(drawable.stopRunnable);
    }

    @Override
    public final void start() {
        super.start();
        this.handler.postDelayed(this.stopRunnable, this.delayMillis);
    }

    // Lets the static stopAnimation reach AnimationDrawable.stop()
    private void superStop() {
        super.stop();
    }
}
