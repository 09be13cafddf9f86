package com.cysaren.cz.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The splash screen's waiting animation: count dots on a circle inside a width x height box, one
 * lit at a time, the light moving on every period ms. scheduleTimeout(ms) sends message 1 to the
 * handler when the wait lasts that long (the splash then shows "server busy"); stopAnimation
 * cancels it.
 */
public class WaitAnimate extends FrameLayout {
    public final int count;
    public final int dotSize;
    public final int period;
    public final Handler handler;
    public int current;
    public boolean running;

    public final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            current = (current + 1) % count;
            showCurrent();
            postDelayed(this, period);
        }
    };

    public WaitAnimate(Context context, int count, int dotSize, int period, Handler handler, int width, int height) {
        super(context);
        this.count = count;
        this.dotSize = dotSize;
        this.period = period;
        this.handler = handler;
        int radius = (Math.min(width, height) - dotSize) / 2;
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF2196F3);
            dot.setBackground(shape);
            double angle = 2 * Math.PI * i / count;
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = width / 2 + (int) (radius * Math.sin(angle)) - dotSize / 2;
            lp.topMargin = height / 2 - (int) (radius * Math.cos(angle)) - dotSize / 2;
            addView(dot, lp);
        }
        showCurrent();
    }

    public final void startAnimation() {
        running = true;
        removeCallbacks(stepper);
        postDelayed(stepper, period);
    }

    /** Stops the light on dot index and cancels a pending timeout. */
    public final void stopAnimation(int index) {
        running = false;
        removeCallbacks(stepper);
        handler.removeMessages(1);
        current = index;
        showCurrent();
    }

    public final void scheduleTimeout(long delayMillis) {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delayMillis);
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == current ? 1f : 0.3f);
        }
    }
}
