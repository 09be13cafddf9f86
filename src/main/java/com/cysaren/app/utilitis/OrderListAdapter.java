package com.cysaren.app.utilitis;

/** Told when a TimedAnimationDrawable has run its time and stops. */
public interface OrderListAdapter {
    void onAnimationFinished();
}
