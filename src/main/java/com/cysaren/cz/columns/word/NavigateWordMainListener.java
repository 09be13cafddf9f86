/*
 * Click handler that stops playback on the WordRead screen's activity before navigating to the
 * id_wordmain destination.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

public final class NavigateWordMainListener implements View.OnClickListener {
    public final WordRead wordRead;

    public NavigateWordMainListener(WordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        wordRead.activity.stopPlayback();
        wordRead.activity.navController.navigate(R.id.id_wordmain);
    }
}
