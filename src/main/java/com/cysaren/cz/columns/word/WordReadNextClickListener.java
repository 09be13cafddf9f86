/*
 * Leaves the word read screen for practice. Once the host's wordList is loaded, it stops playback
 * and launches a PracticeLauncher on the activity.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

public final class WordReadNextClickListener implements View.OnClickListener {
    public final WordRead host;

    public WordReadNextClickListener(WordRead fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        if(this.host.wordList == null) {
            return;
        }
        this.host.activity.stopPlayback();
        new PracticeLauncher(this.host.activity).launch();
    }
}
