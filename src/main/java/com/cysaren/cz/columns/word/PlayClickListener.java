/*
 * Plays the audio file whose path is the tapped view's tag through WordList's shared player,
 * pausing any clip that is already playing first.
 */
package com.cysaren.cz.columns.word;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;

public final class PlayClickListener implements View.OnClickListener {

    public final WordList wordList;

    public PlayClickListener(WordList wordList) {

        this.wordList = wordList;
    }

    @Override
    public void onClick(View view) {

        if (wordList.player == null) return;

        final String file = (String) view.getTag();
        final File local = new File(file);

        // A missing or zero-length file is skipped before the player is touched, so a clip that is
        // already playing keeps going.
        if (!local.exists() || local.length() <= 0) return;

        if (wordList.player.isPlaying()) {

            BaseMainFragment.setImageLevelIfCached(wordList.imageView);
            wordList.player.pause();
        }

        // The tapped view becomes wordList.imageView, which is passed to setImageLevelIfCached
        // when the next tap interrupts this playback.
        wordList.imageView = (ImageView) view;
        wordList.player.reset();

        try {

            wordList.player.setDataSource(file);
            wordList.player.prepare();
        } catch (IOException e) {

            // After a failed load the player stays reset with no source, and start is skipped.
            e.printStackTrace();
            return;
        }

        wordList.player.start();
    }
}
