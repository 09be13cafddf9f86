/*
 * Click handler for the WordWrite screen: it stops the activity's playback, then navigates to the
 * id_wordread destination through the activity's navController.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

public final class NavigateWordReadListener implements View.OnClickListener {
    public final WordWrite wordWrite;

    public NavigateWordReadListener(WordWrite wordWrite) {
        this.wordWrite = wordWrite;
    }

    @Override
    public void onClick(View v) {
        wordWrite.activity.stopPlayback();
        wordWrite.activity.navController.navigate(R.id.id_wordread);
    }
}
