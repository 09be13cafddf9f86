/*
 * Moves an AutoSwitchImageView to its next image when its current animation ends, then fades the
 * new image in. It hands off to SwitchDelayListener, which posts loopRunnable 5.5 seconds after
 * the fade-in ends.
 */
package com.cysaren.app.utilitis;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Random;

public final class ImageSwitchListener implements Animation.AnimationListener {
    public final AutoSwitchImageView imageView;
    public final app.dispatch2.DispatchTask loopRunnable;

    public ImageSwitchListener(AutoSwitchImageView imageView, app.dispatch2.DispatchTask loopRunnable) {
        this.imageView = imageView;
        this.loopRunnable = loopRunnable;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        AutoSwitchImageView autoSwitchImageView = this.imageView;
        if (autoSwitchImageView.randomOrder) {
            // Random mode can pick the same index again, and imageIds must not be empty or nextInt
            // throws.
            autoSwitchImageView.currentIndex = new Random().nextInt(autoSwitchImageView.imageIds.length);
        } else {
            // Example: with 3 images, index 2 and switchEnabled false, the index stays 2 and the
            // last image is set again.
            int i = autoSwitchImageView.currentIndex;
            // Wraps to index 0 after the last image only when switchEnabled (loop) is set.
            if (i != autoSwitchImageView.imageIds.length - 1) {
                autoSwitchImageView.currentIndex = i + 1;
            } else if (autoSwitchImageView.switchEnabled) {
                autoSwitchImageView.currentIndex = 0;
            }
        }
        autoSwitchImageView.setImageResource(autoSwitchImageView.imageIds[autoSwitchImageView.currentIndex]);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(830L);
        alphaAnimation.setFillAfter(true);
        autoSwitchImageView.startAnimation(alphaAnimation);
        // Attaching the listener after startAnimation still works, because the animation only
        // begins on the next draw pass.
        alphaAnimation.setAnimationListener(new SwitchDelayListener(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
