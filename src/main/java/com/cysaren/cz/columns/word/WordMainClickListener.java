/*
 * Click handler that stops playback, then routes by the unit's id: the id -100 opens the word book
 * destination, and any other id opens the word list.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

public final class WordMainClickListener implements View.OnClickListener{
    public final WordMain wordMain;

    public WordMainClickListener(WordMain wordMain){
        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View v) {
        wordMain.activity.stopPlayback();

        if (wordMain.unitInfo._id == -100) {
            wordMain.activity.navController.navigate(R.id.id_wordbook);
        } else {
            wordMain.activity.navController.navigate(R.id.id_wordlist);
        }
    }
}
