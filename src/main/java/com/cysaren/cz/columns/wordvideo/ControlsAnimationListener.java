/*
 * Hides one of FilmPlayPortrait's two control bars once its leave animation finishes; kind, fixed
 * at construction, picks which, and the start and repeat callbacks do nothing.
 */
package com.cysaren.cz.columns.wordvideo;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the player's top (kind 0) or bottom (kind 1) control bar when its leave animation ends.
 */
public final class ControlsAnimationListener implements Animation.AnimationListener {
    public final FilmPlayPortrait activity;
    public final int kind;

    public ControlsAnimationListener(FilmPlayPortrait activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any kind other than 0 falls to the bottom bar, so for example kind 2 also hides
        // bottomLayout.
        if (kind == 0) {
            activity.topLayout.setVisibility(View.GONE);
        } else {
            activity.bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
