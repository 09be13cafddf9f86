package com.cysaren.cz.columns.word;

import android.view.View;

/**
 * The menu button of the unit finish page opens the word-study settings.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final WordFinish host;

    public MenuClickListener(WordFinish host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.activity.stopPlayback();
        new PracticeLauncher(host.activity).launch();
    }
}
