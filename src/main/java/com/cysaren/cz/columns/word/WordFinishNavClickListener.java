/*
 * Leaves the word finish screen. After stopping playback, it goes to the word book when the unit's
 * _id is -100, and otherwise to the word list.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;

public final class WordFinishNavClickListener implements View.OnClickListener {
    public final WordFinish host;

    public WordFinishNavClickListener(WordFinish fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        this.host.activity.stopPlayback();
        if(this.host.unitInfo._id == -100) {
            this.host.activity.navController.navigate(R.id.id_wordbook);
            return;
        }
        this.host.activity.navController.navigate(R.id.id_wordlist);
    }
}
