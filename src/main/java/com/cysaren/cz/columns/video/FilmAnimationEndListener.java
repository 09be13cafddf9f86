/*
 * Hides a player control bar once its animation ends. The type given to the constructor decides
 * which bar: 0 hides the top layout and any other value hides the bottom layout.
 */
package com.cysaren.cz.columns.video;

import android.view.View;
import android.view.animation.Animation;

public final class FilmAnimationEndListener extends AnimationListenerAdapter {
    public final int animationType;
    public final FilmPlayOnActivity activity;

    public FilmAnimationEndListener(FilmPlayOnActivity filmPlayOnActivity, int n) {
        super(0);
        this.animationType = n;
        this.activity = filmPlayOnActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.animationType) {
            case 0:
                this.activity.topLayout.setVisibility(View.GONE);
                return;
            default:
                this.activity.bottomLayout.setVisibility(View.GONE);
                return;
        }
    }
}
