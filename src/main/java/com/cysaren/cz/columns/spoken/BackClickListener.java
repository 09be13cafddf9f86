package com.cysaren.cz.columns.spoken;

import android.view.View;

/**
 * The back arrow of the lesson page: the same as the toolbar's up button (back to the lesson list).
 */
public final class BackClickListener implements View.OnClickListener {
    public final spokenMain fragment;

    public BackClickListener(spokenMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.playClickSound();
        fragment.activity.onSupportNavigateUp();
    }
}
