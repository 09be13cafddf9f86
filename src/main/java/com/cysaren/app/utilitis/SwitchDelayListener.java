/*
 * Listens to the fade-in started by ImageSwitchListener. When that fade-in ends, it posts the
 * switcher's loopRunnable on the image view to run 5500 ms later.
 */
package com.cysaren.app.utilitis;

import android.view.animation.Animation;

public final class SwitchDelayListener implements Animation.AnimationListener {
    public final ImageSwitchListener switcher;

    public SwitchDelayListener(ImageSwitchListener switcher) {
        this.switcher = switcher;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ImageSwitchListener switcher = this.switcher;
        switcher.imageView.postDelayed(switcher.loopRunnable, 5500L);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
