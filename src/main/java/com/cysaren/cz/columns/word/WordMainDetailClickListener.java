/*
 * Opens practice from the word main screen. Once the host's wordList is loaded, it stops playback
 * and launches a PracticeLauncher on the activity.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

public final class WordMainDetailClickListener implements View.OnClickListener {
    public final WordMain host;

    public WordMainDetailClickListener(WordMain main) {
        this.host = main;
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
